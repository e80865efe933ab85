/*
 * Shows one NetworkDevice as a single row: a connection icon, the IP address, an editable name
 * field, a reboot indicator, and revert and apply buttons. The panel observes the device, and
 * device notifications carrying a string code refresh the reboot and connection state and then the
 * name ("dnm") or IP ("dip"/"uip"). Reboot events from the chassis device switch the icon to a
 * blue LED; a background thread waits ten seconds, then restores the state on the event thread.
 * quit must be called to unregister from both the device and the chassis device.
 */
package wellerix.panels;

import com.j3d.generics.utils.GuiUtils;
import com.j3d.gui.image.Bicon;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;

public class DeviceNamePanel extends javax.swing.JPanel implements NetworkSettings, Observer,
        PropertyChangeListener {

    /**
     * Last name read from the device; revert restores it, apply compares against it, and the
     * revert tooltip shows it.
     */
    private String currentName = "";

    private String currentIP = "";
    /**
     * Starts false, so the first setConnected(true) passes the unchanged-value check and updates
     * icon and buttons.
     */
    private boolean connected = false;
    private final NetworkDevice device;
    private ImageIcon okIcon;
    private ImageIcon rbtIcon;
    private ImageIcon offlineIcon;
    private JLabel chassisLabel;

    /**
     * Class constructor.
     */
    public DeviceNamePanel(NetworkDevice device) {
        this.device = device;
        init();
    }

    /**
     * Basic initialization method. Builds the components and registers the listeners.
     */
    private void init() {
        // initComponents must run first because it creates rbtBtn and rbtLabel, which
        // initRebootLabel uses.
        initComponents();
        initRebootLabel();
        applyDevice();

        if (device != null && device.getChassisDevice() != null) {
            device.getChassisDevice().addPropListener(this);
        }
    }

    /**
     * java.util.Observable ignores an observer it already holds, so calling this again does not
     * cause duplicate updates.
     */
    public void applyDevice() {
        device.addObserver(this);
    }

    /**
     * Inits and adds the reboot indicator and hides it initially.
     */
    private void initRebootLabel() {
        // The reboot label lives inside rbtBtn, which stays hidden until checkToReboot is passed
        // true.
        rbtBtn.add(rbtLabel);
        rbtBtn.setVisible(false);
    }


    /**
     * Handles if this panel applies to one of the observed properties.
     *
     * @param evt
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        boolean newMsg = false;
        String txt = "Rebooting...";

        // "rebooting" carries an Integer device number and only affects the panel whose device has
        // that number, e.g. a value of 3 triggers only the row for device 3; "rebootingall"
        // triggers every panel.
        if (evt.getPropertyName().equalsIgnoreCase("rebooting")) {
            if (((Integer) evt.getNewValue()).intValue() == device.getDeviceNumber()) {
                newMsg = true;
            }
        } else if (evt.getPropertyName().equalsIgnoreCase("rebootingall")) {
            newMsg = true;
        }

        if (newMsg) {
            connIconLabel.setToolTipText("Rebooting...");
            connIconLabel.setIcon(Bicon.LedBlueSmall.getIcon());
            backPanel.doLayout();
            startRebootThread();
            firePropertyChange("msgshow", null, "Rebooting " + txt);
        }
    }

    private void startRebootThread() {
        // Each reboot event starts its own thread, which sleeps 10000 ms (10 s) and then hands the
        // restore to invokeLater, because Swing components must be updated on the event dispatch
        // thread.
        Thread rebootThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            connIconLabel.setToolTipText(null);
                            updateConnectionState();

                            checkToReboot(device.isRebootRequired());
                            backPanel.repaint();
                            repaint();
                        }
                    });
                } catch (InterruptedException ex) {
                    // If interrupted, only a message is printed; the restore step is skipped and
                    // the blue icon stays until the next state change.
                    System.out.println("InterruptedException in " + NetworkSettingsPanel.class.getSimpleName()+" while waiting for blade to reboot");
                }
            }
        });
        rebootThread.start();
    }

    /**
     * Updates the connection state of the device
     */
    private void updateConnectionState() {
        // Connected shows the connected icon and the device's reboot flag; disconnected shows the
        // disconnected icon, turns the chassis label red with an offline tooltip and hides the
        // reboot indicator. The buttons follow the connection state either way.
        if (connected) {
            connIconLabel.setIcon(Bicon.ConnS.getIcon());
            checkToReboot(device.isRebootRequired());
        } else {
            connIconLabel.setIcon(Bicon.DisconnS.getIcon());
            if (chassisLabel != null) {
                chassisLabel.setIcon(offlineIcon);
                chassisLabel.setToolTipText("Blade " + device.getDeviceNumber() + " is offline");
            }
            checkToReboot(false);
        }
        enableBtns(connected);
    }


    /**
     * Enables or disables all apply/revert buttons
     *
     * @param enable true to enable the buttons
     */
    private void enableBtns(boolean enable) {
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }

    private void performApply() {
        String name = deviceNameTextField.getText().trim();

        // The comparison ignores case, so changing only the case of the name (e.g. "Blade" to
        // "blade") is never sent. currentName is not changed here; it changes only when the device
        // later reports "dnm".
        if (!currentName.equalsIgnoreCase(name)) {
            device.setDeviceName(name);
        }
    }

    private void checkToReboot(boolean reboot) {
        rbtBtn.setVisible(reboot);
    }

    /**
     * Every notification refreshes the reboot and connection state first; a code other than "dnm",
     * "dip" or "uip" does only that.
     */
    private void updateValues(String arg) {
        checkToReboot(device.isRebootRequired());
        setConnected(device.isConnected());

        if (arg.equalsIgnoreCase("dnm")) {
            setDeviceNameText();
        } else if (arg.equalsIgnoreCase("dip") || arg.equalsIgnoreCase("uip")) {
            setIpAddressText();
        }
    }

    /**
     * Applies the device name.
     */
    @Override
    public void apply() {
        performApply();
    }

    /**
     * Reverts back to old settings
     */
    @Override
    public void revert() {
        deviceNameTextField.setText(currentName);
    }

    /**
     * Sets the reference to the chassis label to indicate a required reboot by showing the reboot
     * panel.
     *
     * @param label
     */
    @Override
    public void setChassisLabel(final JLabel label) {
        // Stores the label that reboot-button clicks are forwarded to and that
        // updateConnectionState marks red when the device is offline, then shows the current
        // reboot state.
        chassisLabel = label;

        okIcon = Bicon.LedGreenSmall.getIcon();
        rbtIcon = Bicon.LedYellowSmall.getIcon();
        offlineIcon = Bicon.LedRedSmall.getIcon();
        checkToReboot(device.isRebootRequired());
    }

    /**
     * Returns the identifier of this panel, e.g. the IP of the device
     *
     * @return the IP
     */
    @Override
    public String getIdentifier() {
        // Empty until an IP has been set through setDeviceIP or setIpAddressText.
        return currentIP;
    }

    /**
     * Quits the communication and release the resources
     */
    @Override
    public void quit() {
        if (device != null) {
            device.deleteObserver(this);
            if (device.getChassisDevice() != null) {
                device.getChassisDevice().removePropListener(this);
            }
        }
    }

    @Override
    public void setConnected(final boolean connected) {
        // The early return means the icon and buttons are recomputed only when the state actually
        // changes.
        if (connected == this.connected) {
            return;
        }
        this.connected = connected;
        updateConnectionState();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        deviceNameTextField.setEnabled(enable);
        enableBtns(enable);
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        // Only string arguments from this panel's own device are handled; anything else is
        // ignored.
        if (observable.equals(device) && arg instanceof String) {
            updateValues(String.valueOf(arg));
        }
    }

    private JLabel rbtLabel;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        rbtLabel = FlexCCUtilities.createRebootLabel();
        backPanel = new javax.swing.JPanel();
        deviceNameTextField = new javax.swing.JTextField();
        // The tooltip is built on each hover from currentName, so it always shows the value revert
        // would restore; the plain setToolTipText below registers the button for tooltips.
        revertBtn = new javax.swing.JButton() {
            @Override
            public String getToolTipText(MouseEvent e) {
                return "<html><body><strong>Revert to: </strong><blockquote>" + currentName + "</blockquote></body></html>";
            }
        }
        ;
        applyBtn = new javax.swing.JButton();
        connIconLabel = new javax.swing.JLabel();
        ipLabel = new javax.swing.JLabel();
        rbtBtn = new javax.swing.JButton();

        setDoubleBuffered(false);
        setFocusable(false);
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);
        setLayout(new java.awt.GridBagLayout());

        backPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        backPanel.setOpaque(false);
        backPanel.setLayout(new java.awt.GridBagLayout());

        deviceNameTextField.setText("<unknown>");
        deviceNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                deviceNameTextFieldKeyPressed(evt);
            }
        });

        // Row layout by column: 0 connection icon, 1 IP, 2 name field (the only one that
        // stretches), 4 reboot button, 5 revert, 6 apply.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(deviceNameTextField, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setToolTipText("Revert name to ...");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(revertBtn, gridBagConstraints);

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new name to the device.");
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(applyBtn, gridBagConstraints);

        connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png")));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        backPanel.add(connIconLabel, gridBagConstraints);

        ipLabel.setText("<unknown>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        backPanel.add(ipLabel, gridBagConstraints);

        // A fixed IP width of 100 keeps the name field from shifting as the IP text changes
        // length.
        GuiUtils.setFixedWidth(ipLabel, 100);

        // Bold, and one point smaller than the default button font.
        rbtBtn.setFont(rbtBtn.getFont().deriveFont(rbtBtn.getFont().getStyle() | java.awt.Font.BOLD, rbtBtn.getFont().getSize() - 1));
        rbtBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        rbtBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rbtBtnMouseClicked(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        backPanel.add(rbtBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        add(backPanel, gridBagConstraints);
    }

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {
        performApply();
        firePropertyChange("msgshow", null, "New name for SIP " + currentIP + " has been applied");
    }

    private void deviceNameTextFieldKeyPressed(java.awt.event.KeyEvent evt) {
        // Enter goes through applyBtn.doClick, so it takes the same path as a click; while the
        // button is disabled, doClick fires no action.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            applyBtn.doClick();
        }
    }

    private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {
        revert();
    }

    private void rbtBtnMouseClicked(java.awt.event.MouseEvent evt) {
        // With a chassis label, the click is converted to its coordinates and dispatched to it so
        // that label's own mouse handling runs; without one, the device is reset directly through
        // the chassis device.
        if (chassisLabel != null) {
            chassisLabel.dispatchEvent(SwingUtilities.convertMouseEvent(evt.getComponent(), evt,
                    chassisLabel));
        } else if (device.getChassisDevice() != null) {
            device.getChassisDevice().reset(device.getDeviceNumber());
        }
    }

    private javax.swing.JPanel backPanel;
    private javax.swing.JButton applyBtn;
    private javax.swing.JLabel connIconLabel;
    private javax.swing.JTextField deviceNameTextField;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JButton rbtBtn;
    private javax.swing.JButton revertBtn;

    /**
     * Sets the IP address shown in the label.
     *
     * @param ipAddr
     */
    public void setDeviceIP(final String ipAddr) {
        // equalsIgnoreCase returns false for null, so a null address is stored and shown.
        if (!currentIP.equalsIgnoreCase(ipAddr)) {
            currentIP = ipAddr;
            ipLabel.setText(currentIP);
        }
    }

    public String getDeviceIP() {
        return currentIP;
    }

    private void setDeviceNameText() {
        String devName = device.getDeviceName();

        // Check if old name is the same as the new
        if (!currentName.equalsIgnoreCase(devName)) {
            // currentName updates even when the field is left alone, so revert and apply work
            // against the device's latest name.
            currentName = devName;

            // Only change text field if not focus and if names didn't match
            if (!deviceNameTextField.hasFocus() && !deviceNameTextField.getText().trim().equalsIgnoreCase(devName)) {
                deviceNameTextField.setText(currentName);
            }
        }
    }

    /**
     * Updates the field and label for the IP address.
     */
    public void setIpAddressText() {
        String ip;

        // With DHCP the address currently in use is shown, otherwise the manually configured one;
        // the label changes only when this differs from currentIP, ignoring case.
        if (device.isDhcpEnabled()) {
            ip = device.getCurrentIPString();
        } else {
            ip = device.getManualIPString();
        }

        if (!currentIP.equalsIgnoreCase(ip)) {
            currentIP = ip;
            ipLabel.setText(currentIP);
        }
    }

    /**
     * Returns the last name reported by the device, not whatever is currently typed in the field.
     */
    public String getDeviceNameText() {
        return currentName;
    }
}
