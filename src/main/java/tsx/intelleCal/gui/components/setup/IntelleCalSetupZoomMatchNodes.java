/*
 * Shows a checkbox-bordered spinner for the device's standalone zoom-match node count and keeps it
 * in sync with the device over the command port. A user edit to the spinner sends a Set for the
 * node count, and a click on the checkbox sends a Set for the standalone flag as TRUE or FALSE.
 * Device updates arrive through propertyChange, which sets the shared setByUser flag to false
 * while it writes to the widgets, so the listeners do not send those values back. While the
 * checkbox is unselected and a tracking spinner has been linked through setTrackingSpinner, the
 * spinner mirrors that spinner's value and sends nothing. addWatchesToHandler either registers
 * watches and requests current values or, for the flag, applies the cached value.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.CmdSpinnerEditor;
import tsx.intelleCal.gui.helpers.CmdSpinnerModel;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * zoom match nodes
 *
 */
public class IntelleCalSetupZoomMatchNodes extends IntelleCalComponent {

    /**
     * Command-port key for the standalone zoom-match node count; it is used in Set commands and
     * matched against property names in propertyChange.
     */
    private static final String StandaloneZoomMatchNodes = CmdPortKnownCmdKeysIntelleCal.PnStandaloneZoomNodes.key();
    /**
     * Key for the flag that turns standalone zoom matching on; the checkbox state is sent and
     * received under it.
     */
    private static final String StandaloneZoomMatchNodesActive = CmdPortKnownCmdKeysIntelleCal.PnInStandaloneZoomMode.key();

    /**
     * Stays null until setTrackingSpinner is called; while it is null the spinner mirrors nothing,
     * and a change is sent even with the checkbox unselected.
     */
    private JSpinner trackingSpinner;

    public IntelleCalSetupZoomMatchNodes() {
        // Built in checkbox mode, so getBorderBtn supplies the checkbox that decides whether the
        // count is independent.
        super(IntelleCalComponentMode.CheckBox, null, "Standalone Zoom matching", null);
        // initComponents must run first, because init attaches its listener to the model of the
        // spinner that initComponents creates.
        initComponents();
        init();
    }

    private void init() {
        ((CmdSpinnerModel) valueSpinner.getModel()).addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // With no device info there is no handler to send the value to.
                if (cmdPortDeviceInfo == null) {
                    return;
                }

                // In viewer mode spinner changes are never sent to the device.
                if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                    return;
                }

                if (!getBorderBtn().isSelected() && trackingSpinner != null) {
                    // value follows the tracking spinner, nothing to send
                    return;
                }

                // setByUser is false while propertyChange applies a device value, so only user
                // edits reach the Set below.
                if (setByUser.get()) {
                    cmdPortDeviceInfo.getICalHandler().getValueMap().put(StandaloneZoomMatchNodes, "-1"); // so no
                    // change
                    // event
                    // triggers
                    // will
                    // be fired

                    int val = ((CmdSpinnerModel) valueSpinner.getModel()).getIntegerValue();
                    // The count goes out as the model's integer value in decimal text.
                    sendCmd(CmdPortCmdType.Set, StandaloneZoomMatchNodes, String.valueOf(val));
                }
            }

        });
        AbstractButton chkBox = getBorderBtn();
        if (chkBox != null) {
            chkBox.setToolTipText("<html><b>Unselected:</b><blockquote>The number of Zoom Match nodes will be the same "
                    + "as Zoom Tracking.</blockquote>"
                    + "<b>Selected:</b><blockquote>Define an independent number of nodes"
                    + " for Zoom Matching.</blockquote></html>");
            chkBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Calls to setSelected, as in propertyChange, fire no action event, so this
                    // runs only on a real click; the flag is sent as TRUE or FALSE.
                    if (setByUser.get()) {
                        sendCmd(CmdPortCmdType.Set, StandaloneZoomMatchNodesActive,
                                String.valueOf(chkBox.isSelected()).toUpperCase());
                    }
                }
            });
        }

        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        // Builds a new list on each call, holding both keys this component handles.
        List<String> tmp = new ArrayList<>();
        tmp.add(StandaloneZoomMatchNodes);
        tmp.add(StandaloneZoomMatchNodesActive);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // An empty result means the flag has no cached value yet, so a watch is registered and a
        // Get requests the current value; otherwise the cached text is applied to the checkbox
        // directly.
        String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(StandaloneZoomMatchNodesActive, "");
        if (tmp.isEmpty()) {
            sendCmd(CmdPortCmdType.WatchAddParam, StandaloneZoomMatchNodesActive, null);
            sendCmd(CmdPortCmdType.Get, StandaloneZoomMatchNodesActive, null);
            System.out.println("added watch " + StandaloneZoomMatchNodesActive);
        } else {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other cached
            // text leaves the checkbox unselected; setSelected fires no action event, so nothing
            // is sent back.
            getBorderBtn().setSelected(Boolean.valueOf(tmp.toLowerCase()));
            System.out.println("already watch " + StandaloneZoomMatchNodesActive);
        }

        // The node count gets the same check, but a cached count is not applied here.
        tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(StandaloneZoomMatchNodes, "");
        if (tmp.isEmpty()) {
            sendCmd(CmdPortCmdType.WatchAddParam, StandaloneZoomMatchNodes, null);
            sendCmd(CmdPortCmdType.Get, StandaloneZoomMatchNodes, null);
            System.out.println("added watch " + StandaloneZoomMatchNodes);
        } else {
            System.out.println("already watch " + StandaloneZoomMatchNodes);
        }
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
        // Loads the cached count, and the spinner's current value serves as the default.
        valueSpinner.setValue(
                cmdPortDeviceInfo.getICalHandler().getValueMap().getDoubleVal(
                StandaloneZoomMatchNodes, ((CmdSpinnerModel) valueSpinner.getModel()).getDoubleValue()));

    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
    }

    @Override
    protected void applyGuiMode() {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
        // Before the spinner is disabled while linked, it takes the tracking value, so a disabled
        // spinner shows the count it follows.
        if (!enable && trackingSpinner != null) {
            valueSpinner.setValue(trackingSpinner.getValue());
        }
        valueSpinner.setEnabled(enable);
    }

    @Override
    public void enableComponent(boolean enable) {
    }

    @Override
    public void applyDisconnect() {
    }

    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Marks the following spinner and checkbox changes as device-originated, so the listeners
        // do not send them back. Any early return below restores this flag first.
        setByUser.set(false);
        // Property names are compared against the two keys ignoring case; any other property only
        // resets the flag at the end.
        if (evt.getPropertyName().equalsIgnoreCase(StandaloneZoomMatchNodes)) {
            String least = ((CmdSpinnerModel) valueSpinner.getModel()).getStringValue();
            // The spinner's current text is the fallback when the map has no entry for the key.
            String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(evt.getPropertyName(), least);
            ValueModeDec vm = cleanValueMode("Zoom matching nodes", tmp, least);
            // An empty cleaned value means nothing usable arrived, so the spinner is left
            // untouched.
            if (vm.val.isEmpty()) {
                setByUser.set(true);
                return;
            }

            try {
                // Integer parsing rejects fractional text such as "3.5", which is logged instead
                // of applied.
                double val = Integer.valueOf(vm.val);
                // Zero and negative counts are skipped, so a "-1" such as the placeholder the
                // change listener writes is not shown; "12" sets the spinner to 12.0.
                if (val > 0) {
                    valueSpinner.setValue(val);
                }
            } catch (NumberFormatException ex) {
                System.err.println("Unable to decode number of Zoom tracking nodes");
            }
        } else if (evt.getPropertyName().equalsIgnoreCase(StandaloneZoomMatchNodesActive)) {

            // The current checkbox state is the fallback when no flag value is cached.
            String least = String.valueOf(getBorderBtn().isSelected());
            String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(evt.getPropertyName(), least);
            ValueModeDec vm = cleanValueMode("Zoom matching nodes active", tmp, least);
            if (vm.val.isEmpty()) {
                setByUser.set(true);
                return;
            }

            boolean sel = Boolean.valueOf(vm.val);
            getBorderBtn().setSelected(sel);
            // Enabling follows the device flag: selected lets the user edit an independent count,
            // and unselected disables the spinner, first copying the tracking value when a
            // tracking spinner is linked.
            enableInnerComps(getBorderBtn().isSelected());
        }
        // Restores user mode on every path that did not return early.
        setByUser.set(true);
    }

    @Override
    public void applyExpertMode() {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        valueSpinner = new JSpinner();

        setMinimumSize(new Dimension(80, 18));
        setLayout(new GridBagLayout());

        // Counts range from 0 to 65535 in steps of 1; the spinner starts disabled until
        // enableInnerComps enables it.
        valueSpinner.setModel(new CmdSpinnerModel(0.0, 0.0, 65535.0, 1.0));
        valueSpinner.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
        valueSpinner.setEditor(new CmdSpinnerEditor(valueSpinner, false));
        valueSpinner.setEnabled(false);
        valueSpinner.setMinimumSize(new Dimension(25, 18));
        valueSpinner.setPreferredSize(new Dimension(250, 18));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(valueSpinner, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSpinner valueSpinner;
    // End of variables declaration//GEN-END:variables

    public void setTrackingSpinner(JSpinner ts) {
        trackingSpinner = ts;
        ((CmdSpinnerModel) trackingSpinner.getModel()).addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Copies the tracking value only while the checkbox is unselected; this spinner's
                // own listener then returns without sending, because the same condition holds
                // there.
                if (!getBorderBtn().isSelected() && trackingSpinner != null) {
                    valueSpinner.setValue(trackingSpinner.getValue());
                    return;
                }
            }

        });
    }

}
