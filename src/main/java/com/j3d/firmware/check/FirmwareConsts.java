package com.j3d.firmware.check;

/**
 * Constant used in browser for messages or properties.
 */
public interface FirmwareConsts
{

  /**
   * Property name passed to firePropChange whenever a result's usage state changes.
   */
  String PropertyNewFirmwareUsageState="New firmware usage state";

}//interface FirmwareConsts
