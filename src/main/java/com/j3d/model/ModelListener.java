/*
 * Callback for value changes that receives the source model and an updated flag, which
 * AbstractListModel and RevertableModel pass on unchanged.
 */
package com.j3d.model;

public interface ModelListener<T> {

    public void valueChanged(Model<T> source, boolean updated);


}
