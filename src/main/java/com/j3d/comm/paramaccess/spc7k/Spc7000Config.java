/*
 * Defines the page numbers and the parameter key names used to address SPC 7000 parameter pages.
 * Page numbers are small int codes, and parameters, parameter groups and key suffixes are
 * StringKey constants, gathered by page section. Several arrays list related keys in a fixed
 * order, so code can iterate over them or pair them up by index. The nested SourceKey adds a
 * second, shorter name to each of the six input source keys. Every field is implicitly public,
 * static and final, so all users share the same instances.
 */
package com.j3d.comm.paramaccess.spc7k;

import com.j3d.generics.utils.StringKey;

/**
 * A common set of constants for the SPC 7000 parameter pages and keys.
 */
public interface Spc7000Config
{
    // Messages to control the 7000s various pages of interest
    static final int COMMON_PAGE_INFO                   = 0;
    /**
     * Processing page numbers run from 1 to 5 in one block after COMMON_PAGE_INFO at 0, and no two
     * processing pages share a value.
     */
    static final int PROC_PAGE_PARAMS                   = 1;
    static final int PROC_PAGE_STATUS                   = 2;
    static final int PROC_PAGE_DEFAULTS                 = 3;
    static final int PROC_PAGE_TRIANGULATION            = 4;
    static final int PROC_PAGE_VOLATILE                 = 5;

    /**
     * Input page numbers restart at 1, so INP_PAGE_PARAMS equals PROC_PAGE_PARAMS and
     * INP_PAGE_STATUS equals PROC_PAGE_STATUS. A bare int therefore cannot tell an input page from
     * a processing page, and any code using these must already know which page set it addresses.
     */
    static final int INP_PAGE_PARAMS                    = 1;
    static final int INP_PAGE_STATUS                    = 2;

    // Values defining for dealing with the parameters on the processing
    // page of the PSU.
    static final int NUM_LENSES = 16;

    /**
     * Like most StringKey fields here, the key text matches the field name; PORTASSIGN and the ADC
     * keys are the exceptions.
     */
    static final StringKey VERSION = new StringKey("VERSION");

    /**
     * Each source key pairs its key text, ending in SRC, with a shorter name held in
     * SourceKey.sourceName. For example, FOCUSSRC carries the key "FOCUSSRC" and the source name
     * "Focus".
     */
    static final SourceKey FOCUSSRC = new SourceKey("FOCUSSRC", "Focus");
    static final SourceKey IRIS1SRC = new SourceKey("IRIS1SRC", "Iris1");
    static final SourceKey ZOOMSRC = new SourceKey("ZOOMSRC", "Zoom");
    static final SourceKey IAXSRC = new SourceKey("IAXSRC", "Iax");
    static final SourceKey CVDSRC = new SourceKey("CVDSRC", "Cvd");
    static final SourceKey IRIS2SRC = new SourceKey("IRIS2SRC", "Iris2");

    static final StringKey INP_INVERT = new StringKey("INP_INVERT");

    /**
     * Lists the six SourceKey constants in the order Focus, Iris1, Zoom, Iax, Cvd, Iris2, which is
     * the same order INPUTS uses for the short keys. Index 2 is therefore ZOOMSRC here and
     * INP_SRC_ZOOM ("Z") there, and code that pairs the two arrays by index relies on both keeping
     * that order.
     */
    static final SourceKey[] INP_SOURCES_ARRAY = new SourceKey[] {
        FOCUSSRC,
        IRIS1SRC,
        ZOOMSRC,
        IAXSRC,
        CVDSRC,
        IRIS2SRC,
    };

    static final StringKey LENS_MOTORS = new StringKey("LENS_MOTORS");

    /**
     * There are eight port keys, six analog and two digital, each with key text equal to its field
     * name.
     */
    static final StringKey ANALOG1 = new StringKey("ANALOG1");
    static final StringKey ANALOG2 = new StringKey("ANALOG2");
    static final StringKey ANALOG3 = new StringKey("ANALOG3");
    static final StringKey ANALOG4 = new StringKey("ANALOG4");
    static final StringKey ANALOG5 = new StringKey("ANALOG5");
    static final StringKey ANALOG6 = new StringKey("ANALOG6");
    static final StringKey DIGITAL1 = new StringKey("DIGITAL1");
    static final StringKey DIGITAL2 = new StringKey("DIGITAL2");
    /**
     * The field is named PORTASSIGN, but the string it carries is "ASSIGN", not the field name.
     */
    static final StringKey PORTASSIGN = new StringKey("ASSIGN");

    /**
     * Holds the eight ports with analog before digital, so indexes 0 to 5 are ANALOG1 to ANALOG6
     * and indexes 6 and 7 are DIGITAL1 and DIGITAL2; PORTASSIGN is not in the array.
     */
    static final StringKey[] INP_PORTS_ARRAY = new StringKey[] {
        ANALOG1,
        ANALOG2,
        ANALOG3,
        ANALOG4,
        ANALOG5,
        ANALOG6,
        DIGITAL1,
        DIGITAL2,
    };

    /**
     * Each numbered prefix from ANA1 to ANA6 has three keys, always in the order DEFNULP, DEFDEAD,
     * USEDEAD. The six prefixes match the six analog ports in count, but nothing here links a
     * prefix to a port.
     */
    static final StringKey ANA1_DEFNULP = new StringKey("ANA1_DEFNULP");
    static final StringKey ANA1_DEFDEAD = new StringKey("ANA1_DEFDEAD");
    static final StringKey ANA1_USEDEAD = new StringKey("ANA1_USEDEAD");
    static final StringKey ANA2_DEFNULP = new StringKey("ANA2_DEFNULP");
    static final StringKey ANA2_DEFDEAD = new StringKey("ANA2_DEFDEAD");
    static final StringKey ANA2_USEDEAD = new StringKey("ANA2_USEDEAD");
    static final StringKey ANA3_DEFNULP = new StringKey("ANA3_DEFNULP");
    static final StringKey ANA3_DEFDEAD = new StringKey("ANA3_DEFDEAD");
    static final StringKey ANA3_USEDEAD = new StringKey("ANA3_USEDEAD");
    static final StringKey ANA4_DEFNULP = new StringKey("ANA4_DEFNULP");
    static final StringKey ANA4_DEFDEAD = new StringKey("ANA4_DEFDEAD");
    static final StringKey ANA4_USEDEAD = new StringKey("ANA4_USEDEAD");
    static final StringKey ANA5_DEFNULP = new StringKey("ANA5_DEFNULP");
    static final StringKey ANA5_DEFDEAD = new StringKey("ANA5_DEFDEAD");
    static final StringKey ANA5_USEDEAD = new StringKey("ANA5_USEDEAD");
    static final StringKey ANA6_DEFNULP = new StringKey("ANA6_DEFNULP");
    static final StringKey ANA6_DEFDEAD = new StringKey("ANA6_DEFDEAD");
    static final StringKey ANA6_USEDEAD = new StringKey("ANA6_USEDEAD");

    /**
     * The NULP and DEAD keys repeat the same six prefixes without the DEF and USE forms, giving
     * two keys per prefix.
     */
    static final StringKey ANA1_NULP = new StringKey("ANA1_NULP");
    static final StringKey ANA1_DEAD = new StringKey("ANA1_DEAD");
    static final StringKey ANA2_NULP = new StringKey("ANA2_NULP");
    static final StringKey ANA2_DEAD = new StringKey("ANA2_DEAD");
    static final StringKey ANA3_NULP = new StringKey("ANA3_NULP");
    static final StringKey ANA3_DEAD = new StringKey("ANA3_DEAD");
    static final StringKey ANA4_NULP = new StringKey("ANA4_NULP");
    static final StringKey ANA4_DEAD = new StringKey("ANA4_DEAD");
    static final StringKey ANA5_NULP = new StringKey("ANA5_NULP");
    static final StringKey ANA5_DEAD = new StringKey("ANA5_DEAD");
    static final StringKey ANA6_NULP = new StringKey("ANA6_NULP");
    static final StringKey ANA6_DEAD = new StringKey("ANA6_DEAD");


    /**
     * The first prefix family's filter and scaling keys are split into a DIG set and an ANA set.
     * Each set uses the same six suffixes in the same order: FIL_MEDENABLE, FIL_FLOORFLOAT,
     * FIL_FACTOR, FIL_FLOORMEDIAN, SCLINC_GAIN and SCLINC_PRESCALE.
     */
    static final StringKey CAN_DIG_FIL_MEDENABLE =   
        new StringKey("CAN_DIG_FIL_MEDENABLE");
    static final StringKey CAN_DIG_FIL_FLOORFLOAT =   
        new StringKey("CAN_DIG_FIL_FLOORFLOAT");
    static final StringKey CAN_DIG_FIL_FACTOR =   
        new StringKey("CAN_DIG_FIL_FACTOR");
    static final StringKey CAN_DIG_FIL_FLOORMEDIAN =   
        new StringKey("CAN_DIG_FIL_FLOORMEDIAN");
    static final StringKey CAN_DIG_SCLINC_GAIN =   
        new StringKey("CAN_DIG_SCLINC_GAIN");
    static final StringKey CAN_DIG_SCLINC_PRESCALE =   
        new StringKey("CAN_DIG_SCLINC_PRESCALE");

    /**
     * The ANA set for the same prefix repeats those six suffixes in the same order.
     */
    static final StringKey CAN_ANA_FIL_MEDENABLE =   
        new StringKey("CAN_ANA_FIL_MEDENABLE");
    static final StringKey CAN_ANA_FIL_FLOORFLOAT =   
        new StringKey("CAN_ANA_FIL_FLOORFLOAT");
    static final StringKey CAN_ANA_FIL_FACTOR =   
        new StringKey("CAN_ANA_FIL_FACTOR");
    static final StringKey CAN_ANA_FIL_FLOORMEDIAN =   
        new StringKey("CAN_ANA_FIL_FLOORMEDIAN");
    static final StringKey CAN_ANA_SCLINC_GAIN =   
        new StringKey("CAN_ANA_SCLINC_GAIN");
    static final StringKey CAN_ANA_SCLINC_PRESCALE =   
        new StringKey("CAN_ANA_SCLINC_PRESCALE");

    /**
     * The second prefix family has the same DIG-then-ANA layout and suffix order, so the two
     * families differ only in the leading prefix of each key.
     */
    static final StringKey FUJ_DIG_FIL_MEDENABLE =   
        new StringKey("FUJ_DIG_FIL_MEDENABLE");
    static final StringKey FUJ_DIG_FIL_FLOORFLOAT =   
        new StringKey("FUJ_DIG_FIL_FLOORFLOAT");
    static final StringKey FUJ_DIG_FIL_FACTOR =   
        new StringKey("FUJ_DIG_FIL_FACTOR");
    static final StringKey FUJ_DIG_FIL_FLOORMEDIAN =   
        new StringKey("FUJ_DIG_FIL_FLOORMEDIAN");
    static final StringKey FUJ_DIG_SCLINC_GAIN =   
        new StringKey("FUJ_DIG_SCLINC_GAIN");
    static final StringKey FUJ_DIG_SCLINC_PRESCALE =   
        new StringKey("FUJ_DIG_SCLINC_PRESCALE");

    static final StringKey FUJ_ANA_FIL_MEDENABLE =   
        new StringKey("FUJ_ANA_FIL_MEDENABLE");
    static final StringKey FUJ_ANA_FIL_FLOORFLOAT =   
        new StringKey("FUJ_ANA_FIL_FLOORFLOAT");
    static final StringKey FUJ_ANA_FIL_FACTOR =   
        new StringKey("FUJ_ANA_FIL_FACTOR");
    static final StringKey FUJ_ANA_FIL_FLOORMEDIAN =   
        new StringKey("FUJ_ANA_FIL_FLOORMEDIAN");
    static final StringKey FUJ_ANA_SCLINC_GAIN =   
        new StringKey("FUJ_ANA_SCLINC_GAIN");
    static final StringKey FUJ_ANA_SCLINC_PRESCALE =   
        new StringKey("FUJ_ANA_SCLINC_PRESCALE");

    /**
     * The third prefix family has only a DIG set of six keys with the same suffixes, and no ANA
     * counterpart.
     */
    static final StringKey PRESTON_DIG_FIL_MEDENABLE =
        new StringKey("PRESTON_DIG_FIL_MEDENABLE");
    static final StringKey PRESTON_DIG_FIL_FLOORFLOAT =
        new StringKey("PRESTON_DIG_FIL_FLOORFLOAT");
    static final StringKey PRESTON_DIG_FIL_FACTOR =
        new StringKey("PRESTON_DIG_FIL_FACTOR");
    static final StringKey PRESTON_DIG_FIL_FLOORMEDIAN =
        new StringKey("PRESTON_DIG_FIL_FLOORMEDIAN");
    static final StringKey PRESTON_DIG_SCLINC_GAIN =
        new StringKey("PRESTON_DIG_SCLINC_GAIN");
    static final StringKey PRESTON_DIG_SCLINC_PRESCALE =
        new StringKey("PRESTON_DIG_SCLINC_PRESCALE");

    /**
     * These per-prefix SCLINC_GAIN keys, one each for ANA1 to ANA6, are separate from the
     * family-level SCLINC_GAIN keys above; no per-prefix PRESCALE key sits alongside them.
     */
    static final StringKey ANA1_SCLINC_GAIN = new StringKey("ANA1_SCLINC_GAIN");
    static final StringKey ANA2_SCLINC_GAIN = new StringKey("ANA2_SCLINC_GAIN");
    static final StringKey ANA3_SCLINC_GAIN = new StringKey("ANA3_SCLINC_GAIN");
    static final StringKey ANA4_SCLINC_GAIN = new StringKey("ANA4_SCLINC_GAIN");
    static final StringKey ANA5_SCLINC_GAIN = new StringKey("ANA5_SCLINC_GAIN");
    static final StringKey ANA6_SCLINC_GAIN = new StringKey("ANA6_SCLINC_GAIN");

    /** Parameters setting the min and max values for the scaling */
    static final StringKey ANA1_SCLABS_MIN = new StringKey("ANA1_SCLABS_MIN");
    static final StringKey ANA1_SCLABS_MAX = new StringKey("ANA1_SCLABS_MAX");
    static final StringKey ANA2_SCLABS_MIN = new StringKey("ANA2_SCLABS_MIN");
    static final StringKey ANA2_SCLABS_MAX = new StringKey("ANA2_SCLABS_MAX");
    static final StringKey ANA3_SCLABS_MIN = new StringKey("ANA3_SCLABS_MIN");
    static final StringKey ANA3_SCLABS_MAX = new StringKey("ANA3_SCLABS_MAX");
    static final StringKey ANA4_SCLABS_MIN = new StringKey("ANA4_SCLABS_MIN");
    static final StringKey ANA4_SCLABS_MAX = new StringKey("ANA4_SCLABS_MAX");
    static final StringKey ANA5_SCLABS_MIN = new StringKey("ANA5_SCLABS_MIN");
    static final StringKey ANA5_SCLABS_MAX = new StringKey("ANA5_SCLABS_MAX");
    static final StringKey ANA6_SCLABS_MIN = new StringKey("ANA6_SCLABS_MIN");
    static final StringKey ANA6_SCLABS_MAX = new StringKey("ANA6_SCLABS_MAX");

    /**
     * The _CURRENT forms repeat the twelve SCLABS keys with a suffix added, keeping MIN before MAX
     * for each prefix.
     */
    static final StringKey ANA1_SCLABS_MIN_CURRENT =
        new StringKey("ANA1_SCLABS_MIN_CURRENT");
    static final StringKey ANA1_SCLABS_MAX_CURRENT =
        new StringKey("ANA1_SCLABS_MAX_CURRENT");
    static final StringKey ANA2_SCLABS_MIN_CURRENT =
        new StringKey("ANA2_SCLABS_MIN_CURRENT");
    static final StringKey ANA2_SCLABS_MAX_CURRENT =
        new StringKey("ANA2_SCLABS_MAX_CURRENT");
    static final StringKey ANA3_SCLABS_MIN_CURRENT =
        new StringKey("ANA3_SCLABS_MIN_CURRENT");
    static final StringKey ANA3_SCLABS_MAX_CURRENT =
        new StringKey("ANA3_SCLABS_MAX_CURRENT");
    static final StringKey ANA4_SCLABS_MIN_CURRENT =
        new StringKey("ANA4_SCLABS_MIN_CURRENT");
    static final StringKey ANA4_SCLABS_MAX_CURRENT =
        new StringKey("ANA4_SCLABS_MAX_CURRENT");
    static final StringKey ANA5_SCLABS_MIN_CURRENT =
        new StringKey("ANA5_SCLABS_MIN_CURRENT");
    static final StringKey ANA5_SCLABS_MAX_CURRENT =
        new StringKey("ANA5_SCLABS_MAX_CURRENT");
    static final StringKey ANA6_SCLABS_MIN_CURRENT =
        new StringKey("ANA6_SCLABS_MIN_CURRENT");
    static final StringKey ANA6_SCLABS_MAX_CURRENT =
        new StringKey("ANA6_SCLABS_MAX_CURRENT");

    //****************************************************************
    // Page: PSU Input Status
    //****************************************************************
    static final String INP_ERRORFLAGS = "ERRORFLAGS";
    /**
     * Unlike the rest of the interface, these input status names are plain String values rather
     * than StringKey, so they fit only where a String is accepted. No array lists them, so each
     * must be named directly.
     */
    static final String INP_FIRMWARE_MAJOR = "FIRMWARE_MAJOR";
    static final String INP_FIRMWARE_MICRO = "FIRMWARE_MICRO";
    static final String INP_FIRMWARE_MINOR = "FIRMWARE_MINOR";
    static final String INP_CONFIGURATION = "CONFIGURATION";
    static final String INP_SOURCES = "SOURCES";

    /**
     * The short source keys are one or two characters long, and the two iris keys differ only in
     * their trailing digit, "I1" and "I2".
     */
    static final StringKey INP_SRC_FOCUS = new StringKey("F");
    static final StringKey INP_SRC_IRIS1 = new StringKey("I1");
    static final StringKey INP_SRC_ZOOM = new StringKey("Z");
    static final StringKey INP_SRC_IAX = new StringKey("A");
    static final StringKey INP_SRC_CVD = new StringKey("C");
    static final StringKey INP_SRC_IRIS2 = new StringKey("I2");

    /**
     * Output keys come in pairs that share a first letter, the R form before the L form, for F, I,
     * Z and S.
     */
    static final StringKey INP_OUT_FR = new StringKey("FR");
    static final StringKey INP_OUT_FL = new StringKey("FL");
    static final StringKey INP_OUT_IR = new StringKey("IR");
    static final StringKey INP_OUT_IL = new StringKey("IL");
    static final StringKey INP_OUT_ZR = new StringKey("ZR");
    static final StringKey INP_OUT_ZL = new StringKey("ZL");
    static final StringKey INP_OUT_SR = new StringKey("SR");
    static final StringKey INP_OUT_SL = new StringKey("SL");

    /**
     * The key text mixes case, running from "ADC_Ana1" to "ADC_Ana6", while the field names are
     * upper case; ADC_12V and ADC_C2D keep their field spelling.
     */
    static final StringKey ADC_12V = new StringKey("ADC_12V");
    static final StringKey ADC_ANA1 = new StringKey("ADC_Ana1");
    static final StringKey ADC_ANA2 = new StringKey("ADC_Ana2");
    static final StringKey ADC_ANA3 = new StringKey("ADC_Ana3");
    static final StringKey ADC_ANA4 = new StringKey("ADC_Ana4");
    static final StringKey ADC_ANA5 = new StringKey("ADC_Ana5");
    static final StringKey ADC_ANA6 = new StringKey("ADC_Ana6");
    static final StringKey ADC_C2D = new StringKey("ADC_C2D");

    static final StringKey SYS_BTN_PORT = new StringKey("SYS_BTN_PORT");
    static final StringKey SYS_BTN_MIN = new StringKey("SYS_BTN_MIN");
    static final StringKey SYS_BTN_MAX = new StringKey("SYS_BTN_MAX");


    /**
     * INPUTS holds the six short source keys in the same order as INP_SOURCES_ARRAY, with F at
     * index 0 and I2 at index 5.
     */
    static final StringKey[] INPUTS = new StringKey[] {
        INP_SRC_FOCUS,
        INP_SRC_IRIS1,
        INP_SRC_ZOOM,
        INP_SRC_IAX,
        INP_SRC_CVD,
        INP_SRC_IRIS2,
    };

    /**
     * OUTPUTS places each R form at an even index and its L form at the next odd one, so index 4
     * is ZR and index 5 is ZL.
     */
    static final StringKey[] OUTPUTS = new StringKey[] {
        INP_OUT_FR,
        INP_OUT_FL,
        INP_OUT_IR,
        INP_OUT_IL,
        INP_OUT_ZR,
        INP_OUT_ZL,
        INP_OUT_SR,
        INP_OUT_SL,
    };

    //****************************************************************
    // Page: Processing (Common) Group Names
    //****************************************************************
    static final StringKey LENS_GROUP_FOCUS = new StringKey("LENS_FOCUS");
    static final StringKey LENS_GROUP_IRIS = new StringKey("LENS_IRIS");
    static final StringKey LENS_GROUP_ZOOM = new StringKey("LENS_ZOOM");

    /**
     * Lists the three lens groups in the order focus, iris, zoom. There is a single iris group
     * here, against the two iris entries in INPUTS.
     */
    static final StringKey[] LENS_GROUPS =
            new StringKey[]{LENS_GROUP_FOCUS, LENS_GROUP_IRIS, LENS_GROUP_ZOOM};

    static final StringKey LENSINDEX = new StringKey("LENSINDEX");
    static final StringKey LENSDRIVE = new StringKey("LENSDRIVE");

    static final StringKey RIGINDEX = new StringKey("RIGINDEX");
    static final StringKey CVDMODE = new StringKey("CVDMODE");
    static final StringKey METAMODE = new StringKey("METAMODE");

    static final StringKey CALIBRIG = new StringKey("CALIBRIG");
    static final StringKey ZOOMCLEARMULT = new StringKey("ZOOMCLEARMULT");
    static final StringKey HP3DCLEARMULT = new StringKey("HP3DCLEARMULT");

    static final StringKey RIGSERIAL = new StringKey("RIGSERIAL");
    static final StringKey FEATURES = new StringKey("FEATURES");
    static final StringKey LENSMETASRC = new StringKey("LENSMETASRC");
    static final StringKey IRISMODE = new StringKey("IRISMODE");
    static final StringKey LUTPACKAGE = new StringKey("LUTPACKAGE");
    static final StringKey REALTIMESKIP = new StringKey("REALTIMESKIP");


    //****************************************************************
    // Page: Processing (Common) : METAMODE Values
    //****************************************************************
    static final int METAMODE_META = 0;
    /**
     * The four METAMODE codes are consecutive from 0 through 3, so a valid code lies in that
     * range, with METAMODE_META at 0 and METAMODE_ROTATE at 3.
     */
    static final int METAMODE_CTRL = 1;
    static final int METAMODE_FIZAC = 2;
    static final int METAMODE_ROTATE = 3;

    //****************************************************************
    // Page: Processing (LNS) : LENSMATCH Values
    //****************************************************************
    static final StringKey LENSMATCH_ENDPMINL = new StringKey("_ENDPMINL");
    /**
     * Each LENSMATCH key text begins with an underscore and carries no group name of its own. The
     * ENDP keys come as MIN and MAX pairs, first for L and then for R.
     */
    static final StringKey LENSMATCH_ENDPMAXL = new StringKey("_ENDPMAXL");
    static final StringKey LENSMATCH_ENDPMINR = new StringKey("_ENDPMINR");
    static final StringKey LENSMATCH_ENDPMAXR = new StringKey("_ENDPMAXR");
    static final StringKey LENSMATCH_BACKLASH = new StringKey("_BACKLASH");
    static final StringKey LENSMATCH_RANGEMIN = new StringKey("_RANGEMIN");
    static final StringKey LENSMATCH_RANGEMAX = new StringKey("_RANGEMAX");
    static final StringKey LENSMATCH_MCOMPMIN = new StringKey("_MCOMPMIN");
    static final StringKey LENSMATCH_MCOMPMAX = new StringKey("_MCOMPMAX");
    static final StringKey LENSMATCH_FLAGS = new StringKey("_FLAGS");

    //****************************************************************
    // Page: Processing (Volatile) : Tweak Values
    //****************************************************************
    static final StringKey TWEAK_TELE_AR = new StringKey("TWEAK_TELE_AR");
    /**
     * Tweak keys use eight suffixes in a fixed order, AR, AL, CR, CL, HPFR, HPFL, HPRR, HPRL, once
     * under TELE and once under WIDE.
     */
    static final StringKey TWEAK_TELE_AL = new StringKey("TWEAK_TELE_AL");
    static final StringKey TWEAK_TELE_CR = new StringKey("TWEAK_TELE_CR");
    static final StringKey TWEAK_TELE_CL = new StringKey("TWEAK_TELE_CL");
    static final StringKey TWEAK_TELE_HPFR = new StringKey("TWEAK_TELE_HPFR");
    static final StringKey TWEAK_TELE_HPFL = new StringKey("TWEAK_TELE_HPFL");
    static final StringKey TWEAK_TELE_HPRR = new StringKey("TWEAK_TELE_HPRR");
    static final StringKey TWEAK_TELE_HPRL = new StringKey("TWEAK_TELE_HPRL");

    static final StringKey TWEAK_WIDE_AR = new StringKey("TWEAK_WIDE_AR");
    static final StringKey TWEAK_WIDE_AL = new StringKey("TWEAK_WIDE_AL");
    static final StringKey TWEAK_WIDE_CR = new StringKey("TWEAK_WIDE_CR");
    static final StringKey TWEAK_WIDE_CL = new StringKey("TWEAK_WIDE_CL");
    static final StringKey TWEAK_WIDE_HPFR = new StringKey("TWEAK_WIDE_HPFR");
    static final StringKey TWEAK_WIDE_HPFL = new StringKey("TWEAK_WIDE_HPFL");
    static final StringKey TWEAK_WIDE_HPRR = new StringKey("TWEAK_WIDE_HPRR");
    static final StringKey TWEAK_WIDE_HPRL = new StringKey("TWEAK_WIDE_HPRL");

    /**
     * The sixteen tweak keys put every TELE entry first and the WIDE entries after, in the same
     * suffix order, so the WIDE partner of index i is at i + 8. For example, index 5 is
     * TWEAK_TELE_HPFL and index 13 is TWEAK_WIDE_HPFL.
     */
    static final StringKey[] TWEAK_TRACKING_GROUP = new StringKey[]{
        TWEAK_TELE_AR, TWEAK_TELE_AL, TWEAK_TELE_CR, TWEAK_TELE_CL,
        TWEAK_TELE_HPFR, TWEAK_TELE_HPFL, TWEAK_TELE_HPRR, TWEAK_TELE_HPRL,
        TWEAK_WIDE_AR, TWEAK_WIDE_AL, TWEAK_WIDE_CR, TWEAK_WIDE_CL,
        TWEAK_WIDE_HPFR, TWEAK_WIDE_HPFL, TWEAK_WIDE_HPRR, TWEAK_WIDE_HPRL,
    };


    //****************************************************************
    // Page: Processing (Volatile) : Other Group Names
    //****************************************************************
    static final StringKey RIGCONST_IAXMIN = new StringKey("RIGCONST_IAXMIN");
    /**
     * IAX has both a MIN and a MAX key, CVD has only MIN, and VARA to VARD follow. RIGCONST_VARF
     * is declared further down with the mode keys, and no VARE key exists in this interface.
     */
    static final StringKey RIGCONST_IAXMAX = new StringKey("RIGCONST_IAXMAX");
    static final StringKey RIGCONST_CVDMIN = new StringKey("RIGCONST_CVDMIN");
    static final StringKey RIGCONST_VARA = new StringKey("RIGCONST_VARA");
    static final StringKey RIGCONST_VARB = new StringKey("RIGCONST_VARB");
    static final StringKey RIGCONST_VARC = new StringKey("RIGCONST_VARC");
    static final StringKey RIGCONST_VARD = new StringKey("RIGCONST_VARD");

    /**
     * The DEF_NULL keys repeat the eight tweak suffixes in the same order, without a TELE or WIDE
     * split.
     */
    static final StringKey DEF_NULL_AR = new StringKey("DEF_NULL_AR");
    static final StringKey DEF_NULL_AL = new StringKey("DEF_NULL_AL");
    static final StringKey DEF_NULL_CR = new StringKey("DEF_NULL_CR");
    static final StringKey DEF_NULL_CL = new StringKey("DEF_NULL_CL");
    static final StringKey DEF_NULL_HPFR = new StringKey("DEF_NULL_HPFR");
    static final StringKey DEF_NULL_HPFL = new StringKey("DEF_NULL_HPFL");
    static final StringKey DEF_NULL_HPRR = new StringKey("DEF_NULL_HPRR");
    static final StringKey DEF_NULL_HPRL = new StringKey("DEF_NULL_HPRL");

    /**
     * VELO keys come as _V and _A pairs for ten names: FOCUS, IRIS, ZOOM, IAX, CVD, AR, AL, CR, CL
     * and HP. HP has a single pair here, while the tweak and DEF_NULL keys split HP into four
     * forms.
     */
    static final StringKey VELO_FOCUS_V = new StringKey("VELO_FOCUS_V");
    static final StringKey VELO_FOCUS_A = new StringKey("VELO_FOCUS_A");

    static final StringKey VELO_IRIS_V = new StringKey("VELO_IRIS_V");
    static final StringKey VELO_IRIS_A = new StringKey("VELO_IRIS_A");

    static final StringKey VELO_ZOOM_V = new StringKey("VELO_ZOOM_V");
    static final StringKey VELO_ZOOM_A = new StringKey("VELO_ZOOM_A");

    static final StringKey VELO_IAX_V = new StringKey("VELO_IAX_V");
    static final StringKey VELO_IAX_A = new StringKey("VELO_IAX_A");

    static final StringKey VELO_CVD_V = new StringKey("VELO_CVD_V");
    static final StringKey VELO_CVD_A = new StringKey("VELO_CVD_A");

    static final StringKey VELO_AR_V = new StringKey("VELO_AR_V");
    static final StringKey VELO_AR_A = new StringKey("VELO_AR_A");

    static final StringKey VELO_AL_V = new StringKey("VELO_AL_V");
    static final StringKey VELO_AL_A = new StringKey("VELO_AL_A");

    static final StringKey VELO_CR_V = new StringKey("VELO_CR_V");
    static final StringKey VELO_CR_A = new StringKey("VELO_CR_A");

    static final StringKey VELO_CL_V = new StringKey("VELO_CL_V");
    static final StringKey VELO_CL_A = new StringKey("VELO_CL_A");

    static final StringKey VELO_HP_V = new StringKey("VELO_HP_V");
    static final StringKey VELO_HP_A = new StringKey("VELO_HP_A");

    static final StringKey RIGCONST_VARF = new StringKey("RIGCONST_VARF");
    static final StringKey MRCU_STATE = new StringKey("MRCU_STATE");
    static final StringKey LEGACY_MODE = new StringKey("LEGACY_MODE");
    static final StringKey SLOW_MODE = new StringKey("SLOW_MODE");

    //****************************************************************
    // Page: Processing (Volatile) : Axis Names 
    //****************************************************************
    static final StringKey VELO_GROUP_F = new StringKey("VELO_F");
    /**
     * The six source groups use the same short letters as INPUTS behind a VELO_ prefix, from
     * VELO_F to VELO_I2.
     */
    static final StringKey VELO_GROUP_I1 = new StringKey("VELO_I1");
    static final StringKey VELO_GROUP_Z = new StringKey("VELO_Z");
    static final StringKey VELO_GROUP_A = new StringKey("VELO_A");
    static final StringKey VELO_GROUP_C = new StringKey("VELO_C");
    static final StringKey VELO_GROUP_I2 = new StringKey("VELO_I2");

    /**
     * These six output groups, FR to ZL, follow the first six OUTPUTS entries; SR and SL have no
     * VELO group.
     */
    static final StringKey VELO_GROUP_FR = new StringKey("VELO_FR");
    static final StringKey VELO_GROUP_FL = new StringKey("VELO_FL");
    static final StringKey VELO_GROUP_IR = new StringKey("VELO_IR");
    static final StringKey VELO_GROUP_IL = new StringKey("VELO_IL");
    static final StringKey VELO_GROUP_ZR = new StringKey("VELO_ZR");
    static final StringKey VELO_GROUP_ZL = new StringKey("VELO_ZL");

    /**
     * These eight groups use the tweak suffixes AR to HPRL in their usual order.
     */
    static final StringKey VELO_GROUP_AR = new StringKey("VELO_AR");
    static final StringKey VELO_GROUP_AL = new StringKey("VELO_AL");
    static final StringKey VELO_GROUP_CR = new StringKey("VELO_CR");
    static final StringKey VELO_GROUP_CL = new StringKey("VELO_CL");
    static final StringKey VELO_GROUP_HPFR = new StringKey("VELO_HPFR");
    static final StringKey VELO_GROUP_HPFL = new StringKey("VELO_HPFL");
    static final StringKey VELO_GROUP_HPRR = new StringKey("VELO_HPRR");
    static final StringKey VELO_GROUP_HPRL = new StringKey("VELO_HPRL");

    /**
     * The T forms repeat the six output groups with a T inserted after the VELO_ prefix.
     */
    static final StringKey VELO_GROUP_TFR = new StringKey("VELO_TFR");
    static final StringKey VELO_GROUP_TFL = new StringKey("VELO_TFL");
    static final StringKey VELO_GROUP_TIR = new StringKey("VELO_TIR");
    static final StringKey VELO_GROUP_TIL = new StringKey("VELO_TIL");
    static final StringKey VELO_GROUP_TZR = new StringKey("VELO_TZR");
    static final StringKey VELO_GROUP_TZL = new StringKey("VELO_TZL");

    /**
     * The T forms likewise repeat the eight tweak-suffix groups.
     */
    static final StringKey VELO_GROUP_TAR = new StringKey("VELO_TAR");
    static final StringKey VELO_GROUP_TAL = new StringKey("VELO_TAL");
    static final StringKey VELO_GROUP_TCR = new StringKey("VELO_TCR");
    static final StringKey VELO_GROUP_TCL = new StringKey("VELO_TCL");
    static final StringKey VELO_GROUP_THPFR = new StringKey("VELO_THPFR");
    static final StringKey VELO_GROUP_THPFL = new StringKey("VELO_THPFL");
    static final StringKey VELO_GROUP_THPRR = new StringKey("VELO_THPRR");
    static final StringKey VELO_GROUP_THPRL = new StringKey("VELO_THPRL");

    /**
     * Holds 34 entries in five runs: sources at 0 to 5, outputs at 6 to 11, tweak suffixes at 12
     * to 19, T outputs at 20 to 25 and T tweak suffixes at 26 to 33. Every entry from 6 to 19 has
     * its T form 14 places later, so VELO_FR at 6 pairs with VELO_TFR at 20, and VELO_HPRL at 19
     * pairs with VELO_THPRL at 33. The six sources have no T form.
     */
    static final StringKey[] VELO_GROUPS =
        new StringKey[] {
            VELO_GROUP_F,
            VELO_GROUP_I1,
            VELO_GROUP_Z,
            VELO_GROUP_A,
            VELO_GROUP_C,
            VELO_GROUP_I2,

            VELO_GROUP_FR,
            VELO_GROUP_FL,
            VELO_GROUP_IR,
            VELO_GROUP_IL,
            VELO_GROUP_ZR,
            VELO_GROUP_ZL,

            VELO_GROUP_AR,
            VELO_GROUP_AL,
            VELO_GROUP_CR,
            VELO_GROUP_CL,
            VELO_GROUP_HPFR,
            VELO_GROUP_HPFL,
            VELO_GROUP_HPRR,
            VELO_GROUP_HPRL,

            VELO_GROUP_TFR,
            VELO_GROUP_TFL,
            VELO_GROUP_TIR,
            VELO_GROUP_TIL,
            VELO_GROUP_TZR,
            VELO_GROUP_TZL,

            VELO_GROUP_TAR,
            VELO_GROUP_TAL,
            VELO_GROUP_TCR,
            VELO_GROUP_TCL,
            VELO_GROUP_THPFR,
            VELO_GROUP_THPFL,
            VELO_GROUP_THPRR,
            VELO_GROUP_THPRL,
        };

    /**
     * These VELO suffix keys begin with an underscore. S and V each come as _CURRENT and _GOTO
     * pairs, while _D_FLAG and _D_SHIFT stand alone.
     */
    static final StringKey VELO_CFG_POINTER = new StringKey("_CFG_POINTER");
    static final StringKey VELO_S_CURRENT = new StringKey("_S_CURRENT");
    static final StringKey VELO_V_CURRENT = new StringKey("_V_CURRENT");
    static final StringKey VELO_D_FLAG = new StringKey("_D_FLAG");
    static final StringKey VELO_D_SHIFT = new StringKey("_D_SHIFT");
    static final StringKey VELO_S_GOTO = new StringKey("_S_GOTO");
    static final StringKey VELO_V_GOTO = new StringKey("_V_GOTO");

    /**
     * LENS_CFG_POINTER carries the same text, "_CFG_POINTER", as VELO_CFG_POINTER. They are
     * distinct objects from separate constructor calls, so an == comparison between them is false
     * even though their text matches.
     */
    static final StringKey LENS_CFG_POINTER = new StringKey("_CFG_POINTER");
    static final StringKey LENS_LUT = new StringKey("_LUT");
    static final StringKey LENS_INPUT = new StringKey("_INPUT");
    static final StringKey LENS_LEFT = new StringKey("_LEFT");
    static final StringKey LENS_RIGHT = new StringKey("_RIGHT");
    static final StringKey LENS_METAMIN = new StringKey("_METAMIN");
    static final StringKey LENS_METAMAX = new StringKey("_METAMAX");
    static final StringKey LENS_MIN = new StringKey("_MIN");
    static final StringKey LENS_MAX = new StringKey("_MAX");

    //****************************************************************
    // Page: Processing (Status) : Other Group Names
    //****************************************************************
    static final StringKey DEMUX_ERRORS = new StringKey("DEMUX_ERRORS");
    /**
     * These seven processing status groups each have key text equal to the field name, and no
     * array lists them, so code must name each one it reads.
     */
    static final StringKey MDR_ERRORS = new StringKey("MDR_ERRORS");
    static final StringKey GOTO_STATUS = new StringKey("GOTO_STATUS");
    static final StringKey FIIZAC_STATUS = new StringKey("FIIZAC_STATUS");
    static final StringKey MRCU_STATUS = new StringKey("MRCU_STATUS");
    static final StringKey VOLTAGE_STATUS = new StringKey("VOLTAGE_STATUS");
    static final StringKey SYSTEM_BUTTONS = new StringKey("SYSTEM_BUTTONS");

    /**
     * As a class nested in an interface, SourceKey is implicitly public and static, so it is built
     * without an enclosing instance, as the six source constants are. It passes its key to the
     * StringKey constructor unchanged and adds sourceName, which is set once and read directly as
     * a public final field.
     */
    class SourceKey extends StringKey {
        public final String sourceName;
        public SourceKey(String key, String sourceName) {
            super(key);
            this.sourceName = sourceName;
        }
    }
}
