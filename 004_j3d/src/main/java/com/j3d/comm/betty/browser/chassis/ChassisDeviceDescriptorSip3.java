/*
 * Chassis descriptor that registers its first blade through the superclass constructor but
 * implements almost nothing else. Every getter except hasXport throws
 * UnsupportedOperationException, and no capability is ever added. Because compareTo, equals,
 * fitsToChassis and toString all call getChassisSnr, each of them throws for this type too.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.TextLogger;

public class ChassisDeviceDescriptorSip3 extends ChassisDeviceDescriptor {



	public ChassisDeviceDescriptorSip3(TextLogger logger, BettyDeviceDescriptor bdd) {
		// All three chassis positions are Integer.MIN_VALUE, and master slot 1 still lets
		// registerBlade copy the addresses of a slot 1 blade.
		super(logger, new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE},/*chassis fields*/ 1,/*master slot*/  bdd);
	}

	@Override
	public DeviceDescriptor getConnectionDevice() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getConnectionString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getConnectionKey() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getDeviceKey() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getDeviceModelString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getDeviceKind() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getDeviceModel() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Message getMessage() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getSerialNumberString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void initLocalChassisCapabilities(BettyDeviceDescriptor bdd) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getSlotNum() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Sorting this descriptor or comparing it to another chassis or a blade reaches this call and
	 * throws.
	 */
	@Override
	public String getChassisSnr() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getChassisName() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Throws, so getConnectionDevice and the other master-based lookups have nothing to delegate
	 * to.
	 */
	@Override
	public BettyDeviceDescriptor getMasterBlade() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean hasXport() {
		// Always false, so this chassis reports no xport whatever its blades carry.
		return false;
	}




}
