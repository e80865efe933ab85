package com.j3d.firmware.update;

import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.filetype.BulkData;

/**
 * Constants for the FirmwareUpload devices which sent daisy firmware.
 */
public class FirmwareUploadDaisy {
	/**
	 * The default start page for a rcc daisy firmware, starting at 0x1000.
	 */
	public static final int RCC_START_PAGE_DEFAULT = 0x08;
	/**
	 * The start page for an uspc daisy firmware, starting at 0x1400.
	 */
	public static final int RCC_START_PAGE_USPC = 0x0A;
	
	/**
	 * Checks if a given start address is a valid one (daisy).
	 * @param startAddress The start address to check.
	 * @return <code>true</code> if the start address is ok, <code>false</code> otherwise.
	 */
	public static boolean isValidStartAddress(int startAddress) {
		// A page is 512 bytes (shift by 9), so the only accepted start addresses are 0x08 << 9 =
		// 0x1000 and 0x0A << 9 = 0x1400.
		return (
			   (startAddress == (RCC_START_PAGE_DEFAULT << 9))
			|| (startAddress == (RCC_START_PAGE_USPC << 9))
		); 
	}

	/**
	 * The main usage of this method is to tell at runtime if it's permitted to update a given
	 * {@link DaisyUnitDescriptor} via a given {@link BulkData} file.
	 * 
	 * @param unitToBeUpdated The unit that would be updated if true is returned.
	 * @param fileFormat The format of the firmware file. Only format 7 is accepted.
	 * @param rawFirmwareData The firmware data; its start address must be a valid one.
	 *
	 * @return Returns true if and only if the described operation is possible. 
	 */
	public static boolean isOk(final DaisyUnitDescriptor unitToBeUpdated,
			final int fileFormat, final BulkData rawFirmwareData) {
		// Format 7 is the only daisy format; all others are refused before the start address is
		// looked at.
		if (7 != fileFormat) {
			return false;
		}
		// Only the lowest address in the data is checked; gaps or the end address are not.
		if (!FirmwareUploadDaisy.isValidStartAddress(rawFirmwareData.getMinAddress())) {
			return false;
		}
		return true;
	}
}
