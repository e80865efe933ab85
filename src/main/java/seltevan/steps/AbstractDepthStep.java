package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.gui.connectedcomponents.ConnectedCombobox;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.MotorControlPanel;
import seltevan.helper.MotorMover;
import seltevan.helper.MotorTarget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base for steps that move the rig to targets on entry and hand the motors to remote control once
 * the move ends.
 */
@SuppressWarnings("serial")
public abstract class AbstractDepthStep extends SelteVanStepPanel implements
		WizardStep, SelteVanSetupKeys {

	// The wizard this step belongs to
	protected Wizard wizard;

	// The setup data
	protected final SelteVanSetupData data;

	// The rig control display
	private final MotorControlPanel motors;

	// The initial desired motor positions for the step
	private final List<MotorTarget> initialTargets;

	// The motor positions recorded on leaving, if retained
	private List<MotorTarget> storedTargets = null;

	private JPanel bottomLeftPanel;
	private JPanel bottomPanel;
	private JPanel bottomRightPanel;
	private JPanel centerPanel;
	private JPanel motorPanel;
	private ConnectedCombobox viewModeCombo;

	public AbstractDepthStep(SelteVanSetupData data,
			List<MotorTarget> initialTargets) {
		this.data = data;
		this.initialTargets = initialTargets;

		initComponents();

		// The cast holds only because initComponents always builds motorPanel as a
		// MotorControlPanel; it must run first.
		motors = (MotorControlPanel) motorPanel;
		motors.setAllVisible(true);
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	private void initComponents() {

		motorPanel = new MotorControlPanel(data);
		centerPanel = new JPanel();
		bottomPanel = new JPanel();
		bottomLeftPanel = new JPanel();
		viewModeCombo = new ConnectedCombobox();
		viewModeCombo.setConnectedModel(data.getMix1ListModel());
		bottomRightPanel = new JPanel();

		setLayout(new BorderLayout());

		motorPanel.setBorder(BorderFactory.createTitledBorder("Rig Control"));
		add(motorPanel, BorderLayout.NORTH);

		centerPanel.setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new BorderLayout());

		bottomLeftPanel.add(viewModeCombo);
		bottomPanel.add(bottomLeftPanel, BorderLayout.WEST);

		bottomPanel.add(bottomRightPanel, BorderLayout.EAST);

		add(bottomPanel, BorderLayout.SOUTH);
	}

	@Override
	public void enter() {
		// prevent the user from escaping before the operation has ended
		wizard.setPreviousEnabled(false);
		wizard.setNextEnabled(false);
		wizard.setCancelEnabled(true);

		// Revertable values are expected to return to their previous state when the setup data
		// restores its settings.
		this.data.setValueRevertable("ace", true);
		this.data.setValueRevertable("ait", false);

		data.setValueRevertable("dmx", "MARK");

		// send data to position the rig for this step
		List<MotorTarget> targets = (storedTargets == null ? initialTargets : storedTargets);

		MotorMover mover = new MotorMover(data, targets);
		// Next and Previous only come back inside the completion callback, so the user cannot move
		// on while the rig is still moving.
		WizardUtils.performAndWaitFor(mover, this, "Moving Rig", new Runnable() {

			@Override
			public void run() {
				// operation complete, back in charge
				wizard.setPreviousEnabled(true);
				wizard.setNextEnabled(true);
				wizard.setCancelEnabled(true);

				// enable remote control of the rig motors
				data.setEnableRemoteControl(39);
			}
		});
	}

	@Override
	public void leave(boolean isCancelled) {
		// disable remote control again
		this.data.setEnableRemoteControl(0);
		// Remote control is turned off before "ace" is reset, whether the step was left by
		// navigation or by cancel.
		this.data.setValueRevertable("ace", false);
	}

	@Override
	public void cancel() {
		// nothing to do here
	}

	@Override
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/** Set the contents of the centre panel */
	protected void setCenterComponent(Component c) {
		centerPanel.removeAll();
		centerPanel.add(c, BorderLayout.CENTER);
	}

	/** Add a component to the bottom-left panel */
	protected void addBottomLeftComponent(Component c) {
		bottomLeftPanel.add(c);
	}

	/** Add a component to the bottom-right panel */
	protected void addBottomRightComponent(Component c) {
		bottomRightPanel.add(c);
	}

	/**
	 * An empty argument list clears the stored targets, so the next entry goes back to the initial
	 * targets.
	 */
	protected void storeTargets(MotorEnum... motors) {
		LinkedList<MotorTarget> targets = new LinkedList<MotorTarget>();
		for (MotorEnum motor : motors) {
			int pos = data.getPositionModel(motor).getValue();
			targets.add(new MotorTarget(motor, pos));
		}

		if (targets.isEmpty())
			storedTargets = null;
		else
			storedTargets = targets;
	}
}
