/*
 * Device descriptor modes, with a lenient string parser.
 */
package com.j3d.comm.cmdPort.defs;

public enum CmdPortDeviceDescriptorMode
{
    Cal,
    Matte,
    Idle;

    /**
     * Matches the name ignoring case and falls back to Idle for any unmatched string; a null mode
     * throws from toLowerCase.
     */
    public static CmdPortDeviceDescriptorMode getByString(String mode)
    {
        for (CmdPortDeviceDescriptorMode m : CmdPortDeviceDescriptorMode.values())
        {
            if (m.name().toLowerCase().equalsIgnoreCase(mode.toLowerCase()))
            {
                return m;
            }
        }
        return CmdPortDeviceDescriptorMode.Idle;
    }
}
