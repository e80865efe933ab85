package GarviRa;

import tsx.wizard.framework.WizardApplet;
import tsx.wizard.framework.panels.WizardContentPane;

/**
 * Applet. Most of the functionality has been inherited from WizardApplet so this part will only contain the initiation of the WizardContentPane.
 * @see GarviRaStandAloneApp
 */
public class GarviRaApplet extends WizardApplet
{

	/** Returns a new instance of WizardContentPane
	 * @see WizardContentPane#WizardContentPane(WizardApplet, int) 
	 */
	@Override
	protected WizardContentPane initiateWizardContentPane()
	{
		// The applet and the stand-alone app both build the content pane with the same second
		// argument, 1000, so a change here should be matched there.
		return new WizardContentPane(this, 1000);		
	}		

}
