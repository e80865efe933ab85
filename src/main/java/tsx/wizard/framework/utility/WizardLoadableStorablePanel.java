/*
 * Marker type that extends WindowStatusStoragePanel and declares no members of its own.
 */
package tsx.wizard.framework.utility;

import zennotra.tb2basics.WindowStatusStoragePanel;

public interface WizardLoadableStorablePanel extends WindowStatusStoragePanel {
	
}
