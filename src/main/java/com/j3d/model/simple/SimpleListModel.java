/*
 * Pairs each key in values with the entry at the same index in listValues and answers lookups by
 * key or by index. A HashMap caches the key-to-entry pairing. It is filled in the constructor and
 * rebuilt whenever this model reports a list change to its own listener. Keys must be distinct and
 * both arrays the same length, else IllegalArgumentException.
 */
package com.j3d.model.simple;

import com.j3d.model.AbstractListModel;
import com.j3d.model.ListModel;
import com.j3d.model.ListModelListener;
import com.j3d.model.Model;

import java.util.HashMap;
import java.util.Map;

public class SimpleListModel<T, U> extends AbstractListModel<T, U> {

    public final T[] values;
    public final U[] listValues;
    private final Map<T, U> map;

    public SimpleListModel(Model<T> baseModel, T[] values, U[] listValues) {
        super(baseModel);
        // Index i of values is paired with index i of listValues, so unequal lengths would leave
        // keys without an entry.
        if (values.length != listValues.length) {
            throw new IllegalArgumentException("Array length mismatch");
        }
        this.values = values;
        this.listValues = listValues;

        map = new HashMap<T, U>();

        /**
         * keep the lookup map in sync with own list changes
         */
        addListener(selfListener);

        updateMap();
    }

    /**
     * Rebuilds from empty. With values {1, 2, 1} it throws at i = 2, leaving the map holding only
     * keys 1 and 2.
     */
    private void updateMap() {
        map.clear();
        for (int i = 0; i < listValues.length; i++) {
            if (map.containsKey(values[i])) {
                throw new IllegalArgumentException("Duplicate value found: "+values[i]);
            }
            map.put(values[i], listValues[i]);
        }
    }

    @Override
    public T[] getValues() {
        return values;
    }

    @Override
    public U[] getListValues() {
        return listValues;
    }

    /**
     * Returns null for a key that is not in values.
     */
    @Override
    public U getListValueByKey(T key) {
        return map.get(key);
    }
    
    @Override
    public U getListValueByIdx(int idx) {
        return listValues[idx];
    }
    
    @Override
    public T getValueByIdx(int idx) {
        // A negative index falls back to the first key, so -1 gives values[0]. An index at or past
        // the length throws ArrayIndexOutOfBoundsException.
        if (idx >= 0)
            return values[idx];
        else
            return values[0];
    }

    @Override
    public int getSize() {
        return values.length;
    }

    /**
     * Instance initializers run before the constructor body, so this listener already exists when
     * the constructor registers it.
     */
    private final ListModelListener selfListener = new ListModelListener() {

        @Override
        public void valueChanged(Model source, boolean updated) {
            /**
             * value changes don't affect the map
             */
        }

        @Override
        public void listChanged(ListModel source) {
            updateMap();
        }
    };

}
