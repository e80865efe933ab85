package tsx.gui.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tsx.calibration.TsxData;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;

/**
 * Rig Control's panel as an applet builds it: the SPC-5000 port it is given, its tabs' saved state, a preset.
 * Each test builds its own panel, so what one test sets (the SPC model) does not reach another.
 */
class PrestonAdvancedPanelTest {

    ServerSocket spc5000;
    PrestonAdvancedPanel panel;

    @BeforeEach
    void build() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 covers the single connect the first test
        // makes.
        spc5000 = new ServerSocket(0, 1, InetAddress.getByName("127.0.15.2"));
        panel = new PrestonAdvancedPanel("127.0.15.2", spc5000.getLocalPort());
    }

    @AfterEach
    void close() throws Throwable {
        panel.quit();
        spc5000.close();
    }

    @Test
    void spc5000ChainIsReachedOnTheGivenPort() throws Exception {
        // The panel's SPC-5000 IO must connect to this server socket; accept blocks until it does.
        panel.getTsxInfo().getJ3dioSpc5000().connect();
        try (Socket accepted = spc5000.accept()) {
            assertTrue(accepted.isConnected());
        } finally {
            panel.getTsxInfo().getJ3dioSpc5000().disconnect();
        }
    }

    @Test
    void configurationTabKeepsItsStoreChoice() {
        // The model is set to SPC_5000 before the "Store to flash" box is searched for. Across the
        // panels, the first match is kept and later panels do not replace it.
        panel.getTsxInfo().setSpcModel(TsxData.SpcModelEnum.SPC_5000);
        JCheckBox store = null;
        for (JComponent c : panel.getPanels()) {
            store = store != null ? store : find(c, "Store to flash");
        }
        store.setSelected(true);
        Map<String, String> defaults = new HashMap<>();
        // The current selection is written into the map and the box is cleared. Applying the map
        // must then select the box again.
        panel.getDefaultConfiguration(defaults);
        store.setSelected(false);
        panel.applyDefaultConfiguration(defaults);
        assertTrue(store.isSelected());
    }

    @Test
    void presetShootMotorsAreApplied(@TempDir File dir) throws Exception {
        File preset = new File(dir, "p.rcPre");
        // shootmotors=fi must leave focus and iris active on the shoot side and zoom, interaxial
        // and convergence inactive, as the assertions below check.
        Files.writeString(preset.toPath(), "[general]\nversion=1.000\nshootmotors=fi\n[loadOptions]\nignoreLostFiles=true\n");
        panel.loadPreset(preset.getPath());
        TsxMetricControl shoot = panel.getTsxInfo().getTsxMetric();
        assertTrue(shoot.isFocusActive() && shoot.isIrisActive());
        assertFalse(shoot.isZoomActive() || shoot.isInteraxialActive() || shoot.isConvergenceActive());
    }

    @Test
    void presetPrepCvIoLeavesIrisInactive(@TempDir File dir) throws Exception {
        File preset = new File(dir, "p.rcPre");
        // prepmotors=c/io must leave CV IO active on the prep side, with iris, focus and zoom
        // inactive.
        Files.writeString(preset.toPath(), "[general]\nversion=1.000\nprepmotors=c/io\n[loadOptions]\nignoreLostFiles=true\n");
        panel.loadPreset(preset.getPath());
        TsxMotorControl prep = panel.getTsxInfo().getTsxMotor();
        assertTrue(prep.isCvIoActive());
        assertFalse(prep.isIrisActive() || prep.isFocusActive() || prep.isZoomActive());
    }

    /**
     * Depth-first search for the first JCheckBox whose text equals the given text; returns null
     * when there is none.
     */
    private static JCheckBox find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JCheckBox && text.equals(((JCheckBox) child).getText())) {
                return (JCheckBox) child;
            }
            JCheckBox inner = child instanceof Container ? find((Container) child, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
