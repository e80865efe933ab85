package zenrera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Titled frame drawn around a group of ZenreRaBoxShapes. Only the outline and the name are
 * painted, so the boxes inside stay visible; the highlight works like the one of the boxes.
 */
@SuppressWarnings("serial")
public class ZenreRaGroupeRect extends JComponent {

    private int strokeSize = 1;
    private Color namecolor = new Color(0xD2D2);

    public ZenreRaGroupeRect(){
        setOpaque(false);
        setName("");
        setFont(new Font("Arial Black", Font.PLAIN, 9));
    }

    /**
     * Only the frame colour and stroke width change; the caller must repaint to see it.
     */
    public void setHighlight() {
        // The name and the frame are both drawn in namecolor, so the title is highlighted along
        // with the outline.
        namecolor = new Color(0x84FFFF);
        strokeSize = 2;
    }

    public void removeHighlight() {
        namecolor = new Color(0xD2D2);
        strokeSize = 1;
    }

    public void paintComponent(Graphics g){
        int xsize = getWidth();
        int ysize = getHeight();
        // A null name is drawn like an empty one.
        String name = getName() == null ? "" : getName();

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(getFont());
        g2d.setStroke(new BasicStroke(strokeSize,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,1));

        int fontWidth = g2d.getFontMetrics().stringWidth(name);
        // Without a name, no gap is added and the top edge runs back to x=0, which closes the
        // frame.
        if (fontWidth != 0) {
            fontWidth += 5;
        }
        int fontHeight = (int)(g2d.getFontMetrics().getStringBounds(name,g2d).getHeight())-2;
        // The top edge crosses the middle of the title. For example, a text height of 12 gives
        // top=6 and baseline round(12/1.2)=10.
        int top = (int)Math.round(fontHeight/2d);

        // Same open frame as ZenreRaBoxShapes: left, bottom, right, then back to the end of the title.
        int[] xpoints = {1, 1, xsize-2, xsize-2, fontWidth};
        // Keeping the frame 1 px in from the left and 2 px in from the right and bottom keeps a
        // highlighted 2 px stroke inside the bounds.
        int[] ypoints = {top, ysize-2, ysize-2, top, top};

        g2d.setColor(namecolor);
        g2d.drawPolyline(xpoints, ypoints, 5);
        g2d.drawString(name, 3, (int)Math.round(fontHeight/1.2));
    }
}
