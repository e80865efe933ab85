package zennotra.tb2gui.components;

import com.j3d.comm.utils.DeviceDescriptor;

import zennotra.tb2basics.WindowTypes;

/**
 * Base of the device menu bars that build their own menus (rig control, configuration, threshold
 * editor, calibration tweaker). It adds the window toolbar of {@link FlexMenuBarDefault}.
 */
public abstract class FlexMenuBarBetty<D extends DeviceDescriptor> extends FlexMenuBar<D>
{
	public FlexMenuBarBetty(String address, String device, int type)
	{
		super(address, device, type);
	}

	public FlexMenuBarBetty(D descriptor, WindowTypes.WindowType winType)
	{
		super(descriptor, winType);
	}

	public FlexMenuBarBetty(D descriptor, WindowTypes.WindowType winType, int type)
	{
		super(descriptor, winType, type);
	}

	@Override
	protected void createToolbar()
	{
		// Uses the same window toolbar as FlexMenuBarDefault, so this bar's type decides which
		// open button is left out. The toolbar is null without an address or in an applet.
		toolbar = FlexMenuBarDefault.createWindowToolbar(this);
	}

	/**
	 * Subclasses call this after they changed their menus for a settings update, so the bar is
	 * laid out and drawn again.
	 */
	@Override
	public void applyGlobalSettingsUpdate(String key)
	{
		revalidate();
		repaint();
	}
}
