/*
 * Stand-in for the SpinningDialWaitIndicator of the furbelow library, which is not available to
 * this build. Only what the callers use is here: show a wait overlay with a spinning dial and a
 * text over a component, change the text, remove it again.
 */
package furbelow;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Covers the component with a translucent layer showing a spinning dial and a text. The layer
 * takes the mouse input meant for the component until {@link #dispose()} is called.
 */
public class SpinningDialWaitIndicator {

    private final JComponent target;
    private final JLabel overlay;
    private JLayeredPane layeredPane;

    private final ComponentListener boundsListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            updateBounds();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            updateBounds();
        }
    };

    private final HierarchyListener hierarchyListener = new HierarchyListener() {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            attach();
            updateBounds();
        }
    };

    public SpinningDialWaitIndicator(JComponent target) {
        this.target = target;
        overlay = new JLabel(new SpinningDial(32, 32), SwingConstants.CENTER) {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }
        };
        overlay.setOpaque(false);
        overlay.setBackground(new Color(255, 255, 255, 160));
        overlay.setHorizontalTextPosition(SwingConstants.CENTER);
        overlay.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Swallows the mouse so the covered component cannot be used while waiting.
        overlay.addMouseListener(new MouseAdapter() { });
        overlay.addMouseMotionListener(new MouseAdapter() { });
        // Only mouse input is taken here: keys still reach the covered component and the cursor
        // stays as it is, unlike furbelow's WaitIndicator, which blocks key input as well and
        // shows a wait cursor.
        target.addComponentListener(boundsListener);
        target.addHierarchyListener(hierarchyListener);
        attach();
        updateBounds();
    }

    public void setText(String text) {
        overlay.setText(text);
    }

    /** Removes the overlay; the indicator is not used afterwards. */
    public void dispose() {
        target.removeComponentListener(boundsListener);
        target.removeHierarchyListener(hierarchyListener);
        if (layeredPane != null) {
            Rectangle r = overlay.getBounds();
            layeredPane.remove(overlay);
            layeredPane.repaint(r);
            layeredPane = null;
        }
    }

    private void attach() {
        JLayeredPane pane = target.getRootPane() == null ? null : target.getRootPane().getLayeredPane();
        if (pane == layeredPane) {
            return;
        }
        if (layeredPane != null) {
            layeredPane.remove(overlay);
        }
        layeredPane = pane;
        if (layeredPane != null) {
            layeredPane.add(overlay, JLayeredPane.PALETTE_LAYER);
        }
    }

    private void updateBounds() {
        if (layeredPane == null) {
            return;
        }
        Container parent = target.getParent();
        Rectangle r = parent == null ? target.getBounds()
                : SwingUtilities.convertRectangle(parent, target.getBounds(), layeredPane);
        overlay.setBounds(r);
        overlay.setVisible(target.isShowing());
        layeredPane.revalidate();
        layeredPane.repaint();
    }
}
