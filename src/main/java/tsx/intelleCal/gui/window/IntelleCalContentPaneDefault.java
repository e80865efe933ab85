/*
 * Specializes the generic content pane for a parent typed as RemoteAction. The three constructors
 * pass their arguments unchanged to the superclass, and the option hook strips choices from the
 * LUT-ready panel before handing the same panel back.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.RemoteAction;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

public class IntelleCalContentPaneDefault extends IntelleCalContentPane<RemoteAction>{

	
	public IntelleCalContentPaneDefault(RemoteAction callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	public IntelleCalContentPaneDefault(RemoteAction callingParent, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, win, openInViewerMode);
	}

	public IntelleCalContentPaneDefault(RemoteAction callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, win, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] infos, LutFileReadySelection sel) {
		
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel p) {
		// All three rig-related choices these panes remove by name are dropped here. The panel is
		// edited in place, not copied.
		p.removeChoiceByName("loadLuts");
    	p.removeChoiceByName("showLutsInRigControl");
    	p.removeChoiceByName("showLutsInRigControlAndLoad");
		return p;
	}
	
	

}
