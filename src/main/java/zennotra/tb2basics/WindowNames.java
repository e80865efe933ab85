/*
 * Title strings for the tool windows. WindowTypes maps its type keys and WindowType constants to
 * these titles, and WindowType.getWindowTypeForName matches against them without regard to case.
 */
package zennotra.tb2basics;

/**
 * <h1>WindowNames Class Definition</h1>
 *
 * <p><i>Keeps a list of tool window names.</i></p>
 */
public class WindowNames {

   public static final String WINDOW_DEVICE_SETUP = "Device Setup";
   public static final String WINDOW_STATE = "State Monitor";
   public static final String WINDOW_DATA_LOG = "Data Log";
   public static final String WINDOW_COLOR = "Color Control";
   public static final String WINDOW_RIG = "Rig Control";
   public static final String WINDOW_CALIB_WIZARD = "Calibration Wizard";
   public static final String WINDOW_CONFIG = "Device Configuration";
   public static final String WINDOW_THRESHOLD_EDITOR = "Threshold Editor";
   public static final String WINDOW_IMGUPLOAD = "Image Upload";
   /**
    * Title of the WindowType constant sipfirmware; no TYPE_ key in WindowTypes maps to it.
    */
   public static final String WINDOW_FIRMWARE = "Firmware Upload";
   public static final String WINDOW_CHASSIS_SETTINGS = "Chassis Settings";
   public static final String WINDOW_NETWORK_SETTINGS = "Network Settings";
   public static final String WINDOW_NETWORK_SETTINGS_XPORT = "Reset Device Network Settings";
   /**
    * Returned by GET_WINDOWNAME_TO_TYPE for the type key "sim".
    */
   public static final String WINDOW_SIM = "SIM Control";
   public static final String WINDOW_SIMFIRMWARE = "SIM Firmware Upload";
   /**
    * The web, command terminal and debug terminal titles belong to the WindowType constants
    * openbrowser, opentterm and openttermdbg, and GET_WINDOWNAME_TO_TYPE never returns them.
    */
   public static final String WINDOW_WEB = "Web Interface";
   public static final String WINDOW_CNTTERM = "Command Terminal";
   public static final String WINDOW_DBGTERM = "Debug Terminal";
   public static final String WINDOW_UDPMETADATAVIEWER = "UDP Metadata";
   public static final String WINDOW_SETTINGS_COPY = "Settings Copy";
   public static final String WINDOW_SYSTEM_LOG = "System Log";
   /**
    * Used only by WindowType calibtweaker; GET_WINDOWNAME_TO_TYPE has no branch for it.
    */
   public static final String WINDOW_CALIBRATION_TWEAKER = "Calibration Tweaker";
   public static final String WINDOW_DYNAMIC_LUT_VIEWER = "Dynamic Lut Viewer";
   public static final String WINDOW_INTELLECAL = "IntelleCal Control";
   public static final String WINDOW_SELTEVAN_SETUP_WIZARD = "SelteVan Setup";
   public static final String WINDOW_SELTEVAN_META_WIZARD = "SelteVan Meta Data";

}
