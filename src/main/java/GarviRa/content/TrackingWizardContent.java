/*
 * Builds the ordered step list for the tracking calibration wizard, page 2. The constructor stores
 * the TsxInfoCollection, sets the page number and name, then calls initialize(), and
 * createTreeStepList produces nothing when that collection is null. A single hidden
 * CalibTrackingPanel backs the Settings, Lut points, Check lut and Store lut steps. The Height,
 * Pitch, Back and Front steps under Lut points each wait on one numbered vertical or horizontal
 * control. Help pages are loaded from the TrackingHelp resource folder.
 */
package GarviRa.content;

import java.util.HashMap;
import java.util.LinkedList;

import tsx.control.TsxInfoCollection;
import tsx.gui.tabpanels.CalibTrackingPanel;
import tsx.wizard.framework.panels.WizardIntroductionPanel;
import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardContent;
import tsx.wizard.framework.utility.WizardStepDone;

/** Content class for Tracking Wizard. This creates and stores the content used by the WizardPane in the Tracking Wizard
 */
public class TrackingWizardContent extends WizardContent
{	
	private TsxInfoCollection tsxInfo;
	
	/** Constructs the content for Tracking Wizard where some TsxInfoCollection data may be needed.
	 * @param tsxInfo - TsxInfoCollection containing current camera controls.
	 */
	public TrackingWizardContent(TsxInfoCollection tsxInfo)
	{
		// Set before initialize() so that step building, which checks this field for null, can use
		// it.
		this.tsxInfo = tsxInfo;
		wizardPage = 2;
		wizardPageName = "Tracking";
		this.initialize();
	}
	
	@Override
	protected void createTreeStepList()
	{
		if (tsxInfo == null)
			return;
		// One panel instance serves every step that shows it, and the tsxInfo is handed over
		// before the panel is placed in any step.
		CalibTrackingPanel prestonTrackingPanel = new CalibTrackingPanel();
		prestonTrackingPanel.setTsxInfo(tsxInfo);
		prestonTrackingPanel.setVisible(false);
		// Only assigned once tsxInfo is known to be non-null; the null path above keeps the
		// inherited value.
		treeStepList = new LinkedList<TreeStep>();
		TreeStep step;
		HashMap<String, Boolean> stepDoneMap;
		WizardIntroductionPanel wi = new WizardIntroductionPanel(2);
		wi.setVisible(false);
		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("nextButton", false);
		step = new TreeStep("Introduction", wi, "/GarviRa/resources/TrackingHelp/TrackingWizardIntroduction.html", null, null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Settings", prestonTrackingPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("clearAllButton", false);
		step = new TreeStep("Default nodes", null, "/GarviRa/resources/TrackingHelp/DefaultTrackingNodes.html", "clearPanel", "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("focusAScrollBar", false);
		stepDoneMap.put("focusBScrollBar", false);
		stepDoneMap.put("irisAScrollBar", false);
		stepDoneMap.put("irisBScrollBar", false);
		stepDoneMap.put("xPosControl", false);
		step = new TreeStep("Lens settings", null, "/GarviRa/resources/TrackingHelp/LensSettings.html", "focusIrisPanel;xPosControl", "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Lut points", prestonTrackingPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("vertControl0", false);
		// The fourth argument can name several controls separated by semicolons, here a radio
		// button plus vertControl0, while the done map lists only vertControl0.
		step = new TreeStep("Height", null, "/GarviRa/resources/TrackingHelp/HeightPitch_1.html", "settingARadioButton;vertControl0", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("vertControl1", false);
		step = new TreeStep("Pitch", null, "/GarviRa/resources/TrackingHelp/HeightPitch_2.html", "settingBRadioButton;vertControl1", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("horControl2", false);
		// Back uses settingBRadioButton with horControl2 and Front uses settingARadioButton with
		// horControl3, so the A/B radio choice alternates across Height, Pitch, Back and Front.
		step = new TreeStep("Back", null, "/GarviRa/resources/TrackingHelp/FrontBackRails_1.html", "settingBRadioButton;horControl2", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("horControl3", false);
		// Front also lists selectNextButton, so this argument names three controls.
		step = new TreeStep("Front", null, "/GarviRa/resources/TrackingHelp/FrontBackRails_2.html", "selectNextButton;settingARadioButton;horControl3", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("xPosControl", false);
		// Check lut and Store lut pass null as the fifth argument like the grouping steps, but
		// unlike them they carry both the panel and a help page.
		step = new TreeStep("Check lut", prestonTrackingPanel, "/GarviRa/resources/TrackingHelp/CheckLut.html", "xPosControl", null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("lutStoreButton", false);
		step = new TreeStep("Store lut", prestonTrackingPanel, "/GarviRa/resources/TrackingHelp/StoreTrackingToRig.html", "lutStoreButton", null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);
	}

}
