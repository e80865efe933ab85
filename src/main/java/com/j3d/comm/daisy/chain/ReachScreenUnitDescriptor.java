/*
 * Describes the LCD screen and macro table unit of an SPC-7000 hosted on a daisy device, deciding
 * whether a firmware file applies to it and how to upload it. The stored firmware version starts
 * as v0.0.0 and is replaced by applyBettyExtraValues. That method parses an extra-info value with
 * the inherited valuePattern, stores the address and version, sets the ghost flag and notifies
 * listeners. getFirmwareJobsForUnit then either builds a Ghost job or compares the file's version
 * with the stored one, and getFirmwareUploadToUnit picks a direct or a via-Betty uploader from the
 * hosting device's connection.
 */
package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadReachScreenDirect;
import com.j3d.firmware.update.FirmwareUploadReachScreenViaBetty;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.util.regex.Matcher;

/**
 * Descriptor class for Reach LCD Screens and Macro table on an SPC-7000.
 * The extra info must be in the 'low-level form'; the address passed to
 * applyBettyExtraValues() comes from ReachUnitDescriptor::checkExtraValuesAndReturnDaisyAddress().
 */
public class ReachScreenUnitDescriptor extends ReachUnitDescriptor {

    /**
     * Template instance with no logger, device or address, so methods that dereference the device
     * or address, such as getKey and toString, cannot be used on it.
     */
    public static final ReachScreenUnitDescriptor CONST_TMPL = new ReachScreenUnitDescriptor(null, null, null);


    /**
     * Stays v0.0.0 until applyBettyExtraValues succeeds, so a unit that never reported is compared
     * as v0.0.0.
     */
    private M3Version firmwareVersion = new M3Version("v0.0.0");


    public ReachScreenUnitDescriptor(TextLogger logger, DaisyDeviceDescriptor device, DaisyAddress addr) {
        super(logger, device, addr);
    }


    @Override
    public boolean isFirmwareFileFormatOk(int format) {
        // Only file format 9 is accepted; every other value gives false.
        return 9 == format;
    }


    @Override
    public FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor firmwareFileDescriptor,
                                                      boolean showGhosts,
                                                      boolean ignoreFlavour) {
        // A file of any other type does not apply to this unit and yields null rather than a job.
        if (firmwareFileDescriptor.getType() != FirmwareTypeEnum.SPC7000_DISPLAY_SCREENS)
            return null;

        M3Version     fileFirmwareVersion = new M3Version(firmwareFileDescriptor.getVersion());
        // A version string that M3Version judges invalid also yields null.
        if (!fileFirmwareVersion.isValid())
            return null;

        FirmwareJobsForUnit jobs;
        // A ghost unit's real version is unknown, so no comparison is made: a Ghost-state job with
        // current version "v0.0.0" is built and given a warning naming the file type and device.
        if (isGhost()) {
                jobs = new FirmwareJobsForUnit(
                        this, firmwareFileDescriptor, FirmwareStateEnum.Ghost,
                        firmwareFileDescriptor.getVersion(), "v0.0.0", false);
                jobs.getMessage().setMessage(Message.SeverityEnum.Warning, FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT,
                                             "FIRMWARE-CHECK: Firmware state unknown (Reach Screen Ghost Device)! " +
                                             jobs.getFirmwareFileDescriptor().getType() + " - " + getDevice().toString());
        }

        else {
            // Otherwise the file's version is compared with the version last stored by
            // applyBettyExtraValues.
            jobs = compareByM3Version(firmwareFileDescriptor, fileFirmwareVersion, firmwareVersion);
        }

        return jobs;
    }


    @Override
    public FirmwareUploadToUnit getFirmwareUploadToUnit(TextLogger logger, FirmwareUpdateProcessDisplayer displayer) {
        // Without a hosting device there is no upload path, so null is returned.
        if (getDaisyDevice() == null)
            return null;

        // Only the direct uploader is given the displayer; the via-Betty uploader gets just the
        // logger and this unit.
        if (getDaisyDevice().isDirectlyConnected())
            return new FirmwareUploadReachScreenDirect(logger, this, displayer);
        else
            return new FirmwareUploadReachScreenViaBetty(logger, this);
    }


    @Override
    public String getKey() {
        // Derived from the hosting device's key, e.g. device key "A" gives "A.lcdscreen".
        return getDevice().getDeviceKey() + ".lcdscreen";
    }


    @Override
    public String toString() {
        // For address 2.2 this gives "SPC-7000 2.2 LCD Screens&Macros".
        return new StringBuilder().append("SPC-7000")
                .append(" ").append(getDaisyAddress().toString())
                .append(" ").append("LCD Screens&Macros").toString();
    }


    /**
     * The value is uppercased so lowercase field letters still match, e.g. "t1;f9;v1.2.3;s4.5.6;x"
     * matches and group 4 gives "4.5.6", the S field rather than the V field. A non-matching value
     * or an invalid address returns false with no state changed; a null value throws
     * NullPointerException from toUpperCase.
     */
    public final boolean applyBettyExtraValues(DaisyAddress address, String extraInfoValue) {
        extraInfoValue = extraInfoValue.toUpperCase();
        Matcher valueMatcher = valuePattern.matcher(extraInfoValue);
        if (!valueMatcher.matches())
            return false;
        if (!address.isValid())
            return false;

        // Address, version and ghost flag are all updated before listeners are notified, so they
        // observe the complete new state.
        setDaisyAddress(address);
        firmwareVersion = new M3Version(valueMatcher.group(4));
        // The ghost flag follows the reported version, so a later getFirmwareJobsForUnit takes the
        // Ghost branch when that version is a ghost one.
        setGhost(firmwareVersion.isGhost());

        notifyListeners();
        return true;
    }

}
