/*
 * Pairs one unit with one firmware file and carries what an update of that unit needs: its state,
 * both version strings, a status message, a reboot flag and an update flag. Equality and hash use
 * only the unit descriptor and the firmware file descriptor. Sorting orders by firmware type, then
 * unit key, then current version, then unit hash. The chain number is taken from a Daisy device
 * once, in the constructor. As a FirmwareStateProvider it is a leaf: it reports a single state of
 * its own and has no children.
 */
package com.j3d.firmware.check;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;
import com.j3d.generics.message.impl.DefaultMessage;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * A job object containing necessary information to update a unit.
 */
public class FirmwareJobsForUnit implements Comparable<FirmwareJobsForUnit>, FirmwareStateProvider
{
    private UnitDescriptor unitDescriptor;
    private FirmwareFileDescriptor firmwareFileDescriptor;
    private FirmwareStateEnum state;
    private String fileVersion;
    private String unitFirmwareVersion;
    private DefaultMessage message;
    /**
     * Each job gets its own descriptor, starting at chain 0; it stays 0 unless the constructor
     * finds a Daisy device behind the unit.
     */
    private ChainDescriptor chainDescriptor = new ChainDescriptor(0) { };
    private boolean manualRebootAfterUpdateRequired;
    private boolean doUpdate = false;

    public FirmwareJobsForUnit()
    {
        // Empty job with null descriptors, Unknown state, empty version strings and no reboot; two
        // such jobs compare as 0 in compareTo.
        this(null, null, FirmwareStateEnum.Unknown, "", "", false);
    }

    public FirmwareJobsForUnit(UnitDescriptor unitDescriptor, FirmwareFileDescriptor firmwareFileDescriptor, FirmwareStateEnum state, String fileVersion, String unitFirmwareVersion, boolean manualRebootAfterwards)
    {
        this.unitDescriptor = unitDescriptor;
        this.firmwareFileDescriptor = firmwareFileDescriptor;
        this.state = state;
        this.fileVersion = fileVersion;
        this.unitFirmwareVersion = unitFirmwareVersion;
        this.message = new DefaultMessage();
        this.manualRebootAfterUpdateRequired = manualRebootAfterwards;

        // Only Daisy devices carry a chain number, so units on any other device keep chain 0.
        if(this.unitDescriptor != null && this.unitDescriptor.getDevice() instanceof DaisyDeviceDescriptor)
        {
            chainDescriptor.setChain((((DaisyDeviceDescriptor) unitDescriptor.getDevice()).getChainNumber()));
        }
    }

    public FirmwareJobsForUnit(FirmwareJobsForUnit firmwareResult)
    {
        // getAvailableVersion returns fileVersion and getCurrentVersion returns
        // unitFirmwareVersion, so each value lands in its matching parameter.
        this(firmwareResult.getUnitDescriptor(), firmwareResult.getFirmwareFileDescriptor(), firmwareResult.getFirmwareState(), firmwareResult.getAvailableVersion(), firmwareResult.getCurrentVersion(), firmwareResult.isReboot());
        // Replaces the message the delegated constructor just created with the source's message
        // object, so both jobs share one message.
        setMessage(firmwareResult.getMessage());
    }

    @Override
    public String toString()
    {
        // Format is unit, then current version, then "->" and the available version.
        return unitDescriptor.toString() + " " + unitFirmwareVersion.toString() + "->" + fileVersion.toString();
    }

    /**
     * State, versions, message, chain and both flags are ignored, so two jobs for the same unit
     * and file are equal even if their versions differ.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }

        if(getClass() != obj.getClass())
        {
            return false;
        }

        final FirmwareJobsForUnit other = (FirmwareJobsForUnit) obj;

        if(!safeEquals(this.getUnitDescriptor(), other.getUnitDescriptor()))
        {
            return false;
        }

        if(!safeEquals(this.getFirmwareFileDescriptor(), other.getFirmwareFileDescriptor()))
        {
            return false;
        }

        return true;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null.
     */
    private static boolean safeEquals(Object o1, Object o2)
    {
        if(o1 == null)
        {
            return o2 == null;
        }
        else
        {
            return o1.equals(o2);
        }
    }

    /**
     * Uses the same two fields as equals, with a null field counting as 0; with both null the
     * result is 23 * (23 * 7) = 3703.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 23 * hash + (this.unitDescriptor != null ? this.unitDescriptor.hashCode() : 0);
        hash = 23 * hash + (this.firmwareFileDescriptor != null ? this.firmwareFileDescriptor.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(FirmwareJobsForUnit o)
    {
        // Both incomplete jobs compare as 0; otherwise an incomplete job sorts after a complete
        // one, e.g. this with a null unit and o complete gives 1.
        if(o == null)
        {
            throw new NullPointerException("Cannot compare <null> FirmwareResult.");
        }

        if((this.getFirmwareFileDescriptor() == null && o.getFirmwareFileDescriptor() == null)
            || (this.getUnitDescriptor() == null && o.getUnitDescriptor() == null))
        {
            return 0;
        }
        else if(this.getFirmwareFileDescriptor() == null || this.getUnitDescriptor() == null)
        {
            return 1;
        }
        else if(o.getFirmwareFileDescriptor() == null || o.getUnitDescriptor() == null)
        {
            return -1;
        }

        //First compare Firmware
        int result = this.getFirmwareFileDescriptor().getType().compareTo(o.getFirmwareFileDescriptor().getType());
        if(result != 0)
        {
            return result;
        }

        //Second compare Unit
        result = this.getUnitDescriptor().getKey().compareTo(o.getUnitDescriptor().getKey());
        if(result != 0)
        {
            return result;
        }

        //Third compare version
        result = this.unitFirmwareVersion.compareTo(o.unitFirmwareVersion);
        if(result != 0)
        {
            return result;
        }

        //Fourth (ugly!) compare hashcode
        result = ((Integer) this.getUnitDescriptor().hashCode()).compareTo(o.getUnitDescriptor().hashCode());
        return result;
    }

    public UnitDescriptor getUnitDescriptor()
    {
        return unitDescriptor;
    }

    /**
     * Replaces the unit descriptor only; the chain descriptor keeps the value set at construction.
     */
    public void setDeviceDescriptor(UnitDescriptor unitDescriptor)
    {
        this.unitDescriptor = unitDescriptor;
    }

    public String getAvailableVersion()
    {
        return fileVersion;
    }

    /**
     * Writes fileVersion, the value returned by getAvailableVersion, not by getCurrentVersion.
     */
    public void setCurrentVersion(String fileVersion)
    {
        this.fileVersion = fileVersion;
    }

    public String getCurrentVersion()
    {
        return unitFirmwareVersion;
    }

    public void setUnitFirmwareVersion(String unitFirmwareVersion)
    {
        this.unitFirmwareVersion = unitFirmwareVersion;
    }

    public FirmwareFileDescriptor getFirmwareFileDescriptor()
    {
        return firmwareFileDescriptor;
    }

    public void setFirmwareFileDescriptor(FirmwareFileDescriptor firmwareFileDescriptor)
    {
        this.firmwareFileDescriptor = firmwareFileDescriptor;
    }

    /**
     * Needs a firmware file descriptor; each call builds a new File from its full path.
     */
    public File getFirmwareFile()
    {
        return new File(firmwareFileDescriptor.getFullPath());
    }

    public DefaultMessage getMessage()
    {
        return this.message;
    }

    private void setMessage(DefaultMessage message)
    {
        this.message = message;
    }

    @Override
    public FirmwareStateEnum getFirmwareState()
    {
        return this.state;
    }

    public void setFirmwareState(FirmwareStateEnum state)
    {
        this.state = state;
    }

    public boolean isReboot()
    {
        return manualRebootAfterUpdateRequired;
    }

    public void setReboot(boolean manualRebootAfterUpdateRequired)
    {
        this.manualRebootAfterUpdateRequired = manualRebootAfterUpdateRequired;
    }

    public DeviceDescriptor getViaDevice()
    {
        // Returns null when the unit descriptor or its device is missing, because the
        // NullPointerException is caught.
        try
        {
            return this.getUnitDescriptor().getDevice().getConnectionDevice();
        }
        catch(NullPointerException ex)
        {
            return null;
        }
    }

    public DeviceDescriptor getDevice()
    {
        try
        {
            return this.getUnitDescriptor().getDevice();
        }
        catch(NullPointerException ex)
        {
            return null;
        }
    }

    public ChainDescriptor getChain()
    {
        try
        {
            return this.chainDescriptor;
        }
        catch(NullPointerException ex)
        {
            return null;
        }
    }

    @Override
    public Set<FirmwareStateEnum> getFirmwareStates()
    {
        // A leaf has exactly one state, so the set always holds exactly this job's state.
        return Collections.singleton(this.state);
    }

    @Override
    public String getSummary()
    {
        return this.getUnitDescriptor().getPrettyString(false) + ": " + this.getCurrentVersion();
    }

    @Override
    public boolean getDoUpdate()
    {
        return doUpdate;
    }

    @Override
    public void setDoUpdate(boolean doUpdate)
    {
        // No children to pass the flag to, unlike the chain and device results.
        this.doUpdate = doUpdate;
    }
}
