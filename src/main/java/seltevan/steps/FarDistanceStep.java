package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;

import seltevan.SelteVanSetupData;
import seltevan.helper.MotorTarget;

import java.util.LinkedList;
import java.util.List;

/**
 * Far calibration step: drives focus, zoom and interaxial to 0xffff and convergence to 0, then
 * records the far readings.
 */
@SuppressWarnings("serial")
public class FarDistanceStep extends AbstractDistanceStep {

	// The initial desired motor positions for this step
	private static final List<MotorTarget> INITIAL_TARGETS = new LinkedList<MotorTarget>();
	static {
		INITIAL_TARGETS.add(new MotorTarget(MotorEnum.INPUT_FOCUS, 0xffff));
		INITIAL_TARGETS.add(new MotorTarget(MotorEnum.INPUT_ZOOM, 0xffff));
		INITIAL_TARGETS
				.add(new MotorTarget(MotorEnum.INPUT_INTERAXIAL, 0xffff));
		INITIAL_TARGETS.add(new MotorTarget(MotorEnum.INPUT_CONVERGENCE, 0));
	}

	/** Creates new form FarDistanceStep */
	public FarDistanceStep(SelteVanSetupData data) {
		super(data, INITIAL_TARGETS);
		initComponents();
	}

	@Override
	public String getStepName() {
		return "fardistance";
	}

	// //////////////////////////////////////////////////////////////////////////////
	// WizardStep methods
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void leave(boolean isCancelled) {
		// Readings are saved only when leaving by navigation; a cancelled exit keeps none.
		if (!isCancelled) {
			// save Focus node
			saveFocusNode();

			// save foot value for Far node
			saveCvdAs("azf", "afi");

			// retain rig motor positions for return to step
			storeTargets(MotorEnum.INPUT_FOCUS, MotorEnum.INPUT_ZOOM,
					MotorEnum.INPUT_CONVERGENCE, MotorEnum.INPUT_INTERAXIAL);
		}

		// super.leave runs last, after the readings are taken, so remote control is still on while
		// they are read.
		super.leave(isCancelled);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Other methods
	// //////////////////////////////////////////////////////////////////////////////

	// This method is called from within the constructor to
	// initialise the form.
	private void initComponents() {

	}

}
