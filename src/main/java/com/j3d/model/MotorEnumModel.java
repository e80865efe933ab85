/*
 * A Model over a MotorEnum value that declares no methods of its own.
 */
package com.j3d.model;

import com.j3d.comm.defs.MotorEnum;

public interface MotorEnumModel extends Model<MotorEnum> {

}
