package galvavan;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import helpers.DefaultLookAndFeel;

import cylavel.containers.SipConfigContentPane;
import cylavel.containers.WebConfigContentPane;

/**
 * Applet that shows the SIP config pane and opens further browser pages when that pane asks for
 * them.
 */
public class WebConfigApplet extends JApplet {

    private StateUpdate su;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    /** Applet parameter naming the host of the "wedgecorr" pages; without it the fixed address is used. */
    public static final String PARAM_WEDGE_HOST = "wedgehost";
    private static final String DEFAULT_WEDGE_HOST = "10.100.200.2";
    private AppletContext appContext;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);
        appContext = this.getAppletContext();
        su = new StateUpdate(getCodeBase().getHost());

        setSize(900, 500);
        setLayout(new BorderLayout());

        // the config pane sends property changes to open further pages in the browser
        PropertyChangeListener propChanger = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // For an "openwindow" event whose value contains "Color", the colour page is
                // opened with the last two characters as its query, so "Color12" gives
                // "colorapplet.html?12". Any other value opens the host root.
                if (evt.getPropertyName().equalsIgnoreCase("openwindow")) {
                    try {
                        String appType = "";
                        if (((String) evt.getNewValue()).contains("Color")) {
                            appType = "colorapplet.html";
                            // The value has to be at least two characters long, or substring
                            // throws.
                            appType += "?" + ((String) evt.getNewValue()).substring(((String) evt.getNewValue()).length() - 2);
                        }
                        appContext.showDocument(new URL("http://" + getCodeBase().getHost() + "/" + appType), "_blank");
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(WebConfigApplet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (evt.getPropertyName().equalsIgnoreCase("clicklabel")) {
                    try {
                        // A "clicklabel" event only acts when the old value is "wedgecorr", and
                        // then the new value is opened as a path on the wedge host (the applet
                        // parameter, else the fixed address).
                        if (((String) evt.getOldValue()).equalsIgnoreCase("wedgecorr")) {
                            String wedgeHost = getParameter(PARAM_WEDGE_HOST);
                            appContext.showDocument(new URL("http://" + (wedgeHost != null ? wedgeHost : DEFAULT_WEDGE_HOST) + "/" + (String) evt.getNewValue()), "_blank");
                        }
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        };

        // Expert mode for the "config" key is read from the settings loaded at the top of init.
        final WebConfigContentPane wccp = new SipConfigContentPane(su,true,GlobalSettings.isLocalExpertMode("config"));
        wccp.addPropertyChangeListener(propChanger);
        getContentPane().add(wccp);

        // Polling starts only after the pane and its listener have been added.
        su.startStateUpdate();
        // The pane is filled on the event thread, as WebConfigTB2Frame does, once the applet shows.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                wccp.reloadAll();
            }
        });
    }

    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
    }
}
