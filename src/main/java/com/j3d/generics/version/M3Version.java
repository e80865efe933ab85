package com.j3d.generics.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3Version implements Comparable<M3Version>
{
    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;
    private final String addition;
    
    
    
    public M3Version(int majorPart, int minorPart, int microPart)
    {
	this(majorPart, minorPart, microPart, "");
    }	
    
   /**
    * Creates version from parts.
    * @param majorPart 0-65535
    * @param minorPart 0-65535
    * @param microPart 0-65535
    */
    public M3Version(int majorPart, int minorPart, int microPart, String addition)
    {
	// Any part outside 0 to 65535 makes all three parts -1, marking the version invalid while
	// keeping the addition.
	if (       majorPart < 0 || majorPart > 0xffff
		|| minorPart < 0 || minorPart > 0xffff
		|| microPart < 0 || microPart > 0xffff )
	{
	    this.majorVersion = -1;
	    this.minorVersion = -1;
	    this.microVersion = -1;
	}
	else
	{
	    this.majorVersion = majorPart;
	    this.minorVersion = minorPart;
	    this.microVersion = microPart;
	}
	
	this.addition = addition;
    }

    
    /**
     * Parses version from String, e.g.:
     * <ul>
     * <li>v0.0.1
     * <li>1.0.1
     * <li>1.2
     * </ul>
     * 
     * Invalid versions (negative or too large components, parse errors or 
     * missing major or minor components) are marked invalid (<code>isValid()</code> returns false).
     * 
     * @see #isValid
     * 
     */
    public M3Version(String versionString)
    {
	int majorVer = -1, minorVer = -1, microVer = -1;
	String add = "";
	
	try
	{
	    // Accepts an optional v or V, major.minor, an optional .micro, then an optional addition
	    // after spaces or underscores, e.g. "v1.2.3_beta" gives 1, 2, 3 and "beta".
	    final Pattern versionPattern = Pattern.compile("(?:v|V)?(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:[\\s_]+(.*))?");
	    Matcher matcher = versionPattern.matcher(versionString);
	    
	    if (matcher.matches())
	    {
		String maj = matcher.group(1);
		String min = matcher.group(2);
		String mic = matcher.group(3);
		add = matcher.group(4);
		if (add == null)
		    add = "";
		majorVer = Integer.parseInt(maj);
		minorVer = Integer.parseInt(min);
		
		// A missing micro part becomes 0xFFFE, which is even, so "1.2" prints as "v1.2" and
		// compares equal to any even micro of 1.2.
		microVer = (mic != null) ? Integer.parseInt(mic) : 0xFFFE;
	    }	    
	}
	catch (NumberFormatException ex) { System.err.println("Number Format exception: "+versionString); }
	
	if ( (majorVer < 0 || majorVer > 0xffff)
	  || (minorVer < 0 || minorVer > 0xffff)
	  || (microVer < 0 || microVer > 0xffff) )
	{
	    majorVer = minorVer = microVer = -1;
	}
	
	this.majorVersion = majorVer;
	this.minorVersion = minorVer;
	this.microVersion = microVer;
	this.addition = add;
    }
       
   /**
    * A version is invalid when and only when it has major version -1.
    * This happens only if initialised with invalid values or unparseable
    * string.
    * 
    * @return true when version seems to be valid, false otherwise
    */
   public boolean isValid()
   {
       return (M3Version.this.getMajorVersion() != -1);
   }
   
   
    /**
     * @return major version, or -1 if invalid
     */
    public int getMajorVersion()
    {
	return majorVersion;
    }
    
    /**
    * @return minor version, or -1 if invalid
    */
    public int getMinorVersion()
    {
	return minorVersion;
    }
    
    /**
     * @return micro version, or -1 if invalid
     */
    public int getMicroVersion()
    {
	return microVersion;
    }
    
    public String getAddition()
    {
	return addition;
    }
    
   /**
    * Checks if version is a ghost;
    * @return True iff version is equal to v0.0.0
    */
    public boolean isGhost()
    {
	return (majorVersion == 0)
	    && (minorVersion == 0)
	    && (microVersion == 0);
    }


    @Override
    public String toString()
    {
        return getCompactString();
    }
    
    public String getCompactString()
    {
        // Even micro versions are hidden in the compact form, e.g. v1.2.4 prints "v1.2", while
        // v1.2.3 prints in full.
        return (0 == (microVersion & 1))
                    ? (addition.isEmpty()
                        ? "v" + majorVersion + "." + minorVersion
                        : "v" + majorVersion + "." + minorVersion + " " + addition )
                    : 
                    getFullString();
    }
    
    public String getFullString()
    {
        return (addition.isEmpty()
                    ? "v" + majorVersion + "." + minorVersion + "." + microVersion
                    : "v" + majorVersion + "." + minorVersion + "." + microVersion + " " + addition );
    }

   /**
    * 
    * @param other a version to compare with
    * @return True iff this version is strictly greater than other
    */
    public boolean isNewerThan(M3Version other)
    {
	return (this.compareTo(other) > 0);
    }
    
   /**
    * 
    * @param other a version to compare with
    * @return True iff this version is strictly smaller than other
    */
    public boolean isOlderThan(M3Version other)
    {
	return (this.compareTo(other) < 0);
    }
    
   /**
    * 
    * @param other a version to compare with
    * @return True iff this version is equal to other
    */
    public boolean isEqualTo(M3Version other)
    {
	return (this.compareTo(other) == 0);
    }
    
   /**
    * Compares version with a second version.
    * 
    * <ul>
    * <li>Invalid versions are smaller than valid ones.</li>
    * <li>Major,Minor,Micro are compared in this order.</li>
    * </ul>
    * 
    * @param other a version to compare with
    * @return -1 if this version is smaller, 0 if equal or 1 if other is smaller
    */
    @Override
    public int compareTo(M3Version other)
    {
	final int LESS = -1;
	final int EQUAL = 0;
	final int GREATER = 1;
	
	if (null == other) // other version is null: this version is larger
	    return GREATER;
	
	if (other == this)
	    return 0;
	
        // Invalid versions have major -1 and so sort below every valid version.
        if (majorVersion > other.majorVersion)
	    return GREATER;
        if (majorVersion < other.majorVersion)
	    return LESS;

        if (minorVersion > other.minorVersion)
	    return GREATER;
        if (minorVersion < other.minorVersion)
	    return LESS;

	// All even micro versions count as 0xFFFE; only odd micro versions are compared by value.
        final int thismicro = ((microVersion & 0x1) == 0) ? 0xFFFE : microVersion;
        final int othermicro = ((other.microVersion & 0x1) == 0) ? 0xFFFE : other.microVersion;
        
        if (thismicro > othermicro)
	    return GREATER;
        if (thismicro < othermicro)
	    return LESS;

	return EQUAL;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Uses the same even-micro mapping as compareTo so equal-comparing versions hash alike;
        // the addition is ignored.
        final int micro = ((microVersion & 0x1) == 0) ? 0xFFFE : microVersion;
        hash = 29 * hash + this.majorVersion;
        hash = 29 * hash + this.minorVersion;
        hash = 29 * hash + micro;
        
        return hash;
    }

   /**
    * 
    * @param o a version to compare with
    * @return true iff o is a M3Version object that compares equal to this one
    */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof M3Version)
        {
            // Equal versions compare equal, so they also hash alike; the addition is ignored.
            return (this.compareTo((M3Version) o) == 0);
        }
        return false;
    }  
}
