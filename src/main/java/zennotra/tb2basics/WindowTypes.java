/*
 * Defines string keys for tool window types and two ways to turn them into window titles. The
 * WindowType enum's constant names match the keys, and each constant carries its title;
 * GET_WINDOWNAME_TO_TYPE is a chain of case-insensitive comparisons. Every TYPE_ key is also a
 * WindowType constant name, but the enum has further constants with no key, such as sipfirmware
 * and the terminals. SIP_FRAME_TYPES lists a subset of the keys.
 */
package zennotra.tb2basics;

/**
 * <h1>WindowTypes Class Definition</h1>
 *
 * <p><i>Provides constants for the tool window types and maps them
 * to their window names.</i></p>
 */
public class WindowTypes {

   public static final String TYPE_DEVICE_SETUP = "devicesetup";
   public static final String TYPE_STATE_MONITOR = "state";
   public static final String TYPE_DATA_LOG = "datalog";
   public static final String TYPE_COLOR_MONITOR = "color";
   public static final String TYPE_RIG_CONTROL = "rigcontrol";
   public static final String TYPE_CALIBRATION_WIZARD = "calibwiz";
   public static final String TYPE_SELTEVAN_SETUP_WIZARD = "icamsetupwizard";
   public static final String TYPE_SELTEVAN_META_WIZARD = "icammetawizard";
   public static final String TYPE_DEVICE_CONFIGURATION = "config";
   public static final String TYPE_THRESHOLD_EDITOR = "threshold";
   public static final String TYPE_CHASSIS_SETTINGS = "chassissets";
   public static final String TYPE_NETWORK_SETTINGS = "networksets";
   public static final String TYPE_NETWORK_SETTINGS_XPORT = "xportnetsets";
   public static final String TYPE_IMGUPLOAD = "imgupload";
   public static final String TYPE_SETTINGS_COPY = "settingscopy";
   /**
    * This value matches the WindowType constant updmeta, so getWindowTypeForType resolves it.
    */
   public static final String TYPE_UDP_METADATA = "updmeta";
   public static final String TYPE_SYSTEM_LOG = "syslog";
   public static final String TYPE_INTELLECAL = "intellecal";
   public static final String TYPE_SIM_CONTROL = "sim";

   /**
    * Constant identifiers double as type keys for getWindowTypeForType, while the name field holds
    * the title that getWindowTypeForName searches.
    */
   public enum WindowType {

      /**
       * The two SelteVan wizards use their own titles here instead of the ones in WindowNames,
       * so a lookup by the WindowNames title finds neither of them.
       */
      devicesetup(WindowNames.WINDOW_DEVICE_SETUP), state(WindowNames.WINDOW_STATE), datalog(WindowNames.WINDOW_DATA_LOG), color(WindowNames.WINDOW_COLOR), rigcontrol(WindowNames.WINDOW_RIG), calibwiz(WindowNames.WINDOW_CALIB_WIZARD), config(WindowNames.WINDOW_CONFIG), threshold(WindowNames.WINDOW_THRESHOLD_EDITOR), sipfirmware(WindowNames.WINDOW_FIRMWARE), chassissets(WindowNames.WINDOW_CHASSIS_SETTINGS), networksets(WindowNames.WINDOW_NETWORK_SETTINGS), xportnetsets(WindowNames.WINDOW_NETWORK_SETTINGS_XPORT), imgupload(WindowNames.WINDOW_IMGUPLOAD), settingscopy(WindowNames.WINDOW_SETTINGS_COPY), updmeta(WindowNames.WINDOW_UDPMETADATAVIEWER), syslog(WindowNames.WINDOW_SYSTEM_LOG), calibtweaker(WindowNames.WINDOW_CALIBRATION_TWEAKER), intellecal(WindowNames.WINDOW_INTELLECAL), icamsetupwizard("SelteVan Setup Wizard"), icammetawizard("SelteVan Focus Wizard"), sim(WindowNames.WINDOW_SIM), simfirmware(WindowNames.WINDOW_SIMFIRMWARE), openbrowser(WindowNames.WINDOW_WEB), opentterm(WindowNames.WINDOW_CNTTERM), openttermdbg(WindowNames.WINDOW_DBGTERM);


      /**
       * Window title, separate from Enum.name(), which returns the constant's identifier.
       */
      public final String name;

      WindowType(String name) {
         this.name = name;
      }

      /**
       * Linear search comparing titles ignoring case; "state monitor" gives state. It returns null
       * when nothing matches, including for a null argument.
       */
      public static WindowType getWindowTypeForName(String name) {
         for (WindowType tmp : WindowType.values())
            if (tmp.name.equalsIgnoreCase(name)) {
               return tmp;
            }
         return null;
      }

      /**
       * Same search over constant identifiers: "CONFIG" gives config, and an unknown key gives
       * null.
       */
      public static WindowType getWindowTypeForType(String type) {
         for (WindowType tmp : WindowType.values())
            if (tmp.name().equalsIgnoreCase(type)) {
               return tmp;
            }
         return null;
      }
   }
   
   /**
    * Ten of the type keys, in this order; the remaining TYPE_ keys are not included.
    */
   public final static String[] SIP_FRAME_TYPES = new String[]{
      TYPE_STATE_MONITOR,
      TYPE_DATA_LOG,
      TYPE_COLOR_MONITOR,
      TYPE_RIG_CONTROL,
      TYPE_CALIBRATION_WIZARD,
      TYPE_SELTEVAN_SETUP_WIZARD,
      TYPE_SELTEVAN_META_WIZARD,
      TYPE_DEVICE_SETUP,
      TYPE_DEVICE_CONFIGURATION,
      TYPE_THRESHOLD_EDITOR
   };
   
   /**
    * Maps a type key to its title by case-insensitive comparison, so "State" gives State Monitor.
    * A null key throws NullPointerException at the first comparison. For each key it handles, the
    * result equals WindowType.getWindowTypeForType(type).name.
    */
   public static final String GET_WINDOWNAME_TO_TYPE(String type) {
      String ret = "";

      if (type.equalsIgnoreCase(TYPE_DEVICE_SETUP)) {
         // The device setup and both SelteVan branches read the title from the enum, so the
         // wizards get the enum's own titles rather than the WindowNames ones.
         ret = WindowType.devicesetup.name;
      } else if (type.equalsIgnoreCase(TYPE_STATE_MONITOR)) {
         ret = WindowNames.WINDOW_STATE;
      } else if (type.equalsIgnoreCase(TYPE_DATA_LOG)) {
         ret = WindowNames.WINDOW_DATA_LOG;
      } else if (type.equalsIgnoreCase(TYPE_COLOR_MONITOR)) {
         ret = WindowNames.WINDOW_COLOR;
      } else if (type.equalsIgnoreCase(TYPE_RIG_CONTROL)) {
         ret = WindowNames.WINDOW_RIG;
      } else if (type.equalsIgnoreCase(TYPE_CALIBRATION_WIZARD)) {
         ret = WindowNames.WINDOW_CALIB_WIZARD;
      } else if (type.equalsIgnoreCase(TYPE_DEVICE_CONFIGURATION)) {
         ret = WindowNames.WINDOW_CONFIG;
      } else if (type.equalsIgnoreCase(TYPE_THRESHOLD_EDITOR)) {
         ret = WindowNames.WINDOW_THRESHOLD_EDITOR;
      } else if (type.equalsIgnoreCase(TYPE_IMGUPLOAD)) {
         ret = WindowNames.WINDOW_IMGUPLOAD;
      } else if (type.equalsIgnoreCase(TYPE_SETTINGS_COPY)) {
         ret = WindowNames.WINDOW_SETTINGS_COPY;
      } else if (type.equalsIgnoreCase(TYPE_UDP_METADATA)) {
         ret = WindowNames.WINDOW_UDPMETADATAVIEWER;
      } else if (type.equalsIgnoreCase(TYPE_SYSTEM_LOG)) {
         ret = WindowNames.WINDOW_SYSTEM_LOG;
      } else if (type.equalsIgnoreCase(TYPE_SIM_CONTROL)) {
         ret = WindowNames.WINDOW_SIM;
      } else if (type.equalsIgnoreCase(TYPE_CHASSIS_SETTINGS)) {
         ret = WindowNames.WINDOW_CHASSIS_SETTINGS;
      } else if (type.equalsIgnoreCase(TYPE_NETWORK_SETTINGS)) {
         ret = WindowNames.WINDOW_NETWORK_SETTINGS;
      } else if (type.equalsIgnoreCase(TYPE_NETWORK_SETTINGS_XPORT)) {
         ret = WindowNames.WINDOW_NETWORK_SETTINGS_XPORT;
      } else if (type.equalsIgnoreCase(TYPE_INTELLECAL)) {
         ret = WindowNames.WINDOW_INTELLECAL;
      } else if (type.equalsIgnoreCase(TYPE_SELTEVAN_SETUP_WIZARD)) {
         ret = WindowType.icamsetupwizard.name;
      } else if (type.equalsIgnoreCase(TYPE_SELTEVAN_META_WIZARD)) {
         ret = WindowType.icammetawizard.name;
      }

      // Stays "" for keys such as sipfirmware or calibtweaker, which have an enum constant but no
      // branch here.
      return ret;
   }

}
