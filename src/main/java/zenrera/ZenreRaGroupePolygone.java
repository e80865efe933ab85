package zenrera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * One straight piece of a group outline or of a connection bus. Pieces are laid end to end to form
 * outlines that are not rectangles. The line runs along the middle of the component, horizontally
 * or vertically; a horizontal piece with a name carries it as a title at its left end. It is drawn
 * in the background colour, or in the highlight colour while highlighted.
 */
@SuppressWarnings("serial")
public class ZenreRaGroupePolygone extends JComponent {

    private int strokeSize = 1;
    private boolean isHorizontal = true;
    private boolean highlight = false;

    public ZenreRaGroupePolygone(){
        setOpaque(false);
        setBackground(new Color(0xD2D2));
        setName("");
        setFont(new Font("Arial Black", Font.PLAIN, 9));
    }

    public void setIsHorizontal(boolean b) {
        isHorizontal = b;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    /**
     * Only the colour and stroke width change; the caller must repaint to see it.
     */
    public void setHighlight() {
        highlight = true;
    }

    public void removeHighlight() {
        highlight = false;
    }

    public void paintComponent(Graphics g){
        int xsize = getWidth();
        int ysize = getHeight();
        // A null name is treated like an empty one, so the piece is drawn without a title.
        String name = getName() == null ? "" : getName();

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(getFont());
        // A highlighted piece is one pixel wider than its set stroke.
        g2d.setStroke(new BasicStroke(highlight ? strokeSize+1 : strokeSize,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,1));
        g2d.setColor(highlight ? new Color(0x84FFFF) : getBackground());

        if (!isHorizontal) {
            // The line ends at height-1 so that it stays inside the component's bounds.
            g2d.drawLine(xsize/2, 0, xsize/2, ysize-1);
        } else if (name.isEmpty()) {
            g2d.drawLine(0, ysize/2, xsize-1, ysize/2);
        } else {
            // The line starts 5 px after the end of the title text, which leaves a gap between the
            // text and the line.
            int fontWidth = g2d.getFontMetrics().stringWidth(name) + 5;
            int fontHeight = (int)(g2d.getFontMetrics().getStringBounds(name,g2d).getHeight())-2;
            // With a title, the line runs at half the text height rather than at the middle of the
            // component. For example, a text height of 12 puts the line at y=6 and the baseline at
            // y=10.
            int y = (int)Math.round(fontHeight/2d);
            g2d.drawString(name, 3, (int)Math.round(fontHeight/1.2));
            g2d.drawLine(fontWidth, y, xsize-1, y);
        }
    }
}
