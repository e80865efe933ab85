package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.util.regex.Matcher;

public class ReachFirmwareUnitDescriptor extends com.j3d.comm.daisy.chain.ReachUnitDescriptor {

    /**
     * A template instance with null logger, device and address. getKey and toString dereference
     * the device and address, so they cannot be called on it.
     */
    public static final com.j3d.comm.daisy.chain.ReachFirmwareUnitDescriptor CONST_TMPL = new ReachFirmwareUnitDescriptor(null, null, null);

    /**
     * Firmware version to be used
     */
    private M3Version firmwareVersion = new M3Version("v0.0.0");


    public ReachFirmwareUnitDescriptor(TextLogger logger, com.j3d.comm.daisy.chain.DaisyDeviceDescriptor device, DaisyAddress daisyAddress) {
        super(logger, device, daisyAddress);
    }

    //--------------------------------------------------------------------------
    // *****************************************************************************
    // From FirmwareUnitDescriptor
    // *****************************************************************************
    //--------------------------------------------------------------------------

    /**
     * Checks whether the given firmware file format can be used for this unit
     *
     * @param version the file format
     * @return true if the file format is 8
     */
    @Override
    public boolean isFirmwareFileFormatOk(int version) {
        // Only file format 8 is accepted; every other format is rejected.
        return 8 == version;
    }

    /**
     * The jobs needed for the provided firmware file to be working with this unit
     *
     * @param fileDescriptor to be used for firmware upgrade
     * @param showGhosts     set to true if you also want to see the versions on the actual jobs, which also result in no change at all as candidate for firmware upgrade
     * @param ignoreFlavour  true to ignore the firmware flavour
     * @return always null for this unit
     */
    @Override
    public FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor fileDescriptor, boolean showGhosts, boolean ignoreFlavour) {
        // Returning null means no firmware jobs are ever produced for this unit.
        return null;
    }

    /**
     * The firmware upload used for this unit
     *
     * @param logger    to be used for logging
     * @param displayer to display the update process
     * @return always null for this unit
     */
    @Override
    public FirmwareUploadToUnit getFirmwareUploadToUnit(final TextLogger logger, final FirmwareUpdateProcessDisplayer displayer) {
        return null;
    }

    //--------------------------------------------------------------------------
    // *****************************************************************************
    // From UnitDescriptor
    // *****************************************************************************
    //--------------------------------------------------------------------------

    /**
     * The unique key represent this unit
     * <p>
     * Starts with the device key
     *
     * @return the key
     */
    @Override
    public String getKey() {
        // The key is the device key with ".lcdfirmware" appended, so it stays unique next to the
        // device's other units.
        return getDevice().getDeviceKey() + ".lcdfirmware";
    }


    @Override
    public String toString() {
        // The label always says SPC-7000, whatever the device model.
        return
                "SPC-7000 " +
                        getDaisyAddress().toString() + " " +
                        "LCD Firmware"
                ;
    }



    //--------------------------------------------------------------------------
    // *****************************************************************************
    // DISCOVERY from BETTY
    // *****************************************************************************
    //--------------------------------------------------------------------------

    /**
     * Apply extra values to be set for this unit given a DaisyAddress and an extraInfo String
     *
     * @param daisyAddress the address of the board to be applied
     * @param extraInfo    the extraInfo String
     * @return true if the applying of new values was successful
     */
    public final boolean applyBettyExtraValues(final DaisyAddress daisyAddress, String extraInfo) {
        //
        // Sanitize input given
        //
        extraInfo = extraInfo.toUpperCase();
        final Matcher valueMatcher = valuePattern.matcher(extraInfo);

        // The input format is checked before the address. Either failure returns false with no
        // field changed.
        if (!valueMatcher.matches()) {
            //
            // Not like expected input, return false
            //
            return false;
        } else if (!daisyAddress.isValid()) {
            //
            // Do not apply invalid address
            //
            return false;
        } else {
            // The address is stored before the version, and listeners are notified only after both
            // are set, so they see a consistent state.
            setDaisyAddress(daisyAddress);

            // Capture group 3 of the pattern holds the version text.
            firmwareVersion = new  com.j3d.generics.version.M3Version(valueMatcher.group(3));
            // The ghost flag always follows the newly parsed version.
            setGhost(firmwareVersion.isGhost());

            //
            // notify firmwareVersions have changed
            //
            notifyListeners();

            return true;
        }
    }


}
