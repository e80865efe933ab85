/*
 * Shows one toggle button that connects the IntelleCal service to a Sip and disconnects it, and
 * keeps that button in step with the state the service reports. A press runs
 * connectTglBtnActionPerformed, which records the pending action in the handler's value map and
 * starts a background thread. After a short wait, that thread sends either a Set of the Sip
 * address key with the device IP or a DoTrigger of the abort key. State reports arrive in
 * propertyChange once applyCmdPortDeviceInfo has registered this component with the handler; they
 * set the button's selection, enabled flag and the step state. shouldQuit lets the user disconnect
 * before the window closes.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Cicon;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.ValueModeDec;

public class IntelleCalSetupSipConnection extends IntelleCalComponent {

    public final static String SipConn = CmdPortKnownCmdKeysIntelleCal.PnSipAddress.key();
    public static final String SipDisconn = CmdPortKnownCmdKeysIntelleCal.PnTriggerAbort.key();
    public final static String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();
    private static final String TooltipConnected = "Press to try to disconnect from Sip";
    private static final String TooltipDisconnected = "Press to try to connect to Sip";

    public IntelleCalSetupSipConnection() {
        // Label mode with no button group, registered for the Connected setup step.
        super(IntelleCalComponentMode.Label, null, "SIP Connection", IntelleCalSetupGroupSteps.Connected);
        initComponents();
        init();
    }

    private void init() {
        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        // Only the state key is listed; the watch and trigger hooks below add nothing, so all
        // updates for this button come through state reports.
        List<String> tmp = new ArrayList<>();
        tmp.add(SetupStepSelected);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
        // Without a device descriptor the button keeps its placeholder text and no listener is
        // registered.
        if (cmdPortDeviceInfo.getBettyDescriptor() != null) {
            String ip = cmdPortDeviceInfo.getBettyDescriptor().getIPString();
            String name = cmdPortDeviceInfo.getBettyDescriptor().getBettyExtra("devicename");
            // The "devicename" extra is preferred as the label; the IP string is the fallback when
            // that extra is absent.
            if (name == null) {
                connectTglBtn.setText(ip);
            } else {
                connectTglBtn.setText(name);
            }
            if (cmdPortDeviceInfo.getICalHandler() != null) {
                // Registering here is what routes the handler's property events to propertyChange
                // below.
                cmdPortDeviceInfo.getICalHandler().addCommunicatorPropListener(this);
            }
        }
    }

    @Override
    protected void applyGuiMode() {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
    }

    @Override
    public void enableComponent(boolean enable) {
    }

    @Override
    public void applyDisconnect() {
        setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Todo;
        connectTglBtn.setEnabled(true);
        if (connectTglBtn.isSelected()) {
            connectTglBtn.setSelected(false);
        }
        updateSipConnIcon();
    }

    /**
     * The icon follows only the selection, so callers change the selection first and then call
     * this.
     */
    private void updateSipConnIcon() {
        if (connectTglBtn.isSelected()) {
            connectTglBtn.setIcon(Cicon.NetworkConn.getIcon());
        } else {
            connectTglBtn.setIcon(Cicon.NetworkDisconn.getIcon());
        }
    }

    /**
     * When the port descriptor reports busy, the button is only shown as connected and nothing is
     * sent; otherwise doClick fires the action listener, which sends the connect command only if
     * setByUser is set.
     */
    public void connect() {
        if (cmdPortDeviceInfo.getCmdPortDescriptor().isBusy()) {
            connectTglBtn.setSelected(true);
            updateSipConnIcon();
        } else {
            connectTglBtn.doClick();
        }
    }
    private final Object o = new Object();

    /**
     * The dialog appears only while the service is connected and the button is selected; in every
     * other case closing may go ahead at once.
     */
    public boolean shouldQuit() {
        if ((cmdPortDeviceInfo != null) && cmdPortDeviceInfo.isICalConnected() && (connectTglBtn.isSelected())) {
            Object[] options = {"Shutdown", "Close", "Cancel"};
            int result = JOptionPane.showOptionDialog(
                    this,
                    "<html>The current IntelleCal service is still connected to a Sip.<br>"
                    + "<br>"
                    + "Press:"
                    + "<blockquote>"
                    + "- <b>Shutdown</b> to close this window and disconnect IntelleCal from its Sip<br>"
                    + "<br>"
                    + "- <b>Close</b> to close this window<br>"
                    + "<br>"
                    + "- <b>Cancel</b> to return to IntelleCal Control"
                    + "</blockquote></html>"
                    + "",
                    "Disconnect request",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,     //do not use a custom Icon
                    options,  //the titles of buttons
                    options[1]);

            switch (result) {
                case JOptionPane.YES_OPTION:
                    connectTglBtn.setIcon(Cicon.Disconnecting.getIcon());
                    // A disabled button ignores doClick, so it is enabled first; the click
                    // deselects it, which takes the disconnect branch of the action handler.
                    connectTglBtn.setEnabled(true);
                    connectTglBtn.doClick(); //disconnect
                    try {
                        // Gives the disconnect thread, which itself waits up to one second, time
                        // to run before the window closes.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // nothing to do here
                    }
                // YES falls through to here, so both Shutdown and Close return true.
                case JOptionPane.NO_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                    return false;
            }
            // Closing the dialog without choosing returns CLOSED_OPTION, which matches no case and
            // keeps the window open.
            return false;
        }
        return true;
    }

    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equalsIgnoreCase("state")) {
            synchronized (o) {
                o.notify();
            }
        }

        if (evt.getPropertyName().equalsIgnoreCase(SetupStepSelected)) {

            // State reports are ignored until a handler exists.
            if (cmdPortDeviceInfo == null || cmdPortDeviceInfo.getICalHandler() == null) {
                return;
            }
            Object o = evt.getNewValue();
            if (o == null) {
                return;
            }
            String tmp = (String) o;
            if (tmp != null && !tmp.isEmpty()) {
                try {
                    // The raw value is cleaned to its numeric part, with "--" as the fallback; an
                    // empty result means there is nothing to apply.
                    ValueModeDec vm = cleanValueMode("Step", tmp, "--");
                    if (vm.val.isEmpty()) {
                        return;
                    }
                    // decode accepts decimal and hex forms, so "12" and "0x0C" both give 12.
                    int ics = Integer.decode(vm.val);
                    // Any exception from decoding, lookup or the switch below is caught further
                    // down, and the icon is still refreshed afterwards.
                    IntelleCalState localIcs = IntelleCalState.IcalSetupStateValToEnumMap.get(ics);

                    switch (localIcs) {
                        case ICS_CAL_EMPTY:
                        case ICS_CALIBRATION_ABORTED:
                        case ICS_RIG_ERROR:
                        case ICS_CAL_ERROR:
                        case ICS_COM_ERROR:
                        case ICS_LUT_UPLOAD_ERROR:
                        case ICS_LIC_ERROR:
                        case ICS_CALIBRATION_COMPLETE:
                        // Idle, finished and error states leave the button and step state as they
                        // are.
                        case ICS_DISCONNECTED: {
                        }

                        break;
                        // Entering alignment counts as connected: the step is marked Done and the
                        // button is locked in the selected position.
                        case ICS_ENTERING_ALIGNMENT: {
                            connectTglBtn.setEnabled(false);
                            if (!connectTglBtn.isSelected()) {
                                connectTglBtn.setSelected(true);
                            }
                            setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Done;
                            break;
                        }
                        // While initializing, the button is locked selected, but the step state is
                        // left unchanged.
                        case ICS_INITIALIZING: {
                            connectTglBtn.setEnabled(false);
                            if (!connectTglBtn.isSelected()) {
                                connectTglBtn.setSelected(true);
                            }
                            break;
                        }
                        default: {
                            // Any setup state means the Sip link is up, so the step becomes Done.
                            if (IntelleCalState.isSetupState(localIcs)) { //connected
                                setupStepState = IntelleCalSetupGroupSteps.SetupStepState.Done;
                                if (!connectTglBtn.isSelected()) {
                                    connectTglBtn.setSelected(true);
                                }
                            }
                            // Only setup states that are also selectable re-enable the button;
                            // clearing the disabled icon removes the Connecting icon that was set
                            // when the connection was requested.
                            if (IntelleCalState.isSetupState(localIcs) && IntelleCalState.isSelectableState(localIcs)) {
                                connectTglBtn.setDisabledIcon(null);
                                connectTglBtn.setEnabled(true);
                                if (!connectTglBtn.isSelected()) {
                                    connectTglBtn.setSelected(true);
                                }
                            } else if (IntelleCalState.isAlignmentState(localIcs)) {
                                connectTglBtn.setEnabled(false);
                                if (!connectTglBtn.isSelected()) {
                                    connectTglBtn.setSelected(true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error goes only to stderr; the button stays as it was.
                    System.err.println("Can not interpret server response value" + tmp + " for key " + SetupStepSelected + " in " + this.getClass().getSimpleName());
                }
            }
            // Runs for every state-key event, including ones that return nothing to apply, so the
            // icon always matches the selection.
            updateSipConnIcon();
        }
    }

    @Override
    public void applyExpertMode() {
    }

    /**
     * One shared Runnable serves each connect thread; it waits up to 500 ms on its own monitor and
     * gives up without sending if interrupted.
     */
    private final Runnable connectRunner = new Runnable() {
        @Override
        public void run() {
            synchronized (connectRunner) {
                try {
                    connectRunner.wait(500);
                } catch (InterruptedException ex) {
                    return;
                }
            }
            // Asks the service to connect by setting the Sip address key to the device IP.
            sendCmd(CmdPortCmdType.Set, SipConn, cmdPortDeviceInfo.getBettyDescriptor().getIPString());
        }

    };

    /**
     * Same pattern as connectRunner, but it waits up to one second and then fires the abort
     * trigger with the device IP.
     */
    private final Runnable disconnectRunner = new Runnable() {
        @Override
        public void run() {
            synchronized (disconnectRunner) {
                try {
                    disconnectRunner.wait(1000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
            System.out.println("sending triggerAbort");
            sendCmd(CmdPortCmdType.DoTrigger, SipDisconn, cmdPortDeviceInfo.getBettyDescriptor().getIPString());
        }
    };
    private JToggleButton connectTglBtn;

    private void initComponents() {
        // Both tooltip methods build the text on each query, so it shows the current device IP or
        // "@ Unknown" before device info is set.
        connectTglBtn = new JToggleButton("000.000.000.000") {
            @Override
            public String getToolTipText(MouseEvent e) {
                return getToolTipText();
            }

            @Override
            public String getToolTipText() {
                if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getBettyDescriptor() != null) {
                    return "@ " + cmdPortDeviceInfo.getBettyDescriptor().getIPString();
                } else {
                    return "@ Unknown";
                }
            }
        };

        // No fixed tooltip text is ever set, so the button must be registered by hand or the
        // manager would never ask for these tooltips.
        ToolTipManager.sharedInstance().registerComponent(connectTglBtn);

        setOpaque(false);
        setLayout(new GridBagLayout());

        // Adds bold to the current font style while keeping the other style bits.
        connectTglBtn.setFont(connectTglBtn.getFont().deriveFont(connectTglBtn.getFont().getStyle() | java.awt.Font.BOLD));
        connectTglBtn.setIcon(Cicon.NetworkDisconn.getIcon());
        connectTglBtn.setText("000.000.000.000");
        connectTglBtn.setMargin(new Insets(2, 2, 2, 2));
        connectTglBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                connectTglBtnActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(connectTglBtn, gridBagConstraints);
    }

    private void connectTglBtnActionPerformed(ActionEvent evt) {
        // Clicks that arrive before device info is set do nothing.
        if (cmdPortDeviceInfo == null) {
            return;
        }
        // Selection changes made by code with setByUser cleared send nothing; the button then only
        // changes its look.
        if (setByUser.get() && cmdPortDeviceInfo.getICalHandler() != null) {

            if (connectTglBtn.isSelected()) {
                connectTglBtn.setDisabledIcon(Cicon.Connecting.getIcon());
                // Disabling makes the Connecting disabled icon show and blocks further presses
                // until a state report or applyDisconnect enables the button again.
                connectTglBtn.setEnabled(false);
                // Marks a connect as pending in the handler's value map under the Sip address key.
                cmdPortDeviceInfo.getICalHandler().getValueMap().put(SipConn, SipConn);
                Thread b = new Thread(connectRunner); // connect!
                b.start();
            } else {
                connectTglBtn.setIcon(Cicon.Disconnecting.getIcon());
                // The same key now holds the abort key, marking a disconnect as pending.
                cmdPortDeviceInfo.getICalHandler().getValueMap().put(SipConn, SipDisconn);
                Thread c = new Thread(disconnectRunner); // disconnect!
                c.start();
                try {
                    // Blocks the calling thread for half a second after the disconnect thread has
                    // been started.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                }
            }
        }

    }
}
