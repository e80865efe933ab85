package com.j3d.comm.betty.browser;

import com.j3d.comm.utils.UnexpectedDescriptorException;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unit of an SPG device; its key is the device key plus the version extra key.
 */
public class SpgUnitDescriptor extends BettyUnitDescriptor {

    private static final String POST_UPDATE_COLA_COMMAND = "[!rst]";

    /**
     * standard constructor
     *
     * @param logger Logger for logging purposes
     * @param spg Device to which unit belongs
     * @param humanReadableName Unit identification
     * @param bettyExtraVersionKey Key in extra data to device containing CRC and
     * version for this unit
     * @param firmwareType Type of firmware, essentially unit identifier
     */
    public SpgUnitDescriptor(TextLogger logger, SpgDeviceDescriptor spg, String humanReadableName, String bettyExtraVersionKey, FirmwareTypeEnum firmwareType) {
        super(logger, spg, humanReadableName, bettyExtraVersionKey, firmwareType);
    }

    /**
     * @return the SPG device
     */
    public SpgDeviceDescriptor getSpgDevice() throws UnexpectedDescriptorException {
        // Construction only takes an SPG device, so this check fails only if the unit is bound
        // otherwise.
        if (this.getBettyDevice() instanceof SpgDeviceDescriptor) {
            return (SpgDeviceDescriptor) this.getBettyDevice();
        } else {
            throw new UnexpectedDescriptorException("Expected SPG device descriptor, but found" + this.getBettyDevice().getClass().getName());
        }
    }

    @Override
    public String getKey() {
        try {
            return this.getSpgDevice().getDeviceKey() + this.bettyExtraVersionKey;
        } catch (UnexpectedDescriptorException ex) {
            Logger.getLogger(SpgUnitDescriptor.class.getName()).log(Level.SEVERE, null, ex);
            // Logs and returns a fixed key instead of throwing, so callers always get a string.
            return "internal error";
        }
    }
    
    @Override
    public boolean postUpdateOperations() {
        //nothing done in here
        return (true);
    }
}
