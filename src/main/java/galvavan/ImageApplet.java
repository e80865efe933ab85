/*
 * Runs an applet that opens an image connection to the host it was served from and shows an image
 * panel as its content. Shared settings are loaded at init and written back at destroy, which also
 * closes the connection.
 */
package galvavan;

import javax.swing.JApplet;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.ImageConnection;
import helpers.DefaultLookAndFeel;
import zennotra.tb2gui.panels.ImagePanel_old;

public class ImageApplet extends JApplet {

    private static final long serialVersionUID = 974120538791791282L;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    ImageConnection ic;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);
        
        ic = new ImageConnection(getCodeBase().getHost());
        
        setSize(960, 540);
        setContentPane(new ImagePanel_old());
    }

    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        ic.quit();
    }
}
