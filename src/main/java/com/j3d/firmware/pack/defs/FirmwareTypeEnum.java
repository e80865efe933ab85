/*
 * Lists each firmware type and binds it to two values: the FirmwareFormatUtils format id that its
 * file should be detected as, and a default block size from FirmwareDefinition. Both values are
 * public final fields set once by the constructor, so callers can compare the format identified
 * for a file against a type's firmwareFormat. Several types share a format, so a detected format
 * alone can't pick out one type: the six tar types all share 10, and the many Intel hex types all
 * share 7.
 */
package com.j3d.firmware.pack.defs;

/**
 * Enum describing technical firmware types with their file format and
 * default block size.
 */
public enum FirmwareTypeEnum {

    /**
     * SIP_2x00_FPGA and SIP_2x00_FPGA_GEO share one block size but carry different format ids, 2
     * and 11.
     */
    SIP_2x00_PPC(FirmwareFormatUtils.FILE_FORMAT_PPC_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SIP_2X00_PPC),
    SIP_2x00_FPGA(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC2_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SIP_2X00_FPGA),
    SIP_2x00_Web(FirmwareFormatUtils.FILE_FORMAT_FLASHFILE_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SIP_2X00_WEB),
    /**
     * OP images use the XC3 format, which identifyDataHeader gives only to FPGA-headed files of
     * exactly 130952 bytes; the main FPGA type uses XC2, which is given at 7934348 bytes.
     */
    SIP_2x00_OP(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC3_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SIP_2X00_OP),
    SIP_2x00_FPGA_GEO(FirmwareFormatUtils.FILE_FORMAT_FPGA_GEO_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SIP_2X00_FPGA),

    /**
     * These six types share the tar format and block size 0, so neither field tells them apart.
     */
    SNU7800_WWW(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),
    SNU7800_FPGA(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),
    SNU7800_PROCESSOR(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),
    TWM7000_WWW(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),
    TWM7000_FPGA(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),
    TWM7000_PROCESSOR(FirmwareFormatUtils.FILE_FORMAT_TAR, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),

    /**
     * The only type with the UBI format.
     */
    SPG7000_PROCESSOR(FirmwareFormatUtils.FILE_FORMAT_UBI, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN),

    /**
     * Every Intel hex type uses the 7xxx block size, which is 0; identifyDataHeader reports this
     * format because the input is a SkipData, not from the file's content.
     */
    SPC7000_PROC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    SPC7000_LCD(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    SPC7000_INP(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    /**
     * The two display types have different formats, 9 and 8, each detected by its own header, and
     * both have block size 0.
     */
    SPC7000_DISPLAY_SCREENS(FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SPC_7000_DISPLAY_SCREENS), // binary screen data
    SPC7000_DISPLAY_REACH(FirmwareFormatUtils.FILE_FORMAT_REACH_UPG_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_SPC_7000_DISPLAY_REACH), // display firmware
    SPC7100_PROC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    SPC7100_INP(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    SPC7_USPC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2N_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2N_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2N_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2W_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2W_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2W_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2S_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2S_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS2S_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS3_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS3_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS3_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4N_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4N_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4N_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4W_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4W_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS4W_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS5_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS5_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    TS5_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    HELIX_MUXDEMUX(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    HELIX_MDR(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    HELIX_QC(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, FirmwareDefinition.FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051),
    /**
     * Fallback type; its format is the error id -2, so FirmwareFormatOk returns false for it.
     */
    Unknown(FirmwareFormatUtils.FILE_FORMAT_UNKNOWN, FirmwareDefinition.FW_DEF_BLOCK_SIZE_UNKNOWN);

    /**
     * Enum constructors are implicitly private, so these pairs can only be set in the constant
     * list above.
     */
    FirmwareTypeEnum(int firmwareFormat, int defaultBlockSize) {
        this.firmwareFormat = firmwareFormat;
        this.defaultBlockSize = defaultBlockSize;
    }

    /**
     * Read directly rather than through getters; each constant sets them once.
     */
    public final int firmwareFormat;
    public final int defaultBlockSize;
}
