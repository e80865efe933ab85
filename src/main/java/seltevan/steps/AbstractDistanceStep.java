package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.generics.utils.MetricUnit;
import com.j3d.gui.connectedcomponents.ConnectedCombobox;
import com.j3d.model.MetricModel;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.LensManager;
import seltevan.helper.MotorControlPanel;
import seltevan.helper.MotorMover;
import seltevan.helper.MotorTarget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base for distance-calibration steps. It shows only focus, convergence and iris controls and
 * records focus or CVD readings when the user leaves.
 */
@SuppressWarnings("serial")
public abstract class AbstractDistanceStep extends SelteVanStepPanel
		implements WizardStep, SelteVanSetupKeys {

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

	// Should the step activate MovementListener when entering
	private boolean enableAutoView = true;

	private JPanel bottomLeftPanel;
	private JPanel bottomPanel;
	private JPanel bottomRightPanel;
	private JPanel centerPanel;
	private JPanel motorPanel;
	private JLabel viewLabel;
	private ConnectedCombobox viewModeCombo;
	private JPanel viewPanel;

	/** Create the panel */
	public AbstractDistanceStep(SelteVanSetupData data,
			List<MotorTarget> initialTargets) {
		this.data = data;
		this.initialTargets = initialTargets;

		initComponents();

		// Display only relevant elements
		motors = (MotorControlPanel) motorPanel;
		motors.setAllVisible(false);
		motors.setMotorVisible(MotorEnum.INPUT_FOCUS, true);
		motors.setMotorVisible(MotorEnum.INPUT_CONVERGENCE, true);
		motors.setMotorVisible(MotorEnum.INPUT_IRIS1, true);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		motorPanel = new MotorControlPanel(data);
		centerPanel = new JPanel();
		bottomPanel = new JPanel();
		bottomLeftPanel = new JPanel();
		viewPanel = new JPanel();
		viewLabel = new JLabel();
		viewModeCombo = new ConnectedCombobox();
		viewModeCombo.setConnectedModel(data.getMix1ListModel());
		bottomRightPanel = new JPanel();

		setLayout(new BorderLayout());

		motorPanel.setBorder(BorderFactory.createTitledBorder("Rig Control"));
		add(motorPanel, BorderLayout.NORTH);

		centerPanel.setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new BorderLayout());

		viewPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));

		viewLabel.setText("View");
		viewPanel.add(viewLabel);

		viewPanel.add(viewModeCombo);

		bottomLeftPanel.add(viewPanel);

		bottomPanel.add(bottomLeftPanel, BorderLayout.WEST);

		bottomPanel.add(bottomRightPanel, BorderLayout.EAST);

		add(bottomPanel, BorderLayout.SOUTH);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// WizardStep methods
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void enter() {
		// prevent the user from escaping before the operation has ended
		wizard.setPreviousEnabled(false);
		wizard.setNextEnabled(false);
		wizard.setCancelEnabled(true);

		// send data to position the rig for this step
		List<MotorTarget> targets = (storedTargets == null ? initialTargets : storedTargets);
		// With no targets at all, the navigation buttons stay disabled; no move runs, so its
		// callback never enables them again.
		if (targets != null) {
			MotorMover mover = new MotorMover(data, targets);

			WizardUtils.performAndWaitFor(mover, this, "Moving Rig",
					new Runnable() {
						@Override
						public void run() {
							// operation complete, back in charge
							wizard.setPreviousEnabled(true);
							wizard.setNextEnabled(true);
							wizard.setCancelEnabled(true);

							// Auto view is read when the move finishes, not when the step is
							// entered, so a change made in between still takes effect.
							if (enableAutoView) {
								// start the movement listener
								data.getMovementListener().start();
							}

							// enable remote control of the rig motors
							data.setEnableRemoteControl(35);
						}
					});
		}
	}

	@Override
	public void leave(boolean isCancelled) {
		// The movement listener is stopped on both leave and cancel, because the listener is
		// shared through the setup data and outlives this step.
		data.getMovementListener().stop();
		data.setEnableRemoteControl(0);
	}

	@Override
	public void cancel() {
		data.getMovementListener().stop();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Access methods
	// //////////////////////////////////////////////////////////////////////////////

	public boolean isEnableAutoView() {
		return enableAutoView;
	}

	public void setEnableAutoView(boolean enableAutoView) {
		this.enableAutoView = enableAutoView;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Other methods
	// //////////////////////////////////////////////////////////////////////////////

	/** Set the wizard for this step */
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

	/** Save a complete focus node retrieved from the rig */
	protected void saveFocusNode() {
		// Sort out data for the focus node
		float cvd_ft = data.getMetaModel(MotorEnum.INPUT_CONVERGENCE)
				.getValueInUnit(MetricUnit.ft);
		int focus = data.getPositionModel(MotorEnum.INPUT_FOCUS)
				.getValue();

		// Save the focus node
		LensManager lensManager = data.getLensManager();
		// The focus node pairs the raw focus motor position with the CVD in feet.
		lensManager.getLensData().addFocusNode(focus, cvd_ft);
	}

	/** Transfer current CVD to a simple value */
	protected void saveCvdAs(String valkey) {
		saveCvdAs(valkey, null);
	}

	/**
	 * Transfer current CVD to a simple value & infinite boolean
	 * 
	 * @param valkey
	 *            Foot value
	 * @param infkey
	 *            Infinite boolean
	 */
	protected void saveCvdAs(String valkey, String infkey) {
		MetricModel cvd = data.getMetaModel(MotorEnum.INPUT_CONVERGENCE);
		float cvd_ft = cvd.getValueInUnit(MetricUnit.ft);
		data.getModel(valkey).setValue(cvd_ft);
		if (infkey != null) {
			// The limit is strictly greater than, so exactly 10000 ft counts as finite.
			boolean infinite = (cvd_ft > 10000);
			data.getModel(infkey).setValue(infinite);
		}
	}

	/**
	 * Record the positions of the motor models in MotorTarget objects, to be
	 * restored on return to this step
	 * 
	 * @param motors
	 *            All motors to be included in targets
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
