/*
 * Builds the IntelleCal window's menu bar on FlexMenuBar and turns menu clicks into
 * property-change events. The constructor builds the File, View and Extras menus, then starts
 * observing global settings. Clicks go through one shared listener to handleActions, which fires a
 * property change named after the command, except the expert toggle, which writes the local expert
 * flag. Settings notifications come back through update and applyGlobalSettingsUpdate to resync
 * the checkbox and the indicator.
 */
package tsx.intelleCal.gui.window;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Observable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.components.FlexMenuBar;

/**
 * Class to hold the menu bar specific to the IntelleCalWindow
 * 
 */
public class IntelleCalMenuBar extends FlexMenuBar<TeeBeeTwoDeviceDescriptor> {


	public static final String COMMAND_SAVE = "Save";
	public static final String COMMAND_LOAD = "Load";
	public static final String COMMAND_SHOW_SETTINGS = "Configure...";
	
	
	/**
	 * A single listener is shared by every item, and dispatch keys on the action command string
	 * rather than the source component.
	 */
	private final ActionListener menuListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			handleActions(e);
		}
	};
	
	/**
	 * Save and Load stay null unless developer mode was on during construction.
	 */
	private JMenuItem saveMenuItem;
	private JMenuItem loadMenuItem;
	private JCheckBoxMenuItem expertMode;
	
	

	public IntelleCalMenuBar(TeeBeeTwoDeviceDescriptor descriptor) {
		super(descriptor, WindowTypes.WindowType.intellecal);
		createMenuBar();
		observeGlobalSettings();
	}
	
	/**
	 * create the actual Menubar
	 */
	private void createMenuBar() {

		createFileMenu(false);
		// Developer mode is checked only here, while the menu is being built.
		if (GlobalSettings.isDeveloperMode()) {
			saveMenuItem = new JMenuItem(COMMAND_SAVE);
			saveMenuItem.setMnemonic(KeyEvent.VK_S);
			saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			saveMenuItem.setActionCommand(COMMAND_SAVE);
			saveMenuItem.addActionListener(menuListener);

			loadMenuItem = new JMenuItem(COMMAND_LOAD);
			loadMenuItem.setMnemonic(KeyEvent.VK_L);
			loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
			loadMenuItem.setActionCommand(COMMAND_LOAD);
			loadMenuItem.addActionListener(menuListener);
			loadMenuItem.setEnabled(false);
			saveMenuItem.setEnabled(false);

			addItemToFileMenu(saveMenuItem);
			addItemToFileMenu(loadMenuItem);
		}
		addSeparatorToFileMenu();
		addExitItem();
		
		addViewMenu();
		
		addExtrasMenu();

		// This runs after the menus exist, so the indicator shows the global expert flag as it
		// stood at construction.
		showExpertMode();
	}



	/**
	 * creates 'View' menu
	 */
	private void addViewMenu() {
		JMenu viewMenu = new JMenu("View");
		expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "threshold");
		viewMenu.add(expertMode);
		add(viewMenu);
	}
	
	
	/**
	 * creates 'Extras' menu
	 */
	private void addExtrasMenu() {
		JMenu extrasMenu = new JMenu("Extras");
		JMenuItem configure = FlexCCUtilities.createMenu(COMMAND_SHOW_SETTINGS, COMMAND_SHOW_SETTINGS, null, null, menuListener);
		extrasMenu.add(configure);

		add(extrasMenu);
	}
	

	/**
	 * handle the menu events
	 * 
	 * @param e
	 *            ActionEvent occurred
	 */
	private void handleActions(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase(COMMAND_SAVE)) {
			// Old value false and new value true always differ, so an event is fired on every
			// click. Listeners match on the command name.
			firePropertyChange(COMMAND_SAVE, false, true);
		} else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD)) {
			firePropertyChange(COMMAND_LOAD, false, true);
		} else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD)) {
			firePropertyChange(COMMAND_LOAD, false, true);
		} else if (e.getActionCommand().equalsIgnoreCase(COMMAND_SHOW_SETTINGS)) {
			firePropertyChange(COMMAND_SHOW_SETTINGS, false, true);
		} else if (e.getActionCommand().startsWith("expert")) {
			// The checkbox state is stored under the key intelleCal, the same key read back in
			// applyGlobalSettingsUpdate.
			GlobalSettings.setLocalExpertMode("intelleCal", expertMode.isSelected());
		}
	}
	
	private void showExpertMode() {
		FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, GlobalSettings.isGlobalExpertMode());
	}
	
	/**
	 * Method adjusts the UI to new global Settings
	 * 
	 * @param msg
	 */
	public void applyGlobalSettingsUpdate(String msg) {
		// Messages are filtered by suffix. For example, one ending in global triggers a resync,
		// and any other suffix is ignored.
		if (msg.endsWith("intelleCal") || msg.endsWith("global")) {
			boolean lexpert = GlobalSettings.isLocalExpertMode("intelleCal");
			// setSelected is called only when the stored flag differs from the checkbox.
			if (lexpert != expertMode.isSelected()) {
				expertMode.setSelected(lexpert);
			}
			
			showExpertMode();
		}
	}

	/**
	 * Method adjusts the UI to new global Settings when the global settings
	 * observable notifies update
	 * 
	 * @param o
	 *            Object which calls update
	 * @param arg
	 *            argument passed by the update call
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Only the global settings observable is handled. A null or non-String argument skips the
		// resync but is still logged in developer mode.
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
			if (arg != null && arg instanceof String) {
				applyGlobalSettingsUpdate((String) arg);
			}
			if (GlobalSettings.isDeveloperMode())
				System.out.println("GLOBAL_SETTINGS_OBERVABLE -> " + "IntelleCalMenubar received: " + arg + "\n");
		}
	}

	@Override
	protected void createToolbar() {}

}
