/*
 * Tracks a set of named events, each with a done flag, and counts the step as done once every flag
 * in the map is true.
 */
package tsx.wizard.framework.utility;

import java.util.HashMap;

/**
 * 
 * Stores the done state of each event
 *
 */
public class WizardStepDone {

	private HashMap<String, Boolean> doneEvents;
	
	public WizardStepDone() {
		
	}
	
	public WizardStepDone(HashMap<String, Boolean> doneEvents) {
		this.doneEvents = doneEvents;
	}
	
	/**
	 * Only names already in the map are marked; an unknown name changes nothing but still returns
	 * the overall state.
	 */
	public boolean setDone(String event) {
		
		if (doneEvents.containsKey(event)) {
			doneEvents.remove(event);
			doneEvents.put(event, true);			
		}
		return checkIsDone();
	}
	
	/**
	 * An empty map counts as done.
	 */
	public boolean checkIsDone() {
		
		boolean allDone = true;
		for (String key : doneEvents.keySet()) {
			if (!doneEvents.get(key)) {
				allDone = false;
				break;
			}
		}
		return allDone;
	}
	
	
}
