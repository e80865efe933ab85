package galvavan;

import javax.swing.JApplet;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;

import zenrera.ZenreRaMainPanel;

/**
 * Applet for the user-centric panel, which connects to a fixed address rather than the serving
 * host.
 */
public class ZenreRaApplet extends JApplet {

    private StateUpdate su;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";

    @Override
    public void init() {
        setSize(1024, 800);
        
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        // The address is fixed; polling is never started in this class.
        su = new StateUpdate("10.100.200.2");
        setContentPane(new ZenreRaMainPanel(su));
    }

    @Override
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
    }
}
