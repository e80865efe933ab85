package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

/**
 * Abstract factory for creating chassis ddescriptors
 */
public abstract class ChassisDeviceDescriptorFactory
{
    /**
     * Creates a chassis device descriptor of the corresponding implementation
     *
     * @param boardType type of the board resp. of the requesting betty
     * @param logger the logger to use
     * @return The created object according to the boardType or null if
     *  the board can't have chassis
     */
    public static ChassisDeviceDescriptor createChassisDeviceDescriptor(final int boardType,
                                                                        final TextLogger logger)
    {
        // Board type 7 is the only type that maps to an implementation; every other type yields
        // null.
        ChassisDeviceDescriptor tmp = null;

        switch(boardType)
        {
            case 7:
                // This runs the chassis constructor with a null blade, so the chassis starts
                // without blades.
                tmp = new ChassisDeviceDescriptorSip2(logger);
                break;
            default:
                break;
        }

        return tmp;
    }

    /**
     * Create the correct chassis descriptor for a device. Furthermore this method
     * checks if the board in question can have a chassis at all. If so, the right
     * implementation is returned; null in other case.
     *
     * @param boardType the device type
     * @param logger The logger to use
     * @param bdd information of the corresponding blade
     *
     * @return either null or a chassis descriptor
     */
    public static ChassisDeviceDescriptor createChassisDeviceDescriptor(final int boardType,
                                                                        final TextLogger logger,
                                                                        final BettyDeviceDescriptor bdd)
    {
        // The hasChassis check comes first, so bdd must not be null; the board type is looked at
        // only after this.
        if(!bdd.hasChassis())
            return null;

        ChassisDeviceDescriptor tmp = null;

        switch(boardType)
        {
            case 7:
                // Only board type 7 produces a chassis. Other types return null even when the
                // blade reports a chassis.
                tmp = new ChassisDeviceDescriptorSip2(logger, bdd);
                break;
            default:
                break;
        }

        return tmp;
    }
}
