package wellerix.controls;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.gui.image.Bicon;

import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * Popup submenu for the geometry correction of one SIP. Its title and icon show the device's
 * current geo mode; the browser adds the geo tools (e.g. the Dynamic Lut Viewer) to it.
 */
public class GeoCorrectMenu extends JMenu
{
	/**
	 * Only the device is read; owner and pos are what the browser hands every popup part.
	 */
	public GeoCorrectMenu(JFrame owner, TeeBeeTwoDeviceDescriptor sip, Point pos)
	{
		// Neither sip nor its geo mode may be null.
		GeoCorrectMode mode = sip.getGeoMode();
		setText(mode.description);
		// Same icons as the geo line of the browser cells (GeoCorrectPanelExtension).
		switch (mode)
		{
			case Analysis: setIcon(Bicon.GeoCorrAnaS.getIcon()); break;
			// The virtual analysis mode shares the analysis icon.
			case AnalysisVirtual: setIcon(Bicon.GeoCorrAnaS.getIcon()); break;
			case AutoCorrect: setIcon(Bicon.GeoCorrAutoS.getIcon()); break;
			case ManualCorrect: setIcon(Bicon.GeoCorrManuS.getIcon()); break;
			// Any other mode leaves the menu with text only and no icon.
			default: break;
		}
	}
}
