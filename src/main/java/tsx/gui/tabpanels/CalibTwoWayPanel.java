/*
 * Provides a Swing tab panel for editing, tweaking, saving and uploading a two-way lens matching
 * LUT for one chosen lens motor, with the other two lens axes shown as upper and lower rail
 * controls. Editor and control changes become motor and metric values on the shared
 * TsxInfoCollection, and updateAutoTracking recomputes rig positions after each such change. The
 * panel observes that collection and reacts only while visible; updateDisabled suppresses feedback
 * while it pushes its own state. LUTs reach the rig as ordered SpcLoadSwingWorker steps, and reach
 * disk as a LUT file plus a sibling INI-style GUI file.
 */
package tsx.gui.tabpanels;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.Utils;
import com.j3d.gui.components.RailControl;
import com.j3d.rig.RigDefaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStorage;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.Spc7kTwoWayLut;
import tsx.calibration.TsxData.MetricEnum;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxTwoWayLut;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.gui.panels.LensMatchTweakPanel;
import tsx.gui.panels.TwoWayLutEditorPanel;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.TsxConstants;
import tsx.utility.VisibilityListener;
import tsx.wizard.framework.utility.WizardLoadableStorablePanel;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * TSX Panel for Lens Matching Calibration. This Panel allows to create or tweak
 * a lens matching LUT.
 *
 */
public final class CalibTwoWayPanel extends JPanel implements Observer, WizardLoadableStorablePanel, Configurable, WizardStepDoneCapable, PropertyChangeListener, ExpertModeCapable {

    /**
     * The extensions for lens matching LUT files.
     */
    public static final String DEFAULT_EXTENSION_FOCUS = "mflut";
    /**
     * Each lens motor has its own LUT extension and matching GUI-settings extension, chosen from
     * twowayMotor by getCurrentFileExtension and getCurrentGuiExtension. Saving derives the GUI
     * file name by swapping the LUT extension for the GUI one, so each pair must stay in step.
     */
    public static final String EXTENSION_ADDITIONAL_SETTINGS_FOCUS = "mfgui";
    public static final String DEFAULT_EXTENSION_IRIS = "milut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_IRIS = "migui";
    public static final String DEFAULT_EXTENSION_ZOOM = "mzlut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_ZOOM = "mzgui";


    /**
     * Legacy extensions shared by all three motors; they are still accepted when loading and
     * offered as a second chooser filter, while saving appends the motor-specific extension
     * whenever the chosen name lacks it.
     */
    public static final String DEFAULT_EXTENSION_OLD = "zlut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_OLD = "zgui";
    public final static String DEFAULT_EXTENSION_DESCRIPTION_OLD = "2way LUT - TAKE CARE -> can be Focus, Iris or Zoom LUT (*.zlut)";

    /**
     * Default SPC setting used by Lens Matching
     */
    private static final int SPC_DEFAULT_SETTING_NUMBER = 0;

    /**
     * Section and key names of the GUI settings file written by save and read back by
     * applyLoadedData. The focus section holds the upper rail control and the iris section the
     * lower one, whichever metrics those rows currently show.
     */
    private static final String SECTION_ACTIVE_SETTING = "[activeSetting]";
    private static final String SECTION_FOCUS = "[focus]";
    private static final String SECTION_IRIS = "[iris]";
    private static final String SECTION_CAM_CONTROL = "[camcontrol]";
    private static final String SECTION_ALIGN_TWEAK = "[alignTweak]";
    private static final String ATTR_VALUE_A = "valueA";
    private static final String ATTR_VALUE_B = "valueB";
    private static final String ATTR_CAM_LEFT = "camL";
    private static final String ATTR_CAM_RIGHT = "camR";
    private static final String ATTR_ALIGN_HOR = "alignHor";
    private static final String ATTR_ALIGN_VERT = "alignVert";
    private static final String ATTR_USE_TRACKING = "useTracking";
    private static final String ATTR_LOCK = "lock";
    private static final String ATTR_ACTIVE = "active";
    private static final String ATTR_ACTIVE_SETTING = "activeSetting";


    /**
     * True while this panel is itself pushing state into the motor and metric controls; update,
     * updateLens and applyActiveCheckbox then return early, so observer callbacks triggered by
     * those writes do not feed values back into the widgets mid-change.
     */
    private boolean updateDisabled;
    /**
     * Null until setTsxInfo is called; handlers such as lensValueChanged and activateLensControls
     * use it directly, so setTsxInfo must run before the user works with the panel.
     */
    private TsxInfoCollection tsxInfo;
    /**
     * Its X and Y positions are the left and right values of the two-way motor; its property
     * events are translated in createEditorPanel.
     */
    private TwoWayLutEditorPanel twoWayPanel;
    /**
     * Rebuilt by createFileChooser whenever the motor changes and after every save dialog, because
     * the save path replaces all filters with the single motor-specific one.
     */
    private TFCCFileChooser jfc;
    /**
     * setTwowayMotor keeps the upper and lower metrics as the two lens axes other than
     * twowayMotor, e.g. iris gives focus above and zoom below.
     */
    private MetricEnum upperMotor = MetricEnum.Focus;
    private MetricEnum lowerMotor = MetricEnum.Iris;
    private MotorEnum twowayMotor = MotorEnum.Zoom;
    /**
     * When null, the handlers skip their wizard step-done checks.
     */
    private WizardStepDone wizStepDone;
    private VisibilityListener visibListener;
    /**
     * When null, auto-tracking is unavailable and updateAutoTracking hides its checkbox and link
     * label.
     */
    private CalibTrackingPanel trackingPanel;

    /**
     * Creates a new instance of CalibTwoWayPanel
     */
    public CalibTwoWayPanel() {
        // Components must exist first, since setTwowayMotor updates labels, the delta bar and the
        // editor border. It can run before createEditorPanel because updateAll returns at once
        // while tsxInfo is still null.
        initComponents();
        applyExpertMode();
        tweakPanel.setTweakMode(LensMatchTweakMode.BothEyes);
        setTwowayMotor(MotorEnum.Zoom);
        hideWarning();
        createFileChooser();
        createEditorPanel();
        createKeyBindings();
        // onShow and onHide are field initializers, which Java runs before the constructor body,
        // so both are already assigned when handed to the VisibilityListener here.
        visibListener = new VisibilityListener(this, onShow, onHide);
        initAutoTrackLabelListeners();
        lutLoadBtn.setVisible(false);
    }

    /**
     * HorChange and VertChange carry new left and right values for the two-way motor, node-editing
     * events feed the wizard step tracker, and the showWarningMess and hideWarningMess events
     * drive the yellow warning strip.
     */
    private void createEditorPanel() {
        twoWayPanel = new TwoWayLutEditorPanel();
        editorPanel.add(twoWayPanel);
        twoWayPanel.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("HorChange")) {
                    tsxInfo.getTsxMotor().setValLeft(twowayMotor, (Integer) evt.getNewValue());
                    // The left value also reruns tracking because getAutoTrackZoom reads the left
                    // zoom value when zoom is the edited motor.
                    updateAutoTracking();
                    if (wizStepDone != null) {
                        checkToFireStepDoneEvent("leftCamControl");
                    }
                } else if (evt.getPropertyName().equalsIgnoreCase("VertChange")) {
                    tsxInfo.getTsxMotor().setValRight(twowayMotor, (Integer) evt.getNewValue());
                    if (wizStepDone != null) {
                        checkToFireStepDoneEvent("rightCamControl");
                    }
                } else if (evt.getPropertyName().equalsIgnoreCase("clearAll")
                        || evt.getPropertyName().equalsIgnoreCase("selectNext")
                        || evt.getPropertyName().equalsIgnoreCase("addNode")) {
                    if (wizStepDone != null) {
                        // For node-editing events the new value is the step name passed to the
                        // wizard tracker.
                        checkToFireStepDoneEvent((String) evt.getNewValue());
                    }
                } else if (evt.getPropertyName().startsWith("showWarningMess")) {
                    Object o = evt.getNewValue();
                    if (o != null && o instanceof JButton) {
                        // The warning text is what follows the first '#' in the property name,
                        // e.g. "showWarningMess#Too few nodes" shows "Too few nodes"; a JButton
                        // sent as the new value is placed beside the text as an action.
                        showWarning(evt.getPropertyName().split("#", 2)[1], (JButton) o);
                    } else {
                        showWarning(evt.getPropertyName().split("#", 2)[1], null);
                    }
                } else if (evt.getPropertyName().startsWith("hideWarningMess")) {
                    hideWarning();
                }
            }
        });
    }

    /**
     * Creates a new file chooser configuration.
     */
    private void createFileChooser() {
        // The motor-specific filter is added first and made the default; the legacy filter is
        // added after it so older files can still be opened.
        jfc = new TFCCFileChooser("lut");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileFilter filter = createFileFilter();
        jfc.addChoosableFileFilter(filter);

        FileFilter defFilter = filter;

          filter  = new FileNameExtensionFilter(DEFAULT_EXTENSION_DESCRIPTION_OLD, DEFAULT_EXTENSION_OLD);
        jfc.addChoosableFileFilter(filter);

        jfc.setFileFilter(defFilter);
    }

    /**
     * Creates a file filter used by the file chooser.
     * @return The file filter to use.
     */
    private FileFilter createFileFilter() {
        // The description starts with the motor's toString text and the filter accepts only the
        // current LUT extension, e.g. *.mzlut for zoom.
        String extension = getCurrentFileExtension();
        return new FileNameExtensionFilter(getTwowayMotor().toString()
                + " - Lens Matching file (*." + extension + ")", extension);
    }


    /**
     * Convenience method returning an array containing all creatable file extensions.
     * @return An array containing the file extensions of the currently used lens
     * matching motor.
     */
    private String[] getCurrentFileExtensions() {
        // Lists the current motor's LUT and GUI extensions followed by both legacy ones, so the
        // directory scan in load finds current and legacy files alike.
        if (getTwowayMotor() == MotorEnum.Focus) {
            return new String[]{DEFAULT_EXTENSION_FOCUS, EXTENSION_ADDITIONAL_SETTINGS_FOCUS,
                                DEFAULT_EXTENSION_OLD, EXTENSION_ADDITIONAL_SETTINGS_OLD};
        }
        else if (getTwowayMotor() == MotorEnum.Iris) {
            return new String[]{DEFAULT_EXTENSION_IRIS, EXTENSION_ADDITIONAL_SETTINGS_IRIS,
                                DEFAULT_EXTENSION_OLD, EXTENSION_ADDITIONAL_SETTINGS_OLD};
        }
        else {
            return new String[]{DEFAULT_EXTENSION_ZOOM, EXTENSION_ADDITIONAL_SETTINGS_ZOOM,
                                DEFAULT_EXTENSION_OLD, EXTENSION_ADDITIONAL_SETTINGS_OLD};
        }
    }

    /**
     * Convenience method returning the currently used file extension for LUT files.
     * @return The file extension of the used lens matching motor
     */
    private String getCurrentFileExtension() {
        // Any motor other than focus or iris falls through to the zoom extension.
        String extension = "";
        if (getTwowayMotor() == MotorEnum.Focus)
            extension = DEFAULT_EXTENSION_FOCUS;
        else if (getTwowayMotor() == MotorEnum.Iris)
            extension = DEFAULT_EXTENSION_IRIS;
        else
            extension = DEFAULT_EXTENSION_ZOOM;

        return extension;
    }

    /**
     * Convenience method returning the currently used file extension for GUI files.
     * @return The file extension of the used lens matching motor
     */
    private String getCurrentGuiExtension() {
        // Same fallback as the LUT extension: anything other than focus or iris yields the zoom
        // GUI extension.
        String extension = "";
        if (getTwowayMotor() == MotorEnum.Focus) {
			extension = EXTENSION_ADDITIONAL_SETTINGS_FOCUS;
		} else if (getTwowayMotor() == MotorEnum.Iris) {
			extension = EXTENSION_ADDITIONAL_SETTINGS_IRIS;
		} else
            extension = EXTENSION_ADDITIONAL_SETTINGS_ZOOM;

        return extension;
    }


    /**
     * Initialized the listeners that make it possible to jump to the tracking panel
     * by clicking on the tracking label.
     */
    private void initAutoTrackLabelListeners() {
        // A click asks the host, through a "Tracking" property change, to switch to the tracking
        // page; entering and leaving the label swaps the cursor.
        autoTrackLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                firePropertyChange("Tracking", null, null);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setMouseOverCursor(true, e.getLocationOnScreen());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setMouseOverCursor(false, e.getLocationOnScreen());
            }
        });
    }

    /**
     * Changes the cursor to the hand cursor when the mouse enters the auto-track
     * label and back to the default cursor when it leaves the label.
     * @param entered Tells if the mouse just entered the display area or left it
     * @param point The screen location of the mouse.
     */
    private void setMouseOverCursor(boolean entered, Point point) {
        if (entered) {
            // A showing glass pane would cover the label, so the cursor is set there; otherwise it
            // is set on the label itself.
            Component c = getRootPane().getGlassPane();
            if (c == null || !c.isShowing()) {
                c = autoTrackLabel;
            }
            c.setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            Component c = getRootPane().getGlassPane();
            if (c == null || !c.isShowing()) {
                c = autoTrackLabel;
            }
            c.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * While the panel is shown, the three parameters registered in setTsxInfo are put on the
     * communication update list and the rig state is refreshed. It does nothing before tsxInfo is
     * set or after quit has cleared visibListener.
     */
    private Runnable onShow = new Runnable() {

        public void run() {
            if (tsxInfo != null && visibListener != null) {
                tsxInfo.getSipComm().addToUpdate("gmz");
                tsxInfo.getSipComm().addToUpdate("oyv");
                tsxInfo.getSipComm().addToUpdate("fmr");
                updateAll();
            }
        }
    };

    /**
     * Takes the same three parameters off the update list when the panel is hidden, so they are no
     * longer requested for updates.
     */
    private Runnable onHide = new Runnable() {

        public void run() {
            if (tsxInfo != null && visibListener != null) {
                tsxInfo.getSipComm().removeFromUpdate("gmz");
                tsxInfo.getSipComm().removeFromUpdate("oyv");
                tsxInfo.getSipComm().removeFromUpdate("fmr");
            }
        }
    };

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // The motor panel holds the upper and lower lens rows, the alignment row, the delta bar
        // and the editor; the LUT button row and the warning strip sit beneath it.
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroupSetting = new javax.swing.ButtonGroup();
        tweakPanel = new LensMatchTweakPanel();
        motorsPanel = new javax.swing.JPanel();
        otherMotorsPanel = new javax.swing.JPanel();
        javax.swing.JLabel lensLabel = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensEmpty2 = new javax.swing.JLabel();
        upperLensLabel = new javax.swing.JLabel();
        upperControl = new com.j3d.gui.components.RailControl();
        upperActiveCheckbox = new javax.swing.JCheckBox();
        upperMetaLabel = new javax.swing.JLabel();
        lowerLensLabel = new javax.swing.JLabel();
        lowerControl = new com.j3d.gui.components.RailControl();
        lowerActiveCheckbox = new javax.swing.JCheckBox();
        lowerMetaLabel = new javax.swing.JLabel();
        alignmentPanel = new javax.swing.JPanel();
        verControl = new com.j3d.gui.components.RailControl();
        horControl = new com.j3d.gui.components.RailControl();
        alignLabel = new javax.swing.JLabel();
        horLabel = new javax.swing.JLabel();
        verLabel = new javax.swing.JLabel();
        autoTrackCheckBox = new javax.swing.JCheckBox();
        autoTrackLabel = new javax.swing.JLabel();
        editorPanel = new javax.swing.JPanel();
        deltaBar = new zennotra.tb2gui.components.SimpleBarGraph();
        deltaLabel = new javax.swing.JLabel();
        jPanelButtons = new javax.swing.JPanel();
        lutLoadBtn = new javax.swing.JButton();
        lutLoadFileBtn = new javax.swing.JButton();
        spacer1 = new javax.swing.JLabel();
        lutStoreBtn = new javax.swing.JButton();
        lutStoreFileBtn = new javax.swing.JButton();
        spacer2 = new javax.swing.JLabel();
        tweakLutBtn = new javax.swing.JButton();
        warnPanel = new javax.swing.JPanel();
        warnLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        motorsPanel.setLayout(new java.awt.GridBagLayout());

        otherMotorsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        otherMotorsPanel.setLayout(new java.awt.GridBagLayout());

        lensLabel.setBackground(new java.awt.Color(0, 128, 128));
        lensLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        lensLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lensLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        otherMotorsPanel.add(lensLabel, gridBagConstraints);

        jLabelLensEmpty2.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty2.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        otherMotorsPanel.add(jLabelLensEmpty2, gridBagConstraints);

        upperLensLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        upperLensLabel.setText("--");
        upperLensLabel.setName("upperLensLabel"); // NOI18N
        upperLensLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 2);
        otherMotorsPanel.add(upperLensLabel, gridBagConstraints);

        upperControl.setName("upperControl"); // NOI18N
        upperControl.setUseSlider(false);
        upperControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                lensValueChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        otherMotorsPanel.add(upperControl, gridBagConstraints);

        upperActiveCheckbox.setSelected(true);
        upperActiveCheckbox.setName("upperActiveCheckBox"); // NOI18N
        upperActiveCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upperActiveCheckboxcheckBoxChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        otherMotorsPanel.add(upperActiveCheckbox, gridBagConstraints);

        upperMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
        upperMetaLabel.setFont(upperMetaLabel.getFont().deriveFont(upperMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        upperMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
        upperMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        upperMetaLabel.setText("-");
        upperMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        upperMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        upperMetaLabel.setName("upperMetaLabel"); // NOI18N
        upperMetaLabel.setOpaque(true);
        upperMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        otherMotorsPanel.add(upperMetaLabel, gridBagConstraints);

        lowerLensLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lowerLensLabel.setText("--");
        lowerLensLabel.setName("lowerLensLabel"); // NOI18N
        lowerLensLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 2);
        otherMotorsPanel.add(lowerLensLabel, gridBagConstraints);

        lowerControl.setName("lowerControlB"); // NOI18N
        lowerControl.setUseSlider(false);
        lowerControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                lensValueChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        otherMotorsPanel.add(lowerControl, gridBagConstraints);

        lowerActiveCheckbox.setSelected(true);
        lowerActiveCheckbox.setName("lowerActiveCheckBox"); // NOI18N
        lowerActiveCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lowerActiveCheckboxcheckBoxChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        otherMotorsPanel.add(lowerActiveCheckbox, gridBagConstraints);

        lowerMetaLabel.setBackground(new java.awt.Color(0, 0, 153));
        lowerMetaLabel.setFont(lowerMetaLabel.getFont().deriveFont(lowerMetaLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        lowerMetaLabel.setForeground(new java.awt.Color(255, 255, 255));
        lowerMetaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lowerMetaLabel.setText("-");
        lowerMetaLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        lowerMetaLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        lowerMetaLabel.setName("lowerMetaLabel"); // NOI18N
        lowerMetaLabel.setOpaque(true);
        lowerMetaLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        otherMotorsPanel.add(lowerMetaLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        motorsPanel.add(otherMotorsPanel, gridBagConstraints);

        alignmentPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        alignmentPanel.setName("alignmentPanel"); // NOI18N
        alignmentPanel.setLayout(new java.awt.GridBagLayout());

        // In manual mode the vertical offset, within plus or minus 32000, becomes the right pitch;
        // in auto mode this control is disabled.
        verControl.setMax(32000);
        verControl.setMin(-32000);
        verControl.setName("verAlignControl"); // NOI18N
        verControl.setResetText("R");
        verControl.setShowreset(true);
        verControl.setUseSlider(false);
        verControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                verControllensValueChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 0);
        alignmentPanel.add(verControl, gridBagConstraints);

        // The horizontal offset, within plus or minus 10000, is added to the computed right Back3D
        // value in both tracking modes.
        horControl.setMax(10000);
        horControl.setMin(-10000);
        horControl.setName("horAlignControl"); // NOI18N
        horControl.setResetText("R");
        horControl.setShowreset(true);
        horControl.setUseSlider(false);
        horControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                horControllensValueChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 0);
        alignmentPanel.add(horControl, gridBagConstraints);

        alignLabel.setFont(alignLabel.getFont().deriveFont(alignLabel.getFont().getStyle() | java.awt.Font.BOLD, alignLabel.getFont().getSize()-2));
        alignLabel.setForeground(new java.awt.Color(0, 0, 102));
        alignLabel.setText("Alignment");
        alignLabel.setName("alignLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        alignmentPanel.add(alignLabel, gridBagConstraints);

        horLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/move-hor-red.png"))); // NOI18N
        horLabel.setName("horLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        alignmentPanel.add(horLabel, gridBagConstraints);

        verLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/move-ver-red.png"))); // NOI18N
        verLabel.setName("verLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        alignmentPanel.add(verLabel, gridBagConstraints);

        autoTrackCheckBox.setSelected(true);
        autoTrackCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoTrackCheckBoxActionPerformed(evt);
            }
        });
        alignmentPanel.add(autoTrackCheckBox, new java.awt.GridBagConstraints());

        autoTrackLabel.setFont(autoTrackLabel.getFont().deriveFont(autoTrackLabel.getFont().getStyle() & ~java.awt.Font.ITALIC));
        autoTrackLabel.setText("<html><a href = \"\">Use Tracking LUT</a></html>");
        autoTrackLabel.setToolTipText("Go to Tracking page");
        autoTrackLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                autoTrackLabelMouseClicked(evt);
            }
        });
        alignmentPanel.add(autoTrackLabel, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 2, 0);
        motorsPanel.add(alignmentPanel, gridBagConstraints);

        editorPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "--"));
        editorPanel.setName("editorPanel"); // NOI18N
        editorPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        motorsPanel.add(editorPanel, gridBagConstraints);

        // The initial plus or minus 5 range matches the zoom settings in setTwowayMotor, which
        // resets the range on every motor change.
        deltaBar.setColor(new java.awt.Color(51, 255, 51));
        deltaBar.setMaxValue(5.0);
        deltaBar.setMinValue(-5.0);
        deltaBar.setName("deltaBar"); // NOI18N
        deltaBar.setPreferredSize(new java.awt.Dimension(12, 12));
        deltaBar.setVertical(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 3, 0);
        motorsPanel.add(deltaBar, gridBagConstraints);

        deltaLabel.setText(" ");
        deltaLabel.setName("deltaLabel"); // NOI18N
        deltaLabel.setPreferredSize(new java.awt.Dimension(32, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        motorsPanel.add(deltaLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(motorsPanel, gridBagConstraints);

        jPanelButtons.setName("lutButtonsPanel"); // NOI18N
        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 3));

        // Created disabled, hidden by the constructor and applyExpertMode, and kept disabled by
        // setButtonsEnabled.
        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        lutLoadBtn.setEnabled(false);
        lutLoadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadBtn.setName("lutLoadButton"); // NOI18N
        lutLoadBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        lutLoadFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn.setToolTipText("Load from text file");
        lutLoadFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton"); // NOI18N
        lutLoadFileBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        spacer1.setText("  ");
        jPanelButtons.add(spacer1);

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
        lutStoreFileBtn.setToolTipText("Store to text file");
        lutStoreFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutStoreFileBtn.setName("lutStoreFileButton"); // NOI18N
        lutStoreFileBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        spacer2.setText("  ");
        jPanelButtons.add(spacer2);

        tweakLutBtn.setText("Tweak LUT");
        tweakLutBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tweakLutBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(tweakLutBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(jPanelButtons, gridBagConstraints);

        // Shown by showWarning and hidden by hideWarning, which rebuild and toggle its label and
        // optional action button.
        warnPanel.setBackground(new java.awt.Color(255, 255, 102));
        warnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        warnLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        warnLabel.setText("Warning!!!!!");
        warnPanel.add(warnLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        add(warnPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both checkboxes share applyActiveCheckbox, which writes both active flags together.
     */
    private void upperActiveCheckboxcheckBoxChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_upperActiveCheckboxcheckBoxChanged
        applyActiveCheckbox();
    }//GEN-LAST:event_upperActiveCheckboxcheckBoxChanged

    private void lowerActiveCheckboxcheckBoxChanged(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lowerActiveCheckboxcheckBoxChanged
        applyActiveCheckbox();
    }//GEN-LAST:event_lowerActiveCheckboxcheckBoxChanged

    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadBtnActionPerformed
        download();
    }//GEN-LAST:event_lutLoadBtnActionPerformed

    /**
     * Only an approved selection that exists on disk is loaded; load errors appear in the warning
     * strip through loadLutFromFile.
     */
    private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadFileBtnActionPerformed
        if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this)) {
            File sel = jfc.getSelectedFile();
            if (sel != null && sel.exists()) {
                loadLutFromFile(sel);
            }
        }
    }//GEN-LAST:event_lutLoadFileBtnActionPerformed

    /**
     * Runs on its own thread so building the step list, including the chain parameter refresh in
     * create7kUpload, stays off the event thread. uploadLuts returns once the worker is started,
     * so the wizard step named after the store button is checked at that point rather than when
     * the upload ends.
     */
    private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreBtnActionPerformed
        Thread uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                uploadLuts();
                if (wizStepDone != null) {
                    checkToFireStepDoneEvent(lutStoreBtn.getName());
                }
            }
        }, "LensMatchingLutUploadThread");
        uploadThread.start();
    }//GEN-LAST:event_lutStoreBtnActionPerformed

    /**
     * Narrows the chooser to the current motor's filter for saving; the finally block rebuilds the
     * chooser because resetChoosableFileFilters dropped the default and legacy filters.
     */
    private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreFileBtnActionPerformed
        jfc.resetChoosableFileFilters();
        try {
            jfc.setFileFilter(createFileFilter());
            if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this)) {
                File sel = jfc.getSelectedFile();
                if (sel != null) {
                    // A missing extension is appended, e.g. "calib" becomes "calib.mzlut" for
                    // zoom; an existing file is replaced only after the user confirms.
                    if (!sel.getAbsolutePath().toLowerCase().endsWith("." + getCurrentFileExtension())) {
                        sel = new File(sel.getAbsolutePath() + "." + getCurrentFileExtension());
                    }
                    if (!sel.exists() || JOptionPane.YES_OPTION
                            == JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                        storeToFile(sel.getAbsolutePath());
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CalibTwoWayPanel.class.getName()).log(Level.SEVERE, null, ex);
            showWarning("An IOException occured while trying to write the LUT file", createRemoveWarningBtn());
        } finally {
            createFileChooser();
        }
    }//GEN-LAST:event_lutStoreFileBtnActionPerformed

    /**
     * Writes the rail value to the metric shown in that row, then reruns tracking, because with
     * iris or focus edited the tracking zoom comes from the metric's zoom value.
     */
    private void lensValueChanged(PropertyChangeEvent evt) {//GEN-FIRST:event_lensValueChanged
        if ("valueChange".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof RailControl) {
                RailControl src = (RailControl) evt.getSource();
                if (src.equals(upperControl)) {
                    tsxInfo.getTsxMetric().setValue(upperMotor, src.getValue());
                }
                else if (src.equals(lowerControl)) {
					tsxInfo.getTsxMetric().setValue(lowerMotor, src.getValue());
				}
                updateAutoTracking();
            }
        }
    }//GEN-LAST:event_lensValueChanged

    /**
     * Alignment offsets reach the rig only through updateAutoTracking, so every value change
     * reruns it.
     */
    private void verControllensValueChanged(PropertyChangeEvent evt) {//GEN-FIRST:event_verControllensValueChanged
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName())) {
			updateAutoTracking();
		}
    }//GEN-LAST:event_verControllensValueChanged

    private void horControllensValueChanged(PropertyChangeEvent evt) {//GEN-FIRST:event_horControllensValueChanged
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName())) {
			updateAutoTracking();
		}
    }//GEN-LAST:event_horControllensValueChanged

    /**
     * Toggling tracking zeroes both alignment offsets before recomputing, so an offset tuned in
     * one mode is not carried into the other.
     */
    private void autoTrackCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoTrackCheckBoxActionPerformed
        horControl.setValue(0);
        verControl.setValue(0);
        updateAutoTracking();
    }//GEN-LAST:event_autoTrackCheckBoxActionPerformed

    private void autoTrackLabelMouseClicked(MouseEvent evt) {//GEN-FIRST:event_autoTrackLabelMouseClicked
        firePropertyChange("Tracking", null, null);
    }//GEN-LAST:event_autoTrackLabelMouseClicked

    /**
     * The tweak panel is primed with axis, editor position and rig state before any dialog. With
     * unsaved edits, Yes saves through the store-to-file handler and continues, No continues
     * without saving, and Cancel or closing the dialog aborts.
     */
    private void tweakLutBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tweakLutBtnActionPerformed
        tweakPanel.setLensAxis(twowayMotor);
        tweakPanel.setPosition(twoWayPanel.getXPosition(), twoWayPanel.getYPosition());
        tweakPanel.setTsxInfo(tsxInfo);

        if (twoWayPanel.isChanged()) {
            int save = JOptionPane.showConfirmDialog(this, "LUT has been modified\nIt is recommended to save your progress before continuing\n\nDo you want to save the current LUT to file?", "Save LUT?", JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.YES_OPTION == save) {
                lutStoreFileBtn.doClick();
            } else if (JOptionPane.NO_OPTION != save) {
                return;
            }
        }

        // A LUT that was tweaked before and has no valid backup needs explicit consent, since the
        // new tweak then works on already tweaked curves.
        if (twoWayPanel.isTweaked() && !twoWayPanel.isBackupValid()) {
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,"LUT has been tweaked before\nMultiple tweaking degrades LUT quality.\n\nContinue anyway?","Continue?",JOptionPane.YES_NO_OPTION))
                return;
        }

        if (!makeTweakable()) {
            return;
        }
        // The dialog starts from the editor's current tweak points; only OK applies the result
        // back to the editor.
        tweakPanel.setTweak(twoWayPanel.getTweakPointA(), twoWayPanel.getTweakPointB());
        int tweak = JOptionPane.showConfirmDialog(this, tweakPanel, "Tweak " + twowayMotor.name() + " Lens Matching LUT", JOptionPane.OK_CANCEL_OPTION);
        if (JOptionPane.OK_OPTION == tweak) {
            applyTweak();
        }
    }//GEN-LAST:event_tweakLutBtnActionPerformed

    /**
     * Makes the LUT tweakable by creating default nodes if tweaking is not possible yet.
     * @return True if the LUT is tweakable.
     */
    private boolean makeTweakable() {
        // With too few nodes the user may accept a reset to default nodes through clearAllNodes(2,
        // 0) and go on tweaking; declining returns false and cancels the tweak.
        if (twoWayPanel.isTweakable()) {
            return true;
        }

        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "Not enough nodes in for tweaking. Should 2 default nodes per direction be created?", "Not enough nodes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            twoWayPanel.clearAllNodes(2, 0);
            return true;
        }
        return false;
    }

    /**
     * Re-enables updates and pulls the current metric values into the rail controls and value
     * labels; tsxInfo must already be set.
     */
    public void initTsxMotor() {
        updateDisabled = false;
        updateLens(tsxInfo.getTsxMetric());
    }

    /**
     * Propagates the LUT editor information of a loaded default configuration
     * to the 2-way panel.
     *
     * @param defaults - the map (section-name as key) of map (key-value pair) of the selected file
     */
    public void setLoadedSettingsLutEditorInfo(Map<String, Map<String, String>> defaults) {
        twoWayPanel.setLoadedSettingsBackLashOff(defaults);
    }

    /**
     * Applies every key of every section, [general] included, but only when [general] has version
     * "1.000"; any other version leaves the panel untouched and returns -20, while 0 means
     * applied.
     */
    private int loadWizardFromFile(File file) throws IOException {
        int returnVal = 0;
        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);
        String version = contentMap.get("[general]").get("version");
        if ("1.000".equalsIgnoreCase(version)) {
            for (String section : contentMap.keySet()) {
                Map<String, String> attrMap = contentMap.get(section);
                for (String attr : attrMap.keySet()) {
                    applyLoadedData(section, attr, attrMap.get(attr));
                }
            }
        } else {
            returnVal = -20;
        }
        return returnVal;
    }

    /**
     * Keys with empty names are skipped; section and key names compare case-insensitively, and
     * unknown ones have no effect.
     */
    private void applyLoadedData(String section, String attrName, String value) {
        if (attrName.isEmpty()) {
            return;
        }
        if (section.equalsIgnoreCase("[general]")) {
            if (attrName.equalsIgnoreCase("activeTab")) {
                if (getParent() instanceof JTabbedPane) {
                    JTabbedPane pane = (JTabbedPane) getParent();
                    // If the stored tab index cannot be parsed, the last tab is selected instead.
                    int tab = pane.getTabCount() - 1;
                    try {
                        tab = Integer.parseInt(value);
                    } catch (Exception e) {
                        System.err.println("Tab index could not be read.");
                    }
                    pane.setSelectedIndex(tab);
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_FOCUS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A)) {
                upperControl.setValue(Integer.valueOf(value));
                tsxInfo.getTsxMetric().setValue(upperMotor, Integer.valueOf(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                // Clicking instead of setting the checkbox runs its action handler, so the
                // metric's active flag follows the loaded value.
                if (upperActiveCheckbox.isSelected() != Boolean.parseBoolean(value)) {
                    upperActiveCheckbox.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_IRIS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A)) {
                lowerControl.setValue(Integer.valueOf(value));
                tsxInfo.getTsxMetric().setValue(lowerMotor, Integer.valueOf(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                if (lowerActiveCheckbox.isSelected() != Boolean.parseBoolean(value)) {
                    lowerActiveCheckbox.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_ALIGN_TWEAK)) {
            if (attrName.equalsIgnoreCase(ATTR_ALIGN_HOR)) {
                horControl.setValue(Integer.valueOf(value));
                updateAutoTracking();
            } else if (attrName.equalsIgnoreCase(ATTR_ALIGN_VERT)) {
                verControl.setValue(Integer.valueOf(value));
                updateAutoTracking();
            } else if (attrName.equalsIgnoreCase(ATTR_USE_TRACKING)) {
                // doClick runs the tracking checkbox handler, which zeroes both alignment offsets,
                // so offsets already applied from this file are cleared when the stored tracking
                // flag differs from the current one.
                boolean useTracking = Boolean.valueOf(value);
                if (autoTrackCheckBox.isSelected() != useTracking) {
                    autoTrackCheckBox.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_CAM_CONTROL)) {
            if (attrName.equalsIgnoreCase(ATTR_CAM_LEFT)) {
                // Integer.decode also accepts hex and octal forms such as "0x1F", while save
                // writes plain decimal; editor position and motor value are set together so they
                // agree.
                twoWayPanel.setXPosition(Integer.decode(value));
                tsxInfo.getTsxMotor().setValLeft(twowayMotor, Integer.decode(value));
            } else if (attrName.equalsIgnoreCase(ATTR_CAM_RIGHT)) {
                twoWayPanel.setYPosition(Integer.decode(value));
                tsxInfo.getTsxMotor().setValRight(twowayMotor, Integer.decode(value));
            }
        }
    }

    /**
     * Colours the delta bar by the magnitude of the parameter matching the edited motor: above thr
     * red, above thy yellow, otherwise green. For zoom a value of 0.7 exceeds 0.5 but not 1.0, so
     * the bar turns yellow and the label reads "+0.70".
     */
    private void applyDelta(StateUpdate su) {
        double val;
        double thr;
        double thy;
        switch (getTwowayMotor()) {
            case Zoom:
                val = su.getDoubleParam("gmz");
                thr = 1.0;
                thy = 0.5;
                break;
            case Iris:
                val = su.getDoubleParam("oyv");
                // Iris thresholds work out to 16 for red and 8 for yellow.
                thr = 32.0 / 2;
                thy = 16.0 / 2;
                break;
            case Focus:
                val = su.getDoubleParam("fmr");
                thr = 0.5;
                thy = 0.2;
                break;
            default:
                val = 0.0;
                thr = 1.0;
                thy = 1.0;
                break;
        }
        Color col;
        if (Math.abs(val) > thr) {
			col = Color.red;
		} else if (Math.abs(val) > thy) {
			col = Color.yellow;
		} else {
			col = Color.green;
		}
        deltaBar.setValue(val);
        deltaBar.setColor(col);
        deltaLabel.setText(String.format("%+.2f", val));
    }

    /**
     * Writes both checkbox states into the metric, then activateLensControls reads the flags back
     * so checkboxes and rail enabling show what the metric reports. updateDisabled blocks re-entry
     * and makes update ignore the notifications these writes cause.
     */
    private void applyActiveCheckbox() {
        if (updateDisabled) {
			return;
		}
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null) {
            tsxInfo.getTsxMetric().setActive(upperMotor, upperActiveCheckbox.isSelected());
            tsxInfo.getTsxMetric().setActive(lowerMotor, lowerActiveCheckbox.isSelected());
        }
        activateLensControls();
        updateDisabled = false;
    }

    /**
     * Puts the rig into the state this panel expects: enables the edited lens motor, unlinks it
     * and the four 3D and HP axes, enables HP and CvIo, and sends the editor's X and Y positions
     * as left and right values before tracking recomputes height and pitch.
     */
    private void updateAll() {
        if (tsxInfo == null) {
			return;
		}
        // Nothing is sent while the panel is off screen; onShow calls this again when the panel
        // appears.
        if (isShowing() && isVisible()) {
            updateDisabled = true;
            TsxMotorControl motor = tsxInfo.getTsxMotor();
            switch (twowayMotor) {
                case Zoom:
                    motor.setZoomActive(true);
                    break;
                case Iris:
                    motor.setIrisActive(true);
                    break;
                case Focus:
                    motor.setFocusActive(true);
                    break;
            }
            motor.setLink(twowayMotor, false);
            motor.setLink(MotorEnum.Back3D, false);
            motor.setLink(MotorEnum.BackHP, false);
            motor.setLink(MotorEnum.Front3D, false);
            motor.setLink(MotorEnum.FrontHP, false);
            motor.setHpActive(true);
            motor.setCvIoActive(true);
            motor.setValLeft(twowayMotor, twoWayPanel.getXPosition());
            motor.setValRight(twowayMotor, twoWayPanel.getYPosition());
            motor.setPitchRight(verControl.getValue());
            motor.setHeightRight(32768);

            updateAutoTracking();

            // Each case maps the upper and lower checkboxes onto the two metrics setTwowayMotor
            // gave those rows, e.g. zoom, handled by the default branch, uses focus for upper and
            // iris for lower.
            switch(getTwowayMotor())
            {
                case Iris:
                    tsxInfo.getTsxMetric().setFocusActive(upperActiveCheckbox.isSelected());
                    tsxInfo.getTsxMetric().setZoomActive(lowerActiveCheckbox.isSelected());
                    break;
                case Focus:
                    tsxInfo.getTsxMetric().setIrisActive(upperActiveCheckbox.isSelected());
                    tsxInfo.getTsxMetric().setZoomActive(lowerActiveCheckbox.isSelected());
                    break;
                default:
                    tsxInfo.getTsxMetric().setFocusActive(upperActiveCheckbox.isSelected());
                    tsxInfo.getTsxMetric().setIrisActive(lowerActiveCheckbox.isSelected());
            }
            activateLensControls();

            twoWayPanel.resetDirections();
            updateDisabled = false;
        }
    }

    /**
     * Moves every observer and listener registration from the previous collection to the new one,
     * so the old rig state stops notifying this panel; passing the collection already held does
     * nothing. Since no visibility event will follow, the show routine runs here if the panel is
     * already on screen.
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
            this.tsxInfo.getJ3dioSpc5000().removePropertyChangeListener(this);
            this.tsxInfo.getSipComm().deleteObserver(this);
            this.tsxInfo.removePropertyChangeListener(infoListener);
        }
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        tsxInfo.getTsxCombined().addObserver(this);
        tsxInfo.getTsxCalib().addObserver(this);
        tsxInfo.getJ3dioSpc5000().addPropertyChangeListener(this);
        tsxInfo.getSipComm().addObserver(this);
        tsxInfo.addPropertyChangeListener(infoListener);
        // Registers the three parameters read by applyDelta; onShow and onHide only add them to or
        // remove them from the update list.
        tsxInfo.getSipComm().addParameter("gmz", 1);
        tsxInfo.getSipComm().addParameter("oyv", 1);
        tsxInfo.getSipComm().addParameter("fmr", 1);
        this.tsxInfo = tsxInfo;
        if (isVisible() && isShowing()) {
            onShow.run();
        }
        updateLens(this.tsxInfo.getTsxMetric());
    }

    /**
     * Sets the lens motor used by the 2-way LUT.
     * @param select the lens motor used by the 2-way LUT
     */
    public void setTwowayMotor(MotorEnum select) {
        // Reassigns the upper and lower rows, rescales the delta bar, renames the editor border,
        // rebuilds the chooser for the new extensions and reapplies rig state. An unsupported
        // motor is reported and leaves all of this unchanged.
        switch (select) {
            case Zoom:
                setUpperMotor(MetricEnum.Focus);
                setLowerMotor(MetricEnum.Iris);
                deltaBar.setMinValue(-5.0);
                deltaBar.setMaxValue(5.0);
                break;
            case Iris:
                setUpperMotor(MetricEnum.Focus);
                setLowerMotor(MetricEnum.Zoom);
                deltaBar.setMinValue(-255.0);
                deltaBar.setMaxValue(255.0);
                break;
            case Focus:
                setUpperMotor(MetricEnum.Iris);
                setLowerMotor(MetricEnum.Zoom);
                deltaBar.setMinValue(0.0);
                deltaBar.setMaxValue(1.0);
                break;
            default:
                System.err.println("Unsupported value in setTwowayMotor: " + select);
                return;
        }
        twowayMotor = select;
        TitledBorder brd = (TitledBorder) editorPanel.getBorder();
        brd.setTitle(select.name());
        createFileChooser();
        updateAll();
    }

    /**
     * Returns the track panel used by this panel.
     * @return The tracking panel associated with this lens matching panel.
     */
    public CalibTrackingPanel getTrackingPanel() {
        return trackingPanel;
    }

    /**
     * Sets the tracking panel for auto-tracking.
     * @param trackingPanel The tracking panel to use.
     */
    public void setTrackingPanel(CalibTrackingPanel trackingPanel) {
        // Tracking availability, and the visibility of the tracking controls, are recomputed
        // straight away.
        this.trackingPanel = trackingPanel;
        updateAutoTracking();
    }

    /**
     * Returns if this lens matching is auto-tracking.
     * @return True if auto-tracking is on.
     */
    private boolean isAutoTracking() {
        // Requires a visible, selected checkbox and a tracking panel; the visibility test ties it
        // to canAutoTrack as last applied by updateAutoTracking.
        return autoTrackCheckBox.isVisible() && autoTrackCheckBox.isSelected() && canAutoTrack();
    }

    /**
     * Returns if it is possible to create auto-tracking.
     * @return True if auto-tracking is possible.
     */
    private boolean canAutoTrack() {
        return trackingPanel != null;
    }

    /**
     * Returns the current Zoom position for auto-tracking purposes.
     * @return The current zoom position for auto-tracking.
     */
    private int getAutoTrackZoom() {
        // With zoom as the edited motor the zoom comes from the left value set through the editor;
        // otherwise it comes from the metric's zoom value.
        if (getTwowayMotor() == MotorEnum.Zoom) {
            return tsxInfo.getTsxMotor().getValLeft(MotorEnum.Zoom);
        }
        return tsxInfo.getTsxMetric().getValue(MetricEnum.Zoom);
    }

    public MotorEnum getTwowayMotor() {
        return twowayMotor;
    }

    private void setUpperMotor(MetricEnum select) {
        upperMotor = select;
        upperLensLabel.setText(select.name());
    }

    private void setLowerMotor(MetricEnum select) {
        lowerMotor = select;
        lowerLensLabel.setText(select.name());
    }

    /**
     * Each page getter maps the motor to a LUT page for one controller model and returns -1 for
     * motors without one; the SPC 5000 getters know zoom only, so create5kUpload stops early for
     * iris or focus.
     */
    private static int getBiDiFwPageSpc5000(MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LegacyLutEnum.PAGE_2WAY_FORWARD.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private static int getBiDiFwPageSpc7000(MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LutEnum.BIDI_FW_Z.getPage();
                break;
            case Iris:
                result = LutEnum.BIDI_FW_I.getPage();
                break;
            case Focus:
                result = LutEnum.BIDI_FW_F.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private static int getBiDiBwPageSpc5000(MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LegacyLutEnum.PAGE_2WAY_BACKWARD.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private static int getBiDiBwPageSpc7000(MotorEnum motor) {
        int result = -1;
        switch (motor) {
            case Zoom:
                result = LutEnum.BIDI_BW_Z.getPage();
                break;
            case Iris:
                result = LutEnum.BIDI_BW_I.getPage();
                break;
            case Focus:
                result = LutEnum.BIDI_BW_F.getPage();
                break;
            default:
                System.err.println("Unknown or unsupported Motor: " + motor);
                break;
        }
        return result;
    }

    private String getMotorName(MotorEnum motor) {
        return motor.toString();
    }

    /**
     * Computes right height, right pitch, right Front3D, right Back3D and left Back3D, then writes
     * them to the motor control. In auto mode all come from the tracking LUT at the current zoom;
     * in manual mode height is 32768, pitch is the vertical offset and positions use defaults. The
     * horizontal offset is added to right Back3D in both modes.
     */
    private void updateAutoTracking() {
        if (tsxInfo == null) {
            return;
        }
        RigDefaults rig = tsxInfo.getRigDefaults();
        int nullcl = rig.clNull;
        // The rig constant is scaled by 25.4 into millimetres, the unit mmToIncAbs takes.
        double minimio = tsxInfo.getSpc7kChain().getProcParams().getValue(Spc7000Config.RIGCONST_IAXMIN) * 25.4;
        int minar = rig.mmToIncAbs(minimio, 0);
        int mincr = rig.mmToIncAbs(minimio, 2);

        // default positions lie 10 mm beyond the minimum
        int defar;
        int defcr;
        // When the minimum is not positive, the defaults equal the converted minimum and the later
        // clamping is skipped.
        if (minimio > 0) {
            defar = rig.mmToIncAbs(minimio + 10, 0);
            defcr = rig.mmToIncAbs(minimio + 10, 2);
        } else {
            defar = minar;
            defcr = mincr;
        }

        // Checkbox visibility is updated first because isAutoTracking tests it.
        autoTrackCheckBox.setVisible(canAutoTrack());
        autoTrackLabel.setVisible(canAutoTrack());
        int cl;
        int cr;
        int ar;
        int pitch;
        int height;
        if (isAutoTracking()) {
            // In auto mode pitch comes from the LUT, so the vertical control is disabled while the
            // horizontal offset still applies.
            verControl.setEnabled(false);
            horControl.setEnabled(true);
            int zoom = getAutoTrackZoom();
            // Tracking LUT columns 0 to 4 give the height offset, added to 32768, then pitch,
            // right Front3D, right Back3D and left Back3D.
            height = 32768 + trackingPanel.getLutValue(0, zoom);
            pitch = trackingPanel.getLutValue(1, zoom);
            ar = trackingPanel.getLutValue(2, zoom);
            cr = trackingPanel.getLutValue(3, zoom) + horControl.getValue();
            cl = trackingPanel.getLutValue(4, zoom);
        } else {
            verControl.setEnabled(true);
            horControl.setEnabled(true);
            height = 32768;
            pitch = verControl.getValue();
            ar = defar;
            cl = nullcl;
            cr = defcr + horControl.getValue();
        }

        // Clamps right Back3D and Front3D to their minimums, e.g. with mincr 4000, defcr 5000 and
        // a horizontal offset of -2000, the manual value 3000 is raised to 4000.
        if (minimio > 0) {
            if (cr < mincr) {
                cr = mincr;
            }
            if (ar < minar) {
                ar = minar;
            }
        }

        TsxMotorControl motor = tsxInfo.getTsxMotor();
        motor.setHeightRight(height);
        motor.setPitchRight(pitch);
        motor.setValRight(MotorEnum.Front3D, ar);
        motor.setValRight(MotorEnum.Back3D, cr);
        motor.setValLeft(MotorEnum.Back3D, cl);
    }

    private void enableButtons() {
        setButtonsEnabled(true);
    }

    private void disableButtons() {
        setButtonsEnabled(false);
    }

    /**
     * The rig-load button stays disabled whatever is passed; the other three follow the flag, so
     * they are unusable while an upload worker runs.
     */
    private void setButtonsEnabled(boolean enabled) {
        lutLoadBtn.setEnabled(false);
        lutStoreBtn.setEnabled(enabled);
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
    }

    /**
     * The strip is rebuilt on each call so an earlier action button does not linger; the leading
     * spaces pad the text away from the icon.
     */
    private void showWarning(String warning, JButton action) {
        warnLabel.setText("  " + warning);
        warnPanel.removeAll();
        warnPanel.add(warnLabel);
        if (action != null) {
            warnPanel.add(action);
        }
        warnPanel.setVisible(true);
    }

    private void hideWarning() {
        warnPanel.setVisible(false);
    }

    /**
     * The transparent background lets the strip's yellow show through the button.
     */
    private JButton createRemoveWarningBtn() {
        JButton btn = new JButton("Hide");
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.setToolTipText("Click to remove this message");
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                hideWarning();
            }
        });
        return btn;
    }

    /**
     * Ctrl+B and Alt+B share one action that tells them apart by the Ctrl modifier: Ctrl focuses
     * the vertical offset spinner, Alt the horizontal one. WHEN_IN_FOCUSED_WINDOW makes both keys
     * work anywhere in the window.
     */
    private void createKeyBindings() {
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "align");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK), "align");

        AbstractAction alignAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                boolean vertical = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                if (vertical) {
                    verControl.setFocusToSpinner();
                } else {
                    horControl.setFocusToSpinner();
                }
            }
        };

        ActionMap amap = getActionMap();
        amap.put("align", alignAction);
    }

    /**
     * setSelected fires no action event, so mirroring the flags into the checkboxes here does not
     * re-enter applyActiveCheckbox.
     */
    private void activateLensControls() {
        boolean upperEnabled = tsxInfo.getTsxMetric().isActive(upperMotor);
        boolean lowerEnabled = tsxInfo.getTsxMetric().isActive(lowerMotor);
        upperActiveCheckbox.setSelected(upperEnabled);
        lowerActiveCheckbox.setSelected(lowerEnabled);
        upperControl.setEnabled(upperEnabled);
        lowerControl.setEnabled(lowerEnabled);
    }

    /**
     * Each label shows its row's metric formatted by toString(3, 2).
     */
    private void updateMetaLabels(TsxMetricControl met) {
        upperMetaLabel.setText(met.getMetric(upperMotor).toString(3, 2));
        lowerMetaLabel.setText(met.getMetric(lowerMotor).toString(3, 2));
    }

    /**
     * Skipped during the panel's own updates so the rail controls are not reset while it is
     * changing them.
     */
    private void updateLens(TsxMetricControl metric) {
        if (updateDisabled) {
            return;
        }
        upperControl.setValue(metric.getValue(upperMotor));
        lowerControl.setValue(metric.getValue(lowerMotor));
        updateMetaLabels(metric);
    }

    private void download() {
    }

    private void uploadLuts() {
        uploadLuts(null);
    }

    /**
     * Loads the tweaked or created LUT to the rig controller.
     * @param progressListener The listener to pass on to the property change listener
     * that handles the LUT upload to pass on the progress events to the progress bar of the GUI
     */
    public void uploadLuts(PropertyChangeListener progressListener) {
        // Builds a step list for the connected controller model and starts it on a SwingWorker;
        // loadListener disables the store and file buttons while it runs. Without tsxInfo, or for
        // an unknown model, nothing is started. The optional listener receives the same worker
        // events for a progress display.
        if (tsxInfo == null) {
            System.err.println("tsxInfo = null");
            return;
        }
        // The worker comes from tsxInfo, so its steps act on the same collection as this panel.
        SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();
        switch (tsxInfo.getSpcModel()) {
            case SPC_7000:
                create7kUpload(upload);
                break;
            case SPC_5000:
                create5kUpload(upload);
                break;
            default:
                System.err.println("unknown rig");
                return;
        }
        upload.addPropertyChangeListener(loadListener);
        if (progressListener != null) {
            upload.addPropertyChangeListener(progressListener);
        }
        upload.execute();
    }

    /**
     * Step order matters: endpoints go into the processing parameters before those parameters are
     * uploaded, and the transform step fills matching and backlash before the LUT upload steps
     * queued after it. The chain parameter refresh runs immediately rather than as a step; if it
     * fails a warning is shown and nothing is queued.
     */
    private void create7kUpload(SpcLoadSwingWorker upload) {
        String name = getMotorName(getTwowayMotor());
        int pageMatching = getBiDiFwPageSpc7000(getTwowayMotor());
        int pageBacklash = getBiDiBwPageSpc7000(getTwowayMotor());
        if (-1 == pageMatching || -1 == pageMatching) {
            System.err.println("Invalid motor: " + getMotorName(getTwowayMotor()));
            return;
        }
        // Get data
        Spc7kTwoWayLut lut = twoWayPanel.getLut7k();
        int[] matching = new int[lut.matchingLut.length];
        int[] backlash = new int[lut.backlashLut.length];

        // update chain and processing parameters
        try {
            tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
        } catch (Exception ex) {
            showWarning("Error while updating chain parameters. Please check or retry.", createRemoveWarningBtn());
            return;
        }

        // Loading every controller in the chain is controlled by the "lutToAllSpcs" key of the
        // [rigcontrol] global settings, default false.
        boolean toAll = MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"), "lutToAllSpcs", false);

        List<DaisyDeviceDescriptor> devs = null;

        // if 'load to all spc' is selected
        if (toAll) {
            // Each matching device gets its own endpoint step and parameter-map upload step,
            // addressed by its global daisy address part; a null device list queues nothing.
            devs = DaisyCopyUtils.getDevicesByKind(2, tsxInfo.getSpc7kChain().getDevices());
            if (devs == null) {
                return;
            }
            for (DaisyDeviceDescriptor ddd : devs) {
                int globalPart = ddd.getGlobalDaisyAddressPart();
                upload.add(createApplyEndpointsSpc7000Step("Applying Endpoints to SPC " + globalPart + " ...", lut, globalPart));
                // create daisy map upload step
                tsxInfo.getSpc7kChain().createProcParamsMapUpload(upload, globalPart, false, true);
            }
        } else {
            // Apply data (manipulate)
            upload.add(createApplyEndpointsSpc7000Step("Applying Endpoints", lut, 0x02));
            // add load procparams to upload
            tsxInfo.addProcParamsUpload(upload, false);
        }

        // Apply data (manipulate)
        upload.add(createTransformLutSpc7000Step("Transforming LUTs...", lut, matching, backlash));

        // Upload data (to rig)
        if (toAll) {
            for (DaisyDeviceDescriptor ddd : devs) {
                int globalPart = ddd.getGlobalDaisyAddressPart();
                // Each device's two LUT pages are written at daisy address (globalPart, 1).
                DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);
                upload.add7000ChainUploadLutSteps("Uploading Lens Matching LUT to SPC number " + globalPart + " ...", daisyAddr, pageMatching, matching, false);
                upload.add7000ChainUploadLutSteps("Uploading Lens Backlash LUT to SPC number " + globalPart + " ...", daisyAddr, pageBacklash, backlash, false);
            }
        } else {
            // The single-controller path uses addUploadLutSteps without a daisy address.
            upload.addUploadLutSteps("Lens Matching LUT " + name, pageMatching, matching, false);
            upload.addUploadLutSteps("Lens Backlash LUT " + name, pageBacklash, backlash, false);
        }
    }

    /**
     * Parameters are downloaded first, so the endpoint step edits the controller's current values,
     * and uploaded back before the LUTs are transformed and written to the forward and backward
     * pages.
     */
    private void create5kUpload(SpcLoadSwingWorker upload) {
        String name = getMotorName(getTwowayMotor());
        int pageBiDiFw = getBiDiFwPageSpc5000(getTwowayMotor());
        int pageBiDiBw = getBiDiBwPageSpc5000(getTwowayMotor());
        if (-1 == pageBiDiFw || -1 == pageBiDiFw) {
            System.err.println("Invalid motor: " + getMotorName(getTwowayMotor()));
            return;
        }
        // Get data
        TsxTwoWayLut lut = twoWayPanel.getLut5k();
        int[] fw = new int[lut.forw.length];
        int[] bw = new int[lut.back.length];

        // Apply data (manipulate)
        tsxInfo.addProcParamsDownload(upload);
        upload.add(createApplyEndpointsSpc5000Step("Applying Endpoints", lut));
        tsxInfo.addProcParamsUpload(upload, false);
        upload.add(createTransformLutSpc5000Step("Transforming LUTs...", lut, fw, bw));

        // Upload data (to rig)
        upload.addUploadLutSteps("BiDi LUT Forward " + name, pageBiDiFw, fw, false);
        upload.addUploadLutSteps("BiDi LUT Backward " + name, pageBiDiBw, bw, false);
    }
    /**
     * Only the worker's state property matters: STARTED disables the buttons and DONE re-enables
     * them, whether the upload succeeded or failed.
     */
    private PropertyChangeListener loadListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                    disableButtons();
                } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    enableButtons();
                }
            }
        }
    };

    private AbstractSpcLoadStep createSetCurvesStep(String name) {
        return new AbstractSpcLoadStep(name) {

            public void perform() throws Exception {
            }
        };
    }

    /**
     * Shifts each of the first 256 signed entries by 32768 and clips to 0..65535, e.g. -100
     * becomes 32668 and 40000 becomes 65535. The LUT arrays, and so the target arrays sized from
     * them, need at least 256 entries.
     */
    private AbstractSpcLoadStep createTransformLutSpc5000Step(String name, final TsxTwoWayLut lut, final int[] forw, final int[] back) {
        return new AbstractSpcLoadStep(name) {

            public void perform() throws Exception {
                for (int i = 0; i < 256; i++) {
                    forw[i] = Utils.clip(lut.forw[i] + 32768, 0, 65535);
                    back[i] = Utils.clip(lut.back[i] + 32768, 0, 65535);
                }
            }
        };
    }

    /**
     * Same shift and clipping as the SPC 5000 transform, applied to the matching and backlash
     * tables.
     */
    private AbstractSpcLoadStep createTransformLutSpc7000Step(String name, final Spc7kTwoWayLut lut, final int[] matching, final int[] backlash) {
        return new AbstractSpcLoadStep(name) {

            public void perform() throws Exception {
                for (int i = 0; i < 256; i++) {
                    matching[i] = Utils.clip(lut.matchingLut[i] + 32768, 0, 65535);
                    backlash[i] = Utils.clip(lut.backlashLut[i] + 32768, 0, 65535);
                }
            }
        };
    }

    /**
     * Runs when the worker reaches it, writing the current motor's four endpoints and its backlash
     * into the config; backlash is divided by 100, so 150 is stored as 1.5. The motor is read at
     * run time, not when the step is built.
     */
    private AbstractSpcLoadStep createApplyEndpointsSpc5000Step(String name, final TsxTwoWayLut lut) {
        return new AbstractSpcLoadStep(name) {

            public void perform() throws Exception {
                switch (getTwowayMotor()) {
                    case Zoom:
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.ZL_EP1, lut.epLW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.ZL_EP2, lut.epLT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.ZR_EP1, lut.epRW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.ZR_EP2, lut.epRT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.ZMC, lut.backlash / 100.0);
                        break;
                    case Iris:
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.IL_EP1, lut.epLW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.IL_EP2, lut.epLT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.IR_EP1, lut.epRW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.IR_EP2, lut.epRT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.IMC, lut.backlash / 100.0);
                        break;
                    case Focus:
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.FL_EP1, lut.epLW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.FL_EP2, lut.epLT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.FR_EP1, lut.epRW);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.FR_EP2, lut.epRT);
                        tsxInfo.getTsxConfig().setValue(Spc5000Config.FMC, lut.backlash / 100.0);
                        break;
                    default:
                        System.err.println("TwoWayLut only supports lens motors");
                }
            }
        };
    }

    /**
     * Each key is the motor's lens group followed by the parameter name; values go into the
     * chain's processing parameters, which the parameter upload steps queued after this one send
     * to the rig.
     */
    private AbstractSpcLoadStep createApplyEndpointsSpc7000Step(String name, final Spc7kTwoWayLut lut, final int globalAddress) {
        return new AbstractSpcLoadStep(name) {

            public void perform() throws Exception {
                StringKey lens;
                switch (getTwowayMotor()) {
                    case Zoom:
                        lens = Spc7000Config.LENS_GROUP_ZOOM;
                        break;
                    case Iris:
                        lens = Spc7000Config.LENS_GROUP_IRIS;
                        break;
                    case Focus:
                        lens = Spc7000Config.LENS_GROUP_FOCUS;
                        break;
                    default:
                        System.err.println("TwoWayLut only supports lens motors");
                        return;
                }
                Spc7000ProcParams cfg = tsxInfo.getSpc7kChain().getProcParams();
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMINL.name(), lut.epabsLW);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMAXL.name(), lut.epabsLT);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMINR.name(), lut.epabsRW);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_ENDPMAXR.name(), lut.epabsRT);
                cfg.setValue(lens + Spc7000Config.LENSMATCH_BACKLASH.name(), lut.backlash);
            }
        };
    }

    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd) {
        wizStepDone = wsd;
    }

    @Override
    public void deleteWizardStepDoneObject() {
        wizStepDone = null;
    }

    /**
     * Callers check wizStepDone for null first; the event fires only when setDone returns true for
     * this name.
     */
    @Override
    public void checkToFireStepDoneEvent(String eventName) {
        if (wizStepDone.setDone(eventName)) {
            firePropertyChange("stepDoneEvent", null, wizStepDone);
        }
    }

    /**
     * Clearing visibListener turns the show and hide runnables into no-ops; the editor panel is
     * shut down as well.
     */
    @Override
    public void quit() {
        visibListener = null;
        onHide = null;
        onShow = null;
        twoWayPanel.quit();
    }

    /**
     * Scans the storage sub-directory for the LUT file and GUI file whose base name matches,
     * accepting current or legacy extensions; filesFound gets bit 1 for the LUT and bit 2 for the
     * GUI file. Missing files are reported with a motor-specific error, then what was found is
     * loaded, LUT first. Errors are collected and returned, not thrown.
     */
    @Override
    public List<ErrorDefinition> load(WindowStatusStorage loadObject) {
        File file = loadObject.getSubDirectory();
        String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();
        File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(getCurrentFileExtensions()));
        File lutFile = null, guiFile = null;
        int filesFound = 0;

        String path = loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        for (File f : files) {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
                // The scan stops once both files are found; until then a later match replaces an
                // earlier one.
                if (f.getName().toLowerCase().endsWith("." + getCurrentFileExtension()) || f.getName().toLowerCase().endsWith("." + DEFAULT_EXTENSION_OLD)) {
                    lutFile = f;
                    filesFound |= 1;
                    if (guiFile != null) {
                        break;
                    }
                } else if (f.getName().toLowerCase().endsWith("." + getCurrentGuiExtension()) || f.getName().toLowerCase().endsWith("." + EXTENSION_ADDITIONAL_SETTINGS_OLD)) {
                    guiFile = f;
                    filesFound |= 2;
                    if (lutFile != null) {
                        break;
                    }
                }
            }
        }

        // These paths appear only as information in the returned errors.
        String lutPath = path.concat(getCurrentFileExtension());
        String guiPath = path.concat(getCurrentGuiExtension());

        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        int errCode = 0;
        ErrorDefinition tErr;
        switch (getTwowayMotor()) {
            case Iris:
                tErr = ErrorEnum.getErrDefForErrorCode(-739);
                break;
            case Focus:
                tErr = ErrorEnum.getErrDefForErrorCode(-719);
                break;
            default:
                tErr = ErrorEnum.getErrDefForErrorCode(-759);
        }
        // 0 reports both files missing, 1 the GUI file missing, 2 the LUT file missing; 3 adds
        // nothing.
        switch (filesFound) {
            case 0:
                tErr.setInfo(path.concat(": *.").concat(getCurrentFileExtension()).concat(" and : *.").concat(getCurrentGuiExtension()));
                err.add(tErr);
                break;
            case 1:
                tErr.setInfo(guiPath);
                err.add(tErr);
                break;
            case 2:
                tErr.setInfo(lutPath);
                err.add(tErr);
                break;
        }
        ErrorDefinition lErr;
        switch (getTwowayMotor()) {
            case Iris:
                lErr = ErrorEnum.getErrDefForErrorCode(-740);
                break;
            case Focus:
                lErr = ErrorEnum.getErrDefForErrorCode(-720);
                break;
            default:
                lErr = ErrorEnum.getErrDefForErrorCode(-760);
        }
        // A loader code counted as an error becomes its own error definition; an exception with
        // code 0 falls back to the motor-specific load error.
        if (filesFound == 1 || filesFound == 3) {
            try {
                errCode = loadLutFromFile(lutFile);
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();
                }
            } catch (IOException ex) {
                ErrorDefinition tmpErr;
                if (errCode == 0) {
                    tmpErr = lErr;
                } else {
                    tmpErr = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tmpErr.setInfo(lutPath);
                err.add(tmpErr);
            } finally {
                // Reset so the GUI load below starts without a stale code.
                errCode = 0;
            }
        }

        if (filesFound == 2 || filesFound == 3) {
            try {
                errCode = loadWizardFromFile(guiFile);
                if (ErrorEnum.isError(errCode)) {
                    throw new IOException();
                }
                // Directions are reset after a successful GUI load and again below in every case.
                twoWayPanel.resetDirections();
            } catch (IOException ex) {
                ErrorDefinition tmp1Err;
                if (errCode == 0) {
                    tmp1Err = lErr;
                } else {
                    tmp1Err = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tmp1Err.setInfo(guiPath);
                err.add(tmp1Err);
            }
        }
        twoWayPanel.resetDirections();
        return err;
    }

    @Override
    public List<ErrorDefinition> save(String fileName) {
        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        File file = new File(fileName);
        String path = file.getAbsolutePath();
        if (!path.toLowerCase().endsWith("." + getCurrentFileExtension())) {
            path = path + "." + getCurrentFileExtension();
        }
        ErrorDefinition sErr;
        switch (getTwowayMotor()) {
            case Iris:
                sErr = ErrorEnum.getErrDefForErrorCode(-741);
                break;
            case Focus:
                sErr = ErrorEnum.getErrDefForErrorCode(-721);
                break;
            default:
                sErr = ErrorEnum.getErrDefForErrorCode(-761);
        }
        try {
            storeToFile(path);
        } catch (IOException ex) {
            sErr.setInfo(path);
            err.add(sErr);
        }
        IniStyleSettings settings = new IniStyleSettings();
        settings.setValue("[general]", "version", "1.000");
        // The active tab is stored only when the parent is a tabbed pane, matching how
        // applyLoadedData restores it.
        if (getParent() instanceof JTabbedPane) {
            settings.setValue("[general]", "activeTab", String.valueOf(((JTabbedPane) getParent()).getSelectedIndex()));
        }
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_A, String.valueOf(upperControl.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_ACTIVE, String.valueOf(upperActiveCheckbox.isSelected()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_A, String.valueOf(lowerControl.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_ACTIVE, String.valueOf(lowerActiveCheckbox.isSelected()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_ALIGN_HOR, String.valueOf(horControl.getValue()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_ALIGN_VERT, String.valueOf(verControl.getValue()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_USE_TRACKING, String.valueOf(autoTrackCheckBox.isSelected()));
        settings.setValue(SECTION_CAM_CONTROL, ATTR_CAM_LEFT, String.valueOf(twoWayPanel.getXPosition()));
        settings.setValue(SECTION_CAM_CONTROL, ATTR_CAM_RIGHT, String.valueOf(twoWayPanel.getYPosition()));
        try {
            // The GUI file name is formed by replacing the LUT extension, in any case, at the end
            // of the path.
            if (path.toLowerCase().endsWith(getCurrentFileExtension())) {
                // e.g. "/data/calib.mzlut" becomes "/data/calib.mzgui".
                path = path.substring(0, path.length() - getCurrentFileExtension().length()) + getCurrentGuiExtension();
            }
            settings.save(path);
        } catch (IOException ex) {
            sErr.setInfo(path);
            err.add(sErr);
        } finally {
            return err;
        }
    }

    @Override
    public void setChooserDir(File dir) {
        jfc.setCurrentDirectory(dir);
    }

    /**
     * Ignored while hidden or during the panel's own updates. Metric changes refresh the rail
     * controls and value labels; a communication update with a String argument redraws the delta
     * bar.
     */
    public void update(Observable observable, Object arg) {
        if (updateDisabled || !isVisible() || !isShowing()) {
            return;
        }
        if (observable instanceof TsxMotorControl) {
            TsxMotorControl mctl = (TsxMotorControl) observable;
        } else if (observable instanceof TsxMetricControl) {
            TsxMetricControl met = (TsxMetricControl) observable;
            updateLens(met);
            updateMetaLabels(met);
        } else if (observable instanceof StateUpdate) {
            if (arg instanceof String) {
                applyDelta((StateUpdate) observable);
            }
        }
    }

    @Override
    public void applyConfiguration(Map<String, String> defaults) {
        // Configuration values are applied and collected by the LUT editor alone.
        twoWayPanel.applyConfiguration(defaults);
    }

    @Override
    public void getConfiguration(Map<String, String> defaults) {
        twoWayPanel.getConfiguration(defaults);
    }

    @Override
    public String getSectionName() {
        return SECTION_ACTIVE_SETTING;
    }

    /**
     * Property events from the SPC 5000 IO object arrive here but are not acted on.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    }
    private PropertyChangeListener infoListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
        }
    };

    /**
     * Loads the LUT into the editor, then the tweak from the same file, and reapplies that tweak.
     * A non-zero editor code is shown as a warning and returned, any throwable becomes a warning
     * and -1, and 0 means success.
     */
    public int loadLutFromFile(File sel) {
        String fileName = sel.getAbsolutePath();
        try {
            int errCode = twoWayPanel.loadFromFile(fileName);
            if (errCode != 0) {
                showWarning(TsxConstants.GET_STATUS_MESSAGE(errCode), createRemoveWarningBtn());
                return errCode;
            }
            tweakPanel.loadFromFile(fileName);
            applyTweak();
            return errCode;
        } catch (Throwable ex) {
            showWarning(ex.getClass().getName() + " while loading", createRemoveWarningBtn());
            return -1;
        }
    }

    /**
     * A tweaked but otherwise unchanged LUT has its curves restored before writing, and the tweak
     * panel stores its tweak under the same file name. The finally block reapplies the tweak so
     * the editor returns to its tweaked state even if writing fails.
     */
    private void storeToFile(String fileName) throws IOException {
        boolean tweaked = twoWayPanel.isTweaked();
        boolean changed = twoWayPanel.isChanged();
        try {
            if (tweaked && !changed) {
                twoWayPanel.restoreCurves();
            }
            twoWayPanel.saveToFile(fileName);
            if (tweaked) {
                tweakPanel.storeToFile(fileName);
            }
        } finally {
            if (tweaked && !changed) {
                applyTweak();
            }
        }
    }

    private void applyTweak() {
        twoWayPanel.applyTweak(tweakPanel.getPointA(), tweakPanel.getPointB(), tweakPanel.getTweakMode());
    }

    /**
     * The rig-load button is hidden in both modes.
     */
    @Override
    public void applyExpertMode() {
        GlobalSettings.isExpertMode("rigcontrol");
        lutLoadBtn.setVisible(false);
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Variables">//GEN-BEGIN:variables
    private javax.swing.JLabel alignLabel;
    private javax.swing.JPanel alignmentPanel;
    private javax.swing.JCheckBox autoTrackCheckBox;
    private javax.swing.JLabel autoTrackLabel;
    private javax.swing.ButtonGroup buttonGroupSetting;
    private zennotra.tb2gui.components.SimpleBarGraph deltaBar;
    private javax.swing.JLabel deltaLabel;
    private javax.swing.JPanel editorPanel;
    private com.j3d.gui.components.RailControl horControl;
    private javax.swing.JLabel horLabel;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JCheckBox lowerActiveCheckbox;
    private com.j3d.gui.components.RailControl lowerControl;
    private javax.swing.JLabel lowerLensLabel;
    private javax.swing.JLabel lowerMetaLabel;
    private javax.swing.JButton lutLoadBtn;
    private javax.swing.JButton lutLoadFileBtn;
    private javax.swing.JButton lutStoreBtn;
    private javax.swing.JButton lutStoreFileBtn;
    private javax.swing.JPanel motorsPanel;
    private javax.swing.JPanel otherMotorsPanel;
    private javax.swing.JLabel spacer1;
    private javax.swing.JLabel spacer2;
    private javax.swing.JButton tweakLutBtn;
    private LensMatchTweakPanel tweakPanel;
    private javax.swing.JCheckBox upperActiveCheckbox;
    private com.j3d.gui.components.RailControl upperControl;
    private javax.swing.JLabel upperLensLabel;
    private javax.swing.JLabel upperMetaLabel;
    private com.j3d.gui.components.RailControl verControl;
    private javax.swing.JLabel verLabel;
    private javax.swing.JLabel warnLabel;
    private javax.swing.JPanel warnPanel;
    // End of variables declaration//GEN-END:variables
}
