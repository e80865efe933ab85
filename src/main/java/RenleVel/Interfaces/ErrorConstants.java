/*
 * Shared constants for reporting errors: three severity levels, negative integer error codes with
 * matching message strings, and error type codes with their display names. Zero means no error;
 * the general file, user input, data apply, version and unknown errors use small negative codes,
 * and each curve-file loader (flatness, tracking, focus, iris and zoom lens matching, lens
 * metadata) has its own numeric block. A code and its text are linked only by naming, ERROR_X
 * beside ERROR_X_MSG, so a new error needs both constants added under matching names. Implementing
 * classes inherit every constant and can use them unqualified.
 */
package RenleVel.Interfaces;

/**
 * Every field here is implicitly public, static and final because it sits in an interface, and
 * each is a compile-time constant. The compiler copies such values into any class that uses them,
 * so changing a number or a message only takes effect in callers that are recompiled too.
 */
public interface ErrorConstants {
    /**
     * Severity levels are numbered 1 to 3 in the order error, warning, info. They are kept apart
     * from the error codes, which are zero or negative.
     */
    public static final int SEVERITYLEVEL_ERROR = 1;
    public static final int SEVERITYLEVEL_WARNING = 2;
    public static final int SEVERITYLEVEL_INFO = 3;

    //no error
    public static final int ERROR_NONE = 0;
    //string constants used to report the error
    public static final String ERROR_NONE_MSG = "OK";

    /**
     * General file messages pair by name with the codes -10 to -19 below. Each family has a plain
     * variant plus GUI-settings and LUT-specific variants.
     */
    public static final String ERROR_FILE_NOT_FOUND_MSG = "Unable to find file(s)";
    public static final String ERROR_GUI_FILE_NOT_FOUND_MSG = "Unable to find gui settings file";
    public static final String ERROR_LUT_FILE_NOT_FOUND_MSG = "Unable to find lut file";
    /**
     * Pairs with ERROR_CREATING_FILE (-13). Only the write path has a separate creation message;
     * reading has no counterpart.
     */
    public static final String ERROR_CREATING_FILE_MSG = "Unable to to create file";
    public static final String ERROR_READING_FROM_FILE_MSG = "Error while reading from file";
    public static final String ERROR_READING_FROM_LUT_FILE_MSG = "Error while reading from LUT file";
    public static final String ERROR_READING_FROM_GUI_FILE_MSG = "Error while reading from GUI settings file";
    public static final String ERROR_WRITING_TO_FILE_MSG = "Error while writing to file";
    public static final String ERROR_WRITING_TO_LUT_FILE_MSG = "Error while writing to LUT file";
    public static final String ERROR_WRITING_TO_GUI_FILE_MSG = "Error while writing to GUI settings file";

    /**
     * The plain wrong-input message pairs with -30 and the cancel message with -31.
     * ERROR_TYPE_USER_MSG further down labels this category "User Cancelled".
     */
    public static final String ERROR_USER_INPUT_MSG = "Wrong user input";
    public static final String ERROR_USER_INPUT_CANCEL_MSG = "Task cancelled by user";

    /**
     * Data apply messages in the order settings, defaults, preset, wizard. Their codes do not
     * follow that order: settings is -42, defaults -43, preset -41 and wizard -44. Always look up
     * the numeric value by name rather than by position.
     */
    public static final String ERROR_DATA_APPLY_SETTINGS_MSG = "Error while applying data";
    public static final String ERROR_DATA_APPLY_DEFAULTS_MSG = "Error while applying default data";
    public static final String ERROR_DATA_APPLY_PRESET_SETTINGS_MSG = "Error while applying preset data";
    public static final String ERROR_DATA_APPLY_WIZARD_SETTINGS_MSG = "Error while applying wizard data";

    /**
     * Pairs with ERROR_WRONG_LOADABLE_VERSION (-999), which is set well apart from the file codes
     * in the -10s.
     */
    public static final String ERROR_WRONG_LOADABLE_VERSION_MSG = "File version is not compatible";

    /**
     * Text for the catch-all code ERROR_UNKNOWN (-1000).
     */
    public static final String ERROR_UNKNOWN_MSG = "Unknown error occured";

    //integer constants to properly handle the error
    public static final int ERROR_FILE_NOT_FOUND = -10;
    /**
     * File codes run one apart from -10 to -19 in the same order as the messages above. For
     * example, GUI settings not found is -11 and a LUT write failure is -18. The value after -19
     * is taken only at -30, so a new file code fits into that gap.
     */
    public static final int ERROR_GUI_FILE_NOT_FOUND = -11;
    public static final int ERROR_LUT_FILE_NOT_FOUND = -12;
    public static final int ERROR_CREATING_FILE = -13;
    public static final int ERROR_READING_FROM_FILE = -14;
    public static final int ERROR_READING_FROM_LUT_FILE = -15;
    public static final int ERROR_READING_FROM_GUI_FILE = -16;
    public static final int ERROR_WRITING_TO_FILE = -17;
    public static final int ERROR_WRITING_TO_LUT_FILE = -18;
    public static final int ERROR_WRITING_TO_GUI_FILE = -19;

    /**
     * User input codes: -30 for wrong input and -31 for a task the user cancelled.
     */
    public static final int ERROR_USER_INPUT = -30;
    public static final int ERROR_USER_INPUT_CANCEL = -31;

    /**
     * Data apply codes fill -41 to -44, with -41 given to preset settings rather than plain
     * settings.
     */
    public static final int ERROR_DATA_APPLY_SETTINGS = -42;
    public static final int ERROR_DATA_APPLY_DEFAULTS = -43;
    public static final int ERROR_DATA_APPLY_PRESET_SETTINGS = -41;
    public static final int ERROR_DATA_APPLY_WIZARD_SETTINGS = -44;

    /**
     * Version mismatch for a file being loaded. It has its own value, distinct from every other
     * code here.
     */
    public static final int ERROR_WRONG_LOADABLE_VERSION = -999;

    /**
     * Catch-all code paired with ERROR_UNKNOWN_MSG.
     */
    public static final int ERROR_UNKNOWN = -1000;

    //------------------------------------------------------------------------------------------------------------------
    //flatness
    public static final String ERROR_FLATNESS_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Flatness loader messages. The text describes the expected *.flut layout: a leading CURVEFILE
     * marker, then the number of curves and the number of nodes. Each missing piece has its own
     * message, and each says the file is not loaded.
     */
    public static final String ERROR_FLATNESS_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_FLATNESS_CURVEFILE_MSG = "*.flut file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_FLATNESS_NO_CURVE_NUMBER_MSG = "*.flut file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_FLATNESS_NO_NODE_NUMBER_MSG = "*.flut file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_FLATNESS_NO_FILES_MSG = "Unable to find Flatness file(s)";
    public static final String ERROR_FLATNESS_READING_FROM_FILE_MSG = "Error while reading from Flatness file";
    public static final String ERROR_FLATNESS_WRITING_TO_FILE_MSG = "Error while writing to Flatness file";
    /**
     * Five placeholder messages, UNUSED1 to UNUSED5, all reading "not specified". Only UNUSED2 to
     * UNUSED5 have integer codes below.
     */
    public static final String ERROR_FLATNESS_UNUSED1_MSG = "not specified";
    public static final String ERROR_FLATNESS_UNUSED2_MSG = "not specified";
    public static final String ERROR_FLATNESS_UNUSED3_MSG = "not specified";
    public static final String ERROR_FLATNESS_UNUSED4_MSG = "not specified";
    public static final String ERROR_FLATNESS_UNUSED5_MSG = "not specified";

    //tracking
    public static final String ERROR_TRACKING_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Tracking loader messages, the same set as for flatness but naming *.tlut files and the
     * Tracking file type.
     */
    public static final String ERROR_TRACKING_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_TRACKING_CURVEFILE_MSG = "*.tlut file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_TRACKING_NO_CURVE_NUMBER_MSG = "*.tlut file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_TRACKING_NO_NODE_NUMBER_MSG = ".tlut file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_TRACKING_NO_FILES_MSG = "Unable to find Tracking file(s)";
    public static final String ERROR_TRACKING_READING_FROM_FILE_MSG = "Error while reading from Tracking file";
    public static final String ERROR_TRACKING_WRITING_TO_FILE_MSG = "Error while writing to Tracking file";
    /**
     * Six placeholder messages, UNUSED0 to UNUSED5, all "not specified". As with flatness, integer
     * codes exist only for UNUSED2 to UNUSED5.
     */
    public static final String ERROR_TRACKING_UNUSED0_MSG = "not specified";
    public static final String ERROR_TRACKING_UNUSED1_MSG = "not specified";
    public static final String ERROR_TRACKING_UNUSED2_MSG = "not specified";
    public static final String ERROR_TRACKING_UNUSED3_MSG = "not specified";
    public static final String ERROR_TRACKING_UNUSED4_MSG = "not specified";
    public static final String ERROR_TRACKING_UNUSED5_MSG = "not specified";

    //lens matching
    //focus lens matching
    public static final String ERROR_TWOWAY_F_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Focus lens matching messages for *.mflut files. Besides the shared header checks, these
     * files must hold exactly two curves, forward and backward. There are separate messages for a
     * wrong curve count, a missing node count or a missing curve on either side, and a bad node
     * format.
     */
    public static final String ERROR_TWOWAY_F_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_TWOWAY_F_CURVEFILE_MSG = "*.mflut file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_TWOWAY_F_NO_CURVE_NUMBER_MSG = "*.mflut file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_F_NO_NODE_NUMBER_MSG = "*.mflut file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_F_WRONG_NUMBER_OF_CURVES_MSG = "*.mflut file does not contain the correct number of curves (two). File is not loaded.";
    /**
     * In these names CURVE0 is the forward curve and CURVE1 the backward curve, as the text of
     * each message states.
     */
    public static final String ERROR_TWOWAY_F_NO_CURVE0_NODE_NUMBER_MSG = "*.mflut file not loadable. Did not find number of nodes for forward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_F_NO_CURVE1_NODE_NUMBER_MSG = "*.mflut file not loadable. Did not find number of nodes for backward curve . File is not loaded";
    public static final String ERROR_TWOWAY_F_CURVE0_NOT_FOUND_MSG = "*.mflut file not loadable. Did not find forward curve. File is not loaded.";
    public static final String ERROR_TWOWAY_F_CURVE1_NOT_FOUND_MSG = "*.mflut file not loadable. Did not find backward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_F_WRONG_NODE_FORMAT_MSG = "Detected a wrong node format in *.mflut file. File is not loaded.";
    public static final String ERROR_TWOWAY_F_NO_FILES_MSG = "Unable to find Focus Lens Matching file(s)";
    public static final String ERROR_TWOWAY_F_READING_FROM_FILE_MSG = "Error while reading from Focus Lens Matching file";
    public static final String ERROR_TWOWAY_F_WRITING_TO_FILE_MSG = "Error while writing to Focus Lens Matching file";

    //iris lens matching
    public static final String ERROR_TWOWAY_I_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Iris lens matching messages, identical in structure to the focus set but naming *.milut
     * files.
     */
    public static final String ERROR_TWOWAY_I_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_TWOWAY_I_CURVEFILE_MSG = "*.milut file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_TWOWAY_I_NO_CURVE_NUMBER_MSG = "*.milut file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_I_NO_NODE_NUMBER_MSG = "*.milut file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_I_WRONG_NUMBER_OF_CURVES_MSG = "*.milut file does not contain the correct number of curves (two). File is not loaded.";
    public static final String ERROR_TWOWAY_I_NO_CURVE0_NODE_NUMBER_MSG = "*.milut file not loadable. Did not find number of nodes for forward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_I_NO_CURVE1_NODE_NUMBER_MSG = "*.milut file not loadable. Did not find number of nodes for backward curve . File is not loaded";
    public static final String ERROR_TWOWAY_I_CURVE0_NOT_FOUND_MSG = "*.milut file not loadable. Did not find forward curve. File is not loaded.";
    public static final String ERROR_TWOWAY_I_CURVE1_NOT_FOUND_MSG = "*.milut file not loadable. Did not find backward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_I_WRONG_NODE_FORMAT_MSG = "Detected a wrong node format in *.milut file. File is not loaded.";
    public static final String ERROR_TWOWAY_I_NO_FILES_MSG = "Unable to find Iris Lens Matching file(s)";
    public static final String ERROR_TWOWAY_I_READING_FROM_FILE_MSG = "Error while reading from Iris Lens Matching file";
    public static final String ERROR_TWOWAY_I_WRITING_TO_FILE_MSG = "Error while writing to Iris Lens Matching file";

    //zoom lens matching
    public static final String ERROR_TWOWAY_Z_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Zoom lens matching messages, again the focus set's structure, naming *.mzlut files.
     */
    public static final String ERROR_TWOWAY_Z_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_TWOWAY_Z_CURVEFILE_MSG = "*.mzlut file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_TWOWAY_Z_NO_CURVE_NUMBER_MSG = "*.mzlut file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_Z_NO_NODE_NUMBER_MSG = "*.mzlut file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_TWOWAY_Z_WRONG_NUMBER_OF_CURVES_MSG = "*.mzlut file does not contain the correct number of curves (two). File is not loaded.";
    public static final String ERROR_TWOWAY_Z_NO_CURVE0_NODE_NUMBER_MSG = "*.mzlut file not loadable. Did not find number of nodes for forward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_Z_NO_CURVE1_NODE_NUMBER_MSG = "*.mzlut file not loadable. Did not find number of nodes for backward curve . File is not loaded";
    public static final String ERROR_TWOWAY_Z_CURVE0_NOT_FOUND_MSG = "*.mzlut file not loadable. Did not find forward curve. File is not loaded.";
    public static final String ERROR_TWOWAY_Z_CURVE1_NOT_FOUND_MSG = "*.mzlut file not loadable. Did not find backward curve . File is not loaded.";
    public static final String ERROR_TWOWAY_Z_WRONG_NODE_FORMAT_MSG = "Detected a wrong node format in *.mzlut file. File is not loaded.";
    public static final String ERROR_TWOWAY_Z_NO_FILES_MSG = "Unable to find Zoom Lens Matching file(s)";
    public static final String ERROR_TWOWAY_Z_READING_FROM_FILE_MSG = "Error while reading from Zoom Lens Matching file";
    public static final String ERROR_TWOWAY_Z_WRITING_TO_FILE_MSG = "Error while writing to Zoom Lens Matching file";

    //lens metadata
    public static final String ERROR_LENSMETA_TOO_MANY_CURVES_TO_LOAD_MSG = "There were more curves in loaded file than expected.";
    /**
     * Lens metadata messages for *.lens files. They reuse the header and two-curve wording but
     * have single-curve node-number and curve-not-found messages.
     */
    public static final String ERROR_LENSMETA_TOO_LESS_CURVES_TO_LOAD_MSG = "There were less curves in loaded file than expected.";
    public static final String ERROR_LENSMETA_CURVEFILE_MSG = "*.lens file does not start with CURVEFILE. File is not loaded.";
    public static final String ERROR_LENSMETA_NO_CURVE_NUMBER_MSG = "*.lens file does not contain the number of curves it has saved. File is not loaded.";
    public static final String ERROR_LENSMETA_NO_NODE_NUMBER_MSG = "*.lens file does not contain the number of nodes it has saved. File is not loaded.";
    public static final String ERROR_LENSMETA_WRONG_NUMBER_OF_CURVES_MSG = "*.lens file does not contain the correct number of curves (two). File is not loaded.";
    public static final String ERROR_LENSMETA_NO_CURVE_NODE_NUMBER_MSG = "*.lens file not loadable. Did not find number of nodes for curve . File is not loaded.";
    public static final String ERROR_LENSMETA_CURVE_NOT_FOUND_MSG = "*.lens file not loadable. Did not find curve. File is not loaded.";
    /**
     * Backward-curve message for *.lens files. Unlike its neighbours it has no integer code of the
     * same name below.
     */
    public static final String ERROR_LENSMETA_CURVE1_NOT_FOUND_MSG = "*.lens file not loadable. Did not find backward curve . File is not loaded.";
    public static final String ERROR_LENSMETA_WRONG_NODE_FORMAT_MSG = "Detected a wrong node format in *.lens file. File is not loaded.";
    public static final String ERROR_LENSMETA_NO_FILES_MSG = "Unable to find Lens Metadata file(s)";
    public static final String ERROR_LENSMETA_READING_FROM_FILE_MSG = "Error while reading from Lens Metadata file";
    public static final String ERROR_LENSMETA_WRITING_TO_FILE_MSG = "Error while writing to Lens Metadata file";

    //flatness
    public static final int ERROR_FLATNESS_TOO_MANY_CURVES_TO_LOAD = -400;
    /**
     * Flatness codes. The too-many and too-few curve codes sit in a -400s block shared by all
     * curve loaders: -400/-401 for flatness, -410/-411 tracking, -420/-421 focus, -422/-423 iris,
     * -424/-425 zoom, and -426/-428 lens metadata. The file-format codes get a per-loader range,
     * here -500 to -509.
     */
    public static final int ERROR_FLATNESS_TOO_LESS_CURVES_TO_LOAD = -401;
    public static final int ERROR_FLATNESS_CURVEFILE = -500;
    public static final int ERROR_FLATNESS_NO_CURVE_NUMBER = -501;
    public static final int ERROR_FLATNESS_NO_NODE_NUMBER = -502;
    public static final int ERROR_FLATNESS_NO_FILES = -503;
    public static final int ERROR_FLATNESS_READING_FROM_FILE = -504;
    public static final int ERROR_FLATNESS_WRITING_TO_FILE = -505;
    /**
     * Reserved flatness codes -506 to -509 pair by name with the "not specified" messages UNUSED2
     * to UNUSED5.
     */
    public static final int ERROR_FLATNESS_UNUSED2 = -506;
    public static final int ERROR_FLATNESS_UNUSED3 = -507;
    public static final int ERROR_FLATNESS_UNUSED4 = -508;
    public static final int ERROR_FLATNESS_UNUSED5 = -509;

    /**
     * Tracking curve-count codes -410/-411. The file-format codes below use the -610 to -619
     * range, laid out in the same order as flatness's -500 to -509.
     */
    public static final int ERROR_TRACKING_TOO_MANY_CURVES_TO_LOAD = -410;
    public static final int ERROR_TRACKING_TOO_LESS_CURVES_TO_LOAD = -411;
    public static final int ERROR_TRACKING_CURVEFILE = -610;
    public static final int ERROR_TRACKING_NO_CURVE_NUMBER = -611;
    public static final int ERROR_TRACKING_NO_NODE_NUMBER = -612;
    public static final int ERROR_TRACKING_NO_FILES = -613;
    public static final int ERROR_TRACKING_READING_FROM_FILE = -614;
    public static final int ERROR_TRACKING_WRITING_TO_FILE = -615;
    /**
     * Reserved tracking codes -616 to -619, matching the flatness placeholders one for one.
     */
    public static final int ERROR_TRACKING_UNUSED2 = -616;
    public static final int ERROR_TRACKING_UNUSED3 = -617;
    public static final int ERROR_TRACKING_UNUSED4 = -618;
    public static final int ERROR_TRACKING_UNUSED5 = -619;

    //focus lens matching
    public static final int ERROR_TWOWAY_F_TOO_MANY_CURVES_TO_LOAD = -420;
    /**
     * Focus lens matching codes. The curve-count pair is -420/-421, and the format and file errors
     * run from -710 to -721 in the same order as the focus messages.
     */
    public static final int ERROR_TWOWAY_F_TOO_LESS_CURVES_TO_LOAD = -421;
    public static final int ERROR_TWOWAY_F_CURVEFILE = -710;
    public static final int ERROR_TWOWAY_F_NO_CURVE_NUMBER = -711;
    public static final int ERROR_TWOWAY_F_NO_NODE_NUMBER = -712;
    public static final int ERROR_TWOWAY_F_WRONG_NUMBER_OF_CURVES = -713;
    /**
     * Node-number and not-found codes come in forward/backward pairs. For example, -714 is a
     * missing node count on the forward curve and -715 on the backward curve.
     */
    public static final int ERROR_TWOWAY_F_NO_CURVE0_NODE_NUMBER = -714;
    public static final int ERROR_TWOWAY_F_NO_CURVE1_NODE_NUMBER = -715;
    public static final int ERROR_TWOWAY_F_CURVE0_NOT_FOUND = -716;
    public static final int ERROR_TWOWAY_F_CURVE1_NOT_FOUND = -717;
    public static final int ERROR_TWOWAY_F_WRONG_NODE_FORMAT = -718;
    public static final int ERROR_TWOWAY_F_NO_FILES = -719;
    public static final int ERROR_TWOWAY_F_READING_FROM_FILE = -720;
    public static final int ERROR_TWOWAY_F_WRITING_TO_FILE = -721;

    //iris lens matching
    public static final int ERROR_TWOWAY_I_TOO_MANY_CURVES_TO_LOAD = -422;
    /**
     * Iris lens matching uses -422/-423 for curve counts and -730 to -741 for the rest. It keeps
     * the focus layout offset by 20, so the forward curve not found is -736 against focus's -716.
     */
    public static final int ERROR_TWOWAY_I_TOO_LESS_CURVES_TO_LOAD = -423;
    public static final int ERROR_TWOWAY_I_CURVEFILE = -730;
    public static final int ERROR_TWOWAY_I_NO_CURVE_NUMBER = -731;
    public static final int ERROR_TWOWAY_I_NO_NODE_NUMBER = -732;
    public static final int ERROR_TWOWAY_I_WRONG_NUMBER_OF_CURVES = -733;
    public static final int ERROR_TWOWAY_I_NO_CURVE0_NODE_NUMBER = -734;
    public static final int ERROR_TWOWAY_I_NO_CURVE1_NODE_NUMBER = -735;
    public static final int ERROR_TWOWAY_I_CURVE0_NOT_FOUND = -736;
    public static final int ERROR_TWOWAY_I_CURVE1_NOT_FOUND = -737;
    public static final int ERROR_TWOWAY_I_WRONG_NODE_FORMAT = -738;
    public static final int ERROR_TWOWAY_I_NO_FILES = -739;
    public static final int ERROR_TWOWAY_I_READING_FROM_FILE = -740;
    public static final int ERROR_TWOWAY_I_WRITING_TO_FILE = -741;

    //zoom lens matching
    public static final int ERROR_TWOWAY_Z_TOO_MANY_CURVES_TO_LOAD = -424;
    /**
     * Zoom lens matching uses -424/-425 for curve counts and -750 to -761 for the rest, the focus
     * layout offset by 40. For example, a zoom file read error is -760.
     */
    public static final int ERROR_TWOWAY_Z_TOO_LESS_CURVES_TO_LOAD = -425;
    public static final int ERROR_TWOWAY_Z_CURVEFILE = -750;
    public static final int ERROR_TWOWAY_Z_NO_CURVE_NUMBER = -751;
    public static final int ERROR_TWOWAY_Z_NO_NODE_NUMBER = -752;
    public static final int ERROR_TWOWAY_Z_WRONG_NUMBER_OF_CURVES = -753;
    public static final int ERROR_TWOWAY_Z_NO_CURVE0_NODE_NUMBER = -754;
    public static final int ERROR_TWOWAY_Z_NO_CURVE1_NODE_NUMBER = -755;
    public static final int ERROR_TWOWAY_Z_CURVE0_NOT_FOUND = -756;
    public static final int ERROR_TWOWAY_Z_CURVE1_NOT_FOUND = -757;
    public static final int ERROR_TWOWAY_Z_WRONG_NODE_FORMAT = -758;
    public static final int ERROR_TWOWAY_Z_NO_FILES = -759;
    public static final int ERROR_TWOWAY_Z_READING_FROM_FILE = -760;
    public static final int ERROR_TWOWAY_Z_WRITING_TO_FILE = -761;

    //lens metadata
    public static final int ERROR_LENSMETA_TOO_MANY_CURVES_TO_LOAD = -426;
    /**
     * Lens metadata codes use -426/-428 for curve counts and -810 to -819 for the rest. They have
     * single node-number and curve-not-found codes (-814, -815) instead of the forward/backward
     * pairs.
     */
    public static final int ERROR_LENSMETA_TOO_LESS_CURVES_TO_LOAD = -428;
    public static final int ERROR_LENSMETA_CURVEFILE = -810;
    public static final int ERROR_LENSMETA_NO_CURVE_NUMBER = -811;
    public static final int ERROR_LENSMETA_NO_NODE_NUMBER = -812;
    public static final int ERROR_LENSMETA_WRONG_NUMBER_OF_CURVES = -813;
    public static final int ERROR_LENSMETA_NO_CURVE_NODE_NUMBER = -814;
    public static final int ERROR_LENSMETA_CURVE_NOT_FOUND = -815;
    public static final int ERROR_LENSMETA_WRONG_NODE_FORMAT = -816;
    public static final int ERROR_LENSMETA_NO_FILES = -817;
    public static final int ERROR_LENSMETA_READING_FROM_FILE = -818;
    public static final int ERROR_LENSMETA_WRITING_TO_FILE = -819;


    //------------------------------------------------------------------------------------------------------------------
    //error types
    public static final String ERROR_TYPE_FILE_MSG = "File Error";
    /**
     * Error type names, each pairing by name with a type code below. The type groups individual
     * errors into categories such as file, user, data apply and each curve-loader family.
     */
    public static final String ERROR_TYPE_USER_MSG = "User Cancelled";
    public static final String ERROR_TYPE_DATA_APPLY_MSG = "Data Apply error";
    public static final String ERROR_TYPE_LENSMETA_MSG = "Lens Metadata error";
    public static final String ERROR_TYPE_LENSMATCHING_MSG = "Lens Matching error";
    public static final String ERROR_TYPE_TRACKING_MSG = "Tracking error";
    public static final String ERROR_TYPE_FLATNESS_MSG = "Flatness error";

    //integer constants to properly handle different error types
    public static final int ERROR_TYPE_FILE = -1000;
    /**
     * Type codes step by hundreds from -1000 to -1300 for file, user and data apply. The four
     * curve-related types then follow one apart, from -1400 (lens metadata) to -1403 (lens
     * matching). The string constants above list these in a different order.
     */
    public static final int ERROR_TYPE_USER = -1200;
    public static final int ERROR_TYPE_DATA_APPLY = -1300;
    public static final int ERROR_TYPE_LENSMETA = -1400;
    public static final int ERROR_TYPE_TRACKING = -1401;
    public static final int ERROR_TYPE_FLATNESS = -1402;
    public static final int ERROR_TYPE_LENSMATCHING = -1403;
}
