package com.j3d.gui.connectedcomponents;

import com.j3d.model.motor.MotorModel;

/**
 * 
 * meta control connected to the value model of a motor
 * 
 */

public class MotorMetaControl extends ConnectedMetaControl {

	public MotorMetaControl() {
		super();
	}

	/**
	 * connects the control to the motor's IntModel; null disconnects it.
	 * @param motorModel
	 */
	public void setMotorModel(MotorModel motorModel) {
		// The value model is passed on as is; ConnectedMetaControl reacts only if it is an
		// IntModel or FloatModel.
		setConnectedModel(motorModel == null ? null : motorModel.getValueModel());
	}
}
