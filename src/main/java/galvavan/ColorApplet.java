/*
 * Runs an applet showing a tabbed color panel driven by a state connection to the host it was
 * served from. Settings are loaded at init and saved at destroy. Polling starts after the panel is
 * installed and is stopped at destroy.
 */
package galvavan;

import javax.swing.JApplet;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import helpers.DefaultLookAndFeel;
import zennotra.tb2gui.panels.color.TabbedColorPanel;

public class ColorApplet extends JApplet {

    private static final long serialVersionUID = -5168534712575511144L;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    private StateUpdate su;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        su = new StateUpdate(getCodeBase().getHost());

        setSize(920, 530);
        setContentPane(new TabbedColorPanel(su, true));

        su.startStateUpdate();
    }

    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
    }
}
