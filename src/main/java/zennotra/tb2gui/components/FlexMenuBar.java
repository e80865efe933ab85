package zennotra.tb2gui.components;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;

/**
 * Subclasses supply the toolbar; address may be null when the descriptor constructors are used.
 */
public abstract class FlexMenuBar<D extends DeviceDescriptor> extends JMenuBar implements ActionListener, Observer, ApplicationSettings.GlobalSettingsUpdatable
{
	public static final String actionExit = "exit";
	public static final int INTERNAL_FRAME_TYPE_STATE = 0;
	public static final int INTERNAL_FRAME_TYPE_LOG = 1;
	public static final int INTERNAL_FRAME_TYPE_COLOR = 2;
	public static final int INTERNAL_FRAME_TYPE_RIG = 3;
	public static final int INTERNAL_FRAME_TYPE_CONFIG = 4;
	public static final int INTERNAL_FRAME_TYPE_SIM = 5;
	public static final int INTERNAL_FRAME_TYPE_CALIB_WIZ = 6;
	public static final int INTERNAL_FRAME_TYPE_THRESHOLD = 7;
	public static final int INTERNAL_FRAME_TYPE_DEVICESETUP = 8;
	public static final int ANY = 20;
	public static final int TYPE_APPLET = -1;
	protected String address;
	/**
	 * ANY is used unless a constructor sets a type explicitly.
	 */
	protected int type = ANY;
	protected WindowTypes.WindowType winType;
	protected String device;
	private JMenu fileMenu;
	protected JToolBar toolbar;
	protected D descriptor;

	/**
	 * Constructs default instance of this <code>FlexMenuBar</code>.
	 *
	 * @param address Address as String
	 * @param device Devicename as String
	 * @param type Type of the MenuBar
	 */
	public FlexMenuBar(String address, String device, int type)
	{
		this.address = address;
		this.device = device;
		this.type = type;
	}

	/**
	 * Constructs default instance of this <code>FlexMenuBar</code>.
	 *
	 * @param descriptor Device descriptor
	 * @param winType Window type
	 */
	public FlexMenuBar(D descriptor, WindowTypes.WindowType winType)
	{
		this.descriptor = descriptor;
		this.winType = winType;
	}

	/**
	 * Constructs default instance of this <code>FlexMenuBar</code>.
	 *
	 * @param descriptor Device descriptor
	 * @param winType Window type
	 * @param type Type of the MenuBar
	 */
	public FlexMenuBar(D descriptor, WindowTypes.WindowType winType, int type)
	{
		this.descriptor = descriptor;
		this.winType = winType;
		this.type = type;
	}

	public void createFileMenu()
	{
		fileMenu = new JMenu("File");
		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic(KeyEvent.VK_Q);
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
		exit.setActionCommand(actionExit);
		exit.addActionListener(this);
		fileMenu.add(exit);
		this.add(fileMenu);
	}

	public void createFileMenu(boolean withExitItem)
	{
		// Calling any create variant again adds another File menu to the bar, because fileMenu is
		// replaced and added each time.
		if (withExitItem) createFileMenu();
		else
		{
			fileMenu = new JMenu("File");
			this.add(fileMenu);
		}
	}

	public void addExitItem()
	{
		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic(KeyEvent.VK_Q);
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
		exit.setActionCommand(actionExit);
		exit.addActionListener(this);
		if(fileMenu == null) createFileMenu(false);
		fileMenu.add(exit);
	}

	/**
	 * These File menu helpers require a prior createFileMenu call; only addExitItem creates the
	 * menu on demand.
	 */
	public void addMenuToFileMenu(JMenu menu)
	{
		fileMenu.add(menu);
	}

	public void addItemToFileMenu(JMenuItem item)
	{
		fileMenu.add(item);
	}

	public void addSeparatorToFileMenu()
	{
		fileMenu.add(new JSeparator());
	}

	public void clearFileMenu()
	{
		fileMenu.removeAll();
	}
	
	protected abstract void createToolbar();

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The exit command fires here under its plain name, and again below if the bar has an address.
		if (e.getActionCommand().equalsIgnoreCase(actionExit))
		{
			firePropertyChange(e.getActionCommand(), e.getWhen(), e.getActionCommand());
		}
		// Commands not already containing the address get it appended, so listeners can tell bars
		// of different devices apart. A bar without an address (as after the descriptor constructors)
		// fires the plain command, except exit, which was fired above. Passing the event time as the
		// old value keeps repeated events from being suppressed as unchanged.
		if (address != null && !e.getActionCommand().contains(address))
			firePropertyChange(e.getActionCommand() + address, e.getWhen(), e.getActionCommand());
		else if (!e.getActionCommand().equalsIgnoreCase(actionExit))
			firePropertyChange(e.getActionCommand(), e.getWhen(), e.getActionCommand());
	}

	public void quit()
	{
		// This iterates over a copied array, so removing listeners while looping is safe from
		// concurrent modification.
		for (PropertyChangeListener pcl : this.getPropertyChangeListeners())
			this.removePropertyChangeListener(pcl);
		this.stopObservingGlobalSettings();
	}

	public JMenu getInternalBar()
	{
		return this.fileMenu;
	}

	public JToolBar getToolBar()
	{
		// The toolbar is created on first request; createToolbar must assign the toolbar field or
		// this returns null.
		if (toolbar == null)
		{
			this.createToolbar();
		}
		return this.toolbar;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Registers this object in the {@link GlobalSettings#GLOBAL_SETTINGS_OBERVABLE} instance.
	 *
	 * @return <code>true</code> if {@link GlobalSettings#GLOBAL_SETTINGS_OBERVABLE} is not <code>null</code> and this object has been added as observer, <code>false</code> if {@link GlobalSettings#GLOBAL_SETTINGS_OBERVABLE} is <code>null</code>.
	 */
	@Override
	public boolean observeGlobalSettings()
	{
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
		{
			// Observable ignores an observer that is already registered, so repeated calls do not
			// duplicate notifications.
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
			return true;
		}
		return false;
	}

	/**
	 * Deletes this object in the {@link GlobalSettings#GLOBAL_SETTINGS_OBERVABLE} instance.
	 * See {@link #observeGlobalSettings()} for more details.
	 */
	@Override
	public void stopObservingGlobalSettings()
	{
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
	}
}
