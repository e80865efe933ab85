/*
 * Builds the ordered step list for the two-way calibration wizard, page 3, on a CalibTwoWayPanel
 * set to the zoom motor. The constructor stores the TsxInfoCollection, sets the page number and
 * name, then calls initialize(), and createTreeStepList builds nothing when the collection is
 * null. The Lut points group walks forward and then backward. In each direction an edit step waits
 * on both camera controls and is followed by a lock step that waits on the add-node button. The
 * same panel backs Settings, Lut points, Check lut and Store lut.
 */
package GarviRa.content;

import java.util.HashMap;
import java.util.LinkedList;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.gui.tabpanels.CalibTwoWayPanel;
import tsx.wizard.framework.panels.WizardIntroductionPanel;
import tsx.wizard.framework.utility.TreeStep;
import tsx.wizard.framework.utility.WizardContent;
import tsx.wizard.framework.utility.WizardStepDone;

/** Content class for Two Way Wizard. This creates and stores the content used by the WizardPane in the Two Way Wizard
 */
public class TwowayWizardContent extends WizardContent
{	
	private TsxInfoCollection tsxInfo;
	/** Constructs the content for Two Way Wizard where some TsxInfoCollection data may be needed. No steps are created if "initialStuff" is null.
	 * @param initialStuff - TsxInfoCollection containing current camera controls.
	 */
	public TwowayWizardContent(TsxInfoCollection initialStuff)
	{
		// Must be set before initialize(), since the step list is built from it and skipped when
		// it is null.
		tsxInfo = initialStuff;
		wizardPage = 3;
		wizardPageName = "TwoWay";
		this.initialize();
	}
	
	@Override
	protected void createTreeStepList()
	{
		if (tsxInfo == null)
			return;
		// Hidden, given the tsxInfo and bound to the zoom motor before any step refers to it; the
		// instance is shared by four steps.
		CalibTwoWayPanel prestonTwoWayZoomPanel = new CalibTwoWayPanel();
		prestonTwoWayZoomPanel.setVisible(false);
		prestonTwoWayZoomPanel.setTsxInfo(tsxInfo);
		prestonTwoWayZoomPanel.setTwowayMotor(TsxData.MotorEnum.Zoom);
		treeStepList = new LinkedList<TreeStep>();
		TreeStep step;
		HashMap<String, Boolean> stepDoneMap;
		// Uses wizardPage, which is 3 here, rather than a literal.
		WizardIntroductionPanel wi = new WizardIntroductionPanel(wizardPage);
		wi.setVisible(false);
		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("nextButton", false);
		step = new TreeStep("Introduction", wi, "/GarviRa/resources/TwoWayHelp/TwoWayWizardIntroduction.html", null, null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Settings", prestonTwoWayZoomPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("clearAllButton", false);
		step = new TreeStep("Default nodes", null, "/GarviRa/resources/TwoWayHelp/DefaultTwoWayNodes.html", "clearPanel", "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("focusAScrollBar", false);
		stepDoneMap.put("focusBScrollBar", false);
		stepDoneMap.put("irisAScrollBar", false);
		stepDoneMap.put("irisBScrollBar", false);
		stepDoneMap.put("xPosControl", false);
		step = new TreeStep("Lens settings", null, "/GarviRa/resources/Trackingcc.html", null, "Settings", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		step = new TreeStep("Lut points", prestonTwoWayZoomPanel, null, null, null, null);
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		// Both camera controls are keyed false in a map separate from the backward step's map, so
		// the two edit steps track them independently.
		stepDoneMap.put("leftCamControl", false);
		stepDoneMap.put("rightCamControl", false);
		
		// selectNextButton here and selectPreviousButton in Edit backward are listed with the two
		// camera controls in the fourth argument, which names several controls separated by
		// semicolons.
		step = new TreeStep("Edit forward", null, "/GarviRa/resources/TwoWayHelp/EditForward.html", "selectNextButton;leftCamControl;rightCamControl", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("addNodeButton", false);
		// This step and the later lock step share the name "Lock point" and differ only in their
		// help page, so the name alone does not identify one of them.
		step = new TreeStep("Lock point", null, "/GarviRa/resources/TwoWayHelp/LockForwardPoint.html", "addNodeButton", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("rightCamControl", false);
		stepDoneMap.put("leftCamControl", false);
		
		step = new TreeStep("Edit backward", null, "/GarviRa/resources/TwoWayHelp/EditBackward.html", "selectPreviousButton;leftCamControl;rightCamControl", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("addNodeButton", false);
		step = new TreeStep("Lock point", null, "/GarviRa/resources/TwoWayHelp/LockBackwardPoint.html", "addNodeButton", "Lut points", new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("xPosControl", false);
		step = new TreeStep("Check lut", prestonTwoWayZoomPanel, "/GarviRa/resources/TwoWayHelp/CheckTwoWayLut.html", null, null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);

		stepDoneMap = new HashMap<String, Boolean>();
		stepDoneMap.put("lutStoreButton", false);
		step = new TreeStep("Store lut", prestonTwoWayZoomPanel, "/GarviRa/resources/TwoWayHelp/StoreTwoWayToRig.html", "lutStoreButton", null, new WizardStepDone(stepDoneMap));
		treeStepList.add(step);
	}

}
