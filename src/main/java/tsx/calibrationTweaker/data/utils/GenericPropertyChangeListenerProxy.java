package tsx.calibrationTweaker.data.utils;

import java.util.EventListenerProxy;

/** Proxy class for GenericPropertyChangeListener objects.
 * @see java.beans.PropertyChangeListenerProxy
 */
public class GenericPropertyChangeListenerProxy<T> extends EventListenerProxy implements GenericPropertyChangeListener<T>
{
    /**
     * Listeners wrapped by this proxy are meant to receive only events for this property name; the
     * filtering itself happens in whoever dispatches.
     */
    private String propertyName;

    /** Constructor for GenericPropertyChangeListenerProxy.
     * @param propertyName  the property name of interest
     * @param listener      the listener object that handles the named property
     */
    public GenericPropertyChangeListenerProxy(String propertyName, GenericPropertyChangeListener<T> listener) {
        super(listener);
        this.propertyName   = propertyName;
    }

    /**
     * Forwards the event to the wrapped listener.
     */
    public void propertyChange(GenericPropertyChangeEvent<T> evt) {
        ((GenericPropertyChangeListener<T>) getListener()).propertyChange(evt);
    }

    /**
     * @return The name of the property of interest.
     */
    public String getPropertyName() {
        return propertyName;
    }
}
