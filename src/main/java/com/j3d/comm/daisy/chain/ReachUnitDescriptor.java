/*
 * Base for Reach units hosted on a daisy device, holding the unit's daisy address and its hosting
 * device. Both can change: setDaisyAddress replaces the address and relocateTo moves the unit to
 * another device. It also defines the key and value patterns of extra-info entries, plus a static
 * check that turns a matching key and value pair into a daisy address for subclasses to apply.
 */
package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reach unit hosted on a daisy device; it can be relocated to another device.
 */
public abstract class ReachUnitDescriptor extends UnitDescriptor implements DaisyAdressable {

    private DaisyAddress address;
    /**
     * Both getDevice and getDaisyDevice return this field.
     */
    private DaisyDeviceDescriptor onboardOfDevice;


    public ReachUnitDescriptor(TextLogger logger, DaisyDeviceDescriptor device, DaisyAddress addr) {
        super(logger);
        address          = addr;
        onboardOfDevice = device;
    }

    @Override
    public DaisyAddress getDaisyAddress() {
        return address;
    }

    public void setDaisyAddress(DaisyAddress address) {
        this.address = address;
    }

    @Override
    public DaisyDeviceDescriptor getDevice() {
        return onboardOfDevice;
    }

    public DaisyDeviceDescriptor getDaisyDevice() {
        return onboardOfDevice;
    }

    @Override
    public void relocateTo(DaisyDeviceDescriptor ddd) {
        onboardOfDevice = ddd;
    }


    /**
     * Keys look like "DISPLAY<global>.<local>"; values carry T and F numbers, V and S three-part
     * versions, then anything after the last semicolon.
     */
    protected static final Pattern keyPattern   = Pattern.compile("DISPLAY(\\d+)\\.(\\d+)");
    protected static final Pattern valuePattern = Pattern.compile("T(\\d+);F(\\d+);V(\\d+\\.\\d+\\.\\d+);S(\\d+\\.\\d+\\.\\d+);.*");

    /**
     * Both strings are uppercased, and either mismatch yields an invalid address instead of an
     * exception. The value is only checked for shape here; its groups are unused. For example,
     * "display2.3" gives global 2 and local 3, i.e. DaisyAddress(2, 3) on chain 0. "DISPLAY16.1"
     * still matches, but the DaisyAddress constructor rejects global 16 and returns an invalid
     * address. Digit runs too long for an int make parseInt throw NumberFormatException.
     */
    public static DaisyAddress checkExtraValuesAndReturnDaisyAddress(String extraInfoKey, String extraInfoValue) {
        extraInfoKey = extraInfoKey.toUpperCase();
        Matcher keyMatcher = keyPattern.matcher(extraInfoKey);
        if (!keyMatcher.matches())
            return DaisyAddress.invalidAddress();

        extraInfoValue = extraInfoValue.toUpperCase();
        Matcher valueMatcher = valuePattern.matcher(extraInfoValue);
        if (!valueMatcher.matches())
            return DaisyAddress.invalidAddress();

        int globalPart;
        int localPart;

        globalPart = Integer.parseInt(keyMatcher.group(1));
        localPart  = Integer.parseInt(keyMatcher.group(2));
        return new DaisyAddress(globalPart, localPart);
    }

}
