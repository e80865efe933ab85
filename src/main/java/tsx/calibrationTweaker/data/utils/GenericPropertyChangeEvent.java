package tsx.calibrationTweaker.data.utils;

import java.beans.PropertyChangeEvent;

/**
 * Typed counterpart of the beans property change event, carrying old and new values of type T.
 * @see java.beans.PropertyChangeEvent
 */
public class GenericPropertyChangeEvent<T> extends PropertyChangeEvent
{
    /**
     * @param source        the object that fired the event
     * @param propertyName  the name of the property that changed
     * @param oldValue      the old value of the property
     * @param newValue      the new value of the property
     */
    public GenericPropertyChangeEvent(Object source, String propertyName, T oldValue, T newValue) {
        super(source, propertyName, oldValue, newValue);
    }

    /**
     * Only getNewValue is narrowed to T; getOldValue still returns Object, so callers cast the old
     * value themselves.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getNewValue() {
        return (T) super.getNewValue();
    }
}
