package com.j3d.comm.daisy.level1;

public class L1Utilities {

	/**
	 * Converts signed byte to unsigned value
	 * @param b 8 bit which unsigned counter part is desired
	 * @return unsigned counter part
	 *
	 */
	public static int uint8(byte b) {
		// Maps -128..-1 to 128..255; for example -1 gives 255.
		return b < 0 ? 256 + b : b;
	}


}
