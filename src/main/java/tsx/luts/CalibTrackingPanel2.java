package tsx.luts;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.HeightPitch;
import com.j3d.rig.RigDefaults;
import com.j3d.rig.RigInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStorage;
import zennotra.tb2basics.WindowStatusStoragePanel;

import tsx.calibration.TsxData;
import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.RailDefinition;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;
import tsx.gui.components.WarningPanel;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;
import tsx.utility.TsxConstants;
import tsx.utility.VisibilityListener;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * v2 of the complete Tracking Calibration Panel.
 *
 */
public class CalibTrackingPanel2 extends javax.swing.JPanel implements Observer, WindowStatusStoragePanel, Configurable, WizardStepDoneCapable, ExpertModeCapable {

    /**
     * filename extension for additional settings files
     */
    public static final String EXTENSION_ADDITIONAL_SETTINGS = ".tgui";

    /**
     * Lens spinner range is 0..0xFFFF, the same as the scrollbars.
     */
    private static final int DEFAULT_VALUE_INIT = 0;
    private static final int DEFAULT_VALUE_MIN = 0;
    private static final int DEFAULT_VALUE_MAX = 0xFFFF;
    private static final int SCROLLBAR_STEP_SMALL = 256;
    private static final int SCROLLBAR_STEP_BIG = 1024;
    private static final int SPINNER_STEP_SMALL = 64;
    private static final int SPINNER_STEP_BIG = 256;

    // default value of the middle of height range and the default height (middle) range center
    private static final int MIDDLE_HEIGHT = 32768;

    // warning panel ids
    private static final int WARN_ID_TS5LEFT = 1;
    private static final int WARN_ID_CONFIG = 2;
    private static final int WARN_ID_EXTERNAL = 3;
    private static final int WARN_ID_EXCEPTION = 4;

    private static final SpinnerModelFactory spinnerDefault = new SpinnerNumberModelFactory(DEFAULT_VALUE_INIT, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX, SPINNER_STEP_SMALL);

    // names of the sections in the gui settings file
    private static final String SECTION_ACTIVE_SETTING = "[activeSetting]";
    private static final String SECTION_FOCUS = "[focus]";
    private static final String SECTION_IRIS = "[iris]";
    private static final String SECTION_ZOOM = "[zoom]";

    // names of the attributes in the sections in the gui settings file
    private static final String ATTR_ZOOM = "valueZoom";

    private static final String ATTR_VALUE_A = "valueA";
    private static final String ATTR_VALUE_B = "valueB";
    private static final String ATTR_LOCK = "lock";
    private static final String ATTR_ACTIVE = "active";
    private static final String ATTR_ACTIVE_SETTING = "activeSetting";

    private boolean updateDisabled;
    private TsxInfoCollection tsxInfo;
    private AdvancedLutEditorPanel2 trackingPanel;
    private TFCCFileChooser jfc;
    private TFCCFileChooser jfc2;
    private WizardStepDone wizStepDone;
    private RigDefaults rigDefaults;
    private RigDefaults lastRig = null;

    /**
     * listens to Configuration changes
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            applyConfig();
        }
    };

    /**
     * Listen to the loading process
     */
    private PropertyChangeListener loadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Buttons are disabled while a background transfer is running, so no second load or
            // store starts at the same time.
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                    disableButtons();
                } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    enableButtons();
                }
            }
        }
    };

    // extended visibility listener
    private VisibilityListener visibListener;

    /**
     * Updates resume when the panel becomes visible, and a full refresh catches up on changes
     * missed while hidden.
     */
    private Runnable onShow = new Runnable() {

        @Override
        public void run() {
            // Visibility events that arrive before a device is attached, or during construction,
            // are ignored.
            if (tsxInfo == null || visibListener == null) {
                return;
            }

            updateDisabled = false;
            updateAll();
        }
    };

    /**
     * While hidden, device callbacks and widget echoes are suppressed.
     */
    private Runnable onHide = new Runnable() {

        @Override
        public void run() {
            if (tsxInfo == null || visibListener == null) {
                return;
            }

            updateDisabled = true;
        }
    };

    private boolean setupApplied = false;
    private final LutTracking lut;
    private final AtomicBoolean setByUser = new AtomicBoolean(true);
    private final ChangeListener lutValueListener = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == null) {
                return;
            }

            if (!setByUser.compareAndSet(true, false)) {
                return;
            }

            try {
                if (e.getSource() instanceof ValueChange) {
                    ValueChange vc = (ValueChange) e.getSource();
                    // A change with no "who" tag has nothing to react to; the guard is reopened
                    // and the event is ignored.
                    if (vc.who != null) {
                        updateAfterValueChange(vc);
                    } else {
                        // set flag again so we detect user changes again...
                        setByUser.set(true);
                    }
                }
            } finally {
                // Always reopens the guard, even when the update throws; otherwise every later
                // table event would be ignored for the rest of the session.
                setByUser.set(true);
            }
        }
    };

    private final ChangeListener lutLoadListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Same reentrancy guard as the value listener: a load fired while another table update
            // is in progress is ignored, so a refresh cannot recurse into itself.
            if (!setByUser.compareAndSet(true, false)) {
                return;
            }
            try {
                updateAfterLoad();
            } finally {
                setByUser.set(true);
            }
        }
    };

    private final ChangeListener lutRailListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == null) {
                return;
            }

            // Rail moves reported while another table update is running are dropped, so motor
            // positions written back from applyRails cannot start another round of rail updates.
            if (!setByUser.compareAndSet(true, false)) {
                return;
            }
            try {
                if (e.getSource() instanceof RailChange) {
                    // Without a connected device there are no motors to move, so the rail change
                    // is only kept in the table.
                    if (tsxInfo != null) {
                        updateRailFromLut((RailChange) e.getSource());
                    }
                }
            } finally {
                setByUser.set(true);
            }
        }
    };
    private javax.swing.JButton applyButton;
    private javax.swing.JButton btnCopyFocusAB;
    private javax.swing.JButton btnCopyFocusBA;
    private javax.swing.JButton btnCopyIrisAB;
    private javax.swing.JButton btnCopyIrisBA;
    private javax.swing.JPanel focusIrisPanel;
    private javax.swing.JComboBox iaxmodeCombo;
    private javax.swing.JLabel iaxmodeLabel;
    private javax.swing.JCheckBox jCheckBoxFocusActive;
    private javax.swing.JCheckBox jCheckBoxIrisActive;
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JScrollBar jScrollBarLensFocusA;
    private javax.swing.JScrollBar jScrollBarLensFocusB;
    private javax.swing.JScrollBar jScrollBarLensIrisA;
    private javax.swing.JScrollBar jScrollBarLensIrisB;
    private javax.swing.JSpinner jSpinnerLensFocusA;
    private javax.swing.JSpinner jSpinnerLensFocusB;
    private javax.swing.JSpinner jSpinnerLensIrisA;
    private javax.swing.JSpinner jSpinnerLensIrisB;
    private javax.swing.JPanel lutEditorPanel;
    private javax.swing.JButton lutLoadBtn;
    private javax.swing.JButton lutLoadFileBtn;
    private javax.swing.JButton lutLoadFileBtn1;
    private javax.swing.JButton lutLoadRawBtn;
    private javax.swing.JPanel lutPanel;
    private javax.swing.JButton lutStoreBtn;
    private javax.swing.JButton lutStoreFileBtn;
    private javax.swing.JButton lutStoreIncBtn;
    private javax.swing.JPanel motorsPanel;
    private javax.swing.JLabel optionsLabel;
    private javax.swing.JPanel pnlSettingA;
    private javax.swing.JPanel pnlSettingB;
    private javax.swing.JRadioButton radioSettingA;
    private javax.swing.JRadioButton radioSettingB;
    private javax.swing.JPanel restartGroupPanel;
    private javax.swing.ButtonGroup settingBtnGrp;
    private javax.swing.JButton settingsBtn;
    private javax.swing.JLabel settingsLabel;
    private javax.swing.JButton setupAcceptBtn;
    private javax.swing.JButton setupAcceptRestartBtn;
    private javax.swing.JPanel setupActionsPanel;
    private javax.swing.JButton setupCalIaxDefBtn;
    private javax.swing.JLabel setupCalIaxLabel;
    private javax.swing.JPanel setupCalIaxPanel;
    private javax.swing.JSpinner setupCalIaxSpinner;
    private javax.swing.JButton setupHeadroomClearBtn;
    private javax.swing.JSpinner setupHeadroomSpinner;
    private javax.swing.JLabel setupHeadroomUnitLabel;
    private javax.swing.JComboBox setupMaxIAxCombo;
    private javax.swing.JLabel setupMaxIaxLabel;
    private javax.swing.JComboBox setupMinIAxModeCombo;
    private javax.swing.JButton setupMinIaxDefBtn;
    private javax.swing.JLabel setupMinIaxLabel;
    private javax.swing.JLabel setupMinIaxModeLabel;
    private javax.swing.JPanel setupMinIaxPanel;
    private javax.swing.JSpinner setupMinIaxSpinner;
    private javax.swing.JComboBox setupMmOrInch;
    private javax.swing.JComboBox setupMmOrInch1;
    private javax.swing.JSpinner setupNumNodesSpinner;
    private javax.swing.JCheckBox setupOptEnaCkb;
    private javax.swing.JLabel setupOptEnaLbl;
    private javax.swing.JPanel setupOptionsPanel;
    private javax.swing.JPanel setupPanel;
    private javax.swing.JLabel setupRigInfo;
    private javax.swing.JLabel setupRigLabel;
    private javax.swing.JPanel setupRigPanel;
    private javax.swing.JLabel setupTwkResLabel;
    private javax.swing.JPanel setupTwkResPanel;
    private javax.swing.JLabel spacer2;
    private javax.swing.JLabel spacer3;
    private javax.swing.JLabel spacer4;
    private javax.swing.JLabel spacer5;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JCheckBox symmodeCheckbox;
    private javax.swing.JLabel symmodeLabel;
    private javax.swing.JToggleButton tglLinkFocus;
    private javax.swing.JToggleButton tglLinkIris;
    private TristateCheckBox tristateCheckBoxLensActiveAll;
    private javax.swing.JButton updateRigBtn;
    private WarningPanel warnPanel;

    /**
     * Creates new form CalibTrackingPanel2
     */
    public CalibTrackingPanel2() {
        lut = new LutTracking();
        lut.addValueChangeListener(lutValueListener);
        lut.addRailChangeListener(lutRailListener);
        lut.addLoadChangeListener(lutLoadListener);

        initComponents();
        applyExpertMode();
        lutLoadRawBtn.setVisible(GlobalSettings.isDeveloperMode());
        lutStoreIncBtn.setVisible(GlobalSettings.isDeveloperMode());
        lutLoadRawBtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        lutStoreIncBtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        jfc = new TFCCFileChooser("lut");
        jfc.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".tlut"));
            }

            @Override
            public String getDescription() {
                return "Tracking LUT (*.tlut)";
            }
        });
        jfc2 = new TFCCFileChooser("inc");
        jfc2.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".inc"));
            }

            @Override
            public String getDescription() {
                return "C Include (*.inc)";
            }
        });

        // Height and pitch rails are signed around 0; the three 3D rails start at their midpoints.
        // The indices must match LutTracking.Rails numbering.
        RailDefinition[] rails = new RailDefinition[]{
            new RailDefinition("Height", -32000, 0, 32000, 0.0, 0.5, true),
            new RailDefinition("Pitch", -32000, 0, 32000, 0.0, 0.5, true),
            new RailDefinition(" 3D R Front ", 0, 6000, 12000, 0.5, 1.0, false),
            new RailDefinition(" 3D R Back ", 0, 6000, 12000, 0.5, 1.0, false),
            new RailDefinition(" 3D L Back ", 0, 12000, 24000, 0.0, 1.0, false)
        };

        trackingPanel = new AdvancedLutEditorPanel2(lut, rails);

        trackingPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Editor events are keyed by name. Warning events carry their text after the first
                // "#" in the property name and may carry a button.
                if (evt.getPropertyName().equalsIgnoreCase("selectNext")) {
                    checkToFireStepDoneEvent((String) evt.getNewValue());
                } else if (evt.getPropertyName().startsWith("showWarningMess")) {
                    Object o = evt.getNewValue();
                    if (o != null && o instanceof JButton) {
                        warnPanel.showWarning(WARN_ID_EXTERNAL, evt.getPropertyName().split("#", 2)[1], (JButton) o);
                    } else {
                        warnPanel.showWarning(WARN_ID_EXTERNAL, evt.getPropertyName().split("#", 2)[1]);
                    }
                } else if (evt.getPropertyName().startsWith("hideWarningMess")) {
                    warnPanel.hideWarning(WARN_ID_EXTERNAL);
                }

            }
        });
        // Height and pitch show sub-ranges, because each one's reachable range depends on the
        // other.
        trackingPanel.setRailShowSubRange(LutTracking.Rails.RAIL_H.num, true);
        trackingPanel.setRailShowSubRange(LutTracking.Rails.RAIL_P.num, true);
        recalcHeightRange();
        recalcPitchRange();
        lut.setExtrapolateAttribute("tlutExtrapolate");
        lutEditorPanel.add(trackingPanel, BorderLayout.CENTER);
        setMainPanel("setup");
        createKeyBindings();
        // Created last, so the show/hide callbacks cannot run before the components exist.
        visibListener = new VisibilityListener(this, onShow, onHide);
    }

    /**
     * After a table load, the setup widgets and every motor are brought in line with the loaded
     * data.
     */
    private void updateAfterLoad() {

        updateSetupWidgets();
        applyRails(0xFFFF);
    }

    private void updateSetupWidgets() {
        setupRigInfo.setText(lut.getRigInfo());
        updateIaxGrp();
        setupHeadroomSpinner.setValue(lut.getSetupHeadroom());
        setupOptEnaCkb.setSelected(lut.isSetupOptEnabled());
    }

    /**
     * Mirrors setup values changed in the table back into the widgets. Tags are compared ignoring
     * case, and unknown tags are ignored.
     */
    private void updateAfterValueChange(ValueChange vc) {

        if (vc.who.equalsIgnoreCase("clearAll")) {

            applyRails(0xFFFF);
            checkToFireStepDoneEvent(vc.who);

        } else if (vc.who.equalsIgnoreCase("changeiax")) {

            updateIaxGrp();

        } else if (vc.who.equalsIgnoreCase("headroom")) {

            setupHeadroomSpinner.setValue(vc.value);

        } else if (vc.who.equalsIgnoreCase("optenable")) {

            setupOptEnaCkb.setSelected((Boolean) vc.value);

        } else if (vc.who.equalsIgnoreCase("riginfo")) {

            setupRigInfo.setText((String) vc.value);

        }
    }

    /**
     * Rail number 512 stands for the zoom marker, not a motor rail. The marker position becomes
     * the zoom value and then all rails are applied, because every rail depends on the zoom.
     */
    private void updateRailFromLut(RailChange rc) {
        if (rc.rail == 512) {
            tsxInfo.getTsxMetric().setZoomValue((int) lut.getMarkX());
            applyRails(0xFFFF);
            checkToFireStepDoneEvent(trackingPanel.getXPosName());
            return;
        }

        LutTracking.Rails rail = LutTracking.Rails.getRailForNum(rc.rail);
        // A rail number the table does not know is ignored.
        if (rail == null) {
            return;
        }

        applyRails(rail.mask);
        checkToFireStepDoneEvent(trackingPanel.getRailName(rc.rail));
    }

    private void updateIaxGrp() {
        applyIaxMetric();
        setupMmOrInch.setSelectedItem(lut.getSetupMmOrInchCalIax());
        setupMmOrInch1.setSelectedItem(lut.getSetupMmOrInchMinIax());
        setupCalIaxSpinner.setValue(lut.getIoCalibMm());
        setupMinIaxSpinner.setValue(lut.getIoMinimMm());
        setupMinIAxModeCombo.setSelectedItem(lut.getSetupMinIaxMode());
        setupMaxIAxCombo.setSelectedItem(lut.getSetupMaxIaxMode());
        iaxmodeCombo.setSelectedIndex(lut.getIaxMode());

    }

    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd) {
        wizStepDone = wsd;
    }

    @Override
    public void deleteWizardStepDoneObject() {
        wizStepDone = null;
    }

    @Override
    public void checkToFireStepDoneEvent(String eventName) {
        // The event fires only when the wizard accepts this step name as newly done.
        if (wizStepDone != null && wizStepDone.setDone(eventName)) {
            firePropertyChange("stepDoneEvent", null, wizStepDone);
        }
    }

    /**
     * {@inheritDoc }
     *
     * @return The name of the section in the gui settings file.
     */
    @Override
    public String getSectionName() {
        return SECTION_ZOOM;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void getConfiguration(final Map<String, String> defaults) {
        lut.getCurveInfo(defaults);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void applyConfiguration(final Map<String, String> defaults) {
        lut.applyCurveInfo(defaults);
        updateSetupWidgets();
    }

    private void createKeyBindings() {
        InputMap imap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "settinga");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "settingb");

        AbstractAction settingaAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioSettingA.setSelected(true);
            }
        };

        AbstractAction settingbAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioSettingB.setSelected(true);
            }
        };

        this.getActionMap().put("settinga", settingaAction);
        this.getActionMap().put("settingb", settingbAction);
    }

    private void setMainPanel(String panel) {
        ((CardLayout) this.getLayout())
                .show(this, panel);
    }

    /**
     * Precedence: an unknown configuration beats a locally changed one, and the warning clears
     * only when the configuration is valid and unchanged.
     */
    private void updateWarning(AbstractFieldMap cfg) {
        if (!cfg.isValid()) {
            warnPanel.showWarning(WARN_ID_CONFIG, "SPC Configuration unknown. Unconnected?");
            return;
        }

        if (cfg.isChanged()) {
            warnPanel.showWarning(WARN_ID_CONFIG, "SPC Configuration changed locally. Apply?", applyButton);
            return;
        }

        warnPanel.hideWarning(WARN_ID_CONFIG);
    }

    private void updateFocusIrisLabels(TsxMetricControl met) {
        jLabelLensFocusUnit.setText(met.getFocusMetric().toString(3, 2));
        jLabelLensIrisUnit.setText(met.getIrisMetric().toIrisString());
    }

    private void enableButtons() {
        setButtonsEnabled(true);
    }

    private void disableButtons() {
        setButtonsEnabled(false);
    }

    private void setButtonsEnabled(boolean enabled) {
        lutLoadBtn.setEnabled(enabled);
        lutStoreBtn.setEnabled(enabled);
        // The same set is re-enabled when the transfer finishes.
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
        lutLoadRawBtn.setEnabled(enabled);
        settingsBtn.setEnabled(enabled);
    }

    /**
     * Load a LUT from file into the Panel.
     *
     * @param file the file to load, <code>null</code> will open a File Open
     * Dialog
     * @return <code>true</code> if the file was loaded
     */
    public boolean loadLUTFromFile(File file) {

        // A null file opens a chooser; cancelling returns false without loading.
        if (file == null) {
            if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this)) {
                return false;
            }

            file = jfc.getSelectedFile();
        }

        if (file == null || !file.exists()) {
            return false;
        }

        try {

            int errCode = lut.loadLutFromFile(file.getAbsolutePath(), false);

            // A nonzero status still counts as loaded; it is shown as a warning and passed on to
            // the editor.
            if (errCode != 0) {
                warnPanel.showWarning(WARN_ID_EXCEPTION, TsxConstants.GET_STATUS_MESSAGE(errCode), "Hide");
            }

            trackingPanel.updateAfterLUTLoad(errCode);
            setupApplied = true;
            return true;

        } catch (Exception ex) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, ex.getMessage(), "Hide");
        }

        return false;

    }

    private void storeToFile() {
        try {
            if (JFileChooser.APPROVE_OPTION != jfc.showSaveDialog(this)) {
                return;
            }

            File file = jfc.getSelectedFile();

            if (file == null) {
                return;
            }

            // A new file is written without asking; an existing file needs confirmation.
            if (!file.exists()
                    || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {

                lut.storeToFile(file.getAbsolutePath(), false);
            }
        } catch (IOException ex) {
            Logger.getLogger(CalibTrackingPanel2.class.getName()).log(Level.SEVERE, null, ex);
            warnPanel.showWarning(WARN_ID_EXCEPTION, "Error while writing LUT file: " + ex.getMessage(), "Hide");
        } catch (Exception e) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, e.getMessage(), "Hide");
        }
    }

    private void storeToIncFile() {
        if (JFileChooser.APPROVE_OPTION != jfc2.showSaveDialog(this)) {
            return;
        }

        File file = jfc2.getSelectedFile();

        if (file == null) {
            return;
        }

        // Appends .inc when it is missing, and writes the corrected name back to the chooser so
        // the next dialog shows it.
        String path = file.getAbsolutePath();
        if (!path.toLowerCase().endsWith(".inc")) {
            path = path + ".inc";
        }
        file = new File(path);
        jfc2.setSelectedFile(file);

        if (file.exists()
                && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            return;
        }

        try {
            lut.storeToIncFile(path);
        } catch (IOException ie) {
            JOptionPane.showMessageDialog(this, ie.getMessage(), "Error storing file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Upload LUTs to the SPC/rig.
     *
     * @param progressListener SwingWorker Progress Indicator Listener
     */
    public void uploadLuts(PropertyChangeListener progressListener) {
        try {
            lut.uploadLuts(tsxInfo, rigDefaults, loadListener, progressListener, false);
        } catch (Exception ex) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, "Error while updating chain parameters. Please check or retry.", "Hide");
        }
    }

    /**
     * Loads a file from the given subDirectory and with the fileName without
     * extension into the component.
     *
     * @param loadObject the {@link WindowStatusStorage} containing the
     * information about file name and sub directory.
     * @return {@link List} containing all {@link ErrorDefinition} that occure
     * throug the loading.
     */
    @Override
    public List<ErrorDefinition> load(WindowStatusStorage loadObject) {
        // Looks for a .tlut and a .tgui file whose names, ignoring case, match the requested name,
        // in the storage subdirectory.
        File file = loadObject.getSubDirectory();
        String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();
        File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(new String[]{".tlut", EXTENSION_ADDITIONAL_SETTINGS}));

        // search for files
        File lutFile = null;
        File guiFile = null;

        // Bit set: 1 means the .tlut was found, 2 means the .tgui was found, and 3 means both were
        // found. The switch and the load blocks below depend on this encoding.
        int filesFound = 0;

        for (File f : files) {
            // check for file name
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
                // check if file is supported
                if (f.getName().toLowerCase().endsWith(".tlut")) {
                    lutFile = f;
                    filesFound++;
                    // Stops scanning once both kinds of file have been found. The first match of
                    // each kind is used.
                    if (guiFile != null) {
                        break;
                    }
                } else if (f.getName().toLowerCase().endsWith(EXTENSION_ADDITIONAL_SETTINGS)) {
                    guiFile = f;
                    filesFound += 2;
                    if (lutFile != null) {
                        break;
                    }
                }
            }
        }

        // create error list
        List<ErrorDefinition> err = new ArrayList<>();
        // Error texts name the expected paths under the storage directory, which may differ from
        // the subdirectory that was scanned.
        String path = loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        String lutPath = path.concat(".tlut");
        String guiPath = path.concat(EXTENSION_ADDITIONAL_SETTINGS);

        // load tlut
        int errCode = 0;

        // Values 1 and 2 each report the file that is missing. Value 3 reports nothing here.
        switch (filesFound) {
            case 0: {
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-613);
                tErr.setInfo(path.concat(": *.tlut and ").concat(": *").concat(EXTENSION_ADDITIONAL_SETTINGS));
                err.add(tErr);
                break;
            }
            case 1: {
                // only the lut file exists, the gui file is missing
                ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-613);
                guiErr.setInfo(guiPath);
                err.add(guiErr);
                break;
            }
            case 2: {
                ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-613);
                lutErr.setInfo(lutPath);
                err.add(lutErr);
                break;
            }
        }

        // Widget changes made while applying the loaded data must not be echoed to the motors. The
        // caller's state is restored at the end.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        if (filesFound == 0x01 || filesFound == 0x03) {
            try {
                errCode = lut.loadLutFromFile(lutFile.getAbsolutePath(), false);
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();
                }
                trackingPanel.updateAfterLUTLoad(errCode);
                setupApplied = true;
                setMainPanel("lut");
            } catch (Exception e) {
                ErrorDefinition tErr;
                // An errCode of 0 here means an exception came from somewhere other than the
                // status check, so a generic read error is reported instead.
                if (errCode == 0) {
                    tErr = ErrorEnum.getErrDefForErrorCode(-614);
                } else {
                    tErr = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tErr.setInfo(lutPath);
                err.add(tErr);
            }
            // Reset so the settings-file branch does not report a table-file error code.
            errCode = 0;
        }

        if (filesFound == 0x02 || filesFound == 0x03) {
            try {
                errCode = loadWizardFromFile(guiFile);
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();
                }
            } catch (Exception e) {
                ErrorDefinition tErr;
                if (errCode == 0) {
                    tErr = ErrorEnum.getErrDefForErrorCode(-614);
                } else {
                    tErr = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tErr.setInfo(guiPath);
                err.add(tErr);
            }
        }

        updateDisabled = wasDisabled;

        return err;
    }

    /**
     * Loads all settings from the gui settings file.
     *
     * @param file
     * @return 0 if no errors occured
     * @throws IOException
     */
    private int loadWizardFromFile(File file) throws IOException {
        // Only version "1.000" is accepted; any other version returns -20 without applying
        // anything. A file with no [general] section fails on the lookup.
        int returnVal = 0;
        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);

        if ("1.000".equalsIgnoreCase(contentMap.get("[general]").get("version"))) {

            for (String section : contentMap.keySet()) {
                Map<String, String> attrMap = contentMap.get(section);
                try {
                    for (String attr : attrMap.keySet()) {
                        applyLoadedData(section, attr, attrMap.get(attr));
                    }
                } catch (ParseException pe) {
                    System.err.println("ParseException while loading and trying to set a value to a spinner component");
                }
            }
        } else {
            returnVal = -20;
        }
        return returnVal;
    }

    /**
     * Apply all settings to the corresponding gui components.
     *
     * @param section
     * @param attrName
     * @param value
     * @throws ParseException
     */
    private void applyLoadedData(String section, String attrName, String value) throws ParseException {
        // Attributes with empty names are ignored.
        if (attrName.isEmpty()) {
            return;
        }

        if (section.equalsIgnoreCase(SECTION_ACTIVE_SETTING)) {
            if (attrName.equalsIgnoreCase(ATTR_ACTIVE_SETTING)) {
                // Any value other than "A" selects setting B. doClick is used so the change
                // listeners move the lens to the stored setting.
                if (value.equalsIgnoreCase("A")) {
                    radioSettingA.doClick();
                } else {
                    radioSettingB.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_FOCUS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A)) {
                // Integer.decode also accepts hex and octal forms. commitEdit makes the editor
                // text match the new value.
                jSpinnerLensFocusA.setValue(Integer.decode(value));
                jSpinnerLensFocusA.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_VALUE_B)) {
                jSpinnerLensFocusB.setValue(Integer.decode(value));
                jSpinnerLensFocusB.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_LOCK)) {
                tglLinkFocus.setSelected(Boolean.parseBoolean(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                // Clicked only when the state differs, so the action listener pushes the active
                // flag to the device just once.
                if (jCheckBoxFocusActive.isSelected() != Boolean.parseBoolean(value)) {
                    jCheckBoxFocusActive.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_IRIS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A)) {
                jSpinnerLensIrisA.setValue(Integer.decode(value));
                jSpinnerLensIrisA.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_VALUE_B)) {
                jSpinnerLensIrisB.setValue(Integer.decode(value));
                jSpinnerLensIrisB.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_LOCK)) {
                tglLinkIris.setSelected(Boolean.parseBoolean(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                if (jCheckBoxIrisActive.isSelected() != Boolean.parseBoolean(value)) {
                    jCheckBoxIrisActive.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_ZOOM)) {
            if (attrName.equalsIgnoreCase(ATTR_ZOOM)) {
                // Zoom is stored as a decimal string and rounded to the nearest integer. For
                // example, "1234.6" becomes 1235.
                lut.setMarkX((int) Math.round(Double.valueOf(value)));
            }
        }
    }

    /**
     * Saves the tracking data to file.
     *
     * @param fileName the filename to save to.
     *
     * @return the occuring errors as a list of {@link ErrorDefinition}.
     */
    @Override
    public List<ErrorDefinition> save(String fileName) {

        List<ErrorDefinition> err = new ArrayList<>();
        File file = new File(fileName);
        String path = file.getAbsolutePath();

        // tlut file storage
        if (!path.toLowerCase().endsWith(".tlut")) {
            path = path + ".tlut";
        }
        try {
            lut.storeToFile(path, false);
        } catch (IOException ex) {
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-615);
            lutErr.setInfo(path);
            err.add(lutErr);
        } catch (Exception e) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, "An unknown Exception occured while trying to write data to file: " + path, "Hide");
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(ErrorEnum.ERROR_UNKNOWN);
            lutErr.setInfo(path);
            err.add(lutErr);
        }

        // tgui file storage
        IniStyleSettings settings = new IniStyleSettings();

        // save file version
        settings.setValue("[general]", "version", "1.000");

        // save selected index of parent JTabbedPane in [general] section
        if (this.getParent() instanceof JTabbedPane) {
            settings.setValue("[general]", "activeTab",
                    String.valueOf(((JTabbedPane) this.getParent()).getSelectedIndex()));
        }
        settings.setValue(SECTION_ACTIVE_SETTING, ATTR_ACTIVE_SETTING, (radioSettingA.isSelected()) ? "A" : "B");

        // save focus section
        settings.setValue(SECTION_FOCUS, ATTR_ACTIVE,
                String.valueOf(jCheckBoxFocusActive.isSelected()));
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_A,
                String.valueOf(jSpinnerLensFocusA.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_B,
                String.valueOf(jSpinnerLensFocusB.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_LOCK,
                String.valueOf(tglLinkFocus.isSelected()));

        // save iris section
        settings.setValue(SECTION_IRIS, ATTR_ACTIVE,
                String.valueOf(jCheckBoxIrisActive.isSelected()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_A,
                String.valueOf(jSpinnerLensIrisA.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_B,
                String.valueOf(jSpinnerLensIrisB.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_LOCK,
                String.valueOf(tglLinkIris.isSelected()));

        // save zoom position
        settings.setValue(SECTION_ZOOM, ATTR_ZOOM,
                String.valueOf(lut.getMarkX()));

        try {
            // Only the ".tlut" suffix, in any case, is replaced.
            if (path.toLowerCase().endsWith(".tlut")) {
                path = path.substring(0, path.length() - ".tlut".length()) + EXTENSION_ADDITIONAL_SETTINGS;
            }
            settings.save(path);
        } catch (IOException ex) {
            ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-19);
            guiErr.setInfo(path);
            err.add(guiErr);
        } finally {
            return err;
        }
    }

    @Override
    public void setChooserDir(File dir) {
        jfc.setCurrentDirectory(dir);
    }

    /**
     * Accept the setup and init the LUT
     */
    public void acceptSetup(boolean resetLuts) {
        if (!isExpertMode()) {
            lut.setIaxMode(2);
        }

        applySetup(resetLuts);

        // The node count from the setup spinner (0..16, default 6) is used only when the tables
        // start over.
        if (resetLuts) {
            trackingPanel.clearAllNodes((Integer) setupNumNodesSpinner.getValue());
        }

        setMainPanel("lut");

        updateAll();
    }

    /**
     * Sets the rail defaults for the current rig. Without a rig from the configuration, the
     * device's own defaults are used.
     */
    private void applySetup(boolean resetLuts) {
        RigDefaults rig = (rigDefaults == null) ? tsxInfo.getRigDefaults() : rigDefaults;
        // Without a beamsplitter, the right rail defaults come from the calibration interaxial in
        // millimetres. With a beamsplitter, the rig's null positions are used.
        if (!rig.beamsplitter) {

            updateRailDefault(LutTracking.Rails.RAIL_AR.num, rig.mmToIncAbs(lut.getIoCalibMm(), 0));
            updateRailDefault(LutTracking.Rails.RAIL_CR.num, rig.mmToIncAbs(lut.getIoCalibMm(), 2));

        } else {

            updateRailDefault(LutTracking.Rails.RAIL_AR.num, rig.arNull);
            updateRailDefault(LutTracking.Rails.RAIL_CR.num, rig.crNull);
        }

        updateRailDefault(LutTracking.Rails.RAIL_CL.num, rig.clNull);

        // The TS5 warning is shown when the rig differs from the one last applied, or when the
        // tables are being reset, so it appears once per rig rather than on every Continue.
        if ((!rig.equals(lastRig) || resetLuts) && rig.ver == RigVersionEnum.TS5) {
            warnPanel.showWarning(WARN_ID_TS5LEFT, "Please make sure that the left eye is straight", "Ok");
        }
        lastRig = rig;

        setupApplied = true;
    }

    /**
     * While a link toggle is on, the value of the active setting is copied to the other setting,
     * so both stay equal.
     */
    private void copyFocusIris(int focus, int iris) {

        if (tglLinkFocus.isSelected()) {
            if (radioSettingA.isSelected()) {
                jScrollBarLensFocusB.setValue(focus);
                jSpinnerLensFocusB.setValue(focus);
            } else {
                jScrollBarLensFocusA.setValue(focus);
                jSpinnerLensFocusA.setValue(focus);
            }
        }

        if (tglLinkIris.isSelected()) {
            if (radioSettingB.isSelected()) {
                jScrollBarLensIrisA.setValue(iris);
                jSpinnerLensIrisA.setValue(iris);
            } else {
                jScrollBarLensIrisB.setValue(iris);
                jSpinnerLensIrisB.setValue(iris);
            }
        }
    }

    /**
     * Only the controls of the selected setting are enabled. The copy buttons are available only
     * while the pair is unlinked.
     */
    private void activateLensControls() {
        boolean enableFocus = tsxInfo.getTsxMetric().isFocusActive();
        boolean enableIris = tsxInfo.getTsxMetric().isIrisActive();

        updateTristateLens();

        jCheckBoxFocusActive.setSelected(enableFocus);
        jCheckBoxIrisActive.setSelected(enableIris);

        jScrollBarLensFocusA.setEnabled(enableFocus && radioSettingA.isSelected());
        jSpinnerLensFocusA.setEnabled(enableFocus && radioSettingA.isSelected());
        jScrollBarLensIrisA.setEnabled(enableIris && radioSettingA.isSelected());
        jSpinnerLensIrisA.setEnabled(enableIris && radioSettingA.isSelected());

        jScrollBarLensFocusB.setEnabled(enableFocus && radioSettingB.isSelected());
        jSpinnerLensFocusB.setEnabled(enableFocus && radioSettingB.isSelected());
        jScrollBarLensIrisB.setEnabled(enableIris && radioSettingB.isSelected());
        jSpinnerLensIrisB.setEnabled(enableIris && radioSettingB.isSelected());

        boolean freeFocus = !tglLinkFocus.isSelected();
        btnCopyFocusAB.setEnabled(freeFocus);
        btnCopyFocusBA.setEnabled(freeFocus);

        boolean freeIris = !tglLinkIris.isSelected();
        btnCopyIrisAB.setEnabled(freeIris);
        btnCopyIrisBA.setEnabled(freeIris);
    }

    private void setSetupOptionsEnabled(boolean enabled) {
        setupCalIaxSpinner.setEnabled(enabled);
        setupCalIaxDefBtn.setEnabled(enabled);
        setupMinIaxSpinner.setEnabled(enabled);
        setupMinIaxDefBtn.setEnabled(enabled);
        setupMinIAxModeCombo.setEnabled(enabled);
    }

    private void applyIaxMetric() {
        setupMmOrInch.setSelectedItem(lut.getSetupMmOrInchCalIax());
        setupMmOrInch1.setSelectedItem(lut.getSetupMmOrInchMinIax());

        // The spinners are converted only when the table reports that the unit actually changed,
        // so repeated calls do not scale the values twice.
        if (lut.updateIaxMetric(setupMmOrInch.getSelectedIndex() == 0)) {
            translateIaxSpinner(setupCalIaxSpinner, 0);
            translateIaxSpinner(setupMinIaxSpinner, -30);

        }

    }

    /**
     * Rebuilds an interaxial spinner after a unit switch. The value is converted by 25.4 and the
     * bounds are rescaled, with everything rounded to 0.1. For example, 65.0 mm becomes 2.6 inch
     * with a range of -1.2..11.8 for the minimum spinner.
     */
    private void translateIaxSpinner(JSpinner spinner, double vminmm) {
        double val = (Double) spinner.getValue();

        double inch2mm = 25.4;
        double vmax = (lut.isIaxMetric()) ? 299.9 : 299.9 / inch2mm;
        double vmin = (lut.isIaxMetric()) ? vminmm : vminmm / inch2mm;
        // Here the unit flag already shows the new unit, so a metric target means the old value
        // was in inches.
        if (lut.isIaxMetric()) {
            val *= inch2mm;
        } else {
            val /= inch2mm;
        }

        val = Math.round(val * 10.) / 10.;
        vmax = Math.round(vmax * 10.) / 10.;
        vmin = Math.round(vmin * 10.) / 10.;

        // A new model is needed because SpinnerNumberModel bounds are fixed to the old unit.
        // Keeping the old model would clip the converted value.
        spinner.setModel(new SpinnerNumberModel(val, vmin, vmax, 0.1));
        spinner.setValue(val);
    }

    /**
     * Mirrors motor positions into the table rails. Rails whose motor is missing are disabled. The
     * method is synchronized with applyRails.
     */
    private synchronized void update3d(TsxMotorControl motor) {
        if (updateDisabled) {
            return;
        }
        boolean ef3dr = motor.getMotorRight(TsxData.MotorEnum.Front3D) != null;
        boolean eb3dr = motor.getMotorRight(TsxData.MotorEnum.Back3D) != null;
        boolean eb3dl = motor.getMotorLeft(TsxData.MotorEnum.Back3D) != null;
        boolean efhp = motor.getMotorRight(TsxData.MotorEnum.FrontHP) != null;
        boolean ebhp = motor.getMotorRight(TsxData.MotorEnum.BackHP) != null;

        int f3dr = motor.getValRight(TsxData.MotorEnum.Front3D);
        int b3dr = motor.getValRight(TsxData.MotorEnum.Back3D);
        int b3dl = motor.getValLeft(TsxData.MotorEnum.Back3D);
        int fhp = motor.getValRight(TsxData.MotorEnum.FrontHP);
        int bhp = motor.getValRight(TsxData.MotorEnum.BackHP);

        // The reference point for both height/pitch motors is the middle of the 16-bit range, so
        // height and pitch come out as offsets from it. heightlut works out to 32768 and pitchlut
        // to 0.
        int flut = 32768;
        int blut = 32768;

        // Height is the mean of front and back and pitch is half their difference. For example,
        // front 34000 and back 32000 give height 33000 and pitch 1000.
        int height = Math.round((float) (fhp + bhp) / 2f);
        int pitch = Math.round((float) (fhp - bhp) / 2f);

        int heightlut = Math.round((float) (flut + blut) / 2f);
        int pitchlut = Math.round((float) (flut - blut) / 2f);

        // Height is stored as an offset from the middle, matching the MIDDLE_HEIGHT added back in
        // applyRails. For example, height 33000 gives a delta of 232.
        int heightdelta = height - heightlut;
        int pitchdelta = pitch - pitchlut;

        trackingPanel.setRailEnabled(LutTracking.Rails.RAIL_H.num, efhp && ebhp);
        trackingPanel.setRailEnabled(LutTracking.Rails.RAIL_P.num, efhp && ebhp);
        trackingPanel.setRailEnabled(LutTracking.Rails.RAIL_AR.num, ef3dr);
        trackingPanel.setRailEnabled(LutTracking.Rails.RAIL_CR.num, eb3dr);
        trackingPanel.setRailEnabled(LutTracking.Rails.RAIL_CL.num, eb3dl);
        // Height and pitch both need the front and back motor. Each range is recalculated right
        // after the other value changes, because each limits the other.
        if (efhp && ebhp) {
            lut.setNodeY(LutTracking.Rails.RAIL_H.num, heightdelta);
            recalcPitchRange();
            lut.setNodeY(LutTracking.Rails.RAIL_P.num, pitchdelta);
            recalcHeightRange();

        }
        if (ef3dr) {
            lut.setNodeY(LutTracking.Rails.RAIL_AR.num, f3dr);
        }

        if (eb3dr) {
            lut.setNodeY(LutTracking.Rails.RAIL_CR.num, b3dr);
        }

        if (eb3dl) {
            lut.setNodeY(LutTracking.Rails.RAIL_CL.num, b3dl);
        }
    }

    /**
     * The all-lens box is checked when both focus and iris are active, unchecked when neither is,
     * and indeterminate otherwise.
     */
    private void updateTristateLens() {

        boolean selected = (tsxInfo.getTsxMetric().isFocusActive()
                && tsxInfo.getTsxMetric().isIrisActive());
        boolean deselected = (!tsxInfo.getTsxMetric().isFocusActive()
                && !tsxInfo.getTsxMetric().isIrisActive());

        if (!selected && !deselected) {
            tristateCheckBoxLensActiveAll.setIndeterminate();
        } else {
            tristateCheckBoxLensActiveAll.setSelected(selected);
        }
    }

    /**
     * The device's focus/iris values are written into the controls of the selected setting only.
     */
    private void updateLens(TsxMetricControl metric) {
        if (updateDisabled) {
            return;
        }

        if (radioSettingA.isSelected()) {
            jScrollBarLensFocusA.setValue(metric.getFocusValue());
            jSpinnerLensFocusA.setValue(metric.getFocusValue());

            jScrollBarLensIrisA.setValue(metric.getIrisValue());
            jSpinnerLensIrisA.setValue(metric.getIrisValue());
        }
        if (radioSettingB.isSelected()) {
            jScrollBarLensFocusB.setValue(metric.getFocusValue());
            jSpinnerLensFocusB.setValue(metric.getFocusValue());

            jScrollBarLensIrisB.setValue(metric.getIrisValue());
            jSpinnerLensIrisB.setValue(metric.getIrisValue());
        }

        jLabelLensFocusUnit.setText(metric.getFocusMetric().toString(3, 2));
        jLabelLensIrisUnit.setText(metric.getIrisMetric().toIrisString());
    }

    /**
     * Other controller models leave the configuration untouched.
     */
    private void applyConfig() {
        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                updateConfig5000();
                break;
            case SPC_7000:
                updateConfig7000();
                break;
            default:
                break;
        }
    }

    private void updateConfig7000() {

        // An invalid configuration falls back to TS2Studio defaults, so later rail setups still
        // have a rig to use.
        Spc7000ProcParams cfg = tsxInfo.getSpc7kChain().getProcParams();
        if (!cfg.isValid()) {
            setupRigInfo.setText("Unknown");
            setupRigInfo.setForeground(Color.red);
            setSetupOptionsEnabled(false);
            rigDefaults = new RigDefaults(RigVersionEnum.TS2Studio);
        } else {
            RigVersionEnum rig = cfg.getRig();
            RigInfo info = tsxInfo.getSpc7kChain().getRigInfo();

            // Detailed rig info is used only for a non-legacy rig with valid info.
            if (tsxInfo.getSpc7kChain().isHasNonlegacyRig() && info.isValid()) {
                rigDefaults = new RigDefaults(rig, info);
            } else {
                rigDefaults = new RigDefaults(rig);
            }
            setSetupOptionsEnabled(!rigDefaults.beamsplitter);
            setupRigInfo.setText(rig.getName());
            setupRigInfo.setForeground(Color.black);
            // Interaxial defaults are reset only when the table's rig changes, so repeated
            // notifications and a setup made on this rig keep the user's edits.
            if (!lut.getRigInfo().equalsIgnoreCase(rig.getName())) {
                lut.setRigInfo(rig.getName());
                setupCalIaxDefBtnActionPerformed(null);
                setupMinIaxDefBtnActionPerformed(null);
            }
        }

        updateWarning(cfg);
    }

    private void updateConfig5000() {
        TsxConfigControl cfg = tsxInfo.getTsxConfig();

        if (!cfg.isValid()) {
            setupRigInfo.setText("Unknown");
            setupRigInfo.setForeground(Color.red);
            setSetupOptionsEnabled(false);
            // Without a valid configuration, applySetup uses the device's own rig defaults.
            rigDefaults = null;
        } else {
            setupRigInfo.setText(cfg.getRig().getName());
            setupRigInfo.setForeground(Color.black);
            rigDefaults = new RigDefaults(cfg.getRig());
            setSetupOptionsEnabled(!rigDefaults.beamsplitter);
            // Unlike the 7000 path, the defaults are reset on every valid notification.
            setupCalIaxDefBtnActionPerformed(null);
            setupMinIaxDefBtnActionPerformed(null);
        }

        updateWarning(cfg);
    }

    /**
     * @return The expert mode state for the rig control expert group.
     */
    public boolean isExpertMode() {
        // Expert mode is read from the "rigcontrol" group at each call, so a change applies on the
        // next call.
        return GlobalSettings.isExpertMode("rigcontrol");
    }

    @Override
    public final void applyExpertMode() {
        boolean expert = this.isExpertMode();

        // Hides the expert-only options. The setup panel keeps the values they already hold.
        settingsLabel.setVisible(expert);
        settingsLabel.setIcon(TsxGUIDefaults.EXPERT_ICON);
        symmodeCheckbox.setVisible(expert);
        setupOptEnaLbl.setVisible(expert);
        setupOptEnaCkb.setVisible(expert);
        symmodeLabel.setVisible(expert);

        iaxmodeCombo.setVisible(expert);
        iaxmodeLabel.setVisible(expert);

    }

    /**
     * Gives a rail a window around its default position: plus or minus 12000 for the left back
     * rail and 6000 for the others, clamped to 0..0xFFFF. For example, a value of 3000 gives the
     * window 0..9000.
     */
    private void updateRailDefault(int rail, int value) {

        int minRange = (rail == LutTracking.Rails.RAIL_CL.num) ? 12000 : 6000;

        int min = value - minRange;
        int max = value + minRange;

        // Keeps the window inside the 16-bit motor range.
        if (min < 0) {
            min = 0;
        }
        if (max > 0xFFFF) {
            max = 0xFFFF;
        }
        trackingPanel.setRailOptions(rail, min, value, max);
    }

    /**
     * Pushes the table's rail values to the motors. "which" is a bit set of the rail masks; 0xFFFF
     * selects every rail. The method is synchronized with update3d so motor writes and read-backs
     * do not interleave.
     */
    private synchronized void applyRails(int which) {
        if (tsxInfo == null) {
            return;
        }

        // Motor writes below fire observer callbacks; with updates disabled those callbacks do not
        // feed motor positions back into the table halfway through the write.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        // The height rail is stored relative to the middle of the 16-bit range. For example, a
        // rail value of -2000 sends 30768 to the motor.
        int height = MIDDLE_HEIGHT + (int) lut.getRailVal(LutTracking.Rails.RAIL_H.num);
        int pitch = (int) lut.getRailVal(LutTracking.Rails.RAIL_P.num);
        int valAr = (int) lut.getRailVal(LutTracking.Rails.RAIL_AR.num);
        int valCr = (int) lut.getRailVal(LutTracking.Rails.RAIL_CR.num);
        int valCl = (int) lut.getRailVal(LutTracking.Rails.RAIL_CL.num);

        boolean moveAr = (which & LutTracking.Rails.RAIL_AR.mask) != 0;
        boolean moveCr = (which & LutTracking.Rails.RAIL_CR.mask) != 0;
        // In coupled interaxial modes (index above 0) a move of one right-eye 3D rail drags the
        // other one along. This is skipped while the X marker is being dragged, because then both
        // rails come from the table.
        if (lut.getIaxMode() > 0 && !trackingPanel.isXmoving()) {
            int oldAr = tsxInfo.getTsxMotor().getValRight(TsxData.MotorEnum.Front3D);
            int oldCr = tsxInfo.getTsxMotor().getValRight(TsxData.MotorEnum.Back3D);
            if (moveAr && !moveCr) {
                // The back rail follows the front rail by the same step. For example, front 5000
                // to 5400 moves the back rail from 6000 to 6400.
                valCr = oldCr + (valAr - oldAr);
                which |= LutTracking.Rails.RAIL_CR.mask;
            } else if (lut.getIaxMode() == 2 && moveCr && !moveAr) {
                valAr = oldAr - (valCr - oldCr);
                which |= LutTracking.Rails.RAIL_AR.mask;
            }
        }
        // In symmetrical mode the left back rail is derived from the two right rails. Both are
        // turned into millimetres from their null positions, and the difference is turned back
        // into left-rail steps.
        if (symmodeCheckbox.isSelected() && rigDefaults != null) {
            double armm = (valAr - rigDefaults.arNull) * rigDefaults.arSpeed;
            double crmm = (valCr - rigDefaults.crNull) * rigDefaults.crSpeed;
            double clmm = crmm - armm;
            // The left rail is recomputed only when a right 3D rail is part of this write; a
            // height or pitch move leaves it alone.
            if (0 != (which & (LutTracking.Rails.RAIL_AR.mask | LutTracking.Rails.RAIL_CR.mask))) {
                valCl = (int) Math.round(clmm / rigDefaults.clSpeed) + rigDefaults.clNull;
                which |= LutTracking.Rails.RAIL_CL.mask;
            }
        }

        // After height moves, the pitch range that is still reachable changes, so its sub-range is
        // recomputed, and the reverse applies after a pitch move.
        if ((which & LutTracking.Rails.RAIL_H.mask) != 0) {
            tsxInfo.getTsxMotor().setHeightRight(height);
            recalcPitchRange();
        }

        if ((which & LutTracking.Rails.RAIL_P.mask) != 0) {
            tsxInfo.getTsxMotor().setPitchRight(pitch);
            recalcHeightRange();
        }

        if ((which & LutTracking.Rails.RAIL_AR.mask) != 0) {
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, valAr);
        }

        if ((which & LutTracking.Rails.RAIL_CR.mask) != 0) {
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Back3D, valCr);
        }

        if ((which & LutTracking.Rails.RAIL_CL.mask) != 0) {
            tsxInfo.getTsxMotor().setValLeft(TsxData.MotorEnum.Back3D, valCl);
        }

        // Restores the caller's flag before update3d, which returns early while updates are
        // disabled. Otherwise the rails would not be refreshed from the motors.
        updateDisabled = wasDisabled;
        update3d(tsxInfo.getTsxMotor());
    }

    /**
     * Height sub-range allowed for the current pitch, clamped to 0..0xFFFF and shifted to be
     * relative to MIDDLE_HEIGHT like the height rail.
     */
    private void recalcHeightRange() {

        int p = (int) lut.getRailVal(LutTracking.Rails.RAIL_P.num);
        int min = HeightPitch.hmin(p, 0, 0xFFFF) - MIDDLE_HEIGHT;
        int max = HeightPitch.hmax(p, 0, 0xFFFF) - MIDDLE_HEIGHT;

        trackingPanel.setRailSubRange(LutTracking.Rails.RAIL_H.num, min, max);
    }

    /**
     * Pitch sub-range allowed for the current height. The height rail is relative, so
     * MIDDLE_HEIGHT is added back before the lookup.
     */
    private void recalcPitchRange() {

        int h = (int) lut.getRailVal(LutTracking.Rails.RAIL_H.num);
        int min = HeightPitch.pmin(h + MIDDLE_HEIGHT, 0, 0xFFFF);
        int max = HeightPitch.pmax(h + MIDDLE_HEIGHT, 0, 0xFFFF);

        trackingPanel.setRailSubRange(LutTracking.Rails.RAIL_P.num, min, max);
    }

    /**
     * Enters tracking mode: the metric zoom drives the zoom, focus/iris follow the checkboxes, and
     * limits are overridden. All of this only happens once a setup or table has been applied;
     * before that, only the widgets and motors are synchronised.
     */
    private void updateAll() {
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        if (setupApplied) {
            tsxInfo.getTsxMotor().setZoomActive(false);
            tsxInfo.getTsxMetric().setZoomActive(true);
            tsxInfo.getTsxMetric().setConvergenceActive(false);
            tsxInfo.getTsxMetric().setInteraxialActive(false);
            tsxInfo.getTsxMotor().setCvIoActive(true);
            tsxInfo.getTsxMotor().setHpActive(true);
            tsxInfo.getTsxMetric().setZoomValue((int) lut.getMarkX());
            tsxInfo.getTsxMetric().setLimitOverride(true);
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        }
        activateLensControls();
        applyConfig();
        applyRails(0xFFFF);
        // The caller's flag is restored rather than cleared, so nested callers keep their
        // suppression.
        updateDisabled = wasDisabled;
    }

    /**
     * Device callbacks are ignored while the panel is hidden or updates are suppressed, so a
     * background device does not rewrite an unseen table.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        if (updateDisabled || !this.isVisible() || !isShowing()) {
            return;
        }

        if (arg0 instanceof TsxMotorControl && this.isVisible()) {
            TsxMotorControl mctl = (TsxMotorControl) arg0;
            update3d(mctl);
        } else if (arg0 instanceof TsxMetricControl) {
            TsxMetricControl met = (TsxMetricControl) arg0;
            // This repeats the flag check made at entry.
            if (!updateDisabled) {
                lut.setMarkX(met.getZoomValue());
            }
            updateLens(met);
            activateLensControls();
            updateFocusIrisLabels(met);
        } else if (arg0 instanceof AbstractFieldMap) {
            applyConfig();
        }
    }

    /**
     * Stop listening to value changes of the Lut.
     */
    @Override
    public void quit() {
        trackingPanel.quit();
        lut.quit();
    }

    /**
     * Returns the internal Lut handler object.
     *
     * @return The Lut handler object.
     */
    public LutTracking getLut() {
        return lut;
    }

    /**
     * Sets a new TsxInfoCollection to be used in the CalibPanel
     *
     * @param tsxInfo The new TsxInfoCollection
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {

        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }

        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
            this.tsxInfo.getTsxCombined().deleteObserver(this);
            this.tsxInfo.getTsxCalib().deleteObserver(this);
            this.tsxInfo.getTsxConfig().deleteObserver(this);
            this.tsxInfo.getSpc7kChain().getProcParams().deleteObserver(this);
            this.tsxInfo.removePropertyChangeListener(pcl);
        }

        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        tsxInfo.getTsxCombined().addObserver(this);
        tsxInfo.getTsxCalib().addObserver(this);
        tsxInfo.getTsxConfig().addObserver(this);
        tsxInfo.getSpc7kChain().getProcParams().addObserver(this);
        tsxInfo.addPropertyChangeListener(pcl);

        // Assigned before applyConfig, which reads the field.
        this.tsxInfo = tsxInfo;

        applyConfig();
        updateLens(this.tsxInfo.getTsxMetric());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        settingBtnGrp = new javax.swing.ButtonGroup();
        applyButton = new javax.swing.JButton();
        lutPanel = new javax.swing.JPanel();
        motorsPanel = new javax.swing.JPanel();
        focusIrisPanel = new javax.swing.JPanel();
        tglLinkFocus = new javax.swing.JToggleButton();
        javax.swing.JLabel jLabelLens = new javax.swing.JLabel();
        pnlSettingA = new javax.swing.JPanel();
        radioSettingA = new javax.swing.JRadioButton();
        pnlSettingB = new javax.swing.JPanel();
        radioSettingB = new javax.swing.JRadioButton();
        tristateCheckBoxLensActiveAll = new TristateCheckBox();
        javax.swing.JLabel jLabelLensEmpty = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensFocus = new javax.swing.JLabel();
        jScrollBarLensFocusA = new javax.swing.JScrollBar();
        jSpinnerLensFocusA = new javax.swing.JSpinner();
        btnCopyFocusBA = new javax.swing.JButton();
        btnCopyFocusAB = new javax.swing.JButton();
        jScrollBarLensFocusB = new javax.swing.JScrollBar();
        jSpinnerLensFocusB = new javax.swing.JSpinner();
        jCheckBoxFocusActive = new javax.swing.JCheckBox();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIris = new javax.swing.JLabel();
        jScrollBarLensIrisA = new javax.swing.JScrollBar();
        jSpinnerLensIrisA = new javax.swing.JSpinner();
        jCheckBoxIrisActive = new javax.swing.JCheckBox();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        btnCopyIrisAB = new javax.swing.JButton();
        btnCopyIrisBA = new javax.swing.JButton();
        jScrollBarLensIrisB = new javax.swing.JScrollBar();
        jSpinnerLensIrisB = new javax.swing.JSpinner();
        tglLinkIris = new javax.swing.JToggleButton();
        javax.swing.JLabel jLabelLensEmpty2 = new javax.swing.JLabel();
        lutEditorPanel = new javax.swing.JPanel();
        jPanelButtons = new javax.swing.JPanel();
        lutLoadBtn = new javax.swing.JButton();
        lutLoadRawBtn = new javax.swing.JButton();
        lutLoadFileBtn = new javax.swing.JButton();
        spacer4 = new javax.swing.JLabel();
        lutStoreBtn = new javax.swing.JButton();
        lutStoreFileBtn = new javax.swing.JButton();
        lutStoreIncBtn = new javax.swing.JButton();
        spacer3 = new javax.swing.JLabel();
        settingsBtn = new javax.swing.JButton();
        warnPanel = new tsx.gui.components.WarningPanel();
        setupPanel = new javax.swing.JPanel();
        setupOptionsPanel = new javax.swing.JPanel();
        optionsLabel = new javax.swing.JLabel();
        setupRigPanel = new javax.swing.JPanel();
        setupRigInfo = new javax.swing.JLabel();
        spacerLabel = new javax.swing.JLabel();
        updateRigBtn = new javax.swing.JButton();
        setupRigLabel = new javax.swing.JLabel();
        setupCalIaxPanel = new javax.swing.JPanel();
        setupCalIaxSpinner = new javax.swing.JSpinner();
        setupMmOrInch = new javax.swing.JComboBox<>();
        setupCalIaxDefBtn = new javax.swing.JButton();
        setupCalIaxLabel = new javax.swing.JLabel();
        setupMinIaxPanel = new javax.swing.JPanel();
        setupMinIaxSpinner = new javax.swing.JSpinner();
        setupMmOrInch1 = new javax.swing.JComboBox<>();
        setupMinIaxDefBtn = new javax.swing.JButton();
        setupMinIaxLabel = new javax.swing.JLabel();
        setupMinIAxModeCombo = new javax.swing.JComboBox<>();
        setupMinIaxModeLabel = new javax.swing.JLabel();
        setupMaxIAxCombo = new javax.swing.JComboBox<>();
        setupMaxIaxLabel = new javax.swing.JLabel();
        setupTwkResPanel = new javax.swing.JPanel();
        setupHeadroomSpinner = new javax.swing.JSpinner();
        setupHeadroomUnitLabel = new javax.swing.JLabel();
        setupHeadroomClearBtn = new javax.swing.JButton();
        setupTwkResLabel = new javax.swing.JLabel();
        setupOptEnaCkb = new javax.swing.JCheckBox();
        setupOptEnaLbl = new javax.swing.JLabel();
        settingsLabel = new javax.swing.JLabel();
        symmodeCheckbox = new javax.swing.JCheckBox();
        symmodeLabel = new javax.swing.JLabel();
        iaxmodeCombo = new javax.swing.JComboBox<>();
        iaxmodeLabel = new javax.swing.JLabel();
        setupActionsPanel = new javax.swing.JPanel();
        restartGroupPanel = new javax.swing.JPanel();
        setupNumNodesSpinner = new javax.swing.JSpinner();
        setupAcceptRestartBtn = new javax.swing.JButton();
        spacer2 = new javax.swing.JLabel();
        lutLoadFileBtn1 = new javax.swing.JButton();
        spacer5 = new javax.swing.JLabel();
        setupAcceptBtn = new javax.swing.JButton();

        applyButton.setText("Apply");
        applyButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        setLayout(new java.awt.CardLayout());

        lutPanel.setLayout(new java.awt.GridBagLayout());

        motorsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Motors"));
        motorsPanel.setLayout(new java.awt.GridBagLayout());

        focusIrisPanel.setName("focusIrisPanel"); // NOI18N
        focusIrisPanel.setLayout(new java.awt.GridBagLayout());

        tglLinkFocus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png"))); // NOI18N
        tglLinkFocus.setToolTipText("Lock A<->B");
        tglLinkFocus.setMargin(new java.awt.Insets(0, 0, 0, 0));
        tglLinkFocus.setName("focusLinkButton"); // NOI18N
        tglLinkFocus.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png"))); // NOI18N
        tglLinkFocus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tglLinkFocusActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(tglLinkFocus, gridBagConstraints);

        jLabelLens.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLens.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLens.setText(" Lens");
        jLabelLens.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLens, gridBagConstraints);

        pnlSettingA.setBackground(new java.awt.Color(0, 128, 128));
        pnlSettingA.setName("settingAPanel"); // NOI18N
        pnlSettingA.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        settingBtnGrp.add(radioSettingA);
        radioSettingA.setSelected(true);
        radioSettingA.setText("Near Target");
        radioSettingA.setName("settingARadioButton"); // NOI18N
        radioSettingA.setOpaque(false);
        radioSettingA.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioSettingAsettingSelected(evt);
            }
        });
        pnlSettingA.add(radioSettingA);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(pnlSettingA, gridBagConstraints);

        pnlSettingB.setBackground(new java.awt.Color(0, 128, 128));
        pnlSettingB.setName("settingBPanel"); // NOI18N
        pnlSettingB.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        settingBtnGrp.add(radioSettingB);
        radioSettingB.setText("Far Target");
        radioSettingB.setName("settingBRadioButton"); // NOI18N
        radioSettingB.setOpaque(false);
        radioSettingB.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                radioSettingBsettingSelected(evt);
            }
        });
        pnlSettingB.add(radioSettingB);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(pnlSettingB, gridBagConstraints);

        tristateCheckBoxLensActiveAll.setBackground(new java.awt.Color(0, 128, 128));
        tristateCheckBoxLensActiveAll.setMaximumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setMinimumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setName("lensActiveAllCheckBox"); // NOI18N
        tristateCheckBoxLensActiveAll.setPreferredSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBoxLensActiveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(tristateCheckBoxLensActiveAll, gridBagConstraints);

        jLabelLensEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLensEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLensEmpty, gridBagConstraints);

        jLabelLensFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus");
        jLabelLensFocus.setName("focusLabel"); // NOI18N
        jLabelLensFocus.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        focusIrisPanel.add(jLabelLensFocus, gridBagConstraints);

        jScrollBarLensFocusA.setBlockIncrement(1024);
        jScrollBarLensFocusA.setMaximum(65535);
        jScrollBarLensFocusA.setMinimum(0);
        jScrollBarLensFocusA.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jScrollBarLensFocusA.setUnitIncrement(256);
        jScrollBarLensFocusA.setVisibleAmount(0);
        jScrollBarLensFocusA.setName("focusAScrollBar"); // NOI18N
        jScrollBarLensFocusA.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jScrollBarLensFocusAscrollBarChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        focusIrisPanel.add(jScrollBarLensFocusA, gridBagConstraints);

        jSpinnerLensFocusA.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensFocusA.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerLensFocusA, "#"));
        jSpinnerLensFocusA.setMaximumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusA.setMinimumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusA.setName("focusASpinner"); // NOI18N
        jSpinnerLensFocusA.setPreferredSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusA.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLensFocusAspinnerChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jSpinnerLensFocusA, gridBagConstraints);

        btnCopyFocusBA.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        btnCopyFocusBA.setToolTipText("Copy B->A");
        btnCopyFocusBA.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCopyFocusBA.setName("focusCopyBAButton"); // NOI18N
        btnCopyFocusBA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyFocusBAActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        focusIrisPanel.add(btnCopyFocusBA, gridBagConstraints);

        btnCopyFocusAB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        btnCopyFocusAB.setToolTipText("Copy A->B");
        btnCopyFocusAB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCopyFocusAB.setName("focusCopyABButton"); // NOI18N
        btnCopyFocusAB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyFocusABActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        focusIrisPanel.add(btnCopyFocusAB, gridBagConstraints);

        jScrollBarLensFocusB.setBlockIncrement(1024);
        jScrollBarLensFocusB.setMaximum(65535);
        jScrollBarLensFocusB.setMinimum(0);
        jScrollBarLensFocusB.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jScrollBarLensFocusB.setUnitIncrement(256);
        jScrollBarLensFocusB.setVisibleAmount(0);
        jScrollBarLensFocusB.setName("focusBScrollBar"); // NOI18N
        jScrollBarLensFocusB.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jScrollBarLensFocusBscrollBarChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        focusIrisPanel.add(jScrollBarLensFocusB, gridBagConstraints);

        jSpinnerLensFocusB.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensFocusB.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerLensFocusB, "#"));
        jSpinnerLensFocusB.setMaximumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusB.setMinimumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusB.setName("focusBSpinner"); // NOI18N
        jSpinnerLensFocusB.setPreferredSize(new java.awt.Dimension(55, 20));
        jSpinnerLensFocusB.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLensFocusBspinnerChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jSpinnerLensFocusB, gridBagConstraints);

        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.setName("focusActiveCheckBox"); // NOI18N
        jCheckBoxFocusActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxFocusActivecheckBoxChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jCheckBoxFocusActive, gridBagConstraints);

        jLabelLensFocusUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setName("focusUnitLabel"); // NOI18N
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        focusIrisPanel.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris");
        jLabelLensIris.setName("irisLabel"); // NOI18N
        jLabelLensIris.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        focusIrisPanel.add(jLabelLensIris, gridBagConstraints);

        jScrollBarLensIrisA.setBlockIncrement(1024);
        jScrollBarLensIrisA.setMaximum(65535);
        jScrollBarLensIrisA.setMinimum(0);
        jScrollBarLensIrisA.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jScrollBarLensIrisA.setUnitIncrement(256);
        jScrollBarLensIrisA.setVisibleAmount(0);
        jScrollBarLensIrisA.setName("irisAScrollBar"); // NOI18N
        jScrollBarLensIrisA.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jScrollBarLensIrisAscrollBarChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        focusIrisPanel.add(jScrollBarLensIrisA, gridBagConstraints);

        jSpinnerLensIrisA.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensIrisA.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerLensIrisA, "#"));
        jSpinnerLensIrisA.setMaximumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisA.setMinimumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisA.setName("irisASpinner"); // NOI18N
        jSpinnerLensIrisA.setPreferredSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisA.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLensIrisAspinnerChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jSpinnerLensIrisA, gridBagConstraints);

        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.setName("irisActiveCheckBox"); // NOI18N
        jCheckBoxIrisActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxIrisActivecheckBoxChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jCheckBoxIrisActive, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setName("irisUnitLabel"); // NOI18N
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        focusIrisPanel.add(jLabelLensIrisUnit, gridBagConstraints);

        btnCopyIrisAB.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        btnCopyIrisAB.setToolTipText("Copy A->B");
        btnCopyIrisAB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCopyIrisAB.setName("irisCopyABButton"); // NOI18N
        btnCopyIrisAB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyIrisABActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        focusIrisPanel.add(btnCopyIrisAB, gridBagConstraints);

        btnCopyIrisBA.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        btnCopyIrisBA.setToolTipText("Copy B->A");
        btnCopyIrisBA.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCopyIrisBA.setName("irisCopyBAButton"); // NOI18N
        btnCopyIrisBA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyIrisBAActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        focusIrisPanel.add(btnCopyIrisBA, gridBagConstraints);

        jScrollBarLensIrisB.setBlockIncrement(1024);
        jScrollBarLensIrisB.setMaximum(65535);
        jScrollBarLensIrisB.setMinimum(0);
        jScrollBarLensIrisB.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jScrollBarLensIrisB.setUnitIncrement(256);
        jScrollBarLensIrisB.setVisibleAmount(0);
        jScrollBarLensIrisB.setName("irisBScrollBar"); // NOI18N
        jScrollBarLensIrisB.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jScrollBarLensIrisBscrollBarChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        focusIrisPanel.add(jScrollBarLensIrisB, gridBagConstraints);

        jSpinnerLensIrisB.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensIrisB.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerLensIrisB, "#"));
        jSpinnerLensIrisB.setMaximumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisB.setMinimumSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisB.setName("irisBSpinner"); // NOI18N
        jSpinnerLensIrisB.setPreferredSize(new java.awt.Dimension(55, 20));
        jSpinnerLensIrisB.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerLensIrisBspinnerChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jSpinnerLensIrisB, gridBagConstraints);

        tglLinkIris.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png"))); // NOI18N
        tglLinkIris.setToolTipText("Lock A<->B");
        tglLinkIris.setMargin(new java.awt.Insets(0, 0, 0, 0));
        tglLinkIris.setName("irisLinkButton"); // NOI18N
        tglLinkIris.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png"))); // NOI18N
        tglLinkIris.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tglLinkIrisActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(tglLinkIris, gridBagConstraints);

        jLabelLensEmpty2.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty2.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLensEmpty2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        motorsPanel.add(focusIrisPanel, gridBagConstraints);

        lutEditorPanel.setName("lutEditorPanel"); // NOI18N
        lutEditorPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        motorsPanel.add(lutEditorPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        lutPanel.add(motorsPanel, gridBagConstraints);

        jPanelButtons.setName("lutButtonsPanel"); // NOI18N
        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 3));

        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        lutLoadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadBtn.setName("lutLoadButton"); // NOI18N
        lutLoadBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        lutLoadRawBtn.setText("*raw");
        lutLoadRawBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadRawBtn.setName("lutLoadButton"); // NOI18N
        lutLoadRawBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadRawBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadRawBtn);

        lutLoadFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton"); // NOI18N
        lutLoadFileBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        spacer4.setText("  ");
        jPanelButtons.add(spacer4);

        lutStoreBtn.setIcon(TsxGUIDefaults.RIG_SET_ICON);
        lutStoreBtn.setText("Store LUT to Rig");
        lutStoreBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutStoreBtn.setName("lutStoreButton"); // NOI18N
        lutStoreBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutStoreBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreBtn);

        lutStoreFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        lutStoreFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutStoreFileBtn.setName("ltuStoreFileButton"); // NOI18N
        lutStoreFileBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        lutStoreIncBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        lutStoreIncBtn.setText("inc");
        lutStoreIncBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutStoreIncBtn.setName("lutStoreFileButton"); // NOI18N
        lutStoreIncBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutStoreIncBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreIncBtn);

        spacer3.setText("  ");
        jPanelButtons.add(spacer3);

        settingsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/preferences-system.png"))); // NOI18N
        settingsBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        settingsBtn.setName("ltuStoreFileButton"); // NOI18N
        settingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(settingsBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        lutPanel.add(jPanelButtons, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        lutPanel.add(warnPanel, gridBagConstraints);

        add(lutPanel, "lut");

        setupPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Setup"));
        setupPanel.setLayout(new java.awt.BorderLayout());

        setupOptionsPanel.setLayout(new java.awt.GridBagLayout());

        optionsLabel.setBackground(new java.awt.Color(255, 255, 255));
        optionsLabel.setFont(optionsLabel.getFont().deriveFont(optionsLabel.getFont().getStyle() | java.awt.Font.BOLD, optionsLabel.getFont().getSize()+1));
        optionsLabel.setText("  Lut Settings");
        optionsLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        setupOptionsPanel.add(optionsLabel, gridBagConstraints);

        setupRigPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        setupRigInfo.setForeground(new java.awt.Color(255, 0, 0));
        setupRigInfo.setText("Unknown");
        setupRigPanel.add(setupRigInfo);

        spacerLabel.setText("   ");
        setupRigPanel.add(spacerLabel);

        updateRigBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png"))); // NOI18N
        updateRigBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        updateRigBtn.setName("ltuStoreFileButton"); // NOI18N
        updateRigBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateRigBtnActionPerformed(evt);
            }
        });
        setupRigPanel.add(updateRigBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupRigPanel, gridBagConstraints);

        setupRigLabel.setText("Rig");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupRigLabel, gridBagConstraints);

        setupCalIaxPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        setupCalIaxSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 299.9d, 0.1d));
        setupCalIaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                setupCalIaxSpinnerStateChanged(evt);
            }
        });
        setupCalIaxPanel.add(setupCalIaxSpinner);

        setupMmOrInch.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "mm", "inch" }));
        setupMmOrInch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupMmOrInchActionPerformed(evt);
            }
        });
        setupCalIaxPanel.add(setupMmOrInch);

        setupCalIaxDefBtn.setText("default");
        setupCalIaxDefBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        setupCalIaxDefBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupCalIaxDefBtnActionPerformed(evt);
            }
        });
        setupCalIaxPanel.add(setupCalIaxDefBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupCalIaxPanel, gridBagConstraints);

        setupCalIaxLabel.setText("Calibration Interaxial");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupCalIaxLabel, gridBagConstraints);

        setupMinIaxPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        setupMinIaxSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, -29.9d, 299.9d, 0.1d));
        setupMinIaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                setupMinIaxSpinnerStateChanged(evt);
            }
        });
        setupMinIaxPanel.add(setupMinIaxSpinner);

        setupMmOrInch1.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "mm", "inch" }));
        setupMmOrInch1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupMmOrInch1ActionPerformed(evt);
            }
        });
        setupMinIaxPanel.add(setupMmOrInch1);

        setupMinIaxDefBtn.setText("default");
        setupMinIaxDefBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        setupMinIaxDefBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupMinIaxDefBtnActionPerformed(evt);
            }
        });
        setupMinIaxPanel.add(setupMinIaxDefBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMinIaxPanel, gridBagConstraints);

        setupMinIaxLabel.setText("Minimum Interaxial");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMinIaxLabel, gridBagConstraints);

        setupMinIAxModeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Minimize Interaxial", "Keep Calibrated Interaxial" }));
        setupMinIAxModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupMinIAxModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMinIAxModeCombo, gridBagConstraints);

        setupMinIaxModeLabel.setText("Minimum Interaxial Mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMinIaxModeLabel, gridBagConstraints);

        setupMaxIAxCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Safe", "Balanced", "Aggressive" }));
        setupMaxIAxCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupMaxIAxComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMaxIAxCombo, gridBagConstraints);

        setupMaxIaxLabel.setText("Maximum Interaxial Mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMaxIaxLabel, gridBagConstraints);

        setupTwkResPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        setupHeadroomSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 4.9d, 0.1d));
        setupHeadroomSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                setupHeadroomSpinnerStateChanged(evt);
            }
        });
        setupTwkResPanel.add(setupHeadroomSpinner);

        setupHeadroomUnitLabel.setText("%  ");
        setupTwkResPanel.add(setupHeadroomUnitLabel);

        setupHeadroomClearBtn.setText("clear");
        setupHeadroomClearBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        setupHeadroomClearBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupHeadroomClearBtnActionPerformed(evt);
            }
        });
        setupTwkResPanel.add(setupHeadroomClearBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupTwkResPanel, gridBagConstraints);

        setupTwkResLabel.setText("Tweak Reserve");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupTwkResLabel, gridBagConstraints);

        setupOptEnaCkb.setSelected(true);
        setupOptEnaCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupOptEnaCkbActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(setupOptEnaCkb, gridBagConstraints);

        setupOptEnaLbl.setText("Enable LUT Optimization");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupOptEnaLbl, gridBagConstraints);

        settingsLabel.setBackground(new java.awt.Color(255, 255, 255));
        settingsLabel.setFont(settingsLabel.getFont().deriveFont(settingsLabel.getFont().getStyle() | java.awt.Font.BOLD, settingsLabel.getFont().getSize()+1));
        settingsLabel.setText("  Options");
        settingsLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        setupOptionsPanel.add(settingsLabel, gridBagConstraints);

        symmodeCheckbox.setToolTipText("Enable EXPERIMENTAL symmetrical calibration mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(symmodeCheckbox, gridBagConstraints);

        symmodeLabel.setText("Symmetrical Backrail");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(symmodeLabel, gridBagConstraints);

        iaxmodeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Independent", "Interaxial + Backrail", "Interaxial + Yaw" }));
        iaxmodeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                iaxmodeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        setupOptionsPanel.add(iaxmodeCombo, gridBagConstraints);

        iaxmodeLabel.setText("Right Eye 3D Rail Mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        setupOptionsPanel.add(iaxmodeLabel, gridBagConstraints);

        setupPanel.add(setupOptionsPanel, java.awt.BorderLayout.CENTER);

        restartGroupPanel.setBackground(new java.awt.Color(153, 0, 153));
        restartGroupPanel.setOpaque(false);
        restartGroupPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        setupNumNodesSpinner.setModel(new javax.swing.SpinnerNumberModel(6, 0, 16, 1));
        restartGroupPanel.add(setupNumNodesSpinner);

        setupAcceptRestartBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        setupAcceptRestartBtn.setText("Restart");
        setupAcceptRestartBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        setupAcceptRestartBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setupAcceptRestartBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                setupAcceptRestartBtnMouseExited(evt);
            }
        });
        setupAcceptRestartBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupAcceptRestartBtnActionPerformed(evt);
            }
        });
        restartGroupPanel.add(setupAcceptRestartBtn);

        setupActionsPanel.add(restartGroupPanel);

        spacer2.setText("        ");
        setupActionsPanel.add(spacer2);

        lutLoadFileBtn1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn1.setText("Load File");
        lutLoadFileBtn1.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadFileBtn1.setName("lutLoadFileButton"); // NOI18N
        lutLoadFileBtn1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadFileBtn1ActionPerformed(evt);
            }
        });
        setupActionsPanel.add(lutLoadFileBtn1);

        spacer5.setText("        ");
        setupActionsPanel.add(spacer5);

        setupAcceptBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        setupAcceptBtn.setText("Continue");
        setupAcceptBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        setupAcceptBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupAcceptBtnActionPerformed(evt);
            }
        });
        setupActionsPanel.add(setupAcceptBtn);

        setupPanel.add(setupActionsPanel, java.awt.BorderLayout.SOUTH);

        add(setupPanel, "setup");
    }// </editor-fold>//GEN-END:initComponents

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_applyButtonActionPerformed
    {//GEN-HEADEREND:event_applyButtonActionPerformed
        // The configuration is uploaded only after the user confirms the table in the dialog.
        JComponent test = tsxInfo.getSpc7kChain().getProcParams().createTable();
        if (JOptionPane.OK_OPTION == JOptionPane.showOptionDialog(this, test, "Apply Configuration?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, Integer.valueOf(1))) {
            lut.uploadConfig(tsxInfo, loadListener);
        }
    }//GEN-LAST:event_applyButtonActionPerformed

    private void tglLinkFocusActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_tglLinkFocusActionPerformed
    {//GEN-HEADEREND:event_tglLinkFocusActionPerformed
        activateLensControls();
        // Linking copies the selected setting onto the other, so both start out equal.
        if (tglLinkFocus.isSelected()) {
            if (radioSettingA.isSelected()) {
                btnCopyFocusABActionPerformed(evt);
            } else {
                btnCopyFocusBAActionPerformed(evt);
            }
        }
    }//GEN-LAST:event_tglLinkFocusActionPerformed

    private void radioSettingAsettingSelected(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_radioSettingAsettingSelected
    {//GEN-HEADEREND:event_radioSettingAsettingSelected
        // The metric setters trigger device callbacks. Suppression stops those callbacks from
        // writing the values into the newly selected setting's controls.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true; //fake update
        activateLensControls();
        if (radioSettingA.isSelected()) {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusA.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisA.getValue());
        } else {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusB.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisB.getValue());
        }
        updateDisabled = wasDisabled;
    }//GEN-LAST:event_radioSettingAsettingSelected

    private void radioSettingBsettingSelected(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_radioSettingBsettingSelected
    {//GEN-HEADEREND:event_radioSettingBsettingSelected
        boolean wasDisabled = updateDisabled;
        updateDisabled = true; //fake update
        activateLensControls();
        if (radioSettingA.isSelected()) {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusA.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisA.getValue());
        } else {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusB.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisB.getValue());
        }
        updateDisabled = wasDisabled;
    }//GEN-LAST:event_radioSettingBsettingSelected

    private void tristateCheckBoxLensActiveAllActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_tristateCheckBoxLensActiveAllActionPerformed
    {//GEN-HEADEREND:event_tristateCheckBoxLensActiveAllActionPerformed
        // Any state other than checked, including indeterminate, turns both focus and iris off.
        boolean state = (tristateCheckBoxLensActiveAll.getState() != TristateState.DESELECTED) && (tristateCheckBoxLensActiveAll.getState() != TristateState.INDETERMINATE);
        tsxInfo.getTsxMetric().setFocusActive(state);
        tsxInfo.getTsxMetric().setIrisActive(state);
    }//GEN-LAST:event_tristateCheckBoxLensActiveAllActionPerformed

    private void jScrollBarLensFocusAscrollBarChanged(java.awt.event.AdjustmentEvent evt)//GEN-FIRST:event_jScrollBarLensFocusAscrollBarChanged
    {//GEN-HEADEREND:event_jScrollBarLensFocusAscrollBarChanged
        if (updateDisabled) {
            return;
        }
        if (evt.getSource() instanceof JComponent) {
            checkToFireStepDoneEvent(((JComponent) evt.getSource()).getName());
        }
        // The value sent to the device always comes from the selected setting, whichever scrollbar
        // moved.
        int focus = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensFocusA.getValue() : jScrollBarLensFocusB.getValue());
        int iris = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensIrisA.getValue() : jScrollBarLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);

    }//GEN-LAST:event_jScrollBarLensFocusAscrollBarChanged

    private void jSpinnerLensFocusAspinnerChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerLensFocusAspinnerChanged
    {//GEN-HEADEREND:event_jSpinnerLensFocusAspinnerChanged
        if (updateDisabled) {
            return;
        }

        Integer focus = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensFocusA.getValue() : jSpinnerLensFocusB.getValue());
        Integer iris = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensIrisA.getValue() : jSpinnerLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jSpinnerLensFocusAspinnerChanged

    private void btnCopyFocusBAActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCopyFocusBAActionPerformed
    {//GEN-HEADEREND:event_btnCopyFocusBAActionPerformed
        jSpinnerLensFocusA.setValue(jSpinnerLensFocusB.getValue());
        jScrollBarLensFocusA.setValue(jScrollBarLensFocusB.getValue());
    }//GEN-LAST:event_btnCopyFocusBAActionPerformed

    private void btnCopyFocusABActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCopyFocusABActionPerformed
    {//GEN-HEADEREND:event_btnCopyFocusABActionPerformed
        jSpinnerLensFocusB.setValue(jSpinnerLensFocusA.getValue());
        jScrollBarLensFocusB.setValue(jScrollBarLensFocusA.getValue());
    }//GEN-LAST:event_btnCopyFocusABActionPerformed

    private void jScrollBarLensFocusBscrollBarChanged(java.awt.event.AdjustmentEvent evt)//GEN-FIRST:event_jScrollBarLensFocusBscrollBarChanged
    {//GEN-HEADEREND:event_jScrollBarLensFocusBscrollBarChanged
        if (updateDisabled) {
            return;
        }
        if (evt.getSource() instanceof JComponent) {
            checkToFireStepDoneEvent(((JComponent) evt.getSource()).getName());
        }
        int focus = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensFocusA.getValue() : jScrollBarLensFocusB.getValue());
        int iris = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensIrisA.getValue() : jScrollBarLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jScrollBarLensFocusBscrollBarChanged

    private void jSpinnerLensFocusBspinnerChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerLensFocusBspinnerChanged
    {//GEN-HEADEREND:event_jSpinnerLensFocusBspinnerChanged
        if (updateDisabled) {
            return;
        }
        Integer focus = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensFocusA.getValue() : jSpinnerLensFocusB.getValue());
        Integer iris = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensIrisA.getValue() : jSpinnerLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jSpinnerLensFocusBspinnerChanged

    private void jCheckBoxFocusActivecheckBoxChanged(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxFocusActivecheckBoxChanged
    {//GEN-HEADEREND:event_jCheckBoxFocusActivecheckBoxChanged
        if (updateDisabled) {
            return;
        }
        // Suppression stops activateLensControls from re-firing the checkbox listeners. The flag
        // is cleared afterwards, not restored.
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        }
        activateLensControls();
        updateDisabled = false;
    }//GEN-LAST:event_jCheckBoxFocusActivecheckBoxChanged

    private void jScrollBarLensIrisAscrollBarChanged(java.awt.event.AdjustmentEvent evt)//GEN-FIRST:event_jScrollBarLensIrisAscrollBarChanged
    {//GEN-HEADEREND:event_jScrollBarLensIrisAscrollBarChanged
        if (updateDisabled) {
            return;
        }
        if (evt.getSource() instanceof JComponent) {
            checkToFireStepDoneEvent(((JComponent) evt.getSource()).getName());
        }
        int focus = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensFocusA.getValue() : jScrollBarLensFocusB.getValue());
        int iris = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensIrisA.getValue() : jScrollBarLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jScrollBarLensIrisAscrollBarChanged

    private void jSpinnerLensIrisAspinnerChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerLensIrisAspinnerChanged
    {//GEN-HEADEREND:event_jSpinnerLensIrisAspinnerChanged
        if (updateDisabled) {
            return;
        }
        Integer focus = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensFocusA.getValue() : jSpinnerLensFocusB.getValue());
        Integer iris = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensIrisA.getValue() : jSpinnerLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jSpinnerLensIrisAspinnerChanged

    private void jCheckBoxIrisActivecheckBoxChanged(java.awt.event.ActionEvent ev)//GEN-FIRST:event_jCheckBoxIrisActivecheckBoxChanged
    {//GEN-HEADEREND:event_jCheckBoxIrisActivecheckBoxChanged
        if (updateDisabled) {
            return;
        }
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        }
        activateLensControls();
        updateDisabled = false;
    }//GEN-LAST:event_jCheckBoxIrisActivecheckBoxChanged

    private void btnCopyIrisABActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCopyIrisABActionPerformed
    {//GEN-HEADEREND:event_btnCopyIrisABActionPerformed
        jSpinnerLensIrisB.setValue(jSpinnerLensIrisA.getValue());
        jScrollBarLensIrisB.setValue(jScrollBarLensIrisA.getValue());
    }//GEN-LAST:event_btnCopyIrisABActionPerformed

    private void btnCopyIrisBAActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCopyIrisBAActionPerformed
    {//GEN-HEADEREND:event_btnCopyIrisBAActionPerformed
        jSpinnerLensIrisA.setValue(jSpinnerLensIrisB.getValue());
        jScrollBarLensIrisA.setValue(jScrollBarLensIrisB.getValue());
    }//GEN-LAST:event_btnCopyIrisBAActionPerformed

    private void jScrollBarLensIrisBscrollBarChanged(java.awt.event.AdjustmentEvent evt)//GEN-FIRST:event_jScrollBarLensIrisBscrollBarChanged
    {//GEN-HEADEREND:event_jScrollBarLensIrisBscrollBarChanged
        if (updateDisabled) {
            return;
        }
        if (evt.getSource() instanceof JComponent) {
            checkToFireStepDoneEvent(((JComponent) evt.getSource()).getName());
        }
        int focus = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensFocusA.getValue() : jScrollBarLensFocusB.getValue());
        int iris = Integer.valueOf((radioSettingA.isSelected()) ? jScrollBarLensIrisA.getValue() : jScrollBarLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jScrollBarLensIrisBscrollBarChanged

    private void jSpinnerLensIrisBspinnerChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerLensIrisBspinnerChanged
    {//GEN-HEADEREND:event_jSpinnerLensIrisBspinnerChanged
        if (updateDisabled) {
            return;
        }
        Integer focus = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensFocusA.getValue() : jSpinnerLensFocusB.getValue());
        Integer iris = (Integer) ((radioSettingA.isSelected()) ? jSpinnerLensIrisA.getValue() : jSpinnerLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_jSpinnerLensIrisBspinnerChanged

    private void tglLinkIrisActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_tglLinkIrisActionPerformed
    {//GEN-HEADEREND:event_tglLinkIrisActionPerformed
        activateLensControls();
        // Same as the focus link: the selected setting wins.
        if (tglLinkIris.isSelected()) {
            if (radioSettingA.isSelected()) {
                btnCopyIrisABActionPerformed(evt);
            } else {
                btnCopyIrisBAActionPerformed(evt);
            }
        }
    }//GEN-LAST:event_tglLinkIrisActionPerformed

    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadBtnActionPerformed
    {//GEN-HEADEREND:event_lutLoadBtnActionPerformed
        lut.download(tsxInfo, loadListener, false, false);
    }//GEN-LAST:event_lutLoadBtnActionPerformed

    private void lutLoadRawBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadRawBtnActionPerformed
    {//GEN-HEADEREND:event_lutLoadRawBtnActionPerformed
        lut.download(tsxInfo, loadListener, true, false);
    }//GEN-LAST:event_lutLoadRawBtnActionPerformed

    private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadFileBtnActionPerformed
    {//GEN-HEADEREND:event_lutLoadFileBtnActionPerformed
        loadLUTFromFile(null);
    }//GEN-LAST:event_lutLoadFileBtnActionPerformed

    private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutStoreBtnActionPerformed
    {//GEN-HEADEREND:event_lutStoreBtnActionPerformed
        // Runs on its own thread so the upload does not block the event thread. The step-done
        // check follows whether or not the upload failed.
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    lut.uploadLuts(tsxInfo, rigDefaults, loadListener, null, false);
                } catch (Exception ex) {
                    warnPanel.showWarning(WARN_ID_EXCEPTION, "Error while updating chain parameters. Please check or retry.", "Hide");
                }
                checkToFireStepDoneEvent(lutStoreBtn.getName());
            }
        }, "TrackingLutUploadThread");
        uploadThread.start();
    }//GEN-LAST:event_lutStoreBtnActionPerformed

    private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutStoreFileBtnActionPerformed
    {//GEN-HEADEREND:event_lutStoreFileBtnActionPerformed
        storeToFile();
    }//GEN-LAST:event_lutStoreFileBtnActionPerformed

    private void lutStoreIncBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutStoreIncBtnActionPerformed
    {//GEN-HEADEREND:event_lutStoreIncBtnActionPerformed
        storeToIncFile();
    }//GEN-LAST:event_lutStoreIncBtnActionPerformed

    private void settingsBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_settingsBtnActionPerformed
    {//GEN-HEADEREND:event_settingsBtnActionPerformed
        setMainPanel("setup");
    }//GEN-LAST:event_settingsBtnActionPerformed

    private void updateRigBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_updateRigBtnActionPerformed
    {//GEN-HEADEREND:event_updateRigBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }

        tsxInfo.downloadAndApplyConfiguration(tsxInfo.getDefaultProgressBar());
    }//GEN-LAST:event_updateRigBtnActionPerformed

    private void setupMmOrInchActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupMmOrInchActionPerformed
    {//GEN-HEADEREND:event_setupMmOrInchActionPerformed
        lut.setSetupMmOrInchCalIax((String) setupMmOrInch.getSelectedItem());
    }//GEN-LAST:event_setupMmOrInchActionPerformed

    private void setupCalIaxDefBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupCalIaxDefBtnActionPerformed
    {//GEN-HEADEREND:event_setupCalIaxDefBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }

        // Applied only outside a table update, so a programmatic refresh of the widgets does not
        // write back into the table.
        if (setByUser.get()) {
            lut.setIoCalibMm(tsxInfo.getRigDefaults().calibIO);
        }
    }//GEN-LAST:event_setupCalIaxDefBtnActionPerformed

    private void setupMmOrInch1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupMmOrInch1ActionPerformed
    {//GEN-HEADEREND:event_setupMmOrInch1ActionPerformed
        lut.setSetupMmOrInchMinIax((String) setupMmOrInch1.getSelectedItem());
    }//GEN-LAST:event_setupMmOrInch1ActionPerformed

    private void setupMinIaxDefBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupMinIaxDefBtnActionPerformed
    {//GEN-HEADEREND:event_setupMinIaxDefBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }
        if (setByUser.get()) {
            lut.setIoMinimMm(tsxInfo.getRigDefaults().minimIO);
        }
    }//GEN-LAST:event_setupMinIaxDefBtnActionPerformed

    private void setupHeadroomClearBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupHeadroomClearBtnActionPerformed
    {//GEN-HEADEREND:event_setupHeadroomClearBtnActionPerformed
        if (setByUser.get()) {
            lut.setSetupHeadroom(0.0);
        }
    }//GEN-LAST:event_setupHeadroomClearBtnActionPerformed

    private void setupAcceptRestartBtnMouseEntered(java.awt.event.MouseEvent evt)//GEN-FIRST:event_setupAcceptRestartBtnMouseEntered
    {//GEN-HEADEREND:event_setupAcceptRestartBtnMouseEntered
        restartGroupPanel.setOpaque(true);
        restartGroupPanel.setBackground(Color.ORANGE);
    }//GEN-LAST:event_setupAcceptRestartBtnMouseEntered

    private void setupAcceptRestartBtnMouseExited(java.awt.event.MouseEvent evt)//GEN-FIRST:event_setupAcceptRestartBtnMouseExited
    {//GEN-HEADEREND:event_setupAcceptRestartBtnMouseExited
        // Restores transparency; the background colour has no effect while the panel is not
        // opaque.
        restartGroupPanel.setOpaque(false);
        restartGroupPanel.setBackground(Color.BLACK);
    }//GEN-LAST:event_setupAcceptRestartBtnMouseExited

    private void setupAcceptRestartBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupAcceptRestartBtnActionPerformed
    {//GEN-HEADEREND:event_setupAcceptRestartBtnActionPerformed
        acceptSetup(true);
    }//GEN-LAST:event_setupAcceptRestartBtnActionPerformed

    private void lutLoadFileBtn1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadFileBtn1ActionPerformed
    {//GEN-HEADEREND:event_lutLoadFileBtn1ActionPerformed
        loadLUTFromFile(null);
    }//GEN-LAST:event_lutLoadFileBtn1ActionPerformed

    private void setupAcceptBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupAcceptBtnActionPerformed
    {//GEN-HEADEREND:event_setupAcceptBtnActionPerformed
        // The first Continue starts with fresh tables; later ones keep the existing nodes.
        acceptSetup(!setupApplied);
    }//GEN-LAST:event_setupAcceptBtnActionPerformed

    private void setupCalIaxSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_setupCalIaxSpinnerStateChanged
    {//GEN-HEADEREND:event_setupCalIaxSpinnerStateChanged
        if (setByUser.get()) {
            lut.setIoCalibMm((Double) setupCalIaxSpinner.getValue());
        }
    }//GEN-LAST:event_setupCalIaxSpinnerStateChanged

    private void setupMinIaxSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_setupMinIaxSpinnerStateChanged
    {//GEN-HEADEREND:event_setupMinIaxSpinnerStateChanged
        if (setByUser.get()) {
            lut.setIoMinimMm((Double) setupMinIaxSpinner.getValue());
        }
    }//GEN-LAST:event_setupMinIaxSpinnerStateChanged

    private void setupHeadroomSpinnerStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_setupHeadroomSpinnerStateChanged
    {//GEN-HEADEREND:event_setupHeadroomSpinnerStateChanged
        if (setByUser.get()) {
            lut.setSetupHeadroom((Double) setupHeadroomSpinner.getValue());
        }
    }//GEN-LAST:event_setupHeadroomSpinnerStateChanged

    private void setupMinIAxModeComboActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupMinIAxModeComboActionPerformed
    {//GEN-HEADEREND:event_setupMinIAxModeComboActionPerformed
        if (setByUser.get()) {
            lut.setSetupMinIaxMode(setupMinIAxModeCombo.getSelectedIndex());
        }
    }//GEN-LAST:event_setupMinIAxModeComboActionPerformed

    private void setupMaxIAxComboActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupMaxIAxComboActionPerformed
    {//GEN-HEADEREND:event_setupMaxIAxComboActionPerformed
        if (setByUser.get()) {
            lut.setSetupMaxIaxMode(setupMaxIAxCombo.getSelectedIndex());
        }
    }//GEN-LAST:event_setupMaxIAxComboActionPerformed

    private void setupOptEnaCkbActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_setupOptEnaCkbActionPerformed
    {//GEN-HEADEREND:event_setupOptEnaCkbActionPerformed
        if (setByUser.get()) {
            lut.setSetupOptEnabled(setupOptEnaCkb.isSelected());
        }
    }//GEN-LAST:event_setupOptEnaCkbActionPerformed

    private void iaxmodeComboActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_iaxmodeComboActionPerformed
    {//GEN-HEADEREND:event_iaxmodeComboActionPerformed
        if (setByUser.get()) {
            lut.setIaxMode(iaxmodeCombo.getSelectedIndex());
        }
    }//GEN-LAST:event_iaxmodeComboActionPerformed
}
