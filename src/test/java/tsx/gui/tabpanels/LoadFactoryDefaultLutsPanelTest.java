/*
 * Builds a factory defaults handler with one chain entry and opens the dialog panel on it. It then
 * finds the Rig and Select All buttons by their text and clicks them in turn. After each group of
 * clicks it checks that the Rig box and the handler's clearMrcu flag agree. The panel's second
 * constructor argument is null.
 */
package tsx.gui.tabpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;
import panels.ParamGetSetDebugToolPanelTest;
import tsx.gui.spcconfig.FactoryDefaultConfigHandler;
import tsx.gui.spcconfig.FactoryDefaultLutConfig;
import tsx.gui.spcconfig.FactoryDefaultMrcuConfig;
import tsx.gui.spcconfig.FactoryDefaultParamConfig;

/** Factory defaults dialog of the SPC-7000 configuration: the Rig box and the rig clearing it requests agree. */
class LoadFactoryDefaultLutsPanelTest {

    @Test
    void selectAllTogglesTheRigClearingWithTheRigBox() {
        FactoryDefaultConfigHandler config = new FactoryDefaultConfigHandler(
                new FactoryDefaultLutConfig(), new FactoryDefaultParamConfig(), new FactoryDefaultMrcuConfig());
        // The chain gets one entry before the panel is built, as the panel reads the handler when
        // it is constructed.
        config.chain.add(1);
        LoadFactoryDefaultLutsPanel panel = new LoadFactoryDefaultLutsPanel(config, null);
        AbstractButton rig = ParamGetSetDebugToolPanelTest.button(panel, "Rig");
        AbstractButton all = ParamGetSetDebugToolPanelTest.button(panel, "Select All");
        assertNotNull(rig);
        assertNotNull(all);

        // Rig is ticked by hand, then Select All is clicked twice. The assertions expect Rig
        // unticked after the second click and ticked again after a third, so Select All works as a
        // toggle over the Rig box.
        rig.doClick();
        all.doClick();
        all.doClick();

        assertEquals(false, rig.isSelected());
        // The flag is compared with the box rather than with a constant, so any difference between
        // them fails the test.
        assertEquals(rig.isSelected(), config.mrcuConfig.clearMrcu);

        all.doClick();

        assertEquals(true, rig.isSelected());
        assertEquals(rig.isSelected(), config.mrcuConfig.clearMrcu);
    }
}
