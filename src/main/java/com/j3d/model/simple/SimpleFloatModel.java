/*
 * Holds a Float, notifying listeners only when a non-equal value is set.
 */
package com.j3d.model.simple;

import com.j3d.model.FloatModel;

public class SimpleFloatModel extends SimpleModel<Float> implements FloatModel {
    
    public SimpleFloatModel(Float value) {
        super(value);
    }
}
