/*
 * Paints one image as the panel's background, placed by a mode fixed at construction: top-left,
 * centered, stretched to the panel, or tiled along x, y or both.
 */
package seltevan.helper;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {

    private Image img;
    private int mode;
    public static final int MODE_UPPERLEFT = 0;
    public static final int MODE_CENTERED = 1;
    public static final int MODE_STRETCH = 2;
    public static final int MODE_REPEAT_X = 3;
    public static final int MODE_REPEAT_Y = 4;
    public static final int MODE_REPEAT_XY = 5;

    public ImagePanel(String img, int mode) {
        // Class.getResource resolves a name without a leading slash relative to this class's
        // package.
        this(new ImageIcon(ImagePanel.class.getResource(img)).getImage(), mode);
    }

    public ImagePanel(Image img, int mode) {
        this.img = img;
        this.mode = mode;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        int pw = getWidth();
        int ph = getHeight();

        // getWidth and getHeight return -1 while the size is still unknown; falling back to the
        // panel size keeps the tiling steps positive, so the loops end after drawing one copy.
        if (iw <= 0)
            iw = pw;

        if (ih <= 0)
            ih = ph;

        switch (mode) {
            case MODE_UPPERLEFT:
                g.drawImage(img, 0, 0, null);
                break;
            case MODE_CENTERED:
                // For example, with a 200x100 panel and a 50x40 image, the image is drawn at (75,
                // 30).
                g.drawImage(img, (pw / 2) - (iw / 2), (ph / 2) - (ih / 2), null);
                break;
            case MODE_STRETCH:
                g.drawImage(img, 0, 0, pw, ph, null);
                break;

            case MODE_REPEAT_X:
                // For example, with panel width 100 and image width 30, copies are drawn at x = 0,
                // 30, 60 and 90, and the last one is clipped.
                for (int x = 0; x < pw; x += iw) {
                    g.drawImage(img, x, 0, null);
                }
                break;

            case MODE_REPEAT_Y:
                for (int y = 0; y < ph; y += ih) {
                    g.drawImage(img, 0, y, null);
                }
                break;
            case MODE_REPEAT_XY:
                for (int x = 0; x < pw; x += iw) {
                    for (int y = 0; y < ph; y += ih) {
                        g.drawImage(img, x, y, null);
                    }
                }
                break;
        }
    }
}
