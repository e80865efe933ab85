/*
 * Edits a two-way lens-matching lookup table for one chosen motor (Focus, Iris or Zoom), drives
 * the rig's left and right values for that motor from the table's marks, and sets alignment and
 * tracking values from the alignment controls or a tracking table. The constructor builds the
 * LutTwoWay and its listeners, the widgets and the editor panel. setTsxInfo then attaches this
 * panel as observer and listener to the rig objects, and visibility changes run onShow/onHide,
 * which register the polled parameters and push all values through updateAll. The two boolean
 * guards are shared by most methods: updateDisabled blocks observer echoes while the panel writes
 * values itself, and setByUser keeps LUT callbacks from nesting. load and save handle a pair of
 * files with the same base name: the LUT file and an INI-style settings file.
 */
package tsx.luts;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.gui.components.RailControl;
import com.j3d.rig.RigDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStorage;
import zennotra.tb2basics.WindowStatusStoragePanel;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.utility.TsxConstants;
import tsx.utility.VisibilityListener;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * TwoWayLUT handling and calibration panel class
 */
public final class CalibTwoWayPanel2 extends JPanel implements Observer, WindowStatusStoragePanel, Configurable, WizardStepDoneCapable, PropertyChangeListener, ExpertModeCapable
{

    /**
     * Each motor has a pair of file extensions: one for the LUT itself and one for the companion
     * settings file that save writes and load reads back.
     */
    public static final String DEFAULT_EXTENSION_FOCUS = "mflut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_FOCUS = "mfgui";

    public static final String DEFAULT_EXTENSION_IRIS = "milut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_IRIS = "migui";

    public static final String DEFAULT_EXTENSION_ZOOM = "mzlut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_ZOOM = "mzgui";

    /**
     * Legacy pair accepted by load and by the open dialog for any motor, so a legacy file may hold
     * a table for a different motor than the one selected.
     */
    public static final String DEFAULT_EXTENSION_OLD = "zlut";
    public static final String EXTENSION_ADDITIONAL_SETTINGS_OLD = "zgui";
    public static final String DEFAULT_EXTENSION_DESCRIPTION_OLD = "2way LUT - TAKE CARE -> can be Focus, Iris or Zoom LUT (*.zlut)";

    private static final int SPC_DEFAULT_SETTING_NUMBER = 0;
    /**
     * Returned by getSectionName as the configuration section name of this panel.
     */
    private static final String SECTION_ACTIVE_SETTING = "[activeSetting]";

    /**
     * Section names for the settings file, matched case-insensitively on load. The focus and iris
     * sections hold the upper and lower control values whatever motors those controls stand for,
     * so with Focus as two-way motor the Iris value is written under the focus section.
     */
    private static final String SECTION_FOCUS = "[focus]";
    private static final String SECTION_IRIS = "[iris]";
    private static final String SECTION_CAM_CONTROL = "[camcontrol]";
    private static final String SECTION_ALIGN_TWEAK = "[alignTweak]";

    /**
     * Attribute keys inside those sections; save writes valueA, active, alignHor, alignVert,
     * useTracking, camL and camR.
     */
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
     * Set while the panel itself pushes values to the rig so updateLens, applyActiveCheckbox and
     * update() return at once instead of feeding the changes back into the controls.
     */
    private boolean updateDisabled;

    /**
     * Stays null until setTsxInfo is called; updateRailFromLut, updateAutoTracking and updateAll
     * return early on null, but the lens and checkbox handlers dereference it directly.
     */
    private TsxInfoCollection tsxInfo;
    /**
     * Kept as a field so setTsxInfo can remove exactly this instance from the previous collection;
     * its body ignores every event.
     */
    private PropertyChangeListener infoListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
        }
    };
    /**
     * Passed to the LUT upload calls, which report progress through SwingWorker-style "state"
     * events: STARTED greys the file and rig buttons, DONE enables them again, and PENDING or any
     * other property is ignored.
     */
    private PropertyChangeListener loadListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("state".equalsIgnoreCase(evt.getPropertyName()))
            {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue()))
                {
                    disableButtons();
                }
                else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
                {
                    enableButtons();
                }
            }
        }
    };
    private TFCCFileChooser jfc;
    /**
     * The two lens metrics that are not the two-way motor; setTwowayMotor reassigns them, and the
     * defaults Focus and Iris match the initial Zoom choice.
     */
    private TsxData.MetricEnum upperMotor = TsxData.MetricEnum.Focus;
    private TsxData.MetricEnum lowerMotor = TsxData.MetricEnum.Iris;
    private TsxData.MotorEnum twowayMotor = TsxData.MotorEnum.Zoom;
    /**
     * Null when no wizard is attached; every caller tests it before checkToFireStepDoneEvent,
     * which dereferences it.
     */
    private WizardStepDone wizStepDone;
    private VisibilityListener visibListener;
    /**
     * Runs when the panel becomes visible: asks the comm object to keep three parameters updated,
     * then pushes all values to the rig through updateAll. The check on visibListener makes it a
     * no-op once quit() has cleared that field.
     */
    private Runnable onShow = new Runnable()
    {

        @Override
        public void run()
        {
            if (tsxInfo != null && visibListener != null)
            {
                tsxInfo.getSipComm().addToUpdate("gmz");
                tsxInfo.getSipComm().addToUpdate("oyv");
                tsxInfo.getSipComm().addToUpdate("fmr");
                updateAll();
            }
        }
    };
    /**
     * Counterpart of onShow: removes the same three names from the update list so they are not
     * polled while the panel is hidden.
     */
    private Runnable onHide = new Runnable()
    {

        @Override
        public void run()
        {
            if (tsxInfo != null && visibListener != null)
            {
                tsxInfo.getSipComm().removeFromUpdate("gmz");
                tsxInfo.getSipComm().removeFromUpdate("oyv");
                tsxInfo.getSipComm().removeFromUpdate("fmr");
            }
        }
    };
    /**
     * Null means auto tracking is unavailable; canAutoTrack, the checkbox visibility and
     * isAutoTracking all derive from this.
     */
    private LutTracking trackingLut;
    private final LutTwoWay lut;
    private TwoWayLutEditorPanel2 twoWayPanel;
    /**
     * True when no LUT callback is running. Each callback takes it with compareAndSet(true,
     * false), so change events that the callback itself causes in the LUT are dropped until it is
     * set back to true.
     */
    private final AtomicBoolean setByUser = new AtomicBoolean(true);
    /**
     * Listens to change of node values on directions
     */
    private final ChangeListener lutValueListener = new ChangeListener()
    {

        // Refreshes the tweak panel from the LUT when a node value changes; nested events are
        // dropped by the setByUser guard.
        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (setByUser.compareAndSet(true, false))
            {
                updateTweak();
                setByUser.set(true);
            }
        }
    };
    /**
     * Listens to reset of all LUT GUI elements
     */
    private final ChangeListener lutLoadListener = new ChangeListener()
    {

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Registered on the LUT in the constructor; after a file is loaded into the LUT the
            // tweak panel is resynchronised with the loaded tweak points and mode.
            if (setByUser.compareAndSet(true, false))
            {
                updateAfterFileLoad();
                setByUser.set(true);
            }
        }
    };
    /**
     * Registered on the LUT for rail changes; only events whose source is a RailChange are
     * forwarded, others are ignored, but the guard is still released afterwards.
     */
    private final ChangeListener lutRailListener = new ChangeListener()
    {

        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (setByUser.compareAndSet(true, false))
            {
                if (e.getSource() != null && e.getSource() instanceof RailChange)
                {
                    updateRailFromLut((RailChange) e.getSource());
                }
                setByUser.set(true);
            }
        }
    };

    /**
     * The LUT and its listeners exist before initComponents; setTwowayMotor needs deltaBar,
     * editorPanel and the lens labels, so it runs after the widgets exist, while tsxInfo is still
     * null and updateAll returns early. The VisibilityListener is created last so onShow never
     * runs on a half-built panel.
     */
    public CalibTwoWayPanel2()
    {
        lut = new LutTwoWay(true, false, null);
        lut.addLoadChangeListener(lutLoadListener);
        lut.addRailChangeListener(lutRailListener);
        initComponents();
        applyExpertMode();
        // Default tweak mode until a loaded LUT reports its own through updateTweak.
        tweakPanel.setTweakMode(LensMatchTweakMode.BothEyes);
        setTwowayMotor(TsxData.MotorEnum.Zoom);
        hideWarning();
        initFileChooser();
        initLutEditorPanel();
        createKeyBindings();
        visibListener = new VisibilityListener(this, onShow, onHide);
        initAutoTrackLabelListeners();
        // The rig download button stays hidden; applyExpertMode hides it the same way.
        lutLoadBtn.setVisible(false);
    }

    /**
     * Moves the rig to follow a rail that changed in the LUT: rail 1 sets the right value of the
     * two-way motor and rail 0 the left one, with the new value truncated by the cast (123.9 gives
     * 123). Any other rail number changes nothing.
     */
    private void updateRailFromLut(RailChange rc)
    {
        if (tsxInfo == null)
        {
            return;
        }
        // Each rail reports its own wizard event name, so the wizard can require both cameras to
        // have been moved.
        if (rc.rail == 1)
        {
            //check if update rig is required
            tsxInfo.getTsxMotor().setValRight(twowayMotor, (int) rc.newVal);
            if (wizStepDone != null)
            {
                checkToFireStepDoneEvent("rightCamControl");
            }
        }
        else if (rc.rail == 0)
        {
            //check if update rig is required
            tsxInfo.getTsxMotor().setValLeft(twowayMotor, (int) rc.newVal);
            // The left value is re-read by getAutoTrackZoom when the two-way motor is Zoom, so
            // tracking is recomputed after each left-rail move.
            updateAutoTracking();
            if (wizStepDone != null)
            {
                checkToFireStepDoneEvent("leftCamControl");
            }
        }
    }

    /**
     * Wraps the shared LUT in the editor panel and translates its property events. clearAll,
     * selectNext and addNode pass their new value on as a wizard event name; names starting with
     * showWarningMess must contain a '#', and the text after the first one is shown, so
     * "showWarningMess#Too few nodes" shows "Too few nodes", with a button only when the new value
     * is a JButton.
     */
    private void initLutEditorPanel()
    {
        twoWayPanel = new TwoWayLutEditorPanel2(lut);
        editorPanel.add(twoWayPanel, BorderLayout.CENTER);
        twoWayPanel.addPropertyChangeListener(new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equalsIgnoreCase("clearAll") || evt.getPropertyName().equalsIgnoreCase("selectNext") || evt.getPropertyName().equalsIgnoreCase("addNode"))
                {
                    if (wizStepDone != null)
                    {
                        checkToFireStepDoneEvent((String) evt.getNewValue());
                    }
                }
                else if (evt.getPropertyName().startsWith("showWarningMess"))
                {
                    Object o = evt.getNewValue();
                    if (o != null && o instanceof JButton)
                    {
                        showWarning(evt.getPropertyName().split("#", 2)[1], (JButton) o);
                    }
                    else
                    {
                        showWarning(evt.getPropertyName().split("#", 2)[1], null);
                    }
                }
                else if (evt.getPropertyName().startsWith("hideWarningMess"))
                {
                    hideWarning();
                }
            }
        });
    }

    /**
     * Builds a new chooser holding the current motor's filter, selected by default, plus the
     * legacy filter. It runs again after each motor change and after each save dialog, because the
     * save handler strips the filters down to one.
     */
    private void initFileChooser()
    {
        jfc = new TFCCFileChooser("lut");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Both names point at the same motor filter object; filter is then reused for the legacy
        // filter while defFilter keeps the one to select.
        FileFilter filter, defFilter = filter = createFileFilter();

        jfc.addChoosableFileFilter(filter);
        filter = new FileNameExtensionFilter(DEFAULT_EXTENSION_DESCRIPTION_OLD, DEFAULT_EXTENSION_OLD);
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(defFilter);
    }

    /**
     * Adds a second mouse listener to the tracking label, next to the one from initComponents: it
     * switches the cursor on hover, and a click fires a "Tracking" change whose null old and new
     * values are passed on to listeners.
     */
    private void initAutoTrackLabelListeners()
    {
        autoTrackLabel.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                firePropertyChange("Tracking", null, null);

            }

            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt)
            {
                setMouseOverCursor(true, evt.getLocationOnScreen());

            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent evt)
            {
                setMouseOverCursor(false, evt.getLocationOnScreen());

            }
        });
    }

    public void initTsxMotor()
    {
        updateDisabled = true;
        updateLens(tsxInfo.getTsxMetric());
        updateDisabled = false;
    }

    /**
     * Filter text combines the motor's string form and its extension, for example Iris gives "...
     * - Lens Matching file (*.milut)" accepting only files ending in milut.
     */
    private FileFilter createFileFilter()
    {
        String extension = getCurrentFileExtension();
        return (new FileNameExtensionFilter(getTwowayMotor().toString() + " - Lens Matching file (*." + extension + ")", extension));
    }

    /**
     * Extension list used by load to scan a directory: current motor's LUT and settings extensions
     * followed by the legacy pair. setTwowayMotor only accepts Focus, Iris and Zoom, so the else
     * branch stands for Zoom.
     */
    private String[] getCurrentFileExtensions()
    {
        if (getTwowayMotor() == TsxData.MotorEnum.Focus)
        {
            return new String[]
            {
                CalibTwoWayPanel2.DEFAULT_EXTENSION_FOCUS, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_FOCUS, CalibTwoWayPanel2.DEFAULT_EXTENSION_OLD, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_OLD
            };
        }
        else if (getTwowayMotor() == TsxData.MotorEnum.Iris)
        {
            return new String[]
            {
                CalibTwoWayPanel2.DEFAULT_EXTENSION_IRIS, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_IRIS, CalibTwoWayPanel2.DEFAULT_EXTENSION_OLD, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_OLD
            };
        }
        else
        {
            return new String[]
            {
                CalibTwoWayPanel2.DEFAULT_EXTENSION_ZOOM, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_ZOOM, CalibTwoWayPanel2.DEFAULT_EXTENSION_OLD, CalibTwoWayPanel2.EXTENSION_ADDITIONAL_SETTINGS_OLD
            };
        }
    }

    /**
     @return LUT file extension for the current motor (focus, iris, zoom)
     */
    private String getCurrentFileExtension()
    {
        // Same three-way choice as getCurrentFileExtensions but returning only the LUT extension;
        // the empty start value is always replaced.
        String extension = "";
        if (getTwowayMotor() == TsxData.MotorEnum.Focus)
        {
            extension = DEFAULT_EXTENSION_FOCUS;
        }
        else if (getTwowayMotor() == TsxData.MotorEnum.Iris)
        {
            extension = DEFAULT_EXTENSION_IRIS;
        }
        else
        {
            extension = DEFAULT_EXTENSION_ZOOM;
        }
        return extension;
    }

    /**
     * Settings-file extension for the current motor, chosen the same way: Focus gives mfgui, Iris
     * migui, anything else mzgui.
     */
    private String getCurrentGuiExtension()
    {
        String extension = "";
        if (getTwowayMotor() == TsxData.MotorEnum.Focus)
        {
            extension = EXTENSION_ADDITIONAL_SETTINGS_FOCUS;
        }
        else if (getTwowayMotor() == TsxData.MotorEnum.Iris)
        {
            extension = EXTENSION_ADDITIONAL_SETTINGS_IRIS;
        }
        else
        {
            extension = EXTENSION_ADDITIONAL_SETTINGS_ZOOM;
        }
        return extension;
    }

    /**
     * Shows a hand cursor over the tracking label and restores the default on exit. When the root
     * pane's glass pane is showing it covers the label, so the cursor is set on the glass pane
     * instead; otherwise on the label itself.
     */
    private void setMouseOverCursor(boolean entered, Point point)
    {
        if (entered)
        {
            Component c = getRootPane().getGlassPane();
            if (c == null || !c.isShowing())
            {
                c = autoTrackLabel;
            }
            c.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
        else
        {
            Component c = getRootPane().getGlassPane();
            if (c == null || !c.isShowing())
            {
                c = autoTrackLabel;
            }
            c.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Hands the two tweak points and the mode chosen in the tweak panel to the LUT, which applies
     * the tweak.
     */
    private void applyTweak()
    {
        lut.applyTweak(tweakPanel.getPointA(), tweakPanel.getPointB(), tweakPanel.getTweakMode());
    }

    /**
     * Returns true when the LUT already has enough nodes to tweak. Otherwise the user is asked;
     * Yes clears the editor with clearAllNodes(2, 0), which the prompt announces as two default
     * nodes per direction, and No or closing the dialog returns false so the tweak is abandoned.
     */
    private boolean makeTweakable()
    {
        if (lut.isTweakable())
        {
            return true;
        }
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "Not enough nodes in for tweaking. Should 2 default nodes per direction be created?", "Not enough nodes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
        {
            twoWayPanel.clearAllNodes(2, 0);
            return true;
        }
        return false;
    }

    /**
     * Releases the visibility callbacks and stops the editor panel and the LUT.
     */
    @Override
    public void quit()
    {
        // Clearing visibListener makes the guards in onShow and onHide fail, so the
        // VisibilityListener, which may still hold the runnables, triggers no more rig traffic.
        visibListener = null;
        onHide = null;
        onShow = null;
        twoWayPanel.quit();
        lut.quit();
    }

    /**
     * Load lens match configuration from file
     *
     * @param loadObject File to load window configuration from
     */
    @Override
    public java.util.List<ErrorDefinition> load(WindowStatusStorage loadObject)
    {

        // Matching files are searched in the sub-directory, while the paths reported in errors are
        // built below from getDirectory plus the same base name.
        File file = loadObject.getSubDirectory();
        String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();
        File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(this.getCurrentFileExtensions()));
        File lutFile = null, guiFile = null;
        int filesFound = 0;

        String path = loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());

        // filesFound works as a bit set: the LUT file sets 1 and the settings file sets 2, so 0
        // means neither was found, 1 only the LUT, 2 only the settings and 3 both. The loop stops
        // once both have been seen.
        for (File f : files)
        {
            // Base names are compared ignoring case, and extensions are checked on the lower-cased
            // file name, so A.MZLUT matches a base name of a with Zoom selected.
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension))
            {
                // A legacy LUT file counts as the LUT; if several candidates exist, the last one
                // seen before both bits are set wins.
                if (f.getName().toLowerCase().endsWith(".".concat(this.getCurrentFileExtension())) || f.getName().toLowerCase().endsWith(".".concat(DEFAULT_EXTENSION_OLD)))
                {
                    lutFile = f;
                    filesFound |= 1;
                    if (guiFile != null)
                    {
                        break;
                    }
                }
                else if (f.getName().toLowerCase().endsWith(".".concat(this.getCurrentGuiExtension())) || f.getName().toLowerCase().endsWith(".".concat(EXTENSION_ADDITIONAL_SETTINGS_OLD)))
                {
                    guiFile = f;
                    filesFound |= 2;
                    if (lutFile != null)
                    {
                        break;
                    }
                }
            }
        }

        String lutPath = path.concat(".").concat(this.getCurrentFileExtension());
        String guiPath = path.concat(".").concat(this.getCurrentGuiExtension());
        ErrorDefinition tErr, lErr;
        java.util.List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        int errCode = 0;

        // Missing-file error chosen per motor; the same object is filled with the missing path
        // below.
        switch (this.getTwowayMotor())
        {
            case Focus:
                tErr = ErrorEnum.getErrDefForErrorCode(-719);
                break;
            case Iris:
                tErr = ErrorEnum.getErrDefForErrorCode(-739);
                break;
            default:
                tErr = ErrorEnum.getErrDefForErrorCode(-759);
                break;
        }

        // Reports what is missing: 0 gives one entry naming both patterns, 1 (only the LUT) names
        // the settings path, 2 (only settings) names the LUT path, 3 reports nothing. With base
        // path /d/rig1, Zoom and value 1 the info is /d/rig1.mzgui.
        switch (filesFound)
        {
            case 0:
                tErr.setInfo(path.concat(": *.").concat(this.getCurrentFileExtension()).concat(" and : *.").concat(this.getCurrentGuiExtension()));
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
            default:
                break;
        }

        // Generic load-failure error chosen per motor, used when loading fails without a usable
        // error code.
        switch (this.getTwowayMotor())
        {
            case Focus:
                lErr = ErrorEnum.getErrDefForErrorCode(-720);
                break;
            case Iris:
                lErr = ErrorEnum.getErrDefForErrorCode(-740);
                break;
            default:
                lErr = ErrorEnum.getErrDefForErrorCode(-760);
                break;
        }

        // The LUT is loaded whenever bit 1 is set. A returned error code is turned into an
        // IOException so a single catch builds the report; if errCode is still 0 there, the
        // failure came without a code and the generic error is used, otherwise the code's own
        // definition.
        if (filesFound == 1 || filesFound == 3)
        {
            try
            {
                errCode = this.loadLutFromFile(lutFile);
                if (ErrorEnum.isError(errCode))
                {
                    throw new IOException();
                }
                errCode = 0;
            }
            catch (Throwable ex)
            {
                ErrorDefinition tmpErr;

                if (errCode == 0)
                {
                    tmpErr = lErr;
                }
                else
                {
                    tmpErr = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tmpErr.setInfo(lutPath);
                err.add(tmpErr);
            }
            finally
            {
                // Resets errCode so the settings block below starts from 0 even after a LUT
                // failure.
                errCode = 0;
            }
        }
        // Settings are applied whenever bit 2 is set; loadWizardFromFile returns -20 on a version
        // mismatch, which is reported when ErrorEnum.isError treats it as an error. Only
        // IOException is caught here, so a NumberFormatException from a malformed value leaves
        // this method.
        if (filesFound == 2 || filesFound == 3)
        {
            try
            {
                errCode = this.loadWizardFromFile(guiFile);
                if (ErrorEnum.isError(errCode))
                {
                    throw new IOException();
                }
                twoWayPanel.resetDirections();
            }
            catch (IOException ex)
            {
                ErrorDefinition tmp1Err;
                if (errCode == 0)
                {
                    tmp1Err = lErr;
                }
                else
                {
                    tmp1Err = ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tmp1Err.setInfo(guiPath);
                err.add(tmp1Err);
            }
        }
        // Directions are reset once more after any outcome, so the editor reflects whatever got
        // loaded even when the settings file failed or was absent.
        twoWayPanel.resetDirections();
        return err;
    }

    /**
     * Store lens match configuration to file
     *
     * @param fileName File to store window configuration to
     */
    @Override
    public java.util.List<ErrorDefinition> save(String fileName)
    {
        // Writes the LUT file first and then the settings file with the same base name; each
        // failure adds the per-motor save error with the failing path, and the method always goes
        // on to the next step.
        java.util.List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        File file = new File(fileName);

        String path = file.getAbsolutePath();
        // The LUT extension is forced onto the name: /d/a becomes /d/a.mzlut with Zoom, while
        // /d/A.MZLUT is kept because the test is on lower case.
        if (!path.toLowerCase().endsWith("." + this.getCurrentFileExtension()))
        {
            path = path + "." + this.getCurrentFileExtension();
        }

        ErrorDefinition sErr;
        switch (this.getTwowayMotor())
        {
            case Focus:
                sErr = ErrorEnum.getErrDefForErrorCode(-721);
                break;
            case Iris:
                sErr = ErrorEnum.getErrDefForErrorCode(-741);
                break;
            default:
                sErr = ErrorEnum.getErrDefForErrorCode(-761);
                break;
        }

        try
        {
            storeToFile(path);
        }
        catch (IOException ex)
        {
            sErr.setInfo(path);
            err.add(sErr);
        }

        IniStyleSettings settings = new IniStyleSettings();
        // This version string must match the check in loadWizardFromFile, which otherwise applies
        // nothing and returns -20.
        settings.setValue("[general]", "version", "1.000");
        if (getParent() instanceof JTabbedPane)
        {
            // The selected tab is only stored when this panel sits directly in a JTabbedPane;
            // applyLoadedData restores it the same way.
            settings.setValue("[general]", "activeTab", String.valueOf(((JTabbedPane) getParent()).getSelectedIndex()));
        }
        // The control values go to the focus and iris sections as upper and lower values, and load
        // maps them back to the upper and lower controls, so a file restores the same motors only
        // when it is loaded with the same two-way motor.
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_A, String.valueOf(upperControl.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_ACTIVE, String.valueOf(upperActiveCheckbox.isSelected()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_A, String.valueOf(lowerControl.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_ACTIVE, String.valueOf(lowerActiveCheckbox.isSelected()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_ALIGN_HOR, String.valueOf(horControl.getValue()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_ALIGN_VERT, String.valueOf(verControl.getValue()));
        settings.setValue(SECTION_ALIGN_TWEAK, ATTR_USE_TRACKING, String.valueOf(autoTrackCheckBox.isSelected()));
        // The LUT marks are stored as the left and right camera positions and are restored through
        // setMarkX and setMarkY.
        settings.setValue(SECTION_CAM_CONTROL, ATTR_CAM_LEFT, String.valueOf(lut.getMarkX()));
        settings.setValue(SECTION_CAM_CONTROL, ATTR_CAM_RIGHT, String.valueOf(lut.getMarkY()));

        try
        {
            // The suffix is cut by its length, so /d/a.mzlut becomes /d/a.mzgui and /d/A.MZLUT
            // becomes /d/A.mzgui.
            if (path.toLowerCase().endsWith(this.getCurrentFileExtension()))
            {
                path = path.substring(0, path.length() - this.getCurrentFileExtension().length()).concat(this.getCurrentGuiExtension());
            }
            settings.save(path);
        }
        catch (IOException ex)
        {
            sErr.setInfo(path);
            err.add(sErr);
        }
        catch (Throwable e)
        {

        }
        return err;
    }

    /**
     * Set default file chooser directory
     *
     * @param dir
     */
    @Override
    public void setChooserDir(File dir)
    {
        // Applies to the chooser that exists now; initFileChooser creates a new one on every motor
        // change and after each save dialog.
        jfc.setCurrentDirectory(dir);
    }

    /**
     * Upload LUTs to Rig
     *
     * @param progressListener Listener that will receive progress updates of the upload.
     */
    public void uploadLuts(PropertyChangeListener progressListener)
    {
        // Runs the upload on the caller's thread, unlike the store button, and passes loadListener
        // so the buttons are greyed while it runs plus the caller's listener for progress. On
        // success the wizard gets the store button's name as its event, the same event the button
        // itself raises.
        LutTwoWayConfigUpload conf = new LutTwoWayConfigUpload();
        conf.tsxInfo = this.tsxInfo;
        try
        {
            lut.uploadLuts(conf, loadListener, progressListener, false);
            if (wizStepDone != null)
            {
                checkToFireStepDoneEvent(lutStoreBtn.getName());
            }
        }
        catch (Exception ex)
        {
            showWarning("Error while updating chain parameters. Please check or retry.", createRemoveWarningBtn());
        }
    }

    /**
     * Load LUTs from files
     *
     * @param sel File to be loaded into LUTs
     * @return 0 on success, error code else, some errors are supressed but shown in a message widget
     */
    public int loadLutFromFile(File sel)
    {
        // A non-zero code from the LUT always shows its status message, but codes from -499 to -1
        // are then reported as success: -120 shows a warning and returns 0, while -600 shows one
        // and returns -600. Any Throwable, including a null file, shows the exception's class name
        // and returns -1.
        try
        {
            int errCode = lut.loadFromFile(sel.getAbsolutePath(), false);
            if (errCode != 0)
            {
                showWarning(TsxConstants.GET_STATUS_MESSAGE(errCode), createRemoveWarningBtn());
                // values between -500 and -1 are not important
                if (errCode > -500 && errCode < 0)
                {
                    errCode = 0;
                }
            }
            return errCode;
        }
        catch (Throwable ex)
        {
            showWarning(ex.getClass().getName() + " while loading", createRemoveWarningBtn());
            return -1;
        }
    }

    private void storeToFile(String fileName) throws IOException
    {
        // The false flag is the same one load passes to loadFromFile.
        lut.saveToFile(fileName, false);
    }

    /**
     * Applies one attribute of the settings file; section and attribute names match ignoring case,
     * and unknown sections or attributes are ignored. Numeric values go through Integer.valueOf or
     * Double.valueOf, so a malformed number throws NumberFormatException out of the load.
     */
    private void applyLoadedData(String section, String attrName, String value)
    {
        if (attrName.isEmpty())
        {
            return;
        }
        if (section.equalsIgnoreCase("[general]"))
        {
            if (attrName.equalsIgnoreCase("activeTab") && getParent() instanceof JTabbedPane)
            {
                JTabbedPane pane = (JTabbedPane) getParent();
                // An unreadable tab index falls back to the last tab; a readable index outside the
                // tab range makes setSelectedIndex throw IndexOutOfBoundsException.
                int tab = pane.getTabCount() - 1;
                // ensure the last tab is selected at least
                try
                {
                    tab = Integer.parseInt(value);
                }
                catch (Exception e)
                {
                    System.err.println("Tab index could not be read.");
                }
                pane.setSelectedIndex(tab);
            }
        }
        else if (section.equalsIgnoreCase(SECTION_FOCUS))
        {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A))
            {
                // The value goes both into the control and straight into the metric; this needs
                // tsxInfo to be set.
                upperControl.setValue(Integer.valueOf(value));
                tsxInfo.getTsxMetric().setValue(upperMotor, Integer.valueOf(value));
            }
            else if (attrName.equalsIgnoreCase(ATTR_ACTIVE))
            {
                // doClick rather than setSelected, so the checkbox's action handler runs
                // applyActiveCheckbox and the new state reaches the metric.
                if (upperActiveCheckbox.isSelected() != Boolean.parseBoolean(value))
                {
                    upperActiveCheckbox.doClick();
                }
            }
        }
        else if (section.equalsIgnoreCase(SECTION_IRIS))
        {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_A))
            {
                lowerControl.setValue(Integer.valueOf(value));
                tsxInfo.getTsxMetric().setValue(lowerMotor, Integer.valueOf(value));
            }
            else if (attrName.equalsIgnoreCase(ATTR_ACTIVE))
            {
                if (lowerActiveCheckbox.isSelected() != Boolean.parseBoolean(value))
                {
                    lowerActiveCheckbox.doClick();
                }
            }
        }
        else if (section.equalsIgnoreCase(SECTION_ALIGN_TWEAK))
        {
            if (attrName.equalsIgnoreCase(ATTR_ALIGN_HOR))
            {
                // Alignment offsets are applied one at a time and each one recomputes the tracking
                // motor values at once.
                horControl.setValue(Integer.valueOf(value));
                updateAutoTracking();
            }
            else if (attrName.equalsIgnoreCase(ATTR_ALIGN_VERT))
            {
                verControl.setValue(Integer.valueOf(value));
                updateAutoTracking();
            }
            else if (attrName.equalsIgnoreCase(ATTR_USE_TRACKING))
            {
                // Boolean.valueOf gives true only for "true" in any case. Flipping the box runs
                // autoTrackCheckBoxActionPerformed, which zeroes both alignment controls, so
                // offsets applied earlier in the same load are lost when the box changes state.
                boolean useTracking = Boolean.valueOf(value);
                if (autoTrackCheckBox.isSelected() != useTracking)
                {
                    autoTrackCheckBox.doClick();
                }
            }
        }
        else if (section.equalsIgnoreCase(SECTION_CAM_CONTROL))
        {
            if (attrName.equalsIgnoreCase(ATTR_CAM_LEFT))
            {
                // The mark keeps the decimal value, while the motor gets it rounded: 12.5 gives 13
                // and 12.4 gives 12.
                lut.setMarkX(Double.valueOf(value));
                tsxInfo.getTsxMotor().setValLeft(twowayMotor, (int) Math.round(Double.valueOf(value)));
            }
            else if (attrName.equalsIgnoreCase(ATTR_CAM_RIGHT))
            {
                lut.setMarkY(Double.valueOf(value));
                tsxInfo.getTsxMotor().setValRight(twowayMotor, (int) Math.round(Double.valueOf(value)));
            }
        }
    }

    private int loadWizardFromFile(File file) throws IOException
    {
        int returnVal = 0;
        // Sections and attributes are applied in the map's own iteration order, including the
        // general section, so activeTab is restored as well.
        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);
        // Only version 1.000 is accepted; any other version applies nothing and returns -20.
        if ("1.000".equalsIgnoreCase(contentMap.get("[general]").get("version")))
        {
            for (String section : contentMap.keySet())
            {
                Map<String, String> attrMap = contentMap.get(section);
                for (String attr : attrMap.keySet())
                {
                    applyLoadedData(section, attr, attrMap.get(attr));
                }
            }
            returnVal = 0;
        }
        else
        {
            returnVal = -20;
        }
        return returnVal;
    }

    /**
     * Copies the LUT's tweak points into the tweak panel: both points when both differ, only point
     * A when A alone differs; a difference in point B alone is not copied. The mode is copied
     * separately whenever it differs.
     */
    private void updateTweak()
    {
        if (tweakPanel.getPointA() != lut.getTweakPointA() && tweakPanel.getPointB() != lut.getTweakPointB()) // both changed
        {
            tweakPanel.setTweak(lut.getTweakPointA(), lut.getTweakPointB());
        }
        else if (tweakPanel.getPointA() != lut.getTweakPointA()) // one changed
        {
            tweakPanel.setTweak(lut.getTweakPointA());
        }
        if (tweakPanel.getTweakMode() != lut.getTweakMode())
        {
            tweakPanel.setTweakMode(lut.getTweakMode());
        }
    }

    /**
     * After a file load only the tweak state needs resynchronising; the editor itself is reset by
     * load through resetDirections.
     */
    private void updateAfterFileLoad()
    {
        updateTweak();
    }

    /**
     * Check update and show feedback
     *
     * @param su StateUpdate that was received from rig
     */
    private void applyDelta(StateUpdate su)
    {
        // Shows the deviation reported for the current motor in deltaBar and deltaLabel. Each
        // motor reads its own parameter with its own red and yellow thresholds; for Iris a value
        // of -10 gives |10| > 8 but not > 16, so yellow, with "-10.00" as label. The %+ format
        // always shows a sign, so Focus 0.3 reads "+0.30" and is yellow as well.
        double val, thr, thy;
        switch (getTwowayMotor())
        {
            case Focus:
                val = su.getDoubleParam("fmr");
                thr = 0.5;
                thy = 0.2;
                break;
            case Iris:
                val = su.getDoubleParam("oyv");
                thr = 16;
                thy = 8;
                break;
            case Zoom:
                val = su.getDoubleParam("gmz");
                thr = 1.0;
                thy = 0.5;
                break;
            // Fallback for any other motor: zero deviation, which is green.
            default:
                val = 0;
                thr = thy = 1;
        }
        Color col;
        if (Math.abs(val) > thr)
        {
            col = Color.red;
        }
        else if (Math.abs(val) > thy)
        {
            col = Color.yellow;
        }
        else
        {
            col = Color.green;
        }
        deltaBar.setValue(val);
        deltaBar.setColor(col);
        deltaLabel.setText(String.format("%+.2f", val));
    }

    /**
     * Computes height, pitch and the three 3D values from either the tracking LUT or the manual
     * alignment controls and writes them to the rig. The horizontal offset is always added to the
     * right Back3D value, and the right Front3D and Back3D values are raised to the rig's minimum
     * whenever the minimum object distance is positive. Returns early while tsxInfo is null.
     */
    private void updateAutoTracking()
    {
        if (tsxInfo == null)
        {
            return;
        }
        RigDefaults rig = tsxInfo.getRigDefaults();
        int nullcl = rig.clNull;

        //set default tracking values when minimal object distance is not OK
        double minimio = tsxInfo.getSpc7kChain().getProcParams().getValue(Spc7000Config.RIGCONST_IAXMIN) * 25.4; //minimmal object distance in mm
        // Minimum increments for axes 0 and 2 come from the rig's mm-to-increment conversion, with
        // the minimum object distance converted from inches to mm by the factor 25.4.
        int minar = rig.mmToIncAbs(minimio, 0);
        int mincr = rig.mmToIncAbs(minimio, 2);
        int defar;
        int defcr;
        // With a positive minimum distance the manual default sits 10 mm further away than the
        // minimum; otherwise the defaults equal the minimum values.
        if (minimio > 0)
        {
            defar = rig.mmToIncAbs(minimio + 10, 0);
            defcr = rig.mmToIncAbs(minimio + 10, 2);
        }
        else
        {
            defar = minar;
            defcr = mincr;
        }
        autoTrackCheckBox.setVisible(canAutoTrack());
        autoTrackLabel.setVisible(canAutoTrack());
        int height, pitch, ar, cr, cl;
        // In tracking mode the pitch comes from the tracking LUT, so the vertical control is
        // disabled while the horizontal one still adds its offset.
        if (isAutoTracking())
        {
            verControl.setEnabled(false);
            horControl.setEnabled(true);
            int zoom = getAutoTrackZoom();

            // Tracking LUT rows 0 to 4 at the current zoom give height offset, pitch, right
            // Front3D, right Back3D and left Back3D; the height is offset from 32768, the same
            // centre used in manual mode.
            height = 32768 + trackingLut.getLutValue(0, zoom);
            pitch = trackingLut.getLutValue(1, zoom);
            ar = trackingLut.getLutValue(2, zoom);
            cr = trackingLut.getLutValue(3, zoom) + horControl.getValue();
            cl = trackingLut.getLutValue(4, zoom);

        }
        else
        {
            verControl.setEnabled(true);
            horControl.setEnabled(true);
            height = 32768;
            pitch = verControl.getValue();
            ar = defar; //default while auto follow off
            cr = defcr + horControl.getValue();
            cl = nullcl;
        }
        // Clamps to the minimum: with a minimum of 1000 for the right Back3D, a default of 1200
        // and an offset of -300 the sum of 900 is raised to 1000.
        if (minimio > 0 && (cr < mincr || ar < minar))
        {
            if (cr < mincr)
            {
                cr = mincr;
            }
            if (ar < minar)
            {
                ar = minar;
            }
        }
        TsxMotorControl motor = tsxInfo.getTsxMotor();
        motor.setHeightRight(height);
        motor.setPitchRight(pitch);
        motor.setValRight(TsxData.MotorEnum.Front3D, ar);
        motor.setValRight(TsxData.MotorEnum.Back3D, cr);
        motor.setValLeft(TsxData.MotorEnum.Back3D, cl);
    }

    /**
     * Shows the metric values of both side lenses; the formatting arguments are passed straight to
     * the metric's toString.
     */
    private void updateMetaLabels(TsxMetricControl met)
    {
        upperMetaLabel.setText(met.getMetric(upperMotor).toString(3, 2));
        lowerMetaLabel.setText(met.getMetric(lowerMotor).toString(3, 2));
    }

    /**
     * Copies the metric values of the two side lenses into their controls, then refreshes the
     * value labels; skipped while the panel is writing values itself.
     */
    private void updateLens(TsxMetricControl metric)
    {
        if (updateDisabled)
        {
            return;
        }
        upperControl.setValue(metric.getValue(upperMotor));
        lowerControl.setValue(metric.getValue(lowerMotor));
        updateMetaLabels(metric);
    }

    /**
     * Puts the rig into the state this panel needs and pushes every current value; runs only with
     * tsxInfo set and the panel visible and showing. updateDisabled stays true throughout so
     * observer updates arriving meanwhile are ignored by update().
     */
    private void updateAll()
    {
        if (tsxInfo == null)
        {
            return;
        }
        if (!isShowing() || !isVisible())
        {
            return;
        }
        updateDisabled = true;
        TsxMotorControl motor = tsxInfo.getTsxMotor();
        switch (twowayMotor)
        {
            case Focus:
                motor.setFocusActive(true);
                break;
            case Iris:
                motor.setIrisActive(true);
                break;
            case Zoom:
                motor.setZoomActive(true);
                break;
        }
        // The two-way motor and the four Front/Back 3D and HP axes are unlinked so left and right
        // can be set separately.
        motor.setLink(twowayMotor, false); // twowayMotor is where we change
        motor.setLink(TsxData.MotorEnum.Back3D, false);
        motor.setLink(TsxData.MotorEnum.BackHP, false);
        motor.setLink(TsxData.MotorEnum.Front3D, false);
        motor.setLink(TsxData.MotorEnum.FrontHP, false);
        motor.setHpActive(true);
        motor.setCvIoActive(true);
        // The LUT marks become the left and right positions, truncated by the cast.
        motor.setValLeft(twowayMotor, (int) lut.getMarkX());
        motor.setValRight(twowayMotor, (int) lut.getMarkY());
        motor.setPitchRight(verControl.getValue());
        motor.setHeightRight(32768);
        updateAutoTracking();
        // The side-lens active flags follow the checkboxes, mapped to the same motors
        // setTwowayMotor assigned to upper and lower, for example Iris and Zoom when Focus is the
        // two-way motor.
        switch (getTwowayMotor())
        {
            case Focus:
                tsxInfo.getTsxMetric().setIrisActive(upperActiveCheckbox.isSelected());
                tsxInfo.getTsxMetric().setZoomActive(lowerActiveCheckbox.isSelected());
                break;
            case Iris:
                tsxInfo.getTsxMetric().setFocusActive(upperActiveCheckbox.isSelected());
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

    private void enableButtons()
    {
        setButtonsEnabled(true);
    }

    private void disableButtons()
    {
        setButtonsEnabled(false);
    }

    /**
     * The rig download button is disabled whatever the flag; the other three buttons follow it.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        lutLoadBtn.setEnabled(false);
        lutStoreBtn.setEnabled(enabled);
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
    }

    /**
     * Reads which side lenses the metric treats as active and mirrors that into the checkboxes and
     * the enabled state of the controls. setSelected fires no ActionEvent, so this does not
     * re-enter applyActiveCheckbox.
     */
    private void activateLensControls()
    {
        boolean upperEnabled = tsxInfo.getTsxMetric().isActive(upperMotor);
        boolean lowerEnabled = tsxInfo.getTsxMetric().isActive(lowerMotor);
        upperActiveCheckbox.setSelected(upperEnabled);
        lowerActiveCheckbox.setSelected(lowerEnabled);
        upperControl.setEnabled(upperEnabled);
        lowerControl.setEnabled(lowerEnabled);
    }

    /**
     * Pushes both checkbox states into the metric and then rereads them through
     * activateLensControls, so the checkboxes end up showing what the metric accepted.
     * updateDisabled stops the nested path from running the method again.
     */
    private void applyActiveCheckbox()
    {
        if (updateDisabled)
        {
            return;
        }
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null)
        {
            tsxInfo.getTsxMetric().setActive(upperMotor, upperActiveCheckbox.isSelected());
            tsxInfo.getTsxMetric().setActive(lowerMotor, lowerActiveCheckbox.isSelected());
        }
        activateLensControls();
        updateDisabled = false;
    }

    /**
     * Show a warning at top of window
     *
     * @param warning Warning text
     * @param action Button to show
     */
    private void showWarning(String warning, JButton action)
    {
        // Contents are rebuilt each time, so only the latest warning and its button are shown; the
        // leading spaces keep the text off the icon.
        warnLabel.setText("  " + warning);
        warnPanel.removeAll();
        warnPanel.add(warnLabel);
        if (action != null)
        {
            warnPanel.add(action);
        }
        warnPanel.setVisible(true);
    }

    /**
     * Only hides the panel; the last text and button stay in place until the next showWarning.
     */
    private void hideWarning()
    {
        warnPanel.setVisible(false);
    }

    /**
     * A fully transparent background (alpha 0) lets the button blend into the yellow warning bar;
     * clicking it hides the bar.
     */
    private JButton createRemoveWarningBtn()
    {
        JButton btn = new JButton("Hide");
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.setToolTipText("Click to remove this message");
        btn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                hideWarning();
            }
        });
        return btn;
    }

//---- keyboard shortcuts ----
    private void createKeyBindings()
    {
        // Ctrl+B and Alt+B both map to the same action while the window has focus; the action
        // tells them apart by the modifier.
        InputMap imap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "align");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK), "align");

        AbstractAction alignAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Ctrl moves the focus to the vertical spinner, Alt to the horizontal one.
                boolean vertical = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                if (vertical)
                {
                    verControl.setFocusToSpinner();
                }
                else
                {
                    horControl.setFocusToSpinner();
                }
            }
        };

        ActionMap amap = this.getActionMap();
        amap.put("align", alignAction);
    }

    // ---- wizard and generic responses ----
    /**
     * Set WizardStepDone object with done events in sub-fields
     *
     * @param wsd WizardStepDone object
     */
    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd)
    {
        wizStepDone = wsd;
    }

    /**
     * Set WizardStepDone object to null
     */
    @Override
    public void deleteWizardStepDoneObject()
    {
        wizStepDone = null;
    }

    /**
     * Checking method for WizardStepDone events
     *
     * @param eventName Key of event in WizardStepDone to be marked as done
     */
    @Override
    public void checkToFireStepDoneEvent(String eventName)
    {
        // Requires a wizard object; the property change is fired only when setDone reports a newly
        // completed step, and with a null old value it always reaches listeners.
        if (wizStepDone.setDone(eventName))
        {
            firePropertyChange("stepDoneEvent", null, wizStepDone);
        }
    }

    /**
     * Ignored while the panel writes values itself or is not on screen. Metric changes refresh the
     * side-lens controls and labels, state updates carrying a String argument refresh the
     * deviation bar, and motor control changes do nothing.
     */
    @Override
    public void update(Observable observable, Object arg)
    {
        if (updateDisabled || !isVisible() || !isShowing())
        {
            return;
        }
        if (observable instanceof TsxMotorControl)
        {
            // TODO: touched, show overwriting if needed for lens
        }
        else if (observable instanceof TsxMetricControl)
        {
            TsxMetricControl met = (TsxMetricControl) observable;
            updateLens(met);
            updateMetaLabels(met);
        }
        else if (observable instanceof StateUpdate)
        {
            if (arg instanceof String)
            {
                applyDelta((StateUpdate) observable);
            }
        }
    }

    @Override
    public void applyConfiguration(Map<String, String> defaults)
    {
        // Configuration is held by the LUT; this panel only forwards the map in both directions.
        lut.applyConfiguration(defaults);
    }

    @Override
    public void getConfiguration(Map<String, String> defaults)
    {
        lut.getConfiguration(defaults);
    }

    @Override
    public String getSectionName()
    {
        return SECTION_ACTIVE_SETTING;
    }

    /**
     * Registered on the SPC 5000 I/O object by setTsxInfo; every event is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {

    }

    @Override
    public void applyExpertMode()
    {
        // Expert mode only keeps the rig download button hidden.
        lutLoadBtn.setVisible(false);
    }

    /**
     * Moves all observer and listener registrations from the previous collection to the new one,
     * and registers the three polled parameters. A null argument is not accepted, and passing the
     * current collection again returns at once. The field is assigned before onShow runs because
     * onShow reads it.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo)
    {
        if (tsxInfo.equals(this.tsxInfo))
        {
            return;
        }
        if (this.tsxInfo != null)
        {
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
        tsxInfo.getSipComm().addParameter("gmz", 1);
        tsxInfo.getSipComm().addParameter("oyv", 1);
        tsxInfo.getSipComm().addParameter("fmr", 1);
        this.tsxInfo = tsxInfo;
        if (isVisible() && isShowing())
        {
            onShow.run();
        }
        // Fills the side-lens controls from the new metric; when the panel is visible updateAll
        // has already left updateDisabled false, so this is not skipped.
        updateLens(this.tsxInfo.getTsxMetric());
    }

    /**
     * Switches the two-way motor: the LUT first, then the two side lenses and the deviation bar
     * range, Focus 0 to 1, Iris -255 to 255 and Zoom -5 to 5. Then the editor border title, a new
     * file chooser for the new extensions and a full rig update follow. Any other value prints a
     * message and returns before the field changes.
     */
    public void setTwowayMotor(TsxData.MotorEnum select)
    {
        lut.setMotor(select);
        switch (select)
        {
            case Focus:
                setUpperMotor(TsxData.MetricEnum.Iris);
                setLowerMotor(TsxData.MetricEnum.Zoom);
                deltaBar.setMinValue(0);
                deltaBar.setMaxValue(1);
                break;
            case Iris:
                setUpperMotor(TsxData.MetricEnum.Focus);
                setLowerMotor(TsxData.MetricEnum.Zoom);
                deltaBar.setMinValue(-255);
                deltaBar.setMaxValue(255);
                break;
            case Zoom:
                setUpperMotor(TsxData.MetricEnum.Focus);
                setLowerMotor(TsxData.MetricEnum.Iris);
                deltaBar.setMinValue(-5);
                deltaBar.setMaxValue(5);
                break;
            default:
                System.err.println("Unsupported value in setTwowayMotor: " + select);
                return;
        }
        twowayMotor = select;
        // The cast relies on initComponents giving editorPanel a titled border.
        TitledBorder brd = (TitledBorder) editorPanel.getBorder();
        brd.setTitle(select.name());
        initFileChooser();
        updateAll();
    }

    public LutTracking getTrackingLut()
    {
        return trackingLut;
    }

    /**
     * Setting a table makes tracking available and null removes it; either way the tracking values
     * are recomputed at once.
     */
    public void setTrackingLut(LutTracking trackingLut)
    {
        this.trackingLut = trackingLut;
        updateAutoTracking();
    }

    /**
     * Tracking is active only when the checkbox is visible and selected and a tracking table
     * exists.
     */
    private boolean isAutoTracking()
    {
        return autoTrackCheckBox.isVisible() && autoTrackCheckBox.isSelected() && canAutoTrack();
    }

    private boolean canAutoTrack()
    {
        return (trackingLut != null);
    }

    /**
     * The zoom position used to index the tracking table: the left raw motor value when Zoom is
     * the two-way motor, otherwise the Zoom metric value.
     */
    private int getAutoTrackZoom()
    {
        if (getTwowayMotor() == TsxData.MotorEnum.Zoom)
        {
            return tsxInfo.getTsxMotor().getValLeft(TsxData.MotorEnum.Zoom);
        }
        else
        {
            return tsxInfo.getTsxMetric().getValue(TsxData.MetricEnum.Zoom);
        }
    }

    public TsxData.MotorEnum getTwowayMotor()
    {
        return twowayMotor;
    }

    /**
     * Stores the motor and labels its row with the motor's name.
     */
    private void setUpperMotor(TsxData.MetricEnum select)
    {
        upperMotor = select;
        upperLensLabel.setText(select.name());
    }

    private void setLowerMotor(TsxData.MetricEnum select)
    {
        lowerMotor = select;
        lowerLensLabel.setText(select.name());
    }

    private String getMotorName(TsxData.MotorEnum motor)
    {
        return motor.toString();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // The tweak panel is created here but not added to the layout; it appears only inside the
        // dialog opened by the tweak button.
        buttonGroupSetting = new javax.swing.ButtonGroup();
        tweakPanel = new LensMatchTweakPanel2();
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
        lensLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lensLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lensLabel.setOpaque(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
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
        // Both side-lens controls share lensValueChanged, which tells them apart by event source.
        upperControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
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
        upperActiveCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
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
        lowerControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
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
        lowerActiveCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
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

        // Vertical alignment accepts -32000 to 32000 and horizontal -10000 to 10000; both have a
        // reset button.
        verControl.setMax(32000);
        verControl.setMin(-32000);
        verControl.setName("verAlignControl"); // NOI18N
        verControl.setResetText("R");
        verControl.setShowreset(true);
        verControl.setUseSlider(false);
        verControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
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

        horControl.setMax(10000);
        horControl.setMin(-10000);
        horControl.setName("horAlignControl"); // NOI18N
        horControl.setResetText("R");
        horControl.setShowreset(true);
        horControl.setUseSlider(false);
        horControl.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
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

        // Tracking starts selected, but stays inactive until a tracking table is set.
        autoTrackCheckBox.setSelected(true);
        autoTrackCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                autoTrackCheckBoxActionPerformed(evt);
            }
        });
        alignmentPanel.add(autoTrackCheckBox, new java.awt.GridBagConstraints());

        autoTrackLabel.setFont(autoTrackLabel.getFont().deriveFont(autoTrackLabel.getFont().getStyle() & ~java.awt.Font.ITALIC));
        autoTrackLabel.setText("<html><a href = \"\">Use Tracking LUT</a></html>");
        autoTrackLabel.setToolTipText("Go to Tracking page");
        autoTrackLabel.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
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

        // Initial bar range of -5 to 5 matches Zoom; setTwowayMotor replaces it for the chosen
        // motor.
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

        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        // Starts disabled, and setButtonsEnabled never enables it.
        lutLoadBtn.setEnabled(false);
        lutLoadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadBtn.setName("lutLoadButton"); // NOI18N
        lutLoadBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        lutLoadFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn.setToolTipText("Load from text file");
        lutLoadFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton"); // NOI18N
        lutLoadFileBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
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
        lutStoreBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                lutStoreBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreBtn);

        lutStoreFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        lutStoreFileBtn.setToolTipText("Store to text file");
        lutStoreFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutStoreFileBtn.setName("lutStoreFileButton"); // NOI18N
        lutStoreFileBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        spacer2.setText("  ");
        jPanelButtons.add(spacer2);

        tweakLutBtn.setText("Tweak LUT");
        tweakLutBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tweakLutBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(tweakLutBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        add(jPanelButtons, gridBagConstraints);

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

    private void upperActiveCheckboxcheckBoxChanged(java.awt.event.ActionEvent evt)//GEN-FIRST:event_upperActiveCheckboxcheckBoxChanged
    {//GEN-HEADEREND:event_upperActiveCheckboxcheckBoxChanged
        // Both checkboxes use the same handler, which writes the states of both lenses.
        applyActiveCheckbox();
    }//GEN-LAST:event_upperActiveCheckboxcheckBoxChanged

    private void lowerActiveCheckboxcheckBoxChanged(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lowerActiveCheckboxcheckBoxChanged
    {//GEN-HEADEREND:event_lowerActiveCheckboxcheckBoxChanged
        applyActiveCheckbox();
    }//GEN-LAST:event_lowerActiveCheckboxcheckBoxChanged

    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadBtnActionPerformed
    {//GEN-HEADEREND:event_lutLoadBtnActionPerformed
        // Reads the LUT back from the rig; reachable only if the hidden button is made visible.
        lut.download();
    }//GEN-LAST:event_lutLoadBtnActionPerformed

    private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutLoadFileBtnActionPerformed
    {//GEN-HEADEREND:event_lutLoadFileBtnActionPerformed
        // Only an existing file is loaded; the result code is dropped here because loadLutFromFile
        // already shows its own warning.
        if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this))
        {
            File sel = jfc.getSelectedFile();
            if (sel != null && sel.exists())
            {
                loadLutFromFile(sel);
            }
        }
    }//GEN-LAST:event_lutLoadFileBtnActionPerformed

    /**
     * Upload LUTs to Rig
     *
     * @param evt
     */
    private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutStoreBtnActionPerformed
    {//GEN-HEADEREND:event_lutStoreBtnActionPerformed
        // The upload runs on its own named thread so the window stays responsive; loadListener
        // greys the buttons while it runs and the wizard step is marked only when no exception
        // occurred.
        Thread uploadThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                LutTwoWayConfigUpload conf = new LutTwoWayConfigUpload();
                conf.tsxInfo = tsxInfo;
                try
                {
                    lut.uploadLuts(conf, loadListener, false);
                    if (wizStepDone != null)
                    {
                        checkToFireStepDoneEvent(lutStoreBtn.getName());
                    }
                }
                catch (Exception ex)
                {
                    showWarning("Error while updating chain parameters. Please check or retry.", createRemoveWarningBtn());
                }
            }
        }, "LensMatchingLutUploadThread");
        uploadThread.start();
    }//GEN-LAST:event_lutStoreBtnActionPerformed

    private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_lutStoreFileBtnActionPerformed
    {//GEN-HEADEREND:event_lutStoreFileBtnActionPerformed
        // Only the current motor's filter is offered for saving; the finally block rebuilds the
        // chooser so the next open dialog again offers the legacy filter too.
        jfc.resetChoosableFileFilters();
        try
        {
            jfc.setFileFilter(createFileFilter());
            if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this))
            {
                File sel = jfc.getSelectedFile();
                if (sel != null)
                {
                    // The extension is added when missing, so lut1 with Focus selected is saved as
                    // lut1.mflut; an existing file is overwritten only after the user confirms.
                    if (!sel.getAbsolutePath().toLowerCase().endsWith("." + getCurrentFileExtension()))
                    {
                        sel = new File(sel.getAbsolutePath() + "." + getCurrentFileExtension());
                    }
                    if (!sel.exists() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                    {
                        storeToFile(sel.getAbsolutePath());
                    }
                }
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(CalibTwoWayPanel2.class.getName()).log(Level.SEVERE, null, ex);
            showWarning("Error while writing LUT file: " + ex.getMessage(), createRemoveWarningBtn());
        }
        finally
        {
            initFileChooser();
        }
    }//GEN-LAST:event_lutStoreFileBtnActionPerformed

    private void lensValueChanged(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_lensValueChanged
    {//GEN-HEADEREND:event_lensValueChanged
        // Only valueChange events from a RailControl count; the changed control's value goes to
        // the metric of the motor it stands for, and tracking is recomputed because the zoom
        // metric can drive the tracking table.
        if ("valueChange".equals(evt.getPropertyName()) && evt.getSource() instanceof RailControl)
        {
            RailControl src = (RailControl) evt.getSource();
            if (src.equals(upperControl))
            {
                tsxInfo.getTsxMetric().setValue(upperMotor, src.getValue());
            }
            else if (src.equals(lowerControl))
            {
                tsxInfo.getTsxMetric().setValue(lowerMotor, src.getValue());
            }
            updateAutoTracking();
        }
    }//GEN-LAST:event_lensValueChanged

    private void verControllensValueChanged(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_verControllensValueChanged
    {//GEN-HEADEREND:event_verControllensValueChanged
        // Either alignment offset changes the values written by updateAutoTracking, so each change
        // recomputes them.
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName()))
        {
            updateAutoTracking();
        }
    }//GEN-LAST:event_verControllensValueChanged

    private void horControllensValueChanged(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_horControllensValueChanged
    {//GEN-HEADEREND:event_horControllensValueChanged
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName()))
        {
            updateAutoTracking();
        }
    }//GEN-LAST:event_horControllensValueChanged

    private void autoTrackCheckBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_autoTrackCheckBoxActionPerformed
    {//GEN-HEADEREND:event_autoTrackCheckBoxActionPerformed
        // Switching between tracking and manual mode starts both offsets from zero before the
        // values are recomputed.
        horControl.setValue(0);
        verControl.setValue(0);
        updateAutoTracking();
    }//GEN-LAST:event_autoTrackCheckBoxActionPerformed

    private void autoTrackLabelMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_autoTrackLabelMouseClicked

    {//GEN-HEADEREND:event_autoTrackLabelMouseClicked
        // The link asks listeners to switch to the tracking page; this handler and the one added
        // in initAutoTrackLabelListeners both fire the event.
        firePropertyChange("Tracking", null, null);
    }//GEN-LAST:event_autoTrackLabelMouseClicked

    /**
     * Prepares and shows the tweak dialog. A modified LUT first offers saving: Yes runs the save
     * dialog synchronously and continues even if that dialog is cancelled, No continues, Cancel or
     * closing aborts. A LUT tweaked before without a valid backup needs a second confirmation, and
     * the LUT must have enough nodes. The LUT's current tweak points seed the panel, and only OK
     * applies the tweak.
     */
    private void tweakLutBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_tweakLutBtnActionPerformed
    {//GEN-HEADEREND:event_tweakLutBtnActionPerformed
        tweakPanel.setLensAxis(twowayMotor);
        // The LUT marks are passed as whole-number positions, truncated by the cast.
        tweakPanel.setPosition((int) lut.getMarkX(), (int) lut.getMarkY());
        tweakPanel.setTsxInfo(tsxInfo);
        int tweak;
        if (lut.getChanged())
        {
            int save = JOptionPane.showConfirmDialog(this, "LUT has been modified\nIt is recommended to save your progress before continuing\n\nDo you want to save the current LUT to file?", "Save LUT?", JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.YES_OPTION == save)
            {
                lutStoreFileBtn.doClick();
            }
            else if (JOptionPane.NO_OPTION != save)
            {
                return;
            }
        }
        if (lut.getTweaked() && !lut.isBackupValid())
        {
            tweak = JOptionPane.showConfirmDialog(this, "LUT has been tweaked before\nMultiple tweaking degrades LUT quality.\n\nContinue anyway?", "Continue?", JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION != tweak)
            {
                return;
            }
        }
        if (!makeTweakable())
        {
            return;
        }
        tweakPanel.setTweak(lut.getTweakPointA(), lut.getTweakPointB());
        tweak = JOptionPane.showConfirmDialog(this, tweakPanel, "Tweak " + twowayMotor.name() + " Lens Matching LUT", JOptionPane.OK_CANCEL_OPTION);
        if (JOptionPane.OK_OPTION == tweak)
        {
            applyTweak();
        }
    }//GEN-LAST:event_tweakLutBtnActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel alignLabel;
    private javax.swing.JPanel alignmentPanel;
    private javax.swing.JCheckBox autoTrackCheckBox;
    private javax.swing.JLabel autoTrackLabel;
    private javax.swing.ButtonGroup buttonGroupSetting;
    /**
     * Vertical bar showing the deviation computed in applyDelta, coloured green, yellow or red.
     */
    private zennotra.tb2gui.components.SimpleBarGraph deltaBar;
    private javax.swing.JLabel deltaLabel;
    private javax.swing.JPanel editorPanel;
    /**
     * Horizontal offset added to the right Back3D value in both tracking and manual mode.
     */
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
    /**
     * Shown only inside the tweak dialog; holds the tweak points and mode between tweaks.
     */
    private LensMatchTweakPanel2 tweakPanel;
    private javax.swing.JCheckBox upperActiveCheckbox;
    private com.j3d.gui.components.RailControl upperControl;
    private javax.swing.JLabel upperLensLabel;
    private javax.swing.JLabel upperMetaLabel;
    /**
     * Gives the right pitch directly in manual mode; disabled while tracking.
     */
    private com.j3d.gui.components.RailControl verControl;
    private javax.swing.JLabel verLabel;
    private javax.swing.JLabel warnLabel;
    private javax.swing.JPanel warnPanel;
    // End of variables declaration//GEN-END:variables
}
