package tsx.wizard.framework;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import wellerix.panels.NetInterfaceSelectDialog;

import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;

import tsx.wizard.framework.panels.WizardContentPane;
import tsx.wizard.framework.panels.WizardGlassPane;
import tsx.wizard.framework.utility.WizardContentPaneCapable;

/**
 * The base class for all standalone wizards.
 */
public abstract class WizardStandAloneApp extends JFrame
        implements ActionListener, WizardContentPaneCapable {

  /** The type of the wiz. */
  public static final String TYPE = "wiz";
  /** The default width for the frame. */
  public static final int DEFAULT_WIDTH = 990;
  /** The default height for the frame. */
  public static final int DEFAULT_HEIGHT = 730;
  /** The icon of the menu item if device is connected. */
  private ImageIcon connectedIcon = null;
  /** The icon of the menu item if device is disconnected. */
  private ImageIcon disconnectedIcon = null;
  /**The default TSx icon. */
  private ImageIcon tsxIcon = null;
  /** The wizard content panel. */
  private WizardContentPane wizContentPane;
  /** The panel where the state will be shown. */
  private JComponent scrollState;
  /** Menu item to signlize that this panel can be saved. */
  private JMenuItem saveMenuItem;
  /** Menu item to signlize that this panel can be saved as. */
  private JMenuItem saveAsMenuItem;
  /** Menu item to reconfigure the network settings. */
  private JMenuItem networkConfigItem;
  /** Menu bar check box item to show the help or not. */
  private JCheckBoxMenuItem showHelpCheckBoxItem;
  /** Menu item to view the connection status. */
  private JLabel connectedMenu;
  /** The used Betty browser instance. */
  private BettyBrowser bettyBrowser;

  /**
   * Constructor.
   *
   * @param versionSplash the version string that should be shown in the splash
   * screen
   */
  public WizardStandAloneApp(String versionSplash) {
    // The splash, if any, is drawn on before the frame is built so the version shows while startup
    // runs.
    super("TS-x Calibration Wizard");
    // draw the version string onto the splash screen
    final SplashScreen splash = SplashScreen.getSplashScreen();
    if (splash != null) {
      Graphics2D graphics = splash.createGraphics();
      graphics.setColor(Color.WHITE);
      graphics.setFont(new Font("Dialog", Font.BOLD, 10));
      // The version is centred horizontally and placed 45 pixels above the splash bottom; a 100
      // pixel wide string on a 500 pixel splash starts at x = 200.
      int lineWidth = graphics.getFontMetrics().stringWidth(versionSplash);
      graphics.drawString(versionSplash,
              splash.getSize().width / 2 - lineWidth / 2,
              splash.getSize().height - 45);
      splash.update();
    }
    // Closing is routed through quit, which the content pane may refuse, so the window must not
    // close by itself.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    disconnectedIcon = Cicon.NetworkDisconn.getIcon();
    connectedIcon = Cicon.NetworkConn.getIcon();
    tsxIcon = new ImageIcon(getClass().getResource(
            "/tsx/gui/icons/tsx_16x16.png"));
    setIconImage(tsxIcon.getImage());
    setJMenuBar(createMenuBar());
    initComponents();
    // The frame fills the screen minus 50 pixels on each side; on a 1920x1080 screen it is
    // 1820x980 at (50, 50).
    int inset = 50;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds(inset, inset, screenSize.width
            - inset * 2, screenSize.height - inset * 2);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        quit();
      }
    });

    setResizable(true);
    // The content, and with it the Betty browser, must exist before the network check, which reads
    // the browser's interface list.
    scrollState = getScrollState();
    // On a first start with no interface marked used, the user must pick one or the application
    // quits.
    checkToShowNetInterfaceDialog();
    showHelpCheckBoxItem.setSelected(true);
    getContentPane().add(getMainPanel(), BorderLayout.CENTER);
  }

  /**
   * Creates the proper wiz content pane.
   * 
   * @return the wiz content pane.
   */
  protected abstract WizardContentPane initiateWizardContentPane();

  /**
   * Clean up method from subclass.
   */
  protected abstract void quitSubclass();

  /**
   * Returns the scroll panel.
   *
   * @return the scroll panel.
   */
  private Component getMainPanel() {
    scrollState.setVisible(true);
    return scrollState;
  }

  protected JScrollPane getScrollState() {
    JScrollPane scrollPane = new JScrollPane();
    try {
      initBettyBrowser();
      wizContentPane = initiateWizardContentPane();
      wizContentPane.setBettyBrowserToWelcome(bettyBrowser);
      wizContentPane.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          handlePropertyChanges(evt);
        }
      });

      scrollPane.setViewportView(wizContentPane);
    } catch (Throwable e) {
      System.err.println("WizardInternal: Unexpected Exception in getScrollState");
    }

    return scrollPane;
  }

  /**
   * Checks if interfaces are defined as "used" and shows the network dialog if
   * none was chosen.
   */
  private void checkToShowNetInterfaceDialog() {
    boolean alreadyChosen = false;
    // Any single interface with used set counts as a choice; an empty list always leads to the
    // dialog.
    for (String key : bettyBrowser.getInterfaceList().keySet()) {
      if (bettyBrowser.getInterfaceList().get(key).used) {
        alreadyChosen = true;
      }
    }
    if (!alreadyChosen) {
      showNetworkConfigDialog(true);
    }
  }

  public void showNetworkConfigDialog(boolean startUp) {
    boolean noneChosen = true;
    HashMap<String, NetInfo> interfaceList = null;
    if (bettyBrowser != null) {
      interfaceList = bettyBrowser.getInterfaceList();
    }
    // The dialog is shown again until at least one interface is marked used or it is closed with a
    // mode other than 0.
    while (noneChosen) {
      NetInterfaceSelectDialog ifaceDiag = new NetInterfaceSelectDialog(this, true, interfaceList);
      ifaceDiag.hideUSBPanel();
      ifaceDiag.setVisible(true);
      if (ifaceDiag.getCloseMode() == 0) {
        for (String name : ifaceDiag.getNets().keySet()) {
          if (ifaceDiag.getNets().get(name).used) {
            noneChosen = false;
            // The browser's list is replaced only once a selection with a used interface is
            // confirmed.
            bettyBrowser.setInterfaceList(ifaceDiag.getNets());
            break;
          }
        }
      } else {
        // Cancelling at startup quits, since the wizard cannot run without an interface; from the
        // Tools menu it just keeps the old settings.
        if (startUp) {
          this.quit();
        }
        break;
      }
    }
  }

  /**
   * Builds the menu bar.
   *
   * @return the menu bar.
   */
  private FlexMenuBar createMenuBar() {
    FlexMenuBar menuBar = new FlexMenuBarDefault<>(null, 3);
    menuBar.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        handlePropertyChanges(evt);
      }
    });
    menuBar.createFileMenu();

    connectedMenu = new JLabel();
    connectedMenu.setIcon(disconnectedIcon);

    saveMenuItem = createDefaultMenuItem("Save",
            new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save.png")),
            "Save");
    saveMenuItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save.png")));
    saveMenuItem.setMnemonic(KeyEvent.VK_S);
    saveMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    saveMenuItem.setEnabled(false);

    saveAsMenuItem = createDefaultMenuItem("Save as...",
            new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save-as.png")),
            "Save as");
    saveAsMenuItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save-as.png")));
    saveAsMenuItem.setMnemonic(KeyEvent.VK_S);
    saveAsMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK
            + ActionEvent.SHIFT_MASK + ActionEvent.ALT_MASK));
    saveAsMenuItem.setEnabled(false);

    JMenuItem quitItem = createDefaultMenuItem("Quit",
            new ImageIcon(getClass().getResource("/tsx/gui/icons/system-log-out.png")),
            "Quit");
    quitItem.setMnemonic(KeyEvent.VK_Q);
    quitItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));

    JMenu viewMenu = new JMenu("View");

    showHelpCheckBoxItem = new JCheckBoxMenuItem("Show help");
    showHelpCheckBoxItem.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/hideHelp4.png")));
    showHelpCheckBoxItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/hideHelp4.png")));
    showHelpCheckBoxItem.setMnemonic(KeyEvent.VK_H);
    showHelpCheckBoxItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
    showHelpCheckBoxItem.addActionListener(this);
    showHelpCheckBoxItem.setEnabled(false);
    viewMenu.add(showHelpCheckBoxItem);

    JMenu toolsMenu = new JMenu("Tools");

    networkConfigItem = createDefaultMenuItem("Configure network interfaces",
            new ImageIcon(getClass().getResource("/tsx/gui/icons/preferences-system.png")),
            "Configure network interfaces");
    networkConfigItem.setMnemonic(KeyEvent.VK_N);
    networkConfigItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
    toolsMenu.add(networkConfigItem);

    menuBar.clearFileMenu();
    menuBar.add(connectedMenu, 0);
    menuBar.addItemToFileMenu(saveMenuItem);
    menuBar.addItemToFileMenu(saveAsMenuItem);
    menuBar.getInternalBar().addSeparator();
    menuBar.addItemToFileMenu(quitItem);
    menuBar.add(viewMenu);
    menuBar.add(toolsMenu);
    return menuBar;
  }

  private JMenuItem createDefaultMenuItem(String text, ImageIcon icon, String actionCommand) {
    JMenuItem item = new JMenuItem(text);
    if (icon != null) {
      item.setIcon(icon);
    }
    item.setActionCommand(actionCommand);
    item.addActionListener(this);
    return item;
  }

  /**
   * Returns the type of this frame.
   *
   * @return the type of this frame.
   */
  public String getFrameTypeName() {
    return "TS-x Calibration" + " Calibration Wizard";
  }

  /**
   * Creates the betty browser if necessary and starts it.
   */
  private void initBettyBrowser() {
    // The browser is created once and reused; start is called again on each request, including
    // each "setBettyBrowser" event.
    if (bettyBrowser == null) {
      bettyBrowser = new BettyBrowser(new StdOutLogger(), 8000);
    }
    bettyBrowser.start();
  }

  /**
   * Handles property changes comming from the content pane.
   *
   * @param evt the event.
   */
  protected void handlePropertyChanges(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equalsIgnoreCase("Hide help")) {
      showHelpCheckBoxItem.setSelected(false);
    } else if (evt.getPropertyName().equalsIgnoreCase("Show help")) {
      showHelpCheckBoxItem.setSelected(true);
    } else if (evt.getPropertyName().equalsIgnoreCase(
            "helpAvailable")) {
      showHelpCheckBoxItem.setEnabled((Boolean) (evt.getNewValue()));
    } else if (evt.getPropertyName().equalsIgnoreCase("setBettyBrowser")) {
      initBettyBrowser();
      wizContentPane.setBettyBrowserToWelcome(bettyBrowser);
    } else if (evt.getPropertyName().equalsIgnoreCase("enableItems")) {
      saveMenuItem.setEnabled((Boolean) (evt.getNewValue()));
      saveAsMenuItem.setEnabled((Boolean) (evt.getNewValue()));
      showHelpCheckBoxItem.setEnabled((Boolean) (evt.getNewValue()));
      // Network configuration is available only while the save and help items are disabled, and
      // the reverse.
      networkConfigItem.setEnabled(!(Boolean) (evt.getNewValue()));
    } else if (evt.getPropertyName().equalsIgnoreCase(
            "Quit")) {
      quit();
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Both "Save" and "Save as" match here; the exact command tells the content pane which one was
    // chosen.
    if (e.getActionCommand().startsWith("Save")) {
      wizContentPane.handleSave(e.getActionCommand());
    } else if (e.getActionCommand().equalsIgnoreCase("Show help")) {
      // The check box has already toggled when this runs, so its new state decides whether help is
      // shown or hidden.
      if (showHelpCheckBoxItem.isSelected()) {
        showHelpCheckBoxItem.setSelected(true);
        wizContentPane.showHelp(true);
      } else {
        showHelpCheckBoxItem.setSelected(false);
        wizContentPane.hideHelp(true);
      }
    } else if (e.getActionCommand().equalsIgnoreCase("Configure network interfaces")) {
      showNetworkConfigDialog(false);
    } else if (e.getActionCommand().equalsIgnoreCase("Quit")) {
      quit();
    }
  }

  @Override
  public void updateFrameTitle(String title) {
    setTitle(title);
  }

  @Override
  public void setDefaultFrameTitle() {
    setTitle(getFrameTypeName());
  }

  @Override
  public String getDefaultFrameTitle() {
    return getFrameTypeName();
  }

  @Override
  public void updateConnectedIcon(boolean connected) {
    if (connected) {
      connectedMenu.setIcon(connectedIcon);
    } else {
      connectedMenu.setIcon(disconnectedIcon);
    }
  }

  @Override
  public void setWizGlassPane(WizardGlassPane glassPane) {
    setGlassPane(glassPane);
  }

  @Override
  public WizardGlassPane getWizGlassPane() {
    // Returns null when the current glass pane was not set through setWizGlassPane.
    if (getGlassPane() != null && getGlassPane() instanceof WizardGlassPane) {
      return ((WizardGlassPane) (getGlassPane()));
    }
    return null;
  }

  /**
   * Cleans up if necessary and exits the application.
   */
  public void quit() {
    try {
      // A false result from the content pane cancels the exit and leaves the frame open.
      if (wizContentPane != null && !wizContentPane.quit()) {
        return;
      }
      // Subclass cleanup runs only once the content pane has agreed to quit.
      quitSubclass();
      finalize();
      System.exit(0);
    } catch (Throwable ex) {
      // Any error during shutdown is logged and the application keeps running.
      Logger.getLogger(WizardStandAloneApp.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  private void initComponents() {
    pack();
  }

  /**
   * Provides the currently selected used net interfaces (with status used = true)
   * in a format so that the calibration wizard can store/export the set.
   * 
   * @return <code>String</code> with the used interfaces.
   */
  protected String getUsedNetInterfaces() {
    HashMap<String, NetInfo> list = bettyBrowser.getInterfaceList();
    // Each used interface name is followed by ";", e.g. "eth0;eth1;"; none used gives an empty
    // string.
    String s = "";
    for (String name : list.keySet()) {
      if (list.get(name).used) {
        s += name + ";";
      }
    }
    return s;
  }

  /**
   * Given the Map<String,String> retrieved after loading a results file this method
   * marks the net interfaces as used that were configured at the time of storing 
   * the result and are available now.
   * 
   * @param interfaces Map<String, String> with retrieved from storage the used interfaces.
   */
  protected void setUsedNetInterfaces(Map<String, String> interfaces) {
    // Busy-waits in 1 ms steps until the browser exists; an interrupt is only printed and the wait
    // goes on.
    while (bettyBrowser == null) {
      try {
        // wait until the betty browser exists
        Thread.sleep(1);
      } catch (InterruptedException ex) {
        System.err.println("InterruptedException while trying to set loaded used net interfaces.\n" + ex.getCause() + ex.getMessage());
      }
    }

    HashMap<String, NetInfo> list = bettyBrowser.getInterfaceList();
    // Runs of ";" are treated as one separator, so "eth0;;eth1" gives two names; the map must
    // contain the "interfaces" key.
    String[] s = interfaces.get("interfaces").split("(;)++");
    for (String name : s) {
      // Stored names that are not available now are skipped, and interfaces already marked used
      // stay used.
      if (list.containsKey(name)) {
        list.get(name).used = true;
      }
    }
  }
}
