/*
 * Maps a legacy MRCU7xxx firmware type onto the rig-specific current firmware type, picking the
 * rig from a substring of the firmware file name. translateType first chooses one of eight
 * three-entry tables by testing the name for rig tokens in a fixed order. It then indexes that
 * table by legacy type. The result is a one-element array, or null when no token matches or the
 * legacy type is not one of the three MRCU7xxx kinds.
 */
package com.j3d.firmware.pack.defs;

/**
 * This class translates <code>LegacyFirmwareTypeEnum</code> instances into
 * the current <code>FirmwareTypeEnum</code> with respect to the particular rig
 * the firmware is meant for, as given by the firmware file name.
 *
 */
public class RigFirmwareTypeTranslator implements LegacyFirmwareTypeTranslator {
    
    /**
     * Every table keeps the order MUXDEMUX, MDR, QC at indexes 0, 1, 2, which the switch in
     * translateType relies on, so a new rig table must follow it.
     */
    private static final FirmwareTypeEnum TS2N_TYPES[] = {
        FirmwareTypeEnum.TS2N_MUXDEMUX,
        FirmwareTypeEnum.TS2N_MDR,
        FirmwareTypeEnum.TS2N_QC
    };
    private static final FirmwareTypeEnum TS2W_TYPES[] = {
        FirmwareTypeEnum.TS2W_MUXDEMUX,
        FirmwareTypeEnum.TS2W_MDR,
        FirmwareTypeEnum.TS2W_QC
    };
    private static final FirmwareTypeEnum TS2S_TYPES[] = {
        FirmwareTypeEnum.TS2S_MUXDEMUX,
        FirmwareTypeEnum.TS2S_MDR,
        FirmwareTypeEnum.TS2S_QC
    };
    
    private static final FirmwareTypeEnum TS3_TYPES[] = {
        FirmwareTypeEnum.TS3_MUXDEMUX,
        FirmwareTypeEnum.TS3_MDR,
        FirmwareTypeEnum.TS3_QC
    };
    
    private static final FirmwareTypeEnum TS4N_TYPES[] = {
        FirmwareTypeEnum.TS4N_MUXDEMUX,
        FirmwareTypeEnum.TS4N_MDR,
        FirmwareTypeEnum.TS4N_QC
    };
    private static final FirmwareTypeEnum TS4W_TYPES[] = {
        FirmwareTypeEnum.TS4W_MUXDEMUX,
        FirmwareTypeEnum.TS4W_MDR,
        FirmwareTypeEnum.TS4W_QC
    };
    
    private static final FirmwareTypeEnum TS5_TYPES[] = {
        FirmwareTypeEnum.TS5_MUXDEMUX,
        FirmwareTypeEnum.TS5_MDR,
        FirmwareTypeEnum.TS5_QC
    };
    
    private static final FirmwareTypeEnum HELIX_TYPES[] = {
        FirmwareTypeEnum.HELIX_MUXDEMUX,
        FirmwareTypeEnum.HELIX_MDR,
        FirmwareTypeEnum.HELIX_QC
    };
    
    @Override
    public FirmwareTypeEnum[] translateType(LegacyFirmwareTypeEnum legacyType, String fileName) {
        FirmwareTypeEnum types[] = null;
        FirmwareTypeEnum selection = null;
        
        // The first matching token wins, so the order of these tests decides the rig when a name
        // holds more than one token. A null fileName throws NullPointerException here.
        if( fileName.contains("TS_2_NARROW") ) {
            types = TS2N_TYPES;
        }
        else if( fileName.contains("TS_2_WIDE") ) {
            types = TS2W_TYPES;
        }
        else if( fileName.contains("TS_2_STUDIO") ) {
            types = TS2S_TYPES;
        }
        else if( fileName.contains("TS_3") ) {
            types = TS3_TYPES;
        }
        else if( fileName.contains("TS_4_NARROW") ) {
            types = TS4N_TYPES;
        }
        else if( fileName.contains("TS_4_WIDE") ) {
            types = TS4W_TYPES;
        }
        else if( fileName.contains("TS_5") ) {
            types = TS5_TYPES;
        }
        else if( fileName.contains("HELIX") ) {
            types = HELIX_TYPES;
        }
        
        if( types != null ) {
            // A null legacyType throws NullPointerException only when a rig table was found. For
            // example, "TS_4_WIDE" with MRCU7xxx_MDR selects TS4W_TYPES[1], TS4W_MDR.
            switch( legacyType ) {
                case MRCU7xxx_MUXDEMUX:
                    selection = types[0];
                    break;
                case MRCU7xxx_MDR:
                    selection = types[1];
                    break;
                case MRCU7xxx_QC:
                    selection = types[2];
                    break;
                // Any other legacy type leaves selection null, so the method returns null even
                // though the rig was recognised.
                default:
                    break;
            }
        }
        
        if( selection != null) {
            return new FirmwareTypeEnum[] { selection };
        }
        
        return null;
    }
    
}
