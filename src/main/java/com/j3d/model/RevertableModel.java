/*
 * Wraps a model and keeps a snapshot of its value so edits can be detected and undone. saveValue
 * takes the snapshot, and the constructor calls it too. isChanged compares against the snapshot,
 * and revertValue writes it back through the wrapped model. Reads, writes and change events pass
 * through, with events re-sent to this wrapper's listeners naming it as the source.
 */
package com.j3d.model;

import java.util.LinkedList;
import java.util.List;

public class RevertableModel<T> implements Model<T> {

    private final Model<T> model;
    private T originalValue;
    final List<ModelListener> listeners;

    public RevertableModel(Model<T> model) {
        this.model = model;
        listeners = new LinkedList<>();
        // baseListener is initialised before the constructor body runs, so a non-null listener is
        // registered.
        model.addListener(baseListener);
        saveValue();
    }

    /**
     * Final because the constructor calls it, and an override would run before a subclass's fields
     * were set.
     */
    public final void saveValue() {
        System.err.println(model);
        originalValue = model.getValue();
    }

    public void revertValue() {
        model.setValue(originalValue);
    }

    public boolean isChanged() {
        // Calls equals on the current value, so a null current value throws NullPointerException.
        return !model.getValue().equals(originalValue);
    }

    @Override
    public void setValue(T value) {
        model.setValue(value);
    }

    @Override
    public T getValue() {
        return model.getValue();
    }
    final ModelListener baseListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            notifyListeners(updated);
        }
    };
    private void notifyListeners(boolean updated) {
        for (ModelListener listener : listeners) {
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
}
