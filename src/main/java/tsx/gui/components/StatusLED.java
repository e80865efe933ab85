/*
 * Paints a round light as a black disc overlaid with a radial gradient that runs from white at the
 * center to the chosen color near the rim, scaled to the panel's current size.
 */
package tsx.gui.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

// This little class shows a round status light in the given color.
public class StatusLED extends JPanel {
    Color color = Color.black;

    /**
     * Repaints at once so the new color shows without waiting for a resize or layout.
     */
    public void setColor(Color color) {
        this.color = color;
        this.repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        int w = getWidth();
        int h = getHeight();

        // the gradient used for the LED display.
        Color[] colors;
        float[] fractions;
        Point2D center;

        colors = new Color[2];
        fractions = new float[] {0.1f, 0.98f};
        center = new Point2D.Double(0.5*w, 0.5*h);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(Color.black);
        // This black oval shows as a one-pixel dark outline around the gradient disc inset below
        // it.
        g2d.fillOval(0, 0, w, h);

        colors[0] = Color.white;
        colors[1] = color;

        g2d.setPaint(new RadialGradientPaint(center, 0.5f*w, fractions, colors));
        g2d.fillOval(1, 1, w-2, h-2);
    }
}
