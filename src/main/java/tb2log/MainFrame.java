/*
 * Builds the logger window: an outer frame holding one internal frame, which carries a File/Edit
 * menu bar and a LogParserPanel. The main method sets the look and feel, then creates and shows
 * the frame on the event dispatch thread. The internal frame's close events only print a line to
 * standard output.
 */
package tb2log;

import helpers.DefaultLookAndFeel;

/**
 * Main frame of the logger
 * 
 */
public class MainFrame extends javax.swing.JFrame {
    private javax.swing.JInternalFrame jInternalFrame1;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuBar jMenuBar1;
    private tb2log.LogParserPanel logParserPanel1;
    
    /** Creates new form MainFrame */
    public MainFrame() {
        // Every child component is built, wired and packed before the constructor returns, so the
        // frame is complete when made visible.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jInternalFrame1 = new javax.swing.JInternalFrame();
        logParserPanel1 = new tb2log.LogParserPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenu2 = new javax.swing.JMenu();

        // Closing the outer window ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // A JInternalFrame starts hidden, so without this call nothing would appear inside the
        // outer frame.
        jInternalFrame1.setVisible(true);
        // Only the closing and closed events do anything; the other five handlers are empty.
        jInternalFrame1.addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                jInternalFrame1InternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                jInternalFrame1InternalFrameClosing(evt);
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        // The parser panel fills the center of the internal frame.
        jInternalFrame1.getContentPane().add(logParserPanel1, java.awt.BorderLayout.CENTER);

        jMenu1.setText("File");
        jMenuBar1.add(jMenu1);

        jMenu2.setText("Edit");
        jMenuBar1.add(jMenu2);

        // The menu bar belongs to the internal frame, not to the outer JFrame.
        jInternalFrame1.setJMenuBar(jMenuBar1);

        getContentPane().add(jInternalFrame1, java.awt.BorderLayout.PAGE_START);

        // Sizes the outer window to the preferred sizes of its contents.
        pack();
    }//GEN-END:initComponents

    private void jInternalFrame1InternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_jInternalFrame1InternalFrameClosing
        System.out.println("internalFrameClosing");
    }//GEN-LAST:event_jInternalFrame1InternalFrameClosing

    private void jInternalFrame1InternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_jInternalFrame1InternalFrameClosed
        System.out.println("internalFrameClosed");
    }//GEN-LAST:event_jInternalFrame1InternalFrameClosed
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs before any component is created, so every component picks up this look and feel.
        DefaultLookAndFeel.set();
        
        // The frame is created and shown on the event dispatch thread rather than the main thread.
        java.awt.EventQueue.invokeLater(
                new Runnable() {

                    public void run() {
                        new MainFrame().setVisible(true);
                    }
                });
    }
    
    
}
