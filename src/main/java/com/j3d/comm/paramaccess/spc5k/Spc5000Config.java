/*
 * Holds only constants for a firmware config page: string keys that name the page's fields, plus
 * lookup arrays that turn small integer IDs into display names and lens zoom limits. Callers index
 * the arrays by an ID, so an entry's position is its value and must not move. The arrays
 * LENS_SELECTION, LENS_ZMIN and LENS_ZMAX run in parallel, twelve entries each. One index gives a
 * lens's name, its minimum zoom and its maximum zoom, so a lens has to be added or removed at the
 * same position in all three.
 */
package com.j3d.comm.paramaccess.spc5k;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.StringKey;

/**
 * Enumerates the fields that make up a firmware config of the RCU page in the flash board.
 *
 */
public class Spc5000Config {

	/**
	 * Each key holds its field name as text, with the case and underscores exactly as written, so
	 * editing a literal changes the name the key carries.
	 */
	public static final StringKey VALIDITY1 = new StringKey("Validity1");
	public static final StringKey VALIDITY2 = new StringKey("Validity2");
	public static final StringKey VERSION_MAJ = new StringKey("VersionMaj");
	public static final StringKey VERSION_MIN = new StringKey("VersionMin");
	public static final StringKey RIGADDR_SERNO = new StringKey("RigAddr_SerNo");
	public static final StringKey PGMPR = new StringKey("PgMpr");
	public static final StringKey DATA = new StringKey("Data");

	/** Data types of config fields */
	public enum DataTypeEnum {
		/**
		 * Declaration order fixes each constant's ordinal, so adding or reordering a constant
		 * shifts ordinal() for every constant after it.
		 */
		BYTE,
		BFIX1U,
		BFIX1S,
		WORD,
		INT16,
		WFIX1U,
		WFIX2U,
		WFIX1O,
		WFIX2O,
		FACT,
		LONG,
		STRING
	}

	/**
	 * Nine rig names. The same index can name a different rig than in RIG_MODEL_VINTAGE: index 3
	 * is TS2Studio here but TS3 there, because this list adds TS2Studio after TS2W and TS5 at the
	 * end.
	 */
	public static final String[] RIG_MODEL_V120 = { 
		RigVersionEnum.TS1.getName(),
		RigVersionEnum.TS2N.getName(),
		RigVersionEnum.TS2W.getName(),
		RigVersionEnum.TS2Studio.getName(),
		RigVersionEnum.TS3.getName(),
		RigVersionEnum.TS3V.getName(),
		RigVersionEnum.TS4N.getName(),
		RigVersionEnum.TS4W.getName(),
		RigVersionEnum.TS5.getName(),
	};

	/**
	 * Seven rig names, the V120 list without TS2Studio and TS5. Each name comes from
	 * RigVersionEnum.getName() when the class initializes.
	 */
	public static final String[] RIG_MODEL_VINTAGE = { 
		RigVersionEnum.TS1.getName(),
		RigVersionEnum.TS2N.getName(),
		RigVersionEnum.TS2W.getName(),
		RigVersionEnum.TS3.getName(),
		RigVersionEnum.TS3V.getName(),
		RigVersionEnum.TS4N.getName(),
		RigVersionEnum.TS4W.getName(),
	};

	public static final StringKey RIG = new StringKey("Rig");
	public static final StringKey IAX_SOURCE = new StringKey("IAx_Source");
	public static final StringKey CVD_SOURCE = new StringKey("CvD_Source");
	public static final StringKey M3D_MODE = new StringKey("M3D_Mode");

	public static final StringKey DISP_FLAGS = new StringKey("Disp_Flags");

	public static final StringKey METACOMP_SIGNS = new StringKey("MetaComp_Signs");
	public static final StringKey FMC = new StringKey("FMC");
	public static final StringKey IMC = new StringKey("IMC");
	public static final StringKey ZMC = new StringKey("ZMC");

	public static final StringKey LD_MEM = new StringKey("Ld_Mem");
	public static final StringKey SV_MEM = new StringKey("Sv_Mem");
	public static final StringKey IAX_MIN = new StringKey("IAx_Min");
	public static final StringKey IAX_MAX = new StringKey("IAx_Max");
	public static final StringKey CV_MIN = new StringKey("Cv_Min");

	public static final StringKey VARA = new StringKey("VarA");
	public static final StringKey VARB = new StringKey("VarB");
	public static final StringKey VARC = new StringKey("VarC");
	public static final StringKey VARD = new StringKey("VarD");
	public static final StringKey VARE = new StringKey("VarE");

	/**
	 * The key text is nine characters long, so a name written without the trailing space is a
	 * different string from the one this key holds.
	 */
	public static final StringKey IO_NULL = new StringKey("IO_NULL "); // there's a space at the end after IO_NULL
	public static final StringKey CVR_NULL = new StringKey("CVR_NULL");
	public static final StringKey CVL_NULL = new StringKey("CVL_NULL");

	public static final StringKey LENSDRV = new StringKey("LensDrv");
	public static final StringKey LENS = new StringKey("Lens");
	public static final StringKey F_SOURCE = new StringKey("F_Source");
	public static final StringKey I_SOURCE = new StringKey("I_Source");
	public static final StringKey Z_SOURCE = new StringKey("Z_Source");

	/**
	 * Lens names as associated with IDs 0-11
	 */
	public static final String[] LENS_SELECTION = {
		"Linear Test", // 0
		"Zeiss 6-24", // 1
		"Angenieux 5-61", // 2
		"Canon 22x7.6", // 3
		"CanonD22x7.6", // 4
		"Fujinon 15x7.3", // 5
		"Fujinon 6x18", // 6
		"Fujinon 5x7", // 7
		"Fujinon 22x7.8", // 8
		"Fujinon C 4x7.5", // 9
		"Fujinon C 4.8 ", // 10
		"User Defined", // 11
	};

	/**
	 * Indexed by the lens ID used in LENS_SELECTION. For a lens named as zoom ratio times focal
	 * length, the minimum is the focal length and LENS_ZMAX holds the product. Example: ID 5
	 * "Fujinon 15x7.3" gives 7.3 here and 7.3 * 15 = 109.5 in LENS_ZMAX. ID 4 runs from 15.2 to
	 * 334.4, twice ID 3's 7.6 to 167.2, and both spans are a ratio of 22.
	 */
	public static final double LENS_ZMIN[] = {
		0,		// 0
		6,		// 1
		5,		// 2
		7.6,	// 3
		15.2,	// 4
		7.3,	// 5
		18,		// 6
		7,		// 7
		7.8,	// 8
		7.5,	// 9
		4.8,	// 10
		0,		// 11 User Defined
	};

	/**
	 * Same indexing as LENS_ZMIN. Examples: ID 8 gives 7.8 * 22 = 171.6, ID 9 gives 7.5 * 4 = 30,
	 * and ID 2 takes its limits 5 and 61 straight from its name. ID 10 has equal minimum and
	 * maximum of 4.8, so its zoom span is zero.
	 */
	public static final double LENS_ZMAX[] = {
		655.35,		// 0
		24,			// 1
		61,			// 2
		167.2,		// 3
		334.4,		// 4
		109.5,		// 5
		108,		// 6
		35,			// 7
		171.6,		// 8
		30,			// 9
		4.8,		// 10
		655.35,		// 11 User Defined
	};

	/**
	 * Five motor names indexed from 0, with index 1 holding the "--" placeholder, so removing that
	 * entry would shift the three names after it down by one.
	 */
	public static final String[] LENS_MOTORS = {
		"Heden",
		"--",
		"Preston",
		"Vid Conf",
		"DigiPower"
	};

	/** Values are their positional index */
	public static final String[] M3D_MODE_SELECTION = {
		"Cv-trk-Io", // 0
		"Par", // 1
		"Angle", // 2
	};

	/** Values are their positional index */
	public static final String[] DISPLAY_MODE = {
		"Decimal", 
		"Fractions", 
		"Metric"
	};

	public static final StringKey LENSMO_DIRNS = new StringKey("LensMo_Dirns");
	public static final StringKey INP_DIRNS = new StringKey("Inp_Dirns");
	public static final StringKey FL_EP1 = new StringKey("FL_ep1");
	public static final StringKey FR_EP1 = new StringKey("FR_ep1");
	public static final StringKey FL_EP2 = new StringKey("FL_ep2");
	public static final StringKey FR_EP2 = new StringKey("FR_ep2");
	public static final StringKey IL_EP1 = new StringKey("IL_ep1");
	public static final StringKey IR_EP1 = new StringKey("IR_ep1");
	public static final StringKey IL_EP2 = new StringKey("IL_ep2");
	public static final StringKey IR_EP2 = new StringKey("IR_ep2");
	public static final StringKey ZL_EP1 = new StringKey("ZL_ep1");
	public static final StringKey ZR_EP1 = new StringKey("ZR_ep1");
	public static final StringKey ZL_EP2 = new StringKey("ZL_ep2");
	public static final StringKey ZR_EP2 = new StringKey("ZR_ep2");

	/**
	 * Low and high zoom limit keys, kept apart from the INP_Z_LOLIM and INP_Z_HILIM keys further
	 * down.
	 */
	public static final StringKey Z_LIM_LO = new StringKey("Z_Lim_Lo");
	public static final StringKey Z_LIM_HI = new StringKey("Z_Lim_Hi");

	public static final StringKey PRIORITY = new StringKey("PRIORITY");

	/**
	 * Ten tweak keys: IaR, CvR, CvL, Ht and Pi each come in a W and a T variant.
	 */
	public static final StringKey IAR_TWK_W = new StringKey("IaR_Twk_W");
	public static final StringKey CVR_TWK_W = new StringKey("CvR_Twk_W");
	public static final StringKey CVL_TWK_W = new StringKey("CvL_Twk_W");
	public static final StringKey IAR_TWK_T = new StringKey("IaR_Twk_T");
	public static final StringKey CVR_TWK_T = new StringKey("CvR_Twk_T");
	public static final StringKey CVL_TWK_T = new StringKey("CvL_Twk_T");
	public static final StringKey HT_TWK_W = new StringKey("Ht_Twk_W");
	public static final StringKey PI_TWK_W = new StringKey("Pi_Twk_W");
	public static final StringKey HT_TWK_T = new StringKey("Ht_Twk_T");
	public static final StringKey PI_TWK_T = new StringKey("Pi_Twk_T");

	/**
	 * A header key and two flag keys that come before the per-value META keys below.
	 */
	public static final StringKey META_HDR = new StringKey("META_HDR");
	public static final StringKey META_FLAGS_1 = new StringKey("META_FLAGS_1");
	public static final StringKey META_FLAGS_0 = new StringKey("META_FLAGS_0");

	/**
	 * One META key for each of focus, iris, zoom, IAx, CvD, battery volts and misc, ending with
	 * META_CK.
	 */
	public static final StringKey META_FOCUS = new StringKey("META_FOCUS");
	public static final StringKey META_IRIS = new StringKey("META_IRIS");
	public static final StringKey META_ZOOM = new StringKey("META_ZOOM");
	public static final StringKey META_IAX = new StringKey("META_IAX");
	public static final StringKey META_CVD = new StringKey("META_CVD");
	public static final StringKey META_BATTV = new StringKey("META_BATTV");
	public static final StringKey META_MISC = new StringKey("META_MISC");
	public static final StringKey META_CK = new StringKey("META_CK");

	/**
	 * The CTL group starts with two header keys, then per-axis keys and a flags key, and ends with
	 * CTL_CK.
	 */
	public static final StringKey CTL_HDR_1 = new StringKey("CTL_HDR_1");
	public static final StringKey CTL_HDR_2 = new StringKey("CTL_HDR_2");

	public static final StringKey CTL_FR = new StringKey("CTL_FR");
	public static final StringKey CTL_FL = new StringKey("CTL_FL");
	public static final StringKey CTL_IR = new StringKey("CTL_IR");
	public static final StringKey CTL_ZR = new StringKey("CTL_ZR");
	public static final StringKey CTL_ZL = new StringKey("CTL_ZL");
	public static final StringKey CTL_IL = new StringKey("CTL_IL");
	public static final StringKey CTL_CR = new StringKey("CTL_CR");
	public static final StringKey CTL_CL = new StringKey("CTL_CL");
	public static final StringKey CTL_AR = new StringKey("CTL_AR");
	public static final StringKey CTL_HPF = new StringKey("CTL_HPF");
	public static final StringKey CTL_HPR = new StringKey("CTL_HPR");
	public static final StringKey CTL_FLAGS1 = new StringKey("CTL_FLAGS1");
	public static final StringKey CTL_CK = new StringKey("CTL_CK");

	/**
	 * Input zoom limit keys, separate from the INP_HDR to INP_CK group that follows.
	 */
	public static final StringKey INP_Z_LOLIM = new StringKey("INP_Z_LOLIM");
	public static final StringKey INP_Z_HILIM = new StringKey("INP_Z_HILIM");

	/**
	 * The INP group runs from a header key through focus, iris, zoom, IAx, CvD, QC, flags and
	 * volts, and ends with INP_CK.
	 */
	public static final StringKey INP_HDR = new StringKey("INP_HDR");
	public static final StringKey INP_FOCUS = new StringKey("INP_FOCUS");
	public static final StringKey INP_IRIS = new StringKey("INP_IRIS");
	public static final StringKey INP_ZOOM = new StringKey("INP_ZOOM");
	public static final StringKey INP_IAX = new StringKey("INP_IAX");
	public static final StringKey INP_CVD = new StringKey("INP_CVD");
	public static final StringKey INP_QC = new StringKey("INP_QC");
	public static final StringKey INP_FLAGS = new StringKey("INP_FLAGS");
	public static final StringKey INP_VOLTS = new StringKey("INP_VOLTS");
	public static final StringKey INP_CK = new StringKey("INP_CK");

	/**
	 * Thirty-one input source names. The position of each name, 0 to 30, is its ID, with 0 meaning
	 * "None". The trailing comments give each index, so a new source belongs at the end to keep
	 * the earlier IDs where they are.
	 */
	public static final String[] INPUT_SOURCE = {
		"None", // 0
		"FIZ1-F", // 1
		"FIZ1-I", // 2
		"FIZ1-DMF", // 3

		"FIZ2-F", // 4
		"FIZ2-I", // 5
		"FIZ2-DMF", // 6
		"Cam-Lens", // 7
		"I_Pot", // 8

		"F_Pot", // 9
		"DMF", // 10
		"Joy1", // 11
		"Joy1_mid", // 12
		"Joy2", // 13

		"Joy2_mid", // 14
		"Joy3", // 15
		"Joy3_mid", // 16
		"EncWheel", // 17
		"PC", // 18

		"PS_J1_LR", // 19
		"PS_J1_UD", // 20
		"PS_J2_LR", // 21
		"PS_J2_UD", // 22
		"PS_P_LR", // 23

		"PS_P_UD", // 24
		"PS_L1R1", // 25
		"PS_L1L2", // 26
		"PS_L2R2", // 27
		"PS_R1R2", // 28
		"Fuj Zoom", // 29

		"Fuj Focus", // 30
	};

	/**
	 * Sixty-four names indexed by flash page number. Pages 0 to 15 are firmware, 16 and 17 user
	 * vars, 18 to 22 zoom LUTs, 23 and 24 flatness LUTs, and 25 and 26 the two-way zoom LUTs. For
	 * lens N, the focus, iris and zoom meta LUTs sit at pages 24 + 3N, 25 + 3N and 26 + 3N, so
	 * lens 11 uses 57, 58 and 59. The last four names begin with 3Ch to 3Fh, the hexadecimal form
	 * of their indexes 60 to 63.
	 */
	public static final String[] FLASH_PAGE_NAME = {
		"Firmware_00h",
		"Firmware_01h",
		"Firmware_02h",
		"Firmware_03h",
		"Firmware_04h",
		"Firmware_05h",
		"Firmware_06h",
		"Firmware_07h",
		"Firmware_08h",
		"Firmware_09h",
		"Firmware_0Ah",
		"Firmware_0Bh",
		"Firmware_0Ch",
		"Firmware_0Dh",
		"Firmware_0Eh",
		"Firmware_0Fh",
		"User Vars Mem 0-4",
		"User Vars Mem 5-9",
		"IAx (Frontrail) Zoom-Telecentic LUT",
		"CvR (Backrail) Zoom-Telecentic LUT",
		"CvL Zoom-Telecentic LUT",
		"H/P Front Zoom-Telecentic LUT",
		"H/P Rear Zoom-Telecentic LUT",
		"H/P Front (IAx Frontrail) Flatness LUT",
		"H/P Rear (CvR Backrail) Flatness LUT",
		"2way Zoom Backward LUT",
		"2way Zoom Forward LUT",
		"Focus Meta LUT, Lens 1 Zeiss 6-24",
		"Iris Meta LUT, Lens 1 Zeiss 6-24",
		"Zoom Meta LUT, Lens 1 Zeiss 6-24",
		"Focus Meta LUT, Lens 2 Angenieux 5-61",
		"Iris Meta LUT, Lens 2 Angenieux 5-61",
		"Zoom Meta LUT, Lens 2 Angenieux 5-61",
		"Focus Meta LUT, Lens 3 Canon 11x4.7",
		"Iris Meta LUT, Lens 3 Canon 11x4.7",
		"Zoom Meta LUT, Lens 3 Canon 11x4.7",
		"Focus Meta LUT, Lens 4 Canon 21x7.5",
		"Iris Meta LUT, Lens 4 Canon 21x7.5",
		"Zoom Meta LUT, Lens 4 Canon 21x7.5",
		"Focus Meta LUT, Lens 5 Fujinon 15x7.3",
		"Iris Meta LUT, Lens 5 Fujinon 15x7.3",
		"Zoom Meta LUT, Lens 5 Fujinon 15x7.3",
		"Focus Meta LUT, Lens 6 Fujinon 6x18",
		"Iris Meta LUT, Lens 6 Fujinon 6x18",
		"Zoom Meta LUT, Lens 6 Fujinon 6x18",
		"Focus Meta LUT, Lens 7 Fujinon 5x7",
		"Iris Meta LUT, Lens 7 Fujinon 5x7",
		"Zoom Meta LUT, Lens 7 Fujinon 5x7",
		"Focus Meta LUT, Lens 8 Fujinon 22x7.8",
		"Iris Meta LUT, Lens 8 Fujinon 22x7.8",
		"Zoom Meta LUT, Lens 8 Fujinon 22x7.8",
		"Focus Meta LUT, Lens 9 Fujin C 4x7.5",
		"Iris Meta LUT, Lens 9 Fujin C 4x7.5",
		"Zoom Meta LUT, Lens 9 Fujin C 4x7.5",
		"Focus Meta LUT, Lens 10 Fujin C 4.8",
		"Iris Meta LUT, Lens 10 Fujin C 4.8",
		"Zoom Meta LUT, Lens 10 Fujin C 4.8",
		"Focus Meta LUT, Lens 11 Lens 11 tbd",
		"Iris Meta LUT, Lens 11 Lens 11 tbd",
		"Zoom Meta LUT, Lens 11 Lens 11 tbd",
		"3Ch Defaults / Flash Repair",
		"3Dh Defaults / Flash Repair",
		"3Eh Bootstap Loader, Flash Routines",
		"3Fh Reserved By SI for debug microcode",
	};
}
