/*
 * Defines the mnemonic codes as shared string constants and declares no methods. A class can
 * implement the interface to use the names without qualifying them, or refer to them as
 * Mnemos.MNEMO_X. SIM_Connect does the latter with MNEMO_ERR when it turns a reply containing ';'
 * into an error Instruction. Almost every value is a three-character lowercase code whose letters
 * follow the constant's suffix; the two FIZAC entries are the only exceptions.
 */
package zennotra.tb2basics;

/* ##########################################################################
 * Abstraction of all mnemonics
 * ##########################################################################
 */
public interface Mnemos {
	
	/**
	 * Fields of an interface are implicitly public, static and final, so the modifiers here only
	 * restate that. Because each initializer is a string literal, each field is a compile-time
	 * constant. The compiler copies its value into every class that uses it, so changing a value
	 * means recompiling those classes as well, not just this one.
	 */
	final public static String MNEMO_DNM = "dnm";
	final public static String MNEMO_SLC = "slc";
	final public static String MNEMO_PBN = "pbn";
	final public static String MNEMO_PBC = "pbc";
	final public static String MNEMO_FMN = "fmn";
	final public static String MNEMO_FMX = "fmx";
	final public static String MNEMO_ZTH = "zth";
	final public static String MNEMO_PTH = "pth";
	final public static String MNEMO_PLX = "plx";
	final public static String MNEMO_PLY = "ply";
	final public static String MNEMO_BNO = "bno";
	final public static String MNEMO_MCT = "mct";
	final public static String MNEMO_MCP = "mcp";
	/**
	 * The mc* codes from here to mcz are contiguous, but mcm stands apart further down. Search by
	 * name rather than by position when checking whether a code already exists.
	 */
	final public static String MNEMO_MCH = "mch";
	final public static String MNEMO_MCA = "mca";
	final public static String MNEMO_MCB = "mcb";
	final public static String MNEMO_MCC = "mcc";
	final public static String MNEMO_MCL = "mcl";
	final public static String MNEMO_MCD = "mcd";
	final public static String MNEMO_MCS = "mcs";
	final public static String MNEMO_MCE = "mce";
	final public static String MNEMO_MCZ = "mcz";
	final public static String MNEMO_PLA = "pla";
	final public static String MNEMO_CPO = "cpo";
	final public static String MNEMO_CPL = "cpl";
	final public static String MNEMO_UPL = "upl";
	final public static String MNEMO_MCM = "mcm";
	final public static String MNEMO_RIG = "rig";
	final public static String MNEMO_RIV = "riv";
	final public static String MNEMO_SSZ = "ssz";
	final public static String MNEMO_PXP = "pxp";
	final public static String MNEMO_AF4 = "af4";
	final public static String MNEMO_ILR = "ilr";
	final public static String MNEMO_RIO = "rio";
	final public static String MNEMO_CDO = "cdo";
	final public static String MNEMO_CRO = "cro";
	final public static String MNEMO_ILO = "ilo";
	final public static String MNEMO_IRO = "iro";
	final public static String MNEMO_FCL = "fcl";
	final public static String MNEMO_FCR = "fcr";
	final public static String MNEMO_MSY = "msy";
	final public static String MNEMO_ZCM = "zcm";
	final public static String MNEMO_ZCD = "zcd";
	final public static String MNEMO_ZCS = "zcs";
	final public static String MNEMO_ZCR = "zcr";
	final public static String MNEMO_ZCI = "zci";
	final public static String MNEMO_ZCT = "zct";
	final public static String MNEMO_CZO = "czo";
	/**
	 * From here to gqe the g* codes come in triples: one gm? code followed by the ?w and ?e
	 * variants of the same middle letter, as in gmy, gyw, gye. New codes of this family would keep
	 * that three-line pattern.
	 */
	final public static String MNEMO_GMY = "gmy";
	final public static String MNEMO_GYW = "gyw";
	final public static String MNEMO_GYE = "gye";
	final public static String MNEMO_GMZ = "gmz";
	final public static String MNEMO_GZW = "gzw";
	final public static String MNEMO_GZE = "gze";
	final public static String MNEMO_GMR = "gmr";
	final public static String MNEMO_GRW = "grw";
	final public static String MNEMO_GRE = "gre";
	final public static String MNEMO_GMV = "gmv";
	final public static String MNEMO_GVW = "gvw";
	final public static String MNEMO_GVE = "gve";
	final public static String MNEMO_GMQ = "gmq";
	final public static String MNEMO_GQW = "gqw";
	final public static String MNEMO_GQE = "gqe";
	final public static String MNEMO_SZY = "szy";
	/**
	 * From crv through scw the codes again form triples sharing a two-letter stem, each ending in
	 * v, e and w, such as crv, cre, crw and oyv, oye, oyw.
	 */
	final public static String MNEMO_CRV = "crv";
	final public static String MNEMO_CRE = "cre";
	final public static String MNEMO_CRW = "crw";
	final public static String MNEMO_OYV = "oyv";
	final public static String MNEMO_OYE = "oye";
	final public static String MNEMO_OYW = "oyw";
	final public static String MNEMO_OCV = "ocv";
	final public static String MNEMO_OCE = "oce";
	final public static String MNEMO_OCW = "ocw";
	final public static String MNEMO_SYV = "syv";
	final public static String MNEMO_SYE = "sye";
	final public static String MNEMO_SYW = "syw";
	final public static String MNEMO_SCV = "scv";
	final public static String MNEMO_SCE = "sce";
	final public static String MNEMO_SCW = "scw";
	final public static String MNEMO_DNY = "dny";
	final public static String MNEMO_DFY = "dfy";
	final public static String MNEMO_DNR = "dnr";
	final public static String MNEMO_DFR = "dfr";
	final public static String MNEMO_DRW = "drw";
	final public static String MNEMO_DRE = "dre";
	final public static String MNEMO_DNC = "dnc";
	final public static String MNEMO_DFC = "dfc";
	final public static String MNEMO_DRC = "drc";
	final public static String MNEMO_DPC = "dpc";
	final public static String MNEMO_BAR = "bar";
	final public static String MNEMO_RAC = "rac";
	final public static String MNEMO_SZX = "szx";
	final public static String MNEMO_DPM = "dpm";
	final public static String MNEMO_PPC = "ppc";
	final public static String MNEMO_SYS = "sys";
	/**
	 * SIM_Connect pairs this mnemonic with the integer that follows ';' in a reply, parsed by
	 * Integer.decode. For example, a reply ending in ";0x1F" becomes an Instruction with mnemonic
	 * "err" and value 31, and one ending in ";12" becomes value 12.
	 */
	final public static String MNEMO_ERR = "err";
	final public static String MNEMO_FMR = "fmr";
	final public static String MNEMO_FMW = "fmw";
	final public static String MNEMO_FME = "fme";
	final public static String MNEMO_FAL = "fal";
	final public static String MNEMO_CRL = "crl";
	final public static String MNEMO_IVL = "ivl";
	final public static String MNEMO_FAR = "far";
	final public static String MNEMO_CRR = "crr";
	final public static String MNEMO_IVR = "ivr";
	final public static String MNEMO_SFT = "sft";
	final public static String MNEMO_OSM = "osm";
	/**
	 * Unlike the plain codes, this value includes the enclosing brackets, the '?' and a space.
	 * Code that matches it with equals must use exactly this form; the bare "met" below will not
	 * match it.
	 */
	final public static String MNEMO_MET_FIZAC = "[?met FIZAC]";
	/**
	 * The space and the mixed case make this value differ both from MNEMO_MET and from the
	 * bracketed variant above. It is a separate literal, not derived from either of them.
	 */
	final public static String MNEMO_MET_FIZACbt = "met FIZACbt";
	final public static String MNEMO_MET = "met";
	final public static String MNEMO_GSM = "gsm";
	final public static String MNEMO_GST = "gst";
	final public static String MNEMO_GSC = "gsc";
	final public static String MNEMO_LED = "led";
	final public static String MNEMO_PHD = "phd";
	final public static String MNEMO_AMB = "amb";
	final public static String MNEMO_DIE = "die";
	final public static String MNEMO_UPT = "upt";
	final public static String MNEMO_VER = "ver";
	final public static String MNEMO_VNR = "vnr";
	final public static String MNEMO_SHM = "shm";
	final public static String MNEMO_VCE = "vce";
	final public static String MNEMO_OVG = "ovg";
	final public static String MNEMO_IPM = "ipm";
	final public static String MNEMO_DMX = "dmx";
	final public static String MNEMO_CMX = "cmx";
	final public static String MNEMO_SMX = "smx";
	final public static String MNEMO_OVL = "ovl";
	final public static String MNEMO_OVA = "ova";
	final public static String MNEMO_MDP = "mdp";
	final public static String MNEMO_OVR = "ovr";
	final public static String MNEMO_VLF = "vlf";
	final public static String MNEMO_VLS = "vls";
	final public static String MNEMO_ISW = "isw";
	final public static String MNEMO_SMM = "smm";
	final public static String MNEMO_SDR = "sdr";
	final public static String MNEMO_SDL = "sdl";
	final public static String MNEMO_SDM = "sdm";
	final public static String MNEMO_DMM = "dmm";
	final public static String MNEMO_DVI = "dvi";
	final public static String MNEMO_ACE = "ace";
	final public static String MNEMO_ACL = "acl";
	/**
	 * A few codes contain a digit (ai1, an2 and the af1 to af4 group, split between here and the
	 * af4 entry near the top), so code must not assume a mnemonic is made of letters only.
	 */
	final public static String MNEMO_AI1 = "ai1";
	final public static String MNEMO_ACF = "acf";
	final public static String MNEMO_ACN = "acn";
	final public static String MNEMO_AWF = "awf";
	final public static String MNEMO_AWN = "awn";
	final public static String MNEMO_ADF = "adf";
	final public static String MNEMO_ADN = "adn";
	final public static String MNEMO_AOF = "aof";
	final public static String MNEMO_AON = "aon";
	final public static String MNEMO_AOE = "aoe";
	final public static String MNEMO_AIO = "aio";
	final public static String MNEMO_AFI = "afi";
	final public static String MNEMO_AZF = "azf";
	final public static String MNEMO_ANL = "anl";
	final public static String MNEMO_AN2 = "an2";
	final public static String MNEMO_ANS = "ans";
	final public static String MNEMO_AF3 = "af3";
	final public static String MNEMO_AHC = "ahc";
	final public static String MNEMO_AHH = "ahh";
	final public static String MNEMO_AIT = "ait";
	final public static String MNEMO_AFF = "aff";
	final public static String MNEMO_AFB = "afb";
	final public static String MNEMO_AF2 = "af2";
	final public static String MNEMO_AF1 = "af1";
	final public static String MNEMO_RCU = "rcu";
	final public static String MNEMO_RCD = "rcd";
	final public static String MNEMO_GLL = "gll";
	final public static String MNEMO_GLI = "gli";
	final public static String MNEMO_GLE = "gle";
	final public static String MNEMO_GLA = "gla";
	final public static String MNEMO_GLB = "glb";
	final public static String MNEMO_GLC = "glc";
	final public static String MNEMO_GLS = "gls";
	final public static String MNEMO_RLI = "rli";
	final public static String MNEMO_LLI = "lli";
	final public static String MNEMO_LNM = "lnm";
	final public static String MNEMO_LDX = "ldx";
	final public static String MNEMO_LNA = "lna";
	final public static String MNEMO_HPE = "hpe";
	final public static String MNEMO_HPV = "hpv";
	final public static String MNEMO_VPE = "vpe";
	final public static String MNEMO_VPR = "vpr";
	final public static String MNEMO_LSA = "lsa";
	final public static String MNEMO_LPI = "lpi";
	final public static String MNEMO_LPT = "lpt";
	final public static String MNEMO_LAI = "lai";
	final public static String MNEMO_LAT = "lat";
	final public static String MNEMO_LEI = "lei";
	final public static String MNEMO_LET = "let";
	final public static String MNEMO_FCD = "fcd";
	final public static String MNEMO_PLN = "pln";
	final public static String MNEMO_PSN = "psn";
	final public static String MNEMO_LDP = "ldp";
	final public static String MNEMO_STP = "stp";
	final public static String MNEMO_RES = "res";
	/**
	 * This is the last constant. New mnemonics appended after it need a unique constant name,
	 * since a second field with the same name in this interface does not compile.
	 */
	final public static String MNEMO_MSG = "msg"; 

}
