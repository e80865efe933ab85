/*
 * Holds a Boolean, with equality checks and listener handling taken from SimpleModel.
 */
package com.j3d.model.simple;

import com.j3d.model.BoolModel;

public class SimpleBoolModel extends SimpleModel<Boolean> implements BoolModel {
    
    public SimpleBoolModel(Boolean value) {
        super(value);
    }
}
