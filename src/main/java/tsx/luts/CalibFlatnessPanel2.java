package tsx.luts;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.MapUtils;
import com.j3d.rig.RigDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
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
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.RailDefinition;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;
import tsx.utility.TsxConstants;
import tsx.utility.VisibilityListener;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

/**
 * Calibration panel that edits the flatness LUT (a LutFlatness curve set shown in an
 * AdvancedLutEditorPanel2) and keeps it in step with the rig motors and lens controls of the
 * attached TsxInfoCollection. LUT edits are written to the motors, and motor notifications are
 * written back into the LUT nodes. The updateDisabled and setByUser flags stop these two
 * directions from feeding each other.
 */
public class CalibFlatnessPanel2 extends JPanel implements Observer, WindowStatusStoragePanel, Configurable, WizardStepDoneCapable, ExpertModeCapable {

    /************************************/
    /** private static final variables **/
    /************************************/
    /** Extension for additional .fgui file */
    public static final String EXTENSION_ADDITIONAL_SETTINGS = ".fgui";
    
    /** The default value for initialization */
    private static final int DEFAULT_VALUE_INIT = 0;
    /** The default scrollbar minimum value */
    private static final int DEFAULT_VALUE_MIN = 0;
    /** The default scrollbar maximum value */
    private static final int DEFAULT_VALUE_MAX = 65535;
    /** The default scrollbar small step value */
    private static final int SCROLLBAR_STEP_SMALL = 256;
    /** The default scrollbar big step value */
    private static final int SCROLLBAR_STEP_BIG = 1024;
    /** The default spinner small step value */
    private static final int SPINNER_STEP_SMALL = 64;
    /** The default spinner big step value */
    private static final int SPINNER_STEP_BIG = 256;
    
    
    /************************************/
    /** Constants written to the .fgui-file **/
    /************************************/
    private static final String SECTION_FOCUS = "[focus]";
    private static final String SECTION_IRIS = "[iris]";
    private static final String SECTION_ZOOM = "[zoom]";
    private static final String SECTION_3D = "[3d]";
    
    private static final String ATTR_VALUE_RFB3D = "valueRFB3D";
    private static final String ATTR_VALUE_L = "valueL";
    private static final String ATTR_VALUE_R = "valueR";
    private static final String ATTR_LINK = "link";
    private static final String ATTR_ACTIVE = "active";
    
    
    /***************************/
    /** private static models **/
    /**************************/
    private static final SpinnerModelFactory spinnerDefault = new SpinnerNumberModelFactory(DEFAULT_VALUE_INIT, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX, SPINNER_STEP_SMALL);
    
    
    /***************************/
    /** private class members **/
    /**************************/
    private boolean updateDisabled = false;
    private TsxInfoCollection tsxInfo;
    
    private AdvancedLutEditorPanel2 splineCalibPanel;
    
    private int defLensFocusValue;
    private int minLensFocusValue;
    private int maxLensFocusValue;
    private int defLensIrisValue;
    private int minLensIrisValue;
    private int maxLensIrisValue;
    private int defLensZoomValue;
    private int minLensZoomValue;
    private int maxLensZoomValue;
    
    private TFCCFileChooser jfc;
    private TFCCFileChooser jfc2;
    
   
    private WizardStepDone wizStepDone;
    
    private int rigmodel = -1;
    private boolean warn5000 = true;
    
    private Action hpModeAction = new AbstractAction(){
        @Override
        public void actionPerformed(ActionEvent ae) {
            lut.setHpMode(hpMenuItem.isSelected());
        }
    };
    
    private PropertyChangeListener pcl = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            applyRig();
            
        }
    };
    
    private PropertyChangeListener loadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The buttons are disabled while a LUT upload or download worker runs and re-enabled
            // when it is done, so a second transfer cannot start meanwhile.
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                    disableButtons();
                } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    enableButtons();
                }
            }
        }        
    };
    
    private VisibilityListener visibListener;
    
    
    /**
     * When the panel is shown, updates are re-enabled and the whole state is pushed again. When it
     * is hidden, updates are suppressed, so motor and rig notifications are ignored until it is
     * shown again.
     */
    private Runnable onShow = new Runnable() {
        @Override
        public void run() {
            if (tsxInfo != null) {
                updateDisabled = false;
                updateAll();
            }
            
        }
    };

    private Runnable onHide = new Runnable() {
        @Override
        public void run() {
            if (tsxInfo != null) {
                updateDisabled = true;
            }
        }
    };
    
    
    /**
     * All three LUT listeners share setByUser. A listener only acts if it can flip the flag from
     * true to false, so an event raised while another handler is already running, including one
     * caused by that handler's own writes, is dropped instead of recursing.
     */
    private final ChangeListener lutValueListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == null) return;
            // claim the flag; it is restored to true in finally
            if (setByUser.compareAndSet(true, false)) {       
                try {
                    if (e.getSource() instanceof ValueChange) {
                        final ValueChange vc = (ValueChange) e.getSource();
                        if (vc.who != null) {
                            updateAfterValueChange(vc);                                
                        } else {
                            setByUser.set(true);
                        }
                    }
                } finally {
                    setByUser.set(true);
                }
            }
        }
    };
    
    private final ChangeListener lutLoadListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // claim the flag; it is restored to true in finally
            if (setByUser.compareAndSet(true, false)) {      
                try {
                    updateAfterLoad();
                }finally {
                    setByUser.set(true);
                }
            }
        }
    };

    
    private final ChangeListener lutRailListener = new ChangeListener() {
        @Override
            public void stateChanged(ChangeEvent e) {
            if (e.getSource() == null) return;
            // claim the flag; it is restored to true in finally
            if (setByUser.compareAndSet(true, false)) {
                try {
                    if (e.getSource() instanceof RailChange && tsxInfo != null) {
                        updateRailFromLut((RailChange) e.getSource()); // no well formed rails can be delivered when not connected
                    }
                } finally {
                    setByUser.set(true);
                }
            }
        }
    };
    
    
    /**
     * Single LUT model owned by this panel. It is created in the constructor and handed to the
     * editor panel and to all upload, download and file operations.
     */
    private final LutFlatness lut;
    private final AtomicBoolean setByUser = new AtomicBoolean(true);
    
           
    /***************************************************/
    /**                                               **/
    /**   Constructor / Init / NetBeans generated     **/
    /**                                               **/
    /***************************************************/
    
    /** Creates new form CalibFlatnessPanel2 */
    public CalibFlatnessPanel2() {
    	lut = new LutFlatness();
    	lut.addValueChangeListener(lutValueListener);
    	lut.addRailChangeListener(lutRailListener);
    	lut.addLoadChangeListener(lutLoadListener);
    	initValues();    	
        initComponents();
        applyExpertMode();
        
        this.lutStoreIncBtn.setVisible(GlobalSettings.isDeveloperMode());
        this.autofocusbtn.setVisible(GlobalSettings.isDeveloperMode());
        this.autoirisbtn.setVisible(GlobalSettings.isDeveloperMode());
        this.autozoombtn.setVisible(GlobalSettings.isDeveloperMode());
        this.lutStoreIncBtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        this.autofocusbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        this.autoirisbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        this.autozoombtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        
        
        hideWarning();
        
        jfc = new TFCCFileChooser("lut");
        jfc.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(".flut"));
            }
            @Override
            public String getDescription() {
                return "Flatness LUT (*.flut)";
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
        
        
        // Height and pitch rails span -32000..32000 around 0. The CvD rail spans 0..65535 with
        // default 32768 and is replaced by rig values in applyRig7000.
        RailDefinition[] rails = {
            new RailDefinition("Height", -32000, 0, 32000, 0.0d, 0.8d, true),
            new RailDefinition("Pitch", -32000, 0, 32000, 0.0d, 0.8d, true),
            new RailDefinition(" CvD ", 0, 32768, 65535, 0.8d, 1.0d, false)
        };

        splineCalibPanel = new AdvancedLutEditorPanel2(lut, rails);
        // Sub-range limits are drawn only in height/pitch mode, where the height and pitch limits
        // depend on each other.
        splineCalibPanel.setRailShowSubRange(LutFlatness.Rails.RAIL_H_HpF.num, lut.getHpMode());
        splineCalibPanel.setRailShowSubRange(LutFlatness.Rails.RAIL_P_HpB.num, lut.getHpMode());
        recalcHeightRange();
        recalcPitchRange();
        
        splineCalibPanel.addPropertyChangeListener(
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Warning property names carry the message after the first '#', for example
                    // "showWarningMess#text". A JButton new value is shown as the warning's
                    // action.
                    if (evt.getPropertyName().startsWith("showWarningMess")) {
                        final Object o = evt.getNewValue();
                        if (o != null && o instanceof JButton) {
                            showWarning(evt.getPropertyName().split("#", 2)[1], (JButton)o);
                        } else {
                            showWarning(evt.getPropertyName().split("#", 2)[1], null);
                        }
                    } else if (evt.getPropertyName().startsWith("hideWarningMess")) {
                        hideWarning();
                    }
                }
            }
        );
        
        lut.setExtrapolateAttribute("flutExtrapolate");

        visibListener = new VisibilityListener(this, onShow, onHide);
        this.lutEditorPanel.add(splineCalibPanel, BorderLayout.CENTER);

        
        // This must run after splineCalibPanel exists and the listeners are wired, so the load
        // events it may raise update the rail names and ranges.
        lut.restoreHpMode();
    }


    private void initValues() {
    	defLensFocusValue = DEFAULT_VALUE_INIT;
    	minLensFocusValue = DEFAULT_VALUE_MIN;
    	maxLensFocusValue = DEFAULT_VALUE_MAX;
    	defLensIrisValue = DEFAULT_VALUE_INIT;
    	minLensIrisValue = DEFAULT_VALUE_MIN;
    	maxLensIrisValue = DEFAULT_VALUE_MAX;
    	defLensZoomValue = DEFAULT_VALUE_INIT;
    	minLensZoomValue = DEFAULT_VALUE_MIN;
    	maxLensZoomValue = DEFAULT_VALUE_MAX;
    }


    
    
    
    
    /**
     * Initialize values of Motors-displays
     */
    public void initTsxMotor(){ 
    	
    	// The previous suppression state is restored rather than cleared, so a call made while
    	// hidden keeps updates suppressed.
    	boolean wasDisabled = updateDisabled;
    	    	
        updateDisabled = true;

        updateHorizontalMotors(tsxInfo.getTsxMotor());
        updateVerticalMotors(tsxInfo.getTsxMotor());

        updateDisabled = wasDisabled;
    }
   
    
    /**********************************************************/
    /**                                                      **/
    /**   Actualizers                                        **/
    /**                                                      **/
    /**********************************************************/

    
    private void updateAfterLoad() {
        updateHpMode();
    }
    
    
    private void updateAfterValueChange(final ValueChange vc) {
        if (vc.who.equalsIgnoreCase("clearAll")) {
            updateHpMode();
            checkToFireStepDoneEvent(vc.who);
        } else if (vc.who.equalsIgnoreCase("hpmode")) {
            updateHpMode();
        }
    }
    
    
    private void updateRailFromLut(final RailChange rc) {
        // 512 marks a change of the x position (CvIO) instead of a rail
        if (rc.rail == 512) {
            // Motor writes made here must not come back through update() and overwrite the LUT.
            // The previous value is restored afterwards, not forced to false, so an outer
            // suppression stays in effect.
            final boolean wasd = updateDisabled;
            updateDisabled = true;
            setHorizontalMotors();
            updateDisabled = wasd;
            
            setVerticalMotors();
            recalcHeightRange();
            recalcPitchRange();
            checkToFireStepDoneEvent(splineCalibPanel.getXPosName());
            return;
        }
        
        final LutFlatness.Rails rail = LutFlatness.Rails.getRailForNum(rc.rail);
        if (rail == null) return;
        
        switch (rail) {
            case RAIL_H_HpF:
                setVerticalMotors();
                recalcPitchRange();
                break;
            case RAIL_P_HpB:
                setVerticalMotors();
                recalcHeightRange();
                break;
            case RAIL_CvD:
                setHorizontalMotors();
                break;
            default:
                break;
        }
        // The step-done event is named after the rail that changed, so the wizard can track each
        // rail separately.
        checkToFireStepDoneEvent(splineCalibPanel.getRailName(rc.rail));
    }
	
        
    
    
	/**************************************************************/
    /**                                                          **/
    /**   Storage File I/O (.flut and additional .fgui)          **/
    /**                                                          **/
    /**************************************************************/


    @Override
    public List<ErrorDefinition> load(WindowStatusStorage loadObject) {

        updateAll();
        
        final File file = loadObject.getSubDirectory();
        final String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();
        final File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(new String[]{".flut", ".fgui"}));

        File lutFile = null; // the flut(lut) file
        File guiFile = null; // the fgui(additional) file
        // filesFound is a bit sum: +1 for the .flut file and +2 for the .fgui file. A value of 3
        // means both were found and no missing-file error is added.
        int filesFound = 0; // 1 if found .flut-file, 2 if found .fgui-file, 3 if found both files
        // The loop stops once both matching files are seen. Any further files with the same base
        // name are ignored.
        for (final File f : files) {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
            	if (f.getName().toLowerCase().endsWith(".flut")) {
            		lutFile = f;
            		filesFound = filesFound + 1;
            		if (guiFile != null) {
            			break;
            		} else {
            			continue;
            		}
            	}
            	if (f.getName().toLowerCase().endsWith(EXTENSION_ADDITIONAL_SETTINGS)) {
            		guiFile = f;
            		filesFound = filesFound + 2;
            		if (lutFile != null) {
            			break;
            		} else {
            			continue;
            		}
            	}
            }
        }
        
        final List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();

        
        final String path = loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        final String lutPath = path.concat(".flut");
        final String guiPath = path.concat(EXTENSION_ADDITIONAL_SETTINGS);
        int errCode = 0;
        
        // error: report missing files
        switch (filesFound) {
        	case 1:
        		ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-503);
        		guiErr.setInfo(guiPath);
        		err.add(guiErr);
        		break;
        	case 2:
        		ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-503);
        		lutErr.setInfo(lutPath);
        		err.add(lutErr);
        		break;
        	case 0:
        		ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-503);
        		tErr.setInfo(path + ": *" + ".flut" + " and :" + " *" + EXTENSION_ADDITIONAL_SETTINGS);
        		err.add(tErr);
            	break;	
        }
        
        // read flut-file
        if ((filesFound == 1) || (filesFound == 3)) {
        	try {
                errCode = lut.loadLutFromFile(lutFile.getAbsolutePath(), false);
                // Throwing here routes an error code into the catch block. There, a non-zero
                // errCode selects its own error definition, and any other failure is reported as
                // -504.
                if (ErrorEnum.isError(errCode)) throw new IOException();
                
                // no error: deliver success message
                splineCalibPanel.updateAfterLUTLoad(errCode);
                // errCode is reset so the .fgui block below starts from 0 and cannot report a
                // stale code.
                errCode = 0;
            } catch (Throwable ex) {
            	final ErrorDefinition err1;
                if (errCode == 0) err1 = ErrorEnum.getErrDefForErrorCode(-504);
                else err1 = ErrorEnum.getErrDefForErrorCode(errCode);
                err1.setInfo(lutPath);
                err.add(err1);
                errCode = 0;
            }
        }
    	
        
        // read fgui-file
        if ((filesFound == 2) || (filesFound == 3)) {   // read additional  
            try {
            	errCode = loadWizardFromFile(guiFile);
            	if (ErrorEnum.isError(errCode)) throw new IOException();               
                if(tsxInfo != null){
                    updateHorizontalMotors(tsxInfo.getTsxMotor());
                }               
            } catch (Exception ex) {
                final ErrorDefinition err1;
                if (errCode == 0) err1 = ErrorEnum.getErrDefForErrorCode(-504);
                else err1 = ErrorEnum.getErrDefForErrorCode(errCode);
                err1.setInfo(guiPath);
                err.add(err1);
            }
        }
        
        return err;
    }       

    
    private int loadWizardFromFile(File file) throws IOException {

    	int returnVal = 0;

		final Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);

		// Only version "1.000" is applied. Any other version leaves all settings untouched and
		// returns -20.
		if ("1.000".equalsIgnoreCase(contentMap.get("[general]").get("version"))) {
			// version ok
			for (final String section : contentMap.keySet()) {
				final Map<String, String> attrMap = contentMap.get(section);
				for (final String attr : attrMap.keySet()) {
					applyLoadedData(section, attr, attrMap.get(attr));
				}

			}
		} else {
			returnVal = -20;
		}
    	
		return returnVal;     
    }
    
    private void applyLoadedData(String section, String attrName, String value) {
        if (attrName.isEmpty()) {
            return;
        }
        // Without a connected TsxInfoCollection, nothing from the .fgui file is applied, including
        // the active checkbox states.
        if (tsxInfo == null) {
            return;
        }

        if (section.equalsIgnoreCase(SECTION_3D)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_RFB3D)) {
                // The value is parsed as a double and rounded, so a stored value of "1234.6" sets
                // the motor to 1235.
                final int n = (int) Math.round(Double.valueOf(value));
                tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, n);
            }
        } else if (section.equalsIgnoreCase(SECTION_FOCUS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_R)) {
            	// Integer.decode also accepts "0x"/"#" hexadecimal and a leading zero meaning
            	// octal. A malformed value throws NumberFormatException, which load() reports as
            	// an .fgui error.
            	tsxInfo.getTsxMetric().setFocusValue(Integer.decode(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                if (jCheckBoxFocusActive.isSelected() != Boolean.parseBoolean(value)) {
                    // doClick is used instead of setSelected so the item listener runs and writes
                    // the new active state into the metric control.
                    jCheckBoxFocusActive.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_IRIS)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_R)) {
            	tsxInfo.getTsxMetric().setIrisValue(Integer.decode(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                if (jCheckBoxIrisActive.isSelected() != Boolean.parseBoolean(value)) {
                    jCheckBoxIrisActive.doClick();
                }
            }
        } else if (section.equalsIgnoreCase(SECTION_ZOOM)) {
            if (attrName.equalsIgnoreCase(ATTR_VALUE_R)) {
            	tsxInfo.getTsxMetric().setZoomValue(Integer.decode(value));
            } else if (attrName.equalsIgnoreCase(ATTR_ACTIVE)) {
                if (jCheckBoxZoomActive.isSelected() != Boolean.parseBoolean(value)) {
                    jCheckBoxZoomActive.doClick();
                }
            }
        }

    }
    

    @Override
    public List<ErrorDefinition> save(String fileName) {

        final List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();

        
        // save .flut (lut) file 
        File file = new File(fileName);
        String path = file.getAbsolutePath();
        // The extension check ignores case. ".FLUT" is kept as is, anything else gets ".flut"
        // appended.
        if (!path.toLowerCase().endsWith(".flut")) {
            path += ".flut";
        }
        try {
            lut.storeToFile(path, false);
        } catch (IOException ex) {
        	final ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-505);
        	lutErr.setInfo(path);
            err.add(lutErr);
        } catch (Exception ex) {
            showWarning("An unknown Exception occured while trying to write data to file: " + path, createRemoveWarningBtn());
        	final ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(ErrorEnum.ERROR_UNKNOWN);
        	lutErr.setInfo(path);
            err.add(lutErr);
        }
        
        
        // save .fgui file
		final IniStyleSettings settings = new IniStyleSettings();
		settings.setValue("[general]", "version", "1.000");
		// The active tab index is written only when this panel sits directly in a JTabbedPane.
		if (this.getParent() instanceof JTabbedPane) {
			settings.setValue("[general]", "activeTab", String.valueOf(((JTabbedPane) this.getParent()).getSelectedIndex()));
		}
		settings.setValue(SECTION_FOCUS, ATTR_VALUE_R, String.valueOf(focusRailControl.getValue()));
		settings.setValue(SECTION_FOCUS, ATTR_ACTIVE, String.valueOf(jCheckBoxFocusActive.isSelected()));
		settings.setValue(SECTION_IRIS, ATTR_VALUE_R, String.valueOf(irisRailControl.getValue()));
		settings.setValue(SECTION_IRIS, ATTR_ACTIVE, String.valueOf(jCheckBoxIrisActive.isSelected()));
		settings.setValue(SECTION_ZOOM, ATTR_VALUE_R, String.valueOf(zoomRailControl.getValue()));
		settings.setValue(SECTION_ZOOM, ATTR_ACTIVE, String.valueOf(jCheckBoxZoomActive.isSelected()));
		settings.setValue(SECTION_3D, ATTR_VALUE_RFB3D, String.valueOf(lut.getMarkX()));

		try {
			try {
				if (path.toLowerCase().endsWith(".flut")) {
					// The .fgui file is written next to the .flut file with the same base name,
					// which is what load() looks for.
					path = path.substring(0, path.length() - ".flut".length()) + EXTENSION_ADDITIONAL_SETTINGS;
				}
				settings.save(path);
			} catch (IOException ex) {
				final ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-505);
				guiErr.setInfo(path);
				err.add(guiErr);
			}
		} catch (Throwable ex) {

		}
        
        return err;
    }
    
    
    /**************************************************************/
    /**                                                          **/
    /**   Configurable Implementation                            **/
    /**                                                          **/
    /**************************************************************/

    /**
     * Applies the settings from the given map 
     * @param defaults A Map from parameter names to their values, as String.
     */
    @Override
    public void applyConfiguration(final Map<String, String> defaults) {
        // Without an "hpmode" entry, front/back mode is used.
        lut.setHpMode(MapUtils.failSafeLoadBoolean(defaults, "hpmode", false));
    }
       
    /**
     * Collect all settings of the component as Key-Value Pairs and write them into the given HashMap 
     * @param defaults A Map from parameter names to their values, as String.
     */
    @Override
    public void getConfiguration(final Map<String, String> defaults) {
        defaults.put("hpmode", Boolean.toString(lut.getHpMode()));
    }
  
    /**
     * Returns the section name used in the config file.
     * @return the section name
     */
    @Override
    public String getSectionName() {
        return "[3d]";
    }
    
    
    @Override
    public void setChooserDir(final File dir) {
        jfc.setCurrentDirectory(dir);
    }
    
    
    @Override
    public void setWizardStepDoneObject(WizardStepDone wsd) {
        this.wizStepDone = wsd;
    }

    @Override
    public void deleteWizardStepDoneObject() {
        this.wizStepDone = null;
    }

    @Override
    public void checkToFireStepDoneEvent(String eventName) {
        if (wizStepDone != null) {
            if (wizStepDone.setDone(eventName)) {
                firePropertyChange("stepDoneEvent", null, wizStepDone);}
        }
    }

    @Override
    public final void applyExpertMode() {
        final boolean expert = GlobalSettings.isExpertMode("rigcontrol");
        lutLoadBtn.setVisible(expert);
    }
    
	/**********************************************/
    /**                                          **/
    /**   Motor Control                          **/
    /**                                          **/
    /**********************************************/

    private void updateVerticalMotors(TsxMotorControl motor) {
        if (lut.getHpMode()) {  // Height and Pitch        	
            final int h = motor.getHeightRight();
            final int p = motor.getPitchRight();
            // Motors use 0..65535 and the rail uses a range centred on zero, so 32768 is
            // subtracted. For example, height 40000 becomes node 7232. Pitch is not shifted in
            // height/pitch mode, while both front and back are shifted in front/back mode.
            lut.setNodeY(LutFlatness.Rails.RAIL_H_HpF.num, h - 32768);
            lut.setNodeY(LutFlatness.Rails.RAIL_P_HpB.num, p);
        } else {              // Front and Back rails
            final int f = motor.getValRight(TsxData.MotorEnum.FrontHP);
            final int b = motor.getValRight(TsxData.MotorEnum.BackHP);
            lut.setNodeY(LutFlatness.Rails.RAIL_H_HpF.num, f - 32768);
            lut.setNodeY(LutFlatness.Rails.RAIL_P_HpB.num, b - 32768);
        }
    }

    private void setVerticalMotors() {
        if (lut.getHpMode()) {  // Height and Pitch
            // This is the inverse of the offset in updateVerticalMotors. For example, node -1000
            // becomes height 31768. Pitch stays unshifted in height/pitch mode, so the two methods
            // must change together.
            final int h = (int) lut.getNodeY(LutFlatness.Rails.RAIL_H_HpF.num) + 32768;
            final int p = (int) lut.getNodeY(LutFlatness.Rails.RAIL_P_HpB.num);
            tsxInfo.getTsxMotor().setHeightRight(h);
            tsxInfo.getTsxMotor().setPitchRight(p);
        } else {              // Front and Back rails
            final int f = (int) lut.getNodeY(LutFlatness.Rails.RAIL_H_HpF.num) + 32768;
            final int b = (int) lut.getNodeY(LutFlatness.Rails.RAIL_P_HpB.num) + 32768;
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.FrontHP, f);
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.BackHP, b);
        }
    }

    private void updateHorizontalMotors(TsxMotorControl motor) {
        final int iax = motor.getValRight(TsxData.MotorEnum.Front3D);
        final int cvd = motor.getValLeft(TsxData.MotorEnum.Back3D);
        lut.setMarkX(iax);
        lut.setNodeY(LutFlatness.Rails.RAIL_CvD.num, cvd);
    }

    private void setHorizontalMotors() {
        final int iax = (int) lut.getMarkX();
        final int cvd = (int) lut.getNodeY(LutFlatness.Rails.RAIL_CvD.num);
        // The LUT has a single x mark, so the same value goes to the right side of both Back3D and
        // Front3D. CvD goes to the left side of Back3D, which is also where updateHorizontalMotors
        // reads it from.
        tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Back3D, iax);
        tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, iax);
        tsxInfo.getTsxMotor().setValLeft(TsxData.MotorEnum.Back3D, cvd);
    }

    
    /**********************************************/
    /**                                          **/
    /**   Lens Control                           **/
    /**                                          **/
    /**********************************************/

    private void activateLensControls() {
        final boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        
        final boolean f = tsxInfo.getTsxMetric().isFocusActive();
        final boolean i = tsxInfo.getTsxMetric().isIrisActive();
        final boolean z = tsxInfo.getTsxMetric().isZoomActive();
        
    	focusRailControl.setEnabled(f);
    	irisRailControl.setEnabled(i);
    	zoomRailControl.setEnabled(z);
    	
        jCheckBoxFocusActive.setSelected(f);
        jCheckBoxIrisActive.setSelected(i);
        jCheckBoxZoomActive.setSelected(z);
        
        final boolean selected = f && i && z;
        final boolean deselected = !f && !i && !z;
        if (!selected && !deselected) {
        	tristateCheckBoxLensActiveAll1.setIndeterminate();
        } else {
        	tristateCheckBoxLensActiveAll1.setSelected(selected);
        }
        
        updateDisabled = wasDisabled;
    }
    
    
    private void updateLensValues() {
        final boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        
    	focusRailControl.setValue(tsxInfo.getTsxMetric().getFocusValue());
    	irisRailControl.setValue(tsxInfo.getTsxMetric().getIrisValue());
    	zoomRailControl.setValue(tsxInfo.getTsxMetric().getZoomValue());

        jLabelLensFocusUnit.setText(tsxInfo.getTsxMetric().getFocusMetric().toString(3, 2));
        jLabelLensIrisUnit.setText(tsxInfo.getTsxMetric().getIrisMetric().toString(3, 2));
        jLabelLensZoomUnit.setText(tsxInfo.getTsxMetric().getZoomMetric().toString(3, 2));
        
        updateDisabled = wasDisabled;
    }
    
   
    
    /**********************************************/
    /**                                          **/
    /**   Rail ranges / HP mode                  **/
    /**                                          **/
    /**********************************************/
    
    
    private void recalcHeightRange() {
        if (lut.getHpMode()) {
            final int p = (int) lut.getNodeY(LutFlatness.Rails.RAIL_P_HpB.num);
            // The allowed height depends on the current pitch. HeightPitch works in motor units
            // 0..65535, so its limits are shifted by -32768 into rail units before they are
            // applied.
            final int min = HeightPitch.hmin(p, 0, 65535)-32768;
            final int max = HeightPitch.hmax(p, 0, 65535)-32768;
            splineCalibPanel.setRailSubRange(LutFlatness.Rails.RAIL_H_HpF.num, min, max);
        } else {
            splineCalibPanel.setRailSubRange(LutFlatness.Rails.RAIL_H_HpF.num, -32000, 32000);
        }
    }

    
    private void recalcPitchRange() {
        if (lut.getHpMode()) {
            final int h = (int) lut.getNodeY(LutFlatness.Rails.RAIL_H_HpF.num);
            // The height node is in rail units and is shifted back by +32768 before it is passed
            // to HeightPitch, which expects motor units. The pitch limits need no shift.
            final int min = HeightPitch.pmin(h + 32768, 0, 65535);
            final int max = HeightPitch.pmax(h + 32768, 0, 65535);
            splineCalibPanel.setRailSubRange(LutFlatness.Rails.RAIL_P_HpB.num, min, max);
        } else {
            splineCalibPanel.setRailSubRange(LutFlatness.Rails.RAIL_P_HpB.num, -32000, 32000);
        }
    }

    
    private void updateHpMode() {
    	// Events from the LUT can arrive during construction before splineCalibPanel is assigned,
    	// because the listeners are registered first. This guard makes those early calls do
    	// nothing.
    	if (splineCalibPanel==null)return;
    	
        if (lut.getHpMode()) {
            hpMenuItem.setSelected(true);
        } else {
            fbMenuItem.setSelected(true);
        }
        splineCalibPanel.setRailName(LutFlatness.Rails.RAIL_H_HpF.num, lut.getHpMode() ? "Height" : "Front");
        splineCalibPanel.setRailName(LutFlatness.Rails.RAIL_P_HpB.num, lut.getHpMode() ? "Pitch" : "Back");
        recalcHeightRange();
        recalcPitchRange();
        splineCalibPanel.setRailShowSubRange(LutFlatness.Rails.RAIL_H_HpF.num, lut.getHpMode());
        splineCalibPanel.setRailShowSubRange(LutFlatness.Rails.RAIL_P_HpB.num, lut.getHpMode());
        updateAll();
    }
    
    
    /**********************************************/
    /**                                          **/
    /**   Rig Modell                             **/
    /**                                          **/
    /**********************************************/
    
    private void applyRig() {
        // Rig settings are applied only while the panel is visible and updates are enabled. onShow
        // calls updateAll, which catches up on anything skipped while hidden.
        if (!updateDisabled && isVisible() && isShowing()) {
            if (tsxInfo == null) {
            	return;
            }
        	
        	switch (tsxInfo.getSpcModel())
        	{
        		case SPC_5000:
        			applyRig5000();
        			break;
        		case SPC_7000:
        			applyRig7000();
        			break;
    		    default:
    		    	break;
            }
        }
    }
    
    
    private void applyRig5000() {
        // The SPC-5000 warning is shown only once per panel instance.
        if (warn5000) { // show the warning only once
            showWarning("Some newer features might not work with SPC-5000", createRemoveWarningBtn());
            warn5000 = false;
        }
    }
    
    
    private void applyRig7000() {
        final RigDefaults rig = tsxInfo.getRigDefaults();

        // The CvD rail maximum is twice varD, capped at the motor limit. For example, varD 20000
        // gives 40000, and varD 40000 gives 65535.
        final int maxCvd = Math.min(rig.varD * 2, 65535);
        final int defCvd = rig.clNull;
        splineCalibPanel.setRailOptions(LutFlatness.Rails.RAIL_CvD.num, 0, defCvd, maxCvd);
        
        // The CvD curve is reset to the rig's clNull default only when the rig model differs from
        // the last one applied. Re-applying the same model keeps the user's curve. rigmodel starts
        // at -1, so the first application always resets it.
        if (rig.model != rigmodel) {
            lut.clearCurve(LutFlatness.Rails.RAIL_CvD.num, defCvd);
            rigmodel = rig.model;
        }
    }
    
    
    private void updateAll() {
        if (tsxInfo == null) return;
        
        applyRig();
       	updateLensValues();
       	activateLensControls();
       	
    	final boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        final TsxMotorControl m = tsxInfo.getTsxMotor();
        // CvIo and HP are switched on before the motor values are written from the LUT.
        m.setCvIoActive(true);
        m.setHpActive(true);

        setVerticalMotors();
        setHorizontalMotors();

        updateDisabled = wasDisabled;
    }
    
    

    
    /**********************************************/
    /**                                          **/
    /**   Actions                                **/
    /**                                          **/
    /**********************************************/    
    private void enableButtons(){
        setButtonsEnabled(true);
    }
    
    private void disableButtons(){
        setButtonsEnabled(false);
    }
    private void setButtonsEnabled(boolean enabled){
        lutLoadBtn.setEnabled(enabled);
        lutStoreBtn.setEnabled(enabled);
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
    }
    
    private JButton createRemoveWarningBtn() {
        final JButton btn = new JButton("Hide");
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.setToolTipText("Click to remove this message");
        btn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideWarning();
            }
        });
        return btn;
    }
    
    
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
     * This upload runs on the caller's thread and reports progress to the given listener.
     * loadListener still disables and re-enables the buttons around the worker.
     */
    public void uploadLuts(final boolean preserveTracking, final PropertyChangeListener progressListener) {
        try {
            lut.uploadLuts(tsxInfo, preserveTracking, progressListener, loadListener, false);
        } catch (Exception ex) {
        }
    }

    
    private void uploadLuts() {
        // The button-triggered upload runs on its own thread so the Swing event thread stays free
        // while the LUT is transferred.
        final Thread a = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    lut.uploadLuts(tsxInfo, null, loadListener, false);
                } catch (Exception ex) {
                }
            }
        }, "FlatnessLutUploadThread");
        a.start();
    }

    public void loadLutFromFile(String path) {
        if (path == null) {
            path = getFilePath(jfc, ".flut", true);
        }
        if (path == null) {
            return;
        }
        try {
            final int errcode = lut.loadLutFromFile(path, false);
            if (errcode != 0) {
                showWarning(ErrorEnum.getErrorTypeDescriptionForErrTypeCode(errcode), createRemoveWarningBtn());
            }
        } catch (IOException ex) {
            showWarning(ex.getMessage(), createRemoveWarningBtn());
        } catch (Throwable e) {
            showWarning(e.getMessage(), createRemoveWarningBtn());
        }
    }
    
    private void storeLutToFile(String path) {
        if (path == null) {
            path = getFilePath(jfc, ".flut", false);
        }
        if (path == null) {
            return;
        }
        try {
            lut.storeToFile(path, false);
        } catch (IOException ex) {
            Logger.getLogger(CalibFlatnessPanel2.class.getName()).log(Level.SEVERE, null, ex);
            showWarning("Error while writing LUT file: " + ex.getMessage(), createRemoveWarningBtn());
        } catch (Exception ex) {
            showWarning("An unknown Exception occured while trying toapply data from file: " + path, createRemoveWarningBtn());
        }
        // stepDoneEvent fires whether or not the store succeeded.
        firePropertyChange("stepDoneEvent", "test", "test good ;-)");
    }

    private void storeLutToIncFile(String path) {
        if (path == null) {
            path = getFilePath(jfc2, ".inc", false);
        }
        if (path == null) {
            return;
        }
        try{   
            lut.storeToIncFile(path);
        } catch (IOException ie){
            JOptionPane.showMessageDialog(this, ie.getMessage(),"Error storing file", JOptionPane.ERROR_MESSAGE);
        }
    }    

    private String getFilePath(final TFCCFileChooser chooser, final String extension, final boolean load) {
        if (JFileChooser.APPROVE_OPTION!= (load ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this))) {
            return null;
        }
        File sel = chooser.getSelectedFile();
        if (sel == null) {
            return null;
        }
        String path = sel.getAbsolutePath();
        // A missing extension is appended and the chooser's selection is updated, so the next
        // dialog opens with the final name.
        if (!path.toLowerCase().endsWith(extension)) {
            path += extension;
        }
        sel = new File(path);
        chooser.setSelectedFile(sel);
        // Overwrite confirmation applies only to save dialogs. Declining it returns null, which
        // the callers treat as cancel.
        if (!load && sel.exists() && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))) {
            return null;
        }
        return path;
    }
    


    @Override
    public void update(Observable arg0, Object arg1) {
        if (! updateDisabled && isVisible() && isShowing()) {
            if (arg0 instanceof TsxMotorControl) {
                final TsxMotorControl mctl = (TsxMotorControl) arg0;
                updateHorizontalMotors(mctl);
                updateVerticalMotors(mctl);
            } else if (arg0 instanceof TsxMetricControl ) {
            	updateLensValues();
            	activateLensControls();              
            } else if(arg0 instanceof AbstractFieldMap) {
                applyRig();
            }
        }
    }
    
    
    public LutFlatness getLut() {
        return lut;
    }
    
    
    public Action getHpModeAction() {
        return hpModeAction;
    }
    
    
    
    /**********************************************/
    /**                                          **/
    /**   other bindings                         **/
    /**                                          **/
    /**********************************************/
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // Passing the instance already attached does nothing. Otherwise, the observers and
        // property listener move to the new collection, and rig and lens state are re-applied.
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
        }
        if (tsxInfo != null) {
            tsxInfo.getTsxMotor().addObserver(this);
            tsxInfo.getTsxMetric().addObserver(this);
            tsxInfo.getTsxCombined().addObserver(this);
            tsxInfo.getTsxCalib().addObserver(this);
            tsxInfo.getTsxConfig().addObserver(this);
            tsxInfo.getSpc7kChain().getProcParams().addObserver(this);
            tsxInfo.addPropertyChangeListener(pcl);
        }
        this.tsxInfo = tsxInfo;
        applyRig();
        activateLensControls();
    }
    
    
    /**********************************************/
    /**                                          **/
    /**   Cleanup everything                     **/
    /**                                          **/
    /**********************************************/
    @Override
    public void quit() {
        splineCalibPanel.quit();
        lut.quit();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        optionsPopup = new javax.swing.JPopupMenu();
        hpMenuItem = new javax.swing.JRadioButtonMenuItem();
        fbMenuItem = new javax.swing.JRadioButtonMenuItem();
        hpModeGrp = new javax.swing.ButtonGroup();
        jPanelMotors = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        tristateCheckBoxLensActiveAll1 = new TristateCheckBox();
        jCheckBoxFocusActive = new javax.swing.JCheckBox();
        jCheckBoxIrisActive = new javax.swing.JCheckBox();
        jCheckBoxZoomActive = new javax.swing.JCheckBox();
        javax.swing.JSeparator jSeparatorLensTop1 = new javax.swing.JSeparator();
        javax.swing.JSeparator jSeparatorLensBottom1 = new javax.swing.JSeparator();
        javax.swing.JLabel jLabelLens1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensEmpty = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensFocus1 = new javax.swing.JLabel();
        jLabelLensFocusNear = new javax.swing.JLabel();
        jLabelLensFocusFar = new javax.swing.JLabel();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIris1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIrisClosed = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIrisOpen = new javax.swing.JLabel();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoom1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoomWide = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoomTele = new javax.swing.JLabel();
        jLabelLensZoomUnit = new javax.swing.JLabel();
        focusRailControl = new com.j3d.gui.components.RailControl();
        irisRailControl = new com.j3d.gui.components.RailControl();
        zoomRailControl = new com.j3d.gui.components.RailControl();
        autofocusbtn = new javax.swing.JToggleButton();
        autoirisbtn = new javax.swing.JToggleButton();
        autozoombtn = new javax.swing.JToggleButton();
        lutEditorPanel = new javax.swing.JPanel();
        jPanelButtons = new javax.swing.JPanel();
        lutLoadBtn = new javax.swing.JButton();
        lutLoadFileBtn = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        lutStoreBtn = new javax.swing.JButton();
        lutStoreFileBtn = new javax.swing.JButton();
        lutStoreIncBtn = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        optionsBtn = new javax.swing.JButton();
        warnPanel = new javax.swing.JPanel();
        warnLabel = new javax.swing.JLabel();

        hpMenuItem.setAction(hpModeAction);
        hpModeGrp.add(hpMenuItem);
        hpMenuItem.setText("Height/Pitch Mode");
        optionsPopup.add(hpMenuItem);

        fbMenuItem.setAction(hpModeAction);
        hpModeGrp.add(fbMenuItem);
        fbMenuItem.setText("FrontRail/BackRail Mode");
        optionsPopup.add(fbMenuItem);

        setLayout(new java.awt.GridBagLayout());

        jPanelMotors.setBorder(javax.swing.BorderFactory.createTitledBorder("Motors"));
        jPanelMotors.setMinimumSize(new java.awt.Dimension(266, 140));
        jPanelMotors.setPreferredSize(new java.awt.Dimension(266, 140));
        jPanelMotors.setLayout(new java.awt.GridBagLayout());

        jPanel1.setLayout(new java.awt.GridBagLayout());

        tristateCheckBoxLensActiveAll1.setBackground(new java.awt.Color(0, 128, 128));
        tristateCheckBoxLensActiveAll1.setMaximumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.setMinimumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.setPreferredSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBoxLensActiveAll1ActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel1.add(tristateCheckBoxLensActiveAll1, gridBagConstraints);

        jCheckBoxFocusActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxFocusActivecheckBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxFocusActive, gridBagConstraints);

        jCheckBoxIrisActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxIrisActivecheckBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxIrisActive, gridBagConstraints);

        jCheckBoxZoomActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxZoomActive.setSelected(true);
        jCheckBoxZoomActive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxZoomActivecheckBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxZoomActive, gridBagConstraints);

        jSeparatorLensTop1.setBackground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop1.setForeground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop1.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparatorLensTop1.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparatorLensTop1.setOpaque(true);
        jSeparatorLensTop1.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jSeparatorLensTop1, gridBagConstraints);

        jSeparatorLensBottom1.setBackground(new java.awt.Color(204, 204, 204));
        jSeparatorLensBottom1.setForeground(new java.awt.Color(204, 204, 204));
        jSeparatorLensBottom1.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparatorLensBottom1.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparatorLensBottom1.setOpaque(true);
        jSeparatorLensBottom1.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jSeparatorLensBottom1, gridBagConstraints);

        jLabelLens1.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLens1.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLens1.setText(" Lens");
        jLabelLens1.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLens1.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLens1.setOpaque(true);
        jLabelLens1.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jLabelLens1, gridBagConstraints);

        jLabelLensEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(jLabelLensEmpty, gridBagConstraints);

        jLabelLensFocus1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensFocus1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus1.setText("Focus  ");
        jLabelLensFocus1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus1.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus1.setOpaque(true);
        jLabelLensFocus1.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocus1, gridBagConstraints);

        jLabelLensFocusNear.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensFocusNear.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensFocusNear.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensFocusNear.setText("N");
        jLabelLensFocusNear.setToolTipText("Near");
        jLabelLensFocusNear.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusNear.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusNear.setOpaque(true);
        jLabelLensFocusNear.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusNear, gridBagConstraints);

        jLabelLensFocusFar.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensFocusFar.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensFocusFar.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensFocusFar.setText("<html>&infin;");
        jLabelLensFocusFar.setToolTipText("Far/Infinity");
        jLabelLensFocusFar.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusFar.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusFar.setOpaque(true);
        jLabelLensFocusFar.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusFar, gridBagConstraints);

        jLabelLensFocusUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensIris1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris1.setText("Iris  ");
        jLabelLensIris1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris1.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris1.setOpaque(true);
        jLabelLensIris1.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIris1, gridBagConstraints);

        jLabelLensIrisClosed.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensIrisClosed.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensIrisClosed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensIrisClosed.setText("O");
        jLabelLensIrisClosed.setToolTipText("Open");
        jLabelLensIrisClosed.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisClosed.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisClosed.setOpaque(true);
        jLabelLensIrisClosed.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisClosed, gridBagConstraints);

        jLabelLensIrisOpen.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensIrisOpen.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensIrisOpen.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensIrisOpen.setText("C");
        jLabelLensIrisOpen.setToolTipText("Closed");
        jLabelLensIrisOpen.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisOpen.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisOpen.setOpaque(true);
        jLabelLensIrisOpen.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisOpen, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisUnit, gridBagConstraints);

        jLabelLensZoom1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensZoom1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensZoom1.setText("Zoom  ");
        jLabelLensZoom1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom1.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom1.setOpaque(true);
        jLabelLensZoom1.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoom1, gridBagConstraints);

        jLabelLensZoomWide.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensZoomWide.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensZoomWide.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensZoomWide.setText("W");
        jLabelLensZoomWide.setToolTipText("Wide");
        jLabelLensZoomWide.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomWide.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomWide.setOpaque(true);
        jLabelLensZoomWide.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomWide, gridBagConstraints);

        jLabelLensZoomTele.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensZoomTele.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensZoomTele.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensZoomTele.setText("T");
        jLabelLensZoomTele.setToolTipText("Tele");
        jLabelLensZoomTele.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomTele.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomTele.setOpaque(true);
        jLabelLensZoomTele.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomTele, gridBagConstraints);

        jLabelLensZoomUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensZoomUnit.setFont(jLabelLensZoomUnit.getFont().deriveFont(jLabelLensZoomUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensZoomUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensZoomUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensZoomUnit.setText("-");
        jLabelLensZoomUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setOpaque(true);
        jLabelLensZoomUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomUnit, gridBagConstraints);

        focusRailControl.setMax(maxLensFocusValue);
        focusRailControl.setMin(minLensFocusValue);
        focusRailControl.setName("focusRailControl"); // NOI18N
        focusRailControl.setUseSlider(false);
        focusRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                focusRailControlrailControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(focusRailControl, gridBagConstraints);

        irisRailControl.setMax(maxLensIrisValue);
        irisRailControl.setMin(minLensIrisValue);
        irisRailControl.setName("irisRailControl"); // NOI18N
        irisRailControl.setUseSlider(false);
        irisRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                irisRailControlrailControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(irisRailControl, gridBagConstraints);

        zoomRailControl.setMax(maxLensZoomValue);
        zoomRailControl.setMin(minLensZoomValue);
        zoomRailControl.setName("zoomRailControl"); // NOI18N
        zoomRailControl.setUseSlider(false);
        zoomRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                zoomRailControlrailControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(zoomRailControl, gridBagConstraints);

        autofocusbtn.setText("auto");
        autofocusbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        jPanel1.add(autofocusbtn, gridBagConstraints);

        autoirisbtn.setText("auto");
        autoirisbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        jPanel1.add(autoirisbtn, gridBagConstraints);

        autozoombtn.setText("auto");
        autozoombtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        jPanel1.add(autozoombtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanelMotors.add(jPanel1, gridBagConstraints);

        lutEditorPanel.setName("lutEditorPanel"); // NOI18N
        lutEditorPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelMotors.add(lutEditorPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelMotors, gridBagConstraints);

        jPanelButtons.setName("lutButtonsPanel"); // NOI18N
        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 3, 3));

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

        lutLoadFileBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton"); // NOI18N
        lutLoadFileBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        jLabel1.setText("  ");
        jPanelButtons.add(jLabel1);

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
        lutStoreFileBtn.setName("lutStoreFileButton"); // NOI18N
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

        jLabel2.setText("  ");
        jPanelButtons.add(jLabel2);

        optionsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/preferences-system.png"))); // NOI18N
        optionsBtn.setText("Options");
        optionsBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        optionsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                optionsBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(optionsBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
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

	private void tristateCheckBoxLensActiveAll1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tristateCheckBoxLensActiveAll1ActionPerformed
        // Only the SELECTED state switches all lenses on. DESELECTED and INDETERMINATE both switch
        // them off.
        final boolean state =(tristateCheckBoxLensActiveAll1.getState() != TristateState.DESELECTED) && (tristateCheckBoxLensActiveAll1.getState() != TristateState.INDETERMINATE);
        tsxInfo.getTsxMetric().setFocusActive(state);
        tsxInfo.getTsxMetric().setIrisActive(state);
        tsxInfo.getTsxMetric().setZoomActive(state);
	}//GEN-LAST:event_tristateCheckBoxLensActiveAll1ActionPerformed

    // Begin: Lens Control
    private void jCheckBoxFocusActivecheckBoxActiveChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxFocusActivecheckBoxActiveChanged

        // activateLensControls calls setSelected on these checkboxes, which fires this handler
        // again. The flag makes that nested call return immediately.
        if (updateDisabled) {
            return;
        }
        
        updateDisabled = true;
        // All three active states are written together, so the metric always matches the three
        // checkboxes whichever one changed.
        if (tsxInfo.getTsxMetric() != null){
        	tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
        	tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        	tsxInfo.getTsxMetric().setZoomActive(jCheckBoxZoomActive.isSelected());
        }
        activateLensControls();
    	updateDisabled = false;
    	
    }//GEN-LAST:event_jCheckBoxFocusActivecheckBoxActiveChanged

    private void jCheckBoxIrisActivecheckBoxActiveChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxIrisActivecheckBoxActiveChanged

        if (updateDisabled) {
            return;
        }
        
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null){
        	tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
        	tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        	tsxInfo.getTsxMetric().setZoomActive(jCheckBoxZoomActive.isSelected());
        }
        activateLensControls();
    	updateDisabled = false;
    }//GEN-LAST:event_jCheckBoxIrisActivecheckBoxActiveChanged

    private void jCheckBoxZoomActivecheckBoxActiveChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxZoomActivecheckBoxActiveChanged

        if (updateDisabled) {
            return;
        }
        
        updateDisabled = true;
        if (tsxInfo.getTsxMetric() != null){
        	tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
        	tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
        	tsxInfo.getTsxMetric().setZoomActive(jCheckBoxZoomActive.isSelected());
        }
        activateLensControls();
        updateDisabled = false;
    }//GEN-LAST:event_jCheckBoxZoomActivecheckBoxActiveChanged
    
    private void focusRailControlrailControlPropChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_focusRailControlrailControlPropChange
        // Only "valueChange" events are handled. Other property changes from the rail control,
        // such as enabled or min/max, are ignored.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (updateDisabled) {
                return;
            }

            // All three lens values are sent together, whichever control changed.
            Integer focus = focusRailControl.getValue();
            Integer iris = irisRailControl.getValue();
            Integer zoom = zoomRailControl.getValue();   
            if (tsxInfo.getTsxMetric() != null) {                                                 
                tsxInfo.getTsxMetric().setFocusValue(focus);
                tsxInfo.getTsxMetric().setIrisValue(iris);
                tsxInfo.getTsxMetric().setZoomValue(zoom);
            }
        }
    }//GEN-LAST:event_focusRailControlrailControlPropChange

    private void irisRailControlrailControlPropChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_irisRailControlrailControlPropChange
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (updateDisabled) {
                return;
            }

            Integer focus = focusRailControl.getValue();
            Integer iris = irisRailControl.getValue();
            Integer zoom = zoomRailControl.getValue();            
            if (tsxInfo.getTsxMetric() != null) {                                                 
                tsxInfo.getTsxMetric().setFocusValue(focus);
                tsxInfo.getTsxMetric().setIrisValue(iris);
                tsxInfo.getTsxMetric().setZoomValue(zoom);
            }
        }
                 
    }//GEN-LAST:event_irisRailControlrailControlPropChange

    private void zoomRailControlrailControlPropChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_zoomRailControlrailControlPropChange
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (updateDisabled) {
                return;
            }

            Integer focus = focusRailControl.getValue();
            Integer iris = irisRailControl.getValue();
            Integer zoom = zoomRailControl.getValue();           
            if (tsxInfo.getTsxMetric() != null) {                                                 
                tsxInfo.getTsxMetric().setFocusValue(focus);
                tsxInfo.getTsxMetric().setIrisValue(iris);
                tsxInfo.getTsxMetric().setZoomValue(zoom);
            }
        }
    }//GEN-LAST:event_zoomRailControlrailControlPropChange
    // End: Lens Control
    
    private void lutLoadBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadBtnActionPerformed
        disableButtons();
        lut.download(tsxInfo, loadListener, false);
    }//GEN-LAST:event_lutLoadBtnActionPerformed

    private void lutLoadFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutLoadFileBtnActionPerformed
        loadLutFromFile(null);
    }//GEN-LAST:event_lutLoadFileBtnActionPerformed

    private void lutStoreBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreBtnActionPerformed
        uploadLuts();
    }//GEN-LAST:event_lutStoreBtnActionPerformed

    private void lutStoreFileBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreFileBtnActionPerformed
        storeLutToFile(null);
    }//GEN-LAST:event_lutStoreFileBtnActionPerformed

    private void lutStoreIncBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutStoreIncBtnActionPerformed
        storeLutToIncFile(null);
    }//GEN-LAST:event_lutStoreIncBtnActionPerformed

    private void optionsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optionsBtnActionPerformed
        // The options popup opens directly below the button.
        optionsPopup.show(optionsBtn, 0, optionsBtn.getHeight());
    }//GEN-LAST:event_optionsBtnActionPerformed




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton autofocusbtn;
    private javax.swing.JToggleButton autoirisbtn;
    private javax.swing.JToggleButton autozoombtn;
    private javax.swing.JRadioButtonMenuItem fbMenuItem;
    private com.j3d.gui.components.RailControl focusRailControl;
    private javax.swing.JRadioButtonMenuItem hpMenuItem;
    private javax.swing.ButtonGroup hpModeGrp;
    private com.j3d.gui.components.RailControl irisRailControl;
    private javax.swing.JCheckBox jCheckBoxFocusActive;
    private javax.swing.JCheckBox jCheckBoxIrisActive;
    private javax.swing.JCheckBox jCheckBoxZoomActive;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelLensFocusFar;
    private javax.swing.JLabel jLabelLensFocusNear;
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JLabel jLabelLensZoomUnit;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelMotors;
    private javax.swing.JPanel lutEditorPanel;
    private javax.swing.JButton lutLoadBtn;
    private javax.swing.JButton lutLoadFileBtn;
    private javax.swing.JButton lutStoreBtn;
    private javax.swing.JButton lutStoreFileBtn;
    private javax.swing.JButton lutStoreIncBtn;
    private javax.swing.JButton optionsBtn;
    private javax.swing.JPopupMenu optionsPopup;
    private tsx.gui.components.TristateCheckBox tristateCheckBoxLensActiveAll1;
    private javax.swing.JLabel warnLabel;
    private javax.swing.JPanel warnPanel;
    private com.j3d.gui.components.RailControl zoomRailControl;
    // End of variables declaration//GEN-END:variables

	
}
