/*
 * Base for the result levels: a TreeMap sorted by the comparator a subclass passes in, plus a
 * usage state and property change listeners. Subclasses define how usage states travel to parents
 * and children, and they fire changes through firePropChange.
 */
package com.j3d.firmware.check;

import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.TreeMap;

public abstract class FirmwareResult<K, V> extends TreeMap<K, V> implements FirmwareStateProvider
{
    private final PropertyChangeSupport propertyChange;
    
    protected FirmwareUsageState usageState = new FirmwareUsageState();
    
    public FirmwareResult(Comparator<? super K> comparator)
    {
        super(comparator);
        // The map itself is the event source that listeners see.
        propertyChange = new PropertyChangeSupport(this);
    }

    public abstract void setFirmwareUsageState(int state);
    public abstract void setNewFirmwareUsageChildState(int state);
    public abstract void setNewFirmwareUsageParentState(int state);
    public FirmwareUsageState getFirmwareUsageState()
    {
        return usageState;
    }

    public void addPropertyChangeListener(PropertyChangeListener propChangeListener)
    {
        propertyChange.addPropertyChangeListener(propChangeListener);
    }

    public void addPropertyChangeListener(String propName, PropertyChangeListener propChangeListener)
    {
        propertyChange.addPropertyChangeListener(propName, propChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propChangeListener)
    {
        propertyChange.removePropertyChangeListener(propChangeListener);
    }

    public void removePropertyChangeListener(String propName, PropertyChangeListener propChangeListener)
    {
        propertyChange.removePropertyChangeListener(propName, propChangeListener);
    }

    public void removeAllPropertyChangeListeners()
    {
        // getPropertyChangeListeners returns a new array, so the removals do not disturb the loop.
        // Named listeners come back wrapped in proxies, which removePropertyChangeListener
        // unwraps, so both kinds are removed.
        for (PropertyChangeListener pcl : propertyChange.getPropertyChangeListeners())
        {
            this.removePropertyChangeListener(pcl);
        }

    }
    protected void firePropChange(String propertyName, Object oldValue, Object newValue)
    {
        // No event is sent when the old and new values are equal and non-null.
        propertyChange.firePropertyChange(propertyName, oldValue, newValue);
    }
}
