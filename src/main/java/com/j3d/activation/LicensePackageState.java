/*
 * Holds a license package, its state and the remaining time in hours, parsed from a
 * colon-separated status string. Both constructors start from setUnknown, so an object whose
 * string fails to decode reports UNKNOWN package and state with zero hours.
 */
package com.j3d.activation;

public final class LicensePackageState
{
    private LicensePackageEnum pkg;
    private LicenseStateEnum state;
    /**
     * Remaining days and hours from the status string folded into a single hour count; zero while
     * the state is unknown.
     */
    private int remainingHours;
    
    public LicensePackageState()
    {
        setUnknown();
    }
    
    public LicensePackageState(String stringstate)
    {
        this();
        fromString(stringstate);
    }
    
    public void setUnknown()
    {
        pkg = LicensePackageEnum.UNKNOWN;
        state = LicenseStateEnum.UNKNOWN;
        remainingHours = 0;
    }
    
    /**
     * String is expected to have the following format: 
     * 
     *      PkgID:StateInt:RemainingDays:RemainingHours
     * 
     * Each part is parsed with {@link Integer#decode(String)}. If the string
     * cannot be decoded the current state is left unchanged.
     * @param stringstate 
     */
    public void fromString(String stringstate)
    {
        try 
        {
            String[] info = stringstate.split(":");
            LicensePackageEnum pkg_id = LicensePackageEnum.fromInt(Integer.decode(info[0]));
            LicenseStateEnum pkg_state = LicenseStateEnum.fromInt(Integer.decode(info[1]));
            int days = Integer.decode(info[2]);
            int hours = Integer.decode(info[3]);
            // Fields are assigned only after all four parts decode, so a null string, a string
            // with fewer than four parts or a bad number never leaves a half-updated state; for
            // example "0x2:5:1:6" gives state ACTIVE and 24*1+6 = 30 hours.
            pkg = pkg_id;
            state = pkg_state;
            remainingHours = 24*days + hours;
        } catch (Throwable t)
        {
            System.err.println("Error decoding "+stringstate);
        }
    }
    
    public LicensePackageEnum getPkg()
    {
        return pkg;
    }

    public int getRemainingHours()
    {
        return remainingHours;
    }

    public LicenseStateEnum getState()
    {
        return state;
    }
}
