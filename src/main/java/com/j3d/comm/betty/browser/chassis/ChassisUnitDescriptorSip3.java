/*
 * Chassis unit that adds nothing and inherits every method unchanged.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.generics.utils.logger.TextLogger;

public class ChassisUnitDescriptorSip3 extends ChassisUnitDescriptor {

	public ChassisUnitDescriptorSip3(TextLogger logger) {
		super(logger);
	}

}
