/*
 * Swing panel that shows and edits the network settings (mode, IP address, default gateway, subnet
 * mask) of one XPort-based reset device and talks to it over a Telnet socket through the inner
 * XPortNetorkSettingsConnection. Handing it a device, through the constructor or
 * setXPortComponent, starts a background thread that sends "show", parses the reply and fills the
 * panel's per-mode value sets. Apply does the reverse: it builds a map of configuration orders,
 * and another thread writes them to the device, saves them and reloads the device. While either
 * thread runs, the connection reports each step to the panel as an Observable with integer codes,
 * which drive a progress bar in a modal, undecorated dialog. The panel also observes an
 * XPortBrowser and switches its connection icon and its Apply and Revert buttons depending on
 * whether the device with the current MAC is listed.
 */
package wellerix.panels;

import com.j3d.gui.components.ComponentTitledBorder;
import com.j3d.gui.image.Bicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;

/**
 * Implements Observer so that XPortBrowser updates and the connection's progress codes both arrive
 * through the single update method, which tells them apart by the Observable's type.
 */
public class NetworkSettingsXPortPanel extends JPanel implements Observer {

    /**
     * Configuration modes. MANUAL and DHCP equal the indices of "Manual IP" and "Use DHCP" in the
     * combo box model, so they are used directly as selected indices and as getItemAt arguments.
     * AUTOIP has no combo entry.
     */
    public static final int MANUAL = 0;
    public static final int DHCP = 1;
    public static final int AUTOIP = 2;
    /**
     * Integer codes the connection passes to notifyObservers. update turns each PROCESS_GET_VALUES
     * or PROCESS_SEND_VALUES into one progress step and PROCESS_FINISHED into a full bar.
     */
    private static final int PROCESS_GET_VALUES = 100;
    private static final int PROCESS_SEND_VALUES = 101;
    private static final int PROCESS_FINISHED = 102;
    /**
     * Divisors for one progress step. With the JProgressBar default maximum of 100, each step adds
     * 100 / 9 = 11, so nine steps reach 99 and the finish code fills the bar to 100.
     */
    private static final int NUMBER_OF_GET_VALUES_STEPS = 9;
    private static final int NUMBER_OF_SEND_VALUES_STEPS = 9;
    /**
     * Decide what hideProgressDialog does when an operation ends: SEND keeps the dialog open with
     * an enabled Ok button, GET closes it, ERROR closes it and fires the "close" property change.
     */
    private static final int PROGRESS_MODE_SEND = 110;
    private static final int PROGRESS_MODE_GET = 111;
    private static final int PROGRESS_MODE_ERROR = 112;
    /**
     * Border whose title is the connIconLabel component, so the title can carry the connection
     * icon together with the MAC or IP text.
     */
    private ComponentTitledBorder cborder;
    /**
     * Created lazily by the first showProgressDialog call and reused for every later read or send.
     */
    JDialog progressDialog = null;
    /**
     * Last known values for each mode. The three address controls show the set that matches the
     * combo selection, and Revert restores the set chosen by currentConfig.
     */
    private String // IPs and such
            currentDHCP_IP = "",
            currentDHCP_DefaultGateway = "",
            currentDHCP_SubMask = "",
            currentManual_IP = "",
            currentManual_DefaultGateway = "",
            currentManual_SubMask = "";
    /**
     * Mode last read from the device or accepted by Apply. It can differ from the combo selection,
     * which the user may change without applying.
     */
    private int currentConfig = MANUAL;
    private String currentMAC = "";
    private String deviceNumber = "";
    /**
     * Whether the XPortBrowser currently lists a device with currentMAC; it gates the Apply and
     * Revert buttons.
     */
    private boolean connected = false;
    private XPortComponent xport;
    private XPortHandler xpHandler;
    /**
     * Fair lock around progress bar and message updates, which arrive from the worker threads
     * through update as well as from the panel's own calls.
     */
    private ReentrantLock progressLock = new ReentrantLock(true);
    private int progressMode = PROGRESS_MODE_GET;
    /**
     * Connection used by the running read or send. The worker thread assigns it, and the event
     * thread sets it to null once the modal progress dialog is hidden.
     */
    private XPortNetorkSettingsConnection xns = null;
    private JButton applyBtn;
    private JPanel backPanel;
    private JPanel btnPanel;
    private JPanel btnsPanel;
    private JPanel configApplyPanel;
    private JComboBox configurationComboBox;
    private JLabel configurationLabel;
    private JLabel connIconLabel;
    private FlexCCIPPanel defaultGateway;
    private JLabel defaultGatewayLabel;
    private FlexCCIPPanel ipAddress;
    private JLabel ipLabel;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JProgressBar progBar;
    private JLabel progBarLabel;
    private JScrollPane progDialogMsgScrollPane;
    private JTextArea progDialogMsgTextArea;
    private JButton progDialogOkCancelBtn;
    private JPanel progressPanel;
    private JButton revertBtn;
    private FlexCCIPPanel subnetMask;
    private JLabel subnetMaskLabel;

    /**
     * Leaves the panel without a device; nothing is read until setXPortComponent supplies one.
     */
    public NetworkSettingsXPortPanel() {
        init();
    }

    public NetworkSettingsXPortPanel(XPortComponent xc) {
        this.xport = xc;
        init();
    }

    /**
     * Builds the generated form, swaps in the tooltip-aware Revert button and replaces the titled
     * border with one whose title is connIconLabel. When a device is already known, it seeds the
     * fields from it and starts reading the device.
     */
    private void init() {

        initComponents();
        initNewRevertBtn();


        TitledBorder border;

        // Falls back to a new titled border, so that the title properties below can still be
        // copied when another kind of border is present.
        if (backPanel.getBorder() instanceof TitledBorder) {
            border = (TitledBorder) backPanel.getBorder();
        } else {
            border = javax.swing.BorderFactory.createTitledBorder("unknown");
        }

        // The label carries the title text, font and connection icon, so later icon and text
        // changes on connIconLabel show up directly in the border.
        cborder = new ComponentTitledBorder(border.getBorder(), connIconLabel, this);

        cborder.setTitleJustification(border.getTitleJustification());
        cborder.setTextColor(border.getTitleColor());

        connIconLabel.setFont(border.getTitleFont());
        connIconLabel.setText(border.getTitle());

        backPanel.setBorder(cborder);

        // Both per-mode IPs start from the address the device was discovered with, so the fields
        // show a value before the background read finishes.
        if (xport != null) {
            setMAC(xport.getMACString());
            setManualDeviceIP(xport.getIPString());
            setDHCPDeviceIP(xport.getIPString());

            this.deviceNumber = String.valueOf(xport.getDeviceNumber());

            // reading the values from the device runs in its own thread
            initiateValues();
            // Runs after setMAC, so a non-empty MAC becomes the title text. The read thread may
            // still overwrite all of these values later.
            setBorderTitle();
            // Enables or disables the address fields for the combo's current selection and loads
            // the matching value set into them.
            applyConfigSettingChange();
        }
    }

    /**
     * Replaces the generated Revert button with a subclass whose tooltip is computed each time it
     * is shown, and puts the new button back into btnsPanel at the same grid cell.
     */
    private void initNewRevertBtn() {

        revertBtn.setVisible(false);
        btnsPanel.remove(revertBtn);

        revertBtn = null;
        // The overridden getToolTipText builds an HTML table of the values revert() would restore.
        // It reads currentConfig and the matching current* fields at hover time, so the tooltip
        // always reflects the latest state.
        revertBtn = new JButton() {

            @Override
            public String getToolTipText(MouseEvent e) {
                String text = "";
                if (currentConfig == MANUAL) {
                    text =
                            "<tr><td>" + ipLabel.getText() + ":" + "</td><td>" + currentManual_IP + "</td></tr>"
                            + "<tr><td>" + defaultGatewayLabel.getText() + ":" + "</td><td>" + currentManual_DefaultGateway + "</td></tr>"
                            + "<tr><td>" + subnetMaskLabel.getText() + ":" + "</td><td>" + currentManual_SubMask + "</td></tr>";
                } else {
                    text =
                            "<tr><td>" + ipLabel.getText() + ":" + "</td><td>" + currentDHCP_IP + "</td></tr>"
                            + "<tr><td>" + defaultGatewayLabel.getText() + ":" + "</td><td>" + currentDHCP_DefaultGateway + "</td></tr>"
                            + "<tr><td>" + subnetMaskLabel.getText() + ":" + "</td><td>" + currentDHCP_SubMask + "</td></tr>";

                }
                return "<html>"
                        + "<body><strong>Revert to: </strong><blockquote><table>"
                        + "<tr><td>" + configurationLabel.getText() + ":" + "</td><td>" + configurationComboBox.getItemAt(currentConfig) + "</td></tr>"
                        + text
                        + "</table></blockquote></body>"
                        + "</html>";
            }
        };
        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        // A non-null tooltip text registers the button with the Swing tooltip manager; the text
        // actually shown comes from the override above.
        revertBtn.setToolTipText("Revert to: ");
        // Stays disabled until setConnected(true) or setEnabled(true) turns it on.
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });

        // Uses the same constraints as the generated code for the old button, so Revert stays at
        // column 0, to the left of Apply at column 1.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.weightx = 1.f;
        gc.insets = new Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gc);
    }

    /**
     * Builds the application-modal, undecorated dialog around progressPanel and btnPanel, which
     * initComponents creates but never adds to this panel. The owner is this panel's window when
     * the root pane's parent is one, otherwise null.
     */
    private void initProgressDialog() {
        Container con = super.getRootPane().getParent();
        Window w = null;
        if (con instanceof Window) {
            w = (Window) con;
        }
        progressDialog = new JDialog(w, Dialog.ModalityType.APPLICATION_MODAL);
        progressDialog.setMinimumSize(new Dimension(480, 130));
        progressDialog.setUndecorated(true);
        progressDialog.setAlwaysOnTop(true);
        // Centred over the panel. The minimum size of 480 by 130 leaves room for the 400 by 60
        // message area plus the bar and the button row.
        progressDialog.setLocationRelativeTo(NetworkSettingsXPortPanel.this);

        progressDialog.setName("progressDialog");
        progressDialog.setResizable(false);
        JPanel content = new JPanel();


        content.setLayout(new BorderLayout());
        content.add(progressPanel, BorderLayout.CENTER);
        content.add(btnPanel, BorderLayout.SOUTH);

        content.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, new Color(153, 204, 255), new Color(153, 153, 153), new Color(0, 51, 102), new Color(51, 51, 51)));
        progressDialog.getContentPane().add(content, BorderLayout.CENTER);
    }

    /**
     * Swaps the icon in the border title and enables both action buttons only while the device is
     * seen as connected.
     */
    private void updateConnectionState() {
        if (connected) {
            connIconLabel.setIcon(Bicon.ConnS.getIcon());
        } else {
            connIconLabel.setIcon(Bicon.DisconnS.getIcon());
        }
        enableBtns(connected);
    }

    private void enableBtns(boolean enable) {
        revertBtn.setEnabled(enable);
        applyBtn.setEnabled(enable);
    }

    /**
     * Compares values with the last known state and checks if there was a change for this value.
     * If there is a change it will be added to the values Map.
     *
     */
    private void performApply() {

        // Only a mode switch is added as a change order; in manual mode performManualApply adds
        // the address and gateway orders whether they changed or not.
        Map<String, String> values = new HashMap<>();
        boolean changed = false;

        // currentConfig is updated once the values are accepted, before anything is sent, so the
        // Revert tooltip and revert() already use the new mode even if sending later fails.
        int selected = configurationComboBox.getSelectedIndex();
        // For DHCP the address fields are disabled, so a mode switch is the only change that can
        // be detected here.
        if (currentConfig != selected) {
            changed = true;
        }
        // Automatic Net Settings
        if (selected == DHCP) {
            currentConfig = selected;
            if (changed) {
                // Example: switching from Manual IP to Use DHCP sends "dhcp enable". If DHCP was
                // already active, the map stays empty and the full send sequence, including the
                // reload, still runs.
                values.put(XPortNetorkSettingsConnection.ORDER_DHCP, XPortNetorkSettingsConnection.ORDER_ENABLE);
            }

            // and values to send
            sendOrder(values);
            // Manual IP (verify manual settings)
        } else if (selected == MANUAL) {
            if (changed) {
                // Switching to manual sends "dhcp disable" together with the address orders added
                // by performManualApply.
                values.put(XPortNetorkSettingsConnection.ORDER_DHCP, XPortNetorkSettingsConnection.ORDER_DISABLE);
            }
            performManualApply(values);
        }
    }

    /**
     * Checks the mask first. An invalid mask returns silently, leaving currentConfig and the
     * device untouched and opening no dialog.
     */
    private void performManualApply(Map<String, String> values) {
        if (!verifySubnetMask(subnetMask.getControlValue())) {
            return;
        }
        currentConfig = MANUAL;
        values.put(XPortNetorkSettingsConnection.ORDER_SET_IP_SUBNET, ipAddress.getControlValue()
                + "/" + buildSubnetMaskToSend(subnetMask.getControlValue()));
        // The gateway order is sent even when its value did not change.
        values.put(XPortNetorkSettingsConnection.ORDER_SET_DEFGATEWAY, defaultGateway.getControlValue());
        sendOrder(values);
    }

    /**
     * Runs on every combo action and after loading. Any selection other than DHCP counts as manual
     * and makes the three fields editable.
     */
    private void applyConfigSettingChange() {
        boolean enable = false;

        if (configurationComboBox.getSelectedIndex() != DHCP) {
            enable = true;
        }

        ipAddress.setEnabled(enable);
        subnetMask.setEnabled(enable);
        defaultGateway.setEnabled(enable);

        // Changing the combo overwrites whatever the user typed with the stored values of the
        // newly chosen mode.
        if (enable) {
            setCurrentManualValues();
        } else {
            setCurrentDHCPValues();
        }
    }

    private void setCurrentManualValues() {
        ipAddress.setControlValue(currentManual_IP);
        defaultGateway.setControlValue(currentManual_DefaultGateway);
        subnetMask.setControlValue(currentManual_SubMask);
    }

    private void setCurrentDHCPValues() {
        ipAddress.setControlValue(currentDHCP_IP);
        defaultGateway.setControlValue(currentDHCP_DefaultGateway);
        subnetMask.setControlValue(currentDHCP_SubMask);
    }

    /**
     * Goes through the button so the normal action path runs. AbstractButton.doClick fires no
     * action while the button is disabled, so this does nothing while the device is not connected.
     */
    public void apply() {
        applyBtn.doClick();
    }

    /**
     * Restores the combo to currentConfig and refills all three fields from that mode's stored
     * values. Nothing is sent to the device.
     */
    public void revert() {
        configurationComboBox.setSelectedIndex(currentConfig);
        applyConfigSettingChange();

        if (currentConfig == MANUAL) {
            ipAddress.setControlValue(currentManual_IP);
            subnetMask.setControlValue(currentManual_SubMask);
            defaultGateway.setControlValue(currentManual_DefaultGateway);
        } else {
            ipAddress.setControlValue(currentDHCP_IP);
            subnetMask.setControlValue(currentDHCP_SubMask);
            defaultGateway.setControlValue(currentDHCP_DefaultGateway);
        }
    }

    /**
     * Closes any open socket of the current connection and removes this panel from the browser's
     * observers, so the browser no longer calls update on it.
     */
    public void quit() {
        if (xns != null) {
            xns.quit();
        }
        if (xpHandler != null) {
            xpHandler.getXPortBrowser().deleteObserver(this);
        }
    }

    /**
     * Returns early when the state is unchanged, so the icon and buttons are only touched on a
     * real transition.
     */
    public void setConnected(boolean connected) {
        if (connected == this.connected) {
            return;
        }

        this.connected = connected;
        updateConnectionState();
    }

    /**
     * Unlike applyConfigSettingChange, this enables the address fields even in DHCP mode. The DHCP
     * rule applies again on the next combo change.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        ipAddress.setEnabled(enable);
        subnetMask.setEnabled(enable);
        defaultGateway.setEnabled(enable);

        configurationComboBox.setEnabled(enable);

        enableBtns(enable);
    }

    /**
     * Turns a dotted mask into its prefix length by joining the binary forms of the four octets
     * and counting the leading ones. A one after a zero, or a count other than four parts, yields
     * -1.
     */
    private String buildSubnetMaskToSend(String mask) {
        String[] tmp = mask.split("\\.");
        int bitsSet = -1;
        if (tmp.length == 4) {
            String bin = Integer.toBinaryString(Integer.valueOf(tmp[0]));
            bin += Integer.toBinaryString(Integer.valueOf(tmp[1]));
            bin += Integer.toBinaryString(Integer.valueOf(tmp[2]));
            bin += Integer.toBinaryString(Integer.valueOf(tmp[3]));
            boolean zeroReached = false;
            bitsSet = 0;
            // The first '0' sets zeroReached; any later '1' marks a non-contiguous mask and stops
            // the count.
            for (int i = 0; i < bin.length(); i++) {
                if (bin.charAt(i) == '1') {
                    if (zeroReached) {
                        bitsSet = -1;
                        break;
                    }
                    bitsSet++;
                } else {
                    if (!zeroReached) {
                        zeroReached = true;
                    }
                }
            }
        }
        // if more than 32 bits then set to -1 else bits set.
        if (bitsSet > 32) {
            bitsSet = -1;
        }
        return String.valueOf(bitsSet);
    }

    /**
     * Valid means buildSubnetMaskToSend produced a prefix length. A mask with three parts such as
     * 255.255.0 fails.
     */
    private boolean verifySubnetMask(String subnetMask) {
        return !(buildSubnetMaskToSend(subnetMask).equalsIgnoreCase("-1"));
    }

    /**
     * Called by each worker thread before it contacts the device, so the bar starts at 0 for every
     * read or send.
     */
    private void resetProgressPanel(String initialLabelText) {
        progressLock.lock();
        progBar.setValue(0);
        progDialogMsgTextArea.setText(initialLabelText);
        progressLock.unlock();
    }

    /**
     * Adds maximum / maxSteps to the bar and clamps at the maximum. Observable calls update
     * synchronously, so this runs on the worker thread.
     */
    private void updateProgress(int maxSteps) {
        progressLock.lock();
        try {
            // Integer division: 100 / 9 = 11 per step. Steps beyond the ninth stop at 100 through
            // the clamp below.
            int newVal = progBar.getValue() + (progBar.getMaximum() / maxSteps);

            if (newVal > progBar.getMaximum()) {
                newVal = progBar.getMaximum();
            }

            progBar.setValue(newVal);
        } finally {
            progressLock.unlock();
        }
    }

    /**
     * Fills the bar, shows the final message and lets hideProgressDialog decide by progressMode
     * whether the dialog closes or waits for Ok. In send mode the text is replaced at once by the
     * upload-finished message.
     */
    private void setProgressMaximum(String text) {
        progressLock.lock();
        try {
            progBar.setValue(progBar.getMaximum());
            progDialogMsgTextArea.setText(text);
            hideProgressDialog();
        } finally {
            progressLock.unlock();
        }
    }

    /**
     * Switches to error mode so the next button press closes the dialog and fires "close"; the red
     * border marks the message as an error.
     */
    private void showProgressErrorMsg(String msg, String btnText, boolean enableBtn) {
        progressMode = PROGRESS_MODE_ERROR;
        progDialogMsgScrollPane.setBorder(BorderFactory.createLineBorder(SystemColor.RED.darker()));
        progDialogMsgTextArea.setText(msg);
        progDialogOkCancelBtn.setText(btnText);
        progDialogOkCancelBtn.setEnabled(enableBtn);
    }

    /**
     * Same as the error variant, but progressMode is kept and the border is reset to the normal
     * control color.
     */
    private void showProgressMsg(String msg, String btnText, boolean enableBtn) {
        progDialogMsgScrollPane.setBorder(BorderFactory.createLineBorder(SystemColor.control));
        progDialogMsgTextArea.setText(msg);
        progDialogOkCancelBtn.setText(btnText);
        progDialogOkCancelBtn.setEnabled(enableBtn);
    }

    /**
     * Because the dialog is application-modal, setVisible(true) blocks the calling event-thread
     * task until the dialog is hidden.
     */
    private void showProgressDialog(String title, String btnText, boolean enableBtn, int progressMode) {
        this.progressMode = progressMode;
        progDialogMsgScrollPane.setBorder(BorderFactory.createLineBorder(SystemColor.control));
        if (progressDialog == null) {
            initProgressDialog();
        }
        progressDialog.setTitle(title);
        progDialogOkCancelBtn.setText(btnText);
        progDialogOkCancelBtn.setEnabled(enableBtn);
        progressDialog.setVisible(true);
    }

    /**
     * Outcome by mode: error hides the dialog and fires a "close" property change with the mode as
     * its new value, send leaves the dialog up with an enabled Ok button, and get hides it without
     * an event.
     */
    private void hideProgressDialog() {
        if (progressMode == PROGRESS_MODE_ERROR) {
            progressDialog.setVisible(false);
            // Lets listeners on this panel learn that the dialog was dismissed, either after an
            // error or after the user pressed its button.
            firePropertyChange("close", null, progressMode);
        } else if (progressMode == PROGRESS_MODE_SEND) {
            showProgressMsg("Finished upload of new values.", "Ok", true);
        } else if (progressMode == PROGRESS_MODE_GET) {
            progressDialog.setVisible(false);
        }
    }

    /**
     * Runs sendValues for the given orders on a new thread named SendXPortNetSettings and shows
     * the progress dialog on the event thread. Any exception ends up as an error message in that
     * dialog.
     */
    public void sendOrder(final Map<String, String> values) {

        final NetworkSettingsXPortPanel self = this;
        Thread sendValues = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each send creates a new connection. This panel observes it, so that the
                // connection's step codes reach update.
                xns = new XPortNetorkSettingsConnection(xport.getIPString());
                xns.addObserver(self);

                resetProgressPanel("Sending new Network Settings to Reset Device.");
                try {
                    xns.sendValues(values);
                } catch (final Exception ex) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // ex.getCause() is the Throwable built in the connection, so the text
                            // reads like "Cause: java.lang.Throwable: Connection error.".
                            showProgressErrorMsg("Cause: " + ex.getCause(), "Cancel", true);
                        }
                    });
                }
            }
        }, "SendXPortNetSettings");

        // Queued before the thread starts. The modal setVisible blocks this task, so xns is
        // cleared only after the dialog has been hidden.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                showProgressDialog("Applying new values to Reset Device", "Ok", false, PROGRESS_MODE_SEND);
                xns = null;
            }
        });
        sendValues.start();
    }

    /**
     * Reads the device settings on a thread named GetXPortNetSettings and pushes them into the
     * per-mode fields through the public setters, while the progress dialog shows the read.
     */
    private void initiateValues() {
        final NetworkSettingsXPortPanel self = this;
        Thread initValues = new Thread(new Runnable() {

            @Override
            public void run() {
                NetworkSettingsXPortPanel.this.xns = new XPortNetorkSettingsConnection(xport.getIPString());
                NetworkSettingsXPortPanel.this.xns.addObserver(self);

                resetProgressPanel("Retreiving Network Settings from Reset Device.");
                try {
                    // The map is empty if the connection was already open, in which case none of
                    // the branches below change anything.
                    Map<String, Object> values = xns.getValues();

                    // Mode rule: DHCP off with an AUTOIP entry means MANUAL, whatever the AutoIP
                    // value is. DHCP on, or no AUTOIP entry, means DHCP. A successful getValues
                    // always puts both keys.
                    if (values.containsKey(XPortNetorkSettingsConnection.DHCP)) {
                        if (!(Boolean) values.get(XPortNetorkSettingsConnection.DHCP) && values.containsKey(XPortNetorkSettingsConnection.AUTOIP)) {
                            if ((Boolean) values.get(XPortNetorkSettingsConnection.AUTOIP)) {
                            } else {
                                // Its Manual
                            }
                            setConfigValue(MANUAL);
                        } else {
                            setConfigValue(DHCP);
                        }
                    }
                    // The device reports a single set of values; each is stored for both modes, so
                    // switching the combo shows the same values.
                    if (values.containsKey(XPortNetorkSettingsConnection.IP)) {
                        setDHCPDeviceIP(String.valueOf(values.get(XPortNetorkSettingsConnection.IP)));
                        // Copies the freshly stored DHCP value instead of reading the map again,
                        // so both modes hold the same string.
                        setManualDeviceIP(currentDHCP_IP);
                    }
                    if (values.containsKey(XPortNetorkSettingsConnection.SUBNET_MASK)) {
                        setDHCPSubnetMask(String.valueOf(values.get(XPortNetorkSettingsConnection.SUBNET_MASK)));
                        setManualSubnetMask(currentDHCP_SubMask);
                    }
                    if (values.containsKey(XPortNetorkSettingsConnection.DEFAULT_GATEWAY)) {
                        setDHCPDefaultGateway(String.valueOf(values.get(XPortNetorkSettingsConnection.DEFAULT_GATEWAY)));
                        setManualDefaultGateway(currentDHCP_DefaultGateway);
                    }
                    if (values.containsKey(XPortNetorkSettingsConnection.MAC)) {
                        setMAC(String.valueOf(values.get(XPortNetorkSettingsConnection.MAC)));
                    }

                } catch (final Exception ex) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            showProgressErrorMsg("Could not read values from Reset Device.\nCause: " + ex.getCause() + "Please try again.", "Return to Chassis Settings", true);
                        }
                    });
                }
            }
        }, "GetXPortNetSettings");



        // Cancel is enabled while reading. Pressing it hides the dialog, but the read thread keeps
        // running.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                showProgressDialog("Reading values from Reset Device", "Cancel", true, PROGRESS_MODE_GET);
                xns = null;
            }
        });
        initValues.start();
    }

    /**
     * The XPortBrowser calls this on its own notifying thread, the connection on the worker
     * thread. The argument is only read for the connection's codes.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof XPortBrowser) {
            // The connected state is simply whether the browser knows a device with the current
            // MAC.
            if (((XPortBrowser) o).getXPortForMac(currentMAC) != null) {
                setConnected(true);
            } else {
                setConnected(false);
            }
        }

        if (o instanceof XPortNetorkSettingsConnection) {
            if (arg instanceof Integer) {
                if ((Integer) arg == PROCESS_GET_VALUES) {
                    updateProgress(NUMBER_OF_GET_VALUES_STEPS);
                } else if ((Integer) arg == PROCESS_SEND_VALUES) {
                    updateProgress(NUMBER_OF_SEND_VALUES_STEPS);
                } else if ((Integer) arg == PROCESS_FINISHED) {
                    setProgressMaximum("New Network Settings have been set");
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnPanel = new javax.swing.JPanel();
        progDialogOkCancelBtn = new javax.swing.JButton();
        progBarLabel = new javax.swing.JLabel();
        progressPanel = new javax.swing.JPanel();
        progBar = new javax.swing.JProgressBar();
        progDialogMsgScrollPane = new javax.swing.JScrollPane();
        progDialogMsgTextArea = new javax.swing.JTextArea();
        connIconLabel = new javax.swing.JLabel();
        backPanel = new javax.swing.JPanel();
        ipAddress = new wellerix.panels.FlexCCIPPanel();
        ipLabel = new javax.swing.JLabel();
        defaultGateway = new wellerix.panels.FlexCCIPPanel();
        defaultGatewayLabel = new javax.swing.JLabel();
        subnetMask = new wellerix.panels.FlexCCIPPanel();
        subnetMaskLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        configApplyPanel = new javax.swing.JPanel();
        configurationLabel = new javax.swing.JLabel();
        configurationComboBox = new javax.swing.JComboBox<>();
        jSeparator2 = new javax.swing.JSeparator();
        btnsPanel = new javax.swing.JPanel();
        applyBtn = new javax.swing.JButton();
        revertBtn = new javax.swing.JButton();

        // The progress dialog's only button. Its text and enabled state are set per mode by the
        // show* methods.
        progDialogOkCancelBtn.setText("Cancel");
        progDialogOkCancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progDialogOkCancelBtnActionPerformed(evt);
            }
        });
        btnPanel.add(progDialogOkCancelBtn);

        progBarLabel.setLabelFor(progBar);
        progBarLabel.setText("Progresstext");

        progressPanel.setLayout(new java.awt.GridBagLayout());

        progBar.setStringPainted(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 5);
        progressPanel.add(progBar, gridBagConstraints);

        progDialogMsgScrollPane.setBorder(BorderFactory.createLineBorder(SystemColor.control));
        progDialogMsgScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        progDialogMsgScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        progDialogMsgScrollPane.setMinimumSize(new java.awt.Dimension(400, 60));
        progDialogMsgScrollPane.setPreferredSize(new java.awt.Dimension(400, 60));

        progDialogMsgTextArea.setBackground(SystemColor.control);
        progDialogMsgTextArea.setColumns(20);
        progDialogMsgTextArea.setEditable(false);
        progDialogMsgTextArea.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
        progDialogMsgTextArea.setLineWrap(true);
        progDialogMsgTextArea.setRows(2);
        progDialogMsgTextArea.setTabSize(4);
        progDialogMsgTextArea.setText("Progresstext");
        progDialogMsgTextArea.setWrapStyleWord(true);
        progDialogMsgTextArea.setBorder(null);
        progDialogMsgScrollPane.setViewportView(progDialogMsgTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.4;
        gridBagConstraints.insets = new java.awt.Insets(4, 7, 4, 7);
        progressPanel.add(progDialogMsgScrollPane, gridBagConstraints);

        // connIconLabel is not added to the layout; init makes it the title component of
        // backPanel's border.
        connIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"))); // NOI18N

        setMinimumSize(new java.awt.Dimension(480, 115));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(480, 115));
        setLayout(new java.awt.GridBagLayout());

        // Only the inner bevel and the title properties of this border are used; init wraps them
        // in a ComponentTitledBorder.
        backPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, new java.awt.Color(153, 204, 255), new java.awt.Color(153, 153, 153), new java.awt.Color(0, 51, 102), new java.awt.Color(51, 51, 51)), "XPort Network Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        backPanel.setMinimumSize(new java.awt.Dimension(439, 105));
        backPanel.setOpaque(false);
        backPanel.setPreferredSize(new java.awt.Dimension(448, 105));
        backPanel.setLayout(new java.awt.GridBagLayout());

        ipAddress.setMaximumSize(new java.awt.Dimension(215, 140));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(ipAddress, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(10.0f));
        ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        ipLabel.setText("IP-Address");
        ipLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        backPanel.add(ipLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(defaultGateway, gridBagConstraints);

        defaultGatewayLabel.setFont(defaultGatewayLabel.getFont().deriveFont(10.0f));
        defaultGatewayLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        defaultGatewayLabel.setText("Default Gateway");
        defaultGatewayLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        backPanel.add(defaultGatewayLabel, gridBagConstraints);

        subnetMask.setMaximumSize(new java.awt.Dimension(190, 20));
        subnetMask.setMinimumSize(new java.awt.Dimension(215, 40));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        backPanel.add(subnetMask, gridBagConstraints);

        subnetMaskLabel.setFont(subnetMaskLabel.getFont().deriveFont(10.0f));
        subnetMaskLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        subnetMaskLabel.setText("Subnet Mask");
        subnetMaskLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        backPanel.add(subnetMaskLabel, gridBagConstraints);

        jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        backPanel.add(jSeparator1, gridBagConstraints);

        configApplyPanel.setLayout(new java.awt.GridBagLayout());

        configurationLabel.setFont(configurationLabel.getFont().deriveFont(10.0f));
        configurationLabel.setText("Configuration");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        configApplyPanel.add(configurationLabel, gridBagConstraints);

        // Item order defines the mode constants: index 0 is MANUAL and index 1 is DHCP.
        configurationComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Manual IP", "Use DHCP" }));
        // Programmatic setSelectedIndex calls in revert and setConfigValue also fire this
        // listener, so they also reload the fields.
        configurationComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configurationComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        configApplyPanel.add(configurationComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        configApplyPanel.add(jSeparator2, gridBagConstraints);

        btnsPanel.setLayout(new java.awt.GridBagLayout());

        applyBtn.setFont(applyBtn.getFont().deriveFont(10.0f));
        applyBtn.setText("Apply");
        applyBtn.setToolTipText("Applies the new network settings to the device.");
        // Disabled until the device is seen as connected.
        applyBtn.setEnabled(false);
        applyBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        applyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        btnsPanel.add(applyBtn, gridBagConstraints);

        // This button is replaced by initNewRevertBtn right after initComponents returns.
        revertBtn.setFont(revertBtn.getFont().deriveFont(10.0f));
        revertBtn.setText("Revert");
        revertBtn.setEnabled(false);
        revertBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        revertBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                revertBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        btnsPanel.add(revertBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        configApplyPanel.add(btnsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        backPanel.add(configApplyPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        add(backPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void configurationComboBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_configurationComboBoxActionPerformed
        applyConfigSettingChange();
    }// GEN-LAST:event_configurationComboBoxActionPerformed

    private void applyBtnActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_applyBtnActionPerformed
        performApply();
    }// GEN-LAST:event_applyBtnActionPerformed

    private void revertBtnActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_revertBtnActionPerformed
        revert();
    }// GEN-LAST:event_revertBtnActionPerformed

    /**
     * Forces error mode so the press always hides the dialog and fires "close", whether it is Ok
     * after a send or Cancel during a read.
     */
    private void progDialogOkCancelBtnActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_progDialogOkCancelBtnActionPerformed
        progressMode = PROGRESS_MODE_ERROR;
        hideProgressDialog();
    }// GEN-LAST:event_progDialogOkCancelBtnActionPerformed

    /**
     * Seeds the fields the same way init does: both modes take the discovered IP, then a
     * background read starts. Passing null only clears the device reference.
     */
    public void setXPortComponent(XPortComponent xpc) {
        this.xport = xpc;
        if (xport != null) {
            setMAC(xport.getMACString());
            setManualDeviceIP(xport.getIPString());
            setDHCPDeviceIP(xport.getIPString());

            this.deviceNumber = String.valueOf(xport.getDeviceNumber());

            initiateValues();
            setBorderTitle();
            applyConfigSettingChange();
        }
    }

    public XPortComponent getXPortComponent() {
        return this.xport;
    }

    /**
     * Registers for the browser updates that drive setConnected; quit removes the registration.
     */
    public void setXPortHandler(XPortHandler xph) {
        this.xpHandler = xph;
        xpHandler.getXPortBrowser().addObserver(this);
    }

    public XPortHandler getXPortHandler() {
        return xpHandler;
    }

    /**
     * The MAC serves as the identifier; it stays empty until setMAC receives one.
     */
    public String getIdentifier() {
        return currentMAC;
    }

    /**
     * The title shows the MAC when it is known, otherwise the IP of the mode currently selected in
     * the combo.
     */
    private void setBorderTitle() {
        String tail = currentMAC.isEmpty() ? (configurationComboBox.getSelectedIndex()==MANUAL ? currentManual_IP : currentDHCP_IP ) : currentMAC;
        
        this.connIconLabel.setText(tail);
        validate();
    }

    /**
     * Stores the value when it differs ignoring case. The field itself is updated only if manual
     * mode is selected and the user is not editing it.
     */
    public void setManualDefaultGateway(String defGate) {
        if (!currentManual_DefaultGateway.equalsIgnoreCase(defGate)) {
            this.currentManual_DefaultGateway = defGate;

            // With DHCP selected only the stored value changes; applyConfigSettingChange shows it
            // on the next switch to manual.
            if (configurationComboBox.getSelectedIndex() != MANUAL) {
                return;
            }

            // Skipping a focused field keeps the user's input from being overwritten by the
            // background read.
            if (!this.defaultGateway.hasFocus()) {
                this.defaultGateway.setControlValue(currentManual_DefaultGateway);
            }
        }
    }

    /**
     * Mirror of the manual setter for the DHCP value set: the field follows only while DHCP is
     * selected and unfocused.
     */
    public void setDHCPDefaultGateway(String defGate) {
        if (!currentDHCP_DefaultGateway.equalsIgnoreCase(defGate)) {
            this.currentDHCP_DefaultGateway = defGate;

            if (configurationComboBox.getSelectedIndex() != DHCP) {
                return;
            }

            if (!this.defaultGateway.hasFocus()) {
                this.defaultGateway.setControlValue(currentDHCP_DefaultGateway);
            }
        }
    }

    public void setManualSubnetMask(String subMask) {
        if (!currentManual_SubMask.equalsIgnoreCase(subMask)) {
            this.currentManual_SubMask = subMask;

            if (configurationComboBox.getSelectedIndex() != MANUAL) {
                return;
            }


            if (!this.subnetMask.hasFocus()) {
                this.subnetMask.setControlValue(currentManual_SubMask);
            }
        }
    }

    public void setDHCPSubnetMask(String subMask) {
        if (!currentDHCP_SubMask.equalsIgnoreCase(subMask)) {
            this.currentDHCP_SubMask = subMask;

            if (configurationComboBox.getSelectedIndex() != DHCP) {
                return;
            }

            if (!this.subnetMask.hasFocus()) {
                this.subnetMask.setControlValue(currentDHCP_SubMask);
            }
        }
    }

    /**
     * Stores the mode and, unless a part of the combo box has focus, selects it and reloads the
     * fields. With focus, only currentConfig changes and the combo keeps the user's choice.
     */
    public void setConfigValue(int conf) {
        if (currentConfig != conf) {
            currentConfig = conf;

            for (Component c : this.configurationComboBox.getComponents()) {
                if (c.hasFocus()) {
                    return;
                }
            }
            this.configurationComboBox.setSelectedIndex(conf);
            this.applyConfigSettingChange();
        }
    }

    /**
     * Also refreshes the border title, which falls back to this IP while no MAC is known.
     */
    public void setManualDeviceIP(String ipAddr) {
        if (!currentManual_IP.equalsIgnoreCase(ipAddr)) {
            currentManual_IP = ipAddr;
            if (configurationComboBox.getSelectedIndex() != MANUAL) {
                return;
            }
            setBorderTitle();
            
            if (!this.ipAddress.hasFocus()) {
                this.ipAddress.setControlValue(currentManual_IP);
            }
        }
    }

    public void setDHCPDeviceIP(String ipAddr) {
        if (!currentDHCP_IP.equalsIgnoreCase(ipAddr)) {
            currentDHCP_IP = ipAddr;
            if (configurationComboBox.getSelectedIndex() != DHCP) {
                return;
            }
            setBorderTitle();
            if (!this.ipAddress.hasFocus()) {
                this.ipAddress.setControlValue(currentDHCP_IP);
            }
        }
    }

    public String getDHCPDefaultGateway() {
        return this.currentDHCP_DefaultGateway;
    }

    public String getManualDefaultGateway() {
        return this.currentManual_DefaultGateway;
    }

    public String getDHCPSubnetMask(String subMask) {
        return this.currentDHCP_SubMask;
    }

    public String getManualSubnetMask(String subMask) {
        return this.currentManual_SubMask;
    }

    public int getConfigValue(int conf) {
        return this.currentConfig;
    }

    public String getDHCPDeviceIP() {
        return this.currentDHCP_IP;
    }

    public String getManualDeviceIP() {
        return this.currentManual_IP;
    }

    /**
     * A changed MAC replaces the IP in the border title and changes the device that update looks
     * up in the browser.
     */
    public void setMAC(String mac) {
        if (!currentMAC.equalsIgnoreCase(mac)) {
            currentMAC = mac;
            setBorderTitle();
        }
    }

    /**
     * Class responsible for the connection to the XPort device. Connects via Telnet on port 23.
     *
     */
    class XPortNetorkSettingsConnection extends Observable {

        /**
         * Network Settings Values with corresponding content to parse for.
         */
        public static final String DHCP = "\\(DHCP\\)";
        /**
         * Used as map keys by getValues and initiateValues. The DHCP and AUTOIP keys carry escaped
         * parentheses; the others match the labels in the show output.
         */
        public static final String AUTOIP = "\\(AutoIP\\)";
        public static final String IP = "IP Address";
        public static final String MAC = "MAC Address";
        public static final String DEFAULT_GATEWAY = "Default Gateway";
        public static final String SUBNET_MASK = "Network Mask";
        /**
         * Sent in one write to reach the interface configuration prompt; sendIF1Menu then waits
         * for "(config-if:eth0)#".
         */
        private static final String ORDER_ENABLE_CONFIGURE_F1 = "enable\r\nconfigure\r\nif 1\r\n";
        private static final String ORDER_ENABLE = "enable";
        private static final String ORDER_DISABLE = "disable";
        /**
         * Order keys end in a space so sendOrder can append the value directly, e.g. "dhcp " +
         * "enable" + CRLF.
         */
        private static final String ORDER_DHCP = "dhcp ";
        private static final String ORDER_SET_IP_SUBNET = "ip address ";
        private static final String ORDER_SET_DEFGATEWAY = "default gateway ";
        /**
         * Whole lines including CRLF, which sendValues sends after the orders: write, two exits,
         * reload and the yes confirmation.
         */
        private static final String ORDER_WRITE = "write\r\n";
        private static final String ORDER_EXIT = "exit\r\n";
        private static final String ORDER_RELOAD = "reload\r\n";
        private static final String ORDER_YES = "yes\r\n";
        private static final String ORDER_SHOW = "show\r\n";
        private static final String ORDER_NEWLINE_POSTFIX = "\r\n";
        private String codebase; // Host address or IP Address
        private Socket socket = null; // Connection socket
        private DataOutputStream output = null; // to server
        private InputStreamReader isr = null;
        private BufferedReader input = null; // from server
        /**
         * Guards only the connected flag; the socket and stream fields are not covered by this
         * lock.
         */
        private ReentrantLock connectLock = new ReentrantLock(true); // to secure concurrency while updating connected.
        private boolean connected = false; // for socket connection

        /**
         * Only stores the host; connect opens the socket on port 23 when a read or send starts.
         */
        public XPortNetorkSettingsConnection(String xportIP) {
            this.codebase = xportIP;
        }

        /**
         * Opens the socket connection to the XPort. Initialises the stream in/out.
         *
         * @throws Exception
         */
        private void connect() throws Exception {
            // An open socket is reused. Every failure ends in an Exception whose cause is
            // "Connection error.", because the inner IOException is caught by the outer handler.
            if (isConnected()) {
                return;
            }
            try {
                try {
                    this.socket = new Socket(codebase, 23);
                } catch (IOException ioe) {
                    // This IOException is caught by the catch at the end of the method and
                    // replaced, so its "offline" cause never reaches callers.
                    throw new IOException("Not able to connect to reset device.",
                            new Throwable("Maybe reset device is offline."));
                }
                if (socket == null) {
                    throw new IOException("Stream is not available.", new Throwable("Connection error."));
                }
                output = new DataOutputStream(socket.getOutputStream());
                isr = new InputStreamReader(socket.getInputStream());
                input = new BufferedReader(isr);

                // connected is set only after both streams exist, so a true isConnected means
                // output and input are ready.
                connectLock.lock();
                try {
                    connected = true;
                } finally {
                    if (connectLock.isLocked()) {
                        connectLock.unlock();
                    }
                }
            } catch (IOException ex) {
                throw new Exception("Error while trying to connect to reset device.", new Throwable("Connection error."));
            }
        }

        /**
         * Closes the connection to the XPort.
         *
         * @throws Exception
         */
        private void disconnect() throws Exception {
            // The finally block clears all stream fields and connected even when closing fails, so
            // the next connect opens a fresh socket.
            try {
                if (output != null) {
                    output.close();
                }
                try {
                    finalize();
                } catch (Throwable ex) {
                    System.err.println("finalize error");
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                throw new Exception("Error while trying to disconnect from reset device.",
                        new Throwable("Connection error."));
            } finally {
                output = null;
                input = null;
                isr = null;
                socket = null;
                connectLock.lock();
                try {
                    connected = false;
                } finally {
                    connectLock.unlock();
                }
            }
        }

        /**
         * Enters the configuration menu of interface 1 and reads until its prompt arrives.
         *
         * @throws Exception if the order could not be sent.
         */
        private void sendIF1Menu() throws Exception {
            // After a one-second pause, reads one character at a time until the accumulated text
            // ends with the interface prompt. It blocks as long as the device sends neither the
            // prompt nor an end of stream.
            try {
                if (output != null) {
                    output.writeUTF(ORDER_ENABLE_CONFIGURE_F1);
                    output.flush();
                    if (input != null && isr != null) {
                    	waitForAnswer(1000);
                        String answer = "";
                        boolean read = true;

                        while (read) {
                            int c = input.read();
                            if (c == -1) {
                                // End of stream becomes an IOException, which the catch below
                                // turns into an Exception with cause "Connection error.".
                                throw new IOException("Connection closed by reset device.");
                            }
                            answer += String.valueOf((char) c);
                            System.out.println(answer);
                            if (answer.endsWith("(config-if:eth0)#")) {
                                read = false;
                            }
                        }
                    }
                }
            } catch (IOException io) {
                throw new Exception("Error while trying to enter menues.", new Throwable("Connection error."));
            }
        }

        /**
         * Writes one order, waits one second and consumes a single character of the reply. IO
         * errors are only logged, so sendValues carries on with its next order.
         */
        private void sendAndWaitTillAnswer(String cmd) {
            try {
                if (output != null) {
                    output.writeUTF(cmd);
                    output.flush();
                    if (input != null && isr != null) {
                    	waitForAnswer(1000);
                        String answer = "";
                        boolean read = true;

                        // only a single character of the answer is read
                        while (read) {
                            answer += String.valueOf((char) input.read());
                            read = false;
                        }
                    }
                }
            } catch (IOException io) {
                System.err.println("IOException during send exit");
            }
        }

        /**
         * Sends the show order to the Reset Device and returns the answer from the MAC address line up to the secondary DNS line.
         *
         * @return the collected answer lines.
         */
        private String getAnswerOfShowCMD() throws Exception {
            String answer = "";

            try {
                if (output != null) {
                    output.writeUTF(ORDER_SHOW);
                    output.flush();
                    String tmp = "";
                    boolean read = true;
                    if (input != null && isr != null) {
                    	waitForAnswer(1000);
                        while (read) {
                            // Lines before the MAC line are discarded, so the parsed text always
                            // starts with the MAC field.
                            tmp = input.readLine();
                            if (tmp.trim().startsWith(MAC)) {
                                answer = tmp;
                                read = false;
                            }
                        }
                        read = true;
                        while (read) {
                            tmp = input.readLine();

                            // readLine strips line ends, so the kept lines are joined into one
                            // string. This lets the parse regexes, whose .+ does not cross line
                            // breaks, match across fields.
                            answer += tmp;
                            if (tmp.trim().startsWith("Secondary DNS")) {
                                read = false;
                            }
                            if (answer.endsWith("Line 1:")) {
                                read = false;
                            }
                        }
                    }
                }
                return answer;
            } catch (IOException ioe) {
                throw new Exception("Error while retreiving network settings from xport.", new Throwable("Connection error."));
            }
        }

        /**
         * Sends the order to the Reset Device to show all values and waits for an answer. Parses the answer and returns a Map of values.
         *
         * @return Map<String,Object> key values of the XPort. Non existing or not available keys will be ignored.
         */
        public Map<String, Object> getValues() throws Exception {
            // If a connection is already open, an empty map is returned without reading. Any
            // failure closes the connection and is passed on to the caller.
            Map<String, Object> values = new HashMap<>();
            if (isConnected()) {
                return values;
            }
            try {

                try {
                    connect();
                    if (isConnected()) {

                        // setChanged must come before every notifyObservers, otherwise Observable
                        // skips the notification.
                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);

                        // With DHCP on, seven PROCESS_GET_VALUES codes are sent, with DHCP off
                        // eight, followed by PROCESS_FINISHED. The fixed 500 ms pauses add three
                        // to three and a half seconds.
                        String answer = getAnswerOfShowCMD();
                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        boolean useDHCP = parseDHCP(answer);

                        values.put(DHCP, useDHCP);
                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        waitForAnswer(500);

                        boolean useAutoIP = false;
                        // AutoIP is only parsed when DHCP is off; with DHCP on it is stored as
                        // false.
                        if (!useDHCP) {
                            useAutoIP = parseAutoIP(answer);
                            values.put(AUTOIP, useAutoIP);

                            setChanged();
                            notifyObservers(PROCESS_GET_VALUES);
                            waitForAnswer(500);
                        } else {
                            values.put(AUTOIP, false);
                        }
                        // No gateway entry is stored when AutoIP is on, so initiateValues leaves
                        // the gateways unchanged.
                        if (!useAutoIP) {
                            values.put(DEFAULT_GATEWAY, parseGateway(answer));
                        }

                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        waitForAnswer(500);

                        values.put(IP, parseIP(answer));

                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        waitForAnswer(500);

                        values.put(MAC, parseMAC(answer));

                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        waitForAnswer(500);

                        values.put(SUBNET_MASK, parseSubnetMask(answer));

                        setChanged();
                        notifyObservers(PROCESS_GET_VALUES);
                        waitForAnswer(500);

                        // Disconnects before reporting the finish, so PROCESS_FINISHED is only
                        // sent once the socket is closed.
                        disconnect();

                        if (!isConnected()) {
                            setChanged();
                            notifyObservers(PROCESS_FINISHED);
                        }
                    }
                } catch (Exception ex) {
                    // Keeps only the inner cause, so callers see the "Connection error." Throwable
                    // as the cause.
                    throw new Exception("Error while trying to read values from reset device.", ex.getCause());
                }
            } catch (Throwable e) {
                // Any failure, including one from disconnect, closes a still-open connection
                // before it is rethrown.
                if (isConnected()) {
                    disconnect();
                }
                throw e;
            }
            if (isConnected()) {
                disconnect();
            }
            return values;
        }

        /**
         * Connects to XPort. - Sends the orders (cmd) in the Map to the Device. - Disconnects from XPort
         *
         * @param values Map with orders to send to the Reset Device. (Syntax: "command value")
         * @throws Exception Errortext and Cause, if an error occured.
         */
        public void sendValues(Map<String, String> values) throws Exception {
            // Returns without sending if a connection is already open. Step codes: two for setup,
            // one per order, then four more, so a map with three orders gives nine, matching
            // NUMBER_OF_SEND_VALUES_STEPS.
            if (isConnected()) {
                return;
            }
            try {
                connect();
                if (isConnected()) {
                	
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);
                    
                    sendIF1Menu();
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);
                    
                    // HashMap iteration decides the order in which the dhcp, ip address and
                    // default gateway orders go out.
                    for (String cmd : values.keySet()) {
                        sendOrder(cmd, values.get(cmd));
                        setChanged();
                        notifyObservers(PROCESS_SEND_VALUES);
                    }
                    // write stores the settings. The two exits step back out of the menus entered
                    // by sendIF1Menu, then reload with yes restarts the device.
                    sendAndWaitTillAnswer((ORDER_WRITE));
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);
                    
                    sendAndWaitTillAnswer(ORDER_EXIT);
                    sendAndWaitTillAnswer(ORDER_EXIT);
                    
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);
                    
                    sendAndWaitTillAnswer((ORDER_RELOAD)); 
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);
                    
                    sendAndWaitTillAnswer((ORDER_YES));
                    setChanged();
                    notifyObservers(PROCESS_SEND_VALUES);

                    disconnect();

                    if (!isConnected()) {
                        setChanged();
                        notifyObservers(PROCESS_FINISHED);
                    }
                }
            } catch (Exception ex) {
                // Only the cause is kept; the finally block closes a socket that is still open
                // after a failure.
                throw new Exception("Error while trying to read values from reset device.", ex.getCause());
            } finally {
                if (isConnected()) {
                    disconnect();
                }
            }
        }

        /**
         * Method that waits for a certain amount of time. Wait for answer.
         *
         * @param millis
         */
        private void waitForAnswer(long millis) {
            // Fixed pauses give the device time to answer before reading starts. An interruption
            // ends the pause early and is only logged.
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                System.err.println("InterruptedException while sleeping bevor receiving answer.");
            }
        }

        /**
         * Sends an order with its value to the XPort and reads until the echo of the order arrives.
         *
         * @param cmd Key of the order, e.g. "dhcp ".
         * @param value Value of the parameter, that should be set.
         */
        private void sendOrder(String cmd, String value) throws Exception {
            // Writes "cmd value" plus CRLF and reads until the accumulated reply contains that
            // exact text as an echo, e.g. "dhcp enable\r\n". End of stream or IO errors become an
            // Exception with cause "Connection error.".
            try {
                output.writeUTF(cmd + value + ORDER_NEWLINE_POSTFIX);
                output.flush();

                if (input != null && isr != null) {
                	waitForAnswer(1000);
                	String answer = "";
                    boolean read = true;
                    while (read) {
                        int c = input.read();
                        if (c == -1) {
                            throw new IOException("Connection closed by reset device.");
                        }
                        answer += String.valueOf((char) c);
                        if (answer.contains(cmd + value + ORDER_NEWLINE_POSTFIX)) {
                            read = false;
                        }
                    }
                }
            } catch (IOException ioe) {
                throw new Exception("Error while trying to send a value.", new Throwable("Connection error."));
            }
        }

        /**
         * Returns the first word that follows the match of regex.
         *
         * @param sToParse
         * @param regex
         * @return parsed String
         */
        private String parse(String sToParse, String regex) {
            String result = "";
            String[] tmp2 = sToParse.split(regex, 2);
            String[] tmp3 = tmp2[1].split("\\s", 2);
            result = tmp3[0];
            return result;
        }

        /**
         * Checks if the DHCP is enabled or not.
         *
         * @param s Input string of "show" cmd on IF1 (from device).
         * @return true (DHCP enabled), otherwise false.
         */
        private boolean parseDHCP(String s) {
            // True when the IP Address value, made of digits, dots, spaces and slashes, is
            // followed by "(DHCP)" and whitespace. matches requires the whole joined string to fit
            // the pattern.
            return s.matches(".+IP Address\\s+:\\s([0-9.\\s/]+)\\(DHCP\\)\\s.+");
        }

        /**
         * Same test as parseDHCP, with "(AutoIP)" after the address.
         */
        private boolean parseAutoIP(String s) {
            return s.matches(".+IP Address\\s+:\\s([0-9.\\s/]+)\\(AutoIP\\)\\s.+");
        }

        /**
         * Gets the Subnet Mask of the String input. Input String should contain enabled/disabled DHCP & Autoip.
         *
         * @param s
         * @return Subnet Mask of input, or empty if there is no match.
         */
        private String parseSubnetMask(String s) {
            String result = "";
            // Requires four groups of one to three digits after the label before parse may split;
            // otherwise the empty result stands.
            if (s.matches(".+Network Mask\\s+:\\s((?:[0-9]{1,3}.){3}[0-9]{1,3}).+")) {
                result = parse(s, ".+Network Mask\\s+:\\s");
            }
            return result;
        }

        /**
         * Gets the IP Address of the String input. Input String should contain enabled/disabled DHCP & Autoip.
         *
         * @param s String to Parse.
         * @return IP Address of input, or empty if there is no match.
         */
        private String parseIP(String s) {
            String result = "";
            if (s.matches(".+IP Address\\s+:\\s((?:[0-9]{1,3}.){3}[0-9]{1,3}).+")) {
                result = parse(s, ".+IP Address\\s+:\\s");
            }
            return result;
        }

        /**
         * Gets the default gateway of the String input. Input String should contain enabled/disabled DHCP & Autoip.
         *
         * @param s String to Parse.
         * @return Default Gateway of input, or empty if there is no match.
         */
        private String parseGateway(String s) {
            String result = "";
            if (s.matches(".+Default Gateway\\s+:\\s((?:[0-9]{1,3}.){3}[0-9]{1,3}).+")) {
                result = parse(s, ".+Default Gateway\\s+:\\s");
            }
            return result;
        }

        /**
         * Gets the MAC address of the String input. Input String should contain enabled/disabled DHCP & Autoip.
         *
         * @param s
         * @return MAC Address of input, or empty if there is no match.
         */
        private String parseMAC(String s) {
            String result = "";
            // Accepts six colon-separated groups of two word characters after the label.
            if (s.matches(".+MAC Address\\s+:\\s((?:[\\w]{2}:){5}[\\w]{2}).+")) {
                result = parse(s, ".+MAC Address\\s+:\\s");
            }
            return result;
        }

        /**
         * Disconnects from XPort.
         */
        public void quit() {
            // Errors are only logged, so the panel's quit always returns.
            try {
                disconnect();
            } catch (Exception ex) {
                System.err.println("Unable to disconnect socket to Reset Device (XPort)");
            }
        }

        /**
         * Tells whether the socket connection to the XPort is open.
         *
         * @return true if connected, otherwise false.
         */
        public boolean isConnected() {
            // Reads the flag under the same lock that connect and disconnect use when writing it.
            connectLock.lock();
            boolean tmp = connected;
            connectLock.unlock();
            return tmp;
        }
    }
}
