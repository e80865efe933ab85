package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Final wizard step shown when setup is aborted; entering it locks all navigation and tears down
 * the session.
 */
public class AbortStep extends SelteVanStepPanel implements WizardStep {

	private Wizard wizard;

	// The setup data
	private final SelteVanSetupData data;
	private JLabel jLabel2;

	/** Creates new form AbortStep */
	public AbortStep(SelteVanSetupData data) {
		this.data = data;
		initComponents();
	}


	@Override
	public String getStepName() {
		return "abort";
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		jLabel2 = new JLabel();

		setLayout(new BorderLayout());

		jLabel2.setFont(new Font("Tahoma", 0, 24));
		jLabel2.setForeground(new Color(255, 51, 51));
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setText("Wizard aborted");
		add(jLabel2, BorderLayout.CENTER);
	}

	@Override
	public void enter() {

		// prevent the user from escaping before the operation has ended
		wizard.setPreviousEnabled(false);
		wizard.setNextEnabled(false);
		// Cancel is disabled too, so this step cannot be left once entered.
		wizard.setCancelEnabled(false);


		// restore the original settings and drop the connection
		data.restoreSettingsAfterDone();
		// Settings are restored before disconnecting, since the restore goes out over the
		// connection that disconnect drops.
		data.disconnect();

	}

	@Override
	public void leave(boolean isCancelled) {
		// nothing to do
	}

	@Override
	public void cancel() {
		// nothing to do
	}

	@Override
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}
}
