package zennotra.tb2basics;

import com.j3d.generics.version.M3Version;

/**
 * <h1>VersionInfo Interface Definition</h1>
 *
 * <p>
 * <i>VersionInfo</i> introduces only a version number which is accessible as a
 * string.<br>
 * It holds the program's version number in a single place.</p>
 */
public interface VersionInfo {

   static final String branch = "";

   /**
    * The text combines the base number with the mode markers found when the interface is first
    * loaded; switching modes later does not change it.
    */
   static final M3Version versionNumber = new M3Version("v3.1.180 " + GlobalSettings.getExperimentalFeatureString() + (GlobalSettings.isDeveloperMode() ? " <DEVELOPER MODE>" : "" ) + (GlobalSettings.isManufacturingMode() ? " <MANUFACTURING>" : ""));
   static final String versionDate = "2012-06-22";
   /**
    * Printed as the version followed by " - " and the date.
    */
   static final String versionText = "" + versionNumber + " - " + versionDate;

}
