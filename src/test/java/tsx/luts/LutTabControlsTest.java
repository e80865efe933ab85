/*
 * Builds the tracking tab and the lens match tweak panel, finds their controls by walking the
 * Swing component tree with all, and drives them as a user would. One test checks that the second
 * unit combo writes the minimum interaxial unit and leaves the calibration unit alone. The other
 * checks that the final rail move after Go is reported on the event thread.
 */
package tsx.luts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.gui.components.RailControl;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import tsx.calibration.LensMatchTweakPoint;

/** Controls on the Rig Control LUT tabs: the tracking setup's unit choices and the lens match tweak's Go. */
class LutTabControlsTest {

    @Test
    void minimumInteraxialUnitIsStoredAsTheMinimumUnit() throws Exception {
        CalibTrackingPanel2 tab = new CalibTrackingPanel2();
        try {
            // the calibration interaxial's unit combo comes first, the minimum interaxial's second
            JComboBox<?> minUnit = all(tab, JComboBox.class).stream().filter(c -> "inch".equals(c.getItemAt(1))).skip(1).findFirst().get();
            // The selection is changed on the event thread, so the combo's listeners also run
            // there.
            SwingUtilities.invokeAndWait(() -> minUnit.setSelectedItem("inch"));
            assertEquals("inch", tab.getLut().getSetupMmOrInchMinIax());
            assertEquals("mm", tab.getLut().getSetupMmOrInchCalIax());
        } finally {
            tab.quit();
        }
    }

    @Test
    void goMakesTheFinalMoveOnTheEventThread() throws Exception {
        LensMatchTweakPanel2 tweak = new LensMatchTweakPanel2();
        LensMatchTweakPoint a = new LensMatchTweakPoint();
        a.define(20000, 20000, true);
        tweak.setTweak(a);
        CompletableFuture<Boolean> onEventThread = new CompletableFuture<>();
        // The future completes only when the rail reports 20000, the target defined for point A,
        // and it records whether that report came on the event thread.
        all(tweak, RailControl.class).get(0).addPropertyChangeListener(RailControl.PROP_VALUE_CHANGED, e -> {
            if (Integer.valueOf(20000).equals(e.getNewValue())) {
                onEventThread.complete(SwingUtilities.isEventDispatchThread());
            }
        });
        AbstractButton go = all(tweak, AbstractButton.class).stream().filter(b -> "Go".equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(go::doClick);
        // get waits up to five seconds and throws TimeoutException if the move never arrives; a
        // move reported off the event thread yields false.
        assertTrue(onEventThread.get(5, TimeUnit.SECONDS));
    }

    /**
     * Collects every component of the given type depth first, each parent before its children, so
     * get(0) is the first match in that order; a matching container is searched as well.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
