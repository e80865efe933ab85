/*
 * Provides the calibration control strip: an elapsed-time display plus start, skip and stop
 * buttons that drive the device over the command port. Pressing start first runs canStart, which
 * may check the background and foreground focus/iris setup steps and ask for confirmation. If
 * allowed, it sets the play-button parameter and fires the start trigger; stop fires the abort
 * trigger and skip fires the skip trigger. handleBtns decides which buttons are enabled from the
 * calibration state passed to setSetupState. The timer is started, stopped and reset from outside
 * through updateElapsedTime and resetElapsedTime.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Cicon;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;
import tsx.intelleCal.gui.helpers.VisualTimer;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalCalibControls extends IntelleCalComponent
{

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private static final String PlayBtn = CmdPortKnownCmdKeysIntelleCal.PnPlayBtnState.key();
    /**
     * Trigger keys; Skip and Cancel are only sent and are not listed in getKnownCmdKeys.
     */
    private static final String Start = CmdPortKnownCmdKeysIntelleCal.PnTriggerStart.key();
    private static final String Skip = CmdPortKnownCmdKeysIntelleCal.PnTriggerSkip.key();
    private static final String Cancel = CmdPortKnownCmdKeysIntelleCal.PnTriggerAbort.key();

    /**
     * Tooltip texts; updateStartBtnIcon switches the start button between TooltipStart and
     * TooltipPause.
     */
    private static final String TooltipStart = "Press to start calibration process";
    private static final String TooltipPause = "Press to pause calibration process";
    private static final String TooltipStop = "Press to stop calibration process";
    private static final String TooltipSkip = "Press to skip current calibration state";

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    private volatile boolean restart = false;

    /**
     * Source of setup-step states for canStart. It stays null until setSetupStepChanger is called,
     * and while null canStart lets the start go ahead without asking.
     */
    private IntelleCalSetupStateHandler setupChanger;

    // ------------------------------------------------------------------------
    // INIT
    // ------------------------------------------------------------------------

    public IntelleCalCalibControls()
    {
        super(IntelleCalComponentMode.Label, null, "Calibration Control", null);

        // initComponents creates the buttons, so init, which replaces their texts with media
        // icons, must run after it.
        initComponents();
        init();
    }

    private void init()
    {
        startToggleButton.setIcon(Cicon.MediaPlay.getIcon());
        startToggleButton.setText("");

        stopBtn.setIcon(Cicon.MediaStop.getIcon());
        stopBtn.setText("");

        skipForwardBtn.setIcon(Cicon.MediaSkipForward.getIcon());
        skipForwardBtn.setText("");
    }

    /**
     * Returns a new list with the play-button and start keys.
     */
    @Override
    protected final List<String> getKnownCmdKeys()
    {
        List<String> tmp = new ArrayList<String>();
        tmp.add(PlayBtn);
        tmp.add(Start);
        return tmp;
    }

    // ------------------------------------------------------------------------
    // METHODS
    // ------------------------------------------------------------------------

    @Override
    protected void addWatchesToHandler()
    {

    }

    @Override
    protected void addTriggersToHandler()
    {
        // Registers the start key as a trigger watch; this is the only handler registration this
        // component makes.
        sendCmd(CmdPortCmdType.WatchAddTrigger, Start, null);
    }

    @Override
    protected void removeWatchesFromHandler()
    {

    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {

    }

    @Override
    protected void applyGuiMode()
    {
        // The start button is shown only in control mode; guimode comes from the superclass.
        startToggleButton.setVisible(guimode.equals(IntelleCalContentPane.GuiMode.ControlMode));
    }

    @Override
    public void applyLock(String lockName)
    {

    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
    {

    }

    @Override
    public void enableInnerComps(boolean enable)
    {

    }

    @Override
    public void enableComponent(boolean enable)
    {

    }
    
    @Override
    public void applyDisconnect()
    {
        // On disconnect the elapsed-time counter is stopped; the displayed time is kept, since
        // reset is not called.
        updateElapsedTime(false);
    }

    private boolean hasLock()
    {
        return false;
    }

    private void tryLock()
    {
    }

    private boolean canStart()
    {
        // Without a step handler, or in viewer mode, no check is done.
        if (setupChanger == null || guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode))
        {
            // failsafe
            return true;
        }

        IntelleCalSetupGroupSteps.SetupStepState backState =
                setupChanger.getSetupStepMap().get(IntelleCalSetupGroupSteps.BackFI)
                .getSetupStepState();
        boolean back = !backState.equals(IntelleCalSetupGroupSteps.SetupStepState.Calibrating) &&
                !backState.equals(IntelleCalSetupGroupSteps.SetupStepState.Todo);

        IntelleCalSetupGroupSteps.SetupStepState foreState =
                setupChanger.getSetupStepMap().get(IntelleCalSetupGroupSteps.ForeFI)
                .getSetupStepState();
        boolean fore = !foreState.equals(IntelleCalSetupGroupSteps.SetupStepState.Calibrating) &&
                !foreState.equals(IntelleCalSetupGroupSteps.SetupStepState.Todo);

        // all ok
        if (back && fore)
        {
            return true;
        }

        String txt = !back ? "<html><b>Background</b> Focus or Iris has not been adjustet<br>" : "<html>";
        txt = txt.concat(!fore ? "<b>Foreground</b> Focus or Iris has not been adjustet<br>" : "");
        txt = txt.concat("<br>Do you want to youse these settings anyway?</html>");

        // Modal yes/no dialog: only YES allows the start, while NO or closing the dialog returns
        // false.
        if (JOptionPane.showConfirmDialog(this, txt, "Confirm settings", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            return true;
        }

        return false;
    }

    private void updateStartBtnIcon()
    {
        {
            // Only the tooltip changes here: a selected button offers pause, an unselected one
            // offers start.
            boolean start = startToggleButton.isSelected();

            if (start)
            {
                startToggleButton.setToolTipText(TooltipPause);
            }
            else
            {
                startToggleButton.setToolTipText(TooltipStart);
            }
        }
    }

    public void handleBtns(IntelleCalState state)
    {
        // Maps each calibration state to button enablement; buttons not named in a case keep their
        // current state.
        switch (state)
        {
            // Setup complete, or defining a region of interest at either zoom end, makes start
            // available.
            case ICS_SETUP_COMPLETE:
            case ICS_DEFINE_ROI_AT_WIDE_END:
            case ICS_DEFINE_ROI_AT_TELE_END:
                startToggleButton.setEnabled(true);
                break;

            // Once alignment begins, skip and stop become usable and start is blocked.
            case ICS_ENTERING_ALIGNMENT:
                skipForwardBtn.setEnabled(true);
                stopBtn.setEnabled(true);
                startToggleButton.setEnabled(false);
                break;

            // Error, aborted, empty, complete and disconnected states reset everything: start is
            // deselected and all three buttons are disabled.
            case ICS_COM_ERROR:
            case ICS_RIG_ERROR:
            case ICS_CAL_ERROR:
            case ICS_CALIBRATION_ABORTED:
            case ICS_LIC_ERROR:
            case ICS_LUT_UPLOAD_ERROR:
            case ICS_CAL_EMPTY:
            case ICS_CALIBRATION_COMPLETE:
            case ICS_DISCONNECTED:
                // Deselecting fires a DESELECTED item event, which the start listener ignores, so
                // no command is sent.
                startToggleButton.setSelected(false);
                startToggleButton.setEnabled(false);
                
                skipForwardBtn.setEnabled(false);
                stopBtn.setEnabled(false);
                break;

            // Any other state only disables start.
            default:
                startToggleButton.setEnabled(false);
                break;
        }
    }

    public void updateElapsedTime(boolean start)
    {
        // The counter flag is set before the timer is started or stopped.
        visualTimer.enableCounter(start);

        if (start)
        {
            visualTimer.start();
        }
        else
        {
            visualTimer.stop();
        }
    }

    public void resetElapsedTime()
    {
        // Resets the displayed time without starting or stopping the timer.
        visualTimer.reset();
    }

    @Override
    public void quit()
    {
        // Shuts down the timer after the superclass teardown.
        super.quit();
        visualTimer.quit();
    }

    // ------------------------------------------------------------------------
    // LISTENERS
    // ------------------------------------------------------------------------

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {

    }

    public void setSetupStepChanger(IntelleCalSetupStateHandler setupChanger)
    {
        this.setupChanger = setupChanger;
    }

    public void setSetupState(IntelleCalState icalState)
    {
        // Only the button enablement depends on the state.
        handleBtns(icalState);
    }

    @Override
    public void applyExpertMode()
    {
    }

    // ------------------------------------------------------------------------
    // GEN FORM
    // ------------------------------------------------------------------------

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        startToggleButton = new javax.swing.JToggleButton();
        stopBtn = new javax.swing.JButton();
        visualTimer = new tsx.intelleCal.gui.helpers.VisualTimer();
        skipForwardBtn = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        startToggleButton.setFont(startToggleButton.getFont().deriveFont(startToggleButton.getFont().getStyle() | java.awt.Font.BOLD, startToggleButton.getFont().getSize()+3));
        startToggleButton.setText("Start");
        startToggleButton.setToolTipText("Press to start calibration process");
        startToggleButton.setEnabled(false);
        startToggleButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        startToggleButton.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                startToggleButtonItemStateChanged(evt);
            }
        });
        // Layout row: the timer sits in column 0 and its weightx of 1 takes the spare width. Start
        // is in column 2, skip in 3 and stop in 4.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        add(startToggleButton, gridBagConstraints);

        stopBtn.setFont(stopBtn.getFont().deriveFont(stopBtn.getFont().getSize()+1f));
        stopBtn.setText("Stop");
        stopBtn.setToolTipText("Press to stop calibration process");
        stopBtn.setEnabled(false);
        stopBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        stopBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                stopBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        add(stopBtn, gridBagConstraints);

        visualTimer.setEnabled(false);
        visualTimer.setTimerMode(VisualTimer.TimerMode.MS);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(visualTimer, gridBagConstraints);

        skipForwardBtn.setFont(skipForwardBtn.getFont().deriveFont(skipForwardBtn.getFont().getSize()+1f));
        skipForwardBtn.setText("Skip");
        skipForwardBtn.setToolTipText("Press to skip current calibration state");
        skipForwardBtn.setEnabled(false);
        skipForwardBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        skipForwardBtn.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                skipForwardBtnMouseReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(skipForwardBtn, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void startToggleButtonItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_startToggleButtonItemStateChanged
    {//GEN-HEADEREND:event_startToggleButtonItemStateChanged
        // Only selection is acted on; deselection by stop, by handleBtns or after a failed check
        // sends nothing.
        if (evt.getStateChange() == ItemEvent.SELECTED)
        {
            // The button is disabled before the check, so it cannot be toggled again while the
            // confirmation dialog is open. After a successful start it stays disabled until
            // handleBtns enables it.
            startToggleButton.setEnabled(false);
            if (!canStart())
            {
                // When the start is refused, the button is restored to enabled and unselected.
                startToggleButton.setEnabled(true);
                startToggleButton.setSelected(false);
                return;
            }
            // The play-button parameter is set before the start trigger fires, and both send the
            // text "TRUE".
            sendCmd(CmdPortCmdType.Set, PlayBtn, String.valueOf(true).toUpperCase());
            sendCmd(CmdPortCmdType.DoTrigger, Start, String.valueOf(true).toUpperCase());
        }

    }//GEN-LAST:event_startToggleButtonItemStateChanged

    private void stopBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_stopBtnActionPerformed
    {//GEN-HEADEREND:event_stopBtnActionPerformed
        // Deselecting first leaves the start button ready for the next run, and its DESELECTED
        // event sends nothing.
        startToggleButton.setSelected(false);
        sendCmd(CmdPortCmdType.DoTrigger, Cancel, String.valueOf(true).toUpperCase());
        // Resets the start button tooltip to the start text now that it is unselected.
        updateStartBtnIcon();
    }//GEN-LAST:event_stopBtnActionPerformed

    private void skipForwardBtnMouseReleased(java.awt.event.MouseEvent evt)//GEN-FIRST:event_skipForwardBtnMouseReleased
    {//GEN-HEADEREND:event_skipForwardBtnMouseReleased
        // Skip fires on mouse release rather than on an action event, sending "TRUE".
        sendCmd(CmdPortCmdType.DoTrigger, Skip, String.valueOf(true).toUpperCase());
    }//GEN-LAST:event_skipForwardBtnMouseReleased
    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton startToggleButton;
    private javax.swing.JButton skipForwardBtn;
    private javax.swing.JButton stopBtn;
    /**
     * Timer controlled through updateElapsedTime, resetElapsedTime and quit.
     */
    private tsx.intelleCal.gui.helpers.VisualTimer visualTimer;
    // End of variables declaration//GEN-END:variables

}
