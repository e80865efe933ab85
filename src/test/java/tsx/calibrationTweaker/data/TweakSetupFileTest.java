package tsx.calibrationTweaker.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.j3d.filetype.inifile.IniStyleSettings;

/**
 * A Calibration Tweaker setup (.cts) stores the SIPs being tweaked; loading it selects them again.
 * The SIP is the local address, so nothing leaves this machine.
 */
class TweakSetupFileTest {

    @Test
    void selectedSipsSurviveSaveAndLoad(@TempDir File dir) throws Exception {
        String path = new File(dir, "setup.cts").getPath();
        TweakPanelHandler saving = new TweakPanelHandler();
        // Two separate handlers, so the selection seen after loading can only have come from the
        // file.
        TweakPanelHandler loading = new TweakPanelHandler();
        try {
            saving.setSipProvider(new SipProvider(null));
            saving.addToSelection("127.0.0.1");
            // The file is written before the second handler loads it.
            saving.storeToFile(path, new IniStyleSettings());

            loading.setSipProvider(new SipProvider(null));
            loading.loadFromFile(path);
            assertEquals(1, loading.getUsedSips().size());
            assertEquals("127.0.0.1", loading.getUsedSips().get(0).getDescriptor().getIPString());
        } finally {
            saving.quit();
            loading.quit();
        }
    }
}
