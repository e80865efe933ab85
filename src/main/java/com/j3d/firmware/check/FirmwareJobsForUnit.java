/*
 * Holds one firmware job for one unit: the unit, the firmware file to apply, the job state, the
 * file and unit versions, a message, and whether a manual reboot follows. Equality and hashCode
 * rest only on the unit and file descriptors. compareTo orders by firmware type, unit key, unit
 * version and finally the unit's hash, so sorted and hashed collections group jobs by different
 * fields. Lookup helpers return the unit's device, the device it connects through, and a chain
 * number. FirmwareJobsForUnitMap uses these to file each job into its via, chain, device and unit
 * levels.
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

public class FirmwareJobsForUnit implements Comparable<FirmwareJobsForUnit>, FirmwareStateProvider
{
    private UnitDescriptor unitDescriptor;
    private FirmwareFileDescriptor firmwareFileDescriptor;
    private FirmwareStateEnum state;

    private String fileVersion, unitFirmwareVersion;
    private DefaultMessage message;

    /**
     * The constructor changes the chain number only when the unit's device is a
     * DaisyDeviceDescriptor; every other job keeps chain 0, so such units are filed together under
     * chain 0.
     */
    private ChainDescriptor chainDescriptor = new ChainDescriptor(0)
    {
    };

    private boolean manualRebootAfterUpdateRequired;

    public FirmwareJobsForUnit()
    {
        // Builds an empty job with no unit or file, state Unknown and empty version strings;
        // toString and getSummary need a unit set through setDeviceDescriptor first.
        this(null, null, FirmwareStateEnum.Unknown, "", "", false);
    }

    public FirmwareJobsForUnit(UnitDescriptor unitDescriptor, FirmwareFileDescriptor firmwareFile, FirmwareStateEnum state, String fileVersion, String unitFirmwareVersion, boolean manualRebootAfterwards)
    {
        this.unitDescriptor = unitDescriptor;
        this.firmwareFileDescriptor = firmwareFile;
        this.state = state;
        this.fileVersion = fileVersion;
        this.unitFirmwareVersion = unitFirmwareVersion;
        this.message = new DefaultMessage();
        this.manualRebootAfterUpdateRequired = manualRebootAfterwards;
        // The instanceof test also rejects a null device, so only daisy devices copy their chain
        // number into this job's own chain descriptor.
        if (this.unitDescriptor != null && this.unitDescriptor.getDevice() instanceof DaisyDeviceDescriptor)
        {
            chainDescriptor.setChain(((DaisyDeviceDescriptor)unitDescriptor.getDevice()).getChainNumber());
        }
    }

    public FirmwareJobsForUnit(FirmwareJobsForUnit firmwareResult)
    {
        // Copies through the getters; the descriptors are shared with the source, not duplicated,
        // since only references are assigned.
        this(firmwareResult.getUnitDescriptor(),
             firmwareResult.getFirmwareFileDescriptor(), firmwareResult.getFirmwareState(),
             firmwareResult.getAvailableVersion(),
             firmwareResult.getCurrentVersion(),
             firmwareResult.isReboot());
        // Replaces the fresh message made by the main constructor, so both jobs then hold the same
        // message object.
        setMessage(firmwareResult.getMessage());
    }
    @Override
    public String toString()
    {
        return unitDescriptor.toString() + " " + unitFirmwareVersion.toString() + "->" + fileVersion.toString();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final FirmwareJobsForUnit other = (FirmwareJobsForUnit) obj;
        // Only the unit and firmware file decide equality; state, versions, message and reboot
        // flag are ignored, matching what hashCode mixes.
        if (!safeEquals(this.getUnitDescriptor(), other.getUnitDescriptor()))
        {
            return false;
        }
        if (!safeEquals(this.getFirmwareFileDescriptor(), other.getFirmwareFileDescriptor()))
        {
            return false;
        }
        return true;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean safeEquals(Object o1, Object o2) {
		if (o1 == null) {
			return o2 == null;
		} else {
			return o1.equals(o2);
		}
	}
    @Override
    public int hashCode()
    {
        int hash = 7;
        // Mixes the same two fields equals compares, using 0 for null, so equal jobs hash alike;
        // with both fields null the result is 23*(23*7)=3703.
        hash = 23 * hash + (this.unitDescriptor != null ? this.unitDescriptor.hashCode() : 0);
        hash = 23 * hash + (this.firmwareFileDescriptor != null ? this.firmwareFileDescriptor.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(FirmwareJobsForUnit o)
    {
        int result = 0;
        // If both sides lack a file descriptor, or both lack a unit, they compare as 0 even when
        // the other field differs. Otherwise a side missing either field sorts after a complete
        // one: 1 when this side is missing one, -1 when o is.
        if (o == null)
            throw new NullPointerException("Cannot compare <null> FirmwareResult.");
        else if ((this.getFirmwareFileDescriptor() == null && o.getFirmwareFileDescriptor() == null)
                 || (this.getUnitDescriptor() == null && o.getUnitDescriptor() == null))
            result = 0;
        else if (this.getFirmwareFileDescriptor() == null || this.getUnitDescriptor() == null )
            return 1;
        else if (o.getFirmwareFileDescriptor() == null || o.getUnitDescriptor() == null )
            return -1;
        else
        {
            // With both sides complete, ties fall through firmware type, unit key and the unit's
            // current firmware version, then the unit descriptor hashes; two jobs for the same
            // unit, version and type give 0.
            result = this.getFirmwareFileDescriptor().getType().compareTo(o.getFirmwareFileDescriptor().getType());
            if (result != 0)
                return result;
            result = this.getUnitDescriptor().getKey().compareTo(o.getUnitDescriptor().getKey());
            if (result != 0)
                return result;
            result = this.unitFirmwareVersion.compareTo(o.unitFirmwareVersion);
            if (result != 0)
                return result;
            result = ((Integer)(this.getUnitDescriptor().hashCode())).compareTo(o.getUnitDescriptor().hashCode());
       }
        return result;
    }

    public UnitDescriptor getUnitDescriptor()
    {
        return unitDescriptor;
    }

    public void setDeviceDescriptor(UnitDescriptor deviceDescriptor)
    {
        this.unitDescriptor = deviceDescriptor;
    }

    public String getAvailableVersion()
    {
        return fileVersion;
    }


    /**
     * Writes fileVersion, the value getAvailableVersion returns, not the one getCurrentVersion
     * returns; the unit's own version is set through setUnitFirmwareVersion.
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

    public void setFirmwareFileDescriptor(FirmwareFileDescriptor firmwareFile)
    {
        this.firmwareFileDescriptor = firmwareFile;
    }

    public File getFirmwareFile()
    {
        // Needs a file descriptor set; builds a new File from its full path on each call without
        // checking that the file exists.
        return new File(firmwareFileDescriptor.getFullPath());
    }

    public DefaultMessage getMessage()
    {
        return message;
    }

    private void setMessage(DefaultMessage message)
    {
        this.message = message;
    }

    @Override
    public FirmwareStateEnum getFirmwareState()
    {
        return state;
    }

    public void setFirmwareState(FirmwareStateEnum state)
    {
        this.state = state;
    }

    public boolean isReboot()
    {
        return manualRebootAfterUpdateRequired;
    }

    public void setReboot(boolean rebootRequired)
    {
        this.manualRebootAfterUpdateRequired = rebootRequired;
    }

    public DeviceDescriptor getViaDevice()
    {
        try
        {
            // A null unit or null device makes this call chain throw, which is turned into a null
            // result; addResult then skips the job.
            return getUnitDescriptor().getDevice().getConnectionDevice();
        }
        catch (NullPointerException ex)
        {
            return null;
        }
    }

    public DeviceDescriptor getDevice()
    {
        try
        {
            // Gives null when no unit is set.
            return getUnitDescriptor().getDevice();
        }
        catch (NullPointerException ex)
        {
            return null;
        }
    }

    public ChainDescriptor getChain()
    {
        try
        {
            return chainDescriptor;
        }
        catch (NullPointerException ex)
        {
            return null;
        }
    }

    @Override
    public Set<FirmwareStateEnum> getFirmwareStates()
    {
        // A single job has one state, so the set always holds just that one value.
        return Collections.singleton(state);
    }

    @Override
    public String getSummary()
    {
        // Needs a unit set; shows its pretty string followed by the unit's current firmware
        // version.
        return getUnitDescriptor().getPrettyString(false) + ": " + getCurrentVersion();
    }
}
