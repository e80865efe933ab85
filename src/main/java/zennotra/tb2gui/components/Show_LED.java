/*
 * Paints a round LED as a black disc, then a radial gradient from a white centre out to a colour
 * chosen by a numeric code. setColor and setCustomColor change the code and repaint.
 * setCustomColor also switches the code to custom, so the stored Color is used. The disc is
 * centred and uses the fixed diameter, or with autoSize the smaller side of the component.
 */
package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * classe spécialisée dans l'affichage d'une led dans différentes couleurs
 */
public class Show_LED extends JComponent {

    private static final long serialVersionUID = 4197244246003205610L;
    /**
     * Holds one of the codes below. off, and any code not listed in the paint switch, draws black.
     */
    private int color = off;
    private Color customColor;
    private int diameter = 11;
    private boolean autoSize = false;
    public static final int custom = -1;
    public static final int off = 0, green = 1, red = 2, yellow = 3, darkRed = 8;
    /**
     * These private codes draw the same colours as green, red and yellow. Only off2 has no case of
     * its own, so it falls to black.
     */
    private static final int off2 = 4, green2 = 5, red2 = 6, yellow2 = 7;

    public Show_LED() {
        customColor = Color.black;
        setPreferredSize(new Dimension(11, 11));
    }

    public void setColor(int color) {
        this.color = color;
        repaint();
    }

    public int getColor() {
        return color;
    }

    public void setCustomColor(Color color) {
        this.color = custom;
        customColor = color;
        repaint();
    }

    public Color getCustomColor() {
        return customColor;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public int getDiameter() {
        return diameter;
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
        // The diameter is only used for drawing when autoSize is false. With autoSize on, it only
        // sets the preferred size.
        setPreferredSize(new Dimension(diameter, diameter));
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        int w = getWidth();
        int h = getHeight();
        // Example: with autoSize, w=30 and h=20 give size 20, so the disc fills from x=5 to x=25
        // and from y=0 to y=20.
        int size = autoSize ? Math.min(w, h) : diameter;
        Color[] colors = new Color[2];
        float[] fractions = {0.1f, 0.98f};
        // The halves use integer division before conversion to float, so odd sizes round the
        // centre down.
        Point2D center = new Point2D.Float(w / 2, h / 2);

        // anti-alias
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // draw box
        g2d.setPaint(Color.black);
        g2d.fillOval(w / 2 - size / 2, h / 2 - size / 2, size, size);

        // radial gradient
        colors[0] = Color.white;
        switch (color) {
            case custom:
                colors[1] = customColor;
                break;
            case green:
            case green2:
                colors[1] = Color.green;
                break;
            case red:
            case red2:
                colors[1] = Color.red;
                break;
            case yellow:
            case yellow2:
                colors[1] = Color.yellow;
                break;
            case darkRed:
                // A packed RGB int, used through the Color(int) constructor.
                colors[1] = new Color(11468800);
                break;
            default:
                colors[1] = Color.black;
        }
        // The radius is half the size. The centre stays white out to 10% of the radius, then
        // blends to the chosen colour at 98%.
        g2d.setPaint(new RadialGradientPaint(center, size / 2, fractions, colors));
        // Inset by 1 px and shrunk by 2, so the black disc drawn first shows as a 1 px rim.
        g2d.fillOval(w / 2 - size / 2 + 1, h / 2 - size / 2 + 1, size - 2, size - 2);
    }
}
