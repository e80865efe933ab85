package com.j3d.comm.paramaccess;

/**
 * Command codes and messages for parameter commands.
 * Tailored for use with DaisyFieldMap-subclasses
 * @see com.j3d.comm.paramaccess.DaisyFieldMap
 * @see #CMD_REBOOT
 * @see #CMD_PARAM_LOAD
 * @see #CMD_PARAM_STORE
 */
public interface Commands
{
    /**
     * command to reboot the target hardware.
     */
    public static final int CMD_REBOOT = 0x00;

    /**
     * command to load parameters form eeprom.
     */
    public static final int CMD_PARAM_LOAD = 0x01;

    /**
     * command to permanently store the current parameters to eeprom.
     */
    public static final int CMD_PARAM_STORE = 0x02;

    /**
     * command to reset all parameters to default values.
     */
    public static final int CMD_PARAM_RESET = 0x03;

    /**
     * command to reset all user-settable Limit Switch parameters
     * to their factory default values.
     */
    public static final int CMD_LSW_PARAM_RESET = 0x13;


    /**
     * Reboot.
     */
    public static final String CMD_REBOOT_MSG =  "reboot";

    /**
     * Load parameters.
     */
    public static final String CMD_LOAD_MSG   =  "load parameters";

    /**
     * Store parameters.
     */
    public static final String CMD_STORE_MSG  =  "store parameters";

    /**
     * Reset parameters.
     */
    public static final String CMD_RESET_MSG  =  "reset parameters";

    /**
     * Reset Limit Switches
     */
    public static final String CMD_LSW_RESET_MSG = "reset limit switches";
}
