package com.j3d.firmware.pack.defs;

import java.util.Set;

/**
 * Interface for providing access to firmware state descriptors
 *
 */
public interface FirmwareStateProvider {

    /**
     * Single state summarising this provider; getCombinedState ranks it by ordinal.
     */
    public FirmwareStateEnum getFirmwareState();

    public Set<FirmwareStateEnum> getFirmwareStates();

    public String getSummary();

    /**
     * Whether this item is selected for update.
     */
    public boolean getDoUpdate();

    public void setDoUpdate(boolean update);
}
