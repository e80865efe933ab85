package tsx.control;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rig Control's shoot (metric) and prep (motor) functions: a function claimed by one side is given up by the other. */
class PriorityManagerTest {

    @Test
    void motorsKeepWhatTheyClaimWhileMetricGivesItUp() {
        TsxMotorControl motors = new TsxMotorControl(true);
        TsxMetricControl metric = new TsxMetricControl();
        // both start with every function active; the metric keeps them, the motors only iris and zoom
        motors.deactivateAll();
        motors.setIrisActive(true);
        motors.setZoomActive(true);
        PriorityManager priorities = new PriorityManager(motors, metric);
        try {
            motors.setFocusActive(true);
            assertTrue(motors.isFocusActive() && motors.isIrisActive() && motors.isZoomActive());
            assertFalse(metric.isFocusActive() || metric.isIrisActive() || metric.isZoomActive());
        } finally {
            priorities.quit();
        }
    }
}
