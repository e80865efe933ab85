/*
 * Holds an Integer, notifying listeners only when a non-equal value is set.
 */
package com.j3d.model.simple;

import com.j3d.model.IntModel;

public class SimpleIntModel extends SimpleModel<Integer> implements IntModel {
    
    public SimpleIntModel(Integer value) {
        super(value);
    }
}
