/*
 * Classifies a firmware image from its leading bytes, its size and its BulkData subtype, and
 * returns one of the integer format ids declared at the end of the class; negative ids signal
 * errors. identifyDataHeader runs the isValid checks in a fixed order and returns the id of the
 * first one that matches, so an image that fits several checks gets the earliest one's id. Images
 * with the FPGA header are split further by exact size. The header checks read only as many bytes
 * through getContentAsArray as their pattern needs, and the tar check first makes sure the data is
 * long enough to reach its signature.
 */
package com.j3d.firmware.pack.defs;

import com.j3d.filetype.BulkData;
import com.j3d.filetype.SkipData;

import java.util.Arrays;

public class FirmwareFormatUtils {

    /**
     * @return true if firmware format is a known format
     */
    public static boolean FirmwareFormatOk(int format) {
        // Every error id is negative and FILE_NOT_SPECIFIED (-1) is the largest of them, so any id
        // of 0 or more passes: FILE_FORMAT_TAR (10) gives true, while FILE_SIZE_UNKNOWN (-4) and
        // -1 itself give false.
        return (FILE_NOT_SPECIFIED < format);
    }

    /**
     * Identifies the format of the header of a binary firmware file.
     *
     * @param firmware the firmware whose header is to be identified
     * @return type identifier as defined in this class (or
     * FILE_FORMAT_UNKNOWN)
     */
    public static int identifyDataHeader(BulkData firmware) {
        int result = FILE_FORMAT_UNKNOWN;
        // An exception from any check, for example while reading the data, is printed to stderr
        // and becomes FILE_FORMAT_UNKNOWN instead of reaching the caller.
        try {
            if (isValidPPCFirmware(firmware)) {
                result = FILE_FORMAT_PPC_FIRMWARE;
            } else if (isValidFPGAFirmware(firmware)) {
                // FPGA images share one header and are told apart by file size
                switch (firmware.getSize()) {
                    case 7934348:
                        result = FILE_FORMAT_FPGA_XC2_FIRMWARE; // XC2FPGA
                        break;
                    case 130952:
                        result = FILE_FORMAT_FPGA_XC3_FIRMWARE; // XC3FPGA
                        break;
                    default:
                        // A matching FPGA header with any other size, say 130953 bytes, yields
                        // FILE_SIZE_UNKNOWN and doesn't fall through to the later checks.
                        result = FILE_SIZE_UNKNOWN;
                }
            } else if (isValidFilesystem(firmware)) {
                result = FILE_FORMAT_FLASHFILE_FIRMWARE;
            } else if (isValidDDCData(firmware)) {
                // The DDC test must stay ahead of the Intel hex test: every SkipData counts as
                // Intel hex, so a 128-byte SkipData tested after it would never be reported as
                // DDC.
                result = FILE_FORMAT_DDC_HEX_FIRMWARE;
            } else if (isValidCalibData(firmware)) {
                result = FILE_FORMAT_CALIB_DATA;
            } else if (isValidIntelHexData(firmware)) {
                // Reached by any SkipData that isn't exactly 128 bytes and matched none of the
                // header checks above; its content isn't examined here.
                result = FILE_FORMAT_INTEL_HEX_FIRMWARE;
            } else if (isValidTar(firmware)) {
                result = FILE_FORMAT_TAR;
            } else if (isValidDisplayScreens(firmware)) {
                result = FILE_FORMAT_REACH_BIN_FIRMWARE;
            } else if (isValidDisplayFirmware(firmware)) {
                result = FILE_FORMAT_REACH_UPG_FIRMWARE;
            } else if (isValidUBIImage(firmware)) {
                result = FILE_FORMAT_UBI;
            }
        } catch (Exception ex) {
            System.err.println("[identifyDataHeader] Exception: " + ex.getMessage());
            result = FILE_FORMAT_UNKNOWN;
        }
        return result;
    }

    public static boolean isValidUBIImage(BulkData data) {
        final byte startPattern[] = {(byte) 0x31, (byte) 0x18, (byte) 0x10, (byte) 0x06};
        byte[] fileheader = data.getContentAsArray(startPattern.length);
        return Arrays.equals(startPattern, fileheader);
    }

    public static boolean isValidPPCFirmware(BulkData data) {
        final byte[] startPattern = {0x38, 0x00, 0x00, 0x00, 0x7C, 0x10, (byte) 0x83, (byte) 0xA6};

        byte[] fileheader = data.getContentAsArray(startPattern.length);

        return Arrays.equals(startPattern, fileheader);
    }

    public static boolean isValidFPGAFirmware(BulkData data) {
        final byte[] startPattern = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x55, (byte) 0x99, (byte) 0xAA, 0x66};

        byte[] fileheader = data.getContentAsArray(startPattern.length);

        return Arrays.equals(startPattern, fileheader);
    }

    public static boolean isValidFPGAFirmware_XC2VP40_X4(BulkData data) {
        // Same size as the XC2 case in identifyDataHeader's switch; the two literals must be kept
        // equal, or this check and identifyDataHeader will disagree.
        if (isValidFPGAFirmware(data) && (data.getSize() == 7934348)) {
            return true;
        }

        return false;
    }

    public static boolean isValidFPGAFirmware_XC3S200(BulkData data) {
        // Must likewise match the XC3 case in identifyDataHeader's switch.
        if (isValidFPGAFirmware(data) && (data.getSize() == 130952)) {
            return true;
        }

        return false;
    }

    public static boolean isValidFilesystem(BulkData data) {
        // getBytes uses the platform default charset, which gives one byte per character for these
        // ASCII letters, matching the 8 bytes read below.
        final byte[] startPattern = "mhfs_fat".getBytes();

        byte[] fileHeader = data.getContentAsArray(8);

        return Arrays.equals(fileHeader, startPattern);
    }

    public static boolean isValidCalibData(BulkData data) {
        final byte[] startPattern = "3DVS_CALIBDATA".getBytes();

        // 14 is the length of the marker string; if one is changed without the other, the arrays
        // differ in length and Arrays.equals returns false for every input.
        byte[] fileHeader = data.getContentAsArray(14);

        return Arrays.equals(fileHeader, startPattern);
    }

    private static boolean isValidDDCData(BulkData firmware) {
        // DDC data is block-wise accessible data of exactly 128 bytes
        if (firmware instanceof SkipData) {
            // Only the subtype and the size decide; the content is never read.
            return (firmware.getSize() == 128);
        } else {
            return false;
        }
    }

    private static boolean isValidIntelHexData(BulkData firmware) {
        return firmware instanceof SkipData;
    }

    public static boolean isValidDisplayScreens(BulkData firmware) {
        final byte[] startPattern = {(byte) 0xEB, (byte) 0xFE};

        // Only two bytes are compared here, compared with eight for most other header checks.
        byte[] fileHeader = firmware.getContentAsArray(2);

        return Arrays.equals(fileHeader, startPattern);
    }

    public static boolean isValidDisplayFirmware(BulkData firmware) {
        final byte[] startPattern = {0x00, 0x00, (byte) 0xF8, 0x00, 0x5A, (byte) 0xA5, 0x55, (byte) 0xAA};

        byte[] fileHeader = firmware.getContentAsArray(8);

        return Arrays.equals(fileHeader, startPattern);
    }

    public static boolean isValidTar(BulkData data) {
        byte magicPattern[] = new byte[]{
            0x75, 0x73, 0x74, 0x61, 0x72
        };
        final int offset = 257;

        // The five signature bytes sit at offsets 257 to 261, so at least 262 bytes are needed;
        // shorter data returns false before anything is read.
        if (data.getSize() < offset + magicPattern.length) {
            return false;
        }

        // Reads 262 bytes and slices out the five that start at offset; the literal 257 has the
        // same value as offset.
        byte[] fileheader = data.getContentAsArray(magicPattern.length + 257);
        byte[] signature = Arrays.copyOfRange(fileheader, offset, offset + magicPattern.length);

        for (int idx = 0; idx < magicPattern.length; idx++) {
            if (magicPattern[idx] != signature[idx]) {
                return false;
            }
        }

        return true;

    }

    /**
     * Identifiers of the supported file formats.
     */
    public static final int FILE_FORMAT_PPC_FIRMWARE = 0;
    /**
     * Format ids are distinct and non-negative; FirmwareTypeEnum stores them in its firmwareFormat
     * field.
     */
    public static final int FILE_FORMAT_FPGA_XC3_FIRMWARE = 1;
    public static final int FILE_FORMAT_FPGA_XC2_FIRMWARE = 2;
    public static final int FILE_FORMAT_DDC_HEX_FIRMWARE = 3;
    public static final int FILE_FORMAT_CALIB_DATA = 4;
    public static final int FILE_FORMAT_LTP_FIRMWARE = 5;
    public static final int FILE_FORMAT_FLASHFILE_FIRMWARE = 6;
    public static final int FILE_FORMAT_INTEL_HEX_FIRMWARE = 7;
    public static final int FILE_FORMAT_REACH_UPG_FIRMWARE = 8;
    public static final int FILE_FORMAT_REACH_BIN_FIRMWARE = 9;
    public static final int FILE_FORMAT_TAR = 10;
    public static final int FILE_FORMAT_FPGA_GEO_FIRMWARE = 11;
    public static final int FILE_FORMAT_UBI = 12;
    /**
     * Miscellaneous errors that might occur, returned in place of a format.
     */
    public static final int FILE_NOT_SPECIFIED = -1; // Error identifiers need to be < 0
    /**
     * identifyDataHeader returns -2 when no check matches or a check throws, and -4 for an FPGA
     * header with an unexpected size.
     */
    public static final int FILE_FORMAT_UNKNOWN = -2;
    public static final int FILE_NOT_FOUND = -3;
    public static final int FILE_SIZE_UNKNOWN = -4;
    public static final int FILE_READ_ERROR = -5;
    public static final int FILE_INTERNAL_ERROR = -6;
}
