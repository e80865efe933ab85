package wellerix.filehandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zennotra.tb2basics.StateUpdate;

import tsx.gui.app.PrestonAdvancedPanel;

import wellerix.basics.TB2FrameDefinition;

/**
 * Window layouts (.tb2): what the Control Center saves is what it loads back.
 */
class WindowSettingsLoadSaveTest {

    @TempDir
    Path dir;

    @Test
    void layoutSavedToFileLoadsBackWithWindowsAndPanels() {
        TB2FrameDefinition state = new TB2FrameDefinition();
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE, "state");
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_IP, "127.0.0.1");
        state.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_X, "40");
        HashMap<String, String> panel = new HashMap<String, String>();
        panel.put("name", "temperature");
        panel.put("open", "true");
        state.panels.add(panel);
        TB2FrameDefinition log = new TB2FrameDefinition();
        log.windefaults.put(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE, "log");

        Vector<TB2FrameDefinition> defs = new Vector<TB2FrameDefinition>();
        defs.add(state);
        defs.add(log);
        String file = dir.resolve("layout.tb2").toString();
        WindowSettingsLoadSave.save_withJDOM(defs, file);

        Vector<TB2FrameDefinition> loaded = WindowSettingsLoadSave.load_withJDOM(file);
        assertEquals(2, loaded.size());
        assertEquals(state.windefaults, loaded.get(0).windefaults);
        assertEquals(state.panels, loaded.get(0).panels);
        assertEquals("log", loaded.get(1).getElement(TB2FrameDefinition.WINDEFAULTS_KEYS_TYPE));
        assertTrue(loaded.get(1).panels.isEmpty());
    }

    @Test
    void rigControlSettingsSaveAndLoadBack() throws Throwable {
        PrestonAdvancedPanel rig = new PrestonAdvancedPanel("127.0.14.1", new StateUpdate("127.0.14.1"));
        try {
            TB2FrameDefinition def = new TB2FrameDefinition();
            rig.getDefaultConfiguration(def.windefaults);
            Vector<TB2FrameDefinition> defs = new Vector<TB2FrameDefinition>();
            defs.add(def);
            String file = dir.resolve("rig.tb2").toString();
            WindowSettingsLoadSave.save_withJDOM(defs, file);
            assertEquals(def.windefaults, WindowSettingsLoadSave.load_withJDOM(file).get(0).windefaults);
        } finally {
            rig.quit();
        }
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
        Files.write(broken.toPath(), "<wellerix><window>".getBytes("UTF-8"));
        assertTrue(WindowSettingsLoadSave.load_withJDOM(broken.getPath()).isEmpty());
    }
}
