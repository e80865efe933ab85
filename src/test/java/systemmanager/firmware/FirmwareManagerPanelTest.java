/*
 * Builds a FirmwareManagerPanel on the Swing event thread over the SampleSnu check and runs a test
 * job against its device table. It then reads back the firmware state of each row the table shows.
 * Every call to run replaces the panel and table fields, so each job works on a fresh panel. All
 * Swing access stays inside invokeAndWait.
 */
package systemmanager.firmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static panels.ParamGetSetDebugToolPanelTest.named;

import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import systemmanager.firmware.pack.defs.FirmwareResultTableModel;

/**
 * The firmware manager panel over a check of the sample pack against one SNU whose processor is
 * up to date and whose web interface is older: the units it lists, filters and selects.
 */
class FirmwareManagerPanelTest {

    private FirmwareManagerPanel panel;
    private JTable table;

    /** Runs the job on the EDT over a freshly checked panel; gives the states of the listed rows. */
    private List<FirmwareStateEnum> run(Runnable job) throws Exception {
        List<FirmwareStateEnum> states = new ArrayList<>();
        com.j3d.firmware.check.FirmwareCheck check = SampleSnu.loadedCheck();
        // Building, refreshing, the job and reading the states all run in one event-thread task.
        // The job sees the panel after refreshNow, and states is filled before invokeAndWait
        // returns.
        SwingUtilities.invokeAndWait(() -> {
            panel = new FirmwareManagerPanel();
            panel.setFirmwareCheck(check);
            panel.refreshNow();
            table = (JTable) named(panel, "devTable");
            job.run();
            // getRowCount reflects the view, so after a filter only the rows left visible are
            // counted.
            for (int row = 0; row < table.getRowCount(); row++)
                states.add(((FirmwareResultTableModel) table.getModel()).getFirmwareResult(row).getFirmwareState());
        });
        return states;
    }

    @Test
    void refreshListsEachUnitWithItsVersions() throws Exception {
        List<String> rows = new ArrayList<>();
        run(() -> {
            // Column 2 names the unit and its part, and columns 5 and 6 give the installed and the
            // pack versions. For example, the web interface reads "v2.0->v2.1", installed v2.0
            // against pack v2.1.
            for (int row = 0; row < table.getRowCount(); row++)
                rows.add(table.getModel().getValueAt(row, 2) + " " + table.getModel().getValueAt(row, 5)
                        + "->" + table.getModel().getValueAt(row, 6));
        });
        // Sorting keeps the assertion independent of the order in which the panel lists the units.
        rows.sort(null);
        assertEquals(List.of("127.0.0.1 (snu1) Processor v2.2->v2.2", "127.0.0.1 (snu1) Web interface v2.0->v2.1"), rows);
    }

    @Test
    void filtersHideUpToDateAndUnmatchedNames() throws Exception {
        assertEquals(List.of(FirmwareStateEnum.Upgradable), run(() -> {
            ((JToggleButton) named(panel, "stateFilterButton")).setSelected(false);
            panel.updateFilter();
        }));
        // Each run builds a new panel, so this text filter starts without the state filter change
        // above. A name that matches no unit empties the list.
        assertEquals(List.of(), run(() -> {
            ((JTextField) named(panel, "textFilterField")).setText("no such unit");
            panel.updateFilter();
        }));
    }

    @Test
    void selectUpdatablePicksOnlyUnitsToUpdate() throws Exception {
        // A one-element array carries the state out of the lambda, because locals it captures must
        // be effectively final.
        FirmwareStateEnum[] selected = new FirmwareStateEnum[1];
        run(() -> {
            panel.selectUpdatable();
            assertEquals(1, table.getSelectedRowCount());
            // The selected view row is converted to a model index before the model is asked for
            // its result.
            selected[0] = ((FirmwareResultTableModel) table.getModel())
                    .getFirmwareResult(table.convertRowIndexToModel(table.getSelectedRow())).getFirmwareState();
        });
        assertEquals(FirmwareStateEnum.Upgradable, selected[0]);
    }
}
