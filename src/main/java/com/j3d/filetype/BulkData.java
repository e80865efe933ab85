/*
 * Abstract byte store with address-based access, where subclasses supply the storage and the
 * shared big-endian writers build on setByte. identifyAndLoad first tries to parse the file
 * quietly as Intel hex. If that gives null for any reason, it loads the file as a raw blob at
 * address 0, so a file with any hex format error is read as plain bytes.
 */
package com.j3d.filetype;

import com.j3d.generics.utils.logger.StdOutLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BulkData  {
	
	public abstract byte getByte(int address);
	
	public abstract void setByte(int address, byte value);

	/**
	 * Big-endian: 0x1234 at address 10 puts 0x12 at 10 and 0x34 at 11; bits above 16 are dropped.
	 */
	public void setBig16(int address, int value) {
		setByte(address, (byte) ((value >> 8) & 0xFF));
		setByte(address + 1, (byte) ((value >> 0) & 0xFF));
	}

	/**
	 * 0x12345678 at address 0 stores 12, 34, 56 and 78 in addresses 0 to 3.
	 */
	public void setBig32(int address, int value) {
		setByte(address, (byte) ((value >> 24) & 0xFF));
		setByte(address + 1, (byte) ((value >> 16) & 0xFF));
		setByte(address + 2, (byte) ((value >> 8) & 0xFF));
		setByte(address + 3, (byte) ((value >> 0) & 0xFF));
	}

	public abstract byte[] getContentAsArray();
	
	public abstract byte[] getContentAsArray(int maxAmount);

	public abstract int getSize();
	
	public abstract int getMinAddress();

	public abstract int getMaxAddress();
	
	public abstract boolean hasAddress(int byteAddr);
	
	public abstract void setContentAsArray(byte[] newContent, int newMinAddress);

	public static BulkData identifyAndLoad(String fileName) {
		BulkData data = new IntelHexFile(fileName).load(true);
		if (null != data) {
			return data;
		}
		else {
			try {
				return new BlobFile(fileName).load(0);
			} catch (FileNotFoundException ex) {
				(new StdOutLogger()).addText("[identifyAndLoad] File \"" + fileName + "\" not found exception");
			} catch (IOException ex) {
				(new StdOutLogger()).addText("[identifyAndLoad] IOException while reading file \"" + fileName + "\"");
			}
			// Reached only after a logged exception; an oversized file also yields null, through
			// BlobFile.load.
			return null;
		}
	}
	
	public abstract byte calcCheckSum(int firstAddr, int lastAddr);
}
