/*
 * Holds the jobs for one unit as a set sorted by firmware type, then flavour, then job hash, and
 * links back to the device result that holds it. Its usage state moves two ways.
 * setFirmwareUsageState records a state and reports it to the parent as a child state.
 * setNewFirmwareUsageParentState takes a state from above and keeps only some of its bits. The
 * combined state and the set of states are computed from the held jobs.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class FirmwareUnitResult extends TreeSet<FirmwareJobsForUnit> implements FirmwareStateProvider
{

    public final UnitDescriptor unit;
    /**
     * Null when built with the one-argument constructor; the map always passes the device result.
     */
    private final FirmwareDeviceResult parent;

    protected final FirmwareUsageState usageState = new FirmwareUsageState();

    public FirmwareUnitResult(UnitDescriptor unit)
    {
        // No parent; setFirmwareUsageState then propagates nothing upward.
        super(comparator);
        this.unit = unit;
        this.parent = null;
    }

    public FirmwareUnitResult(UnitDescriptor unit, FirmwareDeviceResult parent)
    {
        super(comparator);
        this.unit = unit;
        this.parent = parent;
    }

    public FirmwareDeviceResult getParent()
    {
        return parent;
    }

    public void setFirmwareUsageState(int state)
    {
        usageState.setState(state);
        // The parent receives the state as a child state, so changes made here flow upward.
        if (parent != null)
            parent.setNewFirmwareUsageChildState(state);
    }

    public void setNewFirmwareUsageParentState(int state)
    {
        int oldState = usageState.getState();
        // a finished job keeps its state
        if (FirmwareUsageState.JOB_DONE == (oldState & FirmwareUsageState.JOB_DONE))
        {
            return;
        }
        // Keeps only the ADDED, JOB_CANCELLED and JOB_START bits of the incoming state and drops
        // the rest, including IDLE. For example, ADDED|LOCKED (0x0014) becomes ADDED (0x0004), and
        // LOCKED alone becomes 0.
        int newState = (state & FirmwareUsageState.ADDED);
        newState |= (state & FirmwareUsageState.JOB_CANCELLED);
        newState |= (state & FirmwareUsageState.JOB_START);
        usageState.setState(newState);
    }

    public FirmwareUsageState getFirmwareUsageState()
    {
        return usageState;
    }

    private static final Comparator<FirmwareJobsForUnit> comparator = new Comparator<FirmwareJobsForUnit>()
    {
        @Override
        public int compare(FirmwareJobsForUnit o1, FirmwareJobsForUnit o2)
        {
            int result = 0;

            if (result == 0)
            {
                result = compareType(o1, o2);
            }
            if (result == 0)
            {
                result = compareFlavour(o1, o2);
            }
            if (result == 0)
            {
                // Last tie-breaker: a job's hash comes from its unit and file descriptors, so two
                // jobs with equal type, flavour and descriptors compare as 0 and the set keeps
                // only the first.
                result = ((Integer) (o1.hashCode())).compareTo(o2.hashCode());
            }
            return result;
        }

        private int compareType(FirmwareJobsForUnit o1, FirmwareJobsForUnit o2)
        {
            // Needs a file descriptor on both jobs, with a type and, for the flavour step, a
            // flavour string.
            FirmwareTypeEnum t1 = o1.getFirmwareFileDescriptor().getType();
            FirmwareTypeEnum t2 = o2.getFirmwareFileDescriptor().getType();
            return t1.compareTo(t2);
        }

        private int compareFlavour(FirmwareJobsForUnit o1, FirmwareJobsForUnit o2)
        {
            String f1 = o1.getFirmwareFileDescriptor().getFlavour();
            String f2 = o2.getFirmwareFileDescriptor().getFlavour();
            return f1.compareTo(f2);
        }
    };

    @Override
    public FirmwareStateEnum getFirmwareState()
    {
        // Delegates to FirmwareStateEnum with the held jobs, each of which exposes one state.
        return FirmwareStateEnum.getCombinedState(this);
    }
    
    @Override
    public Set<FirmwareStateEnum> getFirmwareStates()
    {
        return FirmwareStateEnum.getSetOfStates(this);
    }
    @Override
    public String getSummary()
    {
        return unit.getPrettyString(false);
    }

}
