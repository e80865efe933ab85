package tsx.wizard.framework.panels;

import GarviRa.panels.GarviRaMainPanel;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.filetype.inifile.IniFileReader;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import zennotra.tb2basics.StateUpdate;

import tsx.wizard.framework.WizardStandAloneApp;
import tsx.wizard.framework.utility.WizardConstants;
import tsx.wizard.framework.utility.WizardContentPaneCapable;
import tsx.wizard.framework.utility.WizardLoadable;

/**
 * Content of every wizard host (stand-alone frame, applet, internal frame). It starts with the
 * welcome page; "New" or a loaded .flexWiz file switches to the wizard's main panel, and
 * cancelling the wizard returns to the welcome page.
 * <p>
 * The host gets these property changes: "enableItems" and "helpAvailable" (Boolean, true while
 * the main panel is shown), "Show help" and "Hide help" (passed on from the main panel) and
 * "setBettyBrowser" (the welcome page of a stand-alone wizard needs the Betty browser again).
 * <p>
 * A host that owns the SIP connection hands it in by setStateUpdate; the stand-alone wizard has
 * none and connects to the IP chosen on the welcome page (or stored in the loaded file).
 */
public class WizardContentPane extends JComponent implements PropertyChangeListener, Observer {

    private final WizardContentPaneCapable parent;
    private final int wizType;
    private final WizardGlassPane glassPane;
    /** true if the host provides the SIP connection, so the welcome page offers no IP choice */
    private final boolean isInside3FlexCC;
    private WizardWelcomePanel welcomePanel;
    private WizardMainPanel mainPanel;
    /** the connection given by the host */
    private StateUpdate stateUpdate;
    /** the connection opened for the main panel of a stand-alone wizard */
    private StateUpdate ownStateUpdate;
    private Map<String, Map<String, String>> settingsData;
    private Map<String, String> flexSettingsData;
    private boolean rejectableClose = true;

    /**
     * @param parent the host of this pane
     * @param wizType the kind of wizard, e.g. WizardConstants.WIZTYPE_CALIBRATION
     */
    public WizardContentPane(WizardContentPaneCapable parent, int wizType) {
        this.parent = parent;
        this.wizType = wizType;
        // Any host other than WizardStandAloneApp counts as inside, so it must hand in its
        // connection through setStateUpdate.
        this.isInside3FlexCC = !(parent instanceof WizardStandAloneApp);

        setLayout(new BorderLayout());
        glassPane = new WizardGlassPane();
        // The host gets the glass pane before the first welcome page is built, because that page
        // receives the same pane.
        parent.setWizGlassPane(glassPane);
        glassPane.setVisible(true);

        showWelcome();
    }

    private void showWelcome() {
        welcomePanel = new WizardWelcomePanel(WizardConstants.GET_WIZTYPE_NAME(wizType), isInside3FlexCC, glassPane);
        welcomePanel.addPropertyChangeListener(this);
        removeAll();
        add(welcomePanel, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * Creates the main panel of the wizard type.
     */
    private WizardMainPanel createMainPanel(String target, StateUpdate su) {
        if (wizType == WizardConstants.WIZTYPE_CALIBRATION) {
            return new GarviRaMainPanel(target, su);
        }
        throw new IllegalArgumentException("Unknown wizard type " + wizType);
    }

    /**
     * Leaves the welcome page and shows a new main panel connected to the host's SIP or, in the
     * stand-alone wizard, to the given IP.
     *
     * @return false if there is no SIP to connect to
     */
    private boolean startMainPanel(String ip) {
        // The host's connection is always used first; a connection of its own is opened only when
        // the host gave none.
        StateUpdate su = stateUpdate;
        if (su == null) {
            if (ip == null || ip.trim().isEmpty()) {
                return false;
            }
            ownStateUpdate = new StateUpdate(ip.trim());
            ownStateUpdate.startStateUpdate();
            su = ownStateUpdate;
        }
        // Whichever connection is used, this pane observes it for the connected icon;
        // releaseStateUpdates removes the observer again.
        su.addObserver(this);

        // The old welcome page is detached before it is replaced, so its timer and late events no
        // longer reach this pane.
        welcomePanel.removePropertyChangeListener(this);
        welcomePanel.cancelBettyUpTimerAndDelObserver();

        mainPanel = createMainPanel(su.getCodebase(), su);
        mainPanel.setGlassPane(glassPane);
        // The loaded data is applied before the panel is shown and before this pane listens to it.
        if (flexSettingsData != null) {
            mainPanel.setLoaded3FlexInfo(flexSettingsData);
        }
        if (settingsData != null) {
            mainPanel.setLoadedSettingsInfo(settingsData);
        }
        mainPanel.addPropertyChangeListener(this);

        removeAll();
        add(mainPanel, BorderLayout.CENTER);
        revalidate();
        repaint();

        parent.updateFrameTitle(parent.getDefaultFrameTitle() + " - " + su.getCodebase());
        parent.updateConnectedIcon(su.isConnected());
        // The old and new values differ on purpose, since firePropertyChange sends nothing when
        // both are equal and non-null.
        firePropertyChange(WizardConstants.PROPERTY_ENABLE_MENUITEMS, false, true);
        firePropertyChange(WizardConstants.HELP_AVAILABLE, false, true);
        return true;
    }

    /**
     * Drops the main panel (already quit) and its own connection and returns to the welcome page.
     */
    private void closeMainPanel() {
        if (mainPanel == null) {
            return;
        }
        // keep what the panels would store, so it is still saved when the host quits later
        settingsData = mainPanel.getInfoToSave();
        // collect3FlexSettings starts from the current flexSettingsData, so earlier keys stay
        // unless a panel section overwrites them.
        flexSettingsData = collect3FlexSettings(settingsData);
        mainPanel.removePropertyChangeListener(this);
        mainPanel = null;
        releaseStateUpdates();
        parent.setDefaultFrameTitle();
        // The own connection is already released here, so the icon reflects only the host's
        // connection.
        parent.updateConnectedIcon(stateUpdate != null && stateUpdate.isConnected());
        firePropertyChange(WizardConstants.PROPERTY_ENABLE_MENUITEMS, true, false);
        firePropertyChange(WizardConstants.HELP_AVAILABLE, true, false);
        showWelcome();
        if (!isInside3FlexCC) {
            // the host hands the Betty browser to the new welcome page
            firePropertyChange(WizardConstants.PROPERTY_BETTY_BROWSER, null, welcomePanel);
        }
    }

    /**
     * Starts the wizard from a .flexWiz file; the stand-alone wizard connects to the IP stored in
     * the file, or else to the one chosen on the welcome page.
     */
    private void loadFromFile(WizardLoadable loadObject) {
        File file = new File(loadObject.getDirectory(), loadObject.getFileNameWithoutExtension() + ".flexWiz");
        String ip = null;
        // The file's IP is read only without a host connection; inside a host, ip stays null and
        // the host's connection is used.
        if (stateUpdate == null) {
            try {
                Map<String, Map<String, String>> content = IniFileReader.GET_PARSED_CONTENT(file);
                if (content.get(WizardConstants.SECTION_GENERAL) != null) {
                    ip = content.get(WizardConstants.SECTION_GENERAL).get(WizardConstants.ATTR_IP);
                }
            } catch (IOException ex) {
                welcomePanel.setStatusMessage(WizardConstants.ERROR_EXCEPTION);
                return;
            }
            if (ip == null || ip.trim().isEmpty()) {
                ip = welcomePanel.getSelectedIP();
            }
        }
        WizardWelcomePanel welcome = welcomePanel;
        // This fails only when there is neither a host connection nor a usable IP from the file or
        // the welcome page.
        if (!startMainPanel(ip)) {
            welcome.setStatusMessage(WizardConstants.ERROR_FILE_NOT_FOUND);
            return;
        }
        int result = mainPanel.handleLoad(loadObject);
        // A negative result is an error code that is shown on the welcome page. The main panel is
        // quit first, because closeMainPanel expects a panel that has already quit.
        if (result < 0) {
            mainPanel.quit();
            closeMainPanel();
            welcomePanel.setStatusMessage(result);
        } else {
            mainPanel.setLoadedFile(file);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        // Events are told apart by their source, so events from a replaced welcome or main panel
        // are ignored.
        if (evt.getSource() == welcomePanel) {
            if (WizardConstants.WIZ_START.equalsIgnoreCase(name)) {
                // Inside a host, null makes startMainPanel use the host's connection; if the host
                // has set none, nothing happens.
                startMainPanel(isInside3FlexCC ? null : welcomePanel.getSelectedIP());
            } else if (WizardConstants.WIZ_LOAD_FROM_FILE.equalsIgnoreCase(name)) {
                loadFromFile((WizardLoadable) evt.getNewValue());
            }
        } else if (mainPanel != null && evt.getSource() == mainPanel) {
            if (WizardConstants.HELP_SHOW_EVENT.equalsIgnoreCase(name)
                    || WizardConstants.HELP_HIDE_EVENT.equalsIgnoreCase(name)) {
                firePropertyChange(name, null, evt.getNewValue());
            } else if (WizardConstants.WIZ_CANCEL.equalsIgnoreCase(name)) {
                // the main panel has quit itself already
                closeMainPanel();
            }
        }
    }

    /**
     * Shows the connection state of the SIP in the host.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (StateUpdate.CONNECT_CHANGE.equals(arg) && o instanceof StateUpdate) {
            parent.updateConnectedIcon(((StateUpdate) o).isConnected());
        }
    }

    public void setStateUpdate(StateUpdate su) {
        // The new connection is observed here only while a main panel runs; otherwise
        // startMainPanel adds the observer when it starts.
        if (stateUpdate != null) {
            stateUpdate.deleteObserver(this);
        }
        stateUpdate = su;
        if (mainPanel != null && su != null) {
            su.addObserver(this);
            mainPanel.setNewStateUpdate(su);
        }
    }

    /**
     * Hands the Betty browser to the welcome page, which offers the SIPs found for the IP choice.
     */
    public void setBettyBrowserToWelcome(BettyBrowser bb) {
        // The browser is passed on only in the stand-alone wizard and only while the welcome page
        // is shown.
        if (welcomePanel != null && mainPanel == null && !isInside3FlexCC) {
            welcomePanel.setBettyBrowser(bb);
        }
    }

    public void setLoadedSettingsData(Map<String, Map<String, String>> data) {
        settingsData = data;
        if (mainPanel != null && data != null) {
            mainPanel.setLoadedSettingsInfo(data);
        }
    }

    public Map<String, Map<String, String>> getSettingsDataToSave() {
        // A running panel gives its current data; otherwise this returns the data kept at the last
        // close or load, which may be null.
        if (mainPanel != null) {
            return mainPanel.getInfoToSave();
        }
        return settingsData;
    }

    public void setLoaded3FlexSettingsData(Map<String, String> data) {
        flexSettingsData = data;
        if (mainPanel != null && data != null) {
            mainPanel.setLoaded3FlexInfo(data);
        }
    }

    /**
     * @return the settings of all wizard panels as one map (the panels' sections merged)
     */
    public Map<String, String> get3FlexSettingsDataToSave() {
        if (mainPanel != null) {
            return collect3FlexSettings(mainPanel.getInfoToSave());
        }
        // This never returns null, so callers can save an empty map.
        return (flexSettingsData == null) ? new TreeMap<String, String>() : flexSettingsData;
    }

    private Map<String, String> collect3FlexSettings(Map<String, Map<String, String>> sections) {
        // Later sections overwrite equal keys from earlier ones and from flexSettingsData; the
        // section order is the iteration order of the given map.
        Map<String, String> data = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        if (flexSettingsData != null) {
            data.putAll(flexSettingsData);
        }
        if (sections != null) {
            for (Map<String, String> section : sections.values()) {
                data.putAll(section);
            }
        }
        return data;
    }

    /**
     * @param actionCMD "Save" or "Save as"
     */
    public void handleSave(String actionCMD) {
        if (mainPanel != null) {
            mainPanel.handleSave(actionCMD);
        }
    }

    public void showHelp(boolean fromUserInput) {
        if (mainPanel != null) {
            mainPanel.showHelp(fromUserInput);
        }
    }

    public void hideHelp(boolean fromUserInput) {
        if (mainPanel != null) {
            mainPanel.hideHelp(fromUserInput);
        }
    }

    /**
     * Whether quit may ask the user and be refused.
     */
    public void setRejectableClose(boolean rejectableClose) {
        this.rejectableClose = rejectableClose;
    }

    /**
     * Shuts the wizard down. While a wizard is running and the close is rejectable, the user is
     * asked whether to save it first and may cancel.
     *
     * @return false if the user cancelled
     */
    public boolean quit() {
        if (mainPanel != null) {
            // Without a running main panel, or when the close is not rejectable, no dialog is
            // shown and quit always returns true.
            if (rejectableClose) {
                int save = JOptionPane.showConfirmDialog(this, "Do you want to save the actual setting of the wizard?",
                        "Close T-Sx Calibration Wizard", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                        new ImageIcon(getClass().getResource("/tsx/gui/icons/wizard-32x32.png")));
                if (save == JOptionPane.CANCEL_OPTION || save == JOptionPane.CLOSED_OPTION) {
                    return false;
                }
                // A save that fails cancels the quit, just as Cancel does.
                if (save == JOptionPane.YES_OPTION && !mainPanel.handleSave(WizardConstants.COMMAND_SAVE)) {
                    return false;
                }
            }
            // The data is kept before the panel quits, so the getters still return it after quit.
            settingsData = mainPanel.getInfoToSave();
            flexSettingsData = collect3FlexSettings(settingsData);
            mainPanel.removePropertyChangeListener(this);
            mainPanel.quit();
            mainPanel = null;
        }
        if (welcomePanel != null) {
            welcomePanel.cancelBettyUpTimerAndDelObserver();
        }
        releaseStateUpdates();
        return true;
    }

    /**
     * Stops observing the SIP connection, ends the one this pane opened itself, and clears the glass
     * pane.
     */
    private void releaseStateUpdates() {
        if (stateUpdate != null) {
            stateUpdate.deleteObserver(this);
        }
        if (ownStateUpdate != null) {
            ownStateUpdate.deleteObserver(this);
            ownStateUpdate.quit();
            ownStateUpdate = null;
        }
        // clearAll blocks until a running glass pane animation has reached STATE_IDLE.
        glassPane.clearAll();
    }
}
