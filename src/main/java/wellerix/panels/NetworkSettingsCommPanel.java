package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import wellerix.basics.NetworkDevice;
import wellerix.basics.SipNetworkDevice;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.ChassisSelectorComboBox;

/**
 * A panel to control EtherTestbox chassis, connect to it and configure the
 * network settings.
 *
 * @see NetworkSettingsTabPanel
 * @see ChassisSelectorComboBox
 */
public class NetworkSettingsCommPanel extends JPanel implements Shutdown, Observer {
    /** The time until timed status messages are removed. */
    private static final long SHOW_STATUS_MESSAGE_TIME = 15000;
    /** A String to show on a JButton which connects to the EtherTestbox chassis. */
    private static final String CONNECT = "Connect";
    /** A String to show on a JButton which disconnects from the EtherTestbox chassis. */
    private static final String DISCONNECT = "Disconnect";
    /** Tooltip text for when no chasssis is available. */
    private static final String STATE_NO_CHASSIS_FOUND_TEXT = "No chassis available.";
    /** Tooltip text for when no chasssis is selected. */
    private static final String STATE_NONE_SELECTED_TEXT = "Select a chassis to start.";
    /** Tooltip text for when a chassis is selected and connected. */
    private static final String STATE_SELECTED_AND_CONNECTED_TEXT = "";
    /** Tooltip text for when a chassis is selected but not connected. */
    private static final String STATE_SELECTED_AND_NOT_CONNECTED_TEXT = "Press connect to connect to Chassis.";
    /** Tooltip text for when a connected chassis is no longer available. */
    private static final String STATE_UNSELECTED_AND_CONNECTED_TEXT = "The chassis you have chosen is no longer available in the network. Please disconnect.";
    /** A state showing there is no EtherTestbox chassis in the network to connect to. */
    private static final int STATE_NO_CHASSIS_FOUND = 0;
    /** A state showing  EtherTestbox chassis has been found, but none is selected. */
    private static final int STATE_NONE_SELECTED = 1;
    /** A state showing  EtherTestbox chassis is selected and is connected. */
    private static final int STATE_SELECTED_AND_CONNECTED = 2;
    /** A state showing  EtherTestbox chassis is selected but is not connected. */
    private static final int STATE_SELECTED_AND_NOT_CONNECTED = 3;
    /** A state showing  EtherTestbox chassis is unselected but was connected to before. */
    private static final int STATE_UNSELECTED_AND_CONNECTED = 4;
    /** A state showing  Ethernet SIP network is selected. */
    private static final int STATE_NETWORK_SETTINGS_MODE = 5;
    /** An {@link ImageIcon} to warn of a problem. */
    private static final ImageIcon warningHintIcon = Cicon.SeverityWarning.getIcon();
    /** An empty {@link ImageIcon}, for when no icon should be shown. */
    private static final ImageIcon emptyIcon = Bicon.Empty16x.getIcon();
    /** An {@link ImageIcon} showing a plugged out network cable. */
    private static final ImageIcon disconnIcon = Cicon.Disconnected.getIcon();
    /** A String identifying the type of window to use. */
    private final String windowType;
    /** A list of all connected Bettys/SIPs with their StateUpdates. */
    private final List<BladeItem> itemList = Collections.synchronizedList(new ArrayList<BladeItem>());
    /** A reference to the BettyBrowser. */
    private BettyBrowser bb;
    /** The current state of the window. */
    private int state = -1;
    /** Thread for clearing status message after a certain amount of time. */
    private Thread clearStatusMessageThread = null;
    /** Counter for each clearStatusMessageThread. */
    private int msgCounter = 1;
    /** A reference to the parent dialog. */
    private final JDialog parent;

    /**
     * Constructs a NetworkSettingsCommPanel.
     *
     * @param windowType a String identifying the type of window to use
     * @param parent     the parent JDialog of this panel
     */
    public NetworkSettingsCommPanel(String windowType, JDialog parent) {
        // parent must be set before initComponents, which passes it to NetworkSettingsTabPanel.
        this.windowType = windowType;
        this.parent = parent;

        initComponents();

        // The window type is matched case-insensitively against "networksets" and "chassissets".
        // Any other value leaves state at -1 and adds no property listeners.
        if (this.windowType.equalsIgnoreCase("networksets")) {
            initiateNetworkType();
        } else if (this.windowType.equalsIgnoreCase("chassissets")) {
            initiateChassisType();
        }

        createKeyBindings();
    }

    /**
     * Initiates this panel for an EtherTestbox chassis.
     */
    private void initiateChassisType() {
        // Setting the state applies the chassis GUI rules right away. The combo box and button
        // start disabled until a chassis list arrives.
        changeState(STATE_NO_CHASSIS_FOUND);
        setSize(getMinimumSize());

        chassisSettingsInfoPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });

        networkSettingsTabPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
    }

    /**
     * Initiates this panel for network settings of SIPs/Bettyboxes.
     */
    private void initiateNetworkType() {
        // The state is assigned directly instead of through changeState, so applyStateChange is
        // not run for this mode at construction.
        state = STATE_NETWORK_SETTINGS_MODE;
        Dimension dim = getPreferredSize();
        // Halves the preferred height. From the 525x425 set in initComponents this gives 525x212,
        // because the chassis area above is removed.
        setPreferredSize(new Dimension((int)dim.getWidth(), (int)dim.getHeight()/2));
        setMinimumSize(getPreferredSize());
        setSize(getMinimumSize());

        networkSettingsTabPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });

        networkSettingsTabPanel.setBorder(null);
        // Removes the chassis controls and nulls chassisBackPanel and ledPanel. After this, code
        // that uses them must only run for the "chassissets" window type.
        Component[] comps = chassisBackPanel.getComponents();
        for (Component c : comps) {
            c.setVisible(false);
            chassisBackPanel.remove(c);
            c = null;
        }
        chassisBackPanel.setVisible(false);
        remove(chassisBackPanel);
        chassisBackPanel = null;
        ledPanel.setVisible(false);
        bottomPanel.remove(ledPanel);
        ledPanel = null;
        repaint();
    }

    /**
     * Initates the {@link NetworkSettingsTabPanel}.
     */
    private void initNetworkSettingsTabPanel() throws Exception {
        // Builds one SipNetworkDevice per BladeItem in list order. Polling starts every 5000 ms
        // only after the tab panel has received all of them.
        List<NetworkDevice> devices = new LinkedList<NetworkDevice>();
        for (BladeItem item : itemList) {
            devices.add(new SipNetworkDevice(item.bdd, item.su));
        }

        networkSettingsTabPanel.setDevices(devices);
        for (BladeItem item : itemList) {
            item.su.startStateUpdate(5000);
        }
    }

    /*
    * Creates the chassis blade LED labels.
    */
    private void createLedLabels(final ChassisDeviceDescriptor cdd) {
        // Slots are numbered from 1 up to getSlotNum. A slot with no blade gets a black LED and a
        // slot with a blade gets a green one.
        for (int i = 1; i <= cdd.getSlotNum(); i++) {
            String index = String.valueOf(i);
            ChassisLedLabel blade = new ChassisLedLabel(index, i);
            // Clearing the BOLD bit keeps any other style and sets the size to 9 points.
            blade.setFont(blade.getFont().deriveFont(blade.getFont().getStyle() & ~Font.BOLD, 9f));
            blade.setText(index);
            blade.setIconTextGap(1);
            if (cdd.getBladeById(i) == null) {
                blade.setIcon(Bicon.LedBlackSmall.getIcon());
            } else {
                blade.setIcon(Bicon.LedGreenSmall.getIcon());
            }
            String tooltiptxt = "Blade " + index;
            // Click-to-reboot is only added when a chassis has more than one slot. A one-slot
            // chassis gets the plain tooltip and no listener.
            if (cdd.getSlotNum() > 1) { // only chassis with more than one slot can be rebooted, "resetted", selectively
                tooltiptxt = "<html>Blade " + index + "<br>Click to reboot</html>";
                blade.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                blade.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // The slot is read from the clicked label, so one listener body works for
                        // every LED.
                        cdd.reset(((ChassisLedLabel)evt.getComponent()).slot);
                    }
                });
            }
            blade.setToolTipText(tooltiptxt);
            ledPanel.add(blade);
        }
    }

    /**
     * Update gets called by the BettyBrowser.
     *
     * @param o   the observed object
     * @param arg the update argument
     */
    @Override
    @SuppressWarnings("NestedSynchronizedStatement")
    public void update(Observable o, Object arg) {
        // Runs on the BettyBrowser's notifying thread rather than the Swing event thread. It reads
        // and changes the combo box and button directly, so any new Swing work added here follows
        // the same threading.
        if (o.equals(bb)) {
            if (leastSelected == null) {
                // Notices that the connected chassis has dropped off the network. Its serial is
                // kept in leastSelected and the connection is closed through the button, so the
                // button text and state stay in step with what a user click would produce.
                if (!bb.getChassisList().containes(activeChassisComboBox.getSelectedItem())
                        && (state == STATE_SELECTED_AND_CONNECTED)) {
                    leastSelected = activeChassisComboBox.getSelectedItem().getChassisSnr();
                    if (connectToggleBtn.isSelected()) {
                        connectToggleBtn.doClick();
                    }
                }
            } else {
                // Once a chassis with the remembered serial reappears in the combo box, the serial
                // is cleared before setPreSelection runs. setPreSelection clicks connect, which
                // can lead back into update, and the cleared field keeps that from reconnecting
                // twice.
                ChassisDeviceDescriptor cdd = bb.getChassisList().getByChassisSnr(leastSelected);
                if (cdd != null && activeChassisComboBox.containesItem(cdd)) {
                    String tmp = leastSelected;
                    leastSelected = null;
                    setPreSelection(tmp);
                }
            }
        }
    }

    /**
     * A JLabel holding a reference to a chassis slot.
     */
    private class ChassisLedLabel extends JLabel {

        public final int slot;

        public ChassisLedLabel(String text, int slot) {
            super(text);
            this.slot = slot;
        }
    }


    /**
     * Handles PropertyChangeEvents of the messages "selchanged", "msgshow" and
     * "msgremove".
     *
     * @param evt the PropertyChangeEvent containing the message
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        // Property names are matched by prefix, so for example "selchanged..." also counts as a
        // selection change.
        if (evt.getPropertyName().startsWith("selchanged")) { // selection changed
            checkState();
        } else if (evt.getPropertyName().startsWith("msgshow")) { // to show messages
            showStatusMessage(String.valueOf(evt.getNewValue()));
        } else if (evt.getPropertyName().startsWith("msgremove")) { // to remove messages
            removeStatusMessage();
        } else if ((chassisSettingsInfoPanel != null) && (chassisSettingsInfoPanel.getFactoryMode())) {
            showStatusMessage("Unknown propertyChange received on NetworSettingsCommPanel.");
        }
    }

    /**
     * Shows a status message in the {@link #statusLabel}.
     *
     * @param msg the String to show
     */
    private void showStatusMessage(String msg) {
        startStatusMessageTimer(); // start timer to clear status message after a certain amount of time
        statusLabel.setText(msg);
    }

    /**
     * Removes current status message from the {@link #statusLabel}.
     */
    private void removeStatusMessage() {
        statusLabel.setText(" ");
    }

    /**
     * Starts a Thread which clears {@link #statusLabel}'s text after a certain
     * amount of time defined by {@link #SHOW_STATUS_MESSAGE_TIME}.
     */
    private void startStatusMessageTimer() {
        // Only one clearing thread is kept. Interrupting the previous one stops it from blanking
        // the message that is about to be shown.
        if (clearStatusMessageThread != null) {
            clearStatusMessageThread.interrupt();
            clearStatusMessageThread = null;
        }

        clearStatusMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 15000 ms the label is reset to a single space. An interrupt ends the
                    // sleep early, so a newer message keeps its full time on screen.
                    Thread.sleep(SHOW_STATUS_MESSAGE_TIME);
                    removeStatusMessage();
                    // This clears the shared field from the timer thread. A newer thread stored
                    // there just before this runs would lose its reference, and then it could not
                    // be interrupted.
                    clearStatusMessageThread = null;
                } catch (InterruptedException e) {
                    // msgCounter is never incremented here, so every log line reports the same
                    // number.
                    System.err.println("NetworkSettingsCommPanel_ClearStatusMessageThread " + msgCounter + "  has been terminated");
                }
            }
        }, "NetworkSettingsCommPanel_ClearStatusMessageThread");

        clearStatusMessageThread.start();
    }

    /**
     * Connects this panel to the selected chassis, to update settings.
     *
     * @return <code>true</code> if successful, <code>false</code> if an error
     * occured
     */
    private boolean connectChassis(ChassisDeviceDescriptor cdd) {
        // The master blade is added to itemList first and also feeds chassisSettingsInfoPanel. The
        // loop below then skips any blade with the same device number so it is not added twice.
        try {
            final SortedSet<BettyDeviceDescriptor> bddList = cdd.getBlades();
            final BettyDeviceDescriptor masterBlade = cdd.getMasterBlade();
            
            final StateUpdate masterStateUpdate = new StateUpdate(masterBlade.getIPString());
            addAllMnemos(masterStateUpdate);
            itemList.add( new BladeItem(masterBlade, masterStateUpdate ));
            chassisSettingsInfoPanel.setChassisDescriptor(cdd);
            chassisSettingsInfoPanel.setStateUpdate(masterStateUpdate);
            chassisSettingsInfoPanel.setFactoryMode(GlobalSettings.isManufacturingMode());
            
            for (BettyDeviceDescriptor bc : bddList) {
                if (bc.getDeviceNumber() == masterBlade.getDeviceNumber()) {
                    continue;
                }

                final StateUpdate bladeStateUpdate = new StateUpdate(bc.getIPString());
                addAllMnemos(bladeStateUpdate);
                itemList.add( new BladeItem(bc, bladeStateUpdate));
            }
            
            initNetworkSettingsTabPanel();

            // wait a bit for the StateUpdates to be initiated
            Thread.sleep(1000);

            createLedLabels(cdd);

            networkSettingsTabPanel.setChassisLabels(ledPanel);

            // The label whose text is "1" is handed to the info panel. Both return paths give
            // true, so a chassis without slot 1 still counts as connected.
            for (Component l : ledPanel.getComponents()) {
                if (((JLabel) l).getText().equalsIgnoreCase("1")) { // always use blade "1" for general updates like cbr and csn
                    chassisSettingsInfoPanel.setChassisLabel((JLabel) l);
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            System.err.println("Error while trying to initate StateUpdates.");
            return false;
        }
    }

    /*
     * Add all mnemonics to the StateUpdate supplied
     */
    private void addAllMnemos(StateUpdate su) {
        addChassisMnemosToStateUpdate(su);
    }

    /*
     * Add chassis server mnemonics to state update
     */
    private void addChassisMnemosToStateUpdate(StateUpdate su) {
        // Registers the chassis mnemonics with a second argument of 2, or 0 for cbr. Only csn,
        // cnm, cbr and cbx are queued for polling, so ciw is registered but not requested.
        su.addParameter("csn", 2);
        su.addParameter("cnm", 2);
        su.addParameter("cbr", 0);
        su.addParameter("cbx", 2);
        su.addParameter("ciw", 2);

        su.addToUpdate("[?csn]");
        su.addToUpdate("[?cnm]");
        su.addToUpdate("[?cbr]");
        su.addToUpdate("[?cbx]");
    }

    /**
     * Connects this panel to the selected betty box, to update network
     * settings.
     *
     * @return <code>true</code> if successful, <code>false</code> if an error
     * occured
     */
    private boolean connectNetwork(LinkedList<BettyDeviceDescriptor> sips) {
        try {
            for (BettyDeviceDescriptor bc : sips) {
                // SIP StateUpdates get no mnemonics here, unlike the chassis blades.
                StateUpdate tmp = new StateUpdate(bc.getIPString());
                itemList.add( new BladeItem(bc, tmp));
            }
            initNetworkSettingsTabPanel();
            return true;
        } catch (Exception e) {
            System.err.println("Error while trying to initate StateUpdates.");
            return false;
        }
    }

    /**
     * Applies a state change to the GUI.
     *
     * @param connBtnEnabled         set to <code>true</code> to enable the
     * connect button
     * @param chassisComboEnabled    set to <code>true</code> to enable the
     * ChassisSelectorComboBox
     * @param panelsEnabled          set to <code>true</code> to enable the
     * panels
     * @param tooltipText            the tooltipText to show on the
     * chassisSelectedIconLabel
     * @param icon                   the image to show on the
     * chassisSelectedIconLabel
     */
    private void applyStateChange(boolean connBtnEnabled, boolean chassisComboEnabled, boolean panelsEnabled, final String tooltipText, final ImageIcon icon) {
        // Only the chassis window has the combo box, button and info panel to update. The tab
        // panel is updated in both modes.
        if (windowType.equalsIgnoreCase("chassissets")) {
            enableChassisCombo(chassisComboEnabled);
            // Each setter is only called when the value actually changes, which avoids extra
            // enable/disable events on the components.
            if (connectToggleBtn.isEnabled() != connBtnEnabled) {
                connectToggleBtn.setEnabled(connBtnEnabled);
            }
            if (chassisSettingsInfoPanel.isEnabled() != panelsEnabled) {
                chassisSettingsInfoPanel.setEnabled(panelsEnabled);
            }
            chassisSelectedIconLabel.setToolTipText(tooltipText);
            chassisSelectedIconLabel.setIcon(icon);
        }
        if (networkSettingsTabPanel.isEnabled() != panelsEnabled) {
            networkSettingsTabPanel.setEnabled(panelsEnabled);
        }
    }

    /**
     * Handles state changes.
     *
     * @param state the state that is set
     */
    private void changeState(int state) {
        // Applying the same state twice does nothing, so the GUI is only touched when the state
        // really changes.
        if (this.state == state) {
            return;
        }

        this.state = state;

        switch (this.state) {
            case STATE_NO_CHASSIS_FOUND:
                applyStateChange(false, false, false, STATE_NO_CHASSIS_FOUND_TEXT, disconnIcon);
                break;
            case STATE_NONE_SELECTED:
                applyStateChange(false, true, false, STATE_NONE_SELECTED_TEXT, warningHintIcon);
                break;
            case STATE_SELECTED_AND_CONNECTED:
                applyStateChange(true, false, true, STATE_SELECTED_AND_CONNECTED_TEXT, emptyIcon);
                break;
            case STATE_SELECTED_AND_NOT_CONNECTED:
                applyStateChange(true, true, false, STATE_SELECTED_AND_NOT_CONNECTED_TEXT, emptyIcon);
                break;
            case STATE_UNSELECTED_AND_CONNECTED:
                applyStateChange(true, true, true, STATE_UNSELECTED_AND_CONNECTED_TEXT, warningHintIcon);
                break;
            case STATE_NETWORK_SETTINGS_MODE:
                // Network mode shows only the tab panel, enabled. The tooltip and icon are passed
                // as null, but they are ignored because this is not the chassis window.
                applyStateChange(false, false, true, null, null);
                break;
        }
    }

    /**
     * Checks this window's availible state, and calls {@link #changeState(int)}
     * according to the current selections and successful connects/disconnects.
     */
    private void checkState() {
        int newState = state;
        if (windowType.equalsIgnoreCase("chassissets")) {
            // State is derived from whether a chassis is listed, whether one is selected (non-null
            // and with non-empty text), and whether any StateUpdates exist. For example, a listed
            // chassis with no StateUpdates is shown as SELECTED_AND_NOT_CONNECTED if one is
            // selected, and NONE_SELECTED otherwise.
            boolean noChassis = activeChassisComboBox.isEmpty();
            boolean chassisSelected = (activeChassisComboBox.getSelectedItem() != null) && !String.valueOf(activeChassisComboBox.getSelectedItem()).isEmpty();
            boolean noSU = itemList.isEmpty();
            if (noChassis && !noSU) {
                newState = STATE_UNSELECTED_AND_CONNECTED;
            } else if (noChassis) {
                newState = STATE_NO_CHASSIS_FOUND;
            } else if (!noChassis && noSU && chassisSelected) {
                newState = STATE_SELECTED_AND_NOT_CONNECTED;
            } else if (!noChassis && noSU) {
                newState = STATE_NONE_SELECTED;
            } else if (!noChassis && !noSU) {
                newState = STATE_SELECTED_AND_CONNECTED;
            }
        }
        changeState(newState);
    }

    /**
     * Enables or disables {@link #activeChassisComboBox}.
     *
     * @param enable <code>true</code> to enable the ComboBox,
     * <code>false</code> to disable it
     */
    private void enableChassisCombo(boolean enable) {
        if (activeChassisComboBox.isEnabled() != enable) {
            activeChassisComboBox.setEnabled(enable);
        }
    }

    /**
     * Disconnects from all Bettys/Sips.
     *
     * @return <code>true</code> if sucessful, <code>false</code> if an error
     * occured
     */
    private boolean disconnectAll() {
        try {
            if (windowType.equalsIgnoreCase("chassissets")) {
                // The LED labels are rebuilt on every connect, so they are removed here to avoid
                // duplicates.
                Component[] comps = ledPanel.getComponents();
                for (Component c : comps) {
                    c.setVisible(false);
                    ledPanel.remove(c);
                    c = null;
                }

                chassisSettingsInfoPanel.quit();
                chassisSettingsInfoPanel.setConnected(false);
            }
            networkSettingsTabPanel.quit();

            // Every StateUpdate is stopped before the list is cleared. An empty list afterwards is
            // what checkState reads as disconnected.
            for (BladeItem bi : itemList) {
                bi.su.quit();
            }
            itemList.clear();

            return true;
        } catch (Exception e) {
            System.err.println("Error while trying to quit StateUpdates.");
            return false;
        }
    }

    /**
     * Shut downs this window by disconnecting all connected devices.
     *
     * @see Shutdown#quit()
     */
    @Override
    public void quit() {
        // Fails if setBettyBrowser was never called, because bb is still null.
        bb.deleteObserver(this);
        disconnectAll();
    }

    private void initComponents() {
        centerPanel = new JPanel();
        networkSettingsTabPanel = new NetworkSettingsTabPanel(parent);
        bottomPanel = new JPanel();
        statusLabel = new JLabel();
        ledPanel = new JPanel();
        chassisBackPanel = new JPanel();
        topPanel = new JPanel();
        connectToggleBtn = new JToggleButton();
        activeChassisComboBox = new ChassisSelectorComboBox();
        chassisSelectedIconLabel = new JLabel();
        chassisSettingsInfoPanel = new ChassisSettingsInfoPanel();

        setMaximumSize(new Dimension(Integer.MAX_VALUE, 425));
        setMinimumSize(new Dimension(525, 425));
        setPreferredSize(new Dimension(525, 425));
        setLayout(new BorderLayout());

        centerPanel.setLayout(new GridBagLayout());

        networkSettingsTabPanel.setBorder(BorderFactory.createTitledBorder("Network Settings"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        centerPanel.add(networkSettingsTabPanel, gridBagConstraints);

        add(centerPanel, BorderLayout.CENTER);

        bottomPanel.setLayout(new GridBagLayout());

        statusLabel.setFont(statusLabel.getFont().deriveFont(10f));
        statusLabel.setText(" ");
        statusLabel.setBorder(BorderFactory.createEtchedBorder(Color.white, null));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        bottomPanel.add(statusLabel, gridBagConstraints);

        ledPanel.setLayout(new GridLayout(1, 0, 3, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        bottomPanel.add(ledPanel, gridBagConstraints);

        add(bottomPanel, BorderLayout.SOUTH);

        chassisBackPanel.setLayout(new GridBagLayout());

        topPanel.setLayout(new GridBagLayout());

        connectToggleBtn.setText(CONNECT);
        connectToggleBtn.setEnabled(false);
        connectToggleBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                connectToggleBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        topPanel.add(connectToggleBtn, gridBagConstraints);

        activeChassisComboBox.setEnabled(false);
        activeChassisComboBox.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                activeChassisComboBoxPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        topPanel.add(activeChassisComboBox, gridBagConstraints);

        chassisSelectedIconLabel.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png")));
        chassisSelectedIconLabel.setToolTipText(STATE_NO_CHASSIS_FOUND_TEXT);
        chassisSelectedIconLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        topPanel.add(chassisSelectedIconLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 5, 0, 5);
        chassisBackPanel.add(topPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        chassisBackPanel.add(chassisSettingsInfoPanel, gridBagConstraints);

        add(chassisBackPanel, BorderLayout.NORTH);

    }

    /*
     * Private reference to a chassis that became unavailable. Used to reconnect
     * to chassis once re-inserted
     */
    private volatile String leastSelected = null;

    private void connectToggleBtnActionPerformed(ActionEvent evt) {
        // The button's selected state has already flipped when this runs, so selected means the
        // user asked to connect. The result of connectChassis is ignored, and the label changes
        // either way.
        if (connectToggleBtn.isSelected()) {
            connectChassis(activeChassisComboBox.getSelectedItem());
            connectToggleBtn.setText(DISCONNECT);
            activeChassisComboBox.browseSIPs(false);
        } else {
            disconnectAll();
            connectToggleBtn.setText(CONNECT);
            activeChassisComboBox.browseSIPs(true);
        }
        checkState();
    }

    private void activeChassisComboBoxPropertyChange(PropertyChangeEvent evt)//GEN-FIRST:event_activeChassisComboBoxPropertyChange
    {//GEN-HEADEREND:event_activeChassisComboBoxPropertyChange
        handlePropertyChanges(evt);
    }//GEN-LAST:event_activeChassisComboBoxPropertyChange

    /**
     * Action for toggling the ChassisSettingsInfoPanel's mode from user to
     * factory.
     */
    AbstractAction activateFactoryModeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (chassisSettingsInfoPanel.getFactoryMode()) {
                chassisSettingsInfoPanel.setFactoryMode(false);
            } else {
                chassisSettingsInfoPanel.setFactoryMode(true);
            }
        }
    };
    // Variables declaration //GEN-BEGIN:variables
    /**
     * A selector for the available EtherTestbox chassis in the network.
     */
    private ChassisSelectorComboBox activeChassisComboBox;
    /**
     * JPanel at the bottom of this window holding a status JLabel and LEDs.
     */
    private JPanel bottomPanel;
    /**
     * JPanel in the center holding this window's main features.
     */
    private JPanel centerPanel;
    /**
     * JPanel in the north area of this window holding the JPanels and buttons
     * to control the EtherTestbox chassis.
     */
    private JPanel chassisBackPanel;
    /**
     * An icon label indicating if an EtherTestbox chassis is selected and
     * connected.
     */
    private JLabel chassisSelectedIconLabel;
    /**
     * A panel containing components for interacting with EtherTestbox chassis
     * settings.
     */
    private ChassisSettingsInfoPanel chassisSettingsInfoPanel;
    /**
     * A button to connect and disconnect the chassis.
     */
    private JToggleButton connectToggleBtn;
    /**
     * A JPanel holding LEDs representing EtherTestbox chassis InBlades.
     */
    private JPanel ledPanel;
    /**
     * A panel showing the Ethernet/IP settings of all available InBlades in the
     * chassis.
     */
    private NetworkSettingsTabPanel networkSettingsTabPanel;
    /**
     * A JLabel showing status text messages.
     */
    private JLabel statusLabel;
    /**
     * JPanel in the North containing JPanels and buttons to control the
     * EtherTestbox chassis.
     */
    private JPanel topPanel;

    private void createKeyBindings() {
        InputMap imap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
        // Ctrl+Shift+Alt+F toggles factory mode anywhere in the focused window.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "factoryMode");
        ActionMap amap = this.getActionMap();
        amap.put("factoryMode", activateFactoryModeAction);
    }

    /**
     * Sets the BettyBrowser.
     *
     * @param bb the BettyBrowser to set
     */
    public void setBettyBrowser(BettyBrowser bb) {
        this.bb = bb;
        // The panel stays registered as an observer until quit removes it.
        this.bb.addObserver(this);
        if (windowType.equalsIgnoreCase("chassissets")) {
            activeChassisComboBox.setSIPBrowser(bb);
        }
    }

    /**
     * Sets the {@link ChassisSettingsInfoPanel}'s XPortHandler.
     *
     * @param xpHandler the XPortHandler to set
     */
    public void setXPortHandler(XPortHandler xpHandler) {
        chassisSettingsInfoPanel.setXPortHandler(xpHandler);
    }

    /**
     * Sets the chassisID of an EtherTestbox chassis to the
     * {@link #activeChassisComboBox} to preselect it.
     *
     * @param chassisID the chassisID to use
     */
    public void setPreSelection(String chassisID) {
        // Selects the chassis and then clicks connect. If the button was already selected, that
        // click disconnects instead.
        activeChassisComboBox.selectChassis(chassisID);
        checkState();
        connectToggleBtn.doClick();
    }
    /**
     * Sets certain SIPs to control their NetworkSettings.
     *
     * @param ip the semicolon-separated IP Strings of the SIPs to control
     */
    public void setSelection(String ip) {
        // Only devices returned by getAddressList with the filter {7} can match. Addresses are
        // compared case-insensitively, and an address that matches nothing is skipped.
        String[] addresses = ip.split(";");
        LinkedList<BettyDeviceDescriptor> sips = new LinkedList<BettyDeviceDescriptor>();
        List<BettyDeviceDescriptor> betty = bb.getAddressList(new int[]{7});
        for (String str : addresses) {
            for (BettyDeviceDescriptor bc : betty) {
                if (str.equalsIgnoreCase(bc.getIPString())) {
                    sips.add(bc);
                }
            }
        }
        setSelection(sips);
    }

    /**
     * Sets a certain SIP to control its NetworkSettings.
     *
     * @param bc the BettyDeviceDescriptor of the SIP to control
     */
    public void setSelection(BettyDeviceDescriptor bc) {
        LinkedList<BettyDeviceDescriptor> sips = new LinkedList<BettyDeviceDescriptor>();
        sips.add(bc);
        setSelection(sips);
    }

    /**
     * Sets certain SIPs to control their NetworkSettings.
     *
     * @param sips the LinkedList of BettyDeviceDescriptors of the SIPs to control
     */
    public void setSelection(LinkedList<BettyDeviceDescriptor> sips) {
        connectNetwork(sips);
    }

    /**
     * Sets a certain chassis to control.
     *
     * @param cdd the ChassisDeviceDescriptor of the chassis to control
     */
    public void setSelection(ChassisDeviceDescriptor cdd) {
        // Calls itself with the same argument, so every call recurses until the stack overflows;
        // no chassis is selected through this overload.
        setSelection(cdd);
    }

    /**
     * Returns the WindowType this NetworkSetCommPanel is used by.
     *
     * @return a String containing the WindowType this panel is currently used
     *         by.
     */
    public String getWindowType() {
        return this.windowType;
    }

    /**
     * Internal class used to keep selected SIPs organized in a list.
     */
    private class BladeItem {

        StateUpdate su = null;
        BettyDeviceDescriptor bdd = null;

        public BladeItem(BettyDeviceDescriptor bdd, StateUpdate su) {
            this.bdd = bdd;
            this.su = su;
        }

        @Override
        public String toString() {
            return bdd.toString();
        }

        /**
         * Matches a BladeItem against a BettyDeviceDescriptor or a StateUpdate as well as another
         * BladeItem, so itemList.contains or remove can be called with either part. Between two
         * BladeItems the descriptor decides whenever the other item has one, and the StateUpdate
         * is compared only when it has none.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            } else if (o instanceof BettyDeviceDescriptor) {
                return (bdd == null) ? false : ((BettyDeviceDescriptor)o).equals(bdd);
            } else if (o instanceof StateUpdate) {
                return (su == null) ? false : ((StateUpdate) o).equals(su);
            } else if (o instanceof BladeItem) {
                BladeItem other = (BladeItem) o;
                if (other.bdd != null) {
                    return (bdd == null) ? false : other.bdd.equals(bdd);
                } else if (other.su != null) {
                    return (su == null) ? false : other.su.equals(su);
                } else {
                    return false;
                }
            } else {
                // Hands the comparison to the other object's equals, so the result for any other
                // type depends entirely on that type's implementation.
                return o.equals(this);
            }
        }

        /**
         * Combines both fields, while equals may match on only one of them, so two items that are
         * equal by descriptor can still hash differently.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + (this.su != null ? this.su.hashCode() : 0);
            hash = 97 * hash + (this.bdd != null ? this.bdd.hashCode() : 0);
            return hash;
        }
    }
}
