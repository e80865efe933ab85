package com.j3d.firmware.update;

import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareFormatUtils;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Client which can upload firmware files to remote devices via Internet.
 *
 * @param <T> The UnitDescriptor-subclass which represents the types of the devices
 * which firmware can be uploaded by this object.
 */
public abstract class FirmwareUploadInternet<T extends UnitDescriptor> extends FirmwareUploadToUnit<T> {
	/** Socket for communication with the betty brick. */
    protected Socket socket = null;

    /** Data output stream for communication with the betty brick. */
    protected DataOutputStream output = null;
    
    /**
     * The header is 0xFF 0x00 0xB8 0x37 followed by the file size as a big-endian 32-bit number.
     * For example, a size of 1300 gives the bytes 00 00 05 14.
     */
    private static final int HEADER_SIZE = 8;
    
    /** Port map connecting the firmware file formats to the ports of the betty.
     */
    protected final static Map<Integer, Integer> ports;
    
    static {
    	Map<Integer, Integer>aPorts = new HashMap<Integer, Integer>();
        // The Intel HEX and both Reach formats share port 2246. Intel HEX alone has its chunk size
        // set to 1024.
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_PPC_FIRMWARE, 2230);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC3_FIRMWARE, 2241);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC2_FIRMWARE, 2226);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_DDC_HEX_FIRMWARE, 2242);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_CALIB_DATA, 2233);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_LTP_FIRMWARE, 2234);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_FLASHFILE_FIRMWARE, 2244);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, 2246);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE, 2246);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_REACH_UPG_FIRMWARE, 2246);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_TAR, 2248);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_GEO_FIRMWARE, 2249);
        aPorts.put(FirmwareFormatUtils.FILE_FORMAT_UBI, 2250);
        
        // The map cannot be modified, so every subclass uses the same format-to-port table.
        ports = Collections.unmodifiableMap(aPorts);
    }
    
    public FirmwareUploadInternet(TextLogger logger, T unitToBeUpdated) {
    	super(logger, unitToBeUpdated);
    }
    
	/**
	 * For the given file format and file size this method implements the chunk size to be sent at once.
	 * 
	 * @param fileSize The size of the file to be sent
	 * @param fileType The format of the file to be sent
	 * @return The size of the chunk to be sent, or -1 for an unknown format.
	 */
	protected static int getChunkSize(int fileSize, int fileType) {
        switch (fileType) {
            case FirmwareFormatUtils.FILE_FORMAT_PPC_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_FPGA_XC3_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_FPGA_XC2_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_LTP_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_FLASHFILE_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_FPGA_GEO_FIRMWARE:
                // A result equal to fileSize sends the whole file in one write.
                return fileSize;
            case FirmwareFormatUtils.FILE_FORMAT_DDC_HEX_FIRMWARE:
                return 128;
            case FirmwareFormatUtils.FILE_FORMAT_CALIB_DATA:
                return 128 * 1024;
            case FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE:
                return 1024;
            case FirmwareFormatUtils.FILE_FORMAT_REACH_UPG_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE:
            case FirmwareFormatUtils.FILE_FORMAT_TAR:
            case FirmwareFormatUtils.FILE_FORMAT_UBI:
            	return fileSize;
        }
        // Formats not listed here return -1, which sendFile rejects after the header has already
        // been written.
        return -1;
    }
	
	/**
	 * Sends a binary file to the betty.
	 *
	 * @param compiledFirmwareData The whole data of the firmware of the chosen file.
	 * 
	 * @throws IOException In case of a communication error with the brick when writing the
	 * chunks.
	 * 
	 * @return True if all the chunks were successfully sent, false otherwise.
	 */
	protected boolean sendFile(byte[] compiledFirmwareData) throws IOException {
		if (compiledFirmwareData == null) {
			System.err.println("firmwareData null");
			return false;
		}
		if (null == output) {
			System.err.println("output null");
            return false;
        }
		
		// HEADER
		int fileSize = compiledFirmwareData.length;
        byte[] header = new byte[HEADER_SIZE];
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0x00;
        header[2] = (byte) 0xB8;
        header[3] = (byte) 0x37;
        header[4] = (byte) (fileSize >> 24);
        header[5] = (byte) (fileSize >> 16);
        header[6] = (byte) (fileSize >> 8);
        header[7] = (byte) fileSize;
        // The header is flushed before the body so the device receives the size first.
        output.write(header);
        output.flush();
        
		// FILE DATA
        int chunksize = getChunkSize(fileSize, fileFormat);
        if (chunksize <= 0) {
        	System.err.println("chunksize invalid");
        	return false;
        }
        if (chunksize >= fileSize) {
            output.write(compiledFirmwareData);
            output.flush();
        } else {
        	int written = 0;
        	int remaining = fileSize;
			while (remaining > 0) {
                // The last chunk is shortened to whatever remains. For example, 2500 bytes in the
                // Intel HEX format are sent as 1024, 1024 and 452.
                if (chunksize > remaining || chunksize <= 0) {
                    chunksize = remaining;
                }
                output.write(compiledFirmwareData,  written, chunksize);
                output.flush();
                written += chunksize;
                remaining -= chunksize;
			}
        }
        return true;
	}
	
    
    /**
     * Closes the communication streams toward the betty and releases related resources.
     * @param uploadState The new upload state to be told to {@link Observer}'s attached
     * to this object.
     */
    protected void endUpload(int uploadState) {
        if (null != output) {
            try {
                output.close();
            } catch (IOException io) {
                System.err.println("IO Exception during output.close()");
            }
        }
        
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException io) {
                System.err.println("IO Exception during socket.close()");
            }
        }
        output = null;
        socket = null;

        // Observers are told 4 only after the state is set and the resources are released.
        setUploadState(uploadState);
        
        setChanged();
        notifyObservers(Integer.valueOf(4));
    }    
}
