/*
 * Seeds four history sections in the shared global settings with one entry each. The test ticks
 * only the SIP Firmware and Image Upload boxes of a new History Manager panel and clicks every
 * button whose text starts with "Clear". It expects the firmware section and both image upload
 * sections to be empty. The UDP meta section must keep its entry.
 */
package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import zennotra.tb2basics.GlobalSettings;

/**
 * History Manager: "Clear" empties the ticked histories and leaves the others.
 */
class ManageHistoriesPanelTest {

    @Test
    void clearEmptiesOnlyTheTickedHistories() {
        // Every section is seeded, so an empty section afterwards can only come from the clear.
        GlobalSettings.setValue(GlobalSettings.SECTION_FIRMWARE_FILE_HISTORY, "0", "/tmp/fw.pack");
        GlobalSettings.setValue(GlobalSettings.SECTION_IMG_UP_LEFT_HISTORY, "0", "/tmp/left.png");
        GlobalSettings.setValue(GlobalSettings.SECTION_IMG_UP_RIGHT_HISTORY, "0", "/tmp/right.png");
        GlobalSettings.setValue(GlobalSettings.SECTION_UDPMETA_FILE_HISTORY, "0", "/tmp/meta.log");

        ManageHistoriesPanel panel = new ManageHistoriesPanel();
        // Boxes are matched by component name, not label text. Every other box is unticked, so the
        // initial ticks of the panel do not matter.
        for (AbstractButton b : find(panel, JCheckBox.class)) {
            String name = b.getName();
            b.setSelected("SIP Firmware".equals(name) || "Image Upload".equals(name));
        }
        // Every button whose text starts with "Clear" is clicked, not only the first one found.
        for (AbstractButton b : find(panel, JButton.class)) {
            if (b.getText().startsWith("Clear")) {
                b.doClick();
            }
        }

        assertTrue(GlobalSettings.getSection(GlobalSettings.SECTION_FIRMWARE_FILE_HISTORY).isEmpty());
        // One Image Upload box covers two sections, the left and the right history, so both must
        // be empty.
        assertTrue(GlobalSettings.getSection(GlobalSettings.SECTION_IMG_UP_LEFT_HISTORY).isEmpty());
        assertTrue(GlobalSettings.getSection(GlobalSettings.SECTION_IMG_UP_RIGHT_HISTORY).isEmpty());
        // The section that was not ticked keeps its entry unchanged.
        assertEquals("/tmp/meta.log", GlobalSettings.getValue(GlobalSettings.SECTION_UDPMETA_FILE_HISTORY, "0"));
    }

    /**
     * Collects matches depth first. A match that is itself a container is searched too, so nested
     * matches are also found.
     */
    private static <T extends Component> java.util.List<T> find(Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
