/*
 * Builds the ordered list of steps for the flatness calibration wizard, page 1. The constructor
 * stores the TsxInfoCollection and sets the page number and name before calling initialize(), and
 * createTreeStepList then fills treeStepList with TreeStep entries in display order. One
 * CalibFlatnessPanel is created per build and shared by the Settings, Lut points, Check lut and
 * Store lut steps, while the Introduction step gets its own introduction panel. Steps with a null
 * panel instead name an earlier step ("Settings" or "Lut points") as their fifth argument.
 */
package GarviRa.content;

import java.util.HashMap;
import java.util.LinkedList;

import tsx.control.TsxInfoCollection;
import tsx.gui.tabpanels.CalibFlatnessPanel;
import tsx.wizard.framework.panels.WizardIntroductionPanel;
import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardContent;
import tsx.wizard.framework.utility.WizardStepDone;

/** Content class for Flatness Wizard. This creates and stores the content used by the WizardPane in the Flatness Wizard
 */
public class FlatnessWizardContent extends WizardContent
{	
	private TsxInfoCollection tsxInfo;
	
	/** Constructs the content for Flatness Wizard where some TsxInfoCollection data may be needed. No steps are created if "initialStuff" is null.
	 * @param initialStuff - TsxInfoCollection containing current camera controls.
	 */
	public FlatnessWizardContent(TsxInfoCollection initialStuff)
	{
		// Assigned before initialize() so that createTreeStepList, which returns early on null,
		// sees the value.
		tsxInfo = initialStuff;
		wizardPage = 1;
		wizardPageName = "Flatness";
		this.initialize();
	}
	
	@Override
	protected void createTreeStepList()
	{
		// With no TsxInfoCollection the method leaves treeStepList untouched, so no steps are
		// built.
		if (tsxInfo == null)
			return;
		// Created hidden and shared by four steps, so state set on it in one step is what later
		// steps see.
		CalibFlatnessPanel prestonFlatnessPanel = new CalibFlatnessPanel();
		prestonFlatnessPanel.setTsxInfo(tsxInfo);
		prestonFlatnessPanel.setVisible(false);
		treeStepList = new LinkedList<TreeStep>();
		TreeStep step;
		HashMap<String, Boolean> stepDoneMap;
		// The 1 matches the wizardPage set in the constructor.
		WizardIntroductionPanel wi = new WizardIntroductionPanel(1);
		wi.setVisible(false);
		// Each step gets a fresh map whose keys start at false. Sharing one map would let progress
		// in one step mark another step done; for example, xPosControl appears in both the Lens
		// settings and Check lut maps.
		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("nextButton", false);
		step = new TreeStep("Introduction", wi, "/GarviRa/resources/FlatnessWizardIntroduction.html", null, null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Settings", prestonFlatnessPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("clearAllButton", false);
		step = new TreeStep("Default nodes", null, "/GarviRa/resources/Flatnessaa.html", "clearPanel", "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("focusAScrollBar", false);
		stepDoneMap.put("focusBScrollBar", false);
		stepDoneMap.put("irisAScrollBar", false);
		stepDoneMap.put("irisBScrollBar", false);
		stepDoneMap.put("xPosControl", false);
		step = new TreeStep("Lens settings", null, "/GarviRa/resources/FlatnessTest.html", "focusIrisPanel;xPosControl", "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Lut points", prestonFlatnessPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("vertControl0", false);
		step = new TreeStep("Vertical A", null, "/GarviRa/resources/Flatnessaa.html", "vertControl0", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("vertControl1", false);
		step = new TreeStep("Vertical B", null, "/GarviRa/resources/Trackingcc.html", "vertControl1", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("xPosControl", false);
		step = new TreeStep("Check lut", prestonFlatnessPanel, "/GarviRa/resources/Trackingcc.html", "xPosControl", null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("lutStoreButton", false);
		step = new TreeStep("Store lut", prestonFlatnessPanel, "/GarviRa/resources/Trackingcc.html", "lutStoreButton", null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);
	}

}
