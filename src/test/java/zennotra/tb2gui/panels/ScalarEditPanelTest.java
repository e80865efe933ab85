package zennotra.tb2gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JSlider;
import org.junit.jupiter.api.Test;

/** Colour control sliders: only a user's change is sent on, values from the device are only shown. */
class ScalarEditPanelTest {

    private static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents())
            if (type.isInstance(child))
                return type.cast(child);
        return null;
    }

    @Test
    void userChangesFireValueDeviceValuesDoNot() {
        ScalarEditPanel p = new ScalarEditPanel();
        p.setRange(0.1, 4.0);
        p.setDefault(1.0);
        p.setSliderScale(100);
        List<Object> fired = new ArrayList<>();
        p.addPropertyChangeListener("value", e -> fired.add(e.getNewValue()));

        p.setValue(2.5);                    // from the device
        p.setValue(9.0);                    // beyond the range
        assertEquals(4.0, p.getValue());
        assertEquals(List.of(), fired);

        find(p, JSlider.class).setValue(150);   // user drags to 1.5
        find(p, JButton.class).doClick();       // user restores the default
        assertEquals(List.of(1.5, 1.0), fired);
        assertEquals(1.0, p.getValue());
    }
}
