/*
 * Exposes whether rig data is valid, three travel values, four integer defaults and three default
 * limit values.
 */
package com.j3d.rig;

public interface RigInfo {

	boolean isValid();

	double getTravelAr();

	double getTravelCr();
	
	double getTravelCl();

	int getDefaultA();

	int getDefaultB();

	int getDefaultC();

	int getDefaultD();

	double getDefaultMinIO();

	double getDefaultMaxIO();

	double getDefaultMinCv();

}
