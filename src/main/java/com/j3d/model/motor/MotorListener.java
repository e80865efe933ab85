/*
 * Empty interface with no methods, usable only as a marker type.
 */
package com.j3d.model.motor;

public interface MotorListener {

}
