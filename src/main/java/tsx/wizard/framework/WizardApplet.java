/*
 * Hosts a wizard content pane inside an applet and keeps the menu bar and the pane in step. init
 * builds a StateUpdate for the code base host and then the menu bar. It then gets the subclass's
 * content pane, wraps it in a scroll pane and starts the state update last. Menu actions go to the
 * pane through actionPerformed, and property change events from the pane and the menu bar come
 * back through handlePropertyChanges to enable or check menu items. The frame title methods do
 * nothing, since an applet has no frame.
 */
package tsx.wizard.framework;

import com.j3d.gui.image.Cicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;
import helpers.DefaultLookAndFeel;

import tsx.wizard.framework.panels.WizardContentPane;
import tsx.wizard.framework.panels.WizardGlassPane;
import tsx.wizard.framework.utility.WizardContentPaneCapable;

/**
 * An applet generically used for the Wizards.
 */
public abstract class WizardApplet
        extends JApplet
        implements WizardContentPaneCapable, ActionListener {

  /** State update. */
  private StateUpdate stateUpdate;
  /** Connected icon to be shown. */
  private ImageIcon connectedIcon = null;
  /** Disconnected icon to be shown. */
  private ImageIcon disconnectedIcon = null;
  /** Menu item to show that the screen can be saved. */
  private JMenuItem saveMenuItem;
  /** Menu item to show that the screen can be saved in a file. */
  private JMenuItem saveAsMenuItem;
  /** Menu item to request the help window. */
  private JCheckBoxMenuItem showHelpCheckBoxItem;
  /** Menu item to show the connection status. */
  private JLabel connectedMenu;
  /** The wizard content pane. */
  private WizardContentPane wizContentPane;

  /**
   * Initializes the applet, its menu bar and content, and starts the state update.
   */
  @Override
  public void init() {
    DefaultLookAndFeel.set();
    // The StateUpdate uses the host of the applet's code base, and it must exist before
    // getScrollState hands it to the content pane.
    stateUpdate = new StateUpdate(getCodeBase().getHost());
    setSize(990, 730);
    // The icons are loaded before createMenuBar because it puts the disconnected icon on the
    // connection label straight away.
    disconnectedIcon = Cicon.NetworkDisconn.getIcon();
    connectedIcon = Cicon.NetworkConn.getIcon();
    setJMenuBar(createMenuBar());
    JScrollPane scrollState = getScrollState();
    // Help starts checked, but the item stays disabled until a helpAvailable or enableItems event
    // enables it.
    showHelpCheckBoxItem.setSelected(true);
    setContentPane(scrollState);
    // Started last, once the content pane already holds the StateUpdate.
    stateUpdate.startStateUpdate();

  }

  /**
   * Creates the proper wiz content pane.
   *
   * @return the content pane.
   */
  protected abstract WizardContentPane initiateWizardContentPane();

  @Override
  public void updateConnectedIcon(boolean connected) {
    if (connected) {
      connectedMenu.setIcon(connectedIcon);
    } else {
      connectedMenu.setIcon(disconnectedIcon);
    }
  }

  @Override
  public void updateFrameTitle(String title) {
    // no frame title needed for applet
  }

  @Override
  public void setDefaultFrameTitle() {
    // no frame title needed for applet
  }

  @Override
  public String getDefaultFrameTitle() {
    // An empty string stands for the default title, since there is no frame to title.
    return "";
  }

  @Override
  public void setWizGlassPane(WizardGlassPane glassPane) {
    setGlassPane(glassPane);
  }

  @Override
  public WizardGlassPane getWizGlassPane() {
    // The instanceof test also rejects null, so any glass pane that is not a WizardGlassPane gives
    // null.
    if (getGlassPane() != null && getGlassPane() instanceof WizardGlassPane) {
      return (WizardGlassPane) (getGlassPane());
    }
    return null;
  }

  @Override
  public void destroy() {
    // destroy runs from the Quit item as well as from the applet's lifecycle, so each part is
    // null-checked. The pane's rejectable-close flag is cleared before quit is called.
    if (stateUpdate != null) {
      stateUpdate.quit();
    }   
    if (wizContentPane != null) {
        wizContentPane.setRejectableClose(false);
        wizContentPane.quit();
    }
  }

  protected JScrollPane getScrollState() {

    JScrollPane scrollPane = new JScrollPane();
    try {
      // Any Throwable from building or wiring the content pane is caught and only printed, and an
      // empty scroll pane is returned.
      wizContentPane = initiateWizardContentPane();
      wizContentPane.setStateUpdate(stateUpdate);
      // The pane's events update menu state through handlePropertyChanges.
      wizContentPane.addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          handlePropertyChanges(evt);
        }
      });
      scrollPane.setViewportView(wizContentPane);

    } catch (Throwable e) {
      System.err.println("WizardApplet: Unexpected Exception in getScrollState");
    }

    return scrollPane;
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

    saveMenuItem = new JMenuItem("Save");
    saveMenuItem.setMnemonic(KeyEvent.VK_S);
    // Save is Ctrl+S and Save as is Ctrl+Shift+S, and both share the mnemonic S.
    saveMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    saveMenuItem.setActionCommand("Save");
    saveMenuItem.addActionListener(this);
    // Both save items stay disabled until an enableItems event with true arrives.
    saveMenuItem.setEnabled(false);

    saveAsMenuItem = new JMenuItem("Save as...");
    saveAsMenuItem.setMnemonic(KeyEvent.VK_S);
    saveAsMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK
            + ActionEvent.SHIFT_MASK));
    saveAsMenuItem.setActionCommand("Save as");
    saveAsMenuItem.addActionListener(this);
    saveAsMenuItem.setEnabled(false);

    JMenuItem quitItem = new JMenuItem("Quit");
    quitItem.setMnemonic(KeyEvent.VK_Q);
    quitItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
    quitItem.setActionCommand("Quit");
    quitItem.addActionListener(this);

    JMenu viewMenu = new JMenu("View");

    showHelpCheckBoxItem = new JCheckBoxMenuItem("Show help");
    showHelpCheckBoxItem.setMnemonic(KeyEvent.VK_H);
    showHelpCheckBoxItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
    // No action command is set here, so Swing falls back to the text "Show help", which
    // actionPerformed matches.
    showHelpCheckBoxItem.addActionListener(this);
    showHelpCheckBoxItem.setEnabled(false);
    viewMenu.add(showHelpCheckBoxItem);

    menuBar.clearFileMenu();
    // Index 0 puts the connection label first on the bar, before the File menu.
    menuBar.add(connectedMenu, 0);
    menuBar.addItemToFileMenu(saveMenuItem);
    menuBar.addItemToFileMenu(saveAsMenuItem);
    menuBar.getInternalBar().addSeparator();
    menuBar.addItemToFileMenu(quitItem);
    menuBar.add(viewMenu);
    return menuBar;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A case-sensitive prefix match catches both "Save" and "Save as", and the full command goes
    // through so the pane can tell them apart.
    if (e.getActionCommand().startsWith("Save")) {
      wizContentPane.handleSave(e.getActionCommand());
    } else if (e.getActionCommand().equalsIgnoreCase("Show help")) {
      // Swing has already toggled the check box when this fires, so isSelected is the new state,
      // for example checked means show.
      if (showHelpCheckBoxItem.isSelected()) {
        showHelpCheckBoxItem.setSelected(true);
        wizContentPane.showHelp(true);
      } else {
        showHelpCheckBoxItem.setSelected(false);
        wizContentPane.hideHelp(true);
      }
    } else if (e.getActionCommand().equalsIgnoreCase("Quit")) {
        // Quit stops the state update and the content pane through destroy.
        destroy();
    }
  }

  /**
   * Handles property changes comming from the content pane.
   *
   * @param evt the event.
   */
  protected void handlePropertyChanges(PropertyChangeEvent evt) {
    // "Hide help" and "Show help" only move the check mark, without calling back into the pane.
    // helpAvailable and enableItems cast the new value to Boolean, so it must be one.
    if (evt.getPropertyName().equalsIgnoreCase("Hide help")) {
      showHelpCheckBoxItem.setSelected(false);
    } else if (evt.getPropertyName().equalsIgnoreCase("Show help")) {
      showHelpCheckBoxItem.setSelected(true);
    } else if (evt.getPropertyName().equalsIgnoreCase(
            "helpAvailable")) {
      showHelpCheckBoxItem.setEnabled((Boolean) (evt.getNewValue()));
    } else if (evt.getPropertyName().equalsIgnoreCase("enableItems")) {
      saveMenuItem.setEnabled((Boolean) (evt.getNewValue()));
      saveAsMenuItem.setEnabled((Boolean) (evt.getNewValue()));
      showHelpCheckBoxItem.setEnabled((Boolean) (evt.getNewValue()));
    }
  }
}
