package com.j3d.firmware.update;

/**
 * Interface that informs visibly about progress statements of all equipment
 * receiving firmware updates.
 *
 */
public interface FirmwareUpdateProcessDisplayer
{
  /**
   * Set new firmware update progress value for yet unknown device.
   * @param connectionKey the connection key that identifies a betty device.
   * @param percentage percentage of completion (-1 => firmware update error).
   * @param msg only for information.
   */
  public void applyProgress(String connectionKey, Integer percentage, String msg);
}
