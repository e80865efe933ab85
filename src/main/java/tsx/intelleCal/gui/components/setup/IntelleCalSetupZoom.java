/*
 * Lets the user define the tele end of the zoom range by selecting a bordered toggle button and
 * then setting a max-zoom value on a rail control. Selecting the toggle by hand sends the
 * define-tele-end state to the service, and changing the control while the toggle is enabled and
 * selected sends the new max-zoom value. Incoming values come through a watch on the max-zoom key:
 * propertyChange reads them from the handler's value map and writes them into the control. The
 * shared setByUser flag is cleared whenever code changes the toggle or the control, so these
 * changes do not echo back to the service as commands.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.components.RailControlColored;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.RailControlColoredUser;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupZoom extends IntelleCalComponent implements RailControlColoredUser{

    private static final String MaxZoomSlider = CmdPortKnownCmdKeysIntelleCal.PnMaxZoom.key();
    private static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

    public IntelleCalSetupZoom() {
        // Toggle-button mode in the MaxZoom setup step; this constructor has no button group, so
        // btnGrp stays null and applyDisconnect skips clearing a selection.
        super(IntelleCalComponentMode.ToggleButton, null, "Define Tele End...", IntelleCalSetupGroupSteps.MaxZoom);
        initComponents();
        init();
    }

    public IntelleCalSetupZoom(ButtonGroup btnGrp) {
        super(IntelleCalComponentMode.ToggleButton, btnGrp, "Define Tele End...", IntelleCalSetupGroupSteps.MaxZoom);
        initComponents();
        init();
        applyExpertMode();
    }

    private void init() {

        // The unit label is shown only in developer mode.
        if (!GlobalSettings.isDeveloperMode()) {
            zUnitLabel.setVisible(false);
        }

        AbstractButton tglBtn = getBorderBtn();

        if (tglBtn != null) {
            tglBtn.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Selections are ignored before device info is set and in viewer mode.
                    if (cmdPortDeviceInfo == null) {
                        return;
                    }

                    if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                        return;
                    }

                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Only a selection made by the user sends the state change;
                        // enableInnerComps clears setByUser while it selects the button, so that
                        // path stays silent.
                        if( setByUser.get() ) {
                            sendCmd(CmdPortCmdType.Set, SetupStepSelected, String.valueOf(IntelleCalState.ICS_DEFINE_TELE_END.num()));
                        }
                    }

                }
            });
            tglBtn.setIcon(Ticon.Minus.getIcon());
        }
    }

    @Override
    protected final List<String> getKnownCmdKeys() {
        List<String> tmp = new ArrayList<>();
        tmp.add(MaxZoomSlider);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // Subscribes to updates of the max-zoom key; removeWatchesFromHandler undoes this with a
        // WatchDelete of the same key.
        sendCmd(CmdPortCmdType.WatchAddParam, MaxZoomSlider, null);
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
        sendCmd(CmdPortCmdType.WatchDelete, MaxZoomSlider, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
        // Setting the state it already has does nothing, which avoids a needless repaint.
        if (state.equals(setupStepState)) {
            return;
        }
        setupStepState = state;

        if (getBorderBtn() == null) {
            return;
        }

        ImageIcon icon = null;
        Color col = defaultBorderColor;
        switch (setupStepState) {
            case Done:
                icon = Ticon.Ok.getIcon();
                break;
            case Todo:
                icon = Ticon.Minus.getIcon();
                break;
            case DoneExpert:
                icon = Ticon.Ok.getIcon();
                col = Color.YELLOW;
                break;
            case DoneUser:
                icon = Ticon.Minus.getIcon();
                break;
            case Calibrating:
                // Calibrating only resets the border to its default color and keeps the current
                // icon.
                getBorder().setBorderColor(col);
                return;
        }
        getBorderBtn().setIcon(icon);
        getBorder().setBorderColor(col);
        repaint();

    }

    @Override
    protected void applyGuiMode() {
    }

    @Override
    public void applyLock(String lockName) {
    }

    @Override
    public void enableInnerComps(boolean enable) {
        zoomLabel.setEnabled(enable);
        zoomValControl.setEnabled(enable);
        zUnitLabel.setEnabled(enable);
        // setByUser is cleared for the duration, so selecting the button here does not send the
        // define-tele-end command.
        setByUser.set(false);
        // Enabling also selects the toggle, but disabling leaves the selection as it is.
        if (enable && (getBorderBtn() != null) && !getBorderBtn().isSelected()) {
            getBorderBtn().setSelected(true);
        }
        setByUser.set(true);
    }

    @Override
    public void enableComponent(boolean enable) {
        if (getBorderBtn() != null) {
            // Disabling deselects the toggle and greys out the inner controls before the toggle
            // itself is disabled.
            if (!enable) {
                getBorderBtn().setSelected(false);
                enableInnerComps(false);
            }
            getBorderBtn().setEnabled(enable);
        }
    }

    @Override
    public synchronized void applyDisconnect() {
        if (btnGrp != null) {
            // Clears the group selection, then reloads the control from whatever the value map
            // holds.
            btnGrp.clearSelection();
        }
        applyCtrlValue(MaxZoomSlider);
    }

    private void applyCtrlValue(String which) {

        if (cmdPortDeviceInfo == null || cmdPortDeviceInfo.getICalHandler() == null) {
            return;
        }

        // The control's current value is the fallback for both the map lookup and the cleaning
        // step, so a missing entry rewrites the same value.
        String least = String.valueOf(zoomValControl.getValue());
        String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(which, least);
        ValueModeDec vm = cleanValueMode("Max Zoom", tmp, least);
        if (vm.val.isEmpty()) {
            return;
        }

        int val = Integer.valueOf(vm.val);
        
        // Negative values are dropped: "-1" leaves the control as it is, while "35" sets it to 35.
        if(val>=0)  zoomValControl.setValue(val);
    }

    @Override
    public RailControlColored getRailControlByName(String name) {
        // Matches the name given to zoomValControl in initComponents, ignoring case.
        if (name.equalsIgnoreCase("zoom")) {
            return zoomValControl;
        }
        return null;
    }

    @Override
    public List<RailControlColored> getRailControls() {
        // A new one-element list is built on each call.
        return new ArrayList<RailControlColored>() {{
            add(zoomValControl);
        }};

    }
    
    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // setByUser is cleared while the value is applied, so any valueChange event raised by the
        // control does not send a Set back to the service.
        setByUser.set(false);
        if (evt.getPropertyName().equalsIgnoreCase(MaxZoomSlider)) {
            applyCtrlValue(MaxZoomSlider);
        }
        setByUser.set(true);
    }

    @Override
    public final void applyExpertMode() {
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        metaLabel = new JLabel();
        zoomValControl = new RailControlColored();
        zoomLabel = new JLabel();
        zUnitLabel = new JLabel();

        // metaLabel is styled here but is never added to this panel's layout.
        metaLabel.setBackground(new Color(0, 0, 153));
        metaLabel.setFont(metaLabel.getFont().deriveFont(metaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        metaLabel.setForeground(new Color(255, 255, 255));
        metaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        metaLabel.setText("-");
        metaLabel.setMaximumSize(new Dimension(80, 16));
        metaLabel.setMinimumSize(new Dimension(80, 16));
        metaLabel.setName("metaLabel"); // NOI18N
        metaLabel.setOpaque(true);
        metaLabel.setPreferredSize(new Dimension(80, 16));

        setOpaque(false);
        setLayout(new GridBagLayout());

        // The control starts disabled, and enableInnerComps(true) enables it.
        zoomValControl.setEnabled(false);
        zoomValControl.setInfo("mm");
        zoomValControl.setName("zoom"); // NOI18N
        zoomValControl.setShowcolor(true);
        zoomValControl.setUseBlackSpinner(false);
        zoomValControl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                zoomValControlPropertyChange(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Layout is one row: the label in column 0, the control in column 1 taking all extra
        // width, and the unit label in column 2.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(zoomValControl, gridBagConstraints);

        zoomLabel.setText("Zoom");
        zoomLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(zoomLabel, gridBagConstraints);

        zUnitLabel.setText("mm");
        zUnitLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        add(zUnitLabel, gridBagConstraints);
    }

    private void zoomValControlPropertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
                return;
            }
            // A value is sent only while the toggle is enabled and selected and the change came
            // from the user; for example, moving the control to 42 sends a Set of the max-zoom key
            // with "42".
            if (getBorderBtn().isEnabled() && getBorderBtn().isSelected() && setByUser.get()) {
                sendCmd(CmdPortCmdType.Set, MaxZoomSlider, String.valueOf(zoomValControl.getValue()));
            }
        }
    }

    private JLabel metaLabel;
    private JLabel zUnitLabel;
    private JLabel zoomLabel;
    private RailControlColored zoomValControl;

}
