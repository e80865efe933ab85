/*
 * Round-trips rig settings: fields set on one Mrcu are captured with getFromMrcu, saved to a .rig
 * file, loaded into a fresh MrcuSettings and applied to a second Mrcu. Applying is expected to
 * work only after a successful load. A file whose version line names another major version is
 * expected to load as invalid.
 */
package helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MRCU Tester's "save file" / "load file" of a .rig file, as MRCUTesterPanel runs them. */
class MrcuSettingsTest {

    @TempDir
    Path dir;

    @Test
    void rigFileSavedFromOneMrcuLoadsIntoAnother() throws Exception {
        Mrcu source = new Mrcu();
        source.deviceKind = 1;
        source.deviceModel = 2;
        source.deviceLogicalName.append("RIG-A");
        // Non-zero MDR and motor indexes show that the whole array of MDRs and their motors is
        // saved, not just the first entry.
        source.mdr[2].motor[1].pGain = 77;
        source.mdr[3].motor[3].maxPwm = 180;
        MrcuSettings saved = new MrcuSettings();
        saved.getFromMrcu(source);
        String file = dir.resolve("test.rig").toString();
        saved.save(file);

        MrcuSettings loaded = new MrcuSettings();
        loaded.load(file);
        assertTrue(loaded.isValid());
        // matchesMrcu compares the loaded file with the Mrcu it was saved from, which must match
        // here.
        assertTrue(loaded.matchesMrcu(source));
        Mrcu target = new Mrcu();
        loaded.applyToMrcu(target);
        assertEquals("RIG-A", target.deviceLogicalName.toString());
        assertEquals(77, target.mdr[2].motor[1].pGain);
        assertEquals(180, target.mdr[3].motor[3].maxPwm);
    }

    @Test
    void settingsNotLoadedOrOfAnotherMajorVersionAreRejected() throws Exception {
        MrcuSettings unloaded = new MrcuSettings();
        unloaded.getFromMrcu(new Mrcu());
        // These settings were only captured from an Mrcu and never loaded from a file, so
        // applyToMrcu must throw IOException.
        assertThrows(IOException.class, () -> unloaded.applyToMrcu(new Mrcu()));

        Path file = dir.resolve("old.rig");
        // A file with only a [general] section whose version v1.0.0 belongs to another major
        // version.
        Files.writeString(file, "[general]\nversion=v1.0.0\nkind=1\nmodel=2\n");
        MrcuSettings loaded = new MrcuSettings();
        loaded.load(file.toString());
        assertFalse(loaded.isValid());
    }
}
