package tsx.luts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Controls on the Rig Control LUT tabs: the tracking setup's unit choices. */
class LutTabControlsTest {

    @Test
    void minimumInteraxialUnitIsStoredAsTheMinimumUnit() throws Exception {
        CalibTrackingPanel2 tab = new CalibTrackingPanel2();
        try {
            // the calibration interaxial's unit combo comes first, the minimum interaxial's second
            JComboBox<?> minUnit = all(tab, JComboBox.class).stream().filter(c -> "inch".equals(c.getItemAt(1))).skip(1).findFirst().get();
            SwingUtilities.invokeAndWait(() -> minUnit.setSelectedItem("inch"));
            assertEquals("inch", tab.getLut().getSetupMmOrInchMinIax());
            assertEquals("mm", tab.getLut().getSetupMmOrInchCalIax());
        } finally {
            tab.quit();
        }
    }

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
