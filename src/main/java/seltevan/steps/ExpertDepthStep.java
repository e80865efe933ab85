package seltevan.steps;

import com.j3d.model.motor.MotorModel;

import seltevan.SelteVanSetupData;
import seltevan.helper.DepthControlPanel;

/**
 * The SelteVan expert depth step.
 * 
 */
@SuppressWarnings("serial")
public class ExpertDepthStep extends AbstractDepthStep {

	/**
	 * Create the panel
	 */
	public ExpertDepthStep(SelteVanSetupData data) {
		// No initial targets are given and storeTargets is never called here.
		super(data, null);

		setCenterComponent(new DepthControlPanel(data));
	}

	@Override
	public void enter() {
		// deactivate all motors before entering
		for (MotorModel motor : data.getMotors())
			motor.setActive(false);

		// now run the super class
		super.enter();
	}

	@Override
	public String getStepName() {
		// The step name is "budget", not a name that matches the class.
		return "budget";
	}
}
