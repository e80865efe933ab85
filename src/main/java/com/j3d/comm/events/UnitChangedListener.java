package com.j3d.comm.events;

import java.util.EventListener;

/**
 * Listener for UnitChangedEvents. UnitChangedEvents are indicating that a unit
 * has changed.
 * 
 */
public interface UnitChangedListener extends EventListener
{
    /**
     * Invoked on changed unit.
     * 
     * @param uce UnitChangedEvent for the changed unit
     */
    public void unitChanged(UnitChangedEvent uce);
}
