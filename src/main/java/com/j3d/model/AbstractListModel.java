/*
 * Base for list models whose selected key is held in a wrapped base model. Reads and writes go
 * straight through to that model. Its change events are re-sent to this model's own listeners,
 * with this object as the source. Subclasses supply the keys, the list values and the lookups, and
 * getEntries pairs keys with list values by index.
 */
package com.j3d.model;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractListModel<T,U> implements ListModel<T,U> {
    
    final Model<T> baseModel;
    final List<ModelListener> listeners;
    
    public AbstractListModel(Model<T> baseModel) {
        this.baseModel = baseModel;
        listeners = new LinkedList<>();
        // baseListener is a field initialiser, so it is already set when the constructor body
        // registers it.
        baseModel.addListener(baseListener);
    }

    @Override
    public void setValue(T value) {
        baseModel.setValue(value);
    }

    @Override
    public T getValue() {
        return baseModel.getValue();
    }
    
    @Override
    public U getListValue() {
        return getListValueByKey(getValue());
    }
    
    @Override
    public ListEntry<T,U>[] getEntries()
    {
        T[] values = getValues();
        U[] listValues = getListValues();
        // getListValues must return at least as many items as getValues, or the loop throws
        // ArrayIndexOutOfBoundsException.
        ListEntry<T,U>[] entries = new ListEntry[values.length];
        for(int i = 0; i < values.length; i++) {
            entries[i] = new ListEntry<T, U>(values[i], listValues[i]);
        }
        return entries;
    }

    @Override
    public ListEntry<T,U> getEntry()
    {
        return new ListEntry<>(getValue(), getListValue());
    }
    
    final ModelListener baseListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            notifyListeners(updated);
        }
    };
    
    private void notifyListeners(boolean updated) {
        for(ModelListener listener : listeners) {
            listener.valueChanged(this, updated);
        }
    }

    @Override
    public void addListener(ModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(ModelListener l) {
        listeners.remove(l);
    }

    @Override
    public String toString() {
        return String.valueOf(getListValue());
    }
    
    /**
     * Only listeners that also implement ListModelListener receive listChanged; plain
     * ModelListeners are skipped.
     */
    public void notifyListListeners() {
        for(ModelListener listener : listeners) {
            if (listener instanceof ListModelListener) {
                ((ListModelListener) listener).listChanged(this);
            }
        }
    }
    
}
