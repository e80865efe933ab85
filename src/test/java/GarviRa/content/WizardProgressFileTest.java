/*
 * Saves a wizard's content into an IniStyleSettings object and to disk, then loads it into a new
 * content object through a WizardLoadable built from the directory and the base name, and checks
 * what comes back. Each test first writes the version entry into the general section. It then lets
 * the content's save add its own entries and files, and only then writes the settings file that
 * load reads. Both content objects in a test share one TsxInfoCollection on the loopback address,
 * which is quit in finally.
 */
package GarviRa.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.logger.NullLogger;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.wizard.framework.gui.WizardTree;
import tsx.wizard.framework.utility.WizardConstants;
import tsx.wizard.framework.utility.WizardContent;
import tsx.wizard.framework.utility.WizardLoadable;

/**
 * Wizard progress (last visited step and finished steps) is saved to a .flexWiz file and restored
 * from it, with the LUT panel's own files, the way the calibration wizard's main panel writes the
 * file for its pages.
 */
class WizardProgressFileTest {

    /**
     * Each call builds a new collection for the loopback address with a TS2N rig version, so every
     * test owns one and must quit it.
     */
    private static TsxInfoCollection localInfo() {
        return new TsxInfoCollection("127.0.0.1", TsxData.rigVersion2String(RigVersionEnum.TS2N), "unknown",
                new NullLogger(), new StateUpdate("127.0.0.1"));
    }

    @Test
    void progressSurvivesSaveAndLoad(@TempDir File dir) throws Throwable {
        TsxInfoCollection info = localInfo();
        try {
            WizardContent saved = new TrackingWizardContent(info);
            saved.setStepStatus("Default nodes", WizardConstants.STATUS_DONE);
            saved.setStepStatus("Height", WizardConstants.STATUS_DONE);
            saved.setActualTreeStep(saved.getTreeStepToName("Pitch"));
            // A WizardTree built on the content shows exactly one row per entry of the tree step
            // list.
            assertEquals(saved.getTreeStepList().size(), new WizardTree(saved).getRowCount());
            ((Configurable) saved.getTreeStepToName("Settings").getPanel()).applyConfiguration(Collections.singletonMap("calibio", "65.5"));

            // The base name before the extension is what the WizardLoadable gets later, so both
            // must use the same name.
            String file = new File(dir, "run1" + WizardConstants.EXTENSION_WIZ_SETTINGS).getPath();
            IniStyleSettings settings = new IniStyleSettings();
            settings.setValue(WizardConstants.SECTION_GENERAL, WizardConstants.ATTR_VERSION, WizardConstants.LOADABLE_VERSION);
            // Order matters: save puts the wizard's entries into the settings object, and
            // settings.save then writes that object to the file; writing the settings first would
            // leave the file without them.
            saved.save(settings, file);
            settings.save(file);

            // A fresh content object, so every restored value has come from the file.
            WizardContent loaded = new TrackingWizardContent(info);
            assertEquals(WizardConstants.FILES_OK, loaded.load(new WizardLoadable(dir, "run1")));
            assertTrue(loaded.checkStepDone("Default nodes"));
            assertTrue(loaded.checkStepDone("Height"));
            // Back was never marked done, so the load must not mark it either.
            assertFalse(loaded.checkStepDone("Back"));
            assertEquals("Pitch", loaded.getActualStepName());
            Map<String, String> setup = new HashMap<String, String>();
            ((Configurable) loaded.getTreeStepToName("Settings").getPanel()).getConfiguration(setup);
            assertEquals("65.5", setup.get("calibio"));
        } finally {
            info.getSipComm().quit();
            info.quit();
        }
    }

    @Test
    void fileOfAnotherVersionIsRefused(@TempDir File dir) throws Throwable {
        TsxInfoCollection info = localInfo();
        try {
            // The content is saved untouched; what matters here is the version entry written
            // below.
            WizardContent saved = new FlatnessWizardContent(info);
            String file = new File(dir, "old" + WizardConstants.EXTENSION_WIZ_SETTINGS).getPath();
            IniStyleSettings settings = new IniStyleSettings();
            settings.setValue(WizardConstants.SECTION_GENERAL, WizardConstants.ATTR_VERSION, "0.900");
            saved.save(settings, file);
            settings.save(file);

            // The version written above makes load return this error instead of FILES_OK.
            assertEquals(WizardConstants.ERROR_WRONG_LOADABLE_VERSION,
                    new FlatnessWizardContent(info).load(new WizardLoadable(dir, "old")));
        } finally {
            info.getSipComm().quit();
            info.quit();
        }
    }

    @Test
    void missingLutFileFailsTheLoad(@TempDir File dir) throws Throwable {
        TsxInfoCollection info = localInfo();
        try {
            String file = new File(dir, "run2" + WizardConstants.EXTENSION_WIZ_SETTINGS).getPath();
            IniStyleSettings settings = new IniStyleSettings();
            settings.setValue(WizardConstants.SECTION_GENERAL, WizardConstants.ATTR_VERSION, WizardConstants.LOADABLE_VERSION);
            // Even an untouched tracking content writes its tracking LUT file next to the settings
            // file, as the successful delete below shows.
            new TrackingWizardContent(info).save(settings, file);
            settings.save(file);
            assertTrue(new File(dir, "run2" + WizardConstants.EXTENSION_TRACKING_LUT).delete());

            // With the LUT file gone, load reports the exception code, not FILES_OK.
            assertEquals(WizardConstants.ERROR_EXCEPTION,
                    new TrackingWizardContent(info).load(new WizardLoadable(dir, "run2")));
        } finally {
            info.getSipComm().quit();
            info.quit();
        }
    }
}
