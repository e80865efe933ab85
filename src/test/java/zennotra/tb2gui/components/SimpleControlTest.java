package zennotra.tb2gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.j3d.generics.utils.ApplicationSettings;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Simple Control: the control list kept in simplecontrol.ini, as SimpleControlFrame saves and loads it. */
class SimpleControlTest {

    @TempDir
    Path home;

    @Test
    void controlsSurviveTheIniFile() {
        String oldHome = System.getProperty("user.home");
        Map<String, Map<String, String>> oldSettings = ApplicationSettings.getDefaults();
        System.setProperty("user.home", home.toString());
        try {
            ApplicationSettings.loadSettings("simplecontrol.ini");
            Map<String, String> section = ApplicationSettings.getSection("[controls]");
            section.clear();
            section.put("ctl0", new SimpleControl("mdc", 0, 0xFFFFFF, 4).toString());
            ApplicationSettings.saveSettings("simplecontrol.ini");
            section.clear();

            ApplicationSettings.loadSettings("simplecontrol.ini");
            String saved = ApplicationSettings.getSection("[controls]").get("ctl0");
            assertEquals(new SimpleControl("mdc", 0, 0xFFFFFF, 4).toString(), SimpleControl.createFromString(saved).toString());
        } finally {
            System.setProperty("user.home", oldHome);
            ApplicationSettings.setDefaults(oldSettings);
        }
    }

    @Test
    void entryWithoutMnemonicGivesNoControl() {
        assertNull(SimpleControl.createFromString("min;0:max;10:"));
    }
}
