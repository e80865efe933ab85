package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;

/**
 * An object that has a Daisy Address associated with it.
 */
public interface DaisyAdressable {

	/**
	 * Get the address of this object.
	 * 
	 * @return the Daisy Address
	 */
	public DaisyAddress getDaisyAddress();

	/**
	 * Relocates this object to a different global address device.
	 * 
	 * @param dest
	 *            the descriptor of the device where to relocate this object to
	 */
	public void relocateTo(DaisyDeviceDescriptor dest);

}
