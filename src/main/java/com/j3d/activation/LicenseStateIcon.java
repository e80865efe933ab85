/*
 * Supplies the image shown for each license state; the six icons are loaded once, when the class
 * is initialized.
 */
package com.j3d.activation;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LicenseStateIcon
{
    /**
     * These paths have no leading slash, so they resolve relative to this class's package, under
     * com/j3d/activation/icons.
     */
    public static final ImageIcon INVALID = new ImageIcon(LicenseStateIcon.class.getResource("icons/licinvalid.png"));
    public static final ImageIcon EXPIRED = new ImageIcon(LicenseStateIcon.class.getResource("icons/licexpired.png"));
    public static final ImageIcon PENDING = new ImageIcon(LicenseStateIcon.class.getResource("icons/licpending.png"));
    public static final ImageIcon FUTURE = new ImageIcon(LicenseStateIcon.class.getResource("icons/licfuture.png"));
    public static final ImageIcon ACTIVE = new ImageIcon(LicenseStateIcon.class.getResource("icons/licok.png"));
    public static final ImageIcon UNKNOWN = new ImageIcon(LicenseStateIcon.class.getResource("icons/licunknown.png"));
    
    public static Icon getIcon(LicenseStateEnum state)
    {
        switch(state)
        {
            case INVALID: return INVALID;
            // DEACTIVATED has no icon of its own and shares the INVALID image.
            case DEACTIVATED: return INVALID;
            case EXPIRED: return EXPIRED;
            case PENDING: return PENDING;
            case FUTURE: return FUTURE;
            case ACTIVE: return ACTIVE;
            // UNKNOWN and any state not listed fall through to the unknown icon; a null state
            // throws NullPointerException at the switch.
            case UNKNOWN:
            default: return UNKNOWN;
        }
    }
}
