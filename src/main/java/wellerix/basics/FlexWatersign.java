package wellerix.basics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * This is a helper class which draws the 3flex watersign into the browser or
 * panel.
 *
 */
public class FlexWatersign extends JComponent {

    private ImageIcon imgic = new ImageIcon(getClass()
            .getResource("/wellerix/icons/3flex_watersign.png"));

    public FlexWatersign() {
        // Starts at 800x800 until setBoundingBox is called with the real size.
        this.setBounds(0, 0, 800, 800);
        this.repaint();
    }

    /**
     * Sets the boundary of the panel, i.e., that's what resizing is practically
     * all about
     *
     * @param width The width of the panel.
     * @param height The height of the panel.
     */
    public void setBoundingBox(final int width, final int height) {
        this.setBounds(0, 0, width, height);
        this.repaint();
    }

    /**
     * Paint the watersign into the browser
     *
     * @param g The graphics to be drawn into.
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Image image = imgic.getImage();
        // Passing a null observer returns -1 while the image is not yet loaded, and that shifts
        // the drawing position.
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        int tw = this.getWidth();
        int th = this.getHeight();
        //draw the watersign in the center of the canvas
        g2d.drawImage(image, (tw - iw) / 2, (th - ih) / 2, iw, ih, this); // Draw watersign
    }
}
