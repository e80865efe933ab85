/*
 * Provides the tracking calibration tab, with a "setup" card for rig and interaxial options and a
 * "lut" card. On the "lut" card, focus and iris are set for two settings (A and B) and five rail
 * curves are edited in an AdvancedLutEditorPanel. Edits flow outward through applyRails and the
 * lens handlers into the motor and metric controls of the TsxInfoCollection. In the other
 * direction, update() receives that collection's observer notifications and writes motor, lens and
 * configuration state back into the controls. LUTs move between the editor and the SPC through
 * chains of steps queued on an SpcLoadSwingWorker, and to disk as a .tlut file with a .tgui
 * companion or as a C include. The shared updateDisabled flag suppresses feedback between the two
 * directions, and setTsxInfo must run before any handler that dereferences tsxInfo.
 */
package tsx.gui.tabpanels;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.rig.RigDefaults;
import com.j3d.rig.RigInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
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

import tsx.calibration.Spc7000Include;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.RailDefinition;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;
import tsx.gui.components.WarningPanel;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.gui.panels.AdvancedLutEditorPanel;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.LUTFileStorable;
import tsx.utility.LUTFileStorageTracking;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;
import tsx.utility.TsxConstants;
import tsx.wizard.framework.utility.WizardLoadableStorablePanel;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * This class consists of the content of the Tracking calibration tab. It implements
 * the {@link Observer} interface to initialize and update itself with the values
 * from a {@link TsxMotorControl} object. It also contains features of the
 * {@link WizardStepDoneCapable} and {@link WindowStatusStoragePanel} interfaces.
 *
 */
@SuppressWarnings("serial")
public final class CalibTrackingPanel extends javax.swing.JPanel implements Observer, WizardLoadableStorablePanel, Configurable, LUTFileStorable, WizardStepDoneCapable, ExpertModeCapable {

    /**
     * Defaultvalue for lens and position controls during start or reset
     */
    private final static int DEFAULT_VALUE_INIT = 0;
    /**
     * Minimum lens value
     */
    private final static int DEFAULT_VALUE_MIN = 0;
    /**
     * Maximum lens value
     */
    private final static int DEFAULT_VALUE_MAX = 65535;
    /**
     * Small scrollbar step
     */
    private final static int SCROLLBAR_STEP_SMALL = 256;// 256/65536 = 1/256
    /**
     * Big scrollbar step
     */
    private final static int SCROLLBAR_STEP_BIG = 1024; // 1024/65536 = 1/64
    /**
     * Small spinner step
     */
    private final static int SPINNER_STEP_SMALL = 64;      // 64/65536 = 1/1024 ~ 1/1000
    /**
     * Big spinner step
     */
    private final static int SPINNER_STEP_BIG = 256;        // 256/65536 = 1/256
    /**
     * 0x00008000 is 32768, the centre of the 0..65535 motor range. Height rail values are offsets
     * from it: applyRails adds it to the height rail value, update3d measures height against it,
     * and the conversion step builds the front and back H/P positions around it.
     */
    private final static int MIDDLE_HEIGHT = 0x00008000;
    /**
     * Lut size
     */
    private static final int LUT_SIZE = 256;
    /**
     * Rail for height
     */
    public static final int RAIL_H = 0;
    /**
     * Rail for pitch
     */
    public static final int RAIL_P = 1;
    /**
     * Rail for 3d right front
     */
    public static final int RAIL_AR = 2;
    /**
     * Rail for 3d right back
     */
    public static final int RAIL_CR = 3;
    /**
     * Rail for 3d left back
     */
    public static final int RAIL_CL = 4;
    // Masks for tracking panels
    private final static int RAIL_MASK_H = 1;
    /**
     * Each rail mask is a single bit (1, 2, 4, 8, 16), so several rails can be combined in the int
     * passed to applyRails. For example, RAIL_MASK_AR | RAIL_MASK_CR = 12 pushes both right 3D
     * rails, and the 0xffff used by updateAll sets every one of these bits.
     */
    private final static int RAIL_MASK_P = 2;
    private final static int RAIL_MASK_AR = 4;
    private final static int RAIL_MASK_CR = 8;
    private final static int RAIL_MASK_CL = 16;
    // IDs for warnings
    private final static int WARN_ID_TS5LEFT = 1;
    /**
     * Distinct IDs let each source of warnings be shown and hidden on warnPanel separately. For
     * example, updateWarning hides only WARN_ID_CONFIG, and the editor's hideWarningMess event
     * hides only WARN_ID_EXTERNAL.
     */
    private final static int WARN_ID_CONFIG = 2;
    private final static int WARN_ID_EXTERNAL = 3;
    private final static int WARN_ID_EXCEPTION = 4;
    /**
     * These indexes are the item positions in iaxmodeCombo ("Independent", "Interaxial +
     * Backrail", "Interaxial + Yaw"). applyRails compares the selected index against them, so
     * reordering the combo items changes rail coupling.
     */
    private final static int IAX_MODE_FRONT_BACK_INDEX = 0;
    private final static int IAX_MODE_IAX_BACK_INDEX = 1;
    private final static int IAX_MODE_IAX_YAW_INDEX = 2;

    /**
     * Default data model of the spinner for focus and iris.
     */
    private static final SpinnerModelFactory spinnerDefault = new SpinnerNumberModelFactory(0, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX, SPINNER_STEP_SMALL);

    /**
     * tracking lut extension inkl dot
     */
    public static final String TRACKING_LUT_EXTENSION = ".tlut";

    /**
     * c include extension inkl dot
     */
    public static final String C_INCLUDE_EXTENSION = ".inc";

    /**
     * additional gui settings extension inkl dot
     */
    public static final String EXTENSION_ADDITIONAL_SETTINGS = ".tgui";

    /**
     * Section names used by save() when writing the .tgui file and by applyLoadedData when reading
     * it back. On load they are matched case-insensitively.
     */
    private static final String SECTION_ACTIVE_SETTING = "[activeSetting]";
    private static final String SECTION_FOCUS = "[focus]";
    private static final String SECTION_IRIS = "[iris]";
    private static final String SECTION_ZOOM = "[zoom]";

    /**
     * Attribute keys inside those sections. valueA, valueB, lock and active are used in both the
     * focus and the iris section, so the section decides which controls they address.
     */
    private static final String ATTR_ZOOM = "valueZoom";
    private static final String ATTR_VALUE_A = "valueA";
    private static final String ATTR_VALUE_B = "valueB";
    private static final String ATTR_LOCK = "lock";
    private static final String ATTR_ACTIVE = "active";
    private static final String ATTR_ACTIVE_SETTING = "activeSetting";


    //============================================Kernvariablen===================
    /**
     * Flag set to avoid event recetions while filling scrollbars and spinners.
     */
    private boolean updateDisabled;

    /**
     * Reference to the tsxInfo collection, delivers all important story objects and
     * interfaces to the SPC and rig.
     */
    private TsxInfoCollection tsxInfo;

    /**
     * Panel for editing tracking LUTs
     */
    private AdvancedLutEditorPanel trackingPanel;
    /**
     * File Chooser for tracking lut files (*.tlut)
     */
    private TFCCFileChooser jfc;
    /**
     * File Chooser for c include files (*.inc)
     */
    private TFCCFileChooser jfc2;
    //================================================================================
    // WizardStepDoneCapable
    //================================================================================

    /**
     * Object for sending events, when the user change settings.
     */
    private WizardStepDone wizStepDone;

    //=======================OPTIMIZATION==================================
    private RigDefaults rigDefaults;        // null if unknown or unsupported rig
    /**
     * RigDefaults from the previous applySetup. Comparing against it lets the TS5 left-eye warning
     * appear only when the rig changes or the LUTs are reset; it is null before the first apply,
     * which always counts as a change.
     */
    private RigDefaults lastRig = null;
    /**
     * True while the interaxial spinners display millimetres, false for inches. getIoCalibMm,
     * getIoMinimMm, the setters and translateIaxSpinner all read it to convert.
     */
    private boolean iaxMetric = true;
    /**
     * Set by applySetup and by any successful LUT load. updateAll configures motor and metric
     * modes only when it is true, and the Continue button resets the LUTs only while it is still
     * false.
     */
    private boolean setupApplied = false;

    /**
     * applyButton is not placed in any layout. updateWarning hands it to warnPanel as the action
     * button of the "changed locally" configuration warning.
     */
    private javax.swing.JButton applyButton;
    private javax.swing.JButton btnCopyFocusAB;
    private javax.swing.JButton btnCopyFocusBA;
    private javax.swing.JButton btnCopyIrisAB;
    private javax.swing.JButton btnCopyIrisBA;
    /**
     * Its selected index is stored as "iaxmode" in the plain settings and decides in applyRails
     * whether moving one right 3D rail drags the other.
     */
    private javax.swing.JComboBox<String> iaxmodeCombo;
    private javax.swing.JLabel iaxmodeLabel;
    private javax.swing.JCheckBox jCheckBoxFocusActive;
    private javax.swing.JCheckBox jCheckBoxIrisActive;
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
    private javax.swing.JButton lutLoadRawBtn;
    private javax.swing.JButton lutStoreBtn;
    private javax.swing.JButton lutStoreFileBtn;
    private javax.swing.JButton lutStoreIncBtn;
    private javax.swing.JLabel optionsLabel;
    private javax.swing.JRadioButton radioSettingA;
    private javax.swing.JRadioButton radioSettingB;
    private javax.swing.JLabel settingsLabel;
    private javax.swing.JButton setupCalIaxDefBtn;
    private javax.swing.JSpinner setupCalIaxSpinner;
    private javax.swing.JSpinner setupHeadroomSpinner;
    /**
     * Its selected index picks the maximize factor in createOptimizationStep: Safe 1.0, Balanced
     * 0.5, Aggressive 0.0.
     */
    private javax.swing.JComboBox<String> setupMaxIAxCombo;
    private javax.swing.JLabel setupMaxIaxLabel;
    /**
     * Index 0 ("Minimize Interaxial") sets OptimizerParams.minimizeIO, which lets calcOptimization
     * narrow the rails down to the minimum interaxial.
     */
    private javax.swing.JComboBox<String> setupMinIAxModeCombo;
    private javax.swing.JButton setupMinIaxDefBtn;
    private javax.swing.JLabel setupMinIaxModeLabel;
    private javax.swing.JSpinner setupMinIaxSpinner;
    /**
     * The two unit combos are kept on the same selection by applyIaxMetric, and either one can
     * change the unit of both interaxial spinners.
     */
    private javax.swing.JComboBox<String> setupMmOrInch;
    private javax.swing.JComboBox<String> setupMmOrInch1;
    /**
     * Node count passed to clearAllNodes when the LUTs are reset by acceptSetup; the model allows
     * 0..16 with 6 as the start value.
     */
    private javax.swing.JSpinner setupNumNodesSpinner;
    private javax.swing.JLabel setupOptEnaLbl;
    private javax.swing.JLabel spacer2;
    private javax.swing.JLabel spacer3;
    private javax.swing.JLabel spacer4;
    private javax.swing.JLabel spacer5;
    private javax.swing.JLabel spacerLabel;
    /**
     * When selected, applyRails derives the left back rail from the right front and right back
     * rails in millimetres, as long as rigDefaults is known.
     */
    private javax.swing.JCheckBox symmodeCheckbox;
    private javax.swing.JLabel symmodeLabel;
    /**
     * When selected, the A and B focus values are mirrored by copyFocusIris and the focus copy
     * buttons are disabled by activateLensControls.
     */
    private javax.swing.JToggleButton tglLinkFocus;
    private javax.swing.JToggleButton tglLinkIris;
    /**
     * Summarises both lens active flags. updateTristateLens shows it indeterminate when exactly
     * one of focus and iris is active.
     */
    private TristateCheckBox tristateCheckBoxLensActiveAll;
    private WarningPanel warnPanel;

    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd) {
        // checkToFireStepDoneEvent does nothing until a tracker is stored here.
        wizStepDone = wsd;
    }

    @Override
    public void deleteWizardStepDoneObject() {
        wizStepDone = null;
    }

    @Override
    public void checkToFireStepDoneEvent(String eventName) {
        // The event fires only when the tracker accepts the name through setDone. The old value is
        // null, so firePropertyChange always delivers it to listeners.
        if (wizStepDone != null && wizStepDone.setDone(eventName)) {
            firePropertyChange("stepDoneEvent", null, wizStepDone);
        }
    }

    @Override
    public String getSectionName() {
        // Returns the same string as SECTION_ZOOM; the Configurable caller uses it as the section
        // for the map handled by applyConfiguration and getConfiguration.
        return "[zoom]";
    }

    @Override
    public void applyConfiguration(Map<String, String> defaults) {
        // Every key falls back to a default when missing, so an empty map yields rig "unknown",
        // mm, zero interaxials, Safe and the Interaxial + Yaw mode.
        String rig = MapUtils.failSafeLoadString(defaults, "rig", "unknown");
        setupRigInfo.setText(rig);

        String calibiounit = MapUtils.failSafeLoadString(defaults, "calibiounit", "mm");
        // Selecting the unit can trigger setupMmOrInchActionPerformed, which converts whatever the
        // spinners hold at that moment. The stored values are set afterwards, so they are taken as
        // already being in the stored unit.
        setupMmOrInch.setSelectedItem(calibiounit);
        setupMmOrInch1.setSelectedItem(calibiounit);
        // Records the unit after the combo changes. If the combo handler already switched it, this
        // returns false and changes nothing.
        updateIaxMetric(setupMmOrInch.getSelectedIndex() == 0); // 0 = mm, 1 = inch

        Double calibio = MapUtils.failSafeLoadDouble(defaults, "calibio", 0.0);
        setupCalIaxSpinner.setValue(calibio);

        Double minio = MapUtils.failSafeLoadDouble(defaults, "minimio", 0.0);
        setupMinIaxSpinner.setValue(minio);

        String minInterOc = MapUtils.failSafeLoadString(defaults, "minInterOcularMode", "minimize");
        // setSelectedItem on a non-editable combo ignores a value that is not in its list and
        // keeps the previous selection.
        setupMinIAxModeCombo.setSelectedItem(minInterOc);

        String maxInterOc = MapUtils.failSafeLoadString(defaults, "maxInterOcularMode", "Safe");
        setupMaxIAxCombo.setSelectedItem(maxInterOc);

        Double tweakRes = MapUtils.failSafeLoadDouble(defaults, "tweakReserve", 0.0);
        setupHeadroomSpinner.setValue(tweakRes);

        int iaxMode = MapUtils.failSafeLoadInteger(defaults, "iaxmode", IAX_MODE_IAX_YAW_INDEX);
        // setSelectedIndex rejects an index outside 0..2 with an IllegalArgumentException, so a
        // stored "iaxmode" must be one of the three combo positions.
        iaxmodeCombo.setSelectedIndex(iaxMode);
    }

    @Override
    public void getLUTFileStorageData(Map<String, Map<String, String>> data) {
    }

    @Override
    public int applyLUTFileStorageData(Map<String, Map<String, String>> data) {
        return 0;
    }

    @Override
    public int applyLUTFileStorageDataPlain(Map<String, String> data) {
        // A .tlut file's plain values go through applyConfiguration, so LUT files and the
        // configuration share the keys written by collectPlainPanelInfo.
        applyConfiguration(data);
        return 0;
    }

    @Override
    public void getLUTFileStorageDataPlain(Map<String, String> data) {
        data.putAll(collectPlainPanelInfo());
    }

    @Override
    public void getConfiguration(Map<String, String> defaults) {
        defaults.putAll(collectPlainPanelInfo());
    }

    /**
     * Collects the setup settings of this panel as plain key/value pairs.
     */
    private Map<String, String> collectPlainPanelInfo() {
        // Keys match those read by applyConfiguration. Values pass through String.valueOf, so a
        // spinner Double such as 65 is stored as "65.0", and the iax mode is stored as its index.
        Map<String, String> data = new HashMap<String, String>();
        data.put("rig", String.valueOf(setupRigInfo.getText()));
        data.put("calibio", String.valueOf(setupCalIaxSpinner.getValue()));
        data.put("minimio", String.valueOf(setupMinIaxSpinner.getValue()));
        data.put("calibiounit", String.valueOf(setupMmOrInch.getSelectedItem()));
        data.put("minInterOcularMode", String.valueOf(setupMinIAxModeCombo.getSelectedItem()));
        data.put("maxInterOcularMode", String.valueOf(setupMaxIAxCombo.getSelectedItem()));
        data.put("tweakReserve", String.valueOf(setupHeadroomSpinner.getValue()));
        data.put("enableLUTOptimization", String.valueOf(setupOptEnaCkb.isSelected()));
        data.put("iaxmode", String.valueOf(iaxmodeCombo.getSelectedIndex()));
        return data;
    }

    /**
     * Alt+Shift+N selects setting A, Alt+Shift+F selects setting B.
     */
    final void createKeyBindings() {
        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts work while any component of the window has
        // focus. Selecting a radio button then reaches settingSelected through its ChangeListener.
        InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "settinga");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "settingb");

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

        ActionMap amap = getActionMap();
        amap.put("settinga", settingaAction);
        amap.put("settingb", settingbAction);
    }

//==============================================================================
// Konstruktoren
//==============================================================================
    /** Creates new form CalibTrackingPanel */
    public CalibTrackingPanel() {
        // initComponents must run first: applyExpertMode and the visibility calls below address
        // controls it creates.
        initComponents();
        applyExpertMode();

        // The raw download and .inc export buttons are shown only in developer mode.
        lutLoadRawBtn.setVisible(GlobalSettings.isDeveloperMode());
        lutStoreIncBtn.setVisible(GlobalSettings.isDeveloperMode());
        lutLoadRawBtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        lutStoreIncBtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);

        //=====================DATEISTORAGE======================================
        jfc = new TFCCFileChooser("lut");        //*.tlut
        // Directories are accepted so the user can navigate; files are accepted only when their
        // path ends in ".tlut", ignoring case.
        jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(TRACKING_LUT_EXTENSION));
            }

            @Override
            public String getDescription() {
                return "Tracking LUT (*" + TRACKING_LUT_EXTENSION + ")";
            }
        });

        jfc2 = new TFCCFileChooser("inc");        // *.inc
        // Same filter pattern for the C include chooser, matching ".inc" ignoring case.
        jfc2.setFileFilter(new javax.swing.filechooser.FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(C_INCLUDE_EXTENSION));
            }

            @Override
            public String getDescription() {
                return "C Include (*" + C_INCLUDE_EXTENSION + ")";
            }
        });

        //=====================LUT================================================
        RailDefinition rails[] = new RailDefinition[5];

        // Height and pitch rails are symmetric around 0 because they hold offsets from
        // MIDDLE_HEIGHT, as applyRails and update3d show; the 3D rails hold absolute positions.
        rails[RAIL_H] = new RailDefinition("Height", -32000, 0, 32000, 0.0, 0.5, true);
        rails[RAIL_P] = new RailDefinition("Pitch", -32000, 0, 32000, 0.0, 0.5, true);

        // Vorbelegungen
        rails[RAIL_AR] = new RailDefinition(" 3D R Front ", 0, 6000, 12000, 0.5, 1, false);
        rails[RAIL_CR] = new RailDefinition(" 3D R Back ", 0, 6000, 12000, 0.5, 1, false);
        rails[RAIL_CL] = new RailDefinition(" 3D L Back ", 0, 12000, 24000, 0.0, 1, false);

        // The array index of each RailDefinition is the rail index used everywhere else
        // (RAIL_H..RAIL_CL), so the order in this array must match those constants.
        trackingPanel = new AdvancedLutEditorPanel(rails);

        // Listener bei Änderungen im Tracking
        trackingPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Rail change events carry the rail index as the last character of the property
                // name. For example, "RailChange3" decodes to 3 = RAIL_CR and calls applyRails(8);
                // only single-digit indexes fit this scheme.
                if (evt.getPropertyName().startsWith("RailChange")) {
                    int rail = Integer.decode(evt.getPropertyName().substring(evt.getPropertyName().length() - 1));

                    if (rail == RAIL_H) {
                        applyRails(RAIL_MASK_H);
                    } else if (rail == RAIL_P) {
                        applyRails(RAIL_MASK_P);
                    } else if (rail == RAIL_AR) {
                        applyRails(RAIL_MASK_AR);
                    } else if (rail == RAIL_CR) {
                        applyRails(RAIL_MASK_CR);
                    } else if (rail == RAIL_CL) {
                        applyRails(RAIL_MASK_CL);
                    }
                    // The rail's display name is the step name reported to the wizard.
                    checkToFireStepDoneEvent(trackingPanel.getRailName(rail));
                } else if (evt.getPropertyName().startsWith("X_Change")) {
                    // Moving the editor's x position sets the metric zoom value, so scrubbing the
                    // curve drives the zoom motor.
                    tsxInfo.getTsxMetric().setZoomValue((Integer) evt.getNewValue());
                    checkToFireStepDoneEvent(trackingPanel.getXPosName());
                } else if (evt.getPropertyName().equalsIgnoreCase("clearAll")) {
                    checkToFireStepDoneEvent("clearAll");
                } else if (evt.getPropertyName().equalsIgnoreCase("selectNext")) {
                    checkToFireStepDoneEvent((String) evt.getNewValue());

                    // zeige Fehler- oder Warnmeldung
                } else if (evt.getPropertyName().startsWith("showWarningMess")) {
                    Object o = evt.getNewValue();
                    if (o != null && (o instanceof JButton)) {
                        warnPanel.showWarning(WARN_ID_EXTERNAL, evt.getPropertyName().split("#", 2)[1], (JButton) o);
                    } else {
                        warnPanel.showWarning(WARN_ID_EXTERNAL, evt.getPropertyName().split("#", 2)[1]);
                    }
                } else if (evt.getPropertyName().startsWith("hideWarningMess")) {
                    warnPanel.hideWarning(WARN_ID_EXTERNAL);
                }
            }
        });

        // Height and pitch limit each other, so both sub-ranges are computed once from the initial
        // rail values before any drag happens.
        trackingPanel.setRailShowSubRange(RAIL_H, true);
        trackingPanel.setRailShowSubRange(RAIL_P, true);
        recalcHeightRange();
        recalcPitchRange();
        trackingPanel.setExtrapolateAttribute("tlutExtrapolate");

        //=============================GUI-ZEUG==============================================
        lutEditorPanel.add(trackingPanel, BorderLayout.CENTER);
        // The tab starts on the setup card; Continue, Restart or a LUT load is needed to reach the
        // LUT card.
        setMainPanel("setup");
        createKeyBindings();

        // Fires when the panel becomes shown, as happens when a tabbed pane or card layout selects
        // it. updateAll then re-sends motor modes and rail positions.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateAll();
            }
        });
    }

    /**
     * Builds both cards of the CardLayout. The names "lut" and "setup" given to add() are the ones
     * setMainPanel switches between.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        settingBtnGrp = new javax.swing.ButtonGroup();
        applyButton = new javax.swing.JButton();
        lutPanel = new javax.swing.JPanel();
        motorsPanel = new javax.swing.JPanel();
        focusIrisPanel = new javax.swing.JPanel();
        tglLinkFocus = new javax.swing.JToggleButton();
        JLabel jLabelLens = new JLabel();
        pnlSettingA = new javax.swing.JPanel();
        radioSettingA = new javax.swing.JRadioButton();
        pnlSettingB = new javax.swing.JPanel();
        radioSettingB = new javax.swing.JRadioButton();
        tristateCheckBoxLensActiveAll = new TristateCheckBox();
        JLabel jLabelLensEmpty = new JLabel();
        JLabel jLabelLensFocus = new JLabel();
        jScrollBarLensFocusA = new javax.swing.JScrollBar();
        jSpinnerLensFocusA = new javax.swing.JSpinner();
        btnCopyFocusBA = new javax.swing.JButton();
        btnCopyFocusAB = new javax.swing.JButton();
        jScrollBarLensFocusB = new javax.swing.JScrollBar();
        jSpinnerLensFocusB = new javax.swing.JSpinner();
        jCheckBoxFocusActive = new javax.swing.JCheckBox();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        JLabel jLabelLensIris = new JLabel();
        jScrollBarLensIrisA = new javax.swing.JScrollBar();
        jSpinnerLensIrisA = new javax.swing.JSpinner();
        jCheckBoxIrisActive = new javax.swing.JCheckBox();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        btnCopyIrisAB = new javax.swing.JButton();
        btnCopyIrisBA = new javax.swing.JButton();
        jScrollBarLensIrisB = new javax.swing.JScrollBar();
        jSpinnerLensIrisB = new javax.swing.JSpinner();
        tglLinkIris = new javax.swing.JToggleButton();
        JLabel jLabelLensEmpty2 = new JLabel();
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
        warnPanel = new WarningPanel();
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
        applyButton.setMargin(new Insets(0, 0, 0, 0));
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        setLayout(new CardLayout());

        lutPanel.setLayout(new GridBagLayout());

        motorsPanel.setBorder(BorderFactory.createTitledBorder("Motors"));
        motorsPanel.setLayout(new GridBagLayout());

        focusIrisPanel.setName("focusIrisPanel");
        focusIrisPanel.setLayout(new GridBagLayout());

        // The toggle shows the closed-lock icon while selected, which is the linked state checked
        // by copyFocusIris.
        tglLinkFocus.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png")));
        tglLinkFocus.setToolTipText("Lock A<->B");
        tglLinkFocus.setMargin(new Insets(0, 0, 0, 0));
        tglLinkFocus.setName("focusLinkButton");
        tglLinkFocus.setSelectedIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png")));
        tglLinkFocus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tglLinkFocusActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(tglLinkFocus, gridBagConstraints);

        jLabelLens.setBackground(new Color(0, 128, 128));
        jLabelLens.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabelLens.setText(" Lens");
        jLabelLens.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLens, gridBagConstraints);

        pnlSettingA.setBackground(new Color(0, 128, 128));
        pnlSettingA.setName("settingAPanel");
        pnlSettingA.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        settingBtnGrp.add(radioSettingA);
        // Setting A starts selected, so the first activateLensControls enables A's lens controls
        // and disables B's.
        radioSettingA.setSelected(true);
        radioSettingA.setText("Near Target");
        radioSettingA.setName("settingARadioButton");
        radioSettingA.setOpaque(false);
        // A radio button's ChangeListener also fires on rollover and press, not only on selection.
        // settingSelected re-reads the selection and re-sends values, so repeated calls are
        // harmless.
        radioSettingA.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                settingSelected(evt);
            }
        });
        pnlSettingA.add(radioSettingA);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(pnlSettingA, gridBagConstraints);

        pnlSettingB.setBackground(new Color(0, 128, 128));
        pnlSettingB.setName("settingBPanel");
        pnlSettingB.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        settingBtnGrp.add(radioSettingB);
        radioSettingB.setText("Far Target");
        radioSettingB.setName("settingBRadioButton");
        radioSettingB.setOpaque(false);
        radioSettingB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                settingSelected(evt);
            }
        });
        pnlSettingB.add(radioSettingB);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(pnlSettingB, gridBagConstraints);

        tristateCheckBoxLensActiveAll.setBackground(new Color(0, 128, 128));
        tristateCheckBoxLensActiveAll.setMaximumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setMinimumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setName("lensActiveAllCheckBox");
        tristateCheckBoxLensActiveAll.setPreferredSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tristateCheckBoxLensActiveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(tristateCheckBoxLensActiveAll, gridBagConstraints);

        jLabelLensEmpty.setBackground(new Color(0, 128, 128));
        jLabelLensEmpty.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabelLensEmpty.setMaximumSize(new Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLensEmpty, gridBagConstraints);

        jLabelLensFocus.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus");
        jLabelLensFocus.setName("focusLabel");
        jLabelLensFocus.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        focusIrisPanel.add(jLabelLensFocus, gridBagConstraints);

        // An arrow click moves 256 increments and a track click 1024 of the 0..65535 range.
        jScrollBarLensFocusA.setBlockIncrement(SCROLLBAR_STEP_BIG);
        jScrollBarLensFocusA.setMaximum(DEFAULT_VALUE_MAX);
        jScrollBarLensFocusA.setMinimum(DEFAULT_VALUE_MIN);
        jScrollBarLensFocusA.setOrientation(JScrollBar.HORIZONTAL);
        jScrollBarLensFocusA.setUnitIncrement(SCROLLBAR_STEP_SMALL);
        // With a visible amount of 0, the scrollbar value can reach the full maximum of 65535,
        // because a JScrollBar value is limited to maximum minus extent.
        jScrollBarLensFocusA.setVisibleAmount(0);
        jScrollBarLensFocusA.setName("focusAScrollBar");
        jScrollBarLensFocusA.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                scrollBarChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        focusIrisPanel.add(jScrollBarLensFocusA, gridBagConstraints);

        // Each lens spinner gets its own model from the shared factory, so the four spinners hold
        // independent Integer values.
        jSpinnerLensFocusA.setModel(spinnerDefault.newSpinnerModel());
        // The "#" pattern shows whole numbers without grouping separators.
        jSpinnerLensFocusA.setEditor(new JSpinner.NumberEditor(jSpinnerLensFocusA, "#"));
        jSpinnerLensFocusA.setMaximumSize(new Dimension(55, 20));
        jSpinnerLensFocusA.setMinimumSize(new Dimension(55, 20));
        jSpinnerLensFocusA.setName("focusASpinner");
        jSpinnerLensFocusA.setPreferredSize(new Dimension(55, 20));
        jSpinnerLensFocusA.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                spinnerChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jSpinnerLensFocusA, gridBagConstraints);

        btnCopyFocusBA.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png")));
        btnCopyFocusBA.setToolTipText("Copy B->A");
        btnCopyFocusBA.setMargin(new Insets(0, 0, 0, 0));
        btnCopyFocusBA.setName("focusCopyBAButton");
        btnCopyFocusBA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCopyFocusBAActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        focusIrisPanel.add(btnCopyFocusBA, gridBagConstraints);

        btnCopyFocusAB.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png")));
        btnCopyFocusAB.setToolTipText("Copy A->B");
        btnCopyFocusAB.setMargin(new Insets(0, 0, 0, 0));
        btnCopyFocusAB.setName("focusCopyABButton");
        btnCopyFocusAB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCopyFocusABActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        focusIrisPanel.add(btnCopyFocusAB, gridBagConstraints);

        jScrollBarLensFocusB.setBlockIncrement(SCROLLBAR_STEP_BIG);
        jScrollBarLensFocusB.setMaximum(DEFAULT_VALUE_MAX);
        jScrollBarLensFocusB.setMinimum(DEFAULT_VALUE_MIN);
        jScrollBarLensFocusB.setOrientation(JScrollBar.HORIZONTAL);
        jScrollBarLensFocusB.setUnitIncrement(SCROLLBAR_STEP_SMALL);
        jScrollBarLensFocusB.setVisibleAmount(0);
        jScrollBarLensFocusB.setName("focusBScrollBar");
        jScrollBarLensFocusB.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                scrollBarChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        focusIrisPanel.add(jScrollBarLensFocusB, gridBagConstraints);

        jSpinnerLensFocusB.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensFocusB.setEditor(new JSpinner.NumberEditor(jSpinnerLensFocusB, "#"));
        jSpinnerLensFocusB.setMaximumSize(new Dimension(55, 20));
        jSpinnerLensFocusB.setMinimumSize(new Dimension(55, 20));
        jSpinnerLensFocusB.setName("focusBSpinner");
        jSpinnerLensFocusB.setPreferredSize(new Dimension(55, 20));
        jSpinnerLensFocusB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                spinnerChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jSpinnerLensFocusB, gridBagConstraints);

        // Both active boxes start selected; activateLensControls later overwrites them from the
        // metric's active flags.
        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.setName("focusActiveCheckBox");
        jCheckBoxFocusActive.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        focusIrisPanel.add(jCheckBoxFocusActive, gridBagConstraints);

        jLabelLensFocusUnit.setBackground(new Color(0, 0, 153));
        // Operator precedence makes this (style & ~ITALIC) | BOLD: italic is cleared and bold is
        // set.
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
        jLabelLensFocusUnit.setForeground(new Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new Dimension(80, 13));
        jLabelLensFocusUnit.setName("focusUnitLabel");
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new Dimension(80, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        focusIrisPanel.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris");
        jLabelLensIris.setName("irisLabel");
        jLabelLensIris.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        focusIrisPanel.add(jLabelLensIris, gridBagConstraints);

        jScrollBarLensIrisA.setBlockIncrement(SCROLLBAR_STEP_BIG);
        jScrollBarLensIrisA.setMaximum(DEFAULT_VALUE_MAX);
        jScrollBarLensIrisA.setMinimum(DEFAULT_VALUE_MIN);
        jScrollBarLensIrisA.setOrientation(JScrollBar.HORIZONTAL);
        jScrollBarLensIrisA.setUnitIncrement(SCROLLBAR_STEP_SMALL);
        jScrollBarLensIrisA.setVisibleAmount(0);
        jScrollBarLensIrisA.setName("irisAScrollBar");
        jScrollBarLensIrisA.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                scrollBarChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        focusIrisPanel.add(jScrollBarLensIrisA, gridBagConstraints);

        jSpinnerLensIrisA.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensIrisA.setEditor(new JSpinner.NumberEditor(jSpinnerLensIrisA, "#"));
        jSpinnerLensIrisA.setMaximumSize(new Dimension(55, 20));
        jSpinnerLensIrisA.setMinimumSize(new Dimension(55, 20));
        jSpinnerLensIrisA.setName("irisASpinner");
        jSpinnerLensIrisA.setPreferredSize(new Dimension(55, 20));
        jSpinnerLensIrisA.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                spinnerChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jSpinnerLensIrisA, gridBagConstraints);

        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.setName("irisActiveCheckBox");
        jCheckBoxIrisActive.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jCheckBoxIrisActive, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
        jLabelLensIrisUnit.setForeground(new Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new Dimension(80, 13));
        jLabelLensIrisUnit.setName("irisUnitLabel");
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new Dimension(80, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        focusIrisPanel.add(jLabelLensIrisUnit, gridBagConstraints);

        btnCopyIrisAB.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png")));
        btnCopyIrisAB.setToolTipText("Copy A->B");
        btnCopyIrisAB.setMargin(new Insets(0, 0, 0, 0));
        btnCopyIrisAB.setName("irisCopyABButton");
        btnCopyIrisAB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCopyIrisABActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        focusIrisPanel.add(btnCopyIrisAB, gridBagConstraints);

        btnCopyIrisBA.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png")));
        btnCopyIrisBA.setToolTipText("Copy B->A");
        btnCopyIrisBA.setMargin(new Insets(0, 0, 0, 0));
        btnCopyIrisBA.setName("irisCopyBAButton");
        btnCopyIrisBA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCopyIrisBAActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        focusIrisPanel.add(btnCopyIrisBA, gridBagConstraints);

        jScrollBarLensIrisB.setBlockIncrement(SCROLLBAR_STEP_BIG);
        jScrollBarLensIrisB.setMaximum(DEFAULT_VALUE_MAX);
        jScrollBarLensIrisB.setMinimum(DEFAULT_VALUE_MIN);
        jScrollBarLensIrisB.setOrientation(JScrollBar.HORIZONTAL);
        jScrollBarLensIrisB.setUnitIncrement(SCROLLBAR_STEP_SMALL);
        jScrollBarLensIrisB.setVisibleAmount(0);
        jScrollBarLensIrisB.setName("irisBScrollBar");
        jScrollBarLensIrisB.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                scrollBarChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        focusIrisPanel.add(jScrollBarLensIrisB, gridBagConstraints);

        jSpinnerLensIrisB.setModel(spinnerDefault.newSpinnerModel());
        jSpinnerLensIrisB.setEditor(new JSpinner.NumberEditor(jSpinnerLensIrisB, "#"));
        jSpinnerLensIrisB.setMaximumSize(new Dimension(55, 20));
        jSpinnerLensIrisB.setMinimumSize(new Dimension(55, 20));
        jSpinnerLensIrisB.setName("irisBSpinner");
        jSpinnerLensIrisB.setPreferredSize(new Dimension(55, 20));
        jSpinnerLensIrisB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                spinnerChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(jSpinnerLensIrisB, gridBagConstraints);

        tglLinkIris.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png")));
        tglLinkIris.setToolTipText("Lock A<->B");
        tglLinkIris.setMargin(new Insets(0, 0, 0, 0));
        tglLinkIris.setName("irisLinkButton");
        tglLinkIris.setSelectedIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png")));
        tglLinkIris.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tglLinkIrisActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        focusIrisPanel.add(tglLinkIris, gridBagConstraints);

        jLabelLensEmpty2.setBackground(new Color(0, 128, 128));
        jLabelLensEmpty2.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        focusIrisPanel.add(jLabelLensEmpty2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        motorsPanel.add(focusIrisPanel, gridBagConstraints);

        lutEditorPanel.setName("lutEditorPanel");
        lutEditorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        motorsPanel.add(lutEditorPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        lutPanel.add(motorsPanel, gridBagConstraints);

        jPanelButtons.setName("lutButtonsPanel");
        jPanelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 3));

        // Loading from the rig runs download(false), which folds the flatness LUTs into the
        // height/pitch curves.
        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        lutLoadBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadBtn.setName("lutLoadButton");
        lutLoadBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        // The raw button downloads without the flatness correction; it is visible only in
        // developer mode.
        lutLoadRawBtn.setText("*raw");
        lutLoadRawBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadRawBtn.setName("lutLoadButton");
        lutLoadRawBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadRawBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadRawBtn);

        lutLoadFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")));
        lutLoadFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton");
        lutLoadFileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        spacer4.setText("  ");
        jPanelButtons.add(spacer4);

        lutStoreBtn.setIcon(TsxGUIDefaults.RIG_SET_ICON);
        lutStoreBtn.setText("Store LUT to Rig");
        lutStoreBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreBtn.setName("lutStoreButton");
        lutStoreBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreBtn);

        lutStoreFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
        lutStoreFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreFileBtn.setName("ltuStoreFileButton");
        lutStoreFileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        lutStoreIncBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
        lutStoreIncBtn.setText("inc");
        lutStoreIncBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreIncBtn.setName("lutStoreFileButton");
        lutStoreIncBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreIncBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreIncBtn);

        spacer3.setText("  ");
        jPanelButtons.add(spacer3);

        settingsBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/preferences-system.png")));
        settingsBtn.setMargin(new Insets(2, 2, 2, 2));
        settingsBtn.setName("ltuStoreFileButton");
        settingsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                settingsBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(settingsBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        lutPanel.add(jPanelButtons, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        lutPanel.add(warnPanel, gridBagConstraints);

        add(lutPanel, "lut");

        setupPanel.setBorder(BorderFactory.createTitledBorder("Setup"));
        setupPanel.setLayout(new BorderLayout());

        setupOptionsPanel.setLayout(new GridBagLayout());

        optionsLabel.setBackground(new Color(255, 255, 255));
        // The header label is bold and one point larger than the default label font.
        optionsLabel.setFont(optionsLabel.getFont().deriveFont(optionsLabel.getFont().getStyle() | Font.BOLD, optionsLabel.getFont().getSize() + 1));
        optionsLabel.setText("  Lut Settings");
        optionsLabel.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        setupOptionsPanel.add(optionsLabel, gridBagConstraints);

        setupRigPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        setupRigInfo.setForeground(Color.red);
        setupRigInfo.setText("Unknown");
        setupRigPanel.add(setupRigInfo);

        spacerLabel.setText("   ");
        setupRigPanel.add(spacerLabel);

        updateRigBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png")));
        updateRigBtn.setMargin(new Insets(0, 0, 0, 0));
        updateRigBtn.setName("ltuStoreFileButton");
        updateRigBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateRigBtnActionPerformed(evt);
            }
        });
        setupRigPanel.add(updateRigBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupRigPanel, gridBagConstraints);

        setupRigLabel.setText("Rig");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupRigLabel, gridBagConstraints);

        setupCalIaxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // Calibration interaxial range 0..299.9 in steps of 0.1. translateIaxSpinner replaces this
        // model whenever the unit changes.
        setupCalIaxSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 299.9, 0.1));
        setupCalIaxPanel.add(setupCalIaxSpinner);

        setupMmOrInch.setModel(new DefaultComboBoxModel<>(new String[]{"mm", "inch"}));
        setupMmOrInch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupMmOrInchActionPerformed(evt);
            }
        });
        setupCalIaxPanel.add(setupMmOrInch);

        setupCalIaxDefBtn.setText("default");
        setupCalIaxDefBtn.setMargin(new Insets(0, 0, 0, 0));
        setupCalIaxDefBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupCalIaxDefBtnActionPerformed(evt);
            }
        });
        setupCalIaxPanel.add(setupCalIaxDefBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupCalIaxPanel, gridBagConstraints);

        setupCalIaxLabel.setText("Calibration Interaxial");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupCalIaxLabel, gridBagConstraints);

        setupMinIaxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // The minimum interaxial may be slightly negative; applyIaxMetric passes -30 mm as its
        // lower bound when rebuilding the model.
        setupMinIaxSpinner.setModel(new SpinnerNumberModel(0.0, -29.9, 299.9, 0.1));
        setupMinIaxPanel.add(setupMinIaxSpinner);

        setupMmOrInch1.setModel(new DefaultComboBoxModel<>(new String[]{"mm", "inch"}));
        setupMmOrInch1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupMmOrInch1ActionPerformed(evt);
            }
        });
        setupMinIaxPanel.add(setupMmOrInch1);

        setupMinIaxDefBtn.setText("default");
        setupMinIaxDefBtn.setMargin(new Insets(0, 0, 0, 0));
        setupMinIaxDefBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupMinIaxDefBtnActionPerformed(evt);
            }
        });
        setupMinIaxPanel.add(setupMinIaxDefBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMinIaxPanel, gridBagConstraints);

        setupMinIaxLabel.setText("Minimum Interaxial");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMinIaxLabel, gridBagConstraints);

        // Index 0 of this combo means minimize in createOptimizationStep; the item order matters.
        setupMinIAxModeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Minimize Interaxial", "Keep Calibrated Interaxial"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMinIAxModeCombo, gridBagConstraints);

        setupMinIaxModeLabel.setText("Minimum Interaxial Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMinIaxModeLabel, gridBagConstraints);

        setupMaxIAxCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Safe", "Balanced", "Aggressive"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupMaxIAxCombo, gridBagConstraints);

        setupMaxIaxLabel.setText("Maximum Interaxial Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupMaxIaxLabel, gridBagConstraints);

        setupTwkResPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        // Headroom in percent, 0..4.9. The optimization uses it as both headroom and footroom.
        setupHeadroomSpinner.setModel(new SpinnerNumberModel(0.0, 0.0, 4.9, 0.1));
        setupTwkResPanel.add(setupHeadroomSpinner);

        setupHeadroomUnitLabel.setText("%  ");
        setupTwkResPanel.add(setupHeadroomUnitLabel);

        setupHeadroomClearBtn.setText("clear");
        setupHeadroomClearBtn.setMargin(new Insets(0, 0, 0, 0));
        setupHeadroomClearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupHeadroomClearBtnActionPerformed(evt);
            }
        });
        setupTwkResPanel.add(setupHeadroomClearBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupTwkResPanel, gridBagConstraints);

        setupTwkResLabel.setText("Tweak Reserve");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupTwkResLabel, gridBagConstraints);

        setupOptEnaCkb.setSelected(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(setupOptEnaCkb, gridBagConstraints);

        setupOptEnaLbl.setText("Enable LUT Optimization");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(setupOptEnaLbl, gridBagConstraints);

        settingsLabel.setBackground(new Color(255, 255, 255));
        settingsLabel.setFont(settingsLabel.getFont().deriveFont(settingsLabel.getFont().getStyle() | Font.BOLD, settingsLabel.getFont().getSize() + 1));
        settingsLabel.setText("  Options");
        settingsLabel.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        setupOptionsPanel.add(settingsLabel, gridBagConstraints);

        symmodeCheckbox.setToolTipText("Enable EXPERIMENTAL symmetrical calibration mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(symmodeCheckbox, gridBagConstraints);

        symmodeLabel.setText("Symmetrical Backrail");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(symmodeLabel, gridBagConstraints);

        iaxmodeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Independent", "Interaxial + Backrail", "Interaxial + Yaw"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        setupOptionsPanel.add(iaxmodeCombo, gridBagConstraints);

        iaxmodeLabel.setText("Right Eye 3D Rail Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        setupOptionsPanel.add(iaxmodeLabel, gridBagConstraints);

        setupPanel.add(setupOptionsPanel, BorderLayout.CENTER);

        // The group starts transparent; the mouse handlers make it opaque orange while the pointer
        // is over Restart.
        restartGroupPanel.setBackground(new Color(153, 0, 153));
        restartGroupPanel.setOpaque(false);
        restartGroupPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        // Node count 0..16 with 6 as the default, read by acceptSetup when the LUTs are reset.
        setupNumNodesSpinner.setModel(new SpinnerNumberModel(6, 0, 16, 1));
        restartGroupPanel.add(setupNumNodesSpinner);

        setupAcceptRestartBtn.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png")));
        setupAcceptRestartBtn.setText("Restart");
        setupAcceptRestartBtn.setMargin(new Insets(2, 2, 2, 2));
        setupAcceptRestartBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                setupAcceptRestartBtnMouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                setupAcceptRestartBtnMouseExited(evt);
            }
        });
        setupAcceptRestartBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupAcceptRestartBtnActionPerformed(evt);
            }
        });
        restartGroupPanel.add(setupAcceptRestartBtn);

        setupActionsPanel.add(restartGroupPanel);

        spacer2.setText("        ");
        setupActionsPanel.add(spacer2);

        lutLoadFileBtn1.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")));
        lutLoadFileBtn1.setText("Load File");
        lutLoadFileBtn1.setMargin(new Insets(2, 2, 2, 2));
        lutLoadFileBtn1.setName("lutLoadFileButton");
        lutLoadFileBtn1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadFileBtn1ActionPerformed(evt);
            }
        });
        setupActionsPanel.add(lutLoadFileBtn1);

        spacer5.setText("        ");
        setupActionsPanel.add(spacer5);

        setupAcceptBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png")));
        setupAcceptBtn.setText("Continue");
        setupAcceptBtn.setMargin(new Insets(2, 2, 2, 2));
        setupAcceptBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                setupAcceptBtnActionPerformed(evt);
            }
        });
        setupActionsPanel.add(setupAcceptBtn);

        setupPanel.add(setupActionsPanel, BorderLayout.SOUTH);

        // The setup card is added last; CardLayout shows the first card until
        // setMainPanel("setup") in the constructor switches to it.
        add(setupPanel, "setup");
    }

//==============================================================================
// GUI-Aktionen
//==============================================================================
    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadBtnActionPerformed
        // download(false) applies the flatness LUTs when the downloaded curves are set.
        download(false);
    }//GEN-LAST:event_lutLoadBtnActionPerformed

    private void lutLoadRawBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadRawBtnActionPerformed
        download(true);
    }//GEN-LAST:event_lutLoadRawBtnActionPerformed

    private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadFileBtnActionPerformed
        loadLUTFromFile();
    }//GEN-LAST:event_lutLoadFileBtnActionPerformed

    private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreBtnActionPerformedGEN-LAST:event_lutStoreBtnActionPerformed
        // uploadLuts runs on its own thread. For the SPC 7000 it first calls
        // updateChainAndInpProcParams synchronously, which here stays off the event thread.
        // SwingWorker.execute returns at once, so the step-done event fires as soon as the upload
        // is queued, not when it finishes.
        Thread a = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadLuts();
                checkToFireStepDoneEvent(lutStoreBtn.getName());
            }
        }, "TrackingLutUploadThread");
        a.start();
    }

    private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreFileBtnActionPerformed
        storeToFile();
    }//GEN-LAST:event_lutStoreFileBtnActionPerformed

    private void lutStoreIncBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreIncBtnActionPerformed
        storeToIncFile();
    }//GEN-LAST:event_lutStoreIncBtnActionPerformed

    private void scrollBarChanged(AdjustmentEvent evt) {//GEN-FIRST:event_scrollBarChanged
        // While the panel fills its own controls, value changes must not be echoed back to the
        // lens.
        if (updateDisabled) {
            return;
        }

        if (evt.getSource() instanceof JComponent) {
            checkToFireStepDoneEvent(((JComponent) evt.getSource()).getName());
        }

        // Only the selected setting's scrollbars drive the lens. The unselected side is disabled
        // by activateLensControls and is changed only by mirroring or the copy buttons.
        int focus = Integer.valueOf(radioSettingA.isSelected() ? jScrollBarLensFocusA.getValue() : jScrollBarLensFocusB.getValue());
        int iris = Integer.valueOf(radioSettingA.isSelected() ? jScrollBarLensIrisA.getValue() : jScrollBarLensIrisB.getValue());

        // If the metric notifies its observers, update() calls updateLens, which brings the
        // spinner of the same setting to the new value.
        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        // Mirrors the values to the other setting when a lock is on.
        copyFocusIris(focus, iris);
    }//GEN-LAST:event_scrollBarChanged

    private void setMainPanel(String panel) {
        ((CardLayout) getLayout()).show(this, panel);
    }

    private void copyFocusIris(int focus, int iris) {
        // setzet die Gegenseite (sinnvollerweise ungleich setting A)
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

    private void spinnerChanged(ChangeEvent evt) {//GEN-FIRST:event_spinnerChanged
        // werte an lens senden
        if (updateDisabled) {
            return;
        }

        // The lens spinners hold Integer values, so the casts hold; the selected setting decides
        // which pair is read.
        Integer focus = (radioSettingA.isSelected() ? (Integer) jSpinnerLensFocusA.getValue() : (Integer) jSpinnerLensFocusB.getValue());
        Integer iris = (radioSettingA.isSelected() ? (Integer) jSpinnerLensIrisA.getValue() : (Integer) jSpinnerLensIrisB.getValue());

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusValue(focus);
            tsxInfo.getTsxMetric().setIrisValue(iris);
        }

        copyFocusIris(focus, iris);
    }//GEN-LAST:event_spinnerChanged

    private void checkBoxChanged(ActionEvent evt) {//GEN-FIRST:event_focusActiveChanged
        // Returns early while updateDisabled is set, which also covers doClick calls made during
        // load().
        if (updateDisabled) {
            return;
        }
        // Blocks observer callbacks while both flags are written, so the first setter cannot
        // refresh the checkboxes before the second flag is sent.
        updateDisabled = true;

        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        }

        // Re-reads the active flags from the metric and enables only the selected side's controls
        // of active motors.
        activateLensControls();
        updateDisabled = false;
    }//GEN-LAST:event_focusActiveChanged

    private void tristateCheckBoxLensActiveAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tristateCheckBoxLensActiveAllActionPerformed
        // Only the fully selected state counts as active; indeterminate is treated like
        // deselected, so a click on a mixed state turns both motors off.
        boolean state = ((tristateCheckBoxLensActiveAll.getState() != TristateState.DESELECTED) && (tristateCheckBoxLensActiveAll.getState() != TristateState.INDETERMINATE));
        // The checkboxes are not touched here; they follow through the metric's observer
        // notification into update() and activateLensControls.
        tsxInfo.getTsxMetric().setFocusActive(state);
        tsxInfo.getTsxMetric().setIrisActive(state);
    }//GEN-LAST:event_tristateCheckBoxLensActiveAllActionPerformed

    private void storeToFile() {
        // filename stays empty if the dialog is cancelled or fails before a file is chosen, and
        // the error messages then show no name.
        String filename = "";
        try {
            if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File sel = jfc.getSelectedFile();
                if (sel != null) {
                    // The extension is appended first, so the existence check and overwrite prompt
                    // apply to the name that is actually written.
                    if (!sel.getAbsolutePath().toLowerCase().endsWith(TRACKING_LUT_EXTENSION)) {
                        sel = new File(sel.getAbsolutePath() + TRACKING_LUT_EXTENSION);
                    }
                    // Option 0 is YES. The existence check uses the name with the extension
                    // appended.
                    if (!sel.exists() || JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                        filename = sel.getAbsolutePath();

                        // A .tlut file holds this panel's plain setup values
                        // (collectPlainPanelInfo) together with the curve data of the editor
                        // graph.
                        LUTFileStorageTracking lfst = new LUTFileStorageTracking();
                        lfst.addStorable(this);
                        lfst.addStorable(trackingPanel.getGraph());
                        lfst.saveToFile(filename);
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CalibTrackingPanel.class.getName()).log(Level.SEVERE, null, ex);
            // Both failures are reported on warnPanel under WARN_ID_EXCEPTION; only the
            // IOException is also logged.
            warnPanel.showWarning(WARN_ID_EXCEPTION, "An IOException occured while trying to write data to file: " + filename, "Hide");
        } catch (Exception e) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, "An unknown Exception occured while trying to apply data from file: " + filename, "Hide");
        }
    }

    private boolean loadLUTFromFile() {
        // Cancelling the dialog or choosing a file that does not exist returns false without any
        // warning.
        if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this)) {
            return false;
        }

        File sel = jfc.getSelectedFile();
        if (sel == null || !sel.exists()) {
            return false;
        }
        return loadLutFromFile(sel);
    }

    /**
     * Loads the settings from a file.
     * @param sel the tracking LUT file to load
     * @return true if the file was loaded successfully
     */
    public boolean loadLutFromFile(File sel) {
        // A non-zero code from loadFromFile is shown as a status message and stops before
        // updateAfterLUTLoad, so the editor is not refreshed from a failed load.
        String filename = sel.getAbsolutePath();
        try {

            LUTFileStorageTracking lfst = new LUTFileStorageTracking();
            lfst.addStorable(this);
            lfst.addStorable(trackingPanel.getGraph());
            int errCode = lfst.loadFromFile(filename);
            if (errCode != 0) {
                warnPanel.showWarning(WARN_ID_EXCEPTION, TsxConstants.GET_STATUS_MESSAGE(errCode), "Hide");
                return false;
            }
            trackingPanel.updateAfterLUTLoad(errCode);

            // Marks setup as done, so a later Continue calls acceptSetup(false) and keeps the
            // loaded curves. This method does not switch cards; the load() path does.
            setupApplied = true;
            return true;
        } catch (IOException ex) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, "IO Exception while loading", "Hide");
            return false;
        } catch (Exception e) {
            warnPanel.showWarning(WARN_ID_EXCEPTION, "An unknown Exception occured while trying to apply data from file: " + filename, "Hide");
            return false;
        }
    }

    /**
     * Stores the current displayed graph to the inc file.
     */
    private void storeToIncFile() {
        if (JFileChooser.APPROVE_OPTION != jfc2.showSaveDialog(this)) {
            return;
        }
        File sel = jfc2.getSelectedFile();
        if (sel == null) {
            return;
        }

        String path = sel.getAbsolutePath();
        // The extension is appended when missing, and the chooser is given the final file so the
        // next dialog starts with that name.
        if (!path.toLowerCase().endsWith(C_INCLUDE_EXTENSION)) {
            path = path + C_INCLUDE_EXTENSION;
        }
        sel = new File(path);
        jfc2.setSelectedFile(sel);
        if (sel.exists()) {
            // Anything but YES, including closing the dialog, leaves an existing file untouched.
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                return;
            }
        }
        Spc7000Include inc = new Spc7000Include();
        // Each curve is sampled at LUT_SIZE (256) points and written as a uint16 array. The memory
        // and array names identify the rails in the include file. Height and pitch become the
        // front and back H/P values around MIDDLE_HEIGHT, as the upload's conversion step makes
        // them, but with no flatness correction, since no device flatness LUT is read here.
        int[] height = trackingPanel.getCurve(RAIL_H, LUT_SIZE);
        int[] pitch = trackingPanel.getCurve(RAIL_P, LUT_SIZE);
        int[] frhp = new int[LUT_SIZE];
        int[] brhp = new int[LUT_SIZE];
        for (int i = 0; i < LUT_SIZE; i++) {
            // Each entry is clipped into the uint16 range; for example, height 1000 and pitch 300
            // give front 34068 and back 33468, while height 32000 with pitch 1000 would give 65768
            // and is clipped to 65535.
            frhp[i] = Utils.clip(MIDDLE_HEIGHT + height[i] + pitch[i], 0, 65535);
            brhp[i] = Utils.clip(MIDDLE_HEIGHT + height[i] - pitch[i], 0, 65535);
        }
        // The three 3D rails are written as sampled, since their curves already hold absolute
        // positions.
        inc.addUint16Array("TLUT_MEM_AR", "TLUT_AR", trackingPanel.getCurve(RAIL_AR, LUT_SIZE));
        inc.addUint16Array("TLUT_MEM_CR", "TLUT_CR", trackingPanel.getCurve(RAIL_CR, LUT_SIZE));
        inc.addUint16Array("TLUT_MEM_CL", "TLUT_CL", trackingPanel.getCurve(RAIL_CL, LUT_SIZE));
        inc.addUint16Array("TLUT_MEM_HPF", "TLUT_HpF", frhp);
        inc.addUint16Array("TLUT_MEM_HPR", "TLUT_HpR", brhp);
        try {
            inc.save(path);
        } catch (IOException ie) {
            // Only an IOException from saving is reported, in a modal error dialog with its
            // message.
            JOptionPane.showMessageDialog(this, ie.getMessage(), "Error storing file", JOptionPane.ERROR_MESSAGE);

        }

    }

    private void settingSelected(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_settingSelected
        // The previous flag is restored instead of cleared, because this can run while load() or
        // updateAll already holds it.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        // Enables the controls of the newly selected setting before its values are sent to the
        // lens.
        activateLensControls();
        // set setting values
        if (radioSettingA.isSelected()) {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusA.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisA.getValue());
        } else {
            tsxInfo.getTsxMetric().setFocusValue((Integer) jSpinnerLensFocusB.getValue());
            tsxInfo.getTsxMetric().setIrisValue((Integer) jSpinnerLensIrisB.getValue());
        }

        updateDisabled = wasDisabled;
    }//GEN-LAST:event_settingSelected

    private void btnCopyFocusBAActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyFocusBAActionPerformed
        // The spinner is set first and then the scrollbar; each fires its own handler, which sends
        // the selected side's values to the metric, so copying into the active side moves the
        // lens.
        jSpinnerLensFocusA.setValue(jSpinnerLensFocusB.getValue());
        jScrollBarLensFocusA.setValue(jScrollBarLensFocusB.getValue());
    }//GEN-LAST:event_btnCopyFocusBAActionPerformed

    private void btnCopyFocusABActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyFocusABActionPerformed
        jSpinnerLensFocusB.setValue(jSpinnerLensFocusA.getValue());
        jScrollBarLensFocusB.setValue(jScrollBarLensFocusA.getValue());
    }//GEN-LAST:event_btnCopyFocusABActionPerformed

    private void btnCopyIrisBAActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyIrisBAActionPerformed
        jSpinnerLensIrisA.setValue(jSpinnerLensIrisB.getValue());
        jScrollBarLensIrisA.setValue(jScrollBarLensIrisB.getValue());
    }//GEN-LAST:event_btnCopyIrisBAActionPerformed

    private void btnCopyIrisABActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCopyIrisABActionPerformed
        jSpinnerLensIrisB.setValue(jSpinnerLensIrisA.getValue());
        jScrollBarLensIrisB.setValue(jScrollBarLensIrisA.getValue());
    }//GEN-LAST:event_btnCopyIrisABActionPerformed

    private void tglLinkFocusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tglLinkFocusActionPerformed
        // Runs first so the copy buttons are disabled as soon as the lock closes.
        activateLensControls();
        if (tglLinkFocus.isSelected()) {
            // einmal abgleichen
            if (radioSettingA.isSelected()) {
                btnCopyFocusABActionPerformed(evt);
            } else {
                btnCopyFocusBAActionPerformed(evt);
            }
        }
    }//GEN-LAST:event_tglLinkFocusActionPerformed

    private void tglLinkIrisActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tglLinkIrisActionPerformed
        activateLensControls();
        if (tglLinkIris.isSelected()) {
            // einmal abgleichen
            if (radioSettingA.isSelected()) {
                btnCopyIrisABActionPerformed(evt);
            } else {
                btnCopyIrisBAActionPerformed(evt);
            }
        }
    }//GEN-LAST:event_tglLinkIrisActionPerformed

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // The processing parameter table is shown inside the dialog so the user can review it
        // before uploading.
        JComponent test = tsxInfo.getSpc7kChain().getProcParams().createTable();
        // Only YES (0) uploads; NO or closing the dialog does nothing.
        if (0 == JOptionPane.showOptionDialog(this, test, "Apply Configuration?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, Integer.valueOf(1))) {
            uploadConfig();
        }
    }//GEN-LAST:event_applyButtonActionPerformed

    private void setupAcceptBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupAcceptBtnActionPerformed
        // The curves are reset only while no setup was applied and no LUT file was loaded; after
        // that, Continue keeps the current curves.
        acceptSetup(!setupApplied);
    }//GEN-LAST:event_setupAcceptBtnActionPerformed

    private void settingsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsBtnActionPerformed
        setMainPanel("setup");
    }//GEN-LAST:event_settingsBtnActionPerformed

    private void updateRigBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateRigBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }
        // Re-reads the configuration from the rig; the results come back through the observer and
        // property change paths into applyConfig.
        tsxInfo.downloadAndApplyConfiguration(tsxInfo.getDefaultProgressBar());
    }//GEN-LAST:event_updateRigBtnActionPerformed

    private void setupCalIaxDefBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupCalIaxDefBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }
        // Uses the collection's rig defaults, not the rigDefaults field, and setIoCalibMm converts
        // into the unit currently shown. updateConfig7000 and updateConfig5000 call this handler
        // with a null event.
        setIoCalibMm(tsxInfo.getRigDefaults().calibIO);
    }//GEN-LAST:event_setupCalIaxDefBtnActionPerformed

    private void setupAcceptRestartBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupAcceptRestartBtnActionPerformed
        // Restart always resets the curves, even after a file load.
        acceptSetup(true);
    }//GEN-LAST:event_setupAcceptRestartBtnActionPerformed

    private void setupAcceptRestartBtnMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_setupAcceptRestartBtnMouseEntered
        restartGroupPanel.setOpaque(true);
        restartGroupPanel.setBackground(Color.ORANGE);
    }//GEN-LAST:event_setupAcceptRestartBtnMouseEntered

    private void setupAcceptRestartBtnMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_setupAcceptRestartBtnMouseExited
        restartGroupPanel.setOpaque(false);
        // The background colour has no visible effect while the panel is not opaque.
        restartGroupPanel.setBackground(Color.BLACK);
    }//GEN-LAST:event_setupAcceptRestartBtnMouseExited

    private void setupMmOrInchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupMmOrInchActionPerformed
        // Index 0 is mm and 1 is inch, in the order given to the combo model.
        applyIaxMetric(setupMmOrInch.getSelectedIndex() == 0); // 0 = mm, 1 = inch
    }//GEN-LAST:event_setupMmOrInchActionPerformed

    /**
     * Accepts the setup settings and applys the new configuration or the default
     * one. Switches over the center panel.
     * @param resetLuts Indicate if luts are to reset or not.
     */
    public void acceptSetup(boolean resetLuts) {
        // The mode combo is hidden outside expert mode, so non-expert users always get Interaxial
        // + Yaw coupling.
        if (!isExpertMode()) {
            iaxmodeCombo.setSelectedIndex(IAX_MODE_IAX_YAW_INDEX);
        }
        // Rail defaults are set from the rig before the nodes are cleared.
        applySetup(resetLuts);
        if (resetLuts) {
            trackingPanel.clearAllNodes((Integer) setupNumNodesSpinner.getValue());
        }
        // Switches to the editor card and re-sends motor modes and all rail positions.
        setMainPanel("lut");
        updateAll();
    }

    /**
     * update default and reduce min and max +-6000 or +-12000 for left eye
     */
    private void updateRailDefault(int rail, int value) {
        // The left back rail gets a band of ±12000 around its default, the others ±6000, clipped
        // to 0..65535. For example, value 5000 gives 0..11000, and value 60000 on the left rail
        // gives 48000..65535.
        int minRange = (rail == RAIL_CL) ? 12000 : 6000;
        int min = value - minRange, max = value + minRange;
        if (min < 0) {
            min = 0;
        }
        if (max > 65535) {
            max = 65535;
        }
        trackingPanel.setRailOptions(rail, min, value, max);
    }

    /**
     * Apply the settings of the configuration file and perform safety checks according to the rig
     * @param resetLuts Indicate, if luts were reset or not
     */
    private void applySetup(boolean resetLuts) {
        // Falls back to the collection's rig defaults when updateConfig5000 cleared the field
        // (invalid SPC 5000 configuration).
        RigDefaults rig = (rigDefaults == null ? tsxInfo.getRigDefaults() : rigDefaults);

        // 3D: update defaults
        if (!rig.beamsplitter) {
            // The literals 2, 3 and 4 are RAIL_AR, RAIL_CR and RAIL_CL. Without a beamsplitter,
            // the right rails default to the positions matching the calibration interaxial,
            // computed by mmToIncAbs with the same indexes 0 and 2 that calcOptimization uses for
            // those rails.
            updateRailDefault(2, rig.mmToIncAbs(getIoCalibMm(), 0));
            updateRailDefault(3, rig.mmToIncAbs(getIoCalibMm(), 2));
        } else {
            // With a beamsplitter, the rig's null positions are used instead.
            updateRailDefault(2, rig.arNull);
            updateRailDefault(3, rig.crNull);
        }

        updateRailDefault(4, rig.clNull);

        // The TS5 straightness warning appears when the rig differs from the last applied one
        // (always on the first apply) or when the LUTs are reset.
        if ((!rig.equals(lastRig) || resetLuts) && rig.ver == RigVersionEnum.TS5) {
            warnPanel.showWarning(WARN_ID_TS5LEFT, "Please make sure that the left eye is straight", "Ok");
        }

        lastRig = rig;
        setupApplied = true;
    }

    /**
     * Applys the new inch or metric unit for editing
     * @param metric Checks if the edited value is metric or unit
     */
    private void applyIaxMetric(boolean metric) {
        // Converts only on an actual unit change. Setting both combos afterwards re-enters this
        // method, but updateIaxMetric then returns false, so nothing is converted twice.
        if (updateIaxMetric(metric)) {
            translateIaxSpinner(setupCalIaxSpinner, 0);
            translateIaxSpinner(setupMinIaxSpinner, -30);

            setupMmOrInch.setSelectedIndex(metric ? 0 : 1);
            setupMmOrInch1.setSelectedIndex(metric ? 0 : 1);
        }
    }

    /**
     * Checks the correct transformation of the spinning values according to the unit
     * @param spinner The spinner sender, that has been edited
     * @param vminmm The minimal value within a metric unit
     */
    private void translateIaxSpinner(JSpinner spinner, double vminmm) {
        // iaxMetric already holds the new unit, so a switch to mm multiplies by 25.4 and a switch
        // to inch divides. For example, 2.5 inch becomes 63.5 mm, the inch maximum becomes 299.9 /
        // 25.4 ≈ 11.8, and the -30 mm minimum becomes -1.2 inch.
        double val = (Double) spinner.getValue();
        double inch2mm = 25.4;
        double vmax = iaxMetric ? 299.9 : 299.9 / inch2mm;
        double vmin = iaxMetric ? vminmm : vminmm / inch2mm;
        if (iaxMetric) {
            val *= inch2mm;
        } else {
            val /= inch2mm;
        }

        // RND 1
        val = Math.round(val * 10) / 10.0;
        vmax = Math.round(vmax * 10) / 10.0;
        vmin = Math.round(vmin * 10) / 10.0;

        // A new model is needed because the bounds change with the unit; setting the value alone
        // would keep the old limits.
        spinner.setModel(new SpinnerNumberModel(val, vmin, vmax, 0.1));
        spinner.setValue(val);
    }

    private void setupHeadroomClearBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupHeadroomClearBtnActionPerformed
        setupHeadroomSpinner.setValue(0.0);
    }//GEN-LAST:event_setupHeadroomClearBtnActionPerformed

    private void lutLoadFileBtn1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadFileBtn1ActionPerformed
        loadLUTFromFile();
    }//GEN-LAST:event_lutLoadFileBtn1ActionPerformed

    private void setupMmOrInch1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupMmOrInch1ActionPerformed
        applyIaxMetric(setupMmOrInch1.getSelectedIndex() == 0); // 0 = mm, 1 = inch
        
    }//GEN-LAST:event_setupMmOrInch1ActionPerformed

    private void setupMinIaxDefBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupMinIaxDefBtnActionPerformed
        if (tsxInfo == null) {
            return;
        }
        // Resets to the rig's minimum interaxial, converted into the unit currently shown.
        setIoMinimMm(tsxInfo.getRigDefaults().minimIO);
}//GEN-LAST:event_setupMinIaxDefBtnActionPerformed

//==============================================================================
// Methoden fuer Observerinterface
//==============================================================================
    /**
     * Sets the Tsx data collection and registers this panel as its observer.
     * @param tsxInfo A reference to the Tsx data collective.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // tsxInfo must not be null, because equals is called on it. Passing the collection already
        // set does nothing.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }

        // Detaches from every observable of the previous collection, so that notifications from it
        // stop updating this panel.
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

        // The field is assigned only after all registrations; applyConfig and updateLens below
        // read it.
        this.tsxInfo = tsxInfo;

        // updateLens returns at once if updateDisabled is set at this moment.
        applyConfig();
        updateLens(this.tsxInfo.getTsxMetric());
    }

    /**
     * Updates the lens controls and the tracking panel rails from the current
     * metric and motor values.
     */
    public void initTsxMotor() {
        // Updates are enabled while the controls are filled, because updateLens and update3d
        // return at once otherwise. The previous flag is restored afterwards.
        boolean wasDisabled = updateDisabled;
        updateDisabled = false;

        updateLens(tsxInfo.getTsxMetric());
        update3d(tsxInfo.getTsxMotor());

        updateDisabled = wasDisabled;
    }

    private void activateLensControls() {
        // The checkboxes are set from the metric's flags without firing their ActionListeners,
        // since setSelected does not fire action events, so checkBoxChanged is not re-entered.
        boolean enableFocus = tsxInfo.getTsxMetric().isFocusActive();
        boolean enableIris = tsxInfo.getTsxMetric().isIrisActive();

        updateTristateLens();

        jCheckBoxFocusActive.setSelected(enableFocus);
        jCheckBoxIrisActive.setSelected(enableIris);
        // A lens control is enabled only when its motor is active and its setting is selected; for
        // example, with focus active and B selected, only the B focus scrollbar and spinner can be
        // used.
        jScrollBarLensFocusA.setEnabled(enableFocus && radioSettingA.isSelected());
        jSpinnerLensFocusA.setEnabled(enableFocus && radioSettingA.isSelected());
        jScrollBarLensIrisA.setEnabled(enableIris && radioSettingA.isSelected());
        jSpinnerLensIrisA.setEnabled(enableIris && radioSettingA.isSelected());
        jScrollBarLensFocusB.setEnabled(enableFocus && radioSettingB.isSelected());
        jSpinnerLensFocusB.setEnabled(enableFocus && radioSettingB.isSelected());
        jScrollBarLensIrisB.setEnabled(enableIris && radioSettingB.isSelected());
        jSpinnerLensIrisB.setEnabled(enableIris && radioSettingB.isSelected());

        // While a lock is closed the two sides are kept equal, so their copy buttons are disabled.
        boolean freeFocus = !tglLinkFocus.isSelected();
        btnCopyFocusAB.setEnabled(freeFocus);
        btnCopyFocusBA.setEnabled(freeFocus);

        boolean freeIris = !tglLinkIris.isSelected();
        btnCopyIrisAB.setEnabled(freeIris);
        btnCopyIrisBA.setEnabled(freeIris);
    }

    private void setSetupOptionsEnabled(boolean enabled) {
        // The unit combos and the min/max mode of the maximum interaxial stay enabled; only
        // calibration and minimum interaxial inputs are switched.
        setupCalIaxSpinner.setEnabled(enabled);
        setupCalIaxDefBtn.setEnabled(enabled);

        setupMinIaxSpinner.setEnabled(enabled);
        setupMinIaxDefBtn.setEnabled(enabled);
        setupMinIAxModeCombo.setEnabled(enabled);
    }

    private void updateWarning(AbstractFieldMap cfg) {
        // Invalid, changed and in-sync configurations are the three cases; only the changed case
        // offers applyButton in the warning.
        if (!cfg.isValid()) {
            warnPanel.showWarning(WARN_ID_CONFIG, "SPC Configuration unknown. Unconnected?");
        } else if (cfg.isChanged()) {
            warnPanel.showWarning(WARN_ID_CONFIG, "SPC Configuration changed locally. Apply?", applyButton);
        } else {
            warnPanel.hideWarning(WARN_ID_CONFIG);
        }
    }

    private void applyConfig() {
        // Configuration is read only for SPC 5000 and 7000; for any other model the rig display
        // and rigDefaults are left as they are.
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
        Spc7000ProcParams cfg = tsxInfo.getSpc7kChain().getProcParams();
        // Without valid processing parameters, the panel falls back to TS2Studio defaults,
        // disables the setup inputs and shows "Unknown" in red; the next valid configuration then
        // always counts as a rig change.
        if (!cfg.isValid()) {
            setupRigInfo.setText("Unknown");
            setupRigInfo.setForeground(Color.red);
            setSetupOptionsEnabled(false);
            rigDefaults = new RigDefaults(RigVersionEnum.TS2Studio);
        } else {
            RigVersionEnum rig = cfg.getRig();

            RigInfo info = tsxInfo.getSpc7kChain().getRigInfo();

            // wenn angeschlossen und nicht legacy, übernimm die infos
            if (tsxInfo.getSpc7kChain().isHasNonlegacyRig() && info.isValid()) {
                rigDefaults = new RigDefaults(rig, info);
            } else {
                rigDefaults = new RigDefaults(rig);
            }

            // Beamsplitter rigs take their rail defaults from null positions in applySetup, so the
            // interaxial inputs are disabled for them.
            setSetupOptionsEnabled(!rigDefaults.beamsplitter);

            // check if updated
            if (!setupRigInfo.getText().equals(rig.getName())) {
                setupRigInfo.setText(rig.getName());
                setupRigInfo.setForeground(Color.black);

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
            // A null rigDefaults disables the optimization in uploadLuts and the symmetric mode in
            // applyRails, and makes applySetup use the collection's defaults.
            rigDefaults = null;
        } else {
            // The change test must run before the label is overwritten below.
            boolean rigChanged = !setupRigInfo.getText().equals(cfg.getRig().getName());
            setupRigInfo.setText(cfg.getRig().getName());
            setupRigInfo.setForeground(Color.black);
            rigDefaults = new RigDefaults(cfg.getRig());

            setSetupOptionsEnabled(!rigDefaults.beamsplitter);

            // As on the SPC 7000 path, this reset runs only when the rig changed.
            if (rigChanged) {
                setupCalIaxDefBtnActionPerformed(null);        // resets values and units
                setupMinIaxDefBtnActionPerformed(null);        // resets values and units
            }
        }

        updateWarning(cfg);
    }

    private void updateLens(TsxMetricControl metric) {

        // Returns while the panel fills its own controls, so metric values do not overwrite the
        // values being loaded or sent.
        if (updateDisabled) {
            return;
        }

        // Only the selected setting's controls follow the lens; the other side keeps its stored
        // value.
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
     * Synchronized on the panel, like applyRails, which calls this method at its end.
     */
    private synchronized void update3d(TsxMotorControl motor) {
        if (updateDisabled) {
            return;
        }

        // A rail is usable only when its motor exists; height and pitch need both H/P motors.
        boolean ef3dr = (motor.getMotorRight(TsxData.MotorEnum.Front3D) != null);
        boolean eb3dr = (motor.getMotorRight(TsxData.MotorEnum.Back3D) != null);
        boolean eb3dl = (motor.getMotorLeft(TsxData.MotorEnum.Back3D) != null);
        boolean efhp = (motor.getMotorRight(TsxData.MotorEnum.FrontHP) != null);
        boolean ebhp = (motor.getMotorRight(TsxData.MotorEnum.BackHP) != null);

        int f3dr = motor.getValRight(TsxData.MotorEnum.Front3D);
        int b3dr = motor.getValRight(TsxData.MotorEnum.Back3D);
        int b3dl = motor.getValLeft(TsxData.MotorEnum.Back3D);
        int fhp = motor.getValRight(TsxData.MotorEnum.FrontHP);
        int bhp = motor.getValRight(TsxData.MotorEnum.BackHP);

        int flut = MIDDLE_HEIGHT;
        int blut = MIDDLE_HEIGHT;

        // For example, front 34000 and back 33000 give height 33500 and pitch 500; with both LUT
        // references at MIDDLE_HEIGHT, heightdelta is 33500 - 32768 = 732 and pitchdelta is 500.
        // Math.round on the float halves rounds .5 up, e.g. (3 + 0) / 2f = 1.5 gives 2.
        int height = Math.round((fhp + bhp) / 2f);
        int pitch = Math.round((fhp - bhp) / 2f);
        int heightlut = Math.round((flut + blut) / 2f);
        int pitchlut = Math.round((flut - blut) / 2f);

        int heightdelta = height - heightlut;
        int pitchdelta = pitch - pitchlut;

        // SpinnerRails
        trackingPanel.setRailEnabled(RAIL_H, efhp && ebhp);
        trackingPanel.setRailEnabled(RAIL_P, efhp && ebhp);
        trackingPanel.setRailEnabled(RAIL_AR, ef3dr);
        trackingPanel.setRailEnabled(RAIL_CR, eb3dr);
        trackingPanel.setRailEnabled(RAIL_CL, eb3dl);

        // Values of missing motors are read above but are only written to enabled rails.
        if (efhp && ebhp) {
            trackingPanel.setRailValue(RAIL_H, heightdelta);
            trackingPanel.setRailValue(RAIL_P, pitchdelta);
        }

        if (ef3dr) {
            trackingPanel.setRailValue(RAIL_AR, f3dr);
        }
        if (eb3dr) {
            trackingPanel.setRailValue(RAIL_CR, b3dr);
        }
        if (eb3dl) {
            trackingPanel.setRailValue(RAIL_CL, b3dl);
        }
    }

    private void updateTristateLens() {
        // Both flags on gives selected and both off gives deselected; any mix gives indeterminate.
        boolean selected = tsxInfo.getTsxMetric().isFocusActive() && tsxInfo.getTsxMetric().isIrisActive();
        boolean deselected = !tsxInfo.getTsxMetric().isFocusActive() && !tsxInfo.getTsxMetric().isIrisActive();
        if (!selected && !deselected) {
            tristateCheckBoxLensActiveAll.setIndeterminate();
        } else {
            tristateCheckBoxLensActiveAll.setSelected(selected);
        }
    }

    /**
     * Set the rail movement masks according to the moved rail curves.
     * @param which The rail curve to be updated regarding the related rail.
     */
    private synchronized void applyRails(int which) {
        boolean wasDisabled = updateDisabled;
        // Keeps observer callbacks from pushing motor values back into the rails while the new
        // positions are written; update3d at the end resyncs once.
        updateDisabled = true;
        // The height rail holds an offset, so it is shifted back to an absolute position; for
        // example, rail value -500 gives 32268.
        int height = MIDDLE_HEIGHT + trackingPanel.getRailValue(RAIL_H);
        int pitch = trackingPanel.getRailValue(RAIL_P);
        int valAr = trackingPanel.getRailValue(RAIL_AR);
        int valCr = trackingPanel.getRailValue(RAIL_CR);
        int valCl = trackingPanel.getRailValue(RAIL_CL);

        // update synchronous except when xMove (dragging) is active
        boolean moveAr = ((which & RAIL_MASK_AR) != 0);
        boolean moveCr = ((which & RAIL_MASK_CR) != 0);

        // Coupling applies in modes 1 and 2, and never while the x position is being dragged. The
        // deltas are taken from the current motor values, not from previous rail values.
        if (iaxmodeCombo.getSelectedIndex() > IAX_MODE_FRONT_BACK_INDEX && !trackingPanel.isXmoving()) {
            int oldAr = tsxInfo.getTsxMotor().getValRight(TsxData.MotorEnum.Front3D);
            int oldCr = tsxInfo.getTsxMotor().getValRight(TsxData.MotorEnum.Back3D);

            if (moveAr && !moveCr) {
                // Moving the front rail alone moves the back rail by the same amount; for example,
                // oldAr 6000, oldCr 7000 and a new AR of 6200 give CR 7200.
                valCr = oldCr + (valAr - oldAr);
                which |= RAIL_MASK_CR;
            } else if (iaxmodeCombo.getSelectedIndex() == IAX_MODE_IAX_YAW_INDEX && moveCr && !moveAr) {
                valAr = oldAr - (valCr - oldCr);
                which |= RAIL_MASK_AR;
            }
        }

        if (symmodeCheckbox.isSelected() && rigDefaults != null) {
            // Converts both right rails to millimetres from their null positions. For example,
            // arNull 1000, arSpeed 0.01 and valAr 3000 give 20 mm; crNull 1000, crSpeed 0.01 and
            // valCr 5000 give 40 mm, so the left back rail gets 20 mm, which with clSpeed 0.01 and
            // clNull 2000 is 4000 increments.
            double armm = (valAr - rigDefaults.arNull) * rigDefaults.arSpeed;
            double crmm = (valCr - rigDefaults.crNull) * rigDefaults.crSpeed;

            double clmm = crmm - armm;

            // The left rail is recalculated only when a right 3D rail is part of this update.
            if (0 != (which & (RAIL_MASK_AR | RAIL_MASK_CR))) {
                valCl = (int) (Math.round(clmm / rigDefaults.clSpeed) + rigDefaults.clNull);
                which |= RAIL_MASK_CL;
            }
        }

        if ((which & RAIL_MASK_H) != 0) {
            // A new height narrows the pitch range and a new pitch narrows the height range, since
            // the combined front and back positions must stay inside 0..65535 as computed by
            // HeightPitch.
            tsxInfo.getTsxMotor().setHeightRight(height);
            recalcPitchRange();
        }

        if ((which & RAIL_MASK_P) != 0) {
            tsxInfo.getTsxMotor().setPitchRight(pitch);
            recalcHeightRange();
        }
        if ((which & RAIL_MASK_AR) != 0) {
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, valAr);
        }
        if ((which & RAIL_MASK_CR) != 0) {
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Back3D, valCr);
        }
        if ((which & RAIL_MASK_CL) != 0) {
            tsxInfo.getTsxMotor().setValLeft(TsxData.MotorEnum.Back3D, valCl);
        }

        // The flag is restored before update3d, which would return at once otherwise; when the
        // caller already held the flag, as updateAll does, update3d still returns without changes.
        updateDisabled = wasDisabled;
        update3d(tsxInfo.getTsxMotor());
    }

    private boolean updateIaxMetric(boolean metric) {
        // Returns whether the unit changed; applyIaxMetric converts only in that case.
        boolean changed = (metric != iaxMetric);
        iaxMetric = metric;

        return changed;
    }
//--------------------------------------------------------------------------------

    @Override
    public List<ErrorDefinition> load(WindowStatusStorage loadObject) {
        // The .tlut and .tgui files are searched in the storage's sub directory and matched by
        // base name, ignoring case.
        File file = loadObject.getSubDirectory();
        String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();

        //Get Files with the same name
        File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(new String[]{TRACKING_LUT_EXTENSION, EXTENSION_ADDITIONAL_SETTINGS}));
        File lutFile = null;
        File guiFile = null;
        // Bit sum of what was found: 1 for the LUT file, 2 for the settings file, 3 for both. The
        // loop stops once both are found.
        int filesFound = 0;

        //			See if either files (lut and gui) exist
        for (File f : files) {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
                if (f.getName().toLowerCase().endsWith(TRACKING_LUT_EXTENSION)) {
                    lutFile = f;
                    filesFound += 1;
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
        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        String path = loadObject.getDirectory().getAbsolutePath()
                .concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        String lutPath = path.concat(TRACKING_LUT_EXTENSION);
        String guiPath = path.concat(EXTENSION_ADDITIONAL_SETTINGS);

        int errCode = 0;


        //Inform the user where the load process has failed
        switch (filesFound) {
            // The same error code is used for all three missing-file cases; only the info text
            // naming the missing path differs.
            case 0: {	//both files were not found
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-613);
                tErr.setInfo(path.concat(": *.tlut and : *.tgui"));
                err.add(tErr);
                break;
            }
            case 1: { 	//only the gui file was not found
                ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-613);
                guiErr.setInfo(guiPath);
                err.add(guiErr);
                break;
            }
            case 2: {	//only the lut file was not found
                ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-613);
                lutErr.setInfo(lutPath);
                err.add(lutErr);
                break;
            }
            default:
                break;
        }


        //tries to load in both cases (config file and lut file)
        boolean wasDisabled = updateDisabled;
        // While set, the lens handlers and observer callbacks return early, so the loaded values
        // land in the controls without being sent to the lens. updateAll sends the active flags
        // later when the panel is shown.
        updateDisabled = true;

        // lut file exists
        if (filesFound == 1 || filesFound == 3) {
            LUTFileStorageTracking lfst = new LUTFileStorageTracking();
            lfst.addStorable(this);
            lfst.addStorable(trackingPanel.getGraph());
            try {
                errCode = lfst.loadFromFile(lutFile.getAbsolutePath());
                // An error code is turned into an exception so one catch reports it. A known code
                // is reported as is; an exception with code 0 is reported as -614.
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();		//check if the file is corrupted
                }
                trackingPanel.updateAfterLUTLoad(errCode);

                setupApplied = true;
                // A successful LUT load marks setup as done and switches to the editor card.
                setMainPanel("lut");

            } //error handling: if the file is corrupted or doesn't exist
            catch (Exception e) {
                ErrorDefinition tErr;
                if (errCode == 0) {
                    tErr = ErrorEnum.getErrDefForErrorCode(-614);
                } else {
                    tErr = ErrorEnum.getErrDefForErrorCode(errCode);

                }
                tErr.setInfo(lutPath);
                err.add(tErr);
            } finally {
                // Resets the code so the settings-file branch starts from 0.
                errCode = 0;
            }


        }
        // gui file is used for adjusting the settings, the active tab and the zoompos
        if (filesFound == 2 || filesFound == 3) {
            // if the file is modified or doesn't exist an error will be shown
            try {
                // The settings file restores the A/B selection, the lens values, locks and active
                // flags, and the zoom position.
                errCode = this.loadWizardFromFile(guiFile);
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // wenn die Datei nicht existiert oder korrupt ist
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
     * loads the additional gui settings of the tracking calibration panel
     *
     * @throws IOException if the file cannot be read
     * @return an error code, -20 if the file version is not supported
     */
    private int loadWizardFromFile(File file) throws IOException {
        // Nothing is applied unless [general] holds version "1.000" (any case); otherwise -20 is
        // returned. A file without a [general] section makes get() return null and throws, which
        // load() reports as -614.
        int returnVal = 0;
        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);

        //handles currently the version
        String versionPrint = "1.000";
        if (versionPrint.equalsIgnoreCase(contentMap.get("[general]").get("version"))) {
            //loads the data according to the file
            for (String section : contentMap.keySet()) {//"[sections]"

                Map<String, String> attrMap = contentMap.get(section);

                // A ParseException ends only the current section; the remaining sections are still
                // applied.
                try {
                    for (String attr : attrMap.keySet()) {
                        applyLoadedData(section, attr, attrMap.get(attr));//change the data in the wizard tab accordingly

                    }
                } catch (ParseException pe) {
                    //Error handling:
                    System.err.println("ParseException while loading and trying to set a value to a spinner component");
                }
            }
            returnVal = 0;
        } else {
            returnVal = -20;
        }
        return returnVal;
    }

    /**
     * applies the data of the file to the components of the panel
     *
     * @param section the section to locate the data in the file
     * @param attrName the attribute to locate the data in the file
     * @param value the value which will be changed on the wizard panel (spinner
     * or toggle button)
     * @throws ParseException
     */
    private void applyLoadedData(String section, String attrName, String value) throws ParseException {
        // An empty attribute name is skipped.
        if (attrName.isEmpty()) {
            return;
        } //----------------------------------------------------ACTIVE_SETTING_A_OR_B--------------------------------
        if (section.equalsIgnoreCase(SECTION_ACTIVE_SETTING)) {//->changes the settings to A or B
            if (attrName.equalsIgnoreCase(ATTR_ACTIVE_SETTING)) {
                // "A" in any case selects setting A; any other value selects B. doClick runs the
                // radio's listeners, so settingSelected sends that setting's values.
                if (value.equalsIgnoreCase("A")) {
                    radioSettingA.doClick();
                } else {
                    radioSettingB.doClick();
                }
            } //----------------------------------------------------FOCUS COMPONENTS--------------------------------
        } else if (section.equalsIgnoreCase(SECTION_FOCUS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A)) {
                // Integer.decode accepts decimal and hexadecimal text such as "4096" or "0x1000".
                // Non-numeric text throws NumberFormatException, which reaches the catch in load()
                // instead of the ParseException handler.
                jSpinnerLensFocusA.setValue(Integer.decode(value));
                jSpinnerLensFocusA.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_VALUE_B)) {
                jSpinnerLensFocusB.setValue(Integer.decode(value));
                jSpinnerLensFocusB.commitEdit();
            } else if (attrName.equalsIgnoreCase(ATTR_LOCK)) {
                // setSelected does not fire the toggle's ActionListener, so no A/B sync happens
                // here and the copy buttons are updated only by a later activateLensControls.
                tglLinkFocus.setSelected(Boolean.parseBoolean(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                // The box is clicked only when its state differs from the file, so checkBoxChanged
                // runs only on a real change (and returns early under updateDisabled).
                if (jCheckBoxFocusActive.isSelected() != Boolean.parseBoolean(value)) {
                    jCheckBoxFocusActive.doClick();
                }
            } //----------------------------------------------------IRIS COMPONENTS--------------------------------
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
            } //----------------------------------------------------ZOOMPOSITION COMPONENTS--------------------------------
        } else if (section.equalsIgnoreCase(SECTION_ZOOM)) {
            if (attrName.equalsIgnoreCase(ATTR_ZOOM)) {
                // Restores the editor's zoom position; updateAll later sends it to the metric.
                trackingPanel.setXPosition(Integer.decode(value));
            }
        }
    }

    @Override
    public List<ErrorDefinition> save(String fileName) {
        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();


        //Chek for the right extension of the lut file
        File file = new File(fileName);
        String path = file.getAbsolutePath();
        // The LUT file always gets the .tlut extension, and the settings file name is derived from
        // that path below.
        if (!path.toLowerCase().endsWith(TRACKING_LUT_EXTENSION)) {
            path = path + TRACKING_LUT_EXTENSION;
        }



        //------------------------------------------------------WRITE LUT FILE---------------------
        LUTFileStorageTracking lfst = new LUTFileStorageTracking();
        lfst.addStorable(this);
        lfst.addStorable(trackingPanel.getGraph());
        try {
            lfst.saveToFile(path);
        } //wird eine Exception geworfen, wird diese an den sender weitergeleitet
        catch (IOException ex) {
            // Errors are collected and returned instead of thrown, so the caller gets one list
            // covering both files.
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-615);
            lutErr.setInfo(path);
            err.add(lutErr);
        } catch (Exception e) {
            //wird eine Exception geworfen, wird diese an den sender weitergeleitet
            warnPanel.showWarning(WARN_ID_EXCEPTION, "An unknown Exception occured while trying to write data to file: " + path, "Hide");
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(ErrorEnum.ERROR_UNKNOWN);
            lutErr.setInfo(path);
            err.add(lutErr);
        }

        //----------------------------------------------------WRITE CONFIG FILE---------------------

        IniStyleSettings settings = new IniStyleSettings();
        // This version string must match the one loadWizardFromFile requires.
        settings.setValue("[general]", "version", "1.000");

        // put the selected index from the tab to the settings file
        if (this.getParent() instanceof JTabbedPane) {
            settings.setValue("[general]", "activeTab", String.valueOf(((JTabbedPane) this.getParent()).getSelectedIndex()));
        }

        // put fields to the settings file
        settings.setValue(SECTION_ACTIVE_SETTING, ATTR_ACTIVE_SETTING, radioSettingA.isSelected() ? "A" : "B");

        settings.setValue(SECTION_FOCUS, ATTR_ACTIVE, String.valueOf(jCheckBoxFocusActive.isSelected()));
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_A, String.valueOf(jSpinnerLensFocusA.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_B, String.valueOf(jSpinnerLensFocusB.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_LOCK, String.valueOf(tglLinkFocus.isSelected()));

        settings.setValue(SECTION_IRIS, ATTR_ACTIVE, String.valueOf(jCheckBoxIrisActive.isSelected()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_A, String.valueOf(jSpinnerLensIrisA.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_B, String.valueOf(jSpinnerLensIrisB.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_LOCK, String.valueOf(tglLinkIris.isSelected()));

        settings.setValue(SECTION_ZOOM, ATTR_ZOOM, String.valueOf(trackingPanel.getXPosition()));

        try {
            //Replaces the tlut extension with the tgui extension
            if (path.toLowerCase().endsWith(TRACKING_LUT_EXTENSION)) {
                // Only the ".tlut" suffix, in any case, is replaced.
                path = path.substring(0, path.length() - TRACKING_LUT_EXTENSION.length()) + EXTENSION_ADDITIONAL_SETTINGS;
            }
            // The settings file shares the base name of the LUT file, which load() relies on to
            // find the pair.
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
        // Only the .tlut chooser follows this directory; the .inc chooser keeps its own.
        jfc.setCurrentDirectory(dir);
    }

//==============================================================================
// Optimize LUTs
//==============================================================================
    private void calcOptimization(OptimizerParams params) {
        // Percent becomes motor increments; for example, 2.0 % gives round(2 × 65535 / 100) =
        // 1311.
        int iHeadroom = (int) Math.round(params.headroom * 65535.0 / 100.0);
        int iFootroom = (int) Math.round(params.footroom * 65535.0 / 100.0);

        int armax = getArMax();
        // The lowest AR and CR curve values, lowered by the footroom and clamped at 0, are how far
        // each rail must be able to go down.
        int armin = getArMin() - iFootroom;
        if (armin < 0) {
            armin = 0;
        }
        int crmax = getCrMax();
        int crmin = getCrMin() - iFootroom;
        if (crmin < 0) {
            crmin = 0;
        }

        int varC = rigDefaults.varC;
        int varD = rigDefaults.varD;

        double iocalib = getIoCalibMm();
        double iominim = getIoMinimMm();
        // The minimum interaxial is raised to the rig's minimum and to at least 0 mm before it is
        // turned into rail positions.
        if (iominim < rigDefaults.minimIO) {
            iominim = rigDefaults.minimIO;
        }
        if (iominim < 0.0) {
            iominim = 0.0;
        }

        int ariomin = rigDefaults.mmToIncAbs(iominim, 0);
        int criomin = rigDefaults.mmToIncAbs(iominim, 2);

        // travel the rails can be narrowed by
        int trv_narr_AR = params.minimizeIO && iocalib > 0.0 ? armin - ariomin : 0;
        int trv_narr_CR = params.minimizeIO && iocalib > 0.0 ? crmin - criomin : 0;
        // Both shifts are made equal in millimetres by keeping the smaller one. For example,
        // arSpeed 0.02, crSpeed 0.01, AR gap 1000 and CR gap 1500: CR_calc 2000 exceeds 1500, so
        // AR becomes round(1500 × 0.01 / 0.02) = 750 and both shifts equal 15 mm.
        int trv_narr_CR_calc = (int) Math.round(trv_narr_AR * rigDefaults.arSpeed / rigDefaults.crSpeed);
        int trv_narr_AR_calc = (int) Math.round(trv_narr_CR * rigDefaults.crSpeed / rigDefaults.arSpeed);
        if (trv_narr_CR_calc > trv_narr_CR) {
            trv_narr_AR = trv_narr_AR_calc;
        } else {
            trv_narr_CR = trv_narr_CR_calc;
        }

        // The AR shift in increments, scaled by rail speed and ioMult per 1000, lowers the
        // calibration interaxial to the new minimum.
        double iomin = iocalib - trv_narr_AR * (rigDefaults.arSpeed * rigDefaults.ioMult) / 1000.0;

        // travel the rails can be widened by
        int trv_wide_AR = 65535 - iHeadroom - armax + trv_narr_AR;
        int trv_wide_CR = 65535 - iHeadroom - crmax + trv_narr_CR - (int) (params.maximizeIO * rigDefaults.varC);

        int varB = trv_wide_CR;
        // B is the back rail travel and A its equivalent on the front rail. If A exceeds the front
        // rail's room, A is capped and B recomputed from it.
        int varA = (int) (varB * rigDefaults.crSpeed / rigDefaults.arSpeed);
        if (varA > trv_wide_AR) {
            varA = trv_wide_AR;
            varB = (int) (varA * rigDefaults.arSpeed / rigDefaults.crSpeed);
        }
        if (varB > trv_wide_CR) {
            JOptionPane.showMessageDialog(this, "Internal Error: B>mrt_CR!");
        }

        // The maximum interaxial is the minimum plus the front rail widening in millimetres; a
        // non-positive result falls back to the minimum after a message.
        double iomax = iomin + varA * rigDefaults.arSpeed / 1000.0 * rigDefaults.ioMult;
        if (iomax <= 0.0) {
            JOptionPane.showMessageDialog(this, "Internal Error: iomax <= 0!!");
            iomax = iomin;
        }

        // E and F split 65536 in the ratio of minimum to range; for example, iomin 20 and iomax 80
        // give E = 16384 and F = 49152.
        int varE = (int) (65536.0 * iomin / iomax);
        int varF = (int) (65536.0 * (iomax - iomin) / iomax);

        results.arShift = trv_narr_AR;
        results.crShift = trv_narr_CR;
        results.A = varA;
        results.B = varB;
        results.C = varC;
        results.D = varD;
        results.E = varE;
        results.F = varF;
        results.iominmm = iomin;
        results.iomaxmm = iomax;

        double cMm = rigDefaults.incToMmRel(varC, 2);
        double dMm = rigDefaults.incToMmRel(varD, 3);
        // Minimum convergence distance from the maximum interaxial, the rail distance and the C
        // and D travel in millimetres, offset by cvdNull; it is only displayed in the
        // confirmation.
        results.cvminmm = iomax * rigDefaults.raildistance / (cMm + dMm) + rigDefaults.cvdNull;
    }

    private double getIoCalibMm() {
        // In inch mode the spinner value is converted, e.g. 2.5 inch returns 63.5 mm.
        double valRaw = (Double) setupCalIaxSpinner.getValue();
        if (iaxMetric) {
            return valRaw;
        }
        return valRaw * 25.4;
    }

    private double getIoMinimMm() {
        double valRaw = (Double) setupMinIaxSpinner.getValue();
        if (iaxMetric) {
            return valRaw;
        }
        return valRaw * 25.4;
    }

    private void setIoCalibMm(double ioCalibMm) {
        double valRaw = ioCalibMm;
        // The inverse of getIoCalibMm: millimetres are divided by 25.4 in inch mode before the
        // spinner is set.
        if (!iaxMetric) {
            valRaw /= 25.4;
        }
        setupCalIaxSpinner.setValue(valRaw);
    }

    private void setIoMinimMm(double ioMinimMm) {
        double valRaw = ioMinimMm;
        if (!iaxMetric) {
            valRaw /= 25.4;
        }
        setupMinIaxSpinner.setValue(valRaw);
    }

    private void applyOptimization(int[] ar, int[] cr, int[] cl) {
        TsxConfigControl cfg = tsxInfo.getTsxConfig();
        // The constants are written into both the SPC 5000 configuration and the SPC 7000
        // processing parameters, whatever model is connected. The interaxial limits are stored in
        // inches (mm / 25.4).
        cfg.setValue(Spc5000Config.VARA, results.A);
        cfg.setValue(Spc5000Config.VARB, results.B);
        cfg.setValue(Spc5000Config.VARC, results.C);
        cfg.setValue(Spc5000Config.VARD, results.D);
        cfg.setValue(Spc5000Config.IAX_MAX, results.iomaxmm / 25.4);
        cfg.setValue(Spc5000Config.IAX_MIN, results.iominmm / 25.4);

        Spc7000ProcParams procParams = tsxInfo.getSpc7kChain().getProcParams();
        procParams.setValue(Spc7000Config.RIGCONST_VARA, results.A);
        procParams.setValue(Spc7000Config.RIGCONST_VARB, results.B);
        procParams.setValue(Spc7000Config.RIGCONST_VARC, results.C);
        procParams.setValue(Spc7000Config.RIGCONST_VARD, results.D);
        procParams.setValue(Spc7000Config.RIGCONST_IAXMAX, results.iomaxmm / 25.4);
        procParams.setValue(Spc7000Config.RIGCONST_IAXMIN, results.iominmm / 25.4);

        // Shifts the AR and CR LUT arrays down in place; these are the arrays the conversion and
        // upload steps use next, so the rig receives the shifted curves. The CL array is not
        // changed.
        for (int i = 0; i < ar.length; i++) {
            ar[i] -= results.arShift;
        }
        for (int i = 0; i < cr.length; i++) {
            cr[i] -= results.crShift;
        }
    }

    /**
     * Shows the optimization results and asks the user to confirm them.
     * @return true if the user confirmed
     */
    private boolean confirmOptimization() {
        double inch2mm = 25.4;
        double feet2mm = 12 * inch2mm;

        JPanel resultsPanel = new JPanel();
        resultsPanel.setLayout(new BorderLayout());
        JLabel resultsInfo = new JLabel("The following optimizations have been performed.");
        resultsPanel.add(resultsInfo, BorderLayout.NORTH);

        // Ten rows, filled in order by the row counter: rig, two shifts, min/max interaxial,
        // minimum convergence distance and A to D.
        JTable resultsTable = new JTable(10, 2);
        int row = 0;
        resultsTable.setValueAt("Rig ", row, 0);
        resultsTable.setValueAt(tsxInfo.getRigName(), row, 1);
        row++;
        resultsTable.setValueAt("3D R Front Shift ", row, 0);
        resultsTable.setValueAt(results.arShift, row, 1);
        row++;
        resultsTable.setValueAt("3D R Back Shift ", row, 0);
        resultsTable.setValueAt(results.crShift, row, 1);
        row++;

        // Rounded to one decimal in both units; for example, 63.5 mm is shown as "63.5mm / 2.5in".
        double mm = Math.round(results.iominmm * 10.0) / 10.0;
        double in = Math.round(results.iominmm / inch2mm * 10.0) / 10.0;
        resultsTable.setValueAt("Minimum Interaxial ", row, 0);
        resultsTable.setValueAt(mm + "mm / " + in + "in", row, 1);
        row++;

        mm = Math.round(results.iomaxmm * 10.0) / 10.0;
        in = Math.round(results.iomaxmm / inch2mm * 10.0) / 10.0;
        resultsTable.setValueAt("Maximum Interaxial ", row, 0);
        resultsTable.setValueAt(mm + "mm / " + in + "in", row, 1);
        row++;

        // Metres are rounded to two decimals and feet to one.
        double m = Math.round(results.cvminmm / 1000.0 * 100.0) / 100.0;
        double ft = Math.round(results.cvminmm / feet2mm * 10.0) / 10.0;
        resultsTable.setValueAt("Minimum Conv. Distance ", row, 0);
        resultsTable.setValueAt(m + "m / " + ft + "ft", row, 1);
        row++;

        resultsTable.setValueAt("Var A ", row, 0);
        resultsTable.setValueAt(results.A, row, 1);
        row++;
        resultsTable.setValueAt("Var B ", row, 0);
        resultsTable.setValueAt(results.B, row, 1);
        row++;
        resultsTable.setValueAt("Var C ", row, 0);
        resultsTable.setValueAt(results.C, row, 1);
        row++;
        resultsTable.setValueAt("Var D ", row, 0);
        resultsTable.setValueAt(results.D, row, 1);
        row++;

        resultsPanel.add(resultsTable, BorderLayout.CENTER);

        // Only YES (0) confirms; NO or closing the dialog makes the optimization step throw.
        return 0 == JOptionPane.showConfirmDialog(this, resultsPanel, "Confirm Optimizations", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Defaults for the optimization; createOptimizationStep overwrites every field from the setup
     * card.
     */
    private class OptimizerParams {

        public boolean minimizeIO = true;
        public double headroom = 0.0;
        public double footroom = 0.0;
        public double maximizeIO = 1.0;
    }

    /**
     * Holds the output of calcOptimization for confirmOptimization and applyOptimization. A single
     * instance (results) is overwritten on each run.
     */
    private class OptimizerResults {

        int arShift;
        int crShift;

        double cvminmm;     // only for result
        double iominmm;     // calculated value
        double iomaxmm;     // calculated value

        int A;
        int B;
        int C;
        int D;
        int E;
        int F;
    }

    private javax.swing.ButtonGroup settingBtnGrp;
    private javax.swing.JPanel focusIrisPanel;
    private javax.swing.JPanel lutPanel;
    private javax.swing.JPanel motorsPanel;
    private javax.swing.JPanel pnlSettingA;
    private javax.swing.JPanel pnlSettingB;
    private javax.swing.JPanel restartGroupPanel;
    private javax.swing.JPanel setupPanel;

    public boolean isExpertMode() {
        // Read from the global settings on every call, so a mode change takes effect the next time
        // it is checked.
        return GlobalSettings.isExpertMode("rigcontrol");
    }

    @Override
    public void applyExpertMode() {
        // Hides the expert-only options (symmetric mode, optimization switch and rail mode);
        // acceptSetup forces the rail mode for non-experts.
        boolean expert = isExpertMode();
        settingsLabel.setVisible(expert);
        settingsLabel.setIcon(TsxGUIDefaults.EXPERT_ICON);
        symmodeCheckbox.setVisible(expert);
        setupOptEnaLbl.setVisible(expert);
        setupOptEnaCkb.setVisible(expert);
        symmodeLabel.setVisible(expert);
        iaxmodeCombo.setVisible(expert);
        iaxmodeLabel.setVisible(expert);
    }

    private OptimizerResults results = new OptimizerResults();
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JButton settingsBtn;
    private javax.swing.JButton setupAcceptBtn;
    private javax.swing.JPanel setupOptionsPanel;
    private javax.swing.JButton updateRigBtn;
    private javax.swing.JPanel setupActionsPanel;
    private javax.swing.JLabel setupRigLabel;
    private javax.swing.JPanel setupRigPanel;
    private javax.swing.JLabel setupTwkResLabel;
    private javax.swing.JButton setupAcceptRestartBtn;
    private javax.swing.JPanel setupTwkResPanel;
    private javax.swing.JCheckBox setupOptEnaCkb;
    private javax.swing.JButton setupHeadroomClearBtn;
    private javax.swing.JLabel setupHeadroomUnitLabel;
    private javax.swing.JLabel setupCalIaxLabel;
    private javax.swing.JPanel setupMinIaxPanel;
    private javax.swing.JPanel setupCalIaxPanel;
    private javax.swing.JLabel setupMinIaxLabel;
    private javax.swing.JLabel setupRigInfo;
    private javax.swing.JButton lutLoadFileBtn1;

    private void updateFocusIrisLabels(TsxMetricControl met) {
        // Same labels as at the end of updateLens, but without the updateDisabled check.
        jLabelLensFocusUnit.setText(met.getFocusMetric().toString(3, 2));
        jLabelLensIrisUnit.setText(met.getIrisMetric().toIrisString());
    }

    @Override
    public void quit() {
        trackingPanel.quit();
    }

    private int getCurveMax(int rail) {
        // The curve is sampled at 256 points and the maximum starts at 0, so a curve that is
        // negative everywhere reports 0.
        int[] crv = trackingPanel.getCurve(rail, LUT_SIZE);
        int max = 0;
        for (int i = 0; i < crv.length; i++) {
            if (crv[i] > max) {
                max = crv[i];
            }
        }

        return max;
    }

    private int getCurveMin(int rail) {
        int[] crv = trackingPanel.getCurve(rail, LUT_SIZE);
        // The minimum starts at 65535, so values above that range are reported as 65535.
        int min = 65535;
        for (int i = 0; i < crv.length; i++) {
            if (crv[i] < min) {
                min = crv[i];
            }
        }

        return min;
    }

    /**
     * updates the panel to new arcurve after optimization
     *
     * @param val
     */
    public void moveAr(int val) {
        // Rail index 2 is RAIL_AR; the shift goes to the editor curve, not to the rig.
        trackingPanel.moveCurve(2, val);
    }

    /**
     * updates the panel to new crcurve after optimization
     *
     * @param val
     */
    public void moveCr(int val) {
        // Rail index 3 is RAIL_CR.
        trackingPanel.moveCurve(3, val);
    }

    public int getArMax() {
        return getCurveMax(RAIL_AR);
    }

    public int getArMin() {
        return getCurveMin(RAIL_AR);
    }

    public int getCrMax() {
        return getCurveMax(RAIL_CR);
    }

    public int getCrMin() {
        return getCurveMin(RAIL_CR);
    }

    private void recalcHeightRange() {
        // HeightPitch bounds are absolute, so subtracting MIDDLE_HEIGHT puts them on the height
        // rail's offset scale.
        int p = trackingPanel.getRailValue(RAIL_P);

        int min = HeightPitch.hmin(p, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX) - MIDDLE_HEIGHT;
        int max = HeightPitch.hmax(p, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX) - MIDDLE_HEIGHT;

        trackingPanel.setRailSubRange(RAIL_H, min, max);
    }

    private void recalcPitchRange() {
        int h = trackingPanel.getRailValue(RAIL_H);

        // Here the height offset is made absolute before the pitch bounds are computed.
        int min = HeightPitch.pmin(h + MIDDLE_HEIGHT, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX);
        int max = HeightPitch.pmax(h + MIDDLE_HEIGHT, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX);

        trackingPanel.setRailSubRange(RAIL_P, min, max);
    }

    private void enableButtons() {
        setButtonsEnabled(true);
    }

    private void disableButtons() {
        setButtonsEnabled(false);
    }

    private void setButtonsEnabled(boolean enabled) {
        // Used by loadListener to block the load and store buttons while a worker runs.
        lutLoadBtn.setEnabled(enabled);
        lutStoreBtn.setEnabled(enabled);
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
        lutLoadRawBtn.setEnabled(enabled);

        settingsBtn.setEnabled(enabled);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Ignores notifications while the panel fills its own controls or is not on screen;
        // updateAll catches up when the panel is shown again.
        if (updateDisabled || !this.isVisible() || !this.isShowing()) {
            return;
        }

        // Motor changes move the rails, metric changes refresh zoom position, lens values, enabled
        // states and labels, and any configuration map change re-runs applyConfig.
        if (observable instanceof TsxMotorControl && this.isVisible()) {
            TsxMotorControl mctl = (TsxMotorControl) observable;
            update3d(mctl);
        } else if (observable instanceof TsxMetricControl) {
            TsxMetricControl met = (TsxMetricControl) observable;
            if (!updateDisabled) {
                trackingPanel.setXPosition(met.getZoomValue());
            }

            updateLens(met);
            activateLensControls();
            updateFocusIrisLabels(met);
        } else if (observable instanceof AbstractFieldMap) {
            applyConfig();
        }
    }

    private void updateAll() {
        // The flag stays set for the whole sequence, so observer callbacks triggered by these
        // setters do not feed back into the controls.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        // set motor state
        if (setupApplied) {
            tsxInfo.getTsxMotor().setZoomActive(false);
            tsxInfo.getTsxMetric().setZoomActive(true);
            tsxInfo.getTsxMetric().setConvergenceActive(false);
            tsxInfo.getTsxMetric().setInteraxialActive(false);
            tsxInfo.getTsxMotor().setCvIoActive(true);

            tsxInfo.getTsxMotor().setHpActive(true);

            // apply the zoom position of the tracking panel
            tsxInfo.getTsxMetric().setZoomValue(trackingPanel.getXPosition());

            // send limit override
            tsxInfo.getTsxMetric().setLimitOverride(true);

            // apply active state from checkboxes (f/i)
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        }

        activateLensControls();

        // Refreshes rig info and warnings before the rails are sent.
        applyConfig();
        // move all rails to the current rail values
        applyRails(0xffff);

        updateDisabled = wasDisabled;
    }

    /**
     * Any property change on the info collection re-reads the configuration.
     */
    private PropertyChangeListener pcl = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            applyConfig();
        }
    };

    //==============================================================================
    // Reads the Tracking LUTs from the rig
    //==============================================================================
    /**
     * Reads the Tracking LUTs from the rig, calculates the 5 graphs und renders
     * them.
     */
    private void download(boolean rawMode) {
        // The steps fill these arrays in queue order, and the set-curves step runs last, after
        // every download.
        int[] fr3dr = new int[LUT_SIZE];
        int[] br3dr = new int[LUT_SIZE];
        int[] br3dl = new int[LUT_SIZE];

        int[] frhp = new int[LUT_SIZE];		// direct from SPC
        int[] brhp = new int[LUT_SIZE];		// direct from SPC
        int[] frfl = new int[LUT_SIZE];
        int[] brfl = new int[LUT_SIZE];

        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            return;
        }

        int pageFrhp, pageBrhp, pageFr3dr, pageBr3dr, pageBr3dl, pageFrfl, pageBrfl;
        boolean invert;

        // Both models use the same seven LUTs under different pages. Only the SPC 5000 downloads
        // the flatness LUTs with the invert flag set.
        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                pageFrhp = LegacyLutEnum.PAGE_HP_FRONT_ZOOM_TELE.getPage();
                pageBrhp = LegacyLutEnum.PAGE_HP_BACK_ZOOM_TELE.getPage();
                pageFr3dr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
                pageBr3dr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
                pageBr3dl = LegacyLutEnum.PAGE_CVL_ZOOM_TELE.getPage();
                pageFrfl = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBrfl = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
                invert = true;
                break;
            case SPC_7000:
                pageFrhp = LutEnum.TRACKING_HPF.getPage();
                pageBrhp = LutEnum.TRACKING_HPR.getPage();
                pageFr3dr = LutEnum.TRACKING_AR.getPage();
                pageBr3dr = LutEnum.TRACKING_CR.getPage();
                pageBr3dl = LutEnum.TRACKING_CL.getPage();
                pageFrfl = LutEnum.FLATNESS_HPF.getPage();
                pageBrfl = LutEnum.FLATNESS_HPR.getPage();
                invert = false;
                break;
            default:
                System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
                return;
        }

        //servicechain download starten
        SpcLoadSwingWorker download = tsxInfo.createSpcLoadSwingWorker();
        download.addDownloadLutSteps("H/P front rail tracking LUT...", pageFrhp, frhp, false, 1024 * 4);
        download.addDownloadLutSteps("H/P back rail tracking LUT...", pageBrhp, brhp, false, 1024 * 4);
        download.addDownloadLutSteps("3D right front rail tracking LUT...", pageFr3dr, fr3dr, false, 1024 * 4);
        download.addDownloadLutSteps("3D right back rail tracking LUT...", pageBr3dr, br3dr, false, 1024 * 4);
        download.addDownloadLutSteps("3D left back rail tracking LUT...", pageBr3dl, br3dl, false, 1024 * 4);
        download.addDownloadLutSteps("H/P front rail flatness LUT...", pageFrfl, frfl, invert, 1024 * 4);
        download.addDownloadLutSteps("H/P back rail flatness LUT...", pageBrfl, brfl, invert, 1024 * 4);
        // In raw mode the flatness LUTs are downloaded but not applied; reconstruct is requested
        // only for downloads.
        download.add(createSetCurvesStep("Set curves according to LUTs...", rawMode, true, frhp, brhp, fr3dr, br3dr, br3dl, frfl, brfl));
        // Disables the buttons while the worker runs and re-enables them when it is done.
        download.addPropertyChangeListener(loadListener);
        download.execute();
    }

    private void uploadConfig() {
        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            return;
        }

        SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();

        //upload configurations to SPC
        tsxInfo.addConfigUpload(upload, false);

        //add loadListener
        upload.addPropertyChangeListener(loadListener);
        // Queues only the configuration upload, reporting through the same listener.
        upload.execute();
    }

    /**
     * Updates LUTs in the SPC according to the tracking panel.
     */
    public void uploadLuts() {
        // Uploads without an extra progress listener.
        uploadLuts(null);
    }

    /**
     * Updates LUTs in the SPC according to the tracking panel.
     *
     * @param progressListener PropertyChangeListener to notify about the rogress
     * of the tracking LUT upload. May be null if not needed.
     */
    public void uploadLuts(PropertyChangeListener progressListener) {

        int[] height = new int[LUT_SIZE];
        int[] pitch = new int[LUT_SIZE];
        int[] frfl = new int[LUT_SIZE];
        int[] brfl = new int[LUT_SIZE];
        int[] frhp = new int[LUT_SIZE];
        int[] brhp = new int[LUT_SIZE];
        int[] fr3dr = new int[LUT_SIZE];
        int[] br3dr = new int[LUT_SIZE];
        int[] br3dl = new int[LUT_SIZE];

        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            return;
        }

        int pageFrhp, pageBrhp, pageFr3dr, pageBr3dr, pageBr3dl, pageFrfl, pageBrfl;
        boolean invert;

        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                pageFrhp = LegacyLutEnum.PAGE_HP_FRONT_ZOOM_TELE.getPage();
                pageBrhp = LegacyLutEnum.PAGE_HP_BACK_ZOOM_TELE.getPage();
                pageFr3dr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
                pageBr3dr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
                pageBr3dl = LegacyLutEnum.PAGE_CVL_ZOOM_TELE.getPage();
                pageFrfl = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBrfl = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
                invert = true;
                break;
            case SPC_7000:
                pageFrhp = LutEnum.TRACKING_HPF.getPage();
                pageBrhp = LutEnum.TRACKING_HPR.getPage();
                pageFr3dr = LutEnum.TRACKING_AR.getPage();
                pageBr3dr = LutEnum.TRACKING_CR.getPage();
                pageBr3dl = LutEnum.TRACKING_CL.getPage();
                pageFrfl = LutEnum.FLATNESS_HPF.getPage();
                pageBrfl = LutEnum.FLATNESS_HPR.getPage();
                invert = false;
                break;
            default:
                System.err.println("Unknown or unsupported SPC Model: " + tsxInfo.getSpcModel());
                return;
        }

        //Check if the rig is supported
        boolean performOptimization = (rigDefaults != null) && setupOptEnaCkb.isSelected();

        //upload luts to spc
        SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();

        // rescan chain and processing parameters before the upload
        if (tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {

            // The chain is refreshed synchronously before anything is queued. On failure a warning
            // is shown and nothing is uploaded.
            try {
                tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
            } catch (Exception ex) {
                warnPanel.showWarning(WARN_ID_EXCEPTION, "Error while updating chain parameters. Please check or retry.", "Hide");
                return;
            }

        }

        tsxInfo.addChainScan(upload, DaisyAddress.motorControlSPCAddress());
        tsxInfo.addProcParamsDownload(upload);
        // The flatness LUTs are downloaded first, because the conversion step corrects the H/P
        // positions with them.
        upload.addDownloadLutSteps("H/P front rail flatness LUT...", pageFrfl, frfl, invert, 1024 * 4);
        upload.addDownloadLutSteps("H/P back rail flatness LUT...", pageBrfl, brfl, invert, 1024 * 4);

        // The curves are copied when this step runs, not when it is queued.
        upload.add(createGetLutsStep("Get LUTs from graphs", height, pitch, fr3dr, br3dr, br3dl));
        // If the user declines the optimization, the step throws and the worker handles it as a
        // failed step.
        if (performOptimization) {
            upload.add(createOptimizationStep("Optimizing LUTs...", fr3dr, br3dr, br3dl));
        }
        upload.add(createConversionStep("Converting LUTs...", height, pitch, frfl, brfl, frhp, brhp, fr3dr, br3dr));

        //check if the informations are sended to all SPC
        boolean toAll = MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"), "lutToAllSpcs", false);
        List<DaisyDeviceDescriptor> devs = null;
        if (toAll && tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
            devs = DaisyCopyUtils.getDevicesByKind(2, tsxInfo.getSpc7kChain().getDevices());

            // Without a device list the method returns before execute, so nothing is uploaded.
            if (devs == null) {
                return;
            }
            for (DaisyDeviceDescriptor ddd : devs) {
                int globalPart = ddd.getGlobalDaisyAddressPart();
                DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);

                upload.add7000ChainUploadLutSteps("Uploading H/P front rail tracking LUT to SPC number " + String.valueOf(globalPart) + " ...", daisyAddr, pageFrhp, frhp, false);
                upload.add7000ChainUploadLutSteps("Uploading H/P back rail tracking LUT to SPC number " + String.valueOf(globalPart) + " ...", daisyAddr, pageBrhp, brhp, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D right front rail tracking LUT to SPC number " + String.valueOf(globalPart) + " ...", daisyAddr, pageFr3dr, fr3dr, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D right back rail tracking LUT to SPC number " + String.valueOf(globalPart) + " ...", daisyAddr, pageBr3dr, br3dr, false);
                upload.add7000ChainUploadLutSteps("Uploading 3D left back rail tracking LUT to SPC number " + String.valueOf(globalPart) + " ...", daisyAddr, pageBr3dl, br3dl, false);

            }
        } else {
            upload.addUploadLutSteps("H/P front rail tracking LUT...", pageFrhp, frhp, false);
            upload.addUploadLutSteps("H/P back rail tracking LUT...", pageBrhp, brhp, false);
            upload.addUploadLutSteps("3D right front rail tracking LUT...", pageFr3dr, fr3dr, false);
            upload.addUploadLutSteps("3D right back rail tracking LUT...", pageBr3dr, br3dr, false);
            upload.addUploadLutSteps("3D left back rail tracking LUT...", pageBr3dl, br3dl, false);
        }

        // Each targeted SPC 7000 gets its calibration rig set from its rig index and its tracking
        // tweak cleared.
        switch (tsxInfo.getSpcModel()) {
            case SPC_7000:
                if (toAll) {
                    if (devs == null) {
                        return;
                    }
                    for (DaisyDeviceDescriptor ddd : devs) {
                        int globalPart = ddd.getGlobalDaisyAddressPart();
                        upload.add(createSetRigStep("Setting Rig Info...", globalPart));
                        upload.add(createClearTrackingTweakStep("Clearing 2 Point Tracking...", globalPart));
                        tsxInfo.getSpc7kChain().createProcParamsMapUpload(upload, globalPart, false, true);
                    }
                } else {
                    upload.add(createSetRigStep("Setting Rig Info...", 2));
                    upload.add(createClearTrackingTweakStep("Clearing 2 Point Tracking...", 2));
                }
                break;
            default:
                break;
        }

        // With upload to all, processing parameters were already queued per device in the loop
        // above.
        if (!toAll) {
            tsxInfo.addProcParamsUpload(upload, false, true);
        }

        // Finally the editor shows what was sent: the flatness that conversion took out is added
        // back, so height and pitch return to their edited values, while optimized AR and CR
        // appear shifted.
        upload.add(createSetCurvesStep("Set curves according to LUTs...", false, false, frhp, brhp, fr3dr, br3dr, br3dl, frfl, brfl));

        upload.addPropertyChangeListener(loadListener);
        if (progressListener != null) {
            upload.addPropertyChangeListener(progressListener);
        }
        upload.execute();
    }

    private PropertyChangeListener loadListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
            // Only the worker's state property matters; progress events are ignored.
            if (!"state".equalsIgnoreCase(evt.getPropertyName())) {
                return;
            }

            if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                // disable buttons
                disableButtons();
            } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                // enable buttons
                enableButtons();
            }
        }
    };

    private AbstractSpcLoadStep createSetCurvesStep(String name, final boolean rawMode, final boolean reconstruct, final int[] frhp, final int[] brhp, final int[] fr3dr, final int[] br3dr, final int[] br3dl, final int[] frfl, final int[] brfl) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                int[] height = new int[LUT_SIZE];
                int[] pitch = new int[LUT_SIZE];

                for (int i = 0; i < LUT_SIZE; i++) {
                    int ar = fr3dr[i];
                    int cr = br3dr[i];

                    // Outside raw mode, the flatness deviation at each rail position is added to
                    // the downloaded H/P values in place; for example, front 33000 with flatness
                    // 32868 at that AR becomes 33000 + (32868 - 32768) = 33100.
                    if (!rawMode) {
                        int fr = (int) Math.round(Utils.curveInterpolate(frfl, ar, 0, 65535));
                        int br = (int) Math.round(Utils.curveInterpolate(brfl, cr, 0, 65535));

                        frhp[i] = frhp[i] + (fr - 32768);
                        brhp[i] = brhp[i] + (br - 32768);
                    }

                    // Height and pitch are half the sum and half the difference of the centred
                    // positions; integer division truncates toward zero, e.g. a sum of -3 gives
                    // -1.
                    height[i] = ((frhp[i] - 32768) + (brhp[i] - 32768)) / 2;
                    pitch[i] = ((frhp[i] - 32768) - (brhp[i] - 32768)) / 2;
                }

                trackingPanel.setCurve(RAIL_H, height);
                trackingPanel.setCurve(RAIL_P, pitch);
                trackingPanel.setCurve(RAIL_AR, fr3dr);
                trackingPanel.setCurve(RAIL_CR, br3dr);
                trackingPanel.setCurve(RAIL_CL, br3dl);

                // Nodes are reconstructed only on download and only when the global option allows
                // it.
                if (reconstruct && GlobalSettings.isReconstructNodesEnabled()) {
                    trackingPanel.reconstructNodes();
                }
            }
        };
    }

    private AbstractSpcLoadStep createGetLutsStep(String name, final int[] height, final int[] pitch, final int[] fr3dr, final int[] br3dr, final int[] br3dl) {
        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                // Copies into the caller's arrays, which the later optimization and conversion
                // steps read and modify.
                Utils.copyArray(trackingPanel.getCurve(RAIL_H, LUT_SIZE), height);
                Utils.copyArray(trackingPanel.getCurve(RAIL_P, LUT_SIZE), pitch);
                Utils.copyArray(trackingPanel.getCurve(RAIL_AR, LUT_SIZE), fr3dr);
                Utils.copyArray(trackingPanel.getCurve(RAIL_CR, LUT_SIZE), br3dr);
                Utils.copyArray(trackingPanel.getCurve(RAIL_CL, LUT_SIZE), br3dl);
            }
        };
    }

    private AbstractSpcLoadStep createOptimizationStep(String name, final int[] fr3dr, final int[] br3dr, final int[] br3dl) {

        // maximize factor for each maximum interaxial mode (safe, balanced, aggressive)
        double[] maximizerParams = new double[]{1.0, 0.5, 0.0};

        final OptimizerParams params = new OptimizerParams();
        // The parameters are read from the setup card when the step is created, not when it runs.
        params.minimizeIO = (setupMinIAxModeCombo.getSelectedIndex() == 0);
        params.headroom = (Double) setupHeadroomSpinner.getValue();
        params.footroom = params.headroom;
        // The combo index selects the factor: Safe 1.0, Balanced 0.5, Aggressive 0.0.
        params.maximizeIO = maximizerParams[setupMaxIAxCombo.getSelectedIndex()];

        return new AbstractSpcLoadStep(name) {
            @Override
            public void perform() throws Exception {
                calcOptimization(params);
                if (confirmOptimization()) {
                    applyOptimization(fr3dr, br3dr, br3dl);
                } else {
                    throw new UploadException("User cancelled");
                }
            }
        };
    }

    private AbstractSpcLoadStep createConversionStep(String name, final int[] height, final int[] pitch, final int[] frfl, final int[] brfl, final int[] frhp, final int[] brhp, final int[] fr3dr, final int[] br3dr) {
        return new AbstractSpcLoadStep(name) {

            @Override
            public void perform() throws Exception {
                // height, pitch -> front, back hpos
                for (int i = 0; i < LUT_SIZE; i++) {
                    // Front = middle + height + pitch, back = middle + height - pitch; for
                    // example, height 1000 and pitch 200 give 33968 and 33568. Unlike
                    // storeToIncFile, no clipping is applied here.
                    frhp[i] = MIDDLE_HEIGHT + height[i] + pitch[i];
                    brhp[i] = MIDDLE_HEIGHT + height[i] - pitch[i];
                }

                // ar, cr -> flatness -> front, back hpos
                for (int i = 0; i < LUT_SIZE; i++) {
                    int ar = fr3dr[i];
                    int cr = br3dr[i];
                    int fr = (int) Math.round(Utils.curveInterpolate(frfl, ar, 0, 65535));
                    int br = (int) Math.round(Utils.curveInterpolate(brfl, cr, 0, 65535));

                    // The flatness deviation at each rail position is subtracted; a front flatness
                    // of 32868 lowers 33968 to 33868. This is the inverse of the addition in
                    // createSetCurvesStep.
                    frhp[i] = frhp[i] - (fr - 32768);
                    brhp[i] = brhp[i] - (br - 32768);
                }
            }
        };
    }

    /**
     * returns the actual lutvalue at the moment for one lut on a specific zoom
     * position
     *
     * @param rail rail, which lutvalue is wanted
     * @param zoom zoomposition of the lutvalue
     * @return the lutvalue
     */
    public int getLutValue(int rail, int zoom) {

        // Evaluates the editor's spline for the rail at the zoom position and rounds to the
        // nearest integer.
        return (int) Math.round(trackingPanel.getGraph().getSplineY(rail, zoom));
    }

    private AbstractSpcLoadStep createSetRigStep(String name, final int globalAddress) {
        return new AbstractSpcLoadStep(name) {

            @Override
            public void perform() throws Exception {
                Spc7000ProcParams proc = tsxInfo.getSpc7kChain().getProcParams(globalAddress);
                // Devices without processing parameters are skipped; otherwise the calibration rig
                // is set to the current rig index.
                if (proc != null) {
                    int rig = (int) proc.getValue(Spc7000Config.RIGINDEX);
                    proc.setValue(Spc7000Config.CALIBRIG, rig);
                }
            }
        };
    }

    private AbstractSpcLoadStep createClearTrackingTweakStep(String name, final int globalAddress) {
        return new AbstractSpcLoadStep(name) {

            @Override
            public void perform() throws Exception {
                Spc7000ProcParams proc = tsxInfo.getSpc7kChain().getProcParams(globalAddress);
                // Clears the tracking tweak of the addressed device, so old two-point corrections
                // do not apply to the new LUTs.
                proc.clearTrackingTweak();
            }
        };
    }
}
