package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;

import seltevan.SelteVanSetupData;
import seltevan.helper.MotorTarget;

import java.util.LinkedList;
import java.util.List;

/**
 * Starts with only zoom and interaxial at 0xffff, leaving focus and convergence wherever the
 * previous step put them.
 */
@SuppressWarnings("serial")
public class FarForegroundStep extends AbstractDistanceStep {

    // The initial desired motor positions for this step
    private final static List<MotorTarget> INITIAL_TARGETS = new LinkedList<MotorTarget>();    
    static {
	INITIAL_TARGETS.add(new MotorTarget(MotorEnum.INPUT_ZOOM, 0xffff));
	INITIAL_TARGETS.add(new MotorTarget(MotorEnum.INPUT_INTERAXIAL, 0xffff));
    }

    /** Creates new form FarForegroundStep */
    public FarForegroundStep(SelteVanSetupData data) {
	super(data, INITIAL_TARGETS);
	initComponents();
    }

    @Override
    public String getStepName() {
	return "farforeground";
    }

    // //////////////////////////////////////////////////////////////////////////////
    // WizardStep methods
    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public void leave(boolean isCancelled) {
	// On a normal exit the near foot value is saved to "anl" without an infinite flag, and all
	// four motors are stored for a return visit.
	if (!isCancelled) {
	    // save Focus node
	    saveFocusNode();

	    // save foot value for Near node
	    saveCvdAs("anl");

	    // retain rig motor positions for return to step
	    storeTargets(MotorEnum.INPUT_FOCUS, MotorEnum.INPUT_ZOOM,
		    MotorEnum.INPUT_CONVERGENCE, MotorEnum.INPUT_INTERAXIAL);
	}

	// now run the super class
	super.leave(isCancelled);
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents() {

    }

}
