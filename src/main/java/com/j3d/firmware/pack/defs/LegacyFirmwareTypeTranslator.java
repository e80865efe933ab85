/*
 * Maps a legacy type and file name to current firmware types.
 */
package com.j3d.firmware.pack.defs;

public interface LegacyFirmwareTypeTranslator {
    public FirmwareTypeEnum[] translateType(LegacyFirmwareTypeEnum legacyType, String fileName);
}
