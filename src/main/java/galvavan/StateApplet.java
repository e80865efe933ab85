/*
 * Runs an applet that shows a state panel driven by a state connection to the host it was served
 * from. The applet takes its size from the panel's bounds, so a panel whose bounds are still zero
 * gives a 0 by 0 applet. Polling starts once the panel is installed, and destroy saves settings
 * and stops polling.
 */
package galvavan;

import javax.swing.JApplet;

import galvavan.panels.State_Web_Panel;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import helpers.DefaultLookAndFeel;

public class StateApplet extends JApplet {

    private static final long serialVersionUID = -5953988798000722264L;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    private StateUpdate su;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);
        
        su = new StateUpdate(getCodeBase().getHost());
        State_Web_Panel swp = new State_Web_Panel(su);
        
        setSize((int)swp.getBounds().getWidth(), (int)swp.getBounds().getHeight());
        setContentPane(swp);
        
        su.startStateUpdate();
    }
    
    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
    }
}
