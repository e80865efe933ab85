package zennotra.tb2basics;

import com.j3d.generics.utils.ApplicationSettings;

import java.util.Map;

/**
 * Class which manages the settings of this application.
 */
public class GlobalSettings extends ApplicationSettings
{
	/**
	 * name of the settings file
	 */
	public static final String FILENAME_SETTINGS = "3flexSettings.ini";
	/**
	 * The default browser refresh time - specified in ms
	 */
	public static final int DEFAULT_BROWSER_REFRESH_TIME = 3000;

	/**
	 * These two flags can change at run time through their setters; the other feature flags are
	 * final constants.
	 */
	private static boolean DEVELOPER_MODE = false;
	private static boolean MANUFACTURING_MODE = false;

	private static final boolean CRIPPLED_MODE = false;

	private static final boolean SHOW_INTELLECAL = true;
	private static final boolean SHOW_WIZARD = false;
	private static final boolean NEW_SCAN = true;
	private static final boolean WIRELESS_MODE = true;
	private static final boolean SHOW_LUT_CHANGE = false;

	private static final boolean SYSTEM_DUMP = true;

	private static final boolean SHOW_HELP = false;

	/**
	 * if enabled, the experimental LUT node reconstruction is available
	 */
	private static final boolean RECONSTRUCT_NODES = false;

	private static final boolean SHOW_DYNAMICLUT = true;
	
	private static final boolean SHOW_ICAMWIZARD = true;
	
	

	/**
	 * section in the initial file
	 */
	public static final String SECTION_ADDRESSES = "[addresses]";

	/**
	 * Section in the initial file
	 */
	public static final String SECTION_SETTINGS = "[settings]";

	/**
	 * Attribute holding the Simulator Browser in the settings file.
	 */
	public static final String ATTR_SIM_BROWSER = "simbrowser";

	/**
	 * Attribute holding the Screensize of the 3FCC in the settings file.
	 */
	public static final String ATTR_3FCC_WIN_STATE = "3fccWinState";

	/**
	 * used to store whether the browser panel is visible, at which size (pixels
	 * width), sort after or not, ...
	 */
	public static final String SECTION_BROWSER_PANEL_SETTINGS = "[browserpanelsettings]";

	public static final String ATTR_BROWSER_SHOW = "showbrowser";
	public static final String ATTR_BROWSER_WIDTH = "browserwidth";
	public static final String ATTR_BROWSER_SORT_AFTER = "browsersortafter";
	public static final String ATTR_BROWSER_SHOW_AS_TREE = "browsershowastree";
	public static final String ATTR_EXCLUDE_LIST = "excludelist";

	public static final String SECTION_CHASSIS_TO_XPORT = "[chassisresets]";
	public static final String ATTR_LINK = "link";

	public static final String SECTION_TOOLPATHS = "[toolpaths]";
	public static final String ATTR_TERATERM_PATH = "TeraTerm";
	public static final String ATTR_NCONVERT_PATH = "NConvert";

	public static final String SECTION_PATH_HISTORY = "[pathhistory]";
	public static final String ATTR_PATH_TFCC_LAYOUT = "layout";
	public static final String ATTR_PATH_DATALOG = "datalog";
	public static final String ATTR_PATH_LUT = "lut";
	public static final String ATTR_PATH_RIG_CTRL_PRESET = "rigCtrlPreset";
	public static final String ATTR_PATH_INC = "inc";
	public static final String ATTR_PATH_CALIBWIZ = "calibwiz";
	public static final String ATTR_PATH_IMGUPLOAD = "imgupload";
	public static final String ATTR_PATH_UDPMETADATA = "udpmetadata";
	public static final String ATTR_PATH_SYSLOG = "systemlog";
	public static final String ATTR_PATH_THRESHOLD_EDITOR = "thresholdEditor";
	public static final String ATTR_PATH_FIRMWARE_PACK = "firmwarepack";
	public static final String ATTR_PATH_SPCDUMP = "spcdump";
	public static final String ATTR_PATH_CALIBRATION_TWEAK = "calibTweak";
	public static final String ATTR_PATH_SYSDUMP = "sysdump";
	public static final String ATTR_PATH_ACTIVATIONS = "activations";
	
	/**
	 * used to manage the left and right image upload history
	 */
	public static final String SECTION_IMG_UP_LEFT_HISTORY = "[imguplefthistory]";
	public static final String SECTION_IMG_UP_RIGHT_HISTORY = "[imguprighthistory]";
	public static final String SECTION_FIRMWARE_FILE_HISTORY = "[firmwarehistory]";
	public static final String SECTION_PRESET_FILE_HISTORY = "[presethistory]";
	public static final String SECTION_UDPMETA_FILE_HISTORY = "[udpmetahistory]";
	public static final String SECTION_WIZARD_FILE_HISTORY = "[wizardhistory]";

	/**
	 * used to manage the selected Network Interfaces
	 */
	public static final String SECTION_NET_INTERFACES = "[netinterfaces]";
	/**
	 * attr of the selected Network Interfaces
	 */
	public static final String ATTR_IF = "if";

	/**
	 * for storing information for the last rig control settings
	 */
	public static final String SECTION_RIGCONTROL = "[rigcontrol]";
	public static final String ATTR_HPMODE = "hpmode";
	public static final String ATTR_RIGTAB = "rigtab";
	public static final String ATTR_MCTRL = "motorctrl";
	public static final String ATTR_LUT_TO_ALL_SPCS = "lutToAllSpcs";
	public static final String ATTR_BACKLASH_MODE = "backlashMode";
	public static final String ATTR_BACKLASH_VALUE = "backlashValue";
	public static final String ATTR_BACKOFF_MODE = "backoffMode";
	public static final String ATTR_BACKOFF_VALUE = "backoffValue";
	public static final String ATTR_INTERPOLATE_LINEAR = "interpolateLinear";
	public static final String ATTR_EXTRAPOLATE_ENDS = "extrapolateEnds";
	public static final String ATTR_SHOW_BACKUP = "showBackup";
	public static final String ATTR_SHOW_TWEAK = "showTweak";
	public static final String ATTR_SPCVERSION = "spcVersion";
	public static final String ATTR_RIG = "rig";
	public static final String ATTR_CALIB_IO = "calibio";
	public static final String ATTR_MINIM_IO = "minimio";
	public static final String ATTR_CALIB_IO_UNIT = "calibiounit";

	public static final String ATTR_MIN_INTER_AXIAL_MODE = "minInterOcularMode";
	public static final String ATTR_MAX_INTER_AXIAL_MODE = "maxInterOcularMode";
	public static final String ATTR_TWEAK_RESERVE = "tweakReserve";

	public static final String ATTR_ENABLE_LUT_OPTIMIZATION = "enableLUTOptimization";

	public static final String ATTR_IAX_MODE = "iaxmode";

	/**
	 * defines whether SPC params should be stored automatically
	 */
	public static final String ATTR_SPC_AUTOSTORE = "spcAutoStore";

	public static final String ATTR_TLUT_EXTRAPOLATE = "tlutExtrapolate";
	public static final String ATTR_FLUT_EXTRAPOLATE = "flutExtrapolate";

	public static final String SECTION_STATEMONITOR = "[statemonitor]";
	public static final String ATTR_STPANELS = "stpanels";

	public static final String SECTION_RIGCTRL_SPC_FACTORY_DEFAULTS = "[rigcontrolSPCFactoryDefaults]";
	public static final String ATTR_CLEAR_PARAMS = "clearParams";
	public static final String ATTR_CLEAR_LUTS = "clearLuts";

	/**
	 * for storing information for the last threshold editor settings
	 */
	public static final String SECTION_THRESHOLD_EDITOR = "[thresholdeditor]";
	public static final String ATTR_SHOW_BAR_GRAPH = "showBarGraph";
	public static final String ATTR_SHOW_BAR_CHART = "showBarChart";
	public static final String ATTR_SHOW_CHART_RANGE = "showChartRange";
	public static final String ATTR_AUTOSCALE_CHART_RANGE = "autoscaleChartRange";
	public static final String ATTR_BAR_CHART_PERIOD = "chartPeriod";

	/**
	 * for storing information for the last data log window settings
	 */
	public static final String SECTION_LOGWINDOW = "[datalog]";

	/**
	 * store the experts setting of the application
	 */
	public static final String SECTION_EXPERT_MODE = "[expert]";

	/**
	 * attribute name in the corresponding section pointing to the global expert
	 * setting
	 */
	public static final String ATTR_GLOBAL_EXPERT = "global";

	/**
	 * attribute name in the corresponding section pointing to the local expert
	 * setting of the threshold editor
	 */
	public static final String ATTR_THRESHOLD_EXPERT = "threshold";

	/**
	 * attribute name in the corresponding section pointing to the local expert
	 * setting of the rig control window
	 */
	public static final String ATTR_RIG_EXPERT = "rigcontrol";

	/**
	 * attribute name in the corresponding section pointing to the local expert
	 * setting of the config
	 */
	public static final String ATTR_CFG_EXPERT = "config";

	/**
	 * attribute name in the corresponding section pointing to the local expert
	 * setting of IntelleCal
	 */
	public static final String ATTR_INTELLE_CAL_EXPERT = "intelleCal";

	public static final String ATTR_INITIAL_EXPERT = "initialexpert";

	/**
	 * should the Fismo firmware upload be visible per default.
	 */
	public static final String ATTR_FIRMWAREUPLOAD = "firmwareupload";

	/**
	 * for storing information for the last IntelleCal settings
	 */
	public static final String SECTION_INTELLECAL = "[intelleCalPreferences]";
	public static final String ATTR_INTELLECAL_REMEMBER = "remember";
	public static final String ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL = "showLutsInRigControl";
	public static final String ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL_AND_LOAD = "showLutsInRigControlAndLoad";
	public static final String ATTR_INTELLECAL_LUTS_LOAD = "loadLuts";
	public static final String ATTR_INTELLECAL_LUTS_STORE = "storeLuts";

	/**
	 * address history, stored in the addresses section
	 */
	private static BettyHistory history;

	public static boolean isDeveloperMode()
	{
		return DEVELOPER_MODE;
	}

	public static boolean isManufacturingMode()
	{
		return MANUFACTURING_MODE;
	}

	public static boolean isCrippled()
	{
		return CRIPPLED_MODE;
	}

	public static void setDeveloperMode(boolean mode)
	{
		DEVELOPER_MODE = mode;
	}

	public static void setManufacturingMode(boolean mode)
	{
		MANUFACTURING_MODE = mode;
	}

	public static boolean isIntelleCalVisible()
	{
		return SHOW_INTELLECAL;
	}

	public static boolean isWizardVisible()
	{
		return SHOW_WIZARD;
	}

	/**
	 * @return true if the new scan is enabled
	 */
	public static boolean isNewScanEnabled()
	{
		return NEW_SCAN;
	}

	public static boolean isShowLutPackage()
	{
		return SHOW_LUT_CHANGE;
	}

	/**
	 * @return true if wireless settings are displayed in Betty
	 */
	public static boolean isWirelessEnabled()
	{
		return WIRELESS_MODE;
	}

	public static boolean isSysDumpEnabled()
	{
		return SYSTEM_DUMP;
	}

	public static boolean isReconstructNodesEnabled()
	{
		return RECONSTRUCT_NODES;
	}

	public static boolean isShowHelp()
	{
		return SHOW_HELP;
	}

	public static boolean isShowDynamicLut()
	{
		return SHOW_DYNAMICLUT;
	}

	public static boolean isShowIcamWizard()
	{
		return SHOW_ICAMWIZARD;
	}

	/**
	 * get a String containing all enabled experimental features of this Betty
	 * 
	 * @return list of enabled experimental features
	 */
	public static String getExperimentalFeatureString()
	{
		StringBuilder sb = new StringBuilder();

		if (isWizardVisible())
		{
			sb.append("<Wizard>");
		}

		if (isShowLutPackage())
		{
			sb.append("<Dual Luts>");
		}

		if (isReconstructNodesEnabled())
		{
			sb.append("<Lut Reconstruct>");
		}

		if (isShowHelp())
		{
			sb.append("<Help>");
		}

		return sb.toString();
	}

	/**
	 * load settings from the given filename (absolut path) Look in the superclass
	 * documentation
	 * 
	 * @param fileName
	 */
	public static void loadSettings(String fileName)
	{
		// Call the superclass implementation
		ApplicationSettings.loadSettings(fileName);

		// getDefaults() is modified in place, so sections added below become part of the loaded
		// settings and are written out again on the next save.
		Map<String, Map<String, String>> defmap = getDefaults();

		// The history is always replaced on load, so addresses from an earlier load never survive;
		// it stays empty when the file has no addresses section.
		history = new BettyHistory();
		if (defmap.containsKey(SECTION_ADDRESSES))
		{
			history.setIPMap(defmap.get(SECTION_ADDRESSES));
		}

		// A settings file without browser panel values gets the defaults here, so readers of that
		// section can assume its four attributes exist.
		if (!defmap.containsKey(SECTION_BROWSER_PANEL_SETTINGS))
		{
			defmap.put(SECTION_BROWSER_PANEL_SETTINGS, DEFAULT_browserPanelSettings());
		}

		// A missing initialexpert entry reads as false, so expert mode starts off unless the file
		// enables it.
		boolean initialexpert = getValue(GlobalSettings.SECTION_EXPERT_MODE,
				GlobalSettings.ATTR_INITIAL_EXPERT, false);

		// enable initial expert mode for global and all local states
		setGlobalExpertMode(initialexpert);
		setLocalExpertMode(GlobalSettings.ATTR_RIG_EXPERT, initialexpert);
		setLocalExpertMode(GlobalSettings.ATTR_THRESHOLD_EXPERT, initialexpert);
		setLocalExpertMode(GlobalSettings.ATTR_CFG_EXPERT, initialexpert);
	}

	public static void saveSettings(String fileName)
	{

		// The address history and browser defaults must go into the defaults map before the
		// superclass writes it, otherwise they would be missing from the file.
		Map<String, Map<String, String>> map = getDefaults();

		/* here we put the map of addresses and the browser states */
		if (history != null)
		{
			map.put(SECTION_ADDRESSES, history.toMap());
		}

		if (!map.containsKey(SECTION_BROWSER_PANEL_SETTINGS))
		{
			map.put(SECTION_BROWSER_PANEL_SETTINGS, DEFAULT_browserPanelSettings());
		}

		// Saving is left to the superclass; this method only prepares the map it writes.
		ApplicationSettings.saveSettings(fileName);
	}

	/**
	 * created up-to-date browser panel settings.
	 * 
	 * @return map containing info for showbrowser, browserwidth,
	 *         browsersortafter, browsershowastree
	 */
	private static Map<String, String> DEFAULT_browserPanelSettings()
	{
		// All values are strings as they appear in the file: the panel is shown, 200 pixels wide,
		// sort-after is 0 and the tree view is on.
		Map<String, String> browserPanelSettings = newSection();
		browserPanelSettings.put(ATTR_BROWSER_SHOW, "true");
		browserPanelSettings.put(ATTR_BROWSER_WIDTH, "200");
		browserPanelSettings.put(ATTR_BROWSER_SORT_AFTER, "0");
		browserPanelSettings.put(ATTR_BROWSER_SHOW_AS_TREE, "true");
		return browserPanelSettings;
	}

	/**
	 * @return the address history, created on first access
	 */
	public synchronized static BettyHistory getHistory()
	{
		// Created lazily so callers get a history even before settings are loaded; synchronized so
		// two threads cannot create two instances.
		if (history == null)
		{
			history = new BettyHistory();
		}

		return history;
	}

	/**
	 * @return true if expert mode is turned on.
	 */
	public synchronized static boolean isGlobalExpertMode()
	{
		// Returns false when the expert section or its global attribute is absent.
		return getValue(GlobalSettings.SECTION_EXPERT_MODE, GlobalSettings.ATTR_GLOBAL_EXPERT, false);
	}

	/**
	 * @param expert - true to turn on the global expert mode
	 */
	public synchronized static void setGlobalExpertMode(boolean expert)
	{
		setValue(GlobalSettings.SECTION_EXPERT_MODE, GlobalSettings.ATTR_GLOBAL_EXPERT, expert);
	}

	/**
	 * currently returns the global expert mode for every category
	 * 
	 * @param localExpertAttr e.g. ATTR_THRESHOLD_EXPERT or ATTR_RIG_EXPERT
	 * @return true or false wether the expert mode is switched on
	 */
	public static synchronized boolean isLocalExpertMode(String localExpertAttr)
	{
		// The attribute is ignored, so every category reports the one global expert flag.
		return isGlobalExpertMode();
	}

	/**
	 * currently sets the global expert mode for every category
	 * 
	 * @param localExpertAttr e.g. ATTR_THRESHOLD_EXPERT or ATTR_RIG_EXPERT
	 * @param expert - enabled the expert mode for the given category
	 */
	public synchronized static void setLocalExpertMode(String localExpertAttr, boolean expert)
	{
		// The attribute is ignored, so switching any category changes expert mode for all of them.
		setGlobalExpertMode(expert);
	}

	/**
	 * Intermediate method to have access to the global expert mode state.
	 * 
	 * @return the Global Expert state
	 */
	public static synchronized boolean isExpertMode(String localExpertAttr)
	{
		return isGlobalExpertMode();
	}

	/**
	 * @return true if we show the firmware upload options for the Fismo
	 */
	public static boolean isFirmwareUploadVisible()
	{
		// Stored in the expert section; false when the attribute is absent.
		return getValue(GlobalSettings.SECTION_EXPERT_MODE, GlobalSettings.ATTR_FIRMWAREUPLOAD, false);
	}
}
