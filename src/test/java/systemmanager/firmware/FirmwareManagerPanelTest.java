package systemmanager.firmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import systemmanager.firmware.pack.defs.FirmwareResultTableModel;

/**
 * The firmware manager panel over a check of the sample pack against one SNU: device table,
 * filters, selection, results map and log window. Needs a display (run under xvfb-run).
 */
class FirmwareManagerPanelTest {

    @AfterEach
    void closeFrames() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }

    private static <T> T onEdt(Supplier<T> s) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> r[0] = s.get());
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static FirmwareManagerPanel checkedPanel() throws Exception {
        final com.j3d.firmware.check.FirmwareCheck check = SampleSnu.loadedCheck();
        return onEdt(() -> {
            FirmwareManagerPanel panel = new FirmwareManagerPanel();
            panel.setFirmwareCheck(check);
            panel.refreshNow();
            return panel;
        });
    }

    @Test
    void refreshListsTheCheckedUnits() throws Exception {
        FirmwareManagerPanel panel = checkedPanel();
        JTable table = (JTable) named(panel, "devTable");
        FirmwareResultTableModel model = (FirmwareResultTableModel) table.getModel();

        assertEquals(2, table.getRowCount());
        for (int row = 0; row < model.getRowCount(); row++) {
            FirmwareJobsForUnit job = model.getFirmwareResult(row);
            assertEquals(job, model.getValueAt(row, 0));
            assertEquals(job.getFirmwareFileDescriptor().getType(), model.getValueAt(row, 1));
            assertEquals("127.0.0.1 (snu1)", model.getValueAt(row, 3));
            assertEquals("4711", model.getValueAt(row, 4));
            assertEquals(job.getAvailableVersion(), model.getValueAt(row, 6));
        }
    }

    @Test
    void filtersHideUpToDateAndUnmatchedNames() throws Exception {
        FirmwareManagerPanel panel = checkedPanel();
        JTable table = (JTable) named(panel, "devTable");
        JToggleButton stateFilter = (JToggleButton) named(panel, "stateFilterButton");
        JTextField nameFilter = (JTextField) named(panel, "textFilterField");

        int withoutUpToDate = onEdt(() -> {
            stateFilter.setSelected(false);
            panel.updateFilter();
            return table.getRowCount();
        });
        assertEquals(1, withoutUpToDate);
        assertEquals(FirmwareStateEnum.Upgradable,
                ((FirmwareResultTableModel) table.getModel()).getFirmwareResult(0).getFirmwareState());

        int cleared = onEdt(() -> {
            stateFilter.setSelected(true);
            nameFilter.setText("no such unit");
            panel.updateFilter();
            int none = table.getRowCount();
            panel.clearTextFilter();
            return none * 10 + table.getRowCount();
        });
        assertEquals(2, cleared, "no row for an unmatched name, both back after clearing");
    }

    @Test
    void selectUpdatablePicksOnlyUnitsToUpdate() throws Exception {
        FirmwareManagerPanel panel = checkedPanel();
        JTable table = (JTable) named(panel, "devTable");

        FirmwareStateEnum selected = onEdt(() -> {
            panel.selectUpdatable();
            assertEquals(1, table.getSelectedRowCount());
            int row = table.convertRowIndexToModel(table.getSelectedRow());
            return ((FirmwareResultTableModel) table.getModel()).getFirmwareResult(row).getFirmwareState();
        });
        assertEquals(FirmwareStateEnum.Upgradable, selected);

        int all = onEdt(() -> {
            panel.selectAll();
            return table.getSelectedRowCount();
        });
        assertEquals(2, all, "processor and web interface are different units");
        assertTrue(named(panel, "updateSelectedButton").isEnabled());
        onEdt(() -> {
            panel.selectNone();
            return null;
        });
        assertFalse(named(panel, "updateSelectedButton").isEnabled());
    }

    @Test
    void showMapOpensTheResultsWindow() throws Exception {
        FirmwareManagerPanel panel = checkedPanel();
        JFrame map = onEdt(() -> {
            panel.showMap();
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && "Firmware Results".equals(f.getTitle())) {
                    return (JFrame) f;
                }
            }
            return null;
        });
        assertNotNull(map);
    }

    @Test
    void undockedLogMovesToItsOwnWindow() throws Exception {
        FirmwareManagerPanel panel = checkedPanel();
        Component logPanel = panel.getLogMessagePanel().getParent();

        JFrame logFrame = onEdt(() -> {
            panel.setLogDocked(false);
            return (JFrame) SwingUtilities.getWindowAncestor(logPanel);
        });
        assertNotNull(logFrame);
        assertTrue(logFrame.isVisible());

        boolean back = onEdt(() -> {
            panel.setLogDocked(true);
            return logPanel.getParent() == panel && !logFrame.isVisible();
        });
        assertTrue(back);

        boolean hidden = onEdt(() -> {
            panel.hideFirmwareLog();
            return logPanel.getParent() == null && !panel.getLogVisible();
        });
        assertTrue(hidden);
    }
}
