/*
 * Maps integer package codes to named packages with display names; fromInt searches the constants
 * in order and returns UNKNOWN for any code without a match, e.g. 7.
 */
package com.j3d.activation;

public enum LicensePackageEnum 
{
    UNKNOWN    (-1, "Unknown"),
    INTELLEMATCH(0, "IntelleMatch"),
    SELTEVAN  (1, "SelteVan"),
    INTELLECAL  (2, "IntelleCal"),
    INTELLEMATTE(3, "IntelleMatte");
    
    public final int val;
    public final String fullname;
    
    private LicensePackageEnum(final int val, final String fullname)
    {
        this.val = val;
        this.fullname = fullname;
    }
    
    /**
     * @return the value of this
     */
    public int val()
    {
        return this.val;
    }
    
    public String fullname()
    {
        return this.fullname;
    }
    
    public static LicensePackageEnum fromInt(final int val)
    {
        for(final LicensePackageEnum pkg : values())
            if(pkg.val == val) return pkg;
        return LicensePackageEnum.UNKNOWN;
    }
}
