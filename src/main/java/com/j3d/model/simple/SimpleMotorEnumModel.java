/*
 * Holds a MotorEnum value; listeners hear only of a change to a different constant.
 */
package com.j3d.model.simple;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.model.MotorEnumModel;

public class SimpleMotorEnumModel extends SimpleModel<MotorEnum> implements MotorEnumModel {

    public SimpleMotorEnumModel(MotorEnum value) {
        super(value);
    }
}
