package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;

import seltevan.SelteVanSetupData;
import seltevan.helper.MotorTarget;

import java.util.LinkedList;
import java.util.List;

/**
 * Distance step for the near foreground at wide zoom.
 * Starts with zoom fully wide and interaxial at maximum, with auto view disabled,
 * and shows the difference view. When left without cancelling, the convergence
 * distance is saved as "af3" and "an2" and the motor targets are stored.
 */
public class NearAtWideStep extends AbstractDistanceStep {
    
    /**
     * Zoom fully wide (0) and interaxial at its maximum (65535); the motors are driven there when
     * the step starts.
     */
    private static final List<MotorTarget> INITIAL_TARGETS = new LinkedList<>();
    static {
        INITIAL_TARGETS.add( new MotorTarget(MotorEnum.INPUT_ZOOM, 0));
        INITIAL_TARGETS.add( new MotorTarget(MotorEnum.INPUT_INTERAXIAL, 65535));
    }

    public NearAtWideStep(SelteVanSetupData data) {
        super(data, INITIAL_TARGETS);
        setEnableAutoView(false);
        initComponents();
    }
    
    @Override
    public String getStepName() {
        return "nearforeground";
    }

    @Override
    public void enter() {
        super.enter();
        // Set after super.enter(), so the difference view in the "dmx" model takes effect on top
        // of whatever the base step configures.
        data.getModel("dmx").setValue(data.getDifferenceViewString());
    }
    
    @Override
    public void leave(final boolean isCancelled) { 
        if (!isCancelled) {
            // The same convergence distance is stored under both keys.
            saveCvdAs("af3");
            saveCvdAs("an2");
            storeTargets(MotorEnum.INPUT_FOCUS, MotorEnum.INPUT_ZOOM, MotorEnum.INPUT_CONVERGENCE, MotorEnum.INPUT_INTERAXIAL);
        }    
        // cancelled or not, let the base step finish leaving.
        super.leave(isCancelled);
    }

    private void initComponents() {
        
    }    
}
