package com.j3d.firmware.pack.defs;

import java.util.Set;

/** 
 * Interface for 'items' containing underlying items which might result in different firmware states.
 * Result of e.g. a firmware package loading process (aka import process) or the 'find firmware' step of the firmware upload/delploy process.
 * 
 */
public interface FirmwareStateProvider {
    
    /**
     * Get a combined state i.e. get the 'worst' one of a set of underlying states
     * Based on getFirmwareState of underlying objects.
     */
    public FirmwareStateEnum getFirmwareState();
    
    /**
     * Get a set of underlying state of this object (i.e. of its sub elements)
     * Based on getFirmwareState of underlying objects.
     */
    public Set<FirmwareStateEnum> getFirmwareStates();
    /** Get a short description (usually one line) of the current state, e.g. number of missing items */
    public String getSummary();
}
