/*
 * Shows a small always-on-top dialog with a message line, a progress bar and an OK button that
 * stays disabled until progress reaches 100. The caller builds it, modal by default, and then
 * updates it through setProgress and setMessage. The window's close control does nothing. Within
 * this class, the dialog is disposed only from the OK button or from cancel, which beeps and shows
 * an error box first.
 */
package tsx.gui.components;

import javax.swing.JOptionPane;

/**
 * Makes a progress status available to the user
 * 
 */
public class ProgressDialog extends javax.swing.JDialog {

	private javax.swing.JButton jButtonOk;

	private javax.swing.JLabel jLabelMessage;

	private javax.swing.JPanel jPanelMessage;

	private javax.swing.JPanel jPanelProgress;

	private javax.swing.JProgressBar jProgressBar;

	/**
	 * Creates new form ProgressDialog
	 * 
	 * @param parent
	 *            Frame
	 */
	public ProgressDialog(java.awt.Frame parent) {
		// Modal by default, so while the dialog is open it blocks input to the parent frame.
		this(parent, true);
	}

	/**
	 * Creates new form ProgressDialog with an attached Frame object
	 * 
	 * @param parent
	 *            Frame that will be locked
	 * @param modal
	 *            boolean
	 */
	public ProgressDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Starting at 0 keeps OK disabled until a caller reports completion.
		setProgress(0);
	}

	private void initComponents() {
		jPanelMessage = new javax.swing.JPanel();
		jLabelMessage = new javax.swing.JLabel();
		jPanelProgress = new javax.swing.JPanel();
		jProgressBar = new javax.swing.JProgressBar();
		jButtonOk = new javax.swing.JButton();

		// Ignoring the window close keeps the dialog up while a task runs, so the user cannot
		// dismiss it early.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Progress...");
		setAlwaysOnTop(true);
		setMinimumSize(new java.awt.Dimension(320, 200));
		setResizable(false);
		getContentPane()
				.setLayout(new java.awt.GridBagLayout());

		jPanelMessage
				.setLayout(new javax.swing.BoxLayout(jPanelMessage,
						javax.swing.BoxLayout.LINE_AXIS));

		jLabelMessage.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		jLabelMessage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelMessage.setText("Show any Messages");
		jLabelMessage.setMaximumSize(new java.awt.Dimension(32767, 32767));
		jPanelMessage.add(jLabelMessage);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The message panel takes all spare space in both directions. The progress row sits below
		// it at gridy 1 and stretches only horizontally.
		getContentPane().add(jPanelMessage, gridBagConstraints);

		jPanelProgress.setMaximumSize(new java.awt.Dimension(32767, 20));
		jPanelProgress.setMinimumSize(new java.awt.Dimension(10, 20));
		jPanelProgress
				.setLayout(new javax.swing.BoxLayout(
						jPanelProgress, javax.swing.BoxLayout.LINE_AXIS));

		jProgressBar.setMaximumSize(new java.awt.Dimension(32767, 20));
		jProgressBar.setMinimumSize(new java.awt.Dimension(10, 20));
		jProgressBar.setString("aerzare");
		jProgressBar.setStringPainted(true);
		jPanelProgress.add(jProgressBar);

		jButtonOk.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		jButtonOk.setText("OK");
		jButtonOk.setMargin(new java.awt.Insets(2, 5, 2, 5));
		jButtonOk.setMaximumSize(new java.awt.Dimension(40, 20));
		jButtonOk.setMinimumSize(new java.awt.Dimension(40, 20));
		jButtonOk.setPreferredSize(new java.awt.Dimension(40, 20));
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanelProgress.add(jButtonOk);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		getContentPane().add(jPanelProgress, gridBagConstraints);

		pack();
	}

	private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}

    /**
	 * Can be used to update the progress state
	 * 
	 * @param progress
	 *            0-100
	 */
	public void setProgress(int progress) {
		// Any value below 100, negatives included, disables OK, and 100 or more enables it. The
		// bar's default range is 0 to 100.
		if (progress < 100) {
			jButtonOk.setEnabled(false);
		} else
			jButtonOk.setEnabled(true);
		jProgressBar.setValue(progress);
	}

	public void setProgress(double progress) {
		// Rounds half up: 99.5 becomes 100 and enables OK, while 99.4 becomes 99.
		setProgress((int) Math.round(progress));
	}

	/**
	 * Set a Message text where the user can see it
	 * 
	 * @param msg
	 */
	public void setMessage(String msg) {
		jLabelMessage.setText(msg);
	}

	/**
	 * Cancels task with default error message
	 */
	public void cancel() {
		cancel("An error occurred!");
	}

	/**
	 * cancels task with custom error
	 * 
	 * @param msg
	 */
	public void cancel(String msg) {
		java.awt.Toolkit.getDefaultToolkit().beep();
		// The message box is modal to this dialog, so dispose runs only after the user closes it.
		JOptionPane.showMessageDialog(this, msg, "Error!",
				JOptionPane.ERROR_MESSAGE);
		dispose();
	}

}
