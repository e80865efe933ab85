/*
 * Maps a numeric board type to a concrete BettyDeviceDescriptor subclass. The mapping exists in
 * two parallel forms: one builds a new descriptor from a logger alone, and the other also passes
 * an existing descriptor to the subclass's two-argument constructor. Any board type not matched
 * falls back to the TeeBeeTwo descriptor.
 */
package com.j3d.comm.betty.browser;

import com.j3d.generics.utils.logger.TextLogger;

/**
 * Factory to return a BettyDeviceDescriptor depending on the
 * BoardType in BettyInfo
 */
public abstract class BettyDeviceDescriptorFactory {

    /**
     * These values equal the BettyInfo codes BT_TestBetty2, BT_SNU, BT_3WM and BT_SPG (7, 12, 13,
     * 14), so a BettyInfo.BoardType value can be passed in directly.
     */
    public final static int TEEBEETWO = 7;
    public final static int SNU = 12;
    public final static int TWM = 13;
    public final static int SPG = 14;

    /**
     * An unlisted type falls through to the default case, so for example board type 3 yields a
     * TeeBeeTwoDeviceDescriptor. The two switches must be kept in step when a type is added.
     */
    public static BettyDeviceDescriptor createBettyDeviceDescriptor(int boardType, TextLogger logger, BettyDeviceDescriptor bdd) {
        BettyDeviceDescriptor tmp = null;

        switch (boardType) {
            case BettyDeviceDescriptorFactory.TEEBEETWO:
                tmp = new TeeBeeTwoDeviceDescriptor(logger, bdd);
                break;
            case BettyDeviceDescriptorFactory.SNU:
                tmp = new SnuDeviceDescriptor(logger, bdd);
                break;
            case BettyDeviceDescriptorFactory.TWM:
                tmp = new TwmDeviceDescriptor(logger, bdd);
                break;
            case BettyDeviceDescriptorFactory.SPG:
                tmp = new SpgDeviceDescriptor(logger, bdd);
                break;
            default:
                tmp = new TeeBeeTwoDeviceDescriptor(logger, bdd);
        }
        return tmp;
    }

    /**
     * Uses the same mapping and fallback as the overload above, but no source descriptor is
     * supplied.
     */
    public static BettyDeviceDescriptor createBettyDeviceDescriptor(int boardType, TextLogger logger) {
        BettyDeviceDescriptor tmp = null;

        switch (boardType) {
            case BettyDeviceDescriptorFactory.TEEBEETWO:
                tmp = new TeeBeeTwoDeviceDescriptor(logger);
                break;
            case BettyDeviceDescriptorFactory.SNU:
                tmp = new SnuDeviceDescriptor(logger);
                break;
            case BettyDeviceDescriptorFactory.TWM:
                tmp = new TwmDeviceDescriptor(logger);
                break;
            case BettyDeviceDescriptorFactory.SPG:
                tmp = new SpgDeviceDescriptor(logger);
                break;
            default:
                tmp = new TeeBeeTwoDeviceDescriptor(logger);
        }
        return tmp;
    }
}
