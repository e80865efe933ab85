/*
 * Holds one value and tells registered listeners when setValue stores a value that is not equal to
 * the current one, always with the updated flag false. A guard flag drops any setValue made while
 * a change is in progress, such as one made from a listener.
 */
package com.j3d.model.simple;

import com.j3d.model.AbstractModel;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;

public abstract class SimpleModel<T> extends AbstractModel<T> {

    T value;
    final List<ModelListener> listeners;
    boolean valueChanging;

    public SimpleModel(T value) {
        this.value = value;
        listeners = new LinkedList<ModelListener>();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        setValueInternal(value);
    }

    private void setValueInternal(T value) {
        // For example, a listener that calls setValue(x) during notification returns at once, and
        // the value stays as first set.
        if (valueChanging) {
            return;
        }

        valueChanging = true;
        // The guard is reset in finally, so an exception here cannot leave valueChanging true.
        try {
            if (!value.equals(this.value)) {
                this.value = value;
                notifyListeners(false);
            }
        } finally {
            valueChanging = false;
        }
    }

    private void notifyListeners(boolean updated) {
        for (ModelListener listener : listeners) {
            listener.valueChanged(this, updated);
        }
    }

    public void addListener(ModelListener l) {
        listeners.add(l);
    }

    public void removeListener(ModelListener l) {
        listeners.remove(l);
    }
}
