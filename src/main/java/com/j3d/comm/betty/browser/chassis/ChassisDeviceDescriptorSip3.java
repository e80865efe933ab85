/*
 * Describes a chassis that keeps no blades: it reuses the base chassis constructor with
 * Integer.MIN_VALUE for every info position and slot 1 as master, while its blade registration
 * methods do nothing, so the blade set stays empty from construction on.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorSip3;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

public class ChassisDeviceDescriptorSip3 extends ChassisDeviceDescriptor
{
    /**
     * Typed as the reset-specific subtype; getResetDevice returns it, and no code in this class
     * assigns it, so it keeps Java's default null.
     */
    private ResetDeviceDescriptorSip3 resetDevice;

    public ChassisDeviceDescriptorSip3(TextLogger logger,
                                       BettyDeviceDescriptor bettyDevice)
    {
        // The base constructor copies ip and interfaceAddress from bettyDevice when it is
        // non-null, then calls registerBlade, which is empty here, so no blade is added and no
        // bladenew event is fired. No local capabilities are added here and the base global step
        // adds none, so the capability list stays empty.
        super(logger,
              new int[]{Integer.MIN_VALUE,
                        Integer.MIN_VALUE,
                        Integer.MIN_VALUE},
              1,
              bettyDevice);
    }

    @Override
    public DeviceDescriptor getConnectionDevice()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getConnectionString()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getConnectionKey()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDeviceKey()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDeviceModelString()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDeviceKind()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDeviceModel()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getSerialNumberString()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initLocalChassisCapabilities(BettyDeviceDescriptor bdd)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getSlotNum()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * With an empty body no blade is ever stored, so getBlades stays empty and containsBlade,
     * getBladeById and getBladeByIp find nothing.
     */
    @Override
    public void registerBlade(BettyDeviceDescriptor bdd)
    {
    }

    /**
     * Nothing is removed here, so no bladeremoved event is ever fired.
     */
    @Override
    public void unregisterBlade(BettyDeviceDescriptor bdd)
    {
    }

    @Override
    public String getChassisSnr()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getChassisName()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BettyDeviceDescriptor getMasterBlade()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void update()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void update(BettyDeviceDescriptor bdd)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void updateResetDevice(ResetDeviceDescriptor rdd)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void unregisterResetDevice()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void registerResetDevice(ResetDeviceDescriptor rdd)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResetDeviceDescriptor getResetDevice()
    {
        return resetDevice;
    }

    @Override
    public boolean canReset()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset(int slot)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset(BettyDeviceDescriptor bdd)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
