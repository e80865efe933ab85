/*
 * Gives each model a toString equal to its current value's string form, so a null value throws
 * NullPointerException.
 */
package com.j3d.model;

public abstract class AbstractModel<T> implements Model<T> {

    @Override
    public String toString() {
        return getValue().toString();
    }
}
