/*
 * Base unit descriptor for a chassis. Every firmware and identity method shown here throws
 * UnsupportedOperationException, so subclasses that inherit them unchanged throw as well. Only
 * construction with a logger is supported.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.utils.logger.TextLogger;

public abstract class ChassisUnitDescriptor extends UnitDescriptor {


	public ChassisUnitDescriptor(TextLogger logger) {
		super(logger);
	}

	@Override
	public FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor firmwareFileDescriptor, boolean showGhosts, boolean ignoreFlavour) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public FirmwareUploadToUnit getFirmwareUploadToUnit(TextLogger logger, FirmwareUpdateProcessDisplayer displayer) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isFirmwareFileFormatOk(int format) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getKey() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public DeviceDescriptor getDevice() {
		throw new UnsupportedOperationException("Not supported yet.");
	}



}
