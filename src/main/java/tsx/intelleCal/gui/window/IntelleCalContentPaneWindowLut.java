/*
 * Specializes the content pane for a WindowLutUploader parent, and does real work in
 * doRemoteAction. For a non-empty LUT list it runs each step the selection flags ask for, in the
 * fixed order load, show, show-and-load, store. Around each step it shows a status text in the
 * layered pane and pauses for up to half a second. Afterwards each LUT's temporary file is marked
 * for deletion at JVM exit. The option hook keeps every choice in developer mode and otherwise
 * removes only loadLuts.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.interfaces.WindowLutUploader;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

public class IntelleCalContentPaneWindowLut extends IntelleCalContentPane<WindowLutUploader>{

	
	public IntelleCalContentPaneWindowLut(WindowLutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	public IntelleCalContentPaneWindowLut(WindowLutUploader callingParent, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, win, openInViewerMode);
	}

	public IntelleCalContentPaneWindowLut(WindowLutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, IntelleCalWindow win, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, win, openInViewerMode);
	}
	
	/**
	 * Private monitor used as a timed pause. Object.wait needs the monitor held, hence each
	 * synchronized block around wait(500).
	 */
	private final Object lock = new Object();

	@Override
	protected void doRemoteAction(LutFileInfo[] infos, LutFileReadySelection sel) {
		// Null or empty input returns before any pause, status text or temporary-file handling.
		if (infos == null || infos.length == 0) {
			return;
		}
		
		try {
    		synchronized (lock) {
    			lock.wait(500);
			}
        	// The flags are tested independently, so one call can run several steps. For example,
        	// with load and storetofile both set, the sequence is a pause, the load, another
        	// pause, then the store.
        	if (sel.load) {
        		setTextToLayeredPane(true, "Loading Lut files to the rig...");
        		callingParent.uploadLuts(createRemoteLoadData(infos));
        		setTextToLayeredPane(false, "");
        		synchronized (lock) {
        			lock.wait(500);
				}
        	}
			if (sel.show) {
        		setTextToLayeredPane(true, "Opening Rig Control...");
        		callingParent.applyLutsToRigControl(createRemoteShowData(infos), false);
        		setTextToLayeredPane(false, "");
        		synchronized (lock) {
        			lock.wait(500);
				}
        	}
        	if (sel.showandload) {
        		setTextToLayeredPane(true, "Opening Rig Control...");
        		synchronized (lock) {
        			lock.wait(500);
				}
				callingParent.open(createRemoteOpenWindow());
        		setTextToLayeredPane(false, "");
        		synchronized (lock) {
        			lock.wait(500);
				}
        		setTextToLayeredPane(true, "Loading Lut files to the rig...");
        		callingParent.applyLutsToRigControl(createRemoteLoadData(infos), true);
        		setTextToLayeredPane(false, "");
        		synchronized (lock) {
        			lock.wait(500);
				}
        	}
        	if (sel.storetofile) {
        		setTextToLayeredPane(true, "Storing Lut files to file...");
        		storePreset(infos);
        		setTextToLayeredPane(false, "");
        	}
		} catch (InterruptedException ex) {
			// An interrupt during any pause clears the status text and skips the remaining steps.
			// The temporary-file loop below still runs.
			setTextToLayeredPane(false, "");
		}
        	
    	for (LutFileInfo info : infos) {
			if (info.temporaryFile != null) {
				info.temporaryFile.deleteOnExit();
			}
		}

	}
	
	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel p) {
		if (!GlobalSettings.isDeveloperMode()) {
			p.removeChoiceByName("loadLuts");
		}
		return p;
	}

}
