package wellerix.filehandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zennotra.tb2basics.StateUpdate;

import panels.ParamGetSetDebugToolPanelTest;

import rigdevice.RigDeviceStandIn;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.gui.app.PrestonAdvancedPanel;

import wellerix.basics.TB2FrameDefinition;

/**
 * Window layouts (.tb2): what the Control Center saves is what it loads back.
 */
class WindowSettingsLoadSaveTest {

    @TempDir
    Path dir;

    @Test
    void layoutSavedToFileLoadsBackWithWindowsPanelsAndTrackingSetup() throws Throwable {
        // Only type, address and x are set; the comparison after loading covers every key the map
        // holds.
        TB2FrameDefinition state = new TB2FrameDefinition();
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE, "state");
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_IP, "127.0.0.1");
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_X, "40");
        HashMap<String, String> panel = new HashMap<String, String>();
        panel.put("name", "temperature");
        panel.put("open", "true");
        state.panels.add(panel);
        // The rig window starts with only its type. getDefaultConfiguration adds the rest below.
        TB2FrameDefinition rig = new TB2FrameDefinition();
        rig.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE, "rigcontrol");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/rigdevice/sip.properties")) {
            p.load(in);
        }
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getByName("127.0.14.1"), p);
        device.start(0, RigDeviceStandIn.COLA_PORT, RigDeviceStandIn.DAISY_PORT_SPC7000);
        // Each panel gets its own StateUpdate, so the second one shares no live state with the
        // first.
        StateUpdate savedSip = new StateUpdate("127.0.14.1");
        StateUpdate openedSip = new StateUpdate("127.0.14.1");
        PrestonAdvancedPanel saved = new PrestonAdvancedPanel("127.0.14.1", savedSip);
        PrestonAdvancedPanel opened = new PrestonAdvancedPanel("127.0.14.1", openedSip);
        try {
            String rigName = connect(saved);
            // The spinners are changed after connecting, so the saved values differ from whatever
            // the rig configuration supplies.
            trackingSpinner(saved, "Calibration Interaxial").setValue(65.0);
            trackingSpinner(saved, "Tweak Reserve").setValue(5.0);
            saved.getDefaultConfiguration(rig.windefaults);
            // the layout names the rig the tracking setup was made on
            assertEquals(rigName, rig.windefaults.get("rig"));
            // as on closing the window: the chain is free for the next one
            saved.getTsxInfo().disconnect();

            Vector<TB2FrameDefinition> defs = new Vector<TB2FrameDefinition>();
            defs.add(state);
            defs.add(rig);
            String file = dir.resolve("layout.tb2").toString();
            // The order of the vector is the order in the file. The loader must give it back in
            // the same order for the indexed checks below.
            WindowSettingsLoadSave.save_withJDOM(defs, file);

            Vector<TB2FrameDefinition> loaded = WindowSettingsLoadSave.load_withJDOM(file);
            assertEquals(2, loaded.size());
            assertEquals(state.windefaults, loaded.get(0).windefaults);
            assertEquals(state.panels, loaded.get(0).panels);
            assertEquals(rig.windefaults, loaded.get(1).windefaults);
            // The rig window was saved without panels and must load with none.
            assertTrue(loaded.get(1).panels.isEmpty());
            // Applying the defaults alone must set the spinners, before any connection.
            opened.applyDefaultConfiguration(loaded.get(1).windefaults);
            assertEquals(65.0, trackingSpinner(opened, "Calibration Interaxial").getValue());
            assertEquals(5.0, trackingSpinner(opened, "Tweak Reserve").getValue());
            // the rig's configuration on Connect keeps a setup made on this rig
            connect(opened);
            assertEquals(65.0, trackingSpinner(opened, "Calibration Interaxial").getValue());
            assertEquals(5.0, trackingSpinner(opened, "Tweak Reserve").getValue());
        } finally {
            // Panels are quit first, then their state updaters, then the device, so nothing is
            // still talking to a stopped device.
            saved.quit();
            opened.quit();
            savedSip.quit();
            openedSip.quit();
            device.stop();
        }
    }

    /** Connects the panel's SPC-7000 as the Connect button does; gives the rig named by its configuration. */
    private static String connect(PrestonAdvancedPanel rig) throws Exception {
        // Waits up to about 10 seconds until state updates report an SPC-7000 that can be
        // connected. Then it connects and waits up to about 10 seconds more until the chain allows
        // updates. It does not fail on its own if a wait runs out.
        TsxInfoCollection info = rig.getTsxInfo();
        rig.startStateUpdate();
        for (int i = 0; i < 100 && !(info.getSpcModel() == TsxData.SpcModelEnum.SPC_7000 && info.canConnect()); i++) {
            Thread.sleep(100);
        }
        info.connect(info.getDefaultProgressBar());
        for (int i = 0; i < 100 && !info.getSpc7kChain().isUpdateEnabled(); i++) {
            Thread.sleep(100);
        }
        // the downloads' last steps and the configuration's listeners run on the event thread
        SwingUtilities.invokeAndWait(() -> { });
        return info.getSpc7kChain().getProcParams().getRig().getName();
    }

    @Test
    void foreignElementsAreSkippedAndBrokenFileGivesEmptyLayout() throws Exception {
        File mixed = dir.resolve("mixed.tb2").toFile();
        Files.write(mixed.toPath(), ("<wellerix><note/><window><def type=\"color\" ip=\"127.0.0.1\"/></window></wellerix>")
                .getBytes("UTF-8"));
        Vector<TB2FrameDefinition> loaded = WindowSettingsLoadSave.load_withJDOM(mixed.getPath());
        assertEquals(1, loaded.size());
        assertEquals("color", loaded.get(0).getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE));
        // keys absent from the file keep their defaults
        assertEquals("100", loaded.get(0).getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_WIDTH));

        File broken = dir.resolve("broken.tb2").toFile();
        // The file is cut off inside an open element, so it cannot be parsed. The loader gives
        // back an empty list rather than throwing.
        Files.write(broken.toPath(), "<wellerix><window>".getBytes("UTF-8"));
        assertTrue(WindowSettingsLoadSave.load_withJDOM(broken.getPath()).isEmpty());
    }

    /** The spinner of a Tracking tab setup row: the row's widgets are added just before its label. */
    private static JSpinner trackingSpinner(PrestonAdvancedPanel rig, String label) {
        // Each tab is searched in turn, and the first match wins. The result is null when no tab
        // has the label.
        for (JComponent tab : rig.getPanels()) {
            JSpinner spinner = spinnerBefore(tab, label);
            if (spinner != null) {
                return spinner;
            }
        }
        return null;
    }

    /**
     * Searches depth first. At each level it checks the children in order for a label with the
     * exact text before descending.
     */
    private static JSpinner spinnerBefore(Container c, String label) {
        Component[] row = c.getComponents();
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof JLabel && label.equals(((JLabel) row[i]).getText())) {
                // The label must not be the first child of its parent, since its row's widgets are
                // taken from the component just before it.
                return ParamGetSetDebugToolPanelTest.find((Container) row[i - 1], JSpinner.class);
            }
            JSpinner inner = row[i] instanceof Container ? spinnerBefore((Container) row[i], label) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
