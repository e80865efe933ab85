package GarviRa.panels;

import GarviRa.content.FlatnessWizardContent;
import GarviRa.content.TrackingWizardContent;
import GarviRa.content.TwowayWizardContent;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.JPanel;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.StateUpdate;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.gui.app.PrestonStatusPanel;
import tsx.wizard.framework.panels.WizardMainPanel;
import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardContent;

/**
 * Runs the Preston calibration wizard.
 */
public class GarviRaMainPanel extends WizardMainPanel implements Observer{


	/** Default rig type for TSX maps */
	private static final String DEFAULT_RIG = TsxData.rigVersion2String(RigVersionEnum.TS2N);

	/** Default lens type for TSX maps */
	private static final String DEFAULT_LENS = "unknown";

	/** Default port for TSX maps */
	private static final int DEFAULT_PORT = 2243;

	/** Variable for connected TSX map */
	private TsxInfoCollection tsxInfo;

	/** Variable to warn the user when the wrong rig type is loaded selected */
	private String wrongRig;

	/** Variable to warn the user when the wrong lens type is loaded selected */
	private String wrongLens;

	/** Log message panel for feedback messages and errors */
	private LogMessagePanel prestonLogPanel;

	/** Status bar panel with information about tsxMap */
	private PrestonStatusPanel prestonStatusPanel;

	/** Mnemonic of the lgm parameter. */
	private static final String MNEMO_LGM = "lgm"; //$NON-NLS-1$

	/**
	 * Constructor using the default port, rig and lens
	 * @param sipName name of the target to connect to
	 * @param su StateUpdate instance
	 */
	public GarviRaMainPanel(String sipName, StateUpdate su) {
		// Delegates with the default port, rig and lens; the four-argument constructor ignores all
		// three anyway.
		this(sipName, DEFAULT_PORT, DEFAULT_RIG, DEFAULT_LENS, su);
	}


	/**
	 * Constructor with port, rig and lens type; these three values are currently unused
	 * @param sipName name of the target to connect to
	 * @param su StateUpdate instance
	 */
	public GarviRaMainPanel(String sipName, int sipPort, String rig, String lens, StateUpdate su) {
		// sipPort, rig and lens are not stored; initiateBottomPanel later passes DEFAULT_RIG and
		// DEFAULT_LENS to initObjects instead.
		super(sipName, su);
		
			
	}
	
	
	/* (non-Javadoc)
     * @see tsx.wizard.framework.panels.WizardMainPanel#initiateBottomPanel()
     */
    @Override
    protected void initiateBottomPanel() {
    	// Both panels must exist before initObjects, which hands tsxInfo to prestonStatusPanel and
    	// takes its logger from prestonLogPanel.
    	prestonLogPanel = new LogMessagePanel();
		prestonStatusPanel = new PrestonStatusPanel();  
		// Creates tsxInfo here, so every method that reads tsxInfo depends on this hook having run
		// first.
		initObjects(sipName, DEFAULT_RIG, DEFAULT_LENS, prestonLogPanel.getLogger(), su);
		setBottomPanel(prestonStatusPanel);
		
    }


	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#initiateWizContentList()
	 */
	@Override
	protected void initiateWizContentList() {
		// Replaces any earlier list; each content is built with the current tsxInfo, so this must
		// follow initObjects.
		wizContentList = new LinkedList<WizardContent>();
		wizContentList.add(new FlatnessWizardContent(tsxInfo));
		wizContentList.add(new TrackingWizardContent(tsxInfo));
		wizContentList.add(new TwowayWizardContent(tsxInfo));
		
	}

	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#getWizTypeDependantToSave(com.j3d.filetype.inifile.IniStyleSettings)
	 */
	@Override
	protected void getWizTypeDependantToSave(IniStyleSettings settings) {
		 String rig;
		 // Checks the rig data for null but then reads the rig string from the config object.
		 if (tsxInfo.getTsxRigData() != null) {
			 rig = tsxInfo.getTsxConfig().getRigString();
		 } else {
			 rig = "Unknown";
		 }
		 String lens;
		 if (tsxInfo.getTsxConfig() != null) {
			 lens = tsxInfo.getTsxConfig().getLensString();
		 } else {
			 lens = "Unknown";
		 }
			// Writes the keys "rigtype" and "lenstype" under "[rig]", the names checkRigLensType
			// compares against on load.
			settings.setValue("[rig]", "rigtype", rig);
			settings.setValue("[rig]", "lenstype", lens);
		 
	}

	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#applyLoadedWizTypeDependant(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	protected void applyLoadedWizTypeDependant(String section, String attrName, String value) {
		// Only the "[rig]" section is handled; other sections are ignored here.
		if (section.equalsIgnoreCase("[rig]")) {
			checkRigLensType(attrName, value);
		}
		
	}

	

	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#setLoaded3FlexInfo(java.util.Map)
	 */
	@Override
	public void setLoaded3FlexInfo(Map<String, String> defaults) {
		for (WizardContent wc : this.wizContentList) {
			// A fresh JPanel never equals a step panel, so the first Configurable panel always
			// gets the defaults.
			JPanel foundPanel = new JPanel();
			for (TreeStep ts : wc.getTreeStepList()) {
				// Skips a panel that equals the one just applied; only consecutive repeats are
				// skipped, not repeats further apart.
				if ((ts.getPanel() != null) && (!foundPanel.equals(ts.getPanel())) && (ts.getPanel() instanceof Configurable)){
					((Configurable) ts.getPanel()).applyConfiguration(defaults);
					foundPanel = ts.getPanel();
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#setLoadedSettingsInfo(java.util.Map)
	 */
	@Override
	public void setLoadedSettingsInfo(Map<String, Map<String, String>> defaults) {
		for (WizardContent wc : this.wizContentList) {
			JPanel foundPanel = new JPanel();
			for (TreeStep ts : wc.getTreeStepList()) {
				if ((ts.getPanel() != null) && (!foundPanel.equals(ts.getPanel())) && (ts.getPanel() instanceof Configurable)){
					// Every section of the loaded map is applied to each panel, whatever section
					// the panel itself saves under.
					for (Map<String, String> section : defaults.values()) {
						((Configurable) ts.getPanel()).applyConfiguration(section);
					}
					foundPanel = ts.getPanel();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#getInfoToSave()
	 */
	@Override
	public Map<String, Map<String, String>> getInfoToSave() {
		// The TreeMap keeps section names sorted; panels that share a section name write into the
		// same inner map.
		Map<String, Map<String, String>> map = Collections.synchronizedSortedMap(new TreeMap<String, Map<String, String>>());
		for (WizardContent wc : this.wizContentList) {
			for (TreeStep ts : wc.getTreeStepList()) {
				if ((ts.getPanel() != null) && (ts.getPanel() instanceof Configurable)){
					Configurable p = (Configurable) ts.getPanel();
					if (!map.containsKey(p.getSectionName())){
						map.put(p.getSectionName(), new TreeMap<String, String>());
					}
					// The panel fills the inner map in place; a later panel with the same key
					// overwrites an earlier value.
					p.getConfiguration(map.get(p.getSectionName()));
				}
			}
		}
		return map;
	}

	/* (non-Javadoc)
	 * @see tsx.wizard.framework.panels.WizardMainPanel#quitSubclass()
	 */
	@Override
	protected void quitSubclass() {
		// Any Throwable from quit is caught and printed, so shutdown continues.
		try {
			tsxInfo.quit();
		} catch (Throwable ex) {
			System.err.println("Error calling quit-method of tsxInfo");
		}
	}
		private void initObjects(String target, String rig, String lens, TextLogger logger, StateUpdate sipcomm) {
		tsxInfo = new TsxInfoCollection(target, rig, lens, logger, sipcomm);
		// Registers this panel as observer of the config, so update() rechecks a rig or lens
		// mismatch when the config changes.
		tsxInfo.getTsxConfig().addObserver(this);
		prestonStatusPanel.setTsxInfo(tsxInfo);
		// Must run after tsxInfo exists, because it replaces su with tsxInfo's StateUpdate.
		setupSipComm();
	}
		
		private void setupSipComm() {
			su = tsxInfo.getSipComm();
			if (su != null) {
				su.addObserver(this);
				// Registers the lgm parameter with range 0 to 65535 and queues the query string
				// "[?lgm]".
				su.addParameter(MNEMO_LGM, 0, 65535);
					su.addToUpdate("[?" + MNEMO_LGM + "]");
				}
		}
		
		private void checkRigLensType(String attrName, String value) {
			if (attrName.equalsIgnoreCase("rigtype")) {
				String rig;
				if (tsxInfo.getTsxRigData() != null) {
					// The config value is cast to an index into the rig list; an out-of-range
					// value throws ArrayIndexOutOfBoundsException.
					int idx = (int) tsxInfo.getTsxConfig().getValue(Spc5000Config.RIG);
					rig = tsxInfo.getTsxConfig().getRigList()[idx];
				} else {
					rig = "Unknown";
				}
				// Compares case-insensitively; on a mismatch the loaded value is kept in wrongRig
				// so update() can recheck it later.
				if (!rig.equalsIgnoreCase(value)) {
					setWarningText("Wrong rig type loaded. "
							+ "Loaded rig type is:  " + value + " . "
							+ " Connected rig type is:  " + rig + " .");
					wrongRig = value;
				} else {
					wrongRig = null;
					// Clears the shared warning only when no lens mismatch is still pending.
					if (wrongLens == null) {
						removeWarningText();
					}
				}
			}
			else if (attrName.equalsIgnoreCase("lenstype")) {
				String lens;
				if (tsxInfo.getTsxConfig() != null) {
					int idx = (int) tsxInfo.getTsxConfig().getValue(Spc5000Config.LENS);
					lens = tsxInfo.getTsxConfig().getLensList()[idx];
				} else {
					lens = "Unknown";
				}
				if (!lens.equalsIgnoreCase(value)) {
					setWarningText("Wrong lens type loaded. "
							+ "Loaded lens type is:  " 
							+ value + " . "
							+ " Connected lens type is:  " + lens + " .");
					wrongLens = value;
				} else {
					wrongLens = null;
					if (wrongRig == null) {
						removeWarningText();
					}
				}
			}
		}
		
		
		
		/* (non-Javadoc)
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		@Override
	    public void update(Observable o, Object arg) {
			if (o instanceof StateUpdate) {
				if (arg instanceof String){
					if ((MNEMO_LGM.equalsIgnoreCase((String) arg))) {
					}
				}
			}
			else if (o.equals(tsxInfo.getTsxConfig()) && ((wrongRig != null) || (wrongLens != null))) {
				if ((tsxInfo.getTsxRigData() != null) && (wrongRig != null)) {
					// Only a stored rig mismatch is rechecked; a null wrongRig means the rig matched.
					checkRigLensType("rigtype", wrongRig);
				}
				if ((tsxInfo.getTsxConfig() != null) && (wrongLens != null)) {
					checkRigLensType("lenstype", wrongLens);
				}
			
			} else {
				super.update(o, arg);
			}
		}
		
}
