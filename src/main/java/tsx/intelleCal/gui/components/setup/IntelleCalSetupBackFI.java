/*
 * Panel for the background focus and iris setup step, built around a toggle button inherited from
 * IntelleCalComponent, two rail controls for the focus and iris values, and two labels showing
 * device-reported focus distance and aperture. Device values arrive through propertyChange, which
 * copies them into the controls with setByUser cleared so that the controls' own listeners do not
 * echo them back. User edits made while the toggle is enabled and selected go out as Set commands.
 * Selecting the toggle by hand sends the define-background state. addWatchesToHandler and
 * removeWatchesFromHandler subscribe and unsubscribe the same four parameter keys that
 * getKnownCmdKeys reports.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.components.RailControlColored;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.SwingConstants;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.helpers.RailControlColoredUser;
import tsx.intelleCal.gui.helpers.ValueModeDec;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

/**
 * Implementing RailControlColoredUser lets callers reach the two rail controls by name or as a
 * list.
 */
public class IntelleCalSetupBackFI extends IntelleCalComponent implements RailControlColoredUser
{  
    /**
     * Each key serves as a watch name, as a Set command target and as the property name that
     * propertyChange matches, ignoring case.
     */
    final private static String BackFocusSlider = CmdPortKnownCmdKeysIntelleCal.PnBackFocus.key();
    final private static String BackIrisSlider = CmdPortKnownCmdKeysIntelleCal.PnBackIris.key();
    
    /**
     * Sent with ICS_DEFINE_BACKGROUND's number when the user selects this step's toggle.
     */
    final private static String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();
    
        
    /**
     * The unit labels are hidden in init unless developer mode is on.
     */
    private JLabel fUnitLabel;
    private JLabel focusLabel;
    private RailControlColored focusValControl;
    private JLabel iUnitLabel;
    private JLabel irisLabel;
    private RailControlColored irisValControl;
    /**
     * metaFLabel and metaILabel hold device-reported text, with "--" shown for absent values; the
     * two unit labels only change colour along with them.
     */
    private JLabel metaFLabel;
    private JLabel metaFUnitLabel;
    private JLabel metaILabel;
    private JLabel metaIUnitLabel;

    /**
     * initComponents must run first because enableMetaLabels and init dereference the labels.
     * enableMetaLabels(false) reads no device values, so it works before any device connection
     * exists.
     */
    public IntelleCalSetupBackFI()
    {
        super(IntelleCalComponentMode.ToggleButton, null, "Define background...", IntelleCalSetupGroupSteps.BackFI);        
        initComponents();
        enableMetaLabels(false);
        init();
    }
    
    /**
     * The button group is passed to the base class, so this toggle takes part in the group's
     * single selection.
     */
    public IntelleCalSetupBackFI(ButtonGroup btnGrp)
    {
        super(IntelleCalComponentMode.ToggleButton, btnGrp, "Define background...", IntelleCalSetupGroupSteps.BackFI);           
        initComponents();
        enableMetaLabels(false);
        init();
        applyExpertMode();
    }
    
    private void init()
    {    
        if (GlobalSettings.isDeveloperMode()==false) 
        {
            fUnitLabel.setVisible(false);
            iUnitLabel.setVisible(false);
        }
        
        // The base class may have no border button, so the listener and initial icon are only set
        // up when one exists.
        final AbstractButton tglBtn = getBorderBtn();
        if (tglBtn!=null)
        {
            tglBtn.addItemListener(new ItemListener() 
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // Events are ignored until device info is set, and in viewer mode, so nothing
                    // is sent or dimmed then.
                    if (cmdPortDeviceInfo==null) return;
                    if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) return;

                    if (e.getStateChange()==ItemEvent.SELECTED)
                    {
                        // Only selections made with setByUser true send the state;
                        // enableInnerComps clears the flag around its own setSelected, so that
                        // selection sends nothing.
                        if (setByUser.get()) sendCmd(CmdPortCmdType.Set, SetupStepSelected, String.valueOf(IntelleCalState.ICS_DEFINE_BACKGROUND.num()));
                    }
                    else
                    {
                        // Deselection sends no command and only dims the meta labels, whether the
                        // user or the code deselected.
                        enableMetaLabels(false);
                    }
                }
            });
            tglBtn.setIcon(Ticon.Minus.getIcon());
        }
    }
        
    /**
     * Builds a new list on every call, holding the same four keys that addWatchesToHandler
     * watches.
     */
    @Override
    protected final List<String> getKnownCmdKeys()
    {
        List<String> tmp = new ArrayList<>();
        tmp.add(BackFocusSlider);
        tmp.add(BackIrisSlider);
        tmp.add(CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key());
        tmp.add(CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key());
        return tmp;
    }

    @Override
    protected void addWatchesToHandler() 
    {
        // Each watch is added with a null value; removeWatchesFromHandler deletes exactly these
        // four keys.
        sendCmd(CmdPortCmdType.WatchAddParam, BackFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchAddParam, BackIrisSlider, null);
        sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), null);
        sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), null);
    }

    @Override
    protected void addTriggersToHandler() 
    {      
    }

    @Override
    protected void removeWatchesFromHandler() 
    {
        sendCmd(CmdPortCmdType.WatchDelete, BackFocusSlider, null);
        sendCmd(CmdPortCmdType.WatchDelete, BackIrisSlider, null);
        sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), null);
        sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), null);
    }
    
    @Override
    protected void applyCmdPortDeviceInfo() 
    {
    }    
    
    /**
     * Maps the step state to an icon and border colour. For example, DoneExpert gives the Ok icon
     * and a yellow border, while DoneUser gives Minus with the default colour. Repeating the
     * current state does nothing.
     */
    @Override
    public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state) 
    {
        if (state.equals(setupStepState)) return;

        // The state is stored before the button check, so later calls with the same state return
        // early even when no button exists.
        setupStepState = state;
        
        if (getBorderBtn()==null) return;
        ImageIcon icon = null;
        Color col = defaultBorderColor;
        
        switch (setupStepState)
        {
            case Done:
                icon = Ticon.Ok.getIcon();
                break;
            case Todo:
                icon = Ticon.Minus.getIcon();
                if (GlobalSettings.isDeveloperMode()) System.out.println("Set border TODO for Background FI");
                break;
            case DoneExpert:
                icon = Ticon.Ok.getIcon();
                if (GlobalSettings.isDeveloperMode()) System.out.println("Set border yellow for Background FI");
                col = Color.YELLOW;
                break;
            case DoneUser:
                icon = Ticon.Minus.getIcon();
                break;
            case Calibrating:
                // Calibrating only resets the border colour and returns, keeping the current icon
                // and skipping repaint.
                getBorder().setBorderColor(col);
                return;
            // Any other state clears the icon, since icon is still null, and uses the default
            // border colour.
            default:
                break;
        }                
        getBorderBtn().setIcon(icon);
        getBorder().setBorderColor(col);

        repaint();
    }    
    
    @Override
    protected void applyGuiMode() 
    {
    }
    
    @Override
    public void applyLock(String lockName) 
    {
    }
    
    /**
     * Enabling also turns on the meta labels, which reads their current values from the device
     * handler, so device info must be set by then.
     */
    @Override
    public void enableInnerComps(boolean enable)
    {
        focusLabel.setEnabled(enable);
        focusValControl.setEnabled(enable);
        
        fUnitLabel.setEnabled(enable);
        
        irisLabel.setEnabled(enable);
        irisValControl.setEnabled(enable);
        
        iUnitLabel.setEnabled(enable);
        
        enableMetaLabels(enable);
        
        // With the flag cleared, the ItemListener set up in init does not send the step-state
        // command for this programmatic selection.
        setByUser.set(false);
        
        if (enable && getBorderBtn()!=null)
        {
            if (!getBorderBtn().isSelected()) getBorderBtn().setSelected(true);
        }
        
        // The flag is set back to true whatever it held before the call.
        setByUser.set(true);
    }
    
    /**
     * Disabling deselects the button and disables the inner components. Enabling only re-enables
     * the button and leaves the inner components as they were.
     */
    @Override
    public void enableComponent(boolean enable)
    {
        if (getBorderBtn()==null) return;     
        if (enable==false)
        {
            // This deselection fires the ItemListener, which dims the meta labels when device info
            // is present and the mode is not viewer mode.
            getBorderBtn().setSelected(false);
            enableInnerComps(false);
        }
        getBorderBtn().setEnabled(enable);
    }
    
    /**
     * Clears the group selection, then reloads both controls from the cached value map.
     * applyCtrlValue returns at once if no device info or handler is left.
     */
    @Override
    public synchronized void applyDisconnect()
    {
        if (btnGrp!=null) btnGrp.clearSelection();
        
        applyCtrlValue(focusValControl, BackFocusSlider, "Background Focus");
        applyCtrlValue(irisValControl, BackIrisSlider, "Background Iris");
    }      
    
    /**
     * The enabled look uses opaque dark blue behind white text. The disabled look uses the same
     * colours with alpha 80 of 255 for the background and 100 for the text. When enabling, the
     * labels are refreshed from the value map with "-1" as the default, which updateMetaText shows
     * as "--".
     */
    private void enableMetaLabels(boolean enable)
    {
        metaFLabel.setEnabled(enable);
        metaILabel.setEnabled(enable);
        
        if (enable)
        {
            metaFLabel.setBackground(new java.awt.Color(0, 0, 153));
            metaFLabel.setForeground(new java.awt.Color(255, 255, 255));
            metaFUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
            metaFUnitLabel.setForeground(new java.awt.Color(255, 255, 255));

            metaILabel.setBackground(new java.awt.Color(0, 0, 153));
            metaILabel.setForeground(new java.awt.Color(255, 255, 255));
            metaIUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
            metaIUnitLabel.setForeground(new java.awt.Color(255, 255, 255));
            
            updateMetaText(metaFLabel, cmdPortDeviceInfo.getICalHandler()
                    .getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key(), "-1"));
            updateMetaText(metaILabel, cmdPortDeviceInfo.getICalHandler()
                    .getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key(), "-1"));
        } 
        else
        {
            metaFLabel.setBackground(new java.awt.Color(0, 0, 153, 80));
            metaFLabel.setForeground(new java.awt.Color(255, 255, 255, 100));
            metaFUnitLabel.setBackground(new java.awt.Color(0, 0, 153, 80));
            metaFUnitLabel.setForeground(new java.awt.Color(255, 255, 255, 100));

            metaILabel.setBackground(new java.awt.Color(0, 0, 153, 80));
            metaILabel.setForeground(new java.awt.Color(255, 255, 255, 100));
            metaIUnitLabel.setBackground(new java.awt.Color(0, 0, 153, 80));
            metaIUnitLabel.setForeground(new java.awt.Color(255, 255, 255, 100));
        }
    }
    
    /**
     * The cached string for the key goes through cleanValueMode together with the display name and
     * the fallback. An empty result leaves the control untouched.
     */
    private void applyCtrlValue(RailControlColored ctrl, String which, String cleanedString)
    {
        if (cmdPortDeviceInfo==null || cmdPortDeviceInfo.getICalHandler()==null) return;

        // Using the control's own value as the map default means a missing key re-applies the
        // current value rather than a made-up one.
        String least = String.valueOf(ctrl.getValue());
        String tmp = cmdPortDeviceInfo.getICalHandler()
                .getValueMap().getStringVal(which, least);

        ValueModeDec vm = cleanValueMode(cleanedString, tmp, least);
        if (vm.val.isEmpty()) return;

        // A non-numeric value makes Integer.valueOf throw NumberFormatException. A negative
        // result, such as the "-1" the control listeners cache, leaves the control unchanged.
        int val = Integer.valueOf(vm.val);
        if (val>=0) ctrl.setValue(val);
    }
    
    /**
     * Lookup ignores case and accepts only "iris" and "focus"; any other name yields null.
     */
    @Override
    public RailControlColored getRailControlByName(String name)
    {
        if (name.equalsIgnoreCase("iris")) return irisValControl;
        else if (name.equalsIgnoreCase("focus")) return focusValControl;
        return null;
    }  

    /**
     * Returns a new list on each call, focus first and then iris, built as an anonymous ArrayList
     * subclass.
     */
    @Override
    public List<RailControlColored> getRailControls() 
    {
        return new ArrayList<RailControlColored>()
        {
            {
                add(focusValControl);
                add(irisValControl);
            }
        };
    }

    @Override
    public void quit()
    {        
        super.quit();
    }
    
        
    /**
     * setByUser stays false while device values are copied in, so the value changes this causes in
     * the rail controls send no Set commands back. It is always restored to true at the end.
     */
    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) 
    {
        setByUser.set(false);
        
        if (evt.getPropertyName().equalsIgnoreCase(BackFocusSlider))
        {   
            applyCtrlValue(focusValControl, BackFocusSlider, "Background Focus");
        }
        else if (evt.getPropertyName().equalsIgnoreCase(BackIrisSlider))
        {   
            applyCtrlValue(irisValControl, BackIrisSlider, "Background Iris");
        }
        else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnMetaFocusDistance.key()))
        {   
            // Disabled meta labels keep their old text; enableMetaLabels(true) reloads them from
            // the value map later.
            if (metaFLabel.isEnabled()) updateMetaText(metaFLabel, (String) evt.getNewValue());
        }
        else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnMetaAperture.key()))
        {   
            if (metaILabel.isEnabled()) updateMetaText(metaILabel, (String) evt.getNewValue());
        }
        
        setByUser.set(true);
    } 
    
    /**
     * A null, empty, "-1" or "none" raw value (ignoring case) becomes "--". If the label already
     * reads "--", it returns without redrawing. For example, "NONE" on a label showing "--"
     * returns early, while "5.6" always sets and repaints, even when the text is unchanged.
     */
    private void updateMetaText(JLabel metaLabel, String raw)
    {
        String txt = "--";  
        if (raw!=null && !raw.isEmpty() && !raw.equalsIgnoreCase("-1") && !raw.equalsIgnoreCase("none"))
        {
            txt = raw;
        }
        else if (metaLabel.getText().equalsIgnoreCase(txt)) return;
        
        metaLabel.setText(txt);
        metaLabel.repaint();
    }
    
    @Override
    public final void applyExpertMode()
    {
    }

    /**
     * Lays out two rows, focus in row 0 and iris in row 1. Column 0 holds the name label, column 1
     * the rail control, column 3 the meta value and column 4 its unit. Only the rail controls have
     * weightx 1, so they take up any extra width.
     */
    private void initComponents() {
        fUnitLabel = new JLabel();
        iUnitLabel = new JLabel();
        focusValControl = new RailControlColored();
        focusLabel = new JLabel();
        irisValControl = new RailControlColored();
        irisLabel = new JLabel();
        metaFLabel = new JLabel();
        metaFUnitLabel = new JLabel();
        metaIUnitLabel = new JLabel();
        metaILabel = new JLabel();

        fUnitLabel.setText("ft");
        fUnitLabel.setEnabled(false);

        iUnitLabel.setText("T");
        iUnitLabel.setEnabled(false);

        this.setLayout(new GridBagLayout());

        focusValControl.setEnabled(false);
        focusValControl.setInfo("ft");
        // This is the same string that getRailControlByName matches for the focus control.
        focusValControl.setName("focus"); // NOI18N
        focusValControl.setShowcolor(true);
        focusValControl.setUseBlackSpinner(false);
        // Each value change on the focus control is routed to focusValControlPropertyChange.
        focusValControl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                focusValControlPropertyChange(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.add(focusValControl, gridBagConstraints);

        focusLabel.setText("Focus");
        focusLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        this.add(focusLabel, gridBagConstraints);

        irisValControl.setEnabled(false);
        irisValControl.setInfo("T");
        irisValControl.setName("iris"); // NOI18N
        irisValControl.setShowcolor(true);
        irisValControl.setUseBlackSpinner(false);
        irisValControl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                irisValControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.add(irisValControl, gridBagConstraints);

        irisLabel.setText("Iris");
        irisLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        this.add(irisLabel, gridBagConstraints);

        metaFLabel.setBackground(new java.awt.Color(0, 0, 153));
        // Since & binds before |, the style drops italic and adds bold, and the size shrinks by
        // one. For example, PLAIN at size 12 gives 0 & ~2 | 1 = BOLD at size 11.
        metaFLabel.setFont(metaFLabel.getFont().deriveFont(metaFLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD, metaFLabel.getFont().getSize()-1));
        metaFLabel.setForeground(new java.awt.Color(255, 255, 255));
        metaFLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        metaFLabel.setText("--"); // NOI18N
        metaFLabel.setDoubleBuffered(true);
        // Fixing the minimum, preferred and maximum sizes at 55 by 16 keeps the grid from
        // reflowing as the value text changes length.
        metaFLabel.setMaximumSize(new Dimension(55, 16));
        metaFLabel.setMinimumSize(new Dimension(55, 16));
        metaFLabel.setName("metaFLabel"); // NOI18N
        // A JLabel is not opaque by default, so without this call its blue background would not be
        // painted.
        metaFLabel.setOpaque(true);
        metaFLabel.setPreferredSize(new Dimension(55, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(metaFLabel, gridBagConstraints);

        metaFUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
        metaFUnitLabel.setFont(metaFUnitLabel.getFont().deriveFont(metaFUnitLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD, metaFUnitLabel.getFont().getSize()-1));
        metaFUnitLabel.setForeground(new java.awt.Color(255, 255, 255));
        metaFUnitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        metaFUnitLabel.setText("ft"); // NOI18N
        metaFUnitLabel.setMaximumSize(new Dimension(14, 16));
        metaFUnitLabel.setMinimumSize(new Dimension(14, 16));
        metaFUnitLabel.setName("metaFUnitLabel"); // NOI18N
        metaFUnitLabel.setOpaque(true);
        metaFUnitLabel.setPreferredSize(new Dimension(14, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        this.add(metaFUnitLabel, gridBagConstraints);

        metaIUnitLabel.setBackground(new java.awt.Color(0, 0, 153));
        metaIUnitLabel.setFont(metaIUnitLabel.getFont().deriveFont(metaIUnitLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD, metaIUnitLabel.getFont().getSize()-1));
        metaIUnitLabel.setForeground(new java.awt.Color(255, 255, 255));
        metaIUnitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        metaIUnitLabel.setText("T"); // NOI18N
        metaIUnitLabel.setMaximumSize(new Dimension(14, 16));
        metaIUnitLabel.setMinimumSize(new Dimension(14, 16));
        metaIUnitLabel.setName("metaLabel"); // NOI18N
        metaIUnitLabel.setOpaque(true);
        metaIUnitLabel.setPreferredSize(new Dimension(14, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        this.add(metaIUnitLabel, gridBagConstraints);

        metaILabel.setBackground(new java.awt.Color(0, 0, 153));
        metaILabel.setFont(metaILabel.getFont().deriveFont(metaILabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD, metaILabel.getFont().getSize()-1));
        metaILabel.setForeground(new java.awt.Color(255, 255, 255));
        metaILabel.setHorizontalAlignment(SwingConstants.RIGHT);
        metaILabel.setText("--"); // NOI18N
        metaILabel.setDoubleBuffered(true);
        metaILabel.setMaximumSize(new Dimension(55, 16));
        metaILabel.setMinimumSize(new Dimension(55, 16));
        metaILabel.setName("metaLabel"); // NOI18N
        metaILabel.setOpaque(true);
        metaILabel.setPreferredSize(new Dimension(55, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(metaILabel, gridBagConstraints);
    }

    /**
     * Sends the focus value only for "valueChange" events outside viewer mode, while the toggle is
     * both enabled and selected and setByUser is true. The border button and device info must
     * exist here because neither is null-checked.
     */
    private void focusValControlPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            

            if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) return;

            if (getBorderBtn().isEnabled() && getBorderBtn().isSelected()) {

                if (setByUser.get()) {
                    
                    // The cached entry is overwritten with "-1" before the Set goes out, so the
                    // old device value is no longer in the map until the device reports again.
                    cmdPortDeviceInfo.getICalHandler().getValueMap().put(BackFocusSlider, "-1");
                    sendCmd(CmdPortCmdType.Set, BackFocusSlider, String.valueOf(focusValControl.getValue()));
                }
            }
        }
    }

    /**
     * Mirrors focusValControlPropertyChange for the iris control and its key, with the same guards
     * and the same "-1" caching before the Set.
     */
    private void irisValControlPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            

            if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) return;


            if (getBorderBtn().isEnabled() && getBorderBtn().isSelected()) {

                if (setByUser.get()) {
                    
                    cmdPortDeviceInfo.getICalHandler().getValueMap().put(BackIrisSlider, "-1");
                    sendCmd(CmdPortCmdType.Set, BackIrisSlider, String.valueOf(irisValControl.getValue()));
                }
            }
        }
    } 
}
