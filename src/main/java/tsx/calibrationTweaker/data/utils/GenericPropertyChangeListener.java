package tsx.calibrationTweaker.data.utils;

import java.util.EventListener;

/**
 * Typed counterpart of the beans property listener, carrying a value of type T.
 */
public interface GenericPropertyChangeListener<T> extends EventListener
{
    /**
     * Called whenever the value of a specific property of generic type T is changed.
     * @param evt A GenericPropertyChangeEvent object describing the event source and the property that has changed.
     */
    public void propertyChange(GenericPropertyChangeEvent<T> evt);
}
