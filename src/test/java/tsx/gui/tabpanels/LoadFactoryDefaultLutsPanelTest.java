package tsx.gui.tabpanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JCheckBox;
import org.junit.jupiter.api.Test;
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
        config.chain.add(1);
        LoadFactoryDefaultLutsPanel panel = new LoadFactoryDefaultLutsPanel(config, null);
        JCheckBox rig = findBox(panel, "Rig");
        JCheckBox all = findBox(panel, "Select All");
        assertNotNull(rig);
        assertNotNull(all);

        rig.doClick();
        all.doClick();
        all.doClick();

        assertEquals(false, rig.isSelected());
        assertEquals(rig.isSelected(), config.mrcuConfig.clearMrcu);

        all.doClick();

        assertEquals(true, rig.isSelected());
        assertEquals(rig.isSelected(), config.mrcuConfig.clearMrcu);
    }

    private static JCheckBox findBox(Container c, String text) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof JCheckBox && text.equals(((JCheckBox) comp).getText())) {
                return (JCheckBox) comp;
            }
            if (comp instanceof Container) {
                JCheckBox found = findBox((Container) comp, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
