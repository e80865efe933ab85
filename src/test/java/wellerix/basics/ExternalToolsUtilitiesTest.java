/*
 * Works in a fresh temporary folder, creating empty files named after the tools. The first test
 * stores an executable path in the shared global settings and expects the lookup to give it back
 * as is. The second test checks isValidPath, which needs an existing file that is executable and
 * whose name matches the expected tool name.
 */
package wellerix.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zennotra.tb2basics.GlobalSettings;

/**
 * Paths to external tools (TeraTerm, NConvert) kept in the settings.
 */
class ExternalToolsUtilitiesTest {

    /**
     * JUnit creates and deletes this folder around each test.
     */
    @TempDir
    Path dir;

    @Test
    void storedValidToolPathIsReturnedWithoutAsking() throws Exception {
        File exe = dir.resolve("ttermpro.exe").toFile();
        assertTrue(exe.createNewFile());
        assertTrue(exe.setExecutable(true));
        // Writes into the shared settings, which outlive this test.
        GlobalSettings.setValue(GlobalSettings.SECTION_TOOLPATHS, GlobalSettings.ATTR_TERATERM_PATH, exe.getPath());

        // The stored path is valid, so it must come back unchanged even though the first argument
        // is null.
        String path = ExternalToolsUtilities.getExternalToolPath(null, "TeraTerm", "ttermpro.exe",
                "http://localhost/", GlobalSettings.SECTION_TOOLPATHS, GlobalSettings.ATTR_TERATERM_PATH);
        assertEquals(exe.getPath(), path);
    }

    @Test
    void pathMustNameTheToolAndBeAnExecutableFile() throws Exception {
        File exe = dir.resolve("nconvert.exe").toFile();
        assertTrue(exe.createNewFile());
        // The same file is checked first without and then with the executable flag, so that flag
        // alone decides the result.
        assertTrue(exe.setExecutable(false));
        assertFalse(ExternalToolsUtilities.isValidPath(exe.getPath(), "nconvert.exe"));
        assertTrue(exe.setExecutable(true));
        assertTrue(ExternalToolsUtilities.isValidPath(exe.getPath(), "nconvert.exe"));
        // An executable file with another tool's name is refused.
        assertFalse(ExternalToolsUtilities.isValidPath(exe.getPath(), "ttermpro.exe"));
        // A file that was never created is refused, and so is a null path.
        assertFalse(ExternalToolsUtilities.isValidPath(dir.resolve("missing.exe").toString(), "missing.exe"));
        assertFalse(ExternalToolsUtilities.isValidPath(null, "nconvert.exe"));
    }
}
