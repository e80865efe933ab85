/*
 * Holds a flat byte array as BulkData, using each array index directly as the address for reads,
 * writes and range checks. The minAddress field is kept alongside it and only shifts the bounds
 * passed to the checksum helper. An array handed in through a constructor or setContentAsArray is
 * stored as is, so outside writes to it show through.
 */
package com.j3d.filetype;

import com.j3d.generics.utils.Utils;

import java.util.Arrays;

public class BlobData extends BulkData {
	private byte content[];
	private int minAddress;

	public BlobData(int size) {
		this(size, 0);
	}

	public BlobData(int size, int minAddress) {
		content = new byte[size];
		this.minAddress = minAddress;
	}

	public BlobData(byte[] content, int minAddress) {
		this.content = content;
		this.minAddress = minAddress;
	}

	@Override
	public byte getByte(int address) {
		return content[address];
	}

	@Override
	public void setByte(int address, byte value) {
		content[address] = value;
	}

	@Override
	public byte[] getContentAsArray() {
		// Returns the stored array itself, not a copy.
		return content;
	}

	@Override
	public byte[] getContentAsArray(int maxAmount) {
		// copyOf truncates or pads with zeros: a 4-byte blob with maxAmount 6 gives 6 bytes, the
		// last two of them 0.
		return Arrays.copyOf(content, maxAmount);
	}

	@Override
	public int getSize() {
		return content.length;
	}

	@Override
	public int getMinAddress() {
		return 0;
	}

	@Override
	public int getMaxAddress() {
		return content.length - 1;
	}

	@Override
	public boolean hasAddress(int byteAddr) {
		return byteAddr >= 0 && byteAddr < content.length;
	}

	@Override
	public void setContentAsArray(byte[] newContent, int newMinAddress) {
		content = newContent;
		minAddress = newMinAddress;
	}

	@Override
	public byte calcCheckSum(int firstAddr, int lastAddr) {
		return Utils.calcCheckSum(content, firstAddr - minAddress,
				lastAddr - minAddress);
	}
}
