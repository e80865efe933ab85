/*
 * Maps each legacy type id onto one or more current FirmwareTypeEnum values by holding one
 * translator per constant; translateType passes that translator the constant itself and a file
 * name. Most constants use the default translator, which returns a fixed array.
 */
package com.j3d.firmware.pack.defs;

/**
 * Migration utility enum that maps legacy logConfiguration type identifiers
 * onto FirmwareTypeEnum values.
 */
public enum LegacyFirmwareTypeEnum {
    Unknown(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.Unknown)),
    SIP_2x00_PPC(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SIP_2x00_PPC)),
    SIP_2x00_FPGA(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SIP_2x00_FPGA)),
    SIP_2x00_Web(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SIP_2x00_Web)),
    SIP_2x00_OP(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SIP_2x00_OP)),
    
    SNU7800_WWW(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SNU7800_WWW)),
    SNU7800_FPGA(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SNU7800_FPGA)),
    SNU7800_PROCESSOR(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SNU7800_PROCESSOR)),
    TWM7000_WWW(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.TWM7000_WWW)),
    TWM7000_FPGA(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.TWM7000_FPGA)),
    TWM7000_PROCESSOR(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.TWM7000_PROCESSOR)),
    
    SPG7000_PROCESSOR(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SPG7000_PROCESSOR)),
    
    /**
     * One legacy id covers both the 7000 and 7100 variants, so the result holds two types and
     * callers must handle arrays longer than one.
     */
    SPC7xxx_PROC(new DefaultLegacyFirmwareTypeTranslator(new FirmwareTypeEnum[]{ 
                FirmwareTypeEnum.SPC7000_PROC, 
                FirmwareTypeEnum.SPC7100_PROC })),
    SPC7xxx_LCD(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SPC7000_LCD)),
    SPC7xxx_INP(new DefaultLegacyFirmwareTypeTranslator(new FirmwareTypeEnum[]{ 
                FirmwareTypeEnum.SPC7000_INP, 
                FirmwareTypeEnum.SPC7100_INP })),
    SPC7xxx_USPC(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SPC7_USPC)),
    
    SPC7xxx_DISPLAY_SCREENS(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SPC7000_DISPLAY_SCREENS)),
    SPC7xxx_DISPLAY_REACH(new DefaultLegacyFirmwareTypeTranslator(FirmwareTypeEnum.SPC7000_DISPLAY_REACH)),
    
    /**
     * The three rig entries share one translator class and are told apart only by the constant
     * passed to translateType, together with the file name.
     */
    MRCU7xxx_MUXDEMUX(new RigFirmwareTypeTranslator()),
    MRCU7xxx_MDR(new RigFirmwareTypeTranslator()),
    MRCU7xxx_QC(new RigFirmwareTypeTranslator());

    private final LegacyFirmwareTypeTranslator translator;
    
    private LegacyFirmwareTypeEnum(LegacyFirmwareTypeTranslator translator) {
        this.translator = translator;
    }
    
    /**
     * Delegates to this constant's translator and passes the constant along; the default
     * translator ignores both the constant and the file name.
     */
    public FirmwareTypeEnum[] translateType(String fileName) {
        return translator.translateType(this, fileName);
    }
}
