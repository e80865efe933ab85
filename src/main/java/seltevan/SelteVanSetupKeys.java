/*
 * Collects the string keys and four int codes that the setup code uses to address device
 * parameters and devices. Classes such as DepthControlPanel implement the interface to use the
 * names unqualified and pass them to SelteVanSetupData.getModel. Most TeeBee2 and ICAM keys are
 * short literal codes. The required rig and lens keys and the artificial units carry their own
 * constant name as value. The SPC keys come from name() on Spc7000Config and Spc7000LensInfo
 * constants and are computed when the interface is initialized.
 */
package seltevan;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;

/**
 * Useful keys for the SelteVan setup.
 *
 */
public interface SelteVanSetupKeys {

    // -- TeeBee2 Keys

    // Config
    public static final String SIP_RIGNUMBER = "rig";
    /**
     * Fields of an interface are implicitly public, static and final, so the modifiers repeated on
     * each constant change nothing.
     */
    public static final String SIP_RIGORIENTATION = "rio";
    public static final String SIP_VIRTUAL_CVD = "vce";
    public static final String SIP_RIGCONFIG = "zci";
    
    // Zoom Wide Camera
    public static final String SIP_CAMFLIP_DIRECT = "cdo";
    public static final String SIP_IMGFLIP_LEFT = "ilo";
    public static final String SIP_FLIPFLOP_LEFT = "fcl";
    
    // Zoom Tele Camera
    public static final String SIP_CAMFLIP_REFLECT = "cro";
    public static final String SIP_IMGFLIP_RIGHT = "iro";
    public static final String SIP_FLIPFLOP_RIGHT = "fcr";
    
    // Outputs
    public static final String SIP_SDIMIX_MODE = "smm";
    public static final String SIP_SDIOUT1_LEFT = "sdl";
    public static final String SIP_SDIOUT2_RIGHT = "sdr";
    public static final String SIP_SDIOUT3_MUX = "sdm";
    public static final String SIP_DVIOUT_MODE = "dmm";
    public static final String SIP_DVIOUT_ENABLE = "dvi";
    public static final String SIP_METADATA_POSITION = "mdp";
    public static final String SIP_MUX_MODE = "smx";
    public static final String SIP_MIX1_MODE = "dmx";
    public static final String SIP_MIX2_MODE = "cmx";
    public static final String SIP_SDIIN_MODE = "ipm";
    public static final String SIP_INPUT_SWAP = "ilr";
    public static final String SIP_OVERLAY_ENABLE = "ovg";
    public static final String SIP_UPTIME = "upt";
    
    
    // Calibration
    public static final String SIP_HSHIFT_ENABLE = "hpe";
    public static final String SIP_HSHIFT_VALUE = "hpv";
    public static final String SIP_VSHIFT_ENABLE = "vpe";
    public static final String SIP_VSHIFT_VALUE = "vpr";
    
    // Identification
    public static final String SIP_DEVICENAME = "dnm"; // SIP Device Name
    public static final String SIP_LENSNAME = "lnm"; // Lens Name

    
    // TeeBee2 Misc.
    public static final String SIP_RIGVALID = "riv";
    public static final String SIP_RIGLIMITS = "rli";
    public static final String SIP_LENSLIMITS = "lli";
    public static final String SIP_LENSNAMES = "lna";
    public static final String SIP_LENSINDEX = "ldx";

    public static final String SIP_SENSORSIZE = "ssz";
    public static final String SIP_PIXELPITCH = "pxp";
    public static final String SIP_PIXELPERMM = "af4";

    // required rig keys
    public static final String SIP_RIG_IAXMIN = "SIP_RIG_IAXMIN";
    /**
     * Like SIP_RIG_IAXMIN above, the rig and lens keys in these groups use their own constant name
     * as value, so none can clash with the short device codes.
     */
    public static final String SIP_RIG_IAXMAX = "SIP_RIG_IAXMAX";
    public static final String SIP_RIG_IAXUNIT = "SIP_RIG_IAXUNIT";
    public static final String SIP_RIG_CVDMIN = "SIP_RIG_CVDMIN";
    public static final String SIP_RIG_CVDUNIT = "SIP_RIG_CVDUNIT";
    
    // required lens keys
    public static final String SIP_LENS_FOCUSMIN = "SIP_LENS_FOCUSMIN";
    public static final String SIP_LENS_FOCUSUNIT = "SIP_LENS_FOCUSUNIT";
    
    public static final String SIP_LENS_IRISMIN = "SIP_LENS_IRISMIN";
    public static final String SIP_LENS_IRISUNIT = "SIP_LENS_IRISUNIT";

    public static final String SIP_LENS_ZOOMMIN = "SIP_LENS_ZOOMMIN";
    public static final String SIP_LENS_ZOOMMAX = "SIP_LENS_ZOOMMAX";
    public static final String SIP_LENS_ZOOMUNIT = "SIP_LENS_ZOOMUNIT";

    // Optional SPC 7000 keys
    public static final String SPC_TWEAK_WIDE = Spc7000Config.TWEAK_WIDE_HPFR.name();
    /**
     * These keys equal name() of the Spc7000Config constants, so they follow that type's naming
     * rather than the short codes; being method results, they are computed when the interface is
     * initialized.
     */
    public static final String SPC_TWEAK_TELE = Spc7000Config.TWEAK_TELE_HPFR.name();
    public static final String SPC_RIG_INDEX = Spc7000Config.RIGINDEX.name();
    public static final String SPC_LENS_INDEX = Spc7000Config.LENSINDEX.name();
    
    // optional SPC lens keys
    public static final String SPC_LENS_FOCUSMIN = Spc7000LensInfo.Fields.MINFOCUS.name();
    /**
     * The lens minimum and maximum keys come from Spc7000LensInfo.Fields names, while the unit
     * keys below are plain literals equal to their own constant names.
     */
    public static final String SPC_LENS_IRISMIN = Spc7000LensInfo.Fields.MINIRIS.name();
    
    public static final String SPC_LENS_ZOOMMIN = Spc7000LensInfo.Fields.MINZOOM.name();
    public static final String SPC_LENS_ZOOMMAX = Spc7000LensInfo.Fields.MAXZOOM.name();
    
    // Artificial units
    public static final String SPC_LENS_FOCUSUNIT = "SPC_LENS_FOCUSUNIT";
    public static final String SPC_LENS_IRISUNIT = "SPC_LENS_IRISUNIT";
    public static final String SPC_LENS_ZOOMUNIT = "SPC_LENS_ZOOMUNIT";
    
    // optional lens information
    public static final String SPC_LENS_SHORTNAME = Spc7000LensInfo.Fields.SHORTNAME.name();
    
    /**
     * SPC_META_MODE is also derived from a Spc7000Config name; the int codes that follow run 0 to
     * 3 and are all distinct.
     */
    public static final String SPC_META_MODE = Spc7000Config.METAMODE.name();
    
    // Parameters
    public static final int SPC_META_MODE_META = 0;
    public static final int SPC_META_MODE_CTRL = 1;
    public static final int SPC_META_MODE_FIZAC = 2;
    public static final int SPC_META_MODE_ROTATE = 3;
    
    
    /**
     * Holds one static lookup, because this key is built per motor instead of stored as a
     * constant.
     */
    public static final class SPC_MOTOR_POSITIONS {
        public static String get(MotorEnum motor)
        {
            // motor.id indexes VELO_GROUPS, so it must lie within that array, and a null motor
            // throws NullPointerException; the group entry is combined with VELO_S_CURRENT through
            // concat before name() yields the key string.
            return Spc7000Config.VELO_GROUPS[motor.id].concat(Spc7000Config.VELO_S_CURRENT).name();
        }
    }
    
    // -- IC Conditional Keys --
    public static final String ICAM_ENABLE = "ace";
    /**
     * DepthControlPanel passes the near and far disparity keys below to
     * SelteVanSetupData.getModel, so these strings serve as model lookup keys; every short code in
     * the interface is a distinct literal.
     */
    public static final String ICAM_LOCKSETTINGS = "acl";
    public static final String ICAM_ALGORITHM = "ai1";
    public static final String ICAM_CRITICAL_FAR = "acf";
    public static final String ICAM_CRITICAL_NEAR = "acn";
    public static final String ICAM_WARNING_FAR = "awf";
    public static final String ICAM_WARNING_NEAR = "awn";
    public static final String ICAM_DEFAULT_FAR = "adf";
    public static final String ICAM_DEFAULT_NEAR = "adn";
    public static final String ICAM_OVERRIDE_FAR = "aof";
    public static final String ICAM_OVERRIDE_NEAR = "aon";
    public static final String ICAM_OVERRIDE_ENABLE = "aoe";
    public static final String ICAM_MAXIO_WEIGHT = "aio";
    public static final String ICAM_FAR_INFINITE = "afi";
    public static final String ICAM_FAR_DISTANCE = "azf";
    public static final String ICAM_MAX_NEAR_1 = "anl";
    public static final String ICAM_MAX_NEAR_2 = "an2";
    public static final String ICAM_MAX_NEAR_SEL = "ans";
    public static final String ICAM_NEAR_DISTANCE = "af3";
    public static final String ICAM_HIGH_CAMERA = "ahc";
    public static final String ICAM_CAMERA_HEIGHT = "ahh";
    public static final String ICAM_ZOOM_WIDE = "af2";
    public static final String ICAM_ZOOM_TELE = "af1";
        
    
    /**
     * These sit apart from the other ICAM codes but share the same key namespace, so they have to
     * stay distinct from them too.
     */
    public static final String ICAM_IP_ASSIST = "ait";
    public static final String ICAM_IP_FOREGROUND = "aff";
    public static final String ICAM_IP_BACKGROUND = "afb";
    
    // -- SelteVan Device Keys --
    /**
     * Keys used to access the SIP device.
     */
    public static final String DEVICE_SIP = "DEVICE_SIP";
    /**
     * Keys used to access the SPC device.
     */
    public static final String DEVICE_USPC = "DEVICE_USPC";
    /**
     * Keys used to access the rig instance.
     */
    public static final String DEVICE_RIG = "DEVICE_RIG";
    /**
     * Keys used to access the lens chain.
     */
    public static final String DEVICE_CHAIN = "DEVICE_CHAIN";
}
