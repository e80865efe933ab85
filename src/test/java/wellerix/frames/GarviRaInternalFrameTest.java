/*
 * Opens the calibration wizard frame, gives its content pane a setting as if it had been loaded,
 * quits the frame and reads the setting back from the rig control section.
 */
package wellerix.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.GlobalSettings;

import tsx.wizard.framework.panels.WizardContentPane;

/**
 * Calibration wizard frame: what the wizard would save is kept in the [rigcontrol] settings it
 * loads from when the frame quits.
 */
class GarviRaInternalFrameTest {

    @Test
    void quitStoresWizardSettingsInRigControlSection() {
        // Clearing the section first means only this quit can have written the value.
        GlobalSettings.clearSection(GlobalSettings.SECTION_RIGCONTROL);
        TB2FrameDefinition def = new TB2FrameDefinition();
        def.windefaults.put("ip", "127.0.0.1");
        GarviRaInternalFrame frame = new GarviRaInternalFrame(def);
        // The frame's content pane is a scroll pane whose viewport shows the wizard content pane.
        WizardContentPane pane = (WizardContentPane) ((JScrollPane) frame.getContentPane()).getViewport().getView();
        pane.setLoaded3FlexSettingsData(Collections.singletonMap("tweakReserve", "2.5"));

        frame.quit();

        assertEquals("2.5", GlobalSettings.getValue(GlobalSettings.SECTION_RIGCONTROL, "tweakReserve"));
        // The section is cleared again so the value does not reach other tests; this line does not
        // run if the assertion fails.
        GlobalSettings.clearSection(GlobalSettings.SECTION_RIGCONTROL);
    }
}
