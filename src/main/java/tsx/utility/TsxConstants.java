/*
 * Holds shared string keys, file-name extensions and negative status codes, plus static factories
 * for java.io.FileFilter instances and a directory-listing helper. The extension constants feed
 * the fixed LUT-and-GUI filter and the LUT_EXTENSIONS array, which is shaped for
 * FILEFILTER_MULTI_FILE. getFilesInDirectory accepts any of the returned filters.
 * GET_STATUS_MESSAGE maps the codes declared here to readable text. The class is final with only
 * static members and holds no mutable state, and each filter factory builds a new anonymous
 * instance on every call.
 */
package tsx.utility;

import java.io.File;
import java.io.FileFilter;

/**
 * Captures static constants.
 *
 */
public final class TsxConstants {

    /**
     * Tool name strings, kept as constants so every reference to a tool uses exactly the same
     * text.
     */
    public static final String RIG_TOOL_ZOOM_MEASURE = "Zoom Measure";
    public static final String RIG_TOOL_MARKER_EDITOR = "Screen Markers";
    public static final String RIG_TOOL_REGISTER_VIEWER = "Register Viewer";
    public static final String RIG_TOOL_METADATA_GRAPH = "Metadata Graph";
    public static final String RIG_TOOL_DEVICE_CHAIN = "Device Chain";
    public static final String RIG_TOOL_MRCU_TESTER = "MRCU Tester";
    public static final String RIG_TOOL_REGISTER_TESTER = "Register Tester";
    public static final String RIG_TOOL_MOTOR_VIEWER = "Motor Viewer";
    public static final String RIG_TOOL_SHOOT_PANEL = "Shoot Panel";


    /*
     * Rig control presets
     */
    public static final int MAX_PRESET_HISTORY_ITEMS = 10;
    /**
     * Stored without a leading dot; FILEFILTER_RIG_CTRL_PRESET adds the dot and lowercases it, so
     * it matches names ending in ".rcpre" in any letter case.
     */
    public static final String RIG_CTRL_PRESET_EXTENSION = "rcPre";
    /**
     * Unlike RIG_CTRL_PRESET_EXTENSION, this suffix already carries its dot, so it must not be
     * prefixed with another one when a name is built.
     */
    public static final String RIG_CTRL_PRESET_DIRSUFFIX = ".rcDir";

    public static final String LOADABLE_VERSION = "1.000";

    /* [general] */
    public static final String SECTION_GENERAL = "[general]";
    /**
     * The ATTR_ keys that follow a section constant are grouped under that section; each is a
     * plain key string with no brackets.
     */
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_PRESET_NAME = "presetName";
    public static final String ATTR_CURRENT_PAGE = "current";
    public static final String ATTR_IP = "ip";
    public static final String ATTR_SPC_MODE = "spcmode";
    public static final String ATTR_VIRTUAL_CVD = "virtualCvd";
    public static final String ATTR_EXPERT = "expert";
    public static final String ATTR_SHOW_SIDE_PANEL = "showSidePanel";
    public static final String ATTR_ACTIVE_TOOLS = "activeTools";
    public static final String ATTR_ACTIVE_TAB = "activeTab";

    /* [sidepanel] */

    public static final String SECTION_SIDE_PANEL = "[sidepanel]";
    public static final String ATTR_MOTOR_CTRL = "motorctrl";
    public static final String ATTR_LUT_TO_ALL_SPCS = "lutToAllSpcs";
    public static final String ATTR_SHOOT_MOTORS = "shootmotors";
    public static final String ATTR_PREP_MOTORS = "prepmotors";

    public static final String SECTION_LOAD_OPTIONS = "[loadOptions]";
    public static final String ATTR_IGNORE_LOST_FILES = "ignoreLostFiles";

    /* [rig] */
    public static final String SECTION_RIG = "[rig]";
    public static final String ATTR_RIG_TYPE = "rigtype";
    public static final String ATTR_LENS_TYPE = "lenstype";

    /*
     * Luts / Curves
     */
    public static final String EXTENSION_FLATNESS_LUT = "flut";
    public static final String EXTENSION_FLATNESS_GUI = "fgui";
    public static final String EXTENSION_TRACKING_LUT = "tlut";
    public static final String EXTENSION_TRACKING_GUI = "tgui";
    public static final String EXTENSION_LENS_MATCHING_Z_LUT = "mzlut";
    public static final String EXTENSION_LENS_MATCHING_Z_GUI = "mzgui";
    
    public static final String EXTENSION_LENS_MATCHING_I_LUT = "milut";
    public static final String EXTENSION_LENS_MATCHING_I_GUI = "migui";
    public static final String EXTENSION_LENS_MATCHING_F_LUT = "mflut";
    public static final String EXTENSION_LENS_MATCHING_F_GUI = "mfgui";
    

    public static final String EXTENSION_LENS_META_LUT = "lens";
    public static final String EXTENSION_LENS_META_GUI = "lensgui";

    /**
     * Lists only the five curve extensions, leaving out every GUI extension and the lens meta
     * pair; suited for FILEFILTER_MULTI_FILE when only curve files are wanted.
     */
    final public static String[] LUT_EXTENSIONS = {EXTENSION_FLATNESS_LUT, EXTENSION_TRACKING_LUT, EXTENSION_LENS_MATCHING_F_LUT, EXTENSION_LENS_MATCHING_I_LUT, EXTENSION_LENS_MATCHING_Z_LUT};
    /* Messages *******************************************************/
    final public static String WARNING_MESSAGE_SHOW = "showWarningMess";
    final public static String WARNING_MESSAGE_HIDE = "hideWarningMess";

    /**
     * Per-technique base values for flatness, tracking and two-way, spaced 100 apart.
     */
    final public static int FLATNESS_OFFSET = 0;
    final public static int TRACKING_OFFSET = 100;
    final public static int TWOWAY_OFFSET = 200;

    /* Error codes: ***************************************************/
    /**
     * * flatness
     */
    final public static int ERROR_FLATNESS_TOO_MANY_CURVES_TO_LOAD = -400;
    final public static int ERROR_FLATNESS_TOO_LESS_CURVES_TO_LOAD = -401;
    final public static int ERROR_FLATNESS_CURVEFILE = -500;
    final public static int ERROR_FLATNESS_NO_CURVE_NUMBER = -501;
    final public static int ERROR_FLATNESS_NO_NODE_NUMBER = -502;
    final public static int ERROR_FLATNESS_UNUSED = -503;
    final public static int ERROR_FLATNESS_UNUSED0 = -504;
    final public static int ERROR_FLATNESS_UNUSED1 = -505;
    final public static int ERROR_FLATNESS_UNUSED2 = -506;
    final public static int ERROR_FLATNESS_UNUSED3 = -507;
    final public static int ERROR_FLATNESS_UNUSED4 = -508;
    final public static int ERROR_FLATNESS_UNUSED5 = -509;

    /**
     * * tracking
     */
    final public static int ERROR_TRACKING_TOO_MANY_CURVES_TO_LOAD = -410;
    final public static int ERROR_TRACKING_TOO_LESS_CURVES_TO_LOAD = -411;
    final public static int ERROR_TRACKING_CURVEFILE = -610;
    final public static int ERROR_TRACKING_NO_CURVE_NUMBER = -611;
    final public static int ERROR_TRACKING_NO_NODE_NUMBER = -612;
    final public static int ERROR_TRACKING_UNUSED = -613;
    final public static int ERROR_TRACKING_UNUSED0 = -614;
    final public static int ERROR_TRACKING_UNUSED1 = -615;
    final public static int ERROR_TRACKING_UNUSED2 = -616;
    final public static int ERROR_TRACKING_UNUSED3 = -617;
    final public static int ERROR_TRACKING_UNUSED4 = -618;
    final public static int ERROR_TRACKING_UNUSED5 = -619;
    /**
     * * two way technique
     */
    final public static int ERROR_TWOWAY_TOO_MANY_CURVES_TO_LOAD = -420;
    final public static int ERROR_TWOWAY_TOO_LESS_CURVES_TO_LOAD = -421;
    final public static int ERROR_TWOWAY_CURVEFILE = -710;
    final public static int ERROR_TWOWAY_NO_CURVE_NUMBER = -711;
    final public static int ERROR_TWOWAY_NO_NODE_NUMBER = -712;
    final public static int ERROR_TWOWAY_WRONG_NUMBER_OF_CURVES = -713;
    final public static int ERROR_TWOWAY_NO_CURVE0_NODE_NUMBER = -714;
    final public static int ERROR_TWOWAY_NO_CURVE1_NODE_NUMBER = -715;
    final public static int ERROR_TWOWAY_CURVE0_NOT_FOUND = -716;
    final public static int ERROR_TWOWAY_CURVE1_NOT_FOUND = -717;
    final public static int ERROR_TWOWAY_WRONG_NODE_FORMAT = -718;
    final public static int ERROR_TWOWAY_UNUSED5 = -719;

    /* OK Code */
    final public static int OK = 0;

    /* Filefilters */
    public static FileFilter FILEFILTER_LUT_AND_GUI() {
        // A new anonymous filter is returned on every call; it keeps no state, so instances may be
        // shared or thrown away freely.
        return new FileFilter() {

            public boolean accept(File pathname) {
                final String s = pathname.getName().toLowerCase();
                return s.endsWith(EXTENSION_FLATNESS_LUT) || s.endsWith(EXTENSION_FLATNESS_GUI)
                        || s.endsWith(EXTENSION_TRACKING_LUT) || s.endsWith(EXTENSION_TRACKING_GUI)
                        || s.endsWith(EXTENSION_LENS_MATCHING_Z_LUT) || s.endsWith(EXTENSION_LENS_MATCHING_Z_GUI)
                        || s.endsWith(EXTENSION_LENS_MATCHING_I_LUT) || s.endsWith(EXTENSION_LENS_MATCHING_I_GUI)
                        || s.endsWith(EXTENSION_LENS_MATCHING_F_LUT) || s.endsWith(EXTENSION_LENS_MATCHING_F_GUI)
                        || s.endsWith(EXTENSION_LENS_META_LUT) || s.endsWith(EXTENSION_LENS_META_GUI);
            }
        };
    }

    /**
     * Accepts a file whose lowercased name ends with any of the given extensions, checked in array
     * order and stopping at the first match. An empty array rejects every file; entries must be
     * lowercase to ever match.
     */
    public static FileFilter FILEFILTER_MULTI_FILE(final String[] extensions) {
        return new FileFilter() {

            // The extensions array is captured by reference, so changes made to it after the
            // filter is built show up in later calls to accept.
            public boolean accept(File pathname) {
                final String s = pathname.getName().toLowerCase();
                for (final String ex : extensions) {
                    if (s.endsWith(ex)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Same suffix test as the multi-extension filter but for one extension; it too must be
     * lowercase, because only the name is lowercased.
     */
    public static FileFilter FILEFILTER_SINGLE_FILE(final String singleExtension) {
        return new FileFilter() {

            public boolean accept(File pathname) {
                final String s = pathname.getName().toLowerCase();
                return s.endsWith(singleExtension);
            }
        };
    }

    /**
     * Builds ".rcpre" from the preset extension and checks the lowercased name against it; for
     * example "Stage1.RCPRE" is accepted and "Stage1.rcDir" is rejected.
     */
    public static FileFilter FILEFILTER_RIG_CTRL_PRESET() {
        return new FileFilter() {

            public boolean accept(File pathname) {
                String name = pathname.getName().toLowerCase();
                if (!name.endsWith("." + RIG_CTRL_PRESET_EXTENSION.toLowerCase())) {
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Never returns null: File.listFiles gives null when dir is not a directory or cannot be read,
     * and that case is turned into an empty array so callers can loop without a check.
     */
    public static File[] getFilesInDirectory(final File dir, final FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (null == files) {
            files = new File[0];
        }
        return files;
    }

    /**
     * Returns "OK." for zero, fixed text for each recognised negative code, and an empty string
     * for positive codes or any negative code without a branch, such as -503. Example: -611
     * matches ERROR_TRACKING_NO_CURVE_NUMBER and yields "*.tlut file does not contain the number
     * of curves it has saved. File is not loaded."
     */
    static public String GET_STATUS_MESSAGE(int code) {
        String ret = "";
        if (code == OK) {
            ret += "OK.";
        } else if (code <= 0) {
            if (code == ERROR_FLATNESS_CURVEFILE) {
                // Flatness and tracking messages build their file pattern from the matching LUT
                // extension constant, so the text follows any change to those constants.
                ret += "*." + EXTENSION_FLATNESS_LUT + " file does not start with CURVEFILE. File is not loaded.";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "*." + EXTENSION_FLATNESS_LUT + " file does not contain the number of curves it has saved. File is not loaded.";
            } else if (code == ERROR_FLATNESS_NO_NODE_NUMBER) {
                ret += "*." + EXTENSION_FLATNESS_LUT + " file does not contain the number of nodes it has saved. File is not loaded.";
            } else if (code == ERROR_FLATNESS_TOO_MANY_CURVES_TO_LOAD) {
                ret += "There were more curves in loaded file than expected.";
            } else if (code == ERROR_FLATNESS_TOO_LESS_CURVES_TO_LOAD) {
                ret += "There were less curves in loaded file than expected.";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_FLATNESS_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TRACKING_CURVEFILE) {
                ret += "*." + EXTENSION_TRACKING_LUT + " file does not start with CURVEFILE. File is not loaded.";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "*." + EXTENSION_TRACKING_LUT + " file does not contain the number of curves it has saved. File is not loaded.";
            } else if (code == ERROR_TRACKING_NO_NODE_NUMBER) {
                ret += "*." + EXTENSION_TRACKING_LUT + " file does not contain the number of nodes it has saved. File is not loaded.";
            } else if (code == ERROR_TRACKING_TOO_MANY_CURVES_TO_LOAD) {
                ret += "There were more curves in loaded file than expected.";
            } else if (code == ERROR_TRACKING_TOO_LESS_CURVES_TO_LOAD) {
                ret += "There were less curves in loaded file than expected.";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TRACKING_NO_CURVE_NUMBER) {
                ret += "UNUSED";
            } else if (code == ERROR_TWOWAY_CURVEFILE) {
                // The two-way messages write their file pattern as literal text rather than
                // building it from a constant.
                ret += "*.zlut file does not start with CURVEFILE. File is not loaded.";
            } else if (code == ERROR_TWOWAY_NO_CURVE_NUMBER) {
                ret += "*.zlut file does not contain the number of curves it has saved. File is not loaded.";
            } else if (code == ERROR_TWOWAY_NO_NODE_NUMBER) {
                ret += "*.zlut file does not contain the number of nodes it has saved. File is not loaded.";
            } else if (code == ERROR_TWOWAY_TOO_MANY_CURVES_TO_LOAD) {
                ret += "There were more curves in loaded file than expected.";
            } else if (code == ERROR_TWOWAY_TOO_LESS_CURVES_TO_LOAD) {
                ret += "There were less curves in loaded file than expected.";
            } else if (code == ERROR_TWOWAY_WRONG_NUMBER_OF_CURVES) {
                ret += "*.zlut file does not contain the correct number of curves (two). File is not loaded.";
            } else if (code == ERROR_TWOWAY_NO_CURVE0_NODE_NUMBER) {
                ret += "*.zlut file not loadable. Did not find number of nodes for forward curve . File is not loaded.";
            } else if (code == ERROR_TWOWAY_NO_CURVE1_NODE_NUMBER) {
                ret += "*.zlut file not loadable. Did not find number of nodes for backward curve . File is not loaded.";
            } else if (code == ERROR_TWOWAY_CURVE0_NOT_FOUND) {
                ret += "*.zlut file not loadable. Did not find forward curve. File is not loaded.";
            } else if (code == ERROR_TWOWAY_CURVE1_NOT_FOUND) {
                ret += "*.zlut file not loadable. Did not find backward curve . File is not loaded.";
            } else if (code == ERROR_TWOWAY_WRONG_NODE_FORMAT) {
                ret += "Detected a wrong node format in *.zlut file. File is not loaded.";
            }
        }
        return ret;
    }
}
