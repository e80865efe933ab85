/*
 * A combo box in an apply-mode group starts with nothing selected, the group snapshots its old
 * values, then the combo is set and Apply is clicked; the group must send the new value exactly
 * once.
 */
package cylavel.containers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cylavel.controls.WebConfigComboBox;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

/** Device configuration: a group of controls that sends its changes on Apply. */
class WebConfigGroupPanelTest {

    @Test
    void applySendsAValueEditedOverAnEmptySnapshot() {
        WebConfigGroupPanel group = new WebConfigGroupPanel("g", WebConfigGroupPanel.GROUP_APPLY_MODE_APPLY, false);
        WebConfigComboBox combo = new WebConfigComboBox(List.of("1", "2"), List.of("one", "two"), "abc");
        // No selection, so the snapshot taken by storeOldValues holds no value for the combo.
        combo.setSelectedIndex(-1);
        combo.addPropertyChangeListener(group.getGroupPropChanger());
        group.addLine(combo, new GridBagConstraints(), null, null);
        group.storeOldValues();
        List<Object> sent = new ArrayList<>();
        group.addPropertyChangeListener("cvalueabc", e -> sent.add(e.getNewValue()));

        // Index 1 sends "2", an entry of the first list, not the label "two".
        combo.setSelectedIndex(1);
        ((JButton) ((JPanel) group.getComponent(1)).getComponent(1)).doClick();

        assertEquals(List.of("2"), sent);
    }
}
