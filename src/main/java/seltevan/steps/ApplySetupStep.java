/*
 * Runs the wizard step that uploads lens data to the device with a progress display, then moves on
 * by itself. On entry it locks navigation, records the lens target number, creates an upload
 * worker from the lens manager and waits for it. A property listener copies the worker's
 * "progress" events into the bar and label. When the wait ends, it restores the target number.
 * Unless cancel() has set the cancelled flag, it then stores that number as the lens index, pushes
 * it to the device and advances. cancel() sets the flag and interrupts the upload.
 */
package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.LensManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

@SuppressWarnings("serial")
public class ApplySetupStep extends SelteVanStepPanel implements WizardStep,
	SelteVanSetupKeys {

    // The wizard this step belongs to
    private Wizard wizard;

    // The setup data
    private final SelteVanSetupData data;

    private JLabel iconLabel;
    private JLabel infoLabel;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JPanel spacerL;

    // The running lens upload and whether the user has cancelled the step
    private SwingWorker lensUpload;
    /**
     * Volatile so that a write made by cancel() is seen by the completion callback, even if that
     * callback runs on another thread.
     */
    private volatile boolean cancelled;
    private JPanel spacerR;

    /** Creates new form ApplySetupStep */
    public ApplySetupStep(SelteVanSetupData data) {
	this.data = data;
	initComponents();
    }

    @Override
    public String getStepName() {
	return "applysetup";
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

	infoLabel = new JLabel();
	spacerL = new JPanel();
	iconLabel = new JLabel();
	progressBar = new JProgressBar();
	progressLabel = new JLabel();
	spacerR = new JPanel();

	setLayout(new GridBagLayout());

	infoLabel.setText("jLabel2");
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 2;
	gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	gridBagConstraints.insets = new Insets(0, 0, 2, 0);
	add(infoLabel, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridy = 1;
	gridBagConstraints.insets = new java.awt.Insets(0, 64, 0, 0);
	add(spacerL, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridy = 1;
	gridBagConstraints.insets = new Insets(0, 64, 0, 0);
	add(iconLabel, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new Insets(0, 4, 0, 4);
	add(progressBar, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridy = 1;
	add(progressLabel, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridy = 1;
	gridBagConstraints.insets = new Insets(0, 0, 0, 64);
	add(spacerR, gridBagConstraints);
    }

    @Override
    public void enter() {
	// prevent the user from escaping before the operation has ended
	wizard.setPreviousEnabled(false);
	wizard.setNextEnabled(false);
	wizard.setCancelEnabled(true);

	// Upload data to lens
	final LensManager lens = data.getLensManager();
	// Read before the upload so the callback can put the same number back into the model and save
	// it as the lens index.
	final int target = lens.getTargetNumber().getValue()
		.intValue();
	// Reset on every entry so that a cancel from an earlier visit does not stop this upload from
	// being applied.
	cancelled = false;
	// A new worker is created on every entry, so the progress listener is attached to each one.
	lensUpload = lens.createUpload();
	lensUpload.addPropertyChangeListener(progressListener);
	infoLabel.setText("Uploading Lens Data");
	WizardUtils.performAndWaitFor(lensUpload, iconLabel, "Uploading Lens",
		new Runnable() {
		    @Override
		    public void run() {
			// operation complete, back in charge
			lens.getTargetNumber().setValue(target);
			// A cancelled upload still restores the target number but skips storing the index and
			// advancing.
			if (cancelled) {
			    return;
			}
			data.getModel(SPC_LENS_INDEX).setValue(target);
			// Runs after the lens index model is updated, so the store to the device carries the
			// new index.
			data.storeToDevices("DEVICE_USPC");

			// move on to the next step now
			wizard.setNextEnabled(true);
			WizardUtils.next(wizard);
		    }
		});
    }

    // Listener to feed progress display
    private final PropertyChangeListener progressListener = new PropertyChangeListener() {
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    if ("progress".equalsIgnoreCase(evt.getPropertyName())) {
		// SwingWorker reports progress as an Integer from 0 to 100; for example, 42 shows as "42
		// %".
		int progress = ((Integer) evt.getNewValue()).intValue();
		progressBar.setValue(progress);
		progressLabel.setText(progress + " %");
	    }
	}
    };

    @Override
    public void leave(boolean isCancelled) {
	iconLabel.setText("left");
    }

    @Override
    public void cancel() {
	iconLabel.setText("canceled");
	cancelled = true;
	if (lensUpload != null) {
	    // Passing true lets a running worker thread be interrupted, and the null check covers a
	    // cancel before any entry.
	    lensUpload.cancel(true);
	}
    }

    @Override
    public void setWizard(Wizard wizard) {
	this.wizard = wizard;
    }

}
