package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.capability.DeviceCapabilityString;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorXport;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.logger.TextLogger;

/**
 * A ChassisConnectionDevice for a SIP2 (or all chassis aware devices which
 * behave as the SIP2 does).
 */
public class ChassisDeviceDescriptorSip2 extends ChassisDeviceDescriptor
{
    /** Position of the bmc ethernet mac value from the betty extras. */
    private final static int infoPosXmac = 3;

    /**
     * Only ResetDeviceDescriptorXport instances are kept here; registerResetDevice ignores other
     * reset device types.
     */
    private ResetDeviceDescriptorXport resetDevice;

    /**
     * Constructor without blades and no further settings
     *
     * @param logger The logger to use
     */
    public ChassisDeviceDescriptorSip2(final TextLogger logger)
    {
        // Delegates with a null blade, which leaves the chassis without blades and addresses.
        this(logger, null);
    }

    /**
     * Constructor, taking a betty device descriptor and a logger.
     *
     * @param logger the logger to use
     * @param bdd information of the corresponding blade
     */
    public ChassisDeviceDescriptorSip2(final TextLogger logger,
                                       final BettyDeviceDescriptor bdd)
    {
        // info positions: slot, serial number, name; master is in slot 1
        super(logger, new int[]{0, 1, 2}, 1, bdd);

        // This runs after the superclass constructor, so the chassis capability does not yet exist
        // while registerBlade runs from init().
        initLocalChassisCapabilities(bdd);
    }

    /** {@inheritDoc} */
    @Override
    public DeviceDescriptor getConnectionDevice()
    {
        return getMasterBlade();
    }

    /** {@inheritDoc} */
    @Override
    public String getConnectionString()
    {
        if(ip == null)
            return "N/A";
        else
            return ip.getHostAddress().concat(" (").concat(getChassisName()).concat(")");
    }

    /** {@inheritDoc} */
    @Override
    public String getConnectionKey()
    {
        return descriptorToConnectionKey(getMasterBlade());
    }

    /** {@inheritDoc} */
    @Override
    public String getDeviceKey()
    {
        return descriptorToDeviceKey(getMasterBlade());
    }

    /** {@inheritDoc} */
    @Override
    public String getDeviceModelString()
    {
        BettyDeviceDescriptor bdd = getMasterBlade();
        if(bdd == null)
            return "<none>";
        else
            return bdd.getDeviceModelString();
    }

    /** {@inheritDoc} */
    @Override
    public int getDeviceKind()
    {
        BettyDeviceDescriptor bdd = getMasterBlade();
        if(bdd == null)
            return -1;
        else
            return bdd.getDeviceKind();
    }

    /** {@inheritDoc} */
    @Override
    public int getDeviceModel()
    {
        BettyDeviceDescriptor bdd = getMasterBlade();
        if(bdd == null)
            return -1;
        else
            return bdd.getDeviceModel();
    }

    /** {@inheritDoc} */
    @Override
    public String getSerialNumberString()
    {
        // This gives the master blade's chassis serial number, which also serves as the chassis
        // serial number.
        BettyDeviceDescriptor bdd = getMasterBlade();
        if(bdd == null)
            return "----";
        else
            return bdd.getChassisSerial();
    }

    /** {@inheritDoc} */
    @Override
    protected final void initLocalChassisCapabilities(BettyDeviceDescriptor bdd)
    {
        // Adds one capability keyed "chassis", parsed with ChassisInfoPatternSip2. getChassisName
        // and getXportMac read its values by position.
        capabilities.add(new DeviceCapabilityString("chassis", ChassisInfoPatternSip2, bdd != null ? bdd.getBettyExtra("chassis") : null));
    }

    /** {@inheritDoc} */
    @Override
    public void registerBlade(final BettyDeviceDescriptor bdd)
    {
        /*
           if the blade sits in the master slot, take over
           its ip and interface address
         */
        if(bdd != null && !blades.contains(bdd))
        {
            // A blade with the same slot and hash code as one already present is not added again,
            // and no event fires for it.
            if(blades.add(bdd))
            {
                bdd.setChassis(this);

                firePropertyChangeInThread(PropertyBladeRegistered, null, bdd);
            }

            // The address is taken over even if add returned false.
            if(bdd.getDeviceNumber() == masterSlot)
            {
                ip = bdd.ip;
                interfaceAddress = bdd.interfaceAddress;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void unregisterBlade(BettyDeviceDescriptor bdd)
    {
        if(blades.remove(bdd))
        {
            firePropertyChangeInThread(PropertyBladeUnregistered, null, bdd);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int getSlotNum()
    {
        /*
            Guess the slot num from the model of the master blade
         */
        if(blades.isEmpty())
            return 1;
        // An unknown model defaults to a single slot.
        switch(getMasterBlade().getDeviceModel())
        {
            case 50:
            case 60:
            case 61:
                return 9;
            case 51:
            case 62:
            case 63:
                return 8;
            default:
                return 1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getChassisSnr()
    {
        return getSerialNumberString();
    }

    /** {@inheritDoc} */
    @Override
    public String getChassisName()
    {
        DeviceCapabilityString dcs = getCapability("chassis");

        // The "N/A" returned here is what getByChassisName skips when matching by name.
        if(dcs == null)
            return "N/A";

        if(dcs != null)
        {
            String tmp = dcs.getValueAt(infoPosName);

            if(tmp != null && !tmp.isEmpty())
                return tmp;
        }

        return "N/A";
    }

    /** {@inheritDoc} */
    @Override
    public BettyDeviceDescriptor getMasterBlade()
    {
        BettyDeviceDescriptor bdd = null;

        // Holding the blades lock keeps the set from emptying between the isEmpty check and
        // first().
        synchronized(blades)
        {
            if(blades.isEmpty())
                return bdd;

            // get blade by their ID
            bdd = getBladeById(masterSlot);

            // fall back to the first known blade
            if(bdd == null)
                bdd = blades.first();
        }

        return bdd;
    }

    /** {@inheritDoc} */
    @Override
    public void update()
    {
        update(getMasterBlade());
    }

    /** {@inheritDoc} */
    @Override
    public void update(BettyDeviceDescriptor bdd)
    {
        boolean changed = false;
        String data = null;

        synchronized(capLock)
        {
            data = bdd.getBettyExtra("chassis");

            // This throws NullPointerException if the chassis capability was never added. The
            // event fires only when setValue reports a change.
            changed = getCapability("chassis").setValue(data);
        }

        // The event is fired outside capLock, on its own thread.
        if(changed)
            firePropertyChangeInThread("chassis", null, data);
    }

    @Override
    public void updateResetDevice(ResetDeviceDescriptor rdd)
    { resetDevice.update(rdd); }

    /** {@inheritDoc} */
    @Override
    public void unregisterResetDevice()
    {
        resetDevice = null;
    }

    /** {@inheritDoc} */
    @Override
    public void registerResetDevice(ResetDeviceDescriptor rdd)
    {
        if(rdd instanceof ResetDeviceDescriptorXport)
            resetDevice = (ResetDeviceDescriptorXport) rdd;
    }

    /** {@inheritDoc} */
    @Override
    public ResetDeviceDescriptor getResetDevice()
    {
        return resetDevice;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canReset()
    {
        // canReset depends only on the master blade's model, not on whether a reset device is
        // registered.
        switch(getDeviceModel())
        {
            case 50:
            case 51:
            case 60:
            case 61:
            case 62:
            case 63:
                return true;
            default:
                break;
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void reset()
    {
        if(resetDevice == null)
            return;

        // The rebooting-all event is posted only when the reset device reports success.
        if(resetDevice.reset())
                firePropertyChangeInThread(PROP_REBOOTING_ALL,false, true);
    }

    /** {@inheritDoc} */
    @Override
    public void reset(final int slot)
    {
        if(resetDevice != null && getBladeById(slot) != null)
        {
            // PROP_REBOOTING is posted before the reset is attempted, whatever its result.
            firePropertyChangeInThread(PROP_REBOOTING, false, slot);
            resetDevice.reset(slot);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void reset(final BettyDeviceDescriptor bdd)
    {
        // contains() goes through the slot-based comparator, so the blade is reset by its device
        // number.
        if(blades.contains(bdd))
            reset(bdd.getDeviceNumber());
    }

    /**
     * Getter for the property <code>xportMac</code>
     *
     * @return the ethernet mac address of the bmc
     */
    public String getXportMac()
    {
        DeviceCapabilityString dcs = getCapability("chassis");

        if(dcs == null)
            return "N/A";

        if(dcs != null)
        {
            String tmp = dcs.getValueAt(infoPosXmac);

            if(tmp != null && !tmp.isEmpty())
            {
                // Converts the value captured after "0x" by ChassisInfoPatternSip2 into bytes for
                // MAC formatting.
                byte[] data = Utils.makeByteArray(tmp);

                return Utils.makeMacString(data);
            }
        }

        return "N/A";
    }

    /**
     * Generates a device key for the given bettydevicedescriptor.
     *
     * @return generates a key in the form Chassis:IP of the blade
     */
    public static String descriptorToDeviceKey(final BettyDeviceDescriptor bdd)
    { return "Chassis:".concat(bdd == null ? "" : bdd.getIPString()); }

    /**
     * Generates a connection key for the given bettydevicedescriptor.
     * See {@link #descriptorToDeviceKey(com.j3d.comm.betty.browser.BettyDeviceDescriptor)}.
     *
     * @return generates a key in the form  CKey:Chassis:IP of the blade
     * @see #descriptorToDeviceKey(com.j3d.comm.betty.browser.BettyDeviceDescriptor)
     */
    public static String descriptorToConnectionKey(final BettyDeviceDescriptor bdd)
    { return "CKey:".concat(descriptorToDeviceKey(bdd)); }
}
