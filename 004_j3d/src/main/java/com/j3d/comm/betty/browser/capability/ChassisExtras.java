package com.j3d.comm.betty.browser.capability;

import java.util.regex.Pattern;

/**
 * Umbrella interface for chassis extras.
 * 
 * <p>
 * Currently only stores ChassisInfo regex constant;
 *
 * 
 */
public interface ChassisExtras {
    
    /**
     * Four groups: a single digit, the rest up to "##", the text between the "##" pairs, and the
     * part after "0x".
     */
    public static final Pattern ChassisInfoPatternSip2 = Pattern.compile("(\\d)(.+)##(.*|\\s*)##0x(.+)");
    
}
