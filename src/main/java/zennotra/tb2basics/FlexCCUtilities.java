package zennotra.tb2basics;

import com.j3d.generics.utils.MapUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import tsx.gui.defaults.TsxGUIDefaults;

public class FlexCCUtilities {

	public static final String PROPERTY_VALUECHANGED = "valchange";
	public static final String PROPERTY_VALUEUPDATED = "valupdate";
	public static final String PROPERTY_SELECTION_CHANGED = "selchanged";
	public static final String PROPERTY_FRAMETITLE = "updateFrameTitle";
	public static final String EXPERT_MODE = "Expert Mode";

	public static final String actionOpenDeviceSetup = "openDeviceSetup";
	public static final String actionOpenState = "openState";
	public static final String actionOpenColor = "openColor";
	public static final String actionOpenDataLog = "openDataLog";
	public static final String actionOpenTsx = "openTsx";
	public static final String actionOpenWiz = "openWiz";
	public static final String actionOpenCamWiz = "openCamWiz";
	public static final String actionOpenWebconf = "openwebconf";
	public static final String actionOpenThreshold = "openThreshold";
	public static final String actionOpenWebIF = "openBrowser";
	public static final String actionOpenTterm = "openTterm";
	public static final String actionOpenUpload = "openUpload";
	public static final String actionOpenCalibTweak = "openCalibTweak";
	public static final String actionOpenDynLut = "openDynLut";

	public static final String actionExpertMode = "expert";
	public static final String actionGetSystemInfo = "getSystemInfo";

	public static final String REVERT_TO = "Revert to: ";
	public static final String REBOOT_REQUIRED_TOOLTIP = "Reboot required!";

	// Mnemonics for the chassis
	public static final String MNEMO_CHASSIS_SNR = "csn";
	public static final String MNEMO_CHASSIS_NAME = "cnm";
	public static final String MNEMO_CHASSIS_REVISION = "cbr";
	public static final String MNEMO_CHASSIS_XPORT_MAC = "cbx";

	public static final String MNEMO_CHASSIS_FINAL_COMMAND = "ciw";
	public static final String MNEMO_CHASSIS_FINAL_PARAMETER = "3210";

	// Mnemonics for DHCP
	public static final String MNEMO_DHCP_IP = "uip";
	public static final String MNEMO_DHCP_DEFAULT_GATEWAY = "uga";
	public static final String MNEMO_DHCP_SUBNET_MASK = "usm";

	// Mnemonics for manual IP settings
	public static final String MNEMO_MANUAL_IP = "dip";
	public static final String MNEMO_MANUAL_DEFAULT_GATEWAY = "gip";
	public static final String MNEMO_MANUAL_SUBNET_MASK = "snm";

	// Mnemonics for all
	public static final String MNEMO_DHCP_ENABLE = "udc";
	public static final String MNEMO_DEVICE_NAME = "dnm";
	public static final String MNEMO_DEVICE_REBOOT = "rbt";

	public static final String PROPERTY_CLOSE_XPORT_NETSETTINGS = "close";
	public final static String PROPERTY_MSG = "msg";

	/**
	 * Type in the xPort Settings field when show the final status message
	 */
	public static final String PROPERTY_STATUS_MESSAGE_SHOW = "msgshow";
	/**
	 * Type in the xPort Settings field when removing the final status message
	 */
	public static final String PROPERTY_STATUS_MESSAGE_REMOVE = "msgremove";
	/**
	 * Type in the xPort Settings field Apply
	 */
	public static final String PROPERTY_APPLY = "apply";

	/**
	 * Type in the xPort Settings field Apply device name
	 */
	public static final String PROPERTY_APPLY_DEVICENAME = "applyname";

	/**
	 * Type in the xPort Settings field Apply network settings
	 */
	public static final String PROPERTY_APPLY_NETWORKSETTINGS = "applynetwork";

	/**
	 * Type in the xPort Settings field Apply chassis info
	 */
	public static final String PROPERTY_APPLY_CHASSISINFO = "applychassisinfo";

	/**
	 * Network property configuration
	 */
	public static final String PROPERTY_NETWORK_CONFIG = "netconfig";

	/**
	 * Network property IP 
	 */
	public static final String PROPERTY_NETWORK_IP = "netip";

	/**
	 * Network property subnet mask
	 */
	public static final String PROPERTY_NETWORK_SUBNETMASK = "netsubmask";

	/**
	 * Network property device gateway
	 */
	public static final String PROPERTY_NETWORK_DEVGATEWAY = "netgateway";

	/**
	 * Chassis property name of the device
	 */
	public static final String PROPERTY_CHASSIS_NAME = "chassisname";
	/**
	 * Chassis property serial number of the device
	 */
	public static final String PROPERTY_CHASSIS_SNR = "chassissnr";
	/**
	 * Chassis property board revision
	 */
	public static final String PROPERTY_CHASSIS_REVISION = "chassisrev";
	/**
	 * Chassis property Xport Mac Address
	 */
	public static final String PROPERTY_CHASSIS_XPORT_MAC = "chassisxport";

	public static final int FORMAT_IP = 0;
	public static final int FORMAT_DOUBLE = 1;
	public static final int FORMAT_INTEGER = 2;

	/**
	 * Basic Error Border UIComponent
	 */
	public static final Border ETCHED_ERROR_BORDER = javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, new Color(203, 0, 0), new Color(152, 0, 0), null, new Color(152, 0, 0));

	// Name of external tools properties
	public static final String TOOL_NAME = "name";
	public static final String TOOL_EXE = "exe";
	public static final String TOOL_LINK = "link";

	/**
	 * The constants used here are declared further down, but as compile-time String constants they
	 * are inlined, so this static initializer never sees them as null.
	 */
	private static Map<String, Map<String, String>> getExternalToolsMap() {
		Map<String, Map<String, String>> map = new HashMap<>();

		Map<String, String> nc = new HashMap<>();
		nc.put(TOOL_EXE, NCONVERT_EXE);
		nc.put(TOOL_LINK, NCONVERT_LINK);
		map.put(NCONVERT_NAME, nc);

		Map<String, String> tt = new HashMap<>();
		tt.put(TOOL_EXE, TERATERM_EXE);
		tt.put(TOOL_LINK, TERATERM_LINK);
		map.put(TERATERM_NAME, tt);

		return map;
	}

	// A map of full names of an external tool and a map of their properties
	private static final Map<String, Map<String, String>> externalToolsMap = getExternalToolsMap();

	// Name of external tools
	public static final String NCONVERT_NAME = "NConvert Image Converter";
	public static final String NCONVERT_EXE = "nconvert.exe";
	public static final String NCONVERT_LINK = "http://www.xnview.com/en/nconvert.html";
	public static final String TERATERM_NAME = "TeraTerm";
	public static final String TERATERM_EXE = "ttermpro.exe";
	public static final String TERATERM_LINK = "http://sourceforge.jp/projects/ttssh2/files/";

	//Names of the settings History items
	public static final String MANAGE_HISTORY_IPs = "SIP History";
	public static final String MANAGE_HISTORY_IMGUPLOAD = "Image Upload";
	public static final String MANAGE_HISTORY_CALIBWIZ = "Calibration Wizard";
	public static final String MANAGE_HISTORY_PRESET = "Preset History";
	public static final String MANAGE_HISTORY_UDPMETADATA = "UDP Metadata";
	public static final String MANAGE_HISTORY_SIPFIRMWARE = "SIP Firmware";
	public static final String MANAGE_HISTORY_DATALOG = "Data Log";

	/**
	 * toolName must be exactly NCONVERT_NAME or TERATERM_NAME, since any other name yields a null
	 * inner map before the attribute lookup.
	 */
	public static String getExternalToolsValue(String toolName, String toolAttrName) {
		return externalToolsMap.get(toolName).get(toolAttrName);
	}

	/**
	 * 
	 * @param toolName full name of the tool
	 * @return the short attribute name of the tool, or an empty string if unknown
	 */
	public static String getExternalToolsAttribute(String toolName) {
		String ret = "";
		if (toolName.equalsIgnoreCase(NCONVERT_NAME)) {
			ret = "NConvert";
		} else if (toolName.equalsIgnoreCase(TERATERM_NAME)) {
			ret = "TeraTerm";
		}

		return ret;
	}

	/**
	 * 
	 * @param manageHist the name of the history
	 * @return the section names associated with the name where the values are stored
	 */
	public static String getHistorySections(String manageHist) {
		String ret = "";
		if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_IPs)) {
			ret = "[addresses]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_CALIBWIZ)) {
			ret = "[wizardhistory]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_PRESET)) {
			ret = "[presethistory]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_IMGUPLOAD)) {
			ret = "[imguplefthistory];[imguprighthistory]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_UDPMETADATA)) {
			ret = "[udpmetahistory]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_DATALOG)) {
			ret = "[datalog]";
		} else if (manageHist.equalsIgnoreCase(MANAGE_HISTORY_SIPFIRMWARE)) {
			ret = "[firmwarehistory]";
		}

		return ret;
	}

	/**
	 * histLock marks a running history check so that concurrent callers skip the file probing
	 * instead of waiting for it.
	 */
	private static final ReentrantLock histLock = new ReentrantLock();
	/**
	 * fileExistLock serializes every existence probe made through doesFileExist.
	 */
	private static final ReentrantLock fileExistLock = new ReentrantLock();

	/**
	 * 
	 * @param section section name of the history
	 * @param newPath the new item to be added to the history
	 * @param maxItems maximum allowed items in the history
	 */
	public static void addHistoryItem(String section, String newPath, int maxItems) {
		// The values are read in the section's key order, which historyToMap makes the file00,
		// file01 order.
		List<String> history = Collections.synchronizedList(new LinkedList<>());
		history.addAll(GlobalSettings.getSection(section).values());

		//Move the item if its already in the list to the first place
		if (history.contains(newPath)) {
			history.remove(newPath);
			history.add(0, newPath);
		} else {
			if (history.size() >= maxItems) {
				history.remove(history.size() - 1);
			}
			history.add(0, newPath);
		}
		// The whole section is replaced with freshly numbered keys, so the keys are renumbered
		// from file00 on every add.
		GlobalSettings.setSection(section, historyToMap(history));
	}

	/**
	 * 
	 * @param section name of the history section to be checked
	 * @return the history values; entries of missing files are removed unless a check is already running
	 */
	public static List<String> getCheckedHistory(String section) {
		Map<String, String> tmp = GlobalSettings.getSection(section);
		// If another thread is already checking, this returns the unfiltered values at once rather
		// than blocking on the lock.
		if (histLock.isLocked()) {
			return new LinkedList<>(tmp.values());
		}
		histLock.lock();
		try {
			//Check the list items for existing files
			List<String> removes = new ArrayList<>();
			for (Map.Entry<String, String> entry : tmp.entrySet()) {
				if (!doesFileExist(entry.getValue())) {
					removes.add(entry.getKey());
				}
			}
			if (removes.size() > 0) {
				for (String s : removes) {
					tmp.remove(s);
				}
			}
		} finally {
			histLock.unlock();
		}
		return new LinkedList<>(tmp.values());
	}

	/**
	 * 
	 * @param path full path of the file to be checked
	 * @return true if and only if:
	 * the file's abstract path isn't null 
	 * the file represented by this abstract path exists
	 */
	public static boolean doesFileExist(String path) {
		// path must not be null, because File rejects a null pathname.
		return doesFileExist(new File(path));
	}

	/**
	 * 
	 * @param file to be checked
	 * @return true if and only if:
	 * the file's abstract path isn't null 
	 * the file represented by this abstract path exists
	 */
	public static boolean doesFileExist(File file) {
		boolean exists = false;
		fileExistLock.lock();
		try {
			exists = file.getAbsolutePath() != null && file.exists();
		} finally {
			fileExistLock.unlock();
		}
		return exists;
	}

	/**
	 * 
	 * @param history list whichs items have to be transformed into a map
	 * @return the transformed item list which now looks like:
	 * <key> = file00, file01, ... (depending on the list's size)
	 * <value> = item from the list
	 * the keys are also the sort order
	 */
	public static Map<String, String> historyToMap(List<String> history) {
		Map<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());
		int i = 0;
		// Iterating a snapshot array avoids holding the list's lock while the map is filled.
		for (Object s : history.toArray()) {
			map.put(String.format("file%02d", i++), String.valueOf(s));
		}
		return map;
	}

	/**
	 * 
	 * @param path to be shorten
	 * @return the last part of the specified path without any separators
	 * if the path doesn't contain any separator the entire path is returned,
	 * if the path is null an empty string is returned
	 */
	public static String getFileNameWithoutPath(String path) {
		if (path == null) {
			return "";
		}
		final int sep = path.lastIndexOf(File.separator);
		if (sep > -1) {
			return path.substring(sep + 1);
		}
		return path;
	}

	/**
	 * 
	 * @param fileName the full file name with path
	 * @return the file name without the extension
	 */
	public static String getFileNameWithoutExtension(String fileName) {
		if (!hasFileExtension(fileName)) {
			return fileName;
		}
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * 
	 * @param fileName the file name with extension
	 * @return the extension without the dot
	 * if no dot found, an empty string is returned
	 */
	public static String getExtension(String fileName) {
		if (hasFileExtension(fileName)) {
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		return "";
	}

	/**
	 * 
	 * @param fileName test if the file has an extension
	 * @return true if and only if any kind of dot is contained
	 * false otherwise
	 */
	public static boolean hasFileExtension(String fileName) {
		return fileName.contains(".");
	}

	/**
	 * 
	 * @param actionListener listener added to the menu item
	 * @param localExpert key used to look up the expert mode setting, may be null
	 * @return Expert property item for application menus
	 */
	public static JCheckBoxMenuItem createExpertMenuItem(ActionListener actionListener, String localExpert) {
		JCheckBoxMenuItem exp = createCheckBoxMenu(EXPERT_MODE, actionExpertMode, null, null, actionListener);
		// This keeps the text green while the item is selected and black otherwise, for user
		// toggles as well as programmatic ones.
		exp.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					exp.setForeground(Color.green.darker());
				} else {
					exp.setForeground(Color.black);
				}
			}
		});
		exp.setIcon(TsxGUIDefaults.EXPERT_ICON);

		boolean expert = false;
		if (localExpert != null) {
			expert = GlobalSettings.isExpertMode(localExpert);
		}

		if (expert) {
			exp.setSelected(true);
			// This is set explicitly as well, so the colour is right even if the item listener did
			// not fire.
			exp.setForeground(Color.green.darker());
		} else {
			exp.setSelected(false);
		}

		return exp;
	}

	/**
	 * 
	 * @param bar menu bar that shows the indicator
	 * @param show true if the expert mode is enabled
	 */
	public static synchronized void showExpertModeIndicatorOnMenuBar(JMenuBar bar, boolean show) {
		final String LABEL_NAME = "expertLabel";
		final String text = show ? "  <Expert>" : "  <User>";
		JLabel label = null;
		for (Component c : bar.getComponents()) {
			if (c instanceof JLabel && LABEL_NAME.equalsIgnoreCase(((JLabel) c).getName())) {
				label = (JLabel) c;
				break;
			}
		}
		if (label == null) {
			label = new JLabel();
			label.setName(LABEL_NAME);
			label.setForeground(Color.green.darker());
			label.setOpaque(false);
			bar.add(label);
			// validate lays the bar out again so that the newly added label gets a size and shows
			// up.
			bar.validate();
		}
		label.setText(text);
	}

	/**
	 * 
	 * @param def settings map to be filled
	 * @param keys keys to be copied
	 * @param section Section in the global defaults
	 */
	public static void loadGlobalDefaults(Map<String, String> def, String[] keys, String section) {
		Map<String, String> sectionMap = GlobalSettings.getSection(section);
		if (sectionMap == null) {
			return;
		}
		MapUtils.copySettings(def, sectionMap, keys);
	}

	/**
	 * 
	 * @param def settings map to be stored
	 * @param keys keys to be copied
	 * @param section Section in the global defaults
	 */
	public static void storeGlobalDefaults(Map<String, String> def, String[] keys, String section) {
		Map<String, String> sectionMap = GlobalSettings.getSection(section);
		if (sectionMap == null) {
			return;
		}
		MapUtils.copySettings(sectionMap, def, keys);
		GlobalSettings.setSection(section, sectionMap);
	}

	/**
	 * 
	 * @param name tool tip of the button
	 * @param propertyName text before the Action hash
	 * @param propertyID text after the Action hash; #hash
	 * @param icon to be displayed
	 * @param actionListener to be added
	 * @return a JButton with the specified properties 
	 */
	public static JButton createButton(String name, String propertyName, String propertyID, ImageIcon icon, ActionListener actionListener) {
		JButton item = new JButton();
		// Zero margins keep icon-only buttons as tight as the icon.
		item.setMargin(new Insets(0, 0, 0, 0));

		if (name != null) {
			item.setToolTipText(name);
		}
		if (icon != null) {
			item.setIcon(icon);
		}
		if ((propertyName != null) && (propertyID != null)) {
			item.setActionCommand(propertyName + "#" + propertyID);
		} else if ((propertyName != null) && (propertyID == null)) {
			item.setActionCommand(propertyName);
		} else if ((propertyName == null) && (propertyID != null)) {
			item.setActionCommand(propertyID);
		}
		item.addActionListener(actionListener);

		return item;
	}

	/**
	 * @param name name of the menu item
	 * @param propertyName text before the Action hash
	 * @param propertyID text after the Action hash; #hash
	 * @param icon to be displayed
	 * @param popupMenuActionListener to be added
	 * @return a JMenuItem with the specified properties 
	 */
	public static JMenuItem createMenu(String name, String propertyName, String propertyID, ImageIcon icon, ActionListener popupMenuActionListener) {
		JMenuItem item = new JMenuItem(name);
		if (icon != null) {
			item.setIcon(icon);
		}
		if ((propertyName != null) && (propertyID != null)) {
			item.setActionCommand(propertyName + "#" + propertyID);
		} else if ((propertyName != null) && (propertyID == null)) {
			item.setActionCommand(propertyName);
		} else if ((propertyName == null) && (propertyID != null)) {
			item.setActionCommand(propertyID);
		}
		item.addActionListener(popupMenuActionListener);

		return item;
	}

	/**
	 * @param name of the menu item
	 * @param propertyName text before the Action hash
	 * @param propertyID string after the Action hash; #hash
	 * @param icon to be displayed
	 * @param popupMenuActionListener to be added
	 * @return a JCheckBoxMenuItem with the specified properties 
	 */
	public static JCheckBoxMenuItem createCheckBoxMenu(String name, String propertyName, String propertyID, ImageIcon icon, ActionListener popupMenuActionListener) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(name);
		if (item != null) {
			item.setIcon(icon);
		}
		if ((propertyName != null) && (propertyID != null)) {
			item.setActionCommand(propertyName + "#" + propertyID);
		} else if ((propertyName != null) && (propertyID == null)) {
			item.setActionCommand(propertyName);
		} else if ((propertyName == null) && (propertyID != null)) {
			item.setActionCommand(propertyID);
		}
		item.addActionListener(popupMenuActionListener);

		return item;
	}

	/**
	 * 
	 * @return a label telling that a reboot is required
	 */
	public static JLabel createRebootLabel() {
		JLabel rbt = new JLabel(REBOOT_REQUIRED_TOOLTIP);
		rbt.setForeground(new Color(204, 0, 0));
		rbt.setBackground(new Color(255, 255, 204));
		// Without opaque, the JLabel would not paint the yellow background.
		rbt.setOpaque(true);
		// The existing style is kept and bold is added, at a fixed 9 point size.
		rbt.setFont(rbt.getFont().deriveFont(rbt.getFont().getStyle() | Font.BOLD, 9));
		return rbt;
	}

	/**
	 * 
	 * @param aThrowable the throwable to be printed
	 * @return the stack trace as string
	 */
	public static String getStackTrace(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * 
	 * @param parent parent component of the dialog
	 * @param t Throwable
	 * @param info to bo displayed before the Throwable name
	 */
	public static void showExceptionDialog(Component parent, Throwable t, String info) {
		final JPanel expanel = new JPanel();
		expanel.setLayout(new java.awt.BorderLayout());
		final JLabel infolabel = new JLabel(info + ": " + t.getClass().getName());
		final JTextArea extext = new JTextArea(getStackTrace(t));
		final JScrollPane exscroll = new JScrollPane(extext);
		exscroll.setPreferredSize(new Dimension(640, 480));
		expanel.add(infolabel, BorderLayout.NORTH);
		expanel.add(exscroll, BorderLayout.CENTER);
		javax.swing.JOptionPane.showMessageDialog(parent, expanel, info, javax.swing.JOptionPane.ERROR_MESSAGE);
	}

}
