package zennotra.tb2gui.components;

import com.j3d.comm.utils.DeviceDescriptor;

import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;

/**
 * Menu bar of the device windows that have no menu of their own beyond the File menu. The
 * toolbar holds one button per other window of the same device; a click is fired as a property
 * change named after the open command and the device address (e.g. "openColor10.0.0.1"), which
 * the frames hand on as a window request; its last button closes the window ("exit").
 *
 * @param <T> the owner of the bar; not used by the bar itself
 */
public class FlexMenuBarDefault<T> extends FlexMenuBar<DeviceDescriptor>
{
	/**
	 * Open commands of the toolbar, with the tool tip, the icon and the menu bar type of the
	 * window they open; the button of the bar's own type is left out.
	 */
	private static final Object[][] TOOLS = {
		{FlexCCUtilities.actionOpenState, "Open State Monitor", "/wellerix/icons/utilities-system-monitor.png", INTERNAL_FRAME_TYPE_STATE},
		{FlexCCUtilities.actionOpenDataLog, "Open Data Log", "/wellerix/icons/log_16x16.png", INTERNAL_FRAME_TYPE_LOG},
		{FlexCCUtilities.actionOpenColor, "Open Color Control", "/wellerix/icons/color_16x16.png", INTERNAL_FRAME_TYPE_COLOR},
		{FlexCCUtilities.actionOpenTsx, "Open Rig Control", "/wellerix/icons/tsx_16x16.png", INTERNAL_FRAME_TYPE_RIG},
		{FlexCCUtilities.actionOpenWebconf, "Open Device Configuration", "/wellerix/icons/preferences-system.png", INTERNAL_FRAME_TYPE_CONFIG},
		{FlexCCUtilities.actionOpenThreshold, "Open Threshold Editor", "/wellerix/icons/thresh16x16.png", INTERNAL_FRAME_TYPE_THRESHOLD},
	};

	/**
	 * @param codebase address of the device, or null where there is none (then there is no toolbar)
	 * @param type one of the INTERNAL_FRAME_TYPE constants, or TYPE_APPLET (no toolbar)
	 */
	public FlexMenuBarDefault(String codebase, int type)
	{
		// The device name is always "sip" for this bar; only the address and the type come from
		// the caller.
		super(codebase, "sip", type);
	}

	/**
	 * Builds the window toolbar for the given bar; it stays null without an address or in an
	 * applet, where no other window can be opened.
	 */
	static JToolBar createWindowToolbar(FlexMenuBar<?> bar)
	{
		// The toolbar needs an address because the commands are named after it, so callers must
		// accept a null toolbar.
		if (bar.address == null || bar.getType() == TYPE_APPLET)
			return null;
		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.setRollover(true);
		for (Object[] tool : TOOLS)
		{
			// A bar of type INTERNAL_FRAME_TYPE_COLOR gets no Open Color Control button, and
			// likewise for the other types.
			if (((Integer) tool[3]).intValue() == bar.getType())
				continue;
			// Column 0 is the command, column 1 the tool tip and column 2 the icon. getResource
			// gives null for a path not on the classpath, so every icon path must exist.
			tb.add(FlexCCUtilities.createButton((String) tool[1], (String) tool[0], null,
					new ImageIcon(FlexMenuBarDefault.class.getResource((String) tool[2])), bar));
		}
		tb.addSeparator();
		// The close button is always last, after the separator, and shows text because it has no
		// icon.
		JButton close = FlexCCUtilities.createButton("Close window", actionExit, null, null, bar);
		close.setText("Close");
		tb.add(close);
		return tb;
	}

	@Override
	protected void createToolbar()
	{
		toolbar = createWindowToolbar(this);
	}

	/**
	 * Nothing on this bar depends on the global settings.
	 */
	@Override
	public void applyGlobalSettingsUpdate(String key)
	{
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// Only String keys from the global settings observable are passed on; other observables
		// and arguments are ignored.
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE) && arg instanceof String)
			applyGlobalSettingsUpdate((String) arg);
	}
}
