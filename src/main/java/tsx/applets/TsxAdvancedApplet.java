/*
 * Sets up and tears down an applet that controls a device through a PrestonAdvancedPanel connected
 * to the applet's own host. init loads the ini settings and builds the panel before the menu bar,
 * because the menu bar is given the panel. It then starts the panel's state updates and applies
 * the [rigcontrol] defaults. destroy saves the settings and shuts the panel down.
 */
package tsx.applets;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

import zennotra.tb2basics.GlobalSettings;
import helpers.DefaultLookAndFeel;

import tsx.gui.app.PrestonAdvancedPanel;
import tsx.gui.app.RigControlMenuBar;

/**
 * Applet for controlling a TSX device in expert mode.
 * <p>
 * Connects to the host the applet was loaded from.
 */
public class TsxAdvancedApplet extends JApplet {
  private static final int DEFAULT_PORT = 2243;
  private static final String FILENAME_SETTINGS = "3flexSettings.ini";

  private PrestonAdvancedPanel pcp;
  private RigControlMenuBar rigMenuBar;

  @Override
  public void init() {
    DefaultLookAndFeel.set();
    GlobalSettings.loadSettings(FILENAME_SETTINGS);
    // The section is read before the panel exists and may be null; it is applied at the end of
    // init.
    Map<String, String> settings = GlobalSettings.getSection("[rigcontrol]");  // initialize components

    initComponents();

    setJMenuBar(createMenuBar());

    setSize(800, 600);
    // start the update of the PCP panel
    pcp.startStateUpdate();

    // Defaults are applied only when the ini file has a [rigcontrol] section; otherwise the panel
    // keeps its own state.
    if (settings != null)
      pcp.applyDefaultConfiguration(settings);
  }

  private void initComponents() {
    pcp = new PrestonAdvancedPanel(getCodeBase().getHost(), DEFAULT_PORT);
    setContentPane(pcp);
  }

  private RigControlMenuBar createMenuBar() {
    // Needs pcp, so initComponents must run before this.
    rigMenuBar = new tsx.gui.app.RigControlMenuBar(null, pcp, -1);
    rigMenuBar.observeGlobalSettings();
    return rigMenuBar;
  }

  @Override
  public void destroy() {
    // Settings are saved before the panel quits, so a failing quit cannot lose them.
    GlobalSettings.saveSettings(FILENAME_SETTINGS);
    try {
      pcp.quit();
    } catch (Throwable ex) {
      Logger.getLogger(TsxAdvancedApplet.class.getName()).log(
              Level.SEVERE, null, ex);
    }
    // Runs even when quit throws, since any Throwable is caught and logged above.
    super.destroy();
  }

}
