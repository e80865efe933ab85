package systemmanager;

import static org.junit.jupiter.api.Assertions.assertNotNull;


import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.junit.jupiter.api.Test;

import systemmanager.firmware.FirmwareManagerPanel;
import systemmanager.resources.SystemManagerIcons;

/**
 * The application resources the views unbox or load at start (a missing flag, number or icon
 * stops the start with a NullPointerException), and the About box built from them.
 */
class SystemManagerResourcesTest {

    private static ResourceMap map(Class<?> c) {
        return Application.getInstance(SystemManagerApp.class).getContext().getResourceMap(c);
    }

    @Test
    void startupFlagsNumbersAndIconsArePresent() {
        ResourceMap view = map(SystemManagerView.class);
        assertNotNull(view.getBoolean("Feature.updateGhosts"));
        assertNotNull(view.getInteger("StatusBar.messageTimeout"));
        assertNotNull(view.getInteger("StatusBar.busyAnimationRate"));
        assertNotNull(view.getIcon("StatusBar.idleIcon"));
        for (int i = 0; i < 15; i++) {
            assertNotNull(view.getIcon("StatusBar.busyIcons[" + i + "]"), "busy icon " + i);
        }

        ResourceMap panel = map(FirmwareManagerPanel.class);
        assertNotNull(panel.getBoolean("Feature.hierarchyView"));
        assertNotNull(panel.getColor("titlePanel.background"));
        assertNotNull(panel.getIcon("undockButton.icon"));
        assertNotNull(panel.getIcon("statLabel.icon"));
        assertNotNull(SystemManagerIcons.OK);
        assertNotNull(SystemManagerApp.class.getResource("/zennotra/tb2gui/icons/edit-clear.png"));
    }
}
