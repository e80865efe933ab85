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
    /** Applet parameter naming the device address; without it the fixed address is used. */
    public static final String PARAM_ADDRESS = "address";
    private static final String DEFAULT_ADDRESS = "10.100.200.2";

    @Override
    public void init() {
        setSize(1024, 800);
        
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        // The address comes from the applet parameter, else it is the fixed one; polling is never
        // started in this class.
        String address = getParameter(PARAM_ADDRESS);
        su = new StateUpdate(address != null ? address : DEFAULT_ADDRESS);
        setContentPane(new ZenreRaMainPanel(su));
    }

    @Override
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
    }
}
