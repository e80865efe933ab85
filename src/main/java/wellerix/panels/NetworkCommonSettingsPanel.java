/*
 * Provides a Swing panel that edits the DHCP-or-manual mode, default gateway and subnet mask
 * shared by a list of network devices. The panel observes every device, and each string
 * notification re-reads one property from all devices by reflection and stores the most common
 * value. After that it expands when any device differs from the stored values and collapses when
 * all match. The combo box chooses which stored pair, DHCP or manual, the two IP fields show, and
 * only manual mode leaves them editable. Apply pushes the chosen mode, and in manual mode the
 * edited values, to every device, while Revert restores the combo and fields from the stored
 * values.
 */
package wellerix.panels;

import com.j3d.gui.image.Bicon;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import wellerix.basics.NetworkDevice;

/**
 * This panel is for common network settings.
 */
public class NetworkCommonSettingsPanel extends javax.swing.JPanel implements Observer {

    /**
     * Use Manual.
     */
    public static final int MANUAL = 0;
    /**
     * Use DHCP.
     */
    public static final int DHCP = 1;
    /**
     * Property Expand Collapse.
     */
    public static final String PropertyExpandCollapse = "expcol";
    /**
     * Panel state.
     */
    private final AtomicBoolean panelState = new AtomicBoolean(true);
    /**
     * Expanded.
     */
    private final boolean expanded = true;
    /**
     * Collapsed.
     */
    private final boolean collapsed = false;
    /**
     * Current DHCP Default Gateway.
     */
    private String currentDHCP_DefaultGateway = "";
    /**
     * Current DHCP Subnet Mask.
     */
    private String currentDHCP_SubMask = "";
    /**
     * Current Manual Default Gateway.
     */
    private String currentManual_DefaultGateway = "";
    /**
     * Current Manual Subnet Mask.
     */
    private String currentManual_SubMask = "";
    /**
     * Current DHCP.
     */
    private boolean currentDHCP = false;
    /**
     * List of Network Devices.
     */
    private final List<NetworkDevice> devices;

    /**
     * Creates new form NetworkCommonSettingsPanel.
     *
     * @param devices list of network devices
     */
    public NetworkCommonSettingsPanel(List<NetworkDevice> devices) {
        // The list is kept by reference; every loop in the panel and getDevices use this same
        // list, so devices added to it later are iterated but are not observed unless applyDevices
        // runs again.
        this.devices = devices;
        init();
    }

    /**
     * Initialize.
     */
    private void init() {
        // initComponents must run first because every later step uses the widgets it creates;
        // observers are registered before the fields are filled, and the fields start from the
        // empty stored strings in manual mode since the combo opens on index 0.
        initComponents();
        applyDevices();
        applyDhcpSelection();
        // panelState starts as true, so this call really switches to collapsed and fires the
        // "expcol" change, but only listeners already present during construction can receive it.
        expandCollapse(collapsed);
    }

    /**
     * Enable Buttons.
     *
     * @param enable enable boolean
     */
    private void enableBtns(boolean enable) {
        // Revert and Apply are always toggled together.
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }

    /**
     * Show Hide.
     *
     * @param expand true to expand, false to collapse
     */
    private void expandCollapse(boolean expand) {
        // The compare-and-set only succeeds when the state actually changes, so calling with the
        // current state does nothing and fires no event; for example expandCollapse(false) while
        // collapsed is ignored.
        if (panelState.compareAndSet(!expand, expand)) {
            if (expand) {
                showHideBtn.setIcon(Bicon.ArrowUp.getIcon());
                showHideBtn.setToolTipText("Collapse All");
            } else {
                showHideBtn.setIcon(Bicon.ArrowDown.getIcon());
                showHideBtn.setToolTipText("Expand All");
            }
            // After the swap get() equals expand, so the event carries old value !expand and new
            // value expand.
            firePropertyChange(PropertyExpandCollapse, !panelState.get(), panelState.get());
            System.out.println(expand);
        }
    }

    /**
     * Common settings equal for a device.
     *
     * @param nd Network device
     * @return true if settings are equal, otherwise false
     */
    private boolean commonSettingsEqual(NetworkDevice nd) {
        if ((nd.isDhcpEnabled() == currentDHCP) && nd.getCurrentGateString().equalsIgnoreCase((currentDHCP) ? currentDHCP_DefaultGateway : currentManual_DefaultGateway) && nd.getCurrentMaskString().equalsIgnoreCase((currentDHCP) ? currentDHCP_SubMask : currentManual_SubMask)) {
            return true;
        }
        return false;
    }

    /**
     * Common settings equal for all devices.
     *
     * @return true if settings are equal, otherwise false
     */
    private boolean commonSettingsEqual() {
        // Stops at the first differing device; an empty list yields true, which collapses the
        // panel in update.
        for (NetworkDevice nd : devices) {
            if (!commonSettingsEqual(nd)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Perform apply.
     */
    private void performApply() {
        boolean switched = false;
        // Any index other than MANUAL counts as DHCP.
        boolean newDHCP = this.dhcpCombo.getSelectedIndex() != MANUAL;
        // Devices are told the mode only when it changed, and the switch then forces both manual
        // values to be written below even if the fields were not edited.
        if (currentDHCP != newDHCP) {
            currentDHCP = newDHCP;
            for (NetworkDevice device : devices) {
                device.setDhcpEnabled(currentDHCP);
            }
            switched = true;
        }
        // In DHCP mode only the flag is sent; gateway and mask are left to the devices.
        if (!currentDHCP) {
            performManualApply(switched);
        }
    }

    /**
     * Perform manual apply.
     *
     * @param switched true if switched between DHCP and manual, otherwise
     * false.
     */
    private void performManualApply(boolean switched) {
        // Writes the mask field's text to every device when the mode just switched or the field
        // differs, ignoring case, from the stored manual mask.
        if (switched || !currentManual_SubMask.equalsIgnoreCase(subnetMask.getControlValue())) {
            setManualSubnetMask(currentManual_SubMask);
            for (NetworkDevice device : devices) {
                device.setManualMaskString(subnetMask.getControlValue());
            }
        }
        // Same rule as for the mask, applied to the gateway field.
        if (switched || !currentManual_DefaultGateway.equalsIgnoreCase(defaultGateway.getControlValue())) {
            setManualDefaultGateway(currentManual_DefaultGateway);
            for (NetworkDevice device : devices) {
                device.setManualGateString(defaultGateway.getControlValue());
            }
        }
    }

    /**
     * Apply DHCP selection.
     */
    private void applyDhcpSelection() {
        boolean manual = false;
        // Any index other than DHCP is treated as manual, mirroring performApply's test.
        if (dhcpCombo.getSelectedIndex() != DHCP) {
            manual = true;
        }
        // The IP fields are editable only in manual mode; in DHCP mode they just display the
        // stored DHCP values.
        this.subnetMask.setEnabled(manual);
        this.defaultGateway.setEnabled(manual);
        // Refills both fields from the stored values of the chosen mode, overwriting unsaved edits
        // even in a focused field.
        if (manual) {
            setCurrentManualValues();
        } else {
            setCurrentDHCPValues();
        }
    }

    /**
     * Set Current Manual Values.
     */
    private void setCurrentManualValues() {
        defaultGateway.setControlValue(currentManual_DefaultGateway);
        subnetMask.setControlValue(currentManual_SubMask);
    }

    /**
     * Set current DHCP values.
     */
    private void setCurrentDHCPValues() {
        defaultGateway.setControlValue(currentDHCP_DefaultGateway);
        subnetMask.setControlValue(currentDHCP_SubMask);
    }

    /**
     * Update the stored values dependent on arg. <br>udc: DHCP enabled
     * <br>snm: manual subnet mask <br>gip: manual gateway address
     * <br>usm: current subnet mask <br>uga: current gateway address.
     *
     * @param arg update
     */
    private void updateValues(String arg) {
        // Keys are matched ignoring case and unknown keys are ignored; each branch resolves one
        // getter across all devices and passes the result through the matching setter, with false
        // or "<invalid>" as the tie value.
        if (arg.equalsIgnoreCase("udc")) {
            setDhcpEnabled(new Resolver<Boolean>("isDhcpEnabled", false).winner);
        } else if (arg.equalsIgnoreCase("snm")) {
            setManualSubnetMask(new Resolver<String>("getManualMaskString", "<invalid>").winner);
        } else if (arg.equalsIgnoreCase("gip")) {
            setManualDefaultGateway(new Resolver<String>("getManualGateString", "<invalid>").winner);
        } else if (arg.equalsIgnoreCase("usm")) {
            setDHCPSubnetMask(new Resolver<String>("getCurrentMaskString", "<invalid>").winner);
        } else if (arg.equalsIgnoreCase("uga")) {
            setDHCPDefaultGateway(new Resolver<String>("getCurrentGateString", "<invalid>").winner);
        }
    }

    /**
     * An embedded class that enables an easy way to iterate over a list of
     * Network Devices to filter matches, without the need to rewrite the same
     * code again and again for each different method.
     *
     * @param <T> Return type
     */
    private class Resolver<T> {

        /**
         * Entries
         */
        final Map<T, Integer> entries = new HashMap<T, Integer>();
        /**
         * The most frequent getter result over all devices, the default value when the lead is
         * tied after the last device, or null when no device was read.
         */
        final T winner;

        /**
         * Constructor.
         *
         * @param method name of the getter to call on each device
         * @param defwinner value used when the most frequent values tie
         */
        public Resolver(String method, T defwinner) {
            // temp is the current leader and max its count; both start empty so the first device
            // always takes the lead.
            T temp = null;
            int max = 0;
            try {
                // Looks up a public no-argument method by name; a misspelled name throws
                // NoSuchMethodException before any device is read, leaving the winner null.
                Method m = NetworkDevice.class.getMethod(method);
                for (NetworkDevice device : devices) {
                    // The cast is unchecked, so T must match the getter's real return type or the
                    // failure surfaces where the caller uses the winner.
                    @SuppressWarnings(value = "unchecked")
                    T value = (T) m.invoke(device);
                    int num = 1;
                    // Counting uses equals and hashCode, so for strings "ABC" and "abc" count as
                    // different values even though the rest of the panel compares them ignoring
                    // case.
                    if (entries.containsKey(value)) {
                        num = entries.get(value) + 1;
                    }
                    entries.put(value, num);
                    // A new higher count takes the lead, while an equal count replaces the leader
                    // with the default; for values A, B, A the leader goes A, then default at the
                    // 1–1 tie, then A at 2, and for A, A, B, B the result is the default.
                    if (num > max) {
                        temp = value;
                        max = num;
                    } else if (num == max) {
                        temp = defwinner;
                    }
                }
            } catch (IllegalAccessException ex) {
                // Every reflection failure is only logged, and the winner is whatever leader
                // existed when the failure happened, possibly null.
                Logger.getLogger(NetworkCommonSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(NetworkCommonSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(NetworkCommonSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                Logger.getLogger(NetworkCommonSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                Logger.getLogger(NetworkCommonSettingsPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The winner is assigned once here, after the loop or after a logged failure.
            winner = temp;
        }
    }

    /**
     * Apply Settings.
     */
    public void apply() {
        // Does the same as the Apply button but fires no "msgshow" message.
        performApply();
    }

    /**
     * Revert to the current DHCP settings.
     */
    public void revert() {
        // The combo is reset to the stored mode, and applyDhcpSelection is called directly so the
        // fields are refilled from stored values whether or not the selection changed.
        dhcpCombo.setSelectedIndex((currentDHCP) ? DHCP : MANUAL);
        applyDhcpSelection();
    }

    /**
     * Register as observer of all devices.
     */
    private void applyDevices() {
        // Each device then reports changes through update with a string key.
        for (NetworkDevice device : devices) {
            device.addObserver(this);
        }
    }

    /**
     * Get devices.
     *
     * @return list of Network Devices
     */
    public List<NetworkDevice> getDevices() {
        // Returns the constructor's list itself, so changes made through it affect the panel.
        return devices;
    }

    /**
     * Stop observing the devices.
     */
    public void quit() {
        // Detaches from every device so that no further notifications reach this panel.
        for (NetworkDevice device : devices) {
            device.deleteObserver(this);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // Both IP fields follow the flag directly here; applyDhcpSelection is what later ties
        // their editability to the selected mode.
        super.setEnabled(enable);
        subnetMask.setEnabled(enable);
        defaultGateway.setEnabled(enable);
        dhcpCombo.setEnabled(enable);
        enableBtns(enable);
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        // Only string arguments are handled, others are ignored; the method is synchronized on the
        // panel, so notifications are processed one at a time.
        if (arg instanceof String) {
            updateValues(String.valueOf(arg));
            // Expands when at least one device differs from the stored common values and collapses
            // when all match.
            expand(!commonSettingsEqual());
        }
    }

    /**
     * Create the revert button.
     *
     * @return button
     */
    private JButton createRevertButton() {
        // The tooltip text is rebuilt on every request from the stored values, so it always shows
        // what Revert would restore at that moment.
        return new JButton() {
            @Override
            public String getToolTipText(MouseEvent e) {
                String text = "";
                // idx picks the combo label of the stored mode, for example "Use DHCP" when
                // currentDHCP is true.
                int idx = (currentDHCP) ? DHCP : MANUAL;
                // Shows the manual values when the stored mode is manual and the DHCP values
                // otherwise, labelled with the form's own label texts.
                if (!currentDHCP) {
                    text += "<tr><td>" + defaultGatewayLabel.getText() + ":</td><td>" + currentManual_DefaultGateway + "</td></tr>";
                    text += "<tr><td>" + subnetMaskLabel.getText() + ":</td><td>" + currentManual_SubMask + "</td></tr>";
                }else{
                    text += "<tr><td>" + defaultGatewayLabel.getText() + ":</td><td>" + currentDHCP_DefaultGateway + "</td></tr>";
                    text += "<tr><td>" + subnetMaskLabel.getText() + ":</td><td>" + currentDHCP_SubMask + "</td></tr>";
                }
                // Wraps the rows in an HTML table so the Swing tooltip renders them as aligned
                // label–value pairs.
                return "<html><body><strong>Revert to: </strong><blockquote>"
                        + "<table><tr><td>" + configurationLabel.getText() + ":</td><td>" + dhcpCombo.getItemAt(idx) + "</td></tr>" + text
                        + "</table></blockquote></body></html>";
            }
        };
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the layout: IP fields with labels on the left, a vertical separator, then the
        // configuration combo, buttons and expand toggle on the right.
        java.awt.GridBagConstraints gridBagConstraints;

        backPanel = new javax.swing.JPanel();
        ipPanel = new javax.swing.JPanel();
        defaultGateway = new FlexCCIPPanel();
        defaultGatewayLabel = new javax.swing.JLabel();
        subnetMask = new FlexCCIPPanel();
        subnetMaskLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        configApplyPanel = new javax.swing.JPanel();
        configurationLabel = new javax.swing.JLabel();
        dhcpCombo = new javax.swing.JComboBox<>();
        jSeparator2 = new javax.swing.JSeparator();
        btnsPanel = new javax.swing.JPanel();
        applyBtn = new javax.swing.JButton();
        // The Revert button comes from the factory so it gets the dynamic tooltip instead of a
        // plain JButton.
        revertBtn = createRevertButton();
        showHideBtn = new javax.swing.JButton();

        setName("networkSettingsPanel"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        backPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(153, 204, 255), new java.awt.Color(153, 153, 153), new java.awt.Color(0, 51, 102), new java.awt.Color(51, 51, 51)), "Common Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        backPanel.setOpaque(false);
        backPanel.setLayout(new java.awt.GridBagLayout());

        ipPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        ipPanel.add(defaultGateway, gridBagConstraints);

        defaultGatewayLabel.setFont(defaultGatewayLabel.getFont().deriveFont(10.0f));
        defaultGatewayLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        defaultGatewayLabel.setText("Default Gateway");
        defaultGatewayLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        ipPanel.add(defaultGatewayLabel, gridBagConstraints);

        // The maximum and minimum sizes set on the mask field are kept as they stand; its GridBag
        // constraint fills horizontally.
        subnetMask.setMaximumSize(new java.awt.Dimension(190, 20));
        subnetMask.setMinimumSize(new java.awt.Dimension(215, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        ipPanel.add(subnetMask, gridBagConstraints);

        subnetMaskLabel.setFont(subnetMaskLabel.getFont().deriveFont(10.0f));
        subnetMaskLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        subnetMaskLabel.setText("Subnet Mask");
        subnetMaskLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        ipPanel.add(subnetMaskLabel, gridBagConstraints);

        backPanel.add(ipPanel, new java.awt.GridBagConstraints());

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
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
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        configApplyPanel.add(configurationLabel, gridBagConstraints);

        // The item order must stay aligned with MANUAL = 0 and DHCP = 1, since indexes are
        // compared with these constants throughout.
        dhcpCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Manual IP", "Use DHCP"}));
        // Every selection change refills the fields and sets their editability through
        // applyDhcpSelection.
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

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        configApplyPanel.add(jSeparator2, gridBagConstraints);

        btnsPanel.setLayout(new java.awt.GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        applyBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        btnsPanel.add(applyBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        configApplyPanel.add(btnsPanel, gridBagConstraints);

        // The up arrow matches panelState's initial true; init then collapses, which swaps it for
        // the down arrow.
        showHideBtn.setToolTipText("Collapse All");
        showHideBtn.setContentAreaFilled(false);
        showHideBtn.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        showHideBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showHideBtn.setIcon(Bicon.ArrowUp.getIcon());
        // Hover handlers make the flat toggle button show its background only while the mouse is
        // over it.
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
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        // configApplyPanel gets the horizontal weight, so extra width goes to the right-hand
        // section.
        backPanel.add(configApplyPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        add(backPanel, gridBagConstraints);

        getAccessibleContext().setAccessibleName("networkSettingsPanel"); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    private void dhcpComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dhcpComboActionPerformed
        applyDhcpSelection();
    }//GEN-LAST:event_dhcpComboActionPerformed

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
        performApply();
        // With a null old value the property change is always delivered, even when the same
        // message is sent twice.
        this.firePropertyChange("msgshow", null, "New Network Settings for SIPs have been applied");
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
        // Requests the opposite of the current state, so each click toggles and fires one "expcol"
        // change.
        expandCollapse(!panelState.get());
    }//GEN-LAST:event_showHideBtnActionPerformed

    /**
     * Set Manual Default Gateway.
     *
     * @param defGate containing default gateway
     */
    public void setManualDefaultGateway(String defGate) {
        // The stored value changes whenever it differs ignoring case, even while DHCP is shown, so
        // switching to manual later displays it.
        if (!currentManual_DefaultGateway.equalsIgnoreCase(defGate)) {
            currentManual_DefaultGateway = defGate;
            if (dhcpCombo.getSelectedIndex() != MANUAL) {
                return;
            }
            // A focused field is left alone so a value arriving mid-edit does not overwrite the
            // user's typing, and an already equal field is not rewritten.
            if (!defaultGateway.hasFocus() && !defaultGateway.getControlValue().equalsIgnoreCase(defGate)) {
                defaultGateway.setControlValue(currentManual_DefaultGateway);
            }
        }
    }

    /**
     * Set DHCP Default Gateway.
     *
     * @param defGate containing default gateway
     */
    public void setDHCPDefaultGateway(String defGate) {
        // Same rule as the manual setter, but the field is refreshed only while the DHCP entry is
        // selected.
        if (!currentDHCP_DefaultGateway.equalsIgnoreCase(defGate)) {
            currentDHCP_DefaultGateway = defGate;
            if (dhcpCombo.getSelectedIndex() != DHCP) {
                return;
            }
            if (!defaultGateway.hasFocus() && !defaultGateway.getControlValue().equalsIgnoreCase(defGate)) {
                defaultGateway.setControlValue(currentDHCP_DefaultGateway);
            }
        }
    }

    /**
     * Set Manual Subnet Mask.
     *
     * @param subMask containing subnet mask
     */
    public void setManualSubnetMask(String subMask) {
        // Stores the manual mask and refreshes the mask field only under the same manual-mode and
        // focus conditions as the gateway setter.
        if (!currentManual_SubMask.equalsIgnoreCase(subMask)) {
            currentManual_SubMask = subMask;
            if (dhcpCombo.getSelectedIndex() != MANUAL) {
                return;
            }
            if (!subnetMask.hasFocus() && !subnetMask.getControlValue().equalsIgnoreCase(subMask)) {
                subnetMask.setControlValue(currentManual_SubMask);
            }
        }
    }

    /**
     * Set DHCP Subnet Mask.
     *
     * @param subMask containing subnet mask
     */
    public void setDHCPSubnetMask(String subMask) {
        // Stores the DHCP mask and refreshes the mask field only while DHCP is selected and the
        // field is unfocused.
        if (!currentDHCP_SubMask.equalsIgnoreCase(subMask)) {
            currentDHCP_SubMask = subMask;
            if (dhcpCombo.getSelectedIndex() != DHCP) {
                return;
            }
            if (!subnetMask.hasFocus() && !subnetMask.getControlValue().equalsIgnoreCase(subMask)) {
                subnetMask.setControlValue(currentDHCP_SubMask);
            }
        }
    }

    /**
     * Set DHCP Configuration.
     *
     * @param conf configuration to be set.
     */
    public void setDhcpEnabled(boolean conf) {
        // Nothing happens when the mode is unchanged; otherwise the stored mode is updated before
        // any check below can return.
        if (currentDHCP != conf) {
            currentDHCP = conf;
            int idx = conf ? DHCP : MANUAL;
            // If any child component of the combo has focus, the selection is left as the user has
            // it while currentDHCP already holds the new mode.
            for (Component c : dhcpCombo.getComponents()) {
                if (c.hasFocus()) {
                    return;
                }
            }
            // The combo and fields are updated only when the selection differs from the new mode.
            if (dhcpCombo.getSelectedIndex() != idx) {
                dhcpCombo.setSelectedIndex(idx);
                applyDhcpSelection();
            }
        }
    }

    /**
     * Get DHCP Default Gateway.
     *
     * @return default gateway
     */
    public String getDHCPDefaultGateway() {
        return currentDHCP_DefaultGateway;
    }

    /**
     * Get Manual Default Gateway.
     *
     * @return default gateway
     */
    public String getManualDefaultGateway() {
        return currentManual_DefaultGateway;
    }

    /**
     * Get DHCP Subnet Mask.
     *
     * @param subMask containing subnet mask
     * @return subnet mask
     */
    public String getDHCPSubnetMask(String subMask) {
        return currentDHCP_SubMask;
    }

    /**
     * Get Manual Subnet Mask.
     *
     * @param subMask containing subnet mask
     * @return subnet mask
     */
    public String getManualSubnetMask(String subMask) {
        return currentManual_SubMask;
    }

    /**
     * Is DHCP enabled?
     *
     * @return true if DHCP is enabled, otherwise false
     */
    public boolean isEnableDhcp() {
        // Reports the mode last applied or notified, which can differ from the combo's current
        // selection.
        return currentDHCP;
    }

    /**
     * Expand full details.
     *
     * @param expand expand details
     */
    public void expand(boolean expand) {
        // Public entry to the expand state; asking for the current state fires nothing.
        expandCollapse(expand);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyBtn;
    private javax.swing.JPanel backPanel;
    private javax.swing.JPanel btnsPanel;
    private javax.swing.JPanel configApplyPanel;
    private javax.swing.JLabel configurationLabel;
    private wellerix.panels.FlexCCIPPanel defaultGateway;
    private javax.swing.JLabel defaultGatewayLabel;
    /**
     * Its selected index is the only record of the mode the user has chosen but not yet applied.
     */
    private javax.swing.JComboBox<String> dhcpCombo;
    private javax.swing.JPanel ipPanel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JButton revertBtn;
    private javax.swing.JButton showHideBtn;
    private wellerix.panels.FlexCCIPPanel subnetMask;
    private javax.swing.JLabel subnetMaskLabel;
    // End of variables declaration//GEN-END:variables
}
