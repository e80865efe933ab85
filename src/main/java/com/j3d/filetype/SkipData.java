/*
 * Sparse byte store backed by an address-sorted map, tracking the lowest and highest address
 * written so far. Unset addresses inside that span read as 0, so the array views fill gaps with
 * zeros. A value of -1 in both bounds marks a store with nothing written yet.
 */
package com.j3d.filetype;

import java.util.Map;
import java.util.TreeMap;

public class SkipData extends BulkData {
	private int minAddress;
	private int maxAddress;
	private Map<Integer,Byte> content;

	public SkipData() {
		minAddress = -1;
		maxAddress = -1;
		content = new TreeMap<Integer,Byte>();
	}
	
	/**
	 * setContentAsArray initialises all three fields, so none is left unset here.
	 */
	public SkipData(byte[] initialContent, int minAddress) {
		setContentAsArray(initialContent, minAddress);
	}

	@Override
	public byte getByte(int address) {
		if (hasAddress(address)) {
			return content.get(address);
		}
		return 0; /* Don't bother with null */
	}

	@Override
	public void setByte(int byteAddr, byte value) {
		content.put(byteAddr, value);
		// The minAddress < 0 test catches the empty marker -1, so the first byte written sets both
		// bounds.
		if (byteAddr < minAddress || minAddress < 0) {
			minAddress = byteAddr;
		}
		if (byteAddr > maxAddress) {
			maxAddress = byteAddr;
		}
	}

	@Override
	public byte[] getContentAsArray() {
		byte[] ba = new byte[getSize()];
		// Bytes stored only at 0x10 and 0x13 give a 4-byte array, with the two stored values at
		// indexes 0 and 3 and zeros between them.
		for (int address = minAddress; address <= maxAddress; address++) {
			ba[address - minAddress] = getByte(address);
		}
		return ba;
	}

	@Override
	public byte[] getContentAsArray(int maxAmount) {
		int amount = getSize();
		if (amount > maxAmount)
			amount = maxAmount;
		byte[] ba = new byte[amount];
		for (int offset = 0; offset < amount; ++offset) {
			ba[offset] = getByte(minAddress + offset);
		}
		return ba;
}

	@Override
	public int getSize() {
		// Counts the whole span including gaps, not the number of stored bytes.
		return maxAddress - minAddress + 1;
	}

	@Override
	public int getMinAddress() {
		return minAddress;
	}

	@Override
	public int getMaxAddress() {
		return maxAddress;
	}

	@Override
	public boolean hasAddress(int byteAddr) {
		return content.containsKey(byteAddr);
	}

	@Override
	public void setContentAsArray(byte[] newContent, int minAddress) {
		this.minAddress = minAddress;
		this.content = new TreeMap<Integer,Byte>();
		for (int offset = 0; offset < newContent.length ; ++offset) {
			this.content.put(minAddress + offset, newContent[offset]);
		}
		// An empty array leaves maxAddress one below minAddress, so getSize returns 0.
		this.maxAddress = minAddress + newContent.length - 1;
	}

	@Override
	public byte calcCheckSum(int firstAddr, int lastAddr) {
		byte checksum = 0;
		for (int addr = firstAddr; addr <= lastAddr; ++addr) {
			if (hasAddress(addr)) {
				// Byte addition wraps modulo 256, and only addresses actually stored count toward
				// the sum.
				checksum += getByte(addr);
			}
		}
		return checksum;
	}
}
