package com.j3d.comm.betty.browser;

import com.j3d.comm.utils.UnexpectedDescriptorException;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TwmUnitDescriptor extends BettyUnitDescriptor {

  /**
   * This constant is not used by postUpdateOperations; the device reset is sent by
   * TwmDeviceDescriptor.postUpdateTargetOperations instead.
   */
  private static final String POST_UPDATE_COLA_COMMAND = "[!rst]";

  public TwmUnitDescriptor(TextLogger logger, TwmDeviceDescriptor twm, String humanReadableName, String bettyExtraVersionKey, FirmwareTypeEnum firmwareType) {
    super(logger, twm, humanReadableName, bettyExtraVersionKey, firmwareType);
  }

  /**
   * @return Twm device
   * @throws UnexpectedDescriptorException will be thrown if the device or containing descriptor is
   *            not of the expected type. This is fatal
   */
  public TwmDeviceDescriptor getTwmDevice() throws UnexpectedDescriptorException {
    if (getBettyDevice() instanceof TwmDeviceDescriptor) {
      return (TwmDeviceDescriptor) getBettyDevice();
    } else {
      throw new UnexpectedDescriptorException("Expected 3WM device descriptor, but found"
              + getBettyDevice().getClass().getName());
    }

  }

  /**
   * The key is the device key with the version extra key appended. If the owner is of the wrong
   * type, the error is logged and a fixed placeholder string is returned.
   */
  @Override
  public String getKey() {
    try {
      return getTwmDevice().getDeviceKey() + bettyExtraVersionKey;
    } catch (UnexpectedDescriptorException ex) {
      Logger.getLogger(TwmUnitDescriptor.class.getName()).log(Level.SEVERE, null, ex);
    }
    return "internal error";
  }

  @Override
  public boolean postUpdateOperations() {
    // no operations necessary after updating a 3WM unit
    return true;
  }
}
