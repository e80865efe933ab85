/*
 * Builds a chassis descriptor from a board type. Only board type 7 yields a
 * ChassisDeviceDescriptorSip2, and every other type returns null. The blade variant also returns
 * null when the blade's "chassis" extra is null, empty or begins with "0".
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

public abstract class ChassisDeviceDescriptorFactory {

	public static ChassisDeviceDescriptor createChassisDeviceDescriptor(int boardType, TextLogger logger,
																		BettyDeviceDescriptor bdd) {
		/*check if blade is a chassis type*/
		String ex = bdd.getBettyExtra("chassis");

		// A chassis extra such as "0..." or "" ends here with null before the board type is
		// checked.
		if(ex == null || ex.isEmpty() || ex.startsWith("0")) return null;
		else {
			ChassisDeviceDescriptor tmp = null;
			switch(boardType) {
				case 7: /*Sip2 board*/
					tmp = new ChassisDeviceDescriptorSip2(logger, bdd);
					break;

				default:
			}
			return tmp;
		}
	}

	/**
	 * Produces a descriptor with no blades and no capability, so its serial number and name read
	 * "N/A".
	 */
	public static ChassisDeviceDescriptor createChassisDeviceDescriptor(int boardType, TextLogger logger) {

		ChassisDeviceDescriptor tmp = null;
		switch(boardType) {
			case 7: /*Sip2 board*/
				tmp = new ChassisDeviceDescriptorSip2(logger);
				break;

			default:
		}
		return tmp;
	}




}
