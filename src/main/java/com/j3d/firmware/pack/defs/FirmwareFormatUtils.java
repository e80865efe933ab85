package com.j3d.firmware.pack.defs;

import com.j3d.filetype.BulkData;
import com.j3d.filetype.SkipData;

import java.util.Arrays;

/**
 * Contains firmware-file format constraints and utility functions
 */

public class FirmwareFormatUtils {

    /** Firmware format constants */
    public static final int FILE_FORMAT_PPC_FIRMWARE   = 0;
    public static final int FILE_FORMAT_FPGA_XC3_FIRMWARE  = 1;
    public static final int FILE_FORMAT_FPGA_XC2_FIRMWARE  = 2;
    public static final int FILE_FORMAT_DDC_HEX_FIRMWARE = 3;
    public static final int FILE_FORMAT_CALIB_DATA        = 4;

    public static final int FILE_FORMAT_LTP_FIRMWARE = 5;
    
    public static final int FILE_FORMAT_FLASHFILE_FIRMWARE      = 6;
    public static final int FILE_FORMAT_INTEL_HEX_FIRMWARE      = 7;
    public static final int FILE_FORMAT_REACH_UPG_FIRMWARE      = 8;
    public static final int FILE_FORMAT_REACH_BIN_FIRMWARE      = 9;

    public static final int FILE_FORMAT_TAR                     = 10;
    public static final int FILE_FORMAT_FPGA_GEO_FIRMWARE       = 11;

    public static final int FILE_FORMAT_UBI                     = 12;

    /** Error codes returned by identifyDataHeader: <0 is error */
    public static final int FILE_NOT_SPECIFIED = -1;
    public static final int FILE_FORMAT_UNKNOWN         = -2;
    public static final int FILE_NOT_FOUND              = -3;
    public static final int FILE_SIZE_UNKNOWN           = -4;
    public static final int FILE_READ_ERROR             = -5;
    public static final int FILE_INTERNAL_ERROR         = -6;

    public static boolean FirmwareFormatOk(int format){
        // Every negative value is one of the error codes below; any value zero or above counts as
        // a format.
        return (format >= 0);
    }

    /**
     * Determine the format of the selected firmware file
     *
     * @return File-Format: Code indicating the Firmware-Filetype, one of the FILE_FORMAT_* constants,
     * or FILE_FORMAT_UNKNOWN / FILE_SIZE_UNKNOWN
     */
    public static int identifyDataHeader(BulkData firmware) {
        // The checks run in order and the first match wins, so a header that fits two patterns
        // takes the earlier format; moving a check changes results.
        try {
            // Check for PPC firmware file
            if (isValidPPCFirmware(firmware)) { return FILE_FORMAT_PPC_FIRMWARE; } //else continue

            // Check for FPGA firmware file
            if (isValidFPGAFirmware(firmware)) { //else continue
                // The FPGA header alone does not decide the format: the exact file size picks the
                // variant, and any other size gives FILE_SIZE_UNKNOWN rather than trying later
                // checks.
                if ((firmware.getSize() == 130952)) { return FILE_FORMAT_FPGA_XC3_FIRMWARE; }      //else continue
                else if ((firmware.getSize() == 7934348)) { return FILE_FORMAT_FPGA_XC2_FIRMWARE; } //else continue: Unknown type
                else { return FILE_SIZE_UNKNOWN; }              //                        ''
            }

            // Check for FS Type
            if (isValidFilesystem(firmware)) {return FILE_FORMAT_FLASHFILE_FIRMWARE;} //else continue

            // Check for DDC Flash File
            if (isValidDDCData(firmware)) {return FILE_FORMAT_DDC_HEX_FIRMWARE;} //else continue

            // Check for calibration data
            if (isValidCalibData(firmware)) {return FILE_FORMAT_CALIB_DATA;} //else continue

            // Check for intel hex format
            if (isValidIntelHexData(firmware)) {return FILE_FORMAT_INTEL_HEX_FIRMWARE;} //else continue

            // Check for possible Tar
            if (isValidTar(firmware)) {return FILE_FORMAT_TAR;} //else continue

            // Check for ots Displays screens
            if (isValidDisplayScreens(firmware)) {return FILE_FORMAT_REACH_BIN_FIRMWARE;} //else continue

            // Check for ots framebuffer update
            if (isValidDisplayFirmware(firmware)) {return FILE_FORMAT_REACH_UPG_FIRMWARE;} //else continue

            if (isValidUBIImage(firmware)) {return FILE_FORMAT_UBI;} // else continue
        } catch (Exception e) {
            // Any exception during a check ends identification and the result falls through to
            // FILE_FORMAT_UNKNOWN.
            System.err.println("[identifyDataHeader] Exception: " + e.getMessage());
        }
        return FILE_FORMAT_UNKNOWN;                                  // format not identified
    }

    public static boolean  isValidUBIImage        ( BulkData data) {
        byte[] startPattern  = {0x00, 0x00, 0x00, 0x01};
        byte[] fileheader = data.getContentAsArray(startPattern.length);
        return Arrays.equals(startPattern, fileheader);
    }

    public static boolean  isValidPPCFirmware        ( BulkData data) {
        byte[] startPattern  = {0x38, 0x00, 0x00, 0x00, 0x7C, 0x10, (byte)0x83, (byte)0xA6};
        byte[] fileheader = data.getContentAsArray(startPattern.length);
        return Arrays.equals(startPattern, fileheader);
    }

    /** (Fast) check of the FPGA header only */
    public static boolean  isValidFPGAFirmware        ( BulkData data) {
        byte[] startPattern = {-1, -1, -1, -1, 85, -103, -86, 102};
        byte[] fileheader = data.getContentAsArray(startPattern.length);
        return Arrays.equals(startPattern, fileheader);
    }

    public static boolean  isValidFPGAFirmware_XC2VP40_X4        ( BulkData data) {
        return (isValidFPGAFirmware(data)&&(data.getSize() == 7934348));
    }

    public static boolean  isValidFPGAFirmware_XC3S200        ( BulkData data) {
        return (isValidFPGAFirmware(data)&&(data.getSize() == 130952));
    }

    public static boolean  isValidFilesystem        ( BulkData data) {
        // getBytes uses the platform default charset; for this ASCII text that gives 8 bytes,
        // matching the 8 read.
        byte[] startPattern  = "mhfs_fat".getBytes(); // fixme think about this isn't there a direct aray definition?
        byte[] fileHeader = data.getContentAsArray(8);
        return Arrays.equals(fileHeader, startPattern);
    }

    public static boolean  isValidCalibData      ( BulkData data) {
            // 14 ASCII characters, matching the 14 header bytes read below.
            byte[] startPattern  = "3DVS_CALIBDATA".getBytes(); // fixme think about this
            byte[] fileHeader = data.getContentAsArray(14);
            return Arrays.equals(fileHeader, startPattern);
    }

    /**
     * Only SkipData of exactly 128 bytes counts, and it is checked before Intel hex, which accepts
     * any SkipData.
     */
    private static boolean isValidDDCData(BulkData data){
        // fixme needs to be checked!
        if(data instanceof SkipData){
            return (data.getSize() == 128);
        }
        return false;
    }

    private static boolean isValidIntelHexData(BulkData data) {
        // fixme needs to be checked!
        return (data instanceof SkipData);
    }

    public static boolean   isValidDisplayScreens(BulkData firmware){
        byte[] startPattern = {(byte)0xEB, (byte)0xFE};
        byte[] fileHeader = firmware.getContentAsArray(2);
        return Arrays.equals(fileHeader, startPattern);
    }

    public static boolean isValidDisplayFirmware(BulkData firmware){
        byte[] startPattern = {0x00, 0x00, (byte)0xF8, 0x00, 0x5A, (byte)0xA5, 0x55, (byte)0xAA};
        byte[] fileHeader = firmware.getContentAsArray(8);
        return Arrays.equals(fileHeader, startPattern);
    }

    /** Ustar identifier
     * need to check the following in case this does not work:
     *   - http://en.wikipedia.org/wiki/Tar_(computing).POSIX_tar_format
     *   - http://www.gnu.org/software/tar/manual/html_node/Standard.html
     * also check "/usr/bin/file" sources
     * */
    // 0-99:    name
    // 100-107: mode
    // 108-115: uid
    // 116-123: gid
    // 124-135: size
    // 136-147: mtime
    // 148-155: chksum
    // 156-156: typeflag
    // 157-256: linkname
    // ustar indicator
    // 257-262: "ustar" 0x00
    // 263-264: "00"
    public static boolean isValidTar(BulkData data) {
        byte[] magicPattern = {0x75, 0x73, 0x74, 0x61, 0x72};       //Magic pattern 'ustar'
        int offset = 257;
        // Needs at least 262 bytes (offset 257 plus the 5 magic bytes); shorter data is rejected
        // before reading.
        if (data.getSize() < offset+magicPattern.length) {
            return false;
        }
        byte[] fileheader = data.getContentAsArray(offset+magicPattern.length);
        // Only "ustar" at bytes 257 to 261 is compared; the bytes after it are not checked.
        byte[] signature = Arrays.copyOfRange(fileheader, offset, offset+magicPattern.length);

        for (int idx = 0; idx<magicPattern.length; idx ++){
            if (magicPattern[idx] != signature[idx]) {
                return false;
            }
        }
        return true;
    }
}
