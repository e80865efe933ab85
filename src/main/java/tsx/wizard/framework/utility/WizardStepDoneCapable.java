/*
 * Declares how an implementer receives a WizardStepDone, drops it, and is asked about an event by
 * name.
 */
package tsx.wizard.framework.utility;

public interface WizardStepDoneCapable {
	
	public void setWizardStepDoneObject(WizardStepDone stepDone);
	
	public void deleteWizardStepDoneObject();
	
	public void checkToFireStepDoneEvent(String eventName);
	
}
