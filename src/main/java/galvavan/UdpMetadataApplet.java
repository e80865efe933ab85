/*
 * Runs an applet hosting a UDP metadata panel. The panel gets a browser built with a NullLogger
 * and the applet's code-base host as its override host. Shared settings are loaded at init and
 * saved at destroy, which also stops the panel.
 */
package galvavan;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.logger.NullLogger;

import javax.swing.JApplet;

import wellerix.panels.UdpMetadataPanel;

import zennotra.tb2basics.GlobalSettings;
import helpers.DefaultLookAndFeel;

public class UdpMetadataApplet extends JApplet {

    private static final long serialVersionUID = -5953988798000722264L;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    private UdpMetadataPanel udp;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        udp = new UdpMetadataPanel();
        udp.setBrowser(new BettyBrowser(new NullLogger()));
        udp.setOverridehost(getCodeBase().getHost());
        setContentPane(udp);
    }
    
    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        udp.quit();
        }
    }
