/*
 * Shows a dialog whose log panel, progress bar and abort button follow a SwingWorker. perform
 * attaches a listener and starts the worker; the listener copies progress into the bar and closes
 * the dialog when the worker finishes normally. quit cancels a running worker, detaches the
 * listener and turns the button into Close. The worker field is the shared state: once quit clears
 * it, late events are ignored and the button only hides the dialog.
 */
package zennotra.tb2gui.dialogs;

import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

/**
 * A Dialog that displays a log message pane
 * with a progress bar and an abort button below it.
 */
public class ProgressDialog extends javax.swing.JDialog {

    public ProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // This fixed size replaces the size that pack chose in initComponents.
        setSize(400,600);
    }
    
    public TextLogger getLogger() {
        return logMessagePanel1.getLogger();
    }
    
    /**
     * The listener is attached before execute so no state or progress change is missed, and
     * setVisible comes last because on a modal dialog it blocks until the dialog is hidden.
     */
    public void perform(SwingWorker worker) {
        this.worker = worker;
        worker.addPropertyChangeListener(progressListener);
        worker.execute();
        this.setVisible(true);
    }
    
    private PropertyChangeListener progressListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A null worker means quit has already run, so late events are dropped.
            if (worker == null) return;
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
       
                
                // Only a normal finish closes the dialog here; a cancelled worker was already
                // handled by quit from the abort button.
                if (worker.isDone() && !worker.isCancelled()) {
                    quit();
                    setVisible(false);
                }
                
            } else if ("progress".equalsIgnoreCase(evt.getPropertyName())) {
                // SwingWorker progress lies between 0 and 100, which matches the bar's default
                // range.
                jProgressBar1.setValue(worker.getProgress());
                
            }
        }
        
    };

    private SwingWorker worker;
    
    /**
     * A running worker is cancelled with interruption and the dialog hidden. Whenever a worker is
     * present, the listener is detached and the button relabelled, so a second press takes the
     * else branch and only hides the dialog.
     */
    public void quit() {
        if (worker != null) {
            if (!worker.isDone() && !worker.isCancelled()) {
                worker.cancel(true);
               setVisible(false);
            }
            worker.removePropertyChangeListener(progressListener);
            worker = null;
            jButton1.setText("Close");
        } else {
            setVisible(false);
        }
        
    }
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jProgressBar1 = new javax.swing.JProgressBar();
        jButton1 = new javax.swing.JButton();
        logMessagePanel1 = new LogMessagePanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // The weight gives the progress bar's cell the panel's spare width, leaving the button at
        // its natural size.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel1.add(jProgressBar1, gridBagConstraints1);

        jButton1.setText("abort");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel1.add(jButton1, gridBagConstraints1);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        getContentPane().add(logMessagePanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        quit();
        
    }//GEN-LAST:event_jButton1ActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JProgressBar jProgressBar1;
    private LogMessagePanel logMessagePanel1;
    // End of variables declaration//GEN-END:variables
    
}
