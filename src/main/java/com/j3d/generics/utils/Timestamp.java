package com.j3d.generics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps as text.
 */
public class Timestamp
{
  /**
   * @return the current local time formatted as "yyyy-MM-dd HH:mm:ss"
   */
  public static String getCurrentF()
  {
    // Each call builds its own formatter, because a SimpleDateFormat instance must not be shared
    // across threads. The JVM default time zone applies.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }
}
