/*
 * Legacy type translator that ignores both of its arguments and returns the type array it was
 * given at construction.
 */
package com.j3d.firmware.pack.defs;

public class DefaultLegacyFirmwareTypeTranslator implements LegacyFirmwareTypeTranslator
{
    private final FirmwareTypeEnum[] correspondingTypes;

    public DefaultLegacyFirmwareTypeTranslator (FirmwareTypeEnum[] correspondingTypes)
    {
        this.correspondingTypes = correspondingTypes;
    }

    public DefaultLegacyFirmwareTypeTranslator (FirmwareTypeEnum correspondingType)
    {
        correspondingTypes = new FirmwareTypeEnum[]{correspondingType};
    }

    @Override
    public FirmwareTypeEnum[] translateType(LegacyFirmwareTypeEnum legacyType, String fileName)
    {
        // Returns the stored array itself, so a caller that writes into it changes every later
        // result.
        return correspondingTypes;
    }
}
