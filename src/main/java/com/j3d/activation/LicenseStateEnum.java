/*
 * Maps integer license state codes from -1 to 5 to named states, and returns UNKNOWN for any code
 * that matches none of them.
 */
package com.j3d.activation;

public enum LicenseStateEnum
{
    UNKNOWN(-1), INVALID(0), DEACTIVATED(1), EXPIRED(2), FUTURE(3), PENDING(4), ACTIVE(5);
    
    public final int val;

    private LicenseStateEnum(int val)
    {
        this.val = val;
    }
    
    public int val() { return val; }
    
    public static LicenseStateEnum fromInt(int val)
    {
        for (LicenseStateEnum state : values())
        {
            if (state.val == val)
            {
                return state;
            }
        }
        return UNKNOWN;
    }
    
}
