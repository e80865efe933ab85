/*
 * Represents one firmware unit inside a Betty 2 device, keyed by the device key plus its version
 * extra key. Geocorrect FPGA firmware is offered only when the processor unit reports a version of
 * at least v3.1.1. Before any unit update, a fixed CoLa command is sent through the owning device.
 */
package com.j3d.comm.betty.browser;

import com.j3d.comm.utils.UnexpectedDescriptorException;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unit descriptor for units of a Betty 2 device (Series >= 2000).
 */
public class TeeBeeTwoUnitDescriptor extends BettyUnitDescriptor{

  /**
   * Sent by preUpdateOperations through the owning device's sendCola; its boolean result is passed
   * on.
   */
  private static final String PRE_UPDATE_COLA_COMMAND = "[%uwf2]";

  public TeeBeeTwoUnitDescriptor(TextLogger logger, TeeBeeTwoDeviceDescriptor teeBeeTwo, String humanReadableName, String bettyExtraVersionKey, FirmwareTypeEnum firmwareType) {
    super(logger,teeBeeTwo,humanReadableName,  bettyExtraVersionKey, firmwareType);
  }

   /**@return TeeBeeTwo device, to simplify the extraction
    * @throws UnexpectedDescriptorException will be thrown if the device or containing descriptor is
    *            not of the expected type. This is fatal
    */
  public TeeBeeTwoDeviceDescriptor getTeeBeeTwoDevice() throws UnexpectedDescriptorException {
    if (getBettyDevice() instanceof TeeBeeTwoDeviceDescriptor) {
      return (TeeBeeTwoDeviceDescriptor) getBettyDevice();
    } else {
      throw new UnexpectedDescriptorException("Expected TeeBeeTwo device descriptor, but found"
              + getBettyDevice().getClass().getName());
    }
  }

  /**
   * Threshold for isFirmwareTypeSupported: processor versions equal to or newer than this pass.
   */
  static M3Version MIN_VERSION_FOR_GEO = new M3Version("v3.1.1");

  @Override
  protected boolean isFirmwareTypeSupported(FirmwareTypeEnum firmwareType) {
    // Reads the processor version with getBettyExtraVersion(false) on every call; a wrong owning
    // descriptor type yields false, and every other firmware type is accepted without checks.
    if (firmwareType == FirmwareTypeEnum.SIP_2x00_FPGA_GEO) {
      try {
        TeeBeeTwoDeviceDescriptor device = getTeeBeeTwoDevice();
        M3Version ppc = new M3Version(device.getPpcUnit().getBettyExtraVersion(false));
        return !ppc.isOlderThan(MIN_VERSION_FOR_GEO);
      } catch (UnexpectedDescriptorException ex) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getKey() {
    try {
      // With device key "K" and extra key "version.fpga" the key is "Kversion.fpga"; on a wrong
      // descriptor type the error is logged and "internal error" is returned.
      return getTeeBeeTwoDevice().getDeviceKey() + bettyExtraVersionKey;
    } catch (UnexpectedDescriptorException ex) {
      Logger.getLogger(TeeBeeTwoUnitDescriptor.class.getName()).log(Level.SEVERE, null, ex);
    }
    return "internal error";
  }

  @Override
  public boolean preUpdateOperations() {
    return getBettyDevice().sendCola(PRE_UPDATE_COLA_COMMAND);
  }
  
}
