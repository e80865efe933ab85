package com.j3d.generics.utils;

import com.j3d.os.OS;

/**
 * What the platform the program runs on can do.
 */
public class SystemInfo
{
  /** @return true if Windows programs (.exe) can be started, i.e. the OS is Windows */
  public static boolean canRunWindowsExecutables()
  {
    // Both answers come from the same flag, so they are always equal.
    return OS.isWindows;
  }

  /** @return true if Windows libraries (.dll) can be loaded, i.e. the OS is Windows */
  public static boolean canLoadWindowsDlls()
  {
    return OS.isWindows;
  }
}
