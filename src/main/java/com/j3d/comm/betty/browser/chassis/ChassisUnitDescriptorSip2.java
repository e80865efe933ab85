/*
 * Chassis unit with a private hasXport flag that stays false; everything else is inherited.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.generics.utils.logger.TextLogger;

public class ChassisUnitDescriptorSip2 extends ChassisUnitDescriptor {

	private boolean hasXport = false;

	public ChassisUnitDescriptorSip2(TextLogger logger) {
		super(logger);
	}



}
