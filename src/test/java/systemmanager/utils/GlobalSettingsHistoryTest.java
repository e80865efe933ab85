/*
 * Points user.home at a JUnit temporary directory before each test, so GlobalSettings loads and
 * saves its ini file there, and puts the old value back afterwards. The tests drive a
 * GlobalSettingsHistory for the firmware pack section. They check its order and capacity, and that
 * the list written by saveSettings is what a new history reads after loadSettings.
 */
package systemmanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zennotra.tb2basics.GlobalSettings;

/**
 * The recent firmware pack list: most recent first, no duplicates, at most its capacity, and kept
 * in the settings file between runs.
 */
class GlobalSettingsHistoryTest {

    private static final String FILE = "3flexSystemManager.ini";

    @TempDir
    Path home;
    private String oldHome;

    @BeforeEach
    void useTempHome() {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // Loading after the home switch makes each test start from the settings file in its own
        // empty temporary directory.
        GlobalSettings.loadSettings(FILE);
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void latestFirstWithoutDuplicatesUpToCapacity() {
        GlobalSettingsHistory history = new GlobalSettingsHistory("[firmwarepacks]", "pack", 3);
        history.addToHistory("a.3fp");
        history.addToHistory("b.3fp");
        // Adding a.3fp again moves it to the front instead of adding a second entry.
        history.addToHistory("a.3fp");
        assertEquals(Arrays.asList("a.3fp", "b.3fp"), history.getHistory());

        history.addToHistory("c.3fp");
        history.addToHistory("d.3fp");
        // With capacity 3, adding c gives c, a, b and adding d gives d, c, a, b. That is cut to
        // three, so b, the oldest, drops off.
        assertEquals(Arrays.asList("d.3fp", "c.3fp", "a.3fp"), history.getHistory());
    }

    @Test
    void listSurvivesSavingAndLoadingTheSettings() {
        GlobalSettingsHistory history = new GlobalSettingsHistory("[firmwarepacks]", "pack", 10);
        for (String p : new String[] {"p1.xml", "p2.3fp", "p3.3fp"}) {
            history.addToHistory(p);
        }
        GlobalSettings.saveSettings(FILE);

        GlobalSettings.loadSettings(FILE);
        // A new history over the same section and key reads the reloaded settings, so the list
        // comes from the file and not from the first instance.
        assertEquals(Arrays.asList("p3.3fp", "p2.3fp", "p1.xml"),
                new GlobalSettingsHistory("[firmwarepacks]", "pack", 10).getHistory());

        // clear reaches the settings too: after another save and load, a fresh history finds no
        // entries.
        history.clear();
        GlobalSettings.saveSettings(FILE);
        GlobalSettings.loadSettings(FILE);
        assertEquals(0, new GlobalSettingsHistory("[firmwarepacks]", "pack", 10).getHistory().size());
    }
}
