/*
 * Describes a motor by id, with an active flag and an integer value, each also reachable as a
 * model object.
 */
package com.j3d.model.motor;

import com.j3d.model.BoolModel;
import com.j3d.model.IntModel;

public interface MotorModel {

    void setActive(boolean active);

    boolean isActive();

    BoolModel getActiveModel();

    void setValue(int v);

    int getValue();

    IntModel getValueModel();

    int getMotorId();

}
