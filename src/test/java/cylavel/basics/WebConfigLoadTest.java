/*
 * Writes a small config.xml into a temporary directory and lets WebConfigLoad build controls from
 * it. Results are judged only by isLoadSuccess and by the controls map, which is keyed by each
 * param's mnemo.
 */
package cylavel.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cylavel.controls.WebConfigSpinner;
import java.awt.BorderLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Device configuration: the tab layout loaded from a config.xml. */
class WebConfigLoadTest {

    @TempDir
    Path dir;

    @Test
    void layoutWithAnotherRootIsRejected() throws Exception {
        Path file = dir.resolve("config.xml");
        // The root element is "dialog" rather than the "configdialog" used in the accepted layout
        // below.
        Files.writeString(file, "<dialog><tab name=\"x\"><group name=\"g\"><param type=\"text\" mnemo=\"dnm\"/></group></tab></dialog>");
        HashMap<String, List<Object>> controls = new HashMap<>();
        // The constructor performs the load itself; null and false fill the arguments this test
        // does not use.
        WebConfigLoad wcl = new WebConfigLoad(controls, new JPanel(new BorderLayout()), null, null, file.toUri().toURL(), null, null, false);
        assertFalse(wcl.isLoadSuccess());
        // A rejected layout must leave the controls map untouched, with not even a partial set of
        // controls.
        assertTrue(controls.isEmpty());
    }

    @Test
    void spinnerWithARangeAboveZeroIsLoaded() throws Exception {
        Path file = dir.resolve("config.xml");
        // range="1;10" gives the spinner a lower bound of 1, which the assertion below expects as
        // its starting value instead of 0.
        Files.writeString(file, "<configdialog><tab name=\"x\"><group name=\"g\"><param type=\"spinner\" mnemo=\"ssz\" range=\"1;10\"/></group></tab></configdialog>");
        HashMap<String, List<Object>> controls = new HashMap<>();
        WebConfigLoad wcl = new WebConfigLoad(controls, new JPanel(new BorderLayout()), null, null, file.toUri().toURL(), null, null, false);
        assertTrue(wcl.isLoadSuccess());
        assertEquals(1, ((WebConfigSpinner) controls.get("ssz").get(0)).getControlValue());
    }
}
