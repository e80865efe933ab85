/*
 * Specializes the content pane for a WindowOpener parent. The constructors forward unchanged to
 * the superclass, and the option hook trims the LUT-ready panel so that, of the three rig-related
 * choices, only showLutsInRigControl stays.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.WindowOpener;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

public class IntelleCalContentPaneWindow extends IntelleCalContentPane<WindowOpener>{

	
	public IntelleCalContentPaneWindow(WindowOpener callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	public IntelleCalContentPaneWindow(WindowOpener callingParent, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, win, openInViewerMode);
	}

	public IntelleCalContentPaneWindow(WindowOpener callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, win, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] infos, LutFileReadySelection sel) {
		
	}
	
	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel p) {
		// Both choices whose names involve loading are removed. The panel object passed in is
		// edited and returned rather than replaced.
		p.removeChoiceByName("loadLuts");
    	p.removeChoiceByName("showLutsInRigControlAndLoad");
		return p;
	}
	
	

}
