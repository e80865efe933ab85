/*
 * A dialog with a progress bar above an Abort button; confirming the abort calls cancel() on the
 * CancelableThread handed to the constructor. The owner drives progress through the public
 * progressBar field. The dialog does not close itself when the thread is canceled, and closing the
 * window only disposes it without canceling the thread.
 */
package helpers;

public class AbortableProgressDialog extends javax.swing.JDialog
{
    
    private CancelableThread cThread;
    
    private javax.swing.JButton abortButton;
    /**
     * Public so the caller can set value and maximum directly; string painting shows the
     * percentage text. As with any Swing component, updates belong on the event dispatch thread.
     */
    public javax.swing.JProgressBar progressBar;
    
    
    public AbortableProgressDialog(java.awt.Frame parent, boolean modal, CancelableThread ct)
    {
        super(parent, modal);
        // The components are built before cThread is assigned; this is harmless because the
        // listener reads cThread only when the button is clicked.
        initComponents();
        
        cThread = ct;
    }


    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        progressBar = new javax.swing.JProgressBar();
        abortButton = new javax.swing.JButton();

        // Closing with the window decoration disposes the dialog but leaves cThread running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(308, 100));
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        progressBar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        progressBar.setFocusable(false);
        progressBar.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        getContentPane().add(progressBar, gridBagConstraints);

        abortButton.setText("Abort");
        abortButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                abortButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        getContentPane().add(abortButton, gridBagConstraints);

        pack();
    }

    
    private void abortButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No, or dismissing the prompt,
        // keeps the thread running. A null parent centers the prompt on the screen rather than
        // over this dialog.
        if (0 == javax.swing.JOptionPane.showConfirmDialog(null, "Are you sure you want to abort?", "Confirm abort update", javax.swing.JOptionPane.YES_NO_OPTION))
            cThread.cancel();
    }
}
