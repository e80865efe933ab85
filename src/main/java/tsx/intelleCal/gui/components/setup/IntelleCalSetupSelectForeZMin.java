/*
 * Concrete foreground-selection step for the wide zoom end, tied to the ForeMinZoom setup step.
 * When a user selects its toggle, the inherited listener calls doBorderBtnStateChange, which sends
 * a Set of the setup-state key with the wide-end state number unless the GUI is in viewer mode.
 * enableInnerComps(true) selects the toggle from code while setByUser is false, so that change
 * does not count as a user choice.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;

import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ButtonGroup;

import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Implements GUI elements for defining ROI for in WIDE zoom position.
 */
public class IntelleCalSetupSelectForeZMin extends IntelleCalSetupSelectForeZ {

    /**
     * Creates new form
     */
    public IntelleCalSetupSelectForeZMin() {
        // This constructor never calls init(), so no toggle listener is added and toggling sends
        // no command.
        super(null, "Select foreground @ Wide End", IntelleCalSetupGroupSteps.ForeMinZoom);
        // Runs this class's own private initComponents, which only sets transparency and a
        // GridBagLayout; the base class's widgets were already built in super.
        initComponents();
    }//end constructor

    public IntelleCalSetupSelectForeZMin(ButtonGroup btnGrp) {
        super(btnGrp, "Select foreground @ Wide End", IntelleCalSetupGroupSteps.ForeMinZoom);
        initComponents();
        init();

        // applyExpertMode is final and empty in the base class, so this call changes nothing.
        applyExpertMode();
    }

    // -------------------------------------------------------------------------
    // --------------------- from superclass -----------------------------------
    // -------------------------------------------------------------------------
    @Override
    protected final List<String> getKnownCmdKeys() {
        return super.getKnownCmdKeys();

    }

    @Override
    protected void addWatchesToHandler() {
        super.addWatchesToHandler();
    }

    @Override
    protected void addTriggersToHandler() {
        super.addTriggersToHandler();
    }

    @Override
    protected void removeWatchesFromHandler() {
        super.removeWatchesFromHandler();
    }

    @Override
    protected void doBorderBtnStateChange() {
        // In viewer mode, selecting the step changes only the local toggle and sends no command.
        if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
            return;
        }
        // The value is the decimal string of the wide-end state's number.
        sendCmd(CmdPortCmdType.Set,
                SetupStepSelected,
                String.valueOf(IntelleCalState.ICS_DEFINE_ROI_AT_WIDE_END.num()));
    }

    @Override
    protected void applyGuiMode() {
    }

    @Override
    public void applyLock(String lockName) {
    }

    // -------------------------------------------------------------------------
    // -------------------------------------------------------------------------
    // - Slots (like GUI elements become enabled/disabled according to state)  -
    // -------------------------------------------------------------------------
    @Override
    public void enableInnerComps(boolean enable) {
        // A disable request returns here without deselecting, because enableComponent already
        // deselected the toggle before calling this.
        if (!enable) {
            return;
        }
        // setByUser is false while the toggle is selected from code and true again afterwards, so
        // the base listener's check fails for this change.
        setByUser.set(false);
        if (enable && (getBorderBtn() != null) && (!getBorderBtn().isSelected())) {
            getBorderBtn().setSelected(true);
        }
        setByUser.set(true);
    }

    // -------------------------------------------------------------------------
    // --------------------- from interfaces -----------------------------------
    // -------------------------------------------------------------------------
    @Override
    public void quit() {
        super.quit();

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());
    }// </editor-fold>//GEN-END:initComponents
}
