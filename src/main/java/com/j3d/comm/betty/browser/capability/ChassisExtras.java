package com.j3d.comm.betty.browser.capability;

import java.util.regex.Pattern;

/**
 * An interface holding some constants usefull for chassis information
 * excerpted from the board.
 *
 */
public interface ChassisExtras
{
    /**
     * Regular expression pattern for the chassis information of
     * {@link com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorSip2}
     */
    public final static Pattern ChassisInfoPatternSip2 =
            Pattern.compile("(\\d)(.+)##(.*|\\s*)##0x(.+)");
    /** Property to post when a single blade has started rebooting */
    public final static String PROP_REBOOTING = "rebooting";
    /** Property to post when the whole chassis will reboot */
    public final static String PROP_REBOOTING_ALL = "rebootingall";
}
