package com.j3d.os;

/**
 * Utility class to provide information about the operation system the Java program runs on
 */
public class OS {
  public static final String fileDialogForDirectories = "apple.awt.fileDialogForDirectories";

  public static final boolean isMac;
  public static final boolean isWindows;
  public static final boolean isWindows2000;
  public static final boolean isWindowsXP;
  public static final boolean isWindowsVista;
  public static final boolean isWindows7;
  public static final boolean isSolaris;
  public static final boolean isLinux;
  public static final boolean isFreeBSD;
  public static final boolean isHPUX;

  static {
    boolean is_Mac = false;
    boolean is_Windows = false;
    boolean is_Windows2000 = false;
    boolean is_WindowsXP = false;
    boolean is_WindowsVista = false;
    boolean is_Windows7 = false;
    boolean is_Solaris = false;
    boolean is_Linux = false;
    boolean is_FreeBSD = false;
    boolean is_HPUX = false;

    // If reading the property throws SecurityException, the catch below leaves every flag false.
    String os = System.getProperty("os.name");
    try {
      // The Mac OS returns "Mac OS X"
      is_Mac = os.contains("Mac");
      // Windows returns Windows followed by the version, e.g.
      // "Windows 7"
      // "Windows Vista"
      // "Windows XP"
      // "Windows 2003"
      // "Windows 2000"
      is_Windows = os.contains("Windows");
      is_Windows2000 = is_Windows && os.contains("2000");
      is_WindowsXP = is_Windows && os.contains("XP");
      is_WindowsVista = is_Windows && os.contains("Vista");
      // Matches any Windows name containing the digit 7, not just Windows 7.
      is_Windows7 = is_Windows && os.contains("7");
      // On Solaris it is Solaris
      is_Solaris = os.contains("Solaris");
      // On Linux it is Linux 
      is_Linux = os.contains("Linux");
      // On FreeBSD probably "FreeBSD"
      is_FreeBSD = os.contains("FreeBSD");
      // On HP-UX it is HP UX
      is_HPUX = os.contains("HP UX");
    } catch (SecurityException e) {
      // The flags are still assigned below after this, so class loading does not fail.
      System.err.println("Can not read system property:" + e);
    }

    // Each final field is assigned exactly once, after the try, so the assignments stay outside
    // the catch path.
    isMac = is_Mac;
    isWindows = is_Windows;
    // The extra is_Windows check repeats the test already made inside the try, so the result is
    // unchanged.
    isWindows2000 = is_Windows && is_Windows2000;
    isWindowsXP = is_Windows && is_WindowsXP;
    isWindowsVista = is_Windows && is_WindowsVista;
    isWindows7 = is_Windows && is_Windows7;
    isSolaris = is_Solaris;
    isLinux = is_Linux;
    isFreeBSD = is_FreeBSD;
    isHPUX = is_HPUX;
  }
}
