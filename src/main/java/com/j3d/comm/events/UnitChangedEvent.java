package com.j3d.comm.events;

import com.j3d.comm.utils.UnitDescriptor;

import java.util.EventObject;

/**
 * Event indicating a changed unit.
 *
 */
public class UnitChangedEvent extends EventObject
{
    /**
     * Create an event for the given unit.
     * 
     * @param unit the changed unit
     */
    public UnitChangedEvent(final UnitDescriptor unit)
    {
        // The unit becomes the event source, so it must not be null; EventObject rejects a null
        // source.
        super(unit);
    }

    /**
     * Get the unit that was changed
     * @return the changed unit
     */
    public UnitDescriptor getUnit()
    {
        // The cast always succeeds because the constructor only accepts a UnitDescriptor as the
        // source.
        return (UnitDescriptor) super.getSource();
    }
}
