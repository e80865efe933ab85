package com.j3d.firmware.check;

import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.Comparator;
import java.util.Set;

/** 
 * A list of chain/bulkstream parts of the input package for a specific 'via' (via the 'appropriate' protocol converter)
 * A package can hold several such sets (i.e. different proc computers/protocol converters). 
 * 
 * Result of a firmware check containing all firmware files of a specific firmware package that are reachable via a specific protocol converter.
 * Thus, it contains a list of #FirmwareChainResults (being accessible from the specific TB2)
 * 
 */
public class FirmwareViaResult extends FirmwareResult<ChainDescriptor, FirmwareChainResult> {

    public final DeviceDescriptor via;

    public FirmwareViaResult(DeviceDescriptor via) {
        super(comparator);
        this.via = via;
    }

    private static final Comparator<ChainDescriptor> comparator
            = new Comparator<ChainDescriptor>() {
                @Override
                public int compare(ChainDescriptor first, ChainDescriptor second) {
                    Integer firstChain = first.getChain();
                    Integer secondChain = second.getChain();
                    // Orders chains by their chain number only; a null chain number would throw
                    // here, and two descriptors with the same number compare as equal.
                    return firstChain.compareTo(secondChain);
                }
            };

    @Override
    public FirmwareStateEnum getFirmwareState() {
        return FirmwareStateEnum.getCombinedState(values());
    }

    @Override
    public Set<FirmwareStateEnum> getFirmwareStates() {
        return FirmwareStateEnum.getSetOfStates(values());
    }

    @Override
    public String getSummary() {
        int             chainCount = 0;
        int             deviceCount = 0;
            String summary = via.getConnectionString()+": ";
            for (FirmwareChainResult chain : values()) {
                // Chain 0 is excluded from the chain count, but its devices are still added to the
                // device count.
                if (chain.chain.getChain() > 0) {
                    // Do not count chain 0 when counting chains
                    ++chainCount;
                }
                deviceCount += chain.values().size(); 
            }
            // The chain count is only shown when more than one numbered chain exists, e.g. "host:
            // 3 Chains - 5 Devices".
            if (chainCount > 1) {
                summary = summary+chainCount+" Chains"+" - "; 
            }
            // Plural suffix, so zero devices reads "0 Devices" and one reads "1 Device".
            String multipleDevices = (deviceCount == 1) ? "" : "s";
            summary = summary+deviceCount+" Device"+multipleDevices;
            return summary;
    }

    @Override
    public void setNewFirmwareUsageChildState(int state) {
        // The state of a TB2 is set by its chains

        boolean allChainsAdded = true;
        boolean anyDeviceAdded = false;
        boolean anyUnitJobValid = false;
        int oldState = usageState.getState();

        // Set the state by looking at the state of all chains and the devices belonging to them
        for (FirmwareChainResult chainResult : values()) {
            FirmwareUsageState chainState = chainResult.getFirmwareUsageState();
            // With no chains at all, allChainsAdded stays true, so flag 4 gets set on an empty
            // result.
            if (!chainState.isFlagSet(4)) {
                allChainsAdded = false;
            }
            for (FirmwareDeviceResult deviceResult : chainResult.values()) {
                FirmwareUsageState deviceState = deviceResult.getFirmwareUsageState();
                if (deviceState.isFlagSet(4)) {
                    anyDeviceAdded = true;
                }
            }
            // Flag 2048 is cleared here as soon as any one chain lacks it; it stays set only when
            // every chain has it.
            if (!chainState.isFlagSet(2048)){
                anyUnitJobValid = true;
            }
        }

        if (anyUnitJobValid) {
            usageState.removeFlag(2048);
        } else {
            usageState.setFlag(2048);
        }
        
        if (allChainsAdded) {
            usageState.setFlag(4);
            usageState.removeFlag(8);
        } else {
            usageState.removeFlag(4);
            if (anyDeviceAdded) {
                usageState.setFlag(8);
            } else {
                usageState.removeFlag(8);
            }
        }
        // Flag 1 is set only when neither flag 4 nor flag 8 ended up set; clearing it also clears
        // flag 128.
        if ((!allChainsAdded) && (!anyDeviceAdded)) {
            usageState.setFlag(1);
        } else {
            usageState.removeFlag(1);
            usageState.removeFlag(128);
        }
        // Only bit 0x200 of the incoming child state is passed up; this can set that bit but never
        // clears it.
        usageState.setFlag(state&0x200);

        firePropChange("New firmware usage state", oldState, this);
    }

    @Override
    public void setNewFirmwareUsageParentState(int state) {
        int parentState = state;
        int oldState = usageState.getState();
        int newState = 1;
        // If the parent has 0x80 set and this result already has 0x10, nothing changes and
        // children are not updated.
        if (128 == (parentState&0x80)) {
            if (16 == (oldState&0x10)){
                return;
            }
            newState |= 0x80;
            newState |= oldState&0x20;
            newState |= oldState&0x40;
        } else {
            // Combine selected bits of the parent state with bits kept from the old state
            newState = parentState&4;
            newState |= parentState&0x100;
            newState |= parentState&0x800;
            newState |= parentState&0x80;
            newState |= parentState&0x10;
            newState |= parentState&2;

            newState |= oldState&4;
            newState |= oldState&8;
            newState |= oldState&0x40;
            newState |= oldState&0x20;
            newState |= oldState&2;
            newState |= oldState&0x2000;
            // With 0x2000 set and 0x400 clear, bit 4 is removed, e.g. 0x2004 becomes 0x2000, which
            // then gets bit 1.
            if (8192 == (newState&0x2000)) {
                if (1024 != (newState&0x400)) {
                    newState &= ~4;
                }
            }
            if ((4 == (newState&4))
                    || (8 == (newState&8))) {
                newState &= ~1;
            } else {
                newState |= 1;
            } 
        }
        // The own state is stored before children are updated, so each chain is given the combined
        // state rather than the raw parent state.
        usageState.setState(newState);
        for (FirmwareChainResult chainResult : values()) {
            chainResult.setNewFirmwareUsageParentState(newState);
        }
        firePropChange("New firmware usage state", oldState, this);
    }

    @Override
    public void setFirmwareUsageState(int state) {
        int oldState = getFirmwareUsageState().getState();
        for (FirmwareChainResult chainResult : values()) {
            // Children are updated before this result's own state is set; oldState is read first
            // so the change event reports the earlier value.
            chainResult.setNewFirmwareUsageParentState(state);
        }
        usageState.setState(state);
        firePropChange("New firmware usage state", oldState, this);
    }
}
