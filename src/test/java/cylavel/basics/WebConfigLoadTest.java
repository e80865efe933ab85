package cylavel.basics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Device configuration: the tab layout loaded from the bundled config.xml of each device kind. */
class WebConfigLoadTest {

    @TempDir
    Path dir;

    private static HashMap<String, List<Object>> load(URL url, boolean[] success) {
        HashMap<String, List<Object>> controls = new HashMap<>();
        WebConfigLoad wcl = new WebConfigLoad(controls, new JPanel(new BorderLayout()), null, null, url, null, null, false);
        success[0] = wcl.isLoadSuccess();
        return controls;
    }

    @Test
    void bundledLayoutsBuildTheirControls() {
        for (String res : new String[] {"/zennotra/resources/config.xml", "/snu/cfg/config.xml", "/twm/cfg/config.xml"}) {
            boolean[] ok = new boolean[1];
            HashMap<String, List<Object>> controls = load(WebConfigLoadTest.class.getResource(res), ok);
            assertTrue(ok[0], res);
            for (String mnemo : new String[] {"dnm", "udc", "dip", "snm", "gip"})
                assertTrue(controls.containsKey(mnemo), res + " " + mnemo);
        }
    }

    @Test
    void layoutWithAnotherRootIsRejected() throws Exception {
        Path file = dir.resolve("config.xml");
        Files.writeString(file, "<dialog><tab name=\"x\"><group name=\"g\"><param type=\"text\" mnemo=\"dnm\"/></group></tab></dialog>");
        boolean[] ok = new boolean[1];
        HashMap<String, List<Object>> controls = load(file.toUri().toURL(), ok);
        assertFalse(ok[0]);
        assertTrue(controls.isEmpty());
    }
}
