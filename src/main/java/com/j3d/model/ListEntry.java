package com.j3d.model;

import java.util.Objects;

/**
 * One entry of a ListModel: the model value together with the value shown for it in a list.
 * Entries are compared by both parts, so a freshly built entry selects the matching entry of a
 * combo box or list; toString gives the shown value.
 */
public class ListEntry<T, U> {

    private final T value;
    private final U listValue;

    public ListEntry(T value, U listValue) {
        this.value = value;
        this.listValue = listValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ListEntry)) return false;
        ListEntry<?, ?> other = (ListEntry<?, ?>) obj;
        return Objects.equals(value, other.value) && Objects.equals(listValue, other.listValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares, so equal entries always get equal hash
        // codes.
        return Objects.hash(value, listValue);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null shown value into the text "null" instead of throwing.
        return String.valueOf(listValue);
    }
}
