/*
 * Declares the application's fixed name and version constants, combining them into the version
 * text and the window title string.
 */
package tsx.luts;

import com.j3d.generics.version.M3Version;

/**
 * Applications can implement this interface to declare there version information.
 */
public interface VersionInfoLutUploader
{
    public static final String appName      = "Lut Uploader";
    public static final M3Version versionNumber = new M3Version("v1.0.0");
    public static final String versionDate  = "2012-06-20*";
    public static final String versionText  = versionNumber + " - " + versionDate;
    public static final String winTitle     = appName + " - " + versionNumber;
}
