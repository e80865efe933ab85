package com.j3d.comm.cmdPort.defs;

/**
 * Name/mode output for device descriptor
 * 
 * NOTE: can't define additional values coming from hardware
 */
public enum CmdPortDeviceDescriptorMode {
    Cal,
    Matte,
    Manager,
    Idle;
    
    /**
     * Case-insensitive name match. Any unrecognised mode falls back to Idle instead of failing.
     */
    public static CmdPortDeviceDescriptorMode getByString(String mode) {
        for (CmdPortDeviceDescriptorMode m : CmdPortDeviceDescriptorMode.values()) {
            // mode is dereferenced here, so a null argument throws rather than returning Idle.
            if (m.name().toLowerCase().equalsIgnoreCase(mode.toLowerCase())) {
                return m;
            }
        }
        // Idle doubles as the default for mode values this enum does not define.
        return Idle;
    }
}
