package com.j3d.model;

/**
 * updated is forwarded unchanged by wrapping models.
 */
public interface ModelListener {

    public void valueChanged(Model source, boolean updated);


}
