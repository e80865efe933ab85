/*
 * Swing panel that shows and edits a chassis's serial number, name and backplane revision, with a
 * connection icon drawn in its titled border. Values come from a StateUpdate observable: update()
 * passes string notifications to updateValues, whose setters refresh the stored current values,
 * the border title and any field the user is not typing in. Apply compares the edited fields with
 * the stored values and writes each change back through su.setParam, then sends a "ciw" order once
 * if anything changed. XPortBrowser notifications re-check the two chassis reset buttons.
 * setStateUpdate must come before setChassisLabel, and setXPortHandler before the panel is
 * enabled, since both later calls dereference those objects.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.defs.DeviceType;
import com.j3d.gui.components.ComponentTitledBorder;
import com.j3d.gui.image.Bicon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import wellerix.basics.NetworkSettings;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;

/**
 * Observes both its own StateUpdate and the XPortBrowser of the handler; update() tells the two
 * sources apart by type.
 */
public class ChassisSettingsInfoPanel extends JPanel implements NetworkSettings, Observer {

    /**
     * Border that draws connIconLabel in the title position; its text is the chassis SNR, or "--"
     * while none is known.
     */
    private ComponentTitledBorder cborder;
    /**
     * Last values confirmed by the device or applied here; performApply and revert compare against
     * these, ignoring case.
     */
    private String currentSNR = "", currentName = "";
    private int currentRev = 0;
    /**
     * Starts false, so a first setConnected(true) always runs updateConnectionState.
     */
    private boolean connected = false;
    private ChassisDeviceDescriptor cdd;
    private StateUpdate su;
    /**
     * LED icons for the external chassis label: green when online, yellow when a reboot is
     * pending, red when offline.
     */
    private ImageIcon okIcon, rbtIcon, offlineIcon;
    private JLabel chassisLabel;
    private XPortHandler xpHandler;
    private boolean factoryMode = false;
    /**
     * Suffix appended to the chassis label tooltip, set to a line break plus "Click to reboot"
     * when the label passed in already offered that.
     */
    private String click = "";
    private JButton applyBtn;
    private JPanel btnPanel;
    private JLabel chassisNameLabel;
    private JTextField chassisNameTextField;
    private JPanel chassisResetBackPanel;
    private JComboBox chassisRevComboBox;
    private JLabel chassisRevLabel;
    private JLabel chassisSNRLabel;
    private JTextField chassisSNRTextField;
    private JLabel connIconLabel;
    private JLabel fillLabel;
    private JButton openResetCtrlBtn;
    private JButton rbtBtn;
    private JLabel rbtLabel;
    private JButton resetNetConfigBtn;
    private JButton revertBtn;

    /**
     * Creates the panel without a descriptor; it stays disconnected with an empty revision list
     * until setChassisDescriptor is called.
     */
    public ChassisSettingsInfoPanel() {
        init();
    }

    /**
     * Descriptor is stored before init so that init can build the revision list from the master
     * blade and mark the panel connected.
     */
    public ChassisSettingsInfoPanel(ChassisDeviceDescriptor cdd) {
        this.cdd = cdd;
        init();
    }

    /**
     * Device types shared by both SIP29x backplane entries, so either revision can be chosen for
     * any of these blades.
     */
    private static final DeviceType[] SIP29X_MODELS = new DeviceType[]{
        DeviceType.DT_SIP_2900_B0, DeviceType.DT_SIP_2900_B1,
        DeviceType.DT_SIP_2902_B0, DeviceType.DT_SIP_2902_B1,
        DeviceType.DT_SIP_29B0, DeviceType.DT_SIP_29B1
    };

    /**
     * Builds the components, then replaces the designer's titled border with a
     * ComponentTitledBorder and ends disabled.
     */
    private void init() {
        initComponents();
        applyFactoryMode();
        initRebootLabel();
        initRevisionModel();
        TitledBorder border;
        // Title text, font, colour and justification are copied from the existing titled border;
        // "unknown" is only a fallback if the border is not a TitledBorder.
        if (super.getBorder() instanceof TitledBorder) {
            border = (TitledBorder) super.getBorder();
        } else {
            border = BorderFactory.createTitledBorder("unknown");
        }
        // The icon label leaves the grid because from here on the border paints it as the title.
        super.remove(connIconLabel);
        cborder = new ComponentTitledBorder(connIconLabel, this);
        cborder.setTitleJustification(border.getTitleJustification());
        cborder.setTextColor(border.getTitleColor());
        connIconLabel.setFont(border.getTitleFont());
        connIconLabel.setText(border.getTitle());
        super.setBorder(cborder);
        if (cdd != null) {
            System.out.println(cdd.getChassisSnr());
            System.out.println(cdd.getChassisName());
            // A descriptor given to the constructor counts as a live connection.
            this.setConnected(true);
        }
        // Disabling here is free of xpHandler, which is still null: enableChassisResetBtns
        // short-circuits on the disabled panel before touching it.
        this.setEnabled(false);
    }

    /**
     * Adding rbtLabel to rbtBtn takes it out of btnPanel, since a Swing component has only one
     * parent; the button stays hidden until checkToReboot sees a non-zero reboot flag.
     */
    private void initRebootLabel() {
        rbtBtn.add(rbtLabel);
        rbtBtn.setVisible(false);
    }

    /**
     * Fills the revision combo with only the entries whose model list holds the master blade's
     * device type; for example a DT_SIP_2902_B1 blade gets both SIP2900 and SIP2902 entries, while
     * DT_SIP_2110 gets only SIP2100.
     */
    private void initRevisionModel() {
        if (cdd != null && cdd.getMasterBlade() != null) {
            BettyDeviceDescriptor master = cdd.getMasterBlade();
            RevisionEntry[] items = RevisionEntry.getApplicableItems(master.getDeviceType());
            chassisRevComboBox.setModel(new DefaultComboBoxModel<>(items));
            applyRevisionToCombo(currentRev);
        } else {
            // Without a master blade the combo is empty, so getRevisionFromCombo falls back to
            // currentRev and apply sees no revision change.
            chassisRevComboBox.setModel(new DefaultComboBoxModel<>());
        }
    }

    /**
     * Switches the border icon and the chassis label LED to match the connected flag, then enables
     * or disables revert and apply to match it.
     */
    private void updateConnectionState() {
        if (connected) {
            connIconLabel.setIcon(Bicon.ConnS.getIcon());
            // Only a red (offline) LED is turned green; a yellow reboot LED is left as it is on
            // reconnect.
            if (chassisLabel != null && chassisLabel.getIcon() == offlineIcon) {
                chassisLabel.setIcon(okIcon);
            }
        } else {
            connIconLabel.setIcon(Bicon.DisconnS.getIcon());
            // Clearing the reboot state first lets the red offline icon and tooltip set just below
            // win over the green or yellow icon that checkToReboot might leave.
            this.checkToReboot(0);
            if (chassisLabel != null) {
                chassisLabel.setIcon(offlineIcon);
                String txt = (cdd != null && cdd.getMasterBlade() != null) ? (" " + cdd.getMasterBlade().getDeviceNumber()) : "";
                chassisLabel.setToolTipText("Blade " + txt + " is offline");
            }
        }
        this.enableRevertApplyBtn(connected);
        this.repaint();
    }

    private void enableRevertApplyBtn(boolean enable) {
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }

    /**
     * Open Reset Control needs an enabled panel and a descriptor reporting more than one slot;
     * Network Settings also needs the chassis SNR assigned in the handler and an XPort found for
     * the MAC that the handler maps to that SNR.
     */
    private void enableChassisResetBtns() {
        boolean isPanelEnabled = super.isEnabled();
        openResetCtrlBtn.setEnabled(isPanelEnabled && cdd != null && cdd.getSlotNum() > 1);
        // The panel-enabled test comes first so that xpHandler is not dereferenced while the panel
        // is disabled, which is the state init leaves it in.
        resetNetConfigBtn.setEnabled(isPanelEnabled && xpHandler.isChassisAssigned(this.getChassisSNR()) && xpHandler.getXPortBrowser().getXPortForMac(xpHandler.getXPortForChassisID(currentSNR)) != null);
    }

    /**
     * SNR and revision are editable only in factory mode; turning factory mode on while the panel
     * is disabled leaves them disabled until setEnabled(true).
     */
    private void applyFactoryMode() {
        if (factoryMode) {
            if (super.isEnabled()) {
                chassisSNRTextField.setEnabled(true);
                chassisRevComboBox.setEnabled(true);
            }
        } else {
            chassisSNRTextField.setEnabled(false);
            chassisRevComboBox.setEnabled(false);
        }
    }

    /**
     * Each value is compared trimmed and case-insensitively, so a name field of " rack1 " against
     * a stored "Rack1" sends nothing. The stored value is updated before the order is sent, so the
     * order carries the new value.
     */
    private void performApply() {
        boolean changed = false;
        if (!currentName.equalsIgnoreCase(chassisNameTextField.getText().trim())) {
            this.setChassisName(chassisNameTextField.getText().trim());
            this.sendOrder("cnm", this.getIdentifier(), this.getChassisName());
            changed = true;
        }
        // SNR and revision are only written in factory mode, matching the fields that
        // applyFactoryMode unlocks.
        if (factoryMode) {
            if (!currentSNR.equalsIgnoreCase(chassisSNRTextField.getText().trim())) {
                this.setChassisSNR(chassisSNRTextField.getText().trim());
                this.sendOrder("csn", this.getIdentifier(), this.getChassisSNR());
                changed = true;
            }
            if (currentRev != this.getRevisionFromCombo()) {
                this.setChassisRevision(this.getRevisionFromCombo());
                this.sendOrder("cbr", this.getIdentifier(), this.getChassisRevision());
                changed = true;
            }
        }
        // One "ciw" order follows all the individual writes, and only when at least one of them
        // was sent.
        if (changed) {
            this.sendOrder("ciw", this.getIdentifier(), "3210");
        }
    }

    /**
     * A reboot flag of 0 clears the yellow LED and hides rbtBtn; any other value shows yellow and
     * makes rbtBtn visible. Either way the chassis label tooltip is rebuilt with the click suffix.
     * The label must already carry a tooltip, since its text is searched.
     */
    private void checkToReboot(int reboot) {
        String ttiptxt = "<html><body>Blade " + ((cdd != null && cdd.getMasterBlade() != null) ? cdd.getMasterBlade().getDeviceNumber() : "");
        if (reboot == 0) {
            // The icon goes back to green only when the tooltip shows the reboot message, so a red
            // offline LED is not overwritten here.
            if (chassisLabel != null && chassisLabel.getToolTipText().contains("Reboot required!")) {
                chassisLabel.setIcon(okIcon);
            }
            if (rbtBtn.isVisible()) {
                rbtBtn.setVisible(false);
            }
        } else {
            if (chassisLabel != null && !chassisLabel.getToolTipText().contains("Reboot required!")) {
                ttiptxt = "<blockquote>Reboot required!</blockquote>";
                chassisLabel.setIcon(rbtIcon);
            }
            if (!rbtBtn.isVisible()) {
                rbtBtn.setVisible(true);
            }
        }
        if (chassisLabel != null) {
            chassisLabel.setToolTipText(ttiptxt + click + "</body></html>");
        }
    }

    /**
     * arg names the parameter that changed. Every notification first refreshes the reboot state
     * and the connection flag, then copies only that one parameter from su.
     */
    private void updateValues(String arg) {
        if (su == null) {
            return;
        }
        this.checkToReboot(su.getIntParam("rbt"));
        this.setConnected(su.isConnected());
        if (arg.equalsIgnoreCase("csn")) {
            this.setChassisSNR(su.getStringParam("csn"));
        } else if (arg.equalsIgnoreCase("cnm")) {
            this.setChassisName(su.getStringParam("cnm"));
        } else if (arg.equalsIgnoreCase("cbr")) {
            this.setChassisRevision(su.getIntParam("cbr"));
        }
    }

    @Override
    public void apply() {
        this.performApply();
    }

    @Override
    public void revert() {
        chassisNameTextField.setText(currentName);
        chassisSNRTextField.setText(currentSNR);
        applyRevisionToCombo(currentRev);
    }

    /**
     * Selects the entry with the given revision number; an unknown number, such as 99, falls back
     * to the first item when the combo has any.
     */
    private void applyRevisionToCombo(int revision) {
        RevisionEntry item = RevisionEntry.getByRevision(revision);
        if (item != null) {
            chassisRevComboBox.setSelectedItem(item);
        } else if (chassisRevComboBox.getModel() != null && chassisRevComboBox.getModel().getSize() > 0) {
            chassisRevComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Returns currentRev when the selection is not a RevisionEntry, for example on an empty model,
     * so apply then finds no revision change.
     */
    private int getRevisionFromCombo() {
        Object sel = chassisRevComboBox.getSelectedItem();
        if (sel instanceof RevisionEntry) {
            return ((RevisionEntry) sel).revision;
        }
        return currentRev;
    }

    /**
     * The label must have a tooltip and su must already be set, since both are read here. The
     * initial LED is picked from su's current reboot flag.
     */
    @Override
    public void setChassisLabel(JLabel label) {
        chassisLabel = label;
        if (chassisLabel.getToolTipText().contains("Click to reboot")) {
            click = "<br>Click to reboot";
        } else {
            click = "";
        }
        okIcon = Bicon.LedGreenSmall.getIcon();
        rbtIcon = Bicon.LedYellowSmall.getIcon();
        offlineIcon = Bicon.LedRedSmall.getIcon();
        this.checkToReboot(su.getIntParam("rbt"));
    }

    /**
     * The identifier is the component name, which setIdentifier sets from an IP address string.
     */
    @Override
    public String getIdentifier() {
        return this.getName();
    }

    /**
     * Tears the panel down: it stops observing the browser, closes the handler's reset control
     * dialog if this panel's window owns it, clears the shown values and releases su.
     */
    @Override
    public void quit() {
        this.setEnabled(false);
        if (xpHandler != null && xpHandler.getXPortBrowser() != null) {
            xpHandler.getXPortBrowser().deleteObserver(this);
        }
        if (xpHandler != null && xpHandler.isResetControlAlreadyOpen(cdd)) {
            Container con = super.getRootPane().getParent();
            Window w = null;
            if (con instanceof Window) {
                w = (Window) con;
            }
            // Only a dialog owned by this panel's window is closed, so a reset control opened from
            // elsewhere for the same chassis stays open.
            if (w.equals(xpHandler.getOpenResetCtrlDialog(cdd).getOwner())) {
                xpHandler.getOpenResetCtrlDialog(cdd).quit();
            }
        }
        this.setChassisName("");
        this.setChassisSNR("");
        // Resetting to 0 selects the entry whose revision is 0 whenever the combo holds it.
        this.setChassisRevision(0);
        cdd = null;
        // The panel is removed as an observer before su.quit so that no notification reaches a
        // panel that is shutting down.
        if (su != null) {
            su.deleteObserver(this);
            su.quit();
            su = null;
        }
    }

    @Override
    public void setConnected(boolean connected) {
        // Repeated notifications with the same state do nothing, so the icons and buttons are not
        // rebuilt on every update.
        if (connected != this.connected) {
            this.connected = connected;
            this.updateConnectionState();
        }
    }

    /**
     * Orders go to su as parameter writes; with no su, either before setStateUpdate or after quit,
     * the order is dropped.
     */
    private void sendOrder(String mnemo, String ip, Object value) {
        if (su == null) {
            return;
        }
        su.setParam(mnemo, value);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from this panel's own su with a String argument are handled, since
        // the argument is taken as a parameter name.
        if (o instanceof StateUpdate && su != null) {
            if (o.equals(su) && arg instanceof String) {
                this.updateValues(String.valueOf(arg));
            }
        }
        // Any browser change may add or remove the XPort for this chassis, so the reset buttons
        // are checked again.
        if (o instanceof XPortBrowser) {
            this.enableChassisResetBtns();
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        connIconLabel = new JLabel();
        chassisSNRLabel = new JLabel();
        chassisSNRTextField = new JTextField();
        chassisNameLabel = new JLabel();
        chassisNameTextField = new JTextField();
        chassisRevLabel = new JLabel();
        chassisRevComboBox = new JComboBox<>();
        fillLabel = new JLabel();
        btnPanel = new JPanel();
        applyBtn = new JButton();
        // The revert tooltip is built when shown and lists the values that revert will restore;
        // the SNR and revision rows appear only in factory mode.
        revertBtn = new JButton() {

            @Override
            public String getToolTipText(MouseEvent e) {
                String snr = "";
                String rev = "";
                if (factoryMode) {
                    snr = "<tr><td>" + chassisSNRLabel.getText() + ":</td><td>" + currentSNR + "</td></tr>";
                    // The revision row shows the combo's present selection as text, using
                    // RevisionEntry.toString.
                    rev = "<tr><td>" + chassisRevLabel.getText() + ":</td><td>" + String.valueOf(chassisRevComboBox.getSelectedItem()) + "</td></tr>";
                }
                return "<html><body><strong>Revert to: </strong><blockquote>" + snr + "<tr><td>" + chassisNameLabel.getText() + ":</td><td>" + currentName + "</td></tr>" + rev + "</table></blockquote></body></html>";
            }
        };
        chassisResetBackPanel = new JPanel();
        resetNetConfigBtn = new JButton();
        openResetCtrlBtn = new JButton();
        // The reboot label comes from a shared factory; initRebootLabel later moves it into
        // rbtBtn.
        rbtLabel = FlexCCUtilities.createRebootLabel();
        rbtBtn = new JButton();

        super.setBorder(BorderFactory.createTitledBorder("Chassis Info"));
        super.setMinimumSize(new Dimension(490, 155));
        super.setPreferredSize(new Dimension(490, 155));
        super.setLayout(new GridBagLayout());

        connIconLabel.setIcon(new ImageIcon(this.getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        super.add(connIconLabel, gridBagConstraints);

        chassisSNRLabel.setFont(chassisSNRLabel.getFont().deriveFont(chassisSNRLabel.getFont().getStyle() | Font.BOLD, 10));
        chassisSNRLabel.setText("Chassis SNR");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        super.add(chassisSNRLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        super.add(chassisSNRTextField, gridBagConstraints);

        chassisNameLabel.setFont(chassisNameLabel.getFont().deriveFont(chassisNameLabel.getFont().getStyle() | Font.BOLD, 10));
        chassisNameLabel.setText("Chassis Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        super.add(chassisNameLabel, gridBagConstraints);

        chassisNameTextField.setFont(chassisNameTextField.getFont());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        super.add(chassisNameTextField, gridBagConstraints);

        chassisRevLabel.setFont(chassisRevLabel.getFont().deriveFont(chassisRevLabel.getFont().getStyle() | Font.BOLD, 10));
        chassisRevLabel.setText("Backplane Revision");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        super.add(chassisRevLabel, gridBagConstraints);

        chassisRevComboBox.setFont(chassisRevComboBox.getFont());
        // These placeholder strings are replaced by initRevisionModel straight after
        // initComponents returns.
        chassisRevComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Revision A", "Revision B"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        super.add(chassisRevComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1.0;
        super.add(fillLabel, gridBagConstraints);

        btnPanel.setOpaque(false);
        btnPanel.setLayout(new GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0F));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new Insets(0, 5, 0, 5));
        applyBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        btnPanel.add(applyBtn, gridBagConstraints);

        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0F));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new Insets(0, 5, 0, 5));
        revertBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 3, 5);
        btnPanel.add(revertBtn, gridBagConstraints);

        chassisResetBackPanel.setBorder(BorderFactory.createTitledBorder(null, " Chassis Reset ", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10))); // NOI18N
        chassisResetBackPanel.setMinimumSize(new Dimension(209, 43));
        chassisResetBackPanel.setOpaque(false);
        chassisResetBackPanel.setPreferredSize(new Dimension(225, 43));
        chassisResetBackPanel.setLayout(new GridBagLayout());

        resetNetConfigBtn.setFont(resetNetConfigBtn.getFont().deriveFont(10.0F));
        resetNetConfigBtn.setText("Network Settings");
        resetNetConfigBtn.setToolTipText("Configure Reset Network Settings.");
        resetNetConfigBtn.setEnabled(false);
        resetNetConfigBtn.setMargin(new Insets(0, 5, 0, 5));
        resetNetConfigBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                resetNetConfigBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        chassisResetBackPanel.add(resetNetConfigBtn, gridBagConstraints);

        openResetCtrlBtn.setFont(openResetCtrlBtn.getFont().deriveFont(10.0F));
        openResetCtrlBtn.setIcon(new ImageIcon(this.getClass().getResource("/wellerix/icons/ResetControl_small.png"))); // NOI18N
        openResetCtrlBtn.setText("Open Reset Control");
        openResetCtrlBtn.setEnabled(false);
        openResetCtrlBtn.setIconTextGap(3);
        openResetCtrlBtn.setMargin(new Insets(0, 5, 0, 5));
        openResetCtrlBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                openResetCtrlBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        chassisResetBackPanel.add(openResetCtrlBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        btnPanel.add(chassisResetBackPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 9, 0);
        btnPanel.add(rbtLabel, gridBagConstraints);

        rbtBtn.setFont(rbtBtn.getFont().deriveFont(rbtBtn.getFont().getStyle() | Font.BOLD, rbtBtn.getFont().getSize() - 1));
        rbtBtn.setMargin(new Insets(0, 5, 0, 5));
        // A mouse listener is used rather than an action listener, because rbtBtnMouseClicked
        // forwards the MouseEvent itself to the chassis label.
        rbtBtn.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                rbtBtnMouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 9, 0);
        btnPanel.add(rbtBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        super.add(btnPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void revertBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_revertBtnActionPerformed
        this.revert();
    }//GEN-LAST:event_revertBtnActionPerformed

    /**
     * Applies, refreshes the border title, and fires a "msgshow" property change with a message
     * for listeners, even when nothing was sent.
     */
    private void applyBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyBtnActionPerformed
        this.performApply();
        this.setBorderTitle();
        super.firePropertyChange("msgshow", null, "Changed Chassis Setting has been applied");
    }//GEN-LAST:event_applyBtnActionPerformed

    /**
     * The dialog's owner is the window holding this panel, or null when the root pane's parent is
     * not a Window. The XPort is looked up the same way as in enableChassisResetBtns.
     */
    private void resetNetConfigBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resetNetConfigBtnActionPerformed
        Container con = super.getRootPane().getParent();
        Window w = null;
        if (con instanceof Window) {
            w = (Window) con;
        }
        NetworkSettingsXPortDialog nsxd = new NetworkSettingsXPortDialog(w, true);
        nsxd.setXPortHandler(xpHandler);
        nsxd.setXPortComponent(xpHandler.getXPortBrowser().getXPortForMac(xpHandler.getXPortForChassisID(currentSNR)));
        nsxd.setVisible(true);
    }//GEN-LAST:event_resetNetConfigBtnActionPerformed

    /**
     * Only a JDialog parent is passed as owner; in any other container xpHandler gets null. Any
     * exception is shown to the user as an information message.
     */
    private void openResetCtrlBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openResetCtrlBtnActionPerformed
        try {
            Container con = super.getRootPane().getParent();
            Window w = null;
            if (con instanceof JDialog) {
                w = (Window) con;
            }
            xpHandler.openResetControl(w, cdd);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "<html><body><p>Could not open Reset Control due to following reason: <blockquote>" + ex.getMessage() + "</blockquote></p></body></html>", "Opening failure", JOptionPane.INFORMATION_MESSAGE);
        }
    }//GEN-LAST:event_openResetCtrlBtnActionPerformed

    /**
     * With a chassis label, the click is converted into the label's coordinates and dispatched to
     * it, so the label's own handler acts; without a label the descriptor resets the master blade
     * directly.
     */
    private void rbtBtnMouseClicked(MouseEvent evt) {//GEN-FIRST:event_rbtBtnMouseClicked
        if (chassisLabel != null) {
            chassisLabel.dispatchEvent(SwingUtilities.convertMouseEvent(evt.getComponent(), evt, chassisLabel));
        } else if (cdd != null) {
            BettyDeviceDescriptor dd = cdd.getMasterBlade();
            if (dd != null) {
                cdd.reset(dd);
            }
        }
    }//GEN-LAST:event_rbtBtnMouseClicked

    /**
     * Called by all three setters, so any change refreshes the title; validate lays out again
     * because the title width can change.
     */
    private void setBorderTitle() {
        connIconLabel.setText(currentSNR.isEmpty() ? "--" : currentSNR);
        this.validate();
    }

    /**
     * Compared ignoring case, so a change in case alone neither updates the value nor touches the
     * field. The text field is left alone while it has focus, so live data does not overwrite what
     * the user is typing.
     */
    private void setChassisSNR(String snr) {
        if (!currentSNR.equalsIgnoreCase(snr)) {
            currentSNR = snr;
            this.setBorderTitle();
            if (!chassisSNRTextField.hasFocus() && !chassisSNRTextField.getText().trim().equalsIgnoreCase(snr)) {
                chassisSNRTextField.setText(snr);
            }
        }
    }

    private void setChassisName(String name) {
        if (!currentName.equalsIgnoreCase(name)) {
            currentName = name;
            this.setBorderTitle();
            if (!chassisNameTextField.hasFocus() && !chassisNameTextField.getText().trim().equalsIgnoreCase(name)) {
                chassisNameTextField.setText(name);
            }
        }
    }

    /**
     * The combo's child components are checked for focus, since the focus sits on a child such as
     * the arrow button rather than on the combo.
     */
    private void setChassisRevision(int revision) {
        if (currentRev != revision) {
            currentRev = revision;
            this.setBorderTitle();
            for (Component c : chassisRevComboBox.getComponents()) {
                if (c.hasFocus()) {
                    return;
                }
            }
            applyRevisionToCombo(revision);
        }
    }

    private String getChassisSNR() {
        return currentSNR;
    }

    private String getChassisName() {
        return currentName;
    }

    private int getChassisRevision() {
        return currentRev;
    }

    /**
     * The revision list is rebuilt for the new master blade before the values are loaded; a null
     * descriptor changes neither values nor connection state.
     */
    public void setChassisDescriptor(ChassisDeviceDescriptor cdd) {
        this.cdd = cdd;
        this.initRevisionModel();
        if (cdd != null) {
            this.setChassisSNR(cdd.getChassisSnr());
            this.setChassisName(cdd.getChassisName());
            this.setConnected(true);
        }
    }

    public ChassisDeviceDescriptor getChassisDeviceDescriptor() {
        return cdd;
    }

    /**
     * Registers this panel as observer; su must not be null. A reconnect after quit also registers
     * it again on the XPortBrowser.
     */
    public void setStateUpdate(StateUpdate su) {
        // java.util.Observable ignores an observer already registered, so the browser registration
        // here and in setXPortHandler does not cause double notifications.
        this.su = su;
        su.addObserver(this);
        if (xpHandler != null && xpHandler.getXPortBrowser() != null) {
            xpHandler.getXPortBrowser().addObserver(this);
        }
    }

    public StateUpdate getStateUpdate() {
        return su;
    }

    /**
     * The handler and its browser must be non-null; set it before enabling the panel, as
     * enableChassisResetBtns reads it then.
     */
    public void setXPortHandler(XPortHandler xpHandler) {
        this.xpHandler = xpHandler;
        xpHandler.getXPortBrowser().addObserver(this);
    }

    /**
     * The name is only replaced when it differs ignoring case, so repeated calls with the same
     * address leave it untouched.
     */
    public void setIdentifier(String ipAddr) {
        if (this.getName() == null || !this.getName().equalsIgnoreCase(ipAddr)) {
            this.setName(ipAddr);
        }
    }

    public void setFactoryMode(boolean mode) {
        factoryMode = mode;
        this.applyFactoryMode();
    }

    public boolean getFactoryMode() {
        return factoryMode;
    }

    /**
     * The name field always follows the panel; SNR and revision follow only in factory mode.
     * Revert and apply follow this flag, which overrides whatever updateConnectionState last set.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        chassisNameTextField.setEnabled(enable);
        if (factoryMode) {
            chassisSNRTextField.setEnabled(enable);
            chassisRevComboBox.setEnabled(enable);
        }
        this.enableRevertApplyBtn(enable);
        this.enableChassisResetBtns();
    }

    /**
     * Backplane revisions by the number the device reports, each with its display label and the
     * device types it applies to.
     */
    private enum RevisionEntry {

        SIP2000_REV_A(64, "SIP2000", DeviceType.DT_SIP_2000),
        SIP2100_REV_A(32, "SIP2100", DeviceType.DT_SIP_2100, DeviceType.DT_SIP_2110),
        SIP2101_REV_A(33, "SIP2101", DeviceType.DT_SIP_2101),
        SIP2150_REV_A(48, "SIP2150", DeviceType.DT_SIP_2150),
        SIP2300_REV_A(16, "SIP2300", DeviceType.DT_SIP_2300),
        SIP2900_REV_A(0, "SIP2900 [9 Slots]", SIP29X_MODELS),
        SIP2902_REV_B(1, "SIP2902 [8 Slots]", SIP29X_MODELS);
        public final int revision;
        public final DeviceType[] models;
        public final String name;

        RevisionEntry(int revision, String name, DeviceType... models) {
            this.revision = revision;
            this.models = models;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Searches every entry, not only those offered for the current blade; returns null when no
         * entry has the number.
         */
        public static RevisionEntry getByRevision(int revision) {
            for (RevisionEntry entry : RevisionEntry.values()) {
                if (entry.revision == revision) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Keeps declaration order. With a one-slot template, a single match is written into the
         * template itself, and when nothing matches List.toArray sets that slot to null, so the
         * result has length 1 holding null.
         */
        public static RevisionEntry[] getApplicableItems(DeviceType type) {
            List<RevisionEntry> result = new LinkedList<>();
            for (RevisionEntry entry : RevisionEntry.values()) {
                for (DeviceType model : entry.models) {
                    if (type == model) {
                        result.add(entry);
                        break;
                    }
                }
            }
            RevisionEntry[] template = {SIP2000_REV_A};
            return result.toArray(template);
        }
    }
}
