/*
 * Specializes the content pane for a LutUploader parent. The constructors only forward to the
 * superclass, and the option hook trims the LUT-ready panel but keeps the loadLuts choice.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.LutUploader;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

public class IntelleCalContentPaneLut extends IntelleCalContentPane<LutUploader>{

	
	public IntelleCalContentPaneLut(LutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	public IntelleCalContentPaneLut(LutUploader callingParent, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, win, openInViewerMode);
	}

	public IntelleCalContentPaneLut(LutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, win, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] infos, LutFileReadySelection sel) {
		
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel p) {
    	// Only the two choices that show LUTs in Rig Control are removed. The panel passed in is
    	// modified and the same instance returned.
    	p.removeChoiceByName("showLutsInRigControl");
    	p.removeChoiceByName("showLutsInRigControlAndLoad");
		return p;
	}
	
	

}
