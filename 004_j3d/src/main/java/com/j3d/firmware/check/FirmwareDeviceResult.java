package com.j3d.firmware.check;

import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.comm.daisy.chain.DaisyAdressable;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to show the units inside a device.
 */
@SuppressWarnings("serial")
public class FirmwareDeviceResult extends TreeMap<UnitDescriptor, FirmwareUnitResult> implements FirmwareStateProvider
{
    public final DeviceDescriptor device;
    public final FirmwareChainResult parent;
    private boolean doUpdate = false;

    public FirmwareDeviceResult(DeviceDescriptor device)
    {
        // Units are kept in the order set by the comparator below.
        super(FirmwareDeviceResult.comparator);
        this.device = device;
        this.parent = null;
    }

    public FirmwareDeviceResult(DeviceDescriptor device, FirmwareChainResult parent)
    {
        super(FirmwareDeviceResult.comparator);
        this.device = device;
        this.parent = parent;
    }

    public FirmwareChainResult getParent()
    {
        return this.parent;
    }

    /**
     * The (anonymous) inner class for Comparison.
     */
    private static final Comparator<UnitDescriptor> comparator = new Comparator<UnitDescriptor>() {

        // Order of keys: Daisy-addressable units by ascending local address part, Betty units by
        // identifier, then hash code. Units whose hash codes tie count as one key in this map.
        @Override
        public int compare(UnitDescriptor o1, UnitDescriptor o2)
        {
            int result = 0;

            if(result == 0)
            {
                result = compareDaisy(o1, o2);
            }

            if(result == 0)
            {
                result = compareBetty(o1, o2);
            }

            if(result == 0)
            {
                result = ((Integer) o1.hashCode()).compareTo(o2.hashCode());
            }

            return result;
        }

        // Returns 0 unless both are DaisyAdressable, leaving other pairs to the later steps.
        public int compareDaisy(UnitDescriptor o1, UnitDescriptor o2)
        {
            if(o1 instanceof DaisyAdressable && o2 instanceof DaisyAdressable)
            {
                DaisyAdressable d1 = (DaisyAdressable) o1;
                DaisyAdressable d2 = (DaisyAdressable) o2;
                Integer g1 = d1.getDaisyAddress().getLocalPart();
                Integer g2 = d2.getDaisyAddress().getLocalPart();
                // Ascending order, unlike the device comparator, which sorts global addresses in
                // descending order.
                return g1.compareTo(g2);
            }
            else
            {
                return 0;
            }
        }

        public int compareBetty(UnitDescriptor o1, UnitDescriptor o2)
        {
            if(o1 instanceof BettyUnitDescriptor && o2 instanceof BettyUnitDescriptor)
            {
                BettyUnitDescriptor b1 = (BettyUnitDescriptor) o1;
                BettyUnitDescriptor b2 = (BettyUnitDescriptor) o2;
                String s1 = b1.getHumanReadableIdentifier();
                String s2 = b2.getHumanReadableIdentifier();
                // Plain string comparison, case-sensitive and not numeric.
                return s1.compareTo(s2);
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * Retrieves the cumulated state of all contained Units. If one Unit
     * has the state 'NeedUpdate', the cumulated state will be
     * 'NeedUpdate' too.
     *
     * NOTE: This is just an utility method that can be used to add a summary
     * to your GUI drawings. The state of the hierarchy itself is in fact determined by
     * the Units themselves and not by its parents.
     * This enables the higher level entities to filter in the GUI those devices
     * and/or units that contain nothing in the first place.
     *
     * @see FirmwareStateEnum
     */
    @Override
    public FirmwareStateEnum getFirmwareState()
    {
        // Combines the states of the units this device holds.
        return FirmwareStateEnum.getCombinedState(this.values());
    }

    /**
     * Retrieves the cumulated set of states of all contained Units.
     *
     * NOTE: This is just an utility method that can be used to add a summary
     * to your GUI drawings. The state of the hierarchy itself is in fact determined by
     * the Units themselves and not by its parents.
     * This enables the higher level entities to filter in the GUI those devices
     * and/or units that contain nothing in the first place.
     *
     * @see FirmwareStateEnum
     */
    @Override
    public Set<FirmwareStateEnum> getFirmwareStates()
    {
        return FirmwareStateEnum.getSetOfStates(this.values());
    }

    /**
     * Returns a summary of the current device.
     *
     * NOTE: This is just an utility method that can be used to add a summary
     * to your GUI drawings. The state of the hierarchy itself is in fact determined by
     * the Units themselves and not by its parents.
     * This enables the higher level entities to filter in the GUI those devices
     * and/or units that contain nothing in the first place.
     */
    @Override
    public String getSummary()
    {
        final int units = this.values().size();
        final String multiple = units == 1 ? "" : "s";
        // Pluralises only for counts other than one.
        return device.getDeviceModelString() + ": " + units + " Unit" + multiple;
    }

    @Override
    public boolean getDoUpdate()
    {
        return this.doUpdate;
    }

    /**
     * The flag is pushed down to every unit held, keeping the hierarchy consistent.
     */
    @Override
    public void setDoUpdate(boolean doUpdate)
    {
        this.doUpdate = doUpdate;

        for(FirmwareUnitResult fur : this.values())
        {
            fur.setDoUpdate(doUpdate);
        }
    }
}
