/*
 * Sorts firmware jobs into a four-level tree. The top is a map from the device a unit connects
 * through to a via result, which holds chain results, then device results, then unit results that
 * are sorted sets of jobs. addResult walks down from the job's via device, chain and device to its
 * unit, creating missing levels on the way. removeResult clears a unit and prunes levels left
 * empty from the bottom up, and updateResult swaps a unit's jobs for a new one. Via devices are
 * ordered by connection key, and state queries combine the states of all via results.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

public final class FirmwareJobsForUnitMap extends FirmwareResult<DeviceDescriptor, FirmwareViaResult>
{

    public FirmwareJobsForUnitMap(Collection<FirmwareJobsForUnit> results)
    {
        // The static comparator is initialized with the class, before any instance exists. Each
        // job is filed through addResult, so jobs without a via device, device or unit are
        // dropped.
        super(comparator);
        for (FirmwareJobsForUnit result : results)
        {
            addResult(result);
        }

    }

    public boolean updateResult(FirmwareJobsForUnit result)
    {
        // Searches every level for the first unit result whose unit equals the job's unit, empties
        // it and refiles the job. The cleared set stays in place, so addResult reuses it when the
        // job's via, chain and device lead back to the same entry. Returns false and adds nothing
        // when no unit matches.
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chainResult : viaResult.values())
            {
                for (FirmwareDeviceResult deviceResult : chainResult.values())
                {
                    for (FirmwareUnitResult unitResult : deviceResult.values())
                    {
                        if (unitResult.unit.equals(result.getUnitDescriptor()))
                        {
                            unitResult.clear();
                            addResult(result);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Prunes bottom up and stops at the first level still holding entries. For example, if the
     * device keeps another unit, removeDeviceResult returns false and the && chain skips the chain
     * and via steps. Returns true only when the via entry itself was removed.
     */
    private boolean removeEmptyResults(FirmwareViaResult via, FirmwareChainResult chain,
                                       FirmwareDeviceResult device, FirmwareUnitResult unit)
    {
        if(!isUnitResultEmpty(unit))
            return false;
        if (removeUnitResult(unit) && removeDeviceResult(device) && removeChainResult(chain))
        {
            return removeViaResult(via);
        }
        return false;
    }

    private boolean removeViaResult(FirmwareViaResult viaResult)
    {
        if(!isViaResultEmpty(viaResult))
            return false;
        // Matches by equals over the values, then removes by the result's via key; returning at
        // once keeps the loop from continuing over the map after it was changed.
        for (FirmwareViaResult via : super.values())
        {
            if (via.equals(viaResult))
            {
                super.remove(via.via);
                return true;
            }
        }
        return false;
    }

    private boolean removeChainResult(FirmwareChainResult chainResult)
    {
        if(!isChainResultEmpty(chainResult))
            return false;
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chain : viaResult.values())
            {
                if (chain.equals(chainResult))
                {
                    viaResult.remove(chain.chain);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean removeDeviceResult(FirmwareDeviceResult deviceResult)
    {
        if(!isDeviceResultEmpty(deviceResult))
            return false;
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chainResult : viaResult.values())
            {
                for (FirmwareDeviceResult device : chainResult.values())
                {
                    if (device.equals(deviceResult))
                    {
                        chainResult.remove(device.device);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean removeUnitResult(FirmwareUnitResult unitResult)
    {
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chainResult : viaResult.values())
            {
                for (FirmwareDeviceResult deviceResult : chainResult.values())
                {
                    // Removes the entry keyed by unitResult.unit from the first device map holding
                    // a value equal to unitResult; no emptiness check here, since
                    // removeEmptyResults checks first.
                    if (deviceResult.containsValue(unitResult))
                    {
                        deviceResult.remove(unitResult.unit);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isViaResultEmpty(FirmwareViaResult viaResult)
    {
        return viaResult.isEmpty();
    }

    private boolean isChainResultEmpty(FirmwareChainResult chainResult)
    {
        return chainResult.isEmpty();
    }

    private boolean isDeviceResultEmpty(FirmwareDeviceResult deviceResult)
    {
        return deviceResult.isEmpty();
    }

    private boolean isUnitResultEmpty(FirmwareUnitResult unitResult)
    {
        return unitResult.isEmpty();
    }

    /**
     * Linear search across all levels by unit equality; returns null when the unit is not filed.
     */
    public FirmwareUnitResult getUnitResult(FirmwareJobsForUnit unitJobs)
    {
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chainResult : viaResult.values())
            {
                for (FirmwareDeviceResult deviceResult : chainResult.values())
                {
                    for (FirmwareUnitResult unitResult : deviceResult.values())
                    {
                        if (unitResult.unit.equals(unitJobs.getUnitDescriptor()))
                        {
                            return unitResult;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void addResult(FirmwareJobsForUnit result)
    {
        // Null here when the job has no unit or device, and then the job is silently skipped.
        DeviceDescriptor via = result.getViaDevice();
        
        if (via != null)
        {
            // get and put use the connection-key comparator, so two descriptor objects with the
            // same key share one via entry.
            FirmwareViaResult viaResult = this.get(via);
            if (viaResult == null)
            {
                viaResult = new FirmwareViaResult(via);
                put(via, viaResult);
            }
            addToViaResult(result, viaResult);
        }
    }

    /**
     * Clears the first unit result for the job's unit, dropping all of that unit's jobs and not
     * only the given one, then prunes empty levels. Returns true whenever a unit matched, whether
     * or not any level was removed.
     */
    public boolean removeResult(FirmwareJobsForUnit result)
    {
        for (FirmwareViaResult viaResult : super.values())
        {
            for (FirmwareChainResult chainResult : viaResult.values())
            {
                for (FirmwareDeviceResult deviceResult : chainResult.values())
                {
                    for (FirmwareUnitResult unitResult : deviceResult.values())
                    {
                        if (unitResult.unit.equals(result.getUnitDescriptor()))
                        {
                            unitResult.clear();
                            removeEmptyResults(viaResult,chainResult, deviceResult, unitResult);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setNewFirmwareUsageChildState(int state)
    {
    }

    @Override
    public void setNewFirmwareUsageParentState(int state)
    {
    }

    private void addToViaResult(FirmwareJobsForUnit result, FirmwareViaResult viaResult)
    {
        // getChain returns the job's own descriptor, which is never null for a constructed job, so
        // every job reaches a chain level; units without a daisy device go under chain 0.
        ChainDescriptor chain = result.getChain();
        
        if (chain != null)
        {
            FirmwareChainResult chainResult = viaResult.get(chain);
            if (chainResult == null)
            {
                chainResult = new FirmwareChainResult(chain, viaResult);
                viaResult.put(chain, chainResult);
            }
            addToChainResult(result, chainResult);
        }
    }

    private void addToChainResult(FirmwareJobsForUnit result, FirmwareChainResult chainResult)
    {
        DeviceDescriptor device = result.getDevice();
        if (device != null)
        {
            FirmwareDeviceResult deviceResult = chainResult.get(device);
            if (deviceResult == null)
            {
                deviceResult = new FirmwareDeviceResult(device, chainResult);
                chainResult.put(device, deviceResult);
            }
            addToDeviceResult(result, deviceResult);
        }
    }

    private void addToDeviceResult(FirmwareJobsForUnit result, FirmwareDeviceResult deviceResult)
    {
        UnitDescriptor unit = result.getUnitDescriptor();

        if (unit != null)
        {
            FirmwareUnitResult unitResult = deviceResult.get(unit);
            if (unitResult == null)
            {
                unitResult  = new FirmwareUnitResult(unit , deviceResult);
                deviceResult.put(unit, unitResult);
                // A newly created unit makes its device record an IDLE child state; an existing
                // unit just gains the job.
                deviceResult.setNewFirmwareUsageChildState(FirmwareUsageState.IDLE);
            }
            // The unit set orders jobs by type, flavour and hash, so adding a job whose ordering
            // keys match one already held leaves the set unchanged.
            unitResult.add(result);
        }
    }

    private static final Comparator<DeviceDescriptor> comparator = new Comparator<DeviceDescriptor>()
    {

        @Override
        public int compare(DeviceDescriptor o1, DeviceDescriptor o2)
        {
            // Needs both descriptors to have a connection key; addResult only files non-null via
            // devices.
            return o1.getConnectionKey().compareTo(o2.getConnectionKey());
        }
    };

    @Override
    public FirmwareStateEnum getFirmwareState()
    {
        // Combines the states of all via results through FirmwareStateEnum.
        return FirmwareStateEnum.getCombinedState(this.values());
    }
    
    @Override
    public Set<FirmwareStateEnum> getFirmwareStates()
    {
        return FirmwareStateEnum.getSetOfStates(this.values());
    }
    @Override
    public String getSummary()
    {
        return "Firmware Check Results";
    }

    @Override
    public void setFirmwareUsageState(int state)
    {
        // Pushes the state down as a parent state to each via result; this map's own usageState is
        // not changed.
        for(FirmwareViaResult viaResult: this.values())
        {
            viaResult.setNewFirmwareUsageParentState(state);
        }
    }
}
