/*
 * Lets the user click a coloured panel or its label to pick up a picture of it, which then follows
 * the pointer over the frame until a second click drops it. A click on either component paints
 * that component into img and records where inside it the click landed (xoff, yoff). It then hangs
 * the listeners ml and mml on glass, a see-through panel in the layered pane's modal layer that
 * paints img at xp, yp. Each pointer move updates xp and yp and repaints. A click on glass clears
 * img and detaches both listeners, ending the cycle.
 */
package com.j3d.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;

public class DragImageTest extends javax.swing.JFrame {

    /**
     * Null means glass paints nothing. It is set on pickup and cleared on drop.
     */
    private BufferedImage img = null;

    /**
     * xp, yp give the image's top-left corner in glass coordinates. xoff, yoff give the grab point
     * inside the picked-up component, so that point stays under the pointer.
     */
    private int xp = 0,  yp = 0,  xoff = 0,  yoff = 0;

    /**
     * Overlay that draws the dragged image. Anything outside its fixed bounds is clipped.
     */
    final JPanel glass = new JPanel() {

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (img != null) {
                g.drawImage(img, xp, yp, this);
            }
        }
    };

    /** Creates new form DragImageTest */
    public DragImageTest() {
        initComponents();
        // Runs after the pack() in initComponents, so this fixed size replaces the packed size.
        this.setBounds(20, 20, 600, 800);
        dragPanel.setSize(100,100);
        glass.setDoubleBuffered(true);
        // With alpha 0, the background that super.paintComponent fills is invisible, so only img
        // shows over the frame.
        glass.setBackground(new Color(254, 254, 254, 0));
        glass.setBounds(0, 0, 680, 750);
        getRootPane().getLayeredPane().add(glass, JLayeredPane.MODAL_LAYER);        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        dragPanel = new javax.swing.JPanel();
        dragLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(666, 666));
        setPreferredSize(new java.awt.Dimension(700, 666));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        dragPanel.setBackground(new java.awt.Color(0, 153, 153));
        dragPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        dragPanel.setMaximumSize(new java.awt.Dimension(100, 100));
        dragPanel.setMinimumSize(new java.awt.Dimension(100, 100));
        dragPanel.setPreferredSize(new java.awt.Dimension(100, 100));
        dragPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dragPanelMouseClicked(evt);
            }
        });
        dragPanel.setLayout(new java.awt.GridBagLayout());

        dragLabel.setBackground(new java.awt.Color(0, 204, 204));
        dragLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/j3d/activation/icons/licnew.png"))); // NOI18N
        dragLabel.setText("Do Click");
        dragLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR));
        dragLabel.setOpaque(true);
        dragLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dragLabelMouseClicked(evt);
            }
        });
        dragPanel.add(dragLabel, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        getContentPane().add(dragPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void dragLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dragLabelMouseClicked
        // Worked case: a click at (30,10) on a label whose corner sits at (200,300) in glass gives
        // p=(230,310), so xp=200 and yp=300. The image first appears exactly over the label.
        Point p = SwingUtilities.convertPoint(dragLabel, evt.getPoint(), glass);
        xoff = evt.getPoint().x;
        yoff = evt.getPoint().y;
        xp = p.x - xoff;
        yp = p.y - yoff;
        dragMe = dragLabel;
        // getSnapshot turns the volatile surface into a BufferedImage of the label's size, and
        // paintAll then renders the label and its children into it.
        img = dragLabel.
                createVolatileImage(dragLabel.getWidth(), dragLabel.
                getHeight()).getSnapshot();
        dragLabel.paintAll(img.getGraphics());
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        glass.repaint();
        // Listeners are attached only while an image is held. The drop handler removes them again,
        // so each pickup adds one pair.
        glass.addMouseListener(ml);
        glass.addMouseMotionListener(mml);

    }//GEN-LAST:event_dragLabelMouseClicked

    private void dragPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dragPanelMouseClicked
        Point p = SwingUtilities.convertPoint(dragPanel, evt.getPoint(), glass);
        xoff = evt.getPoint().x;
        yoff = evt.getPoint().y;
        xp = p.x - xoff;
        yp = p.y - yoff;
        dragMe = dragPanel;
        // The surface is sized by dragPanel's width and height, and dragPanel is what gets painted
        // into it.
        img = dragLabel.
                createVolatileImage(dragPanel.getWidth(), dragPanel.
                getHeight()).getSnapshot();
        dragPanel.paintAll(img.getGraphics());
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        glass.repaint();
        glass.addMouseListener(ml);
        glass.addMouseMotionListener(mml);
    }//GEN-LAST:event_dragPanelMouseClicked

    JComponent dragMe = null;

    private void glassMouseMoved(MouseEvent evt) {
        // Continuing the worked case, a move to (400,400) gives xp=370 and yp=390, keeping the
        // grab point (30,10) under the pointer.
        xp = evt.getX() - xoff;
        yp = evt.getY() - yoff;
        getRootPane().getLayeredPane().repaint();
        glass.repaint();
    }

    /**
     * Only plain moves are handled; the empty mouseDragged inherited from MouseMotionAdapter means
     * the image does not move while a button is held.
     */
    MouseMotionListener mml = new MouseMotionAdapter() {

        public void mouseMoved(MouseEvent e) {
            glassMouseMoved(e);
        }
    };
    MouseListener ml = new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
            // drop the dragged image and stop following the mouse
            img = null;
            // Repainting both panes makes the area where the image last sat redraw without it.
            getRootPane().getLayeredPane().repaint();
            glass.repaint();
            glass.setCursor(Cursor.getDefaultCursor());
            // Detaching stops glass from tracking the pointer until the next pickup attaches the
            // listeners again.
            glass.removeMouseListener(ml);
            glass.removeMouseMotionListener(mml);
        }
    };

    public static void main(String args[]) {
        try {

            // Nimbus is used if it is installed; otherwise the default look and feel stays in
            // place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged, and the frame still opens with whatever
            // look and feel is active.
            Logger.getLogger(DragImageTest.class.getName()).
                    log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DragImageTest.class.getName()).
                    log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DragImageTest.class.getName()).
                    log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DragImageTest.class.getName()).
                    log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The frame is built on the event dispatch thread through invokeLater, since Swing
                // components should be created and shown there.
                new DragImageTest().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel dragLabel;
    private javax.swing.JPanel dragPanel;
    // End of variables declaration//GEN-END:variables
}
