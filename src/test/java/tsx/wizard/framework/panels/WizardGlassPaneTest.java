/*
 * Starts the multi-rectangle highlight, starts a single re-highlight 100 ms later and waits. It
 * then paints the glass pane into an image and checks that the second highlight is still being
 * drawn.
 */
package tsx.wizard.framework.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class WizardGlassPaneTest {

    @Test
    void highlightStartedDuringMultiAnimationKeepsAnimating() throws Exception {
        WizardGlassPane pane = new WizardGlassPane();
        Vector<Rectangle2D> rects = new Vector<Rectangle2D>();
        rects.add(new Rectangle(20, 20, 100, 100));
        pane.setAllRects(rects);
        Thread.sleep(100);
        pane.setReHighlightRect(new Rectangle(300, 300, 100, 100));
        Thread.sleep(300);

        BufferedImage img = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        pane.paintComponent(g);
        g.dispose();
        // the shrinking frame of the single highlight still runs along its left edge
        boolean drawn = false;
        for (int x = 250; x < 300; x++) {
            // The top byte of an ARGB pixel is its alpha, so any non-zero value among the 50
            // pixels left of the rectangle on row 350 means something was painted there.
            drawn |= (img.getRGB(x, 350) >>> 24) != 0;
        }
        assertTrue(drawn);
    }
}
