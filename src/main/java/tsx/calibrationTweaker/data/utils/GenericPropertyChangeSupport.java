package tsx.calibrationTweaker.data.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Typed counterpart of the beans property change support: keeps listeners for all or for
 * single named properties and fires GenericPropertyChangeEvents of type T to them.
 * @see java.beans.PropertyChangeSupport
 */
public class GenericPropertyChangeSupport<T>
{
    private final Object source;
    /**
     * Copy-on-write lets a listener add or remove registrations while an event is fired, since the
     * firing loop walks a snapshot. The same listener can be added twice and then receives every
     * event twice.
     */
    private final List<GenericPropertyChangeListener<T>> listeners = new CopyOnWriteArrayList<GenericPropertyChangeListener<T>>();

    /**
     * @param sourceBean  the object given as source of the fired events
     */
    public GenericPropertyChangeSupport(Object sourceBean) {
        // The source is checked here, so a null bean fails when the support is built rather than
        // on the first fire.
        if (sourceBean == null) {
            throw new NullPointerException();
        }
        this.source = sourceBean;
    }

    /**
     * Adds a listener for all properties; a null listener is ignored.
     */
    public void addGenericPropertyChangeListener(GenericPropertyChangeListener<T> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Adds a listener for the named property only; a null name or listener is ignored.
     */
    public void addGenericPropertyChangeListener(String propertyName, GenericPropertyChangeListener<T> listener) {
        if (listener != null && propertyName != null) {
            listeners.add(new GenericPropertyChangeListenerProxy<T>(propertyName, listener));
        }
    }

    /**
     * Removes one registration of a listener for all properties (or of the listener of the given
     * proxy).
     */
    @SuppressWarnings("unchecked")
    public void removeGenericPropertyChangeListener(GenericPropertyChangeListener<T> listener) {
        // A proxy is unwrapped, so it is removed by property name and wrapped listener rather than
        // by the proxy instance.
        if (listener instanceof GenericPropertyChangeListenerProxy) {
            GenericPropertyChangeListenerProxy<T> proxy = (GenericPropertyChangeListenerProxy<T>) listener;
            removeGenericPropertyChangeListener(proxy.getPropertyName(),
                    (GenericPropertyChangeListener<T>) proxy.getListener());
        } else if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes one registration of a listener for the named property.
     */
    public void removeGenericPropertyChangeListener(String propertyName, GenericPropertyChangeListener<T> listener) {
        for (GenericPropertyChangeListener<T> l : listeners) {
            if (l instanceof GenericPropertyChangeListenerProxy) {
                GenericPropertyChangeListenerProxy<T> proxy = (GenericPropertyChangeListenerProxy<T>) l;
                // The listener is matched by identity and the name by equals. Only the first
                // matching registration is removed, and a null name never matches.
                if (proxy.getListener() == listener && proxy.getPropertyName().equals(propertyName)) {
                    listeners.remove(l);
                    return;
                }
            }
        }
    }

    public void removeAllGenericPropertyChangeListeners() {
        listeners.clear();
    }

    /**
     * @return all registered listeners; those for a single property come as
     * GenericPropertyChangeListenerProxy.
     */
    public List<GenericPropertyChangeListener<T>> getGenericPropertyChangeListeners() {
        // The copy means changing the returned list does not change the registrations.
        return new ArrayList<GenericPropertyChangeListener<T>>(listeners);
    }

    /**
     * Fires an event to the listeners for all properties and for the named property. As with
     * beans, nothing is fired when old and new value are equal and not null.
     */
    public void firePropertyChange(String propertyName, T oldValue, T newValue) {
        // Two nulls still fire, e.g. firePropertyChange("x", null, null) reaches every
        // all-properties listener.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        GenericPropertyChangeEvent<T> evt = new GenericPropertyChangeEvent<T>(source, propertyName, oldValue, newValue);

        for (GenericPropertyChangeListener<T> l : listeners) {
            if (l instanceof GenericPropertyChangeListenerProxy) {
                String name = ((GenericPropertyChangeListenerProxy<T>) l).getPropertyName();
                // An event with a null name reaches only the listeners for all properties.
                if (propertyName == null || !name.equals(propertyName)) {
                    continue;
                }
            }
            // There is no catch here, so an exception from one listener stops delivery to the
            // listeners after it.
            l.propertyChange(evt);
        }
    }
}
