/*
 * Shows a spinner for the device's zoom tracking node count and keeps it in sync with the device
 * over the command port. A user change sends a Set with the integer value. propertyChange applies
 * device values with setByUser cleared, so the change listener does not send them back.
 * getTrackingSpinner hands the spinner out so another component can follow its value.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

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
 * zoom tracking nodes
 *
 */
public class IntelleCalSetupZoomTrackNodes extends IntelleCalComponent {

    /**
     * Command-port key for the zoom tracking node count, used for watches, Set commands and
     * value-map lookups.
     */
    private static final String ZoomTrackingNodes = CmdPortKnownCmdKeysIntelleCal.PnTrackingNodes.key();

    public IntelleCalSetupZoomTrackNodes() {
        // Built in label mode, so unlike the zoom-match component no checkbox controls what is
        // sent.
        super(IntelleCalComponentMode.Label, null, "Zoom tracking nodes", null);
        // initComponents must come first, so the spinner exists when init adds its listener.
        initComponents();
        init();
    }

    private void init() {
        CmdSpinnerModel model = (CmdSpinnerModel) valueSpinner.getModel();

        model.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // With no device info there is no handler to send the value to.
                if (cmdPortDeviceInfo == null) {
                    return;
                }

                if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                    return;
                }

                // Only changes made while setByUser is true are sent; propertyChange clears it
                // while applying device values.
                if (setByUser.get()) {
                    cmdPortDeviceInfo.getICalHandler().getValueMap().put(ZoomTrackingNodes, "-1"); // so no
                    // change
                    // event
                    // triggers

                    int val = ((CmdSpinnerModel) valueSpinner.getModel()).getIntegerValue();
                    // The count goes out as the model's integer value in decimal text.
                    sendCmd(CmdPortCmdType.Set, ZoomTrackingNodes, String.valueOf(val));
                }
            }

        });

        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        // Builds a new single-key list on each call.
        List<String> tmp = new ArrayList<>();
        tmp.add(ZoomTrackingNodes);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // An empty lookup means no cached value, so a watch is registered and a Get fetches the
        // current count; a cached value is left as it is here.
        String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(ZoomTrackingNodes, "");
        if (tmp.isEmpty()) {
            sendCmd(CmdPortCmdType.WatchAddParam, ZoomTrackingNodes, null);
            sendCmd(CmdPortCmdType.Get, ZoomTrackingNodes, null);
            System.out.println("added watch " + ZoomTrackingNodes);
        } else {
            System.out.println("already watch " + ZoomTrackingNodes);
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
        // Shows the cached count, with the spinner's current value as the fallback.
        valueSpinner.setValue(
                cmdPortDeviceInfo.getICalHandler().getValueMap().getDoubleVal(
                ZoomTrackingNodes, ((CmdSpinnerModel) valueSpinner.getModel()).getDoubleValue()));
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
    }

    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Suppresses the Set in the change listener while a device value is applied. An early
        // return restores the flag to true.
        setByUser.set(false);
        // The spinner's current text is the fallback when no value is cached.
        String least = ((CmdSpinnerModel) valueSpinner.getModel()).getStringValue();
        // No name check is made: each property event is looked up under its own name and decoded
        // as a node count.
        String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(evt.getPropertyName(),
                least);
        ValueModeDec vm = cleanValueMode("Zoom tracking nodes", tmp, least);
        // When cleaning leaves nothing usable, the spinner stays as it is.
        if (vm.val.isEmpty()) {
            setByUser.set(true);
            return;
        }

        try {
            // Only whole numbers parse; text such as "2.5" is rejected and logged.
            double val = Integer.valueOf(vm.val);
            // Zero and negative values, including a "-1" placeholder, leave the spinner unchanged;
            // "8" sets it to 8.0.
            if (val > 0) {
                valueSpinner.setValue(val);
            }
        } catch (NumberFormatException ex) {
            System.err.println("Unable to decode number of Zoom tracking nodes: " + vm.val);
        }
        // Back to user mode, so later edits are sent again.
        setByUser.set(true);
    }

    @Override
    public void applyExpertMode() {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        valueSpinner = new JSpinner();

        setMinimumSize(new Dimension(80, 18));
        setOpaque(false);
        setLayout(new GridBagLayout());

        // Counts range from 0 to 65535 in steps of 1, starting at 0.
        valueSpinner.setModel(new CmdSpinnerModel(0.0, 0.0, 65535.0, 1.0));
        valueSpinner.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
        valueSpinner.setEditor(new CmdSpinnerEditor(valueSpinner, false));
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

    public JSpinner getTrackingSpinner() {
        // Returns the spinner itself, so a caller such as the zoom-match component's
        // setTrackingSpinner can listen to its model and mirror its value.
        return valueSpinner;
    }
}
