package com.j3d.firmware.update;

import com.j3d.comm.daisy.chain.ReachFirmwareUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachScreenUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachUnitDescriptor;
import com.j3d.filetype.BulkData;
import com.j3d.firmware.pack.defs.FirmwareFormatUtils;

public class FirmwareUploadReach {

	public static boolean isOk(final ReachUnitDescriptor unitToBeUpdated,
			final int fileFormat, final BulkData rawFirmwareData) {
		// The Reach UPG format is allowed only for ReachFirmwareUnitDescriptor units and the Reach
		// BIN format only for ReachScreenUnitDescriptor units; rawFirmwareData is not checked.
		switch (fileFormat) {
			case FirmwareFormatUtils.FILE_FORMAT_REACH_UPG_FIRMWARE:
				if (!(unitToBeUpdated instanceof ReachFirmwareUnitDescriptor)) return false;
				break;
			case FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE:
				if (!(unitToBeUpdated instanceof ReachScreenUnitDescriptor)) return false;
				break;
			default:
				return false;
		} 
		return true;
	}
}
