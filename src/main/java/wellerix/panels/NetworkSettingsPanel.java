package wellerix.panels;

import com.j3d.generics.utils.GuiUtils;
import com.j3d.gui.components.ComponentTitledBorder;
import com.j3d.gui.image.Bicon;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

import zennotra.tb2basics.FlexCCUtilities;

/**
 * The purpose of this panel is to display and edit the network settings of a SIP device.
 * <p>
 * The <code>NetworkDevice</code> interface is used to contain all of the user accessible network configuration fields.
 * This panel requires a device in order to be fully functional.
 * </p>
 * @see NetworkDevice
 */
public class NetworkSettingsPanel extends javax.swing.JPanel implements NetworkSettings, Observer, PropertyChangeListener {

    /**
     * Combo box index of the manual network configuration.
     */
    public static final int MANUAL = 0;
    /**
     * Combo box index of the dhcp configuration, where the network address is dynamically loaded onto the device.
     */
    public static final int DHCP = 1;
    //expanded/collapsed state of the settings panel
    private final AtomicBoolean panelState = new AtomicBoolean(true);
    private final boolean expanded = true;
    private final boolean collapsed = false;
    private ComponentTitledBorder cborder;
    /**
     * Horizontal size is 4 pixels per side and vertical size is 2, the same as the two coloured
     * borders (0+1+3 = 4 and 2). Swapping borders therefore never moves the layout.
     */
    private final EmptyBorder okBorder = new EmptyBorder(2, 4, 2, 4);
    /**
     * Yellow side bars mark a device that needs a reboot; see checkToReboot.
     */
    private final CompoundBorder rbtBorder = BorderFactory.createCompoundBorder(
            new EmptyBorder(2, 0, 2, 0),
            BorderFactory.createCompoundBorder(new EmptyBorder(0, 1, 0, 1),
            new MatteBorder(0, 3, 0, 3, Color.yellow)));
    /**
     * Red side bars for the offline state.
     */
    private final CompoundBorder offBorder = BorderFactory.createCompoundBorder(new EmptyBorder(2, 0, 2, 0),
            BorderFactory.createCompoundBorder(new EmptyBorder(0, 1, 0, 1),
            new MatteBorder(0, 3, 0, 3, Color.red)));
    private String currentName = "";
    private String deviceNumber = "";
    private boolean connected = false;
    private final NetworkDevice device;
    private ImageIcon okIcon, rbtIcon, offlineIcon;
    private JLabel chassisLabel;
    private String click = "";
    private javax.swing.JButton applyBtn;
    private javax.swing.JPanel backPanel;
    private javax.swing.JPanel btnsPanel;
    private javax.swing.JPanel configApplyPanel;
    private javax.swing.JLabel configurationLabel;
    private javax.swing.JLabel connIconLabel;
    private wellerix.panels.FlexCCIPPanel defaultGateway;
    private javax.swing.JLabel defaultGatewayLabel;
    private javax.swing.JComboBox dhcpCombo;
    private javax.swing.JPanel genSettingsPanel;
    private wellerix.panels.FlexCCIPPanel ipAddress;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JPanel ipPanel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JButton rbtBtn;
    private javax.swing.JLabel rbtLabel;
    private javax.swing.JButton revertBtn;
    private javax.swing.JButton showHideBtn;
    private wellerix.panels.FlexCCIPPanel subnetMask;
    private javax.swing.JLabel subnetMaskLabel;

    /**
     * Class Constructor.
     * <p>
     * The panel may be passed any network device, as long as it implements <code>NetworkDevice</code>.
     * </p>
     * 
     * @param device the NetworkDevice of the remote device. This cannot be null. 
     */
    public NetworkSettingsPanel(NetworkDevice device) {
        this.device = device;
        init();
    }

    private void init() {
        initComponents();
        initRebootLabel();
        TitledBorder border;
        // The generated layout sets a TitledBorder here. The fallback keeps the wrapping below
        // from failing if that border is ever changed to another type.
        if (backPanel.getBorder() instanceof TitledBorder) {
            border = (TitledBorder) backPanel.getBorder();
        } else {
            border = BorderFactory.createTitledBorder("unknown");
        }
        // Wraps the generated titled border so that connIconLabel becomes the title.
        // Justification, colour, font and text are copied over so the title looks the same as the
        // generated one, but now also shows the connection icon.
        cborder = new ComponentTitledBorder(border.getBorder(), connIconLabel, backPanel);
        cborder.setTitleJustification(border.getTitleJustification());
        cborder.setTextColor(border.getTitleColor());
        connIconLabel.setFont(border.getTitleFont());
        connIconLabel.setText(border.getTitle());
        backPanel.setBorder(cborder);
        // Registers this panel as an observer before the fields are filled, so updates sent after
        // this point are not missed. Then fills the address fields from the device for the
        // selected mode.
        applyDevice();
        applyDhcpSelection();
        // deviceNumber stays empty when the device has no chassis name. The border title then
        // leaves out the " | number" part, and reboot messages show "Device " with no number after
        // it.
        if (!device.getChassisName().isEmpty()) {
            deviceNumber = String.valueOf(device.getDeviceNumber());
        }

        setDeviceName(device.getDeviceName());
        // The chassis is optional. When present, it sends "rebooting" and "rebootingall" events to
        // this panel until quit() removes the listener.
        if (device.getChassisDevice() != null) {
            device.getChassisDevice().addPropListener(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean newMsg = false;
        String txt = "";
        // Property names are compared ignoring case. For "rebooting", the new value must be an
        // Integer holding a device number; only the matching device reacts. "rebootingall" affects
        // every panel.
        if (evt.getPropertyName().equalsIgnoreCase("rebooting")) {
            if (((Integer) evt.getNewValue()).intValue() == device.getDeviceNumber()) {
                newMsg = true;
                txt = "Device " + deviceNumber;
            }
        } else if (evt.getPropertyName().equalsIgnoreCase("rebootingall")) {
            newMsg = true;
            txt = "all devices";
        }
        if (newMsg) {
            // The blue LEDs and the restore timer are used only once a chassis label has been set.
            // The "msgshow" message is fired either way.
            if (chassisLabel != null) {
                connIconLabel.setToolTipText("Rebooting...");
                connIconLabel.setIcon(Bicon.LedBlueSmall.getIcon());
                chassisLabel.setIcon(Bicon.LedBlueSmall.getIcon());
                chassisLabel.setToolTipText("Rebooting...");
                backPanel.doLayout();
                startRebootThread();
            }
            firePropertyChange("msgshow", null, "Rebooting " + txt);
        }
    }

    private void startRebootThread() {
        // The wait runs off the Swing event thread so the UI does not freeze. The restore step is
        // posted back with invokeLater because Swing components must only be touched on that
        // thread.
        Thread rebootThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 10000 ms, which is 10 seconds, before the panel shows the device state
                    // again.
                    Thread.sleep(10000);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (chassisLabel != null) {
                                chassisLabel.setIcon(Bicon.LedGreenSmall.getIcon());
                            }
                            connIconLabel.setToolTipText(null);
                            updateConnectionState();
                            checkToReboot(device.isRebootRequired());
                            backPanel.repaint();
                            repaint();
                        }
                    });
                } catch (InterruptedException ex) {
                    // If the thread is interrupted, the restore step is skipped and the icons stay
                    // blue until the next state update.
                    System.out.println("InterruptedException in " + NetworkSettingsPanel.class.getSimpleName() + " while waiting for blade to reboot");
                }
            }
        });
        rebootThread.start();
    }

    private void initRebootLabel() {
        rbtBtn.add(rbtLabel);
        rbtBtn.setVisible(false);
    }

    private void expandCollapse(boolean expand) {
        // compareAndSet makes a request for the state already shown do nothing, so the icon and
        // tooltip are set only on a real change.
        if (panelState.compareAndSet(!expand, expand)) {
            if (expand) {
                showHideBtn.setIcon(Bicon.ArrowUp.getIcon());
                showHideBtn.setToolTipText("Collapse");
            } else {
                showHideBtn.setIcon(Bicon.ArrowDown.getIcon());
                showHideBtn.setToolTipText("Expand");
            }
            // Only the gateway and mask panel is hidden. The IP address and the apply controls
            // stay visible.
            genSettingsPanel.setVisible(panelState.get());
        }
    }

    private void updateConnectionState() {
        if (connected) {
            connIconLabel.setIcon(Bicon.ConnS.getIcon());
            checkToReboot(device.isRebootRequired());
        } else {
            connIconLabel.setIcon(Bicon.DisconnS.getIcon());
            // Going offline also clears any yellow reboot border, because checkToReboot(false)
            // below resets it as well. It runs before the offline icon and tooltip are set, so
            // that its ok icon and tooltip do not replace them.
            setBorder(okBorder);
            checkToReboot(false);
            if (chassisLabel != null) {
                chassisLabel.setIcon(offlineIcon);
                String txt = (device != null) ? " " + String.valueOf(device.getDeviceNumber()) : "";
                chassisLabel.setToolTipText("Blade " + txt + " is offline");
            }
        }
        enableBtns(connected);
    }

    private void enableBtns(boolean enable) {
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }

    private void performApply() {
        boolean switched = false;
        // Any index other than 0 (MANUAL) counts as DHCP.
        boolean newDHCP = dhcpCombo.getSelectedIndex() != 0;
        boolean currentDHCP = device.isDhcpEnabled();
        // switched records a mode change. performManualApply then sends all three manual values,
        // even ones that match what the device already reports.
        if (currentDHCP != newDHCP) {
            currentDHCP = newDHCP;
            device.setDhcpEnabled(currentDHCP);
            switched = true;
        }
        // In DHCP mode the manual fields are not sent; the device supplies its own addresses.
        if (!currentDHCP) {
            performManualApply(switched);
        }
    }

    private void checkToReboot(boolean reboot) {
        // The tooltip is rebuilt on every call, starting from the blade number.
        String ttiptxt = "<html><body>Blade " + String.valueOf(device.getDeviceNumber());
        if (!reboot) {
            setBorder(okBorder);
            if (chassisLabel != null) {
                chassisLabel.setIcon(okIcon);
            }
        } else {
            setBorder(rbtBorder);
            if (chassisLabel != null) {
                // If the label's current tooltip already holds the reboot note, the note is not
                // added again and the icon is left unchanged.
                if (!(chassisLabel.getToolTipText().contains("Reboot required!"))) {
                    ttiptxt += "<blockquote>Reboot required!</blockquote>";
                    chassisLabel.setIcon(rbtIcon);
                }
            }
        }
        if (chassisLabel != null) {
            // click holds the "Click to reboot" hint found on the label in setChassisLabel, or is
            // empty.
            chassisLabel.setToolTipText(ttiptxt + click + "</body></html>");
        }
        // The reboot button is shown only while a reboot is required.
        rbtBtn.setVisible(reboot);
    }

    private void performManualApply(boolean switched) {
        // Values are compared ignoring case, so only edited fields are written unless the mode
        // changed.
        if (switched || !device.getManualIPString().equalsIgnoreCase(ipAddress.getControlValue())) {
            device.setManualIPString(ipAddress.getControlValue());
        }
        if (switched || !device.getManualMaskString().equalsIgnoreCase(subnetMask.getControlValue())) {
            device.setManualMaskString(subnetMask.getControlValue());
        }
        if (switched || !device.getManualGateString().equalsIgnoreCase(defaultGateway.getControlValue())) {
            device.setManualGateString(defaultGateway.getControlValue());
        }
    }

    private void applyDhcpSelection() {
        boolean manual = false;
        // Every index other than DHCP, including -1 for no selection, is treated as manual. The
        // fields can be edited only in manual mode.
        if (dhcpCombo.getSelectedIndex() != 1) {
            manual = true;
        }
        ipAddress.setEnabled(manual);
        subnetMask.setEnabled(manual);
        defaultGateway.setEnabled(manual);
        if (manual) {
            // Manual mode shows the stored manual addresses. DHCP mode shows the addresses the
            // device is using now.
            setCurrentManualValues();
        } else {
            setCurrentDHCPValues();
        }
    }

    private void setCurrentManualValues() {
        ipAddress.setControlValue(device.getManualIPString());
        defaultGateway.setControlValue(device.getManualGateString());
        subnetMask.setControlValue(device.getManualMaskString());
    }

    private void setCurrentDHCPValues() {
        ipAddress.setControlValue(device.getCurrentIPString());
        defaultGateway.setControlValue(device.getCurrentGateString());
        subnetMask.setControlValue(device.getCurrentMaskString());
    }

    private void updateValues(String arg) {
        if (device == null) {
            return;
        }
        checkToReboot(device.isRebootRequired());
        setConnected(device.isConnected());
        // Codes are compared ignoring case. An unknown code still refreshes the reboot and
        // connection state above, then changes nothing else.
        if (arg.equalsIgnoreCase("udc")) { // dhcp
            setDhcpEnabled(device.isDhcpEnabled());
        } else if (arg.equalsIgnoreCase("dip")) { //manual device ip
            setManualDeviceIP(device.getManualIPString());
        } else if (arg.equalsIgnoreCase("snm")) { //subnet mask
            setManualSubnetMask(device.getManualMaskString());
        } else if (arg.equalsIgnoreCase("gip")) { //default gateway
            setManualDefaultGateway(device.getManualGateString());
        } else if (arg.equalsIgnoreCase("uip")) { //dhcp device ip
            setDHCPDeviceIP(device.getCurrentIPString());
        } else if (arg.equalsIgnoreCase("usm")) { //subnet mask
            setDHCPSubnetMask(device.getCurrentMaskString());
        } else if (arg.equalsIgnoreCase("uga")) { //default gateway
            setDHCPDefaultGateway(device.getCurrentGateString());
        } else if (arg.equalsIgnoreCase("dnm")) {
            setDeviceName(device.getDeviceName());
        }
    }

    @Override
    /**
     * This will initiate the network settings to be applied to the remote device.
     * This may mean changing a manual address into a DHCP configuration etc.
     */
    public void apply() {
        performApply();
    }

    @Override
    /**
     * This will revert the network settings to the last known configuration 
     * specified by the remote device prior to any changes to it.
     */
    public void revert() {
        // Reverts to the mode stored on the device, not the one shown in the combo, and then
        // reloads the fields for that mode.
        dhcpCombo.setSelectedIndex(device.isDhcpEnabled() ? 1 : 0);
        applyDhcpSelection();
    }

    private void applyDevice() {
        device.addObserver(this);
        if (!device.getChassisName().isEmpty()) {
            deviceNumber = String.valueOf(device.getDeviceNumber());
            setBorderTitle();
        }
    }

    /**
     *
     * @return the NetworkDevice of the remote device.
     */
    public NetworkDevice getDevice() {
        return device;
    }

    /**
     * Specifies which JLabel contains an image that represents the chassis slot of the device.
     * <p>
     * This will allow subsequent updates to this panel to reset this label to an
     * appropriate icon so that it reflects the network state of this panel. For example, if 
     * a user applies a new network setting to the remote device then the validity of this panel
     * is at risk, as such the chassisLabel may be displayed in a yellow 'reboot required' icon.
     * </p>
     * 
     * @param label the label to use as the representative icon of this network panel.
     * @see #checkToReboot(boolean reboot)
     */
    @Override
    public void setChassisLabel(JLabel label) {
        this.chassisLabel = label;
        // The click hint is read once, when the label is set. Changes to the label's tooltip made
        // later are not picked up.
        if (chassisLabel.getToolTipText().contains("Click to reboot")) {
            click = "<br>Click to reboot";
        } else {
            click = "";
        }
        okIcon = Bicon.LedGreenSmall.getIcon();
        rbtIcon = Bicon.LedYellowSmall.getIcon();
        offlineIcon = Bicon.LedRedSmall.getIcon();
        // Brings the new label up to date with the device's current reboot state straight away.
        checkToReboot(device.isRebootRequired());
    }

    /**
     * The name of the remote device that this panel represents.
     * 
     * @return the current name of the device.
     */
    @Override
    public String getIdentifier() {
        return currentName;
    }

    /**
     * Cleans up the current observer of the remote device.
     * This will stop the panel from receiving any updated settings from the device.
     * It will also remove this panel from any further reboot requests notifications.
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

    /**
     * Specifies whether the device is connected or not.
     * 
     * @param connected true is the device is connected else false. If this is false then the apply and revert buttons will be disabled.
     */
    @Override
    public void setConnected(boolean connected) {
        // Repeated reports of the same state are ignored, so the icons and buttons are updated
        // only when the state actually changes.
        if (connected == this.connected) {
            return;
        }
        this.connected = connected;
        updateConnectionState();
    }

    @Override
    /**
     * This will enable and disable all the fields within this panel. If enabled
     * then the fields ability to change device values is also set to true. Otherwise
     * all the fields will be locked.
     * 
     * @param enable true to enable all the fields on this panel else disable them.
     */
    public void setEnabled(boolean enable) {
        // This also enables the buttons even when the device is offline; updateConnectionState
        // sets them again on the next change.
        super.setEnabled(enable);
        ipAddress.setEnabled(enable);
        subnetMask.setEnabled(enable);
        defaultGateway.setEnabled(enable);
        dhcpCombo.setEnabled(enable);
        enableBtns(enable);
    }

    @Override
    /**
     * This is responsible for updating the client side representation of the remote device.
     * It may require updating part of the panel or all of it depending on the object argument
     * received. The following commands are handled:
     * <ul>
     * <li> udc   (get the DHCP state from the device)</li>
     * <li> dip   (get the manual device ip address from the device)</li>
     * <li> uip   (get the current dhcp device ip address from the device)</li>
     * <li> gip   (get the manual default gateway address from the device)</li>
     * <li> uga   (get the current dhcp default gateway address from the device)</li>
     * <li> snm   (get the manual subnet mask address from the device)</li>
     * <li> usm   (get the current dhcp subnet mask address from the device)</li>
     * <li> dnm   (get the name of the device)</li>
     * </ul>
     * 
     * @param o the network device.
     * @param arg the set command
     * 
     */
    public void update(Observable o, Object arg) {
        // Only String commands from this panel's own device are handled. Other observables and
        // argument types are ignored.
        if (o.equals(device)) {
            if (arg instanceof String) {
                System.out.println(device.getCurrentIPString()+" arg: "+arg);
                updateValues(String.valueOf(arg));
            }
        }
    }

    private JButton createRevertButton() {
        return new JButton() {
            @Override
            public String getToolTipText(MouseEvent e) {
                String text = "";
                // The tooltip previews the settings that Revert would bring back. In manual mode
                // it lists the addresses the device is using now; in DHCP mode it lists the stored
                // manual ones.
                int idx = (device.isDhcpEnabled()) ? 1 : 0;
                if (!device.isDhcpEnabled()) {
                    text = "<tr><td>" + ipLabel.getText() + ":</td><td>"
                            + device.getCurrentIPString() + "</td></tr>"
                            + "<tr><td>" + defaultGatewayLabel.getText() + ":</td><td>"
                            + device.getCurrentGateString() + "</td></tr>"
                            + "<tr><td>" + subnetMaskLabel.getText() + ":</td><td>"
                            + device.getCurrentMaskString() + "</td></tr>";
                } else {
                    text = "<tr><td>" + ipLabel.getText() + ":</td><td>"
                            + device.getManualIPString() + "</td></tr>"
                            + "<tr><td>" + defaultGatewayLabel.getText() + ":</td><td>"
                            + device.getManualGateString() + "</td></tr>"
                            + "<tr><td>" + subnetMaskLabel.getText() + ":</td><td>"
                            + device.getManualMaskString() + "</td></tr>";
                }
                return "<html><body><strong>Revert to: </strong><blockquote><table><tr><td>"
                        + configurationLabel.getText() + ":</td><td>" + dhcpCombo.getItemAt(idx)
                        + "</td></tr>"
                        + text + "</table></blockquote></body></html>";
            }
        };
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    // NOTE: Do NOT modify this code. This code may be regenerated by NetBeans at any time.
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        connIconLabel = new javax.swing.JLabel();
        backPanel = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        configApplyPanel = new javax.swing.JPanel();
        configurationLabel = new javax.swing.JLabel();
        dhcpCombo = new javax.swing.JComboBox();
        btnsPanel = new javax.swing.JPanel();
        applyBtn = new javax.swing.JButton();
        revertBtn = createRevertButton();
        jSeparator2 = new javax.swing.JSeparator();
        rbtBtn = new javax.swing.JButton();
        rbtLabel = FlexCCUtilities.createRebootLabel();
        showHideBtn = new javax.swing.JButton();
        ipPanel = new javax.swing.JPanel();
        ipAddress = new wellerix.panels.FlexCCIPPanel();
        ipLabel = new javax.swing.JLabel();
        genSettingsPanel = new javax.swing.JPanel();
        defaultGateway = new wellerix.panels.FlexCCIPPanel();
        defaultGatewayLabel = new javax.swing.JLabel();
        subnetMask = new wellerix.panels.FlexCCIPPanel();
        subnetMaskLabel = new javax.swing.JLabel();

        connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N

        setName("networkSettingsPanel"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        backPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(153, 204, 255), new java.awt.Color(153, 153, 153), new java.awt.Color(0, 51, 102), new java.awt.Color(51, 51, 51)), "SIPName", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        backPanel.setOpaque(false);
        backPanel.setLayout(new java.awt.GridBagLayout());

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        backPanel.add(jSeparator1, gridBagConstraints);

        configApplyPanel.setLayout(new java.awt.GridBagLayout());

        configurationLabel.setFont(configurationLabel.getFont().deriveFont(10.0f));
        configurationLabel.setText("Configuration");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        configApplyPanel.add(configurationLabel, gridBagConstraints);

        dhcpCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Manual IP", "Use DHCP" }));
        dhcpCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dhcpComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        configApplyPanel.add(dhcpCombo, gridBagConstraints);

        btnsPanel.setLayout(new java.awt.GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        btnsPanel.add(applyBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        btnsPanel.add(jSeparator2, gridBagConstraints);

        rbtBtn.setFont(rbtBtn.getFont().deriveFont(rbtBtn.getFont().getStyle() | java.awt.Font.BOLD, rbtBtn.getFont().getSize()-1));
        rbtBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        rbtBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rbtBtnMouseClicked(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        btnsPanel.add(rbtBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        configApplyPanel.add(btnsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        configApplyPanel.add(rbtLabel, gridBagConstraints);

        showHideBtn.setToolTipText("Collapse");
        showHideBtn.setContentAreaFilled(false);
        showHideBtn.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        showHideBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showHideBtn.setIcon(Bicon.ArrowUp.getIcon());
        showHideBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                showHideBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                showHideBtnMouseExited(evt);
            }
        });
        showHideBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHideBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        configApplyPanel.add(showHideBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(configApplyPanel, gridBagConstraints);

        ipPanel.setLayout(new java.awt.GridBagLayout());

        ipAddress.setMaximumSize(new java.awt.Dimension(215, 140));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        ipPanel.add(ipAddress, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(10.0f));
        ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        ipLabel.setText("IP-Address");
        ipLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        ipPanel.add(ipLabel, gridBagConstraints);

        genSettingsPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        genSettingsPanel.add(defaultGateway, gridBagConstraints);

        defaultGatewayLabel.setFont(defaultGatewayLabel.getFont().deriveFont(10.0f));
        defaultGatewayLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        defaultGatewayLabel.setText("Default Gateway");
        defaultGatewayLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        genSettingsPanel.add(defaultGatewayLabel, gridBagConstraints);

        subnetMask.setMaximumSize(new java.awt.Dimension(190, 20));
        subnetMask.setMinimumSize(new java.awt.Dimension(215, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        genSettingsPanel.add(subnetMask, gridBagConstraints);

        subnetMaskLabel.setFont(subnetMaskLabel.getFont().deriveFont(10.0f));
        subnetMaskLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        subnetMaskLabel.setText("Subnet Mask");
        subnetMaskLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        genSettingsPanel.add(subnetMaskLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        ipPanel.add(genSettingsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        backPanel.add(ipPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(backPanel, gridBagConstraints);

        getAccessibleContext().setAccessibleName("networkSettingsPanel"); // NOI18N

    }// </editor-fold>//GEN-END:initComponents

    private void dhcpComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dhcpComboActionPerformed
        applyDhcpSelection();
    }//GEN-LAST:event_dhcpComboActionPerformed

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
        performApply();
        // The message is fired after apply returns; it does not confirm that the device accepted
        // the settings.
        firePropertyChange("msgshow", null, "New Network Settings for SIP " + currentName + " have been applied");
    }//GEN-LAST:event_applyBtnActionPerformed

    private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
        revert();
    }//GEN-LAST:event_revertBtnActionPerformed

    private void showHideBtnMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_showHideBtnMouseEntered
        showHideBtn.setContentAreaFilled(true);
    }//GEN-LAST:event_showHideBtnMouseEntered

    private void showHideBtnMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_showHideBtnMouseExited
        showHideBtn.setContentAreaFilled(false);
    }//GEN-LAST:event_showHideBtnMouseExited

    private void showHideBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showHideBtnActionPerformed
        expandCollapse(!panelState.get());
    }//GEN-LAST:event_showHideBtnActionPerformed

    private void rbtBtnMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_rbtBtnMouseClicked
        if (chassisLabel != null) {
            // The click is passed to the chassis label, with coordinates converted to the label's
            // space, so the label's own click handling runs. The device is reset directly only
            // when no label has been set.
            chassisLabel.dispatchEvent(SwingUtilities.convertMouseEvent(evt.getComponent(), evt, chassisLabel));
        } else if (device != null && device.getChassisDevice() != null) {
            device.getChassisDevice().reset(device.getDeviceNumber());
        }
    }//GEN-LAST:event_rbtBtnMouseClicked

    private void setBorderTitle() {
        String tail = (currentName.isEmpty()) ? ((dhcpCombo.getSelectedIndex() == 0) ? device.getManualIPString() : device.getCurrentIPString()) : currentName;
        if (!deviceNumber.isEmpty()) {
            tail += " | " + GuiUtils.getHumanReadableNumber(device.getDeviceNumber());
        }
        connIconLabel.setText(tail);
        // The title label text changes length, so validate() is needed for the border to lay it
        // out again.
        validate();
    }

    /**
     *
     * @param defGate the default gateway ip address to display on this panel to represent the manually set default gateway ip
     * address. If it is found that the combo index is not MANUAL (0) the command will be ignored.
     * 
     * @see #MANUAL
     */
    public void setManualDefaultGateway(String defGate) {
        if (dhcpCombo.getSelectedIndex() != MANUAL) {
            return;
        }
        // A field that has focus is not overwritten, so the device's updates do not replace an
        // address the user is typing.
        if (!defaultGateway.hasFocus()) {
            defaultGateway.setControlValue(defGate);
        }
    }

    /**
     *
     * @param defGate the default gateway ip address to display on this panel to represent the dhcp default gateway ip address.
     * If it is found that the combo index is not DHCP (1) the command will be ignored.
     * 
     * @see #DHCP
     */
    public void setDHCPDefaultGateway(String defGate) {
        if (dhcpCombo.getSelectedIndex() != DHCP) {
            return;
        }
        if (!defaultGateway.hasFocus()) {
            defaultGateway.setControlValue(defGate);
        }
    }

    /**
     * 
     * @param subMask  the subnet mask ip address to display on this panel to represent the manually set subnet mask ip
     * address. If it is found that the combo index is not MANUAL (0) the command will be ignored.
     * 
     * @see #MANUAL
     */
    public void setManualSubnetMask(String subMask) {
        if (dhcpCombo.getSelectedIndex() != MANUAL) {
            return;
        }
        if (!subnetMask.hasFocus()) {
            subnetMask.setControlValue(subMask);
        }
    }

    /**
     * 
     * @param subMask the subnet mask ip address to display on this panel to represent the dhcp subnet mask ip address.
     * If it is found that the combo index is not DHCP (1) the command will be ignored.
     * 
     * @see #DHCP
     */
    public void setDHCPSubnetMask(String subMask) {
        if (dhcpCombo.getSelectedIndex() != DHCP) {
            return;
        }
        if (!subnetMask.hasFocus()) {
            subnetMask.setControlValue(subMask);
        }
    }

    /**
     * Ignored while the dhcp combo box has focus.
     * 
     * @param conf - true if dhcp is currently enabled on the device else false.
     */
    public void setDhcpEnabled(boolean conf) {
        int idx = (conf) ? DHCP : MANUAL;
        // The combo's child components are checked for focus, because the focus may sit on one of
        // them rather than on the combo itself.
        for (Component c : dhcpCombo.getComponents()) {
            if (c.hasFocus()) {
                return;
            }
        }
        // applyDhcpSelection runs only on a real mode change, so the fields are not reloaded
        // without need.
        if (dhcpCombo.getSelectedIndex() != idx) {
            dhcpCombo.setSelectedIndex(idx);
            applyDhcpSelection();
        }
        setBorderTitle();
    }

    /**
     *
     * @param ipAddr the ip address to display on this panel to represent the manually set device ip address.
     * If it is found that the combo index is not MANUAL (0) this command will be ignored.
     * 
     * @see #MANUAL
     */
    public void setManualDeviceIP(String ipAddr) {
        if (dhcpCombo.getSelectedIndex() != MANUAL) {
            return;
        }
        if (!ipAddress.hasFocus()) {
            ipAddress.setControlValue(ipAddr);
        }
        setBorderTitle();
    }

    /**
     *
     * @param ipAddr the ip address to display on this panel to represent the dhcp device ip address.
     * If it is found that the combo index is not DHCP (1) this command will be ignored.
     * 
     * @see #DHCP
     */
    public void setDHCPDeviceIP(String ipAddr) {
        if (dhcpCombo.getSelectedIndex() != DHCP) {
            return;
        }
        if (!ipAddress.hasFocus()) {
            ipAddress.setControlValue(ipAddr);
        }
        setBorderTitle();
    }

    /**
     * 
     * @param devName - the device name of the remote device to display on this panel if 
     * it has been changed since initialisation.
     */
    public void setDeviceName(String devName) {
        // The names are compared ignoring case, so a change in letter case alone does not update
        // the title.
        if (!currentName.equalsIgnoreCase(devName)) {
            currentName = devName;
            setBorderTitle();
        }
    }

    /**
     * This can close or open the network panel.
     * 
     * @param expand true to open otherwise close.
     */
    public void expand(boolean expand) {
        expandCollapse(expand);
    }
}
