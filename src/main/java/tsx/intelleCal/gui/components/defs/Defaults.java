/*
 * Fixed status texts for an info overlay pane, covering rig movement, license checks, focus
 * optimization, loading eye images and Lut files, pushing Luts to the rig or opening Rig Control,
 * storing Luts, and connecting to or disconnecting from Sip.
 */
package tsx.intelleCal.gui.components.defs;

/*
 * Other default information.
 */
public interface Defaults
{
	public final static String InfoOverlayPaneTxtMovingRig = "Moving rig...";
	public final static String InfoOverlayPaneTxtVerifyLic = "Verifying License...";
	public final static String InfoOverlayPaneTxtFocusOptim = "Optimizing Focus...";
	
	public final static String InfoOverlayPaneTxtLoadingImgR = "Loading right eye image...";
	public final static String InfoOverlayPaneTxtLoadingImgL = "Loading left eye image...";
	public final static String InfoOverlayPaneTxtLoadingImgLR = "Loading right eye and left eye image...";
	
	public final static String InfoOverlayPaneTxtLoading3dLut = "Loading 3D Lut file...";
	public final static String InfoOverlayPaneTxtLoadingZMatch = "Loading Zoom Matching Lut file...";
	public final static String InfoOverlayPaneTxtLoadingLuts = "Loading Lut files...";
	
	public final static String InfoOverlayPaneTxtLoadLutsToRig = "Loading Lut files to the rig...";
	public final static String InfoOverlayPaneTxtLoadLutsToRigControl = "Opening Rig Control...";
	/**
	 * Swing treats text beginning with <html> as HTML, so the <br> splits this message over two
	 * lines, which plain text would not do.
	 */
	public final static String InfoOverlayPaneTxtLoadLutsToRigControlAndRig = "<html>Opening Rig Control<br>and loading Lut files to the rig...</html>";
	
	public final static String InfoOverlayPaneTxtStoreLutsToFile = "Storing Lut files to file...";
	public final static String InfoOverlayPaneTxtConnectingToSip = "Connecting to Sip...";
	public final static String InfoOverlayPaneTxtDisconnectingFromSip = "Disconnecting from Sip...";
}
