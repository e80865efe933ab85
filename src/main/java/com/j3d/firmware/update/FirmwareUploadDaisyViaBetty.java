/*
 * Uploads Intel HEX firmware to a daisy unit reached through a Betty device: the unit's scattered
 * firmware bytes are packed into one chunked block and streamed over TCP to the Betty, not to the
 * unit itself. isOk decides whether the unit, file format and data fit together. setUploadRunnable
 * and startUpload run the same sequence either way: routing checks, format check,
 * compileBinaryToSend, connect, sendFile, then endUpload. The inherited socket and output fields
 * are shared with sendFile and endUpload, and each outcome the code handles is reported through
 * endUpload, which closes both and notifies observers.
 */
package com.j3d.firmware.update;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.filetype.SkipData;
import com.j3d.firmware.pack.defs.FirmwareFormatUtils;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

/**
 * Client which can upload daisy firmware files via betty devices onto daisy units.
 */
public class FirmwareUploadDaisyViaBetty extends FirmwareUploadInternet<DaisyUnitDescriptor> {

	/**
	 * Creates an instance. 
	 * @param logger A {@link TextLogger} instance.
	 * @param unitToBeUpdated A {@link DaisyUnitDescriptor}.
	 */
	public FirmwareUploadDaisyViaBetty(final TextLogger logger, final DaisyUnitDescriptor unitToBeUpdated) {
		super(logger, unitToBeUpdated);
	}
	
	/**
	 * Overriding this method is needed because the parent one doesn't check daisy units.
	 * @return true if the file is suitable for updating the given unit.
	 */
	@Override
	public boolean isOk() {
		// The parent check must pass first. FirmwareUploadDaisy.isOk then requires format 7 and a
		// minimum address of page 0x08 or 0x0A shifted left by 9, that is 0x1000 or 0x1400.
		if (!super.isOk()) {
			return false;
		}
		if (!FirmwareUploadDaisy.isOk(unitToBeUpdated, fileFormat, rawFirmwareData)) {
			return false;
		}
		DaisyUnitDescriptor dud = unitToBeUpdated;
		// Only a daisy device whose via device is a Betty passes; a missing via device or any
		// other device type returns false.
		if (null != dud.getDaisyDevice().getViaDevice() &&
				dud.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor) {
			// Via device must be a Betty
			return true;
		}
		return false;
	}
	
	@Override
	protected void setUploadRunnable() {
		// The Runnable is only stored here; none of its steps run until a caller executes
		// uploadRunnable.
		uploadRunnable = new Runnable() {
			@Override
			public void run() {
            	if (isValidFile()) {
            		
            		final DaisyUnitDescriptor daisyUnit = unitToBeUpdated;
            		// Only units reached through a via device are handled here; both routing
            		// refusals end with UPLOAD_FAILURE_UNSUPPORTED.
            		if (daisyUnit.getDaisyDevice().isDirectlyConnected()) {
                		System.err.println("Update of directly connected daisy units not supported by this class");
                		endUpload(UPLOAD_FAILURE_UNSUPPORTED);
                		return;
            		}
            		
            		// instanceof is also false for a null via device, so that case ends here with
            		// UPLOAD_FAILURE_UNSUPPORTED.
            		if (!(daisyUnit.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor)) {
                		System.err.println("Update of daisy units behind non-betty devices not supported by this class");
                		endUpload(UPLOAD_FAILURE_UNSUPPORTED);
                		return;
            		}
            		BettyDeviceDescriptor viaBettyDevice = (BettyDeviceDescriptor) daisyUnit.getDaisyDevice().getViaDevice();

            		// The Intel HEX format is checked again here because the upload can start
            		// without a prior isOk call.
            		if (fileFormat != FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE) {
            			System.err.println("Wrong file format");
						endUpload(UPLOAD_FAILURE_UNSUPPORTED);
						return;
            		}
            		
            		final byte[] compiledData = compileBinaryToSend();
            		// A null block ends with UPLOAD_FAILURE_FILEERROR, the same state the Betty
            		// class uses for an invalid file.
            		if (null == compiledData) {
            			System.err.println("Cannot compile firmware block to be sent to betty device");
                		endUpload(UPLOAD_FAILURE_FILEERROR);
                		return;
            		}

            		setUploadState(UPLOAD_CONNECTING);

                    try {
                        // The connection goes to the Betty's IP, using the port mapped for the
                        // file format, which is 2246 for Intel HEX.
                        FirmwareUploadDaisyViaBetty.this.socket = new Socket(viaBettyDevice.getIPString(),
                                ports.get(fileFormat));
                        FirmwareUploadDaisyViaBetty.this.output = new DataOutputStream(socket.getOutputStream());
                    } catch (UnknownHostException ex) {
                    	endUpload(UPLOAD_FAILURE_CONNECT);
                        return;
                    } catch (IOException ex) {
                    	endUpload(UPLOAD_FAILURE_CONNECT);
                        return;
                    }
                    
                    setUploadState(UPLOAD_RUNNING);
                    
                    try {
                    	boolean success = sendFile(compiledData);
                    	
                    	if (success) {
                    		endUpload(UPLOAD_SUCCESS);
                    	} else {
                    		endUpload(UPLOAD_FAILURE_TRANSMIT);
                    	}
                    } catch (IOException e) {
                    	endUpload(UPLOAD_FAILURE_TRANSMIT);
					}
            	} else {
            		// An invalid file ends with UPLOAD_NOT_STARTED here, while FirmwareUploadBetty
            		// uses UPLOAD_FAILURE_FILEERROR for the same case.
            		endUpload(UPLOAD_NOT_STARTED);
            	}
			}
		};
		
	}

    /**
     * Do not use this method if you want to upload to external thread (e.g. Swing thread).
     * Use {@link #setUploadRunnable()} instead. 
     */
    @Override
    public void startUpload() {
    	// Runs the same steps as the Runnable on the calling thread, so the call blocks until
    	// endUpload has run.
    	if (isValidFile()) {
    		
    		final DaisyUnitDescriptor daisyUnit = unitToBeUpdated;
    		if (daisyUnit.getDaisyDevice().isDirectlyConnected()) {
        		System.err.println("Update of directly connected daisy units not supported by this class");
        		endUpload(UPLOAD_FAILURE_UNSUPPORTED);
        		return;
    		}
    		
    		if (!(daisyUnit.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor)) {
        		System.err.println("Update of daisy units behind non-betty devices not supported by this class");
        		endUpload(UPLOAD_FAILURE_UNSUPPORTED);
        		return;
    		}
    		BettyDeviceDescriptor viaBettyDevice = (BettyDeviceDescriptor) daisyUnit.getDaisyDevice().getViaDevice();

    		if (fileFormat != FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE) {
    			System.err.println("Wrong file format");
				endUpload(UPLOAD_FAILURE_UNSUPPORTED);
				return;
    		}
    		
    		final byte[] compiledData = compileBinaryToSend();
    		if (null == compiledData) {
    			System.err.println("Cannot compile firmware block to be sent to betty device");
        		endUpload(UPLOAD_FAILURE_FILEERROR);
        		return;
    		}

    		setUploadState(UPLOAD_CONNECTING);

            try {
                FirmwareUploadDaisyViaBetty.this.socket = new Socket(viaBettyDevice.getIPString(),
                        ports.get(fileFormat));
                FirmwareUploadDaisyViaBetty.this.output = new DataOutputStream(socket.getOutputStream());
            } catch (UnknownHostException ex) {
            	endUpload(UPLOAD_FAILURE_CONNECT);
                return;
            } catch (IOException ex) {
            	endUpload(UPLOAD_FAILURE_CONNECT);
                return;
            }
            
            setUploadState(UPLOAD_RUNNING);
            
            try {
            	boolean success = sendFile(compiledData);
            	
            	if (success) {
            		endUpload(UPLOAD_SUCCESS);
            	} else {
            		endUpload(UPLOAD_FAILURE_TRANSMIT);
            	}
            } catch (IOException e) {
            	endUpload(UPLOAD_FAILURE_TRANSMIT);
			}
    	} else {
    		endUpload(UPLOAD_NOT_STARTED);
    	}
    }
    
    
    /**
     * Builds one byte block from rawFirmwareData: a 28-byte file header, then one record for each
     * run of consecutive addresses that hold data. Each record has a 20-byte header followed by
     * its bytes, and the records are linked backwards through their offsets.
     */
    @Override
    protected byte[] compileBinaryToSend() {
		// first, we assemble a list of continuous blocks
		List<Integer>chunkStartAddresses = new LinkedList<Integer>();
		List<Integer>chunkSizes = new LinkedList<Integer>();
		// start is -1 while no chunk is open. A missing address closes the open chunk. For
		// example, data at 0x1000 to 0x1003, none at 0x1004 and data at 0x1005 as the max address
		// gives the chunks (0x1000, 4) and (0x1005, 1).
		int start = -1;
		for (int address = rawFirmwareData.getMinAddress(); address <= rawFirmwareData.getMaxAddress(); address++) {
			boolean hasData = rawFirmwareData.hasAddress(address);
			
			if (start == -1 && hasData) {
				start = address;
			} else if (start != -1 && !hasData) {
				chunkStartAddresses.add(start);
				chunkSizes.add(address - start);
				start = -1;
			}
		}
		// A chunk still open when the loop ends runs through the max address, so its length
		// includes that address, hence the +1.
		if (start != -1) {
			chunkStartAddresses.add(start);
			chunkSizes.add(rawFirmwareData.getMaxAddress() - start + 1);
		}
		// then we assemble these chunks into a array of bytes
		
		// 16 is the default maxpacketsize, in case we don't know better
		int maxPayloadPerPacket = 16;

		final DaisyUnitDescriptor daisyUnit = unitToBeUpdated;
		DaisyDeviceChain chain = daisyUnit.getDaisyDevice().getChain();
		// The chain's packet size for this unit's address replaces the default of 16. It is later
		// written into the file header as a single byte.
		maxPayloadPerPacket = chain.getMaxPacketSize(daisyUnit.getDaisyAddress(), true);
		
		SkipData compiledData = new SkipData();
		// Setting bytes 0 and 27 reserves offsets 0 to 27 for the file header, which is filled in
		// only after the chunks are known. Chunks are then appended behind it at the size the
		// SkipData reports.
		compiledData.setByte(0, (byte) 0);
		compiledData.setByte(27, (byte) 0);
		int lastChunkOffset = 0;
		for (int chunkNr = 0; chunkNr < chunkStartAddresses.size(); chunkNr++) {
			// Record layout relative to chunkStart: a checksum at +0, zeros at +1 to +3, the chunk
			// number at +4, the start address at +8, the length at +12, the previous record's
			// offset at +16, and the data from +20.
			int chunkStart = compiledData.getSize();
			compiledData.setByte(chunkStart + 1, (byte) 0);
			compiledData.setBig16(chunkStart + 2, 0);
			compiledData.setBig32(chunkStart + 4, chunkNr);
			compiledData.setBig32(chunkStart + 8, chunkStartAddresses.get(chunkNr));
			compiledData.setBig32(chunkStart + 12, chunkSizes.get(chunkNr));
			compiledData.setBig32(chunkStart + 16, lastChunkOffset);
			
			int start1 = chunkStartAddresses.get(chunkNr), len = chunkSizes.get(chunkNr); 
			for (int address = start1; address < start1 + len; address++) {
				// Each firmware byte is shifted from its address to its position in the record.
				// For a chunk starting at 0x1000, address 0x1002 lands at chunkStart + 22.
				compiledData.setByte(address - start1 + chunkStart + 20, rawFirmwareData.getByte(address));
			}
			// The checksum covers this record from its second byte to the current end of the data,
			// so it must be written only after the record's bytes are in place.
			compiledData.setByte(chunkStart, compiledData.calcCheckSum(chunkStart + 1, compiledData.getMaxAddress()));
			// The next record stores this offset at +16. The first record stores 0, which marks
			// the start of the backward chain.
			lastChunkOffset = chunkStart;
		}
		// The header is written last because it needs the chunk count and the offset of the final
		// record. It holds the format, the packed unit address, the packet size and the chain part
		// in bytes 0 to 3, then the min and max addresses, the chunk count and the last record
		// offset as big-endian 32-bit values.
		compiledData.setByte(0, (byte) fileFormat);
		compiledData.setByte(1, (byte) daisyUnit.getDaisyAddress().getPacked());
		compiledData.setByte(2, (byte) maxPayloadPerPacket);
		compiledData.setByte(3, (byte) daisyUnit.getDaisyAddress().getChainPart());
		compiledData.setBig32(4, rawFirmwareData.getMinAddress());
		compiledData.setBig32(8, rawFirmwareData.getMaxAddress());
		compiledData.setBig32(12, chunkStartAddresses.size());
		compiledData.setBig32(16, lastChunkOffset);	// last data block offset in this file
		compiledData.setBig32(20, 0);	// unused
		compiledData.setBig16(24, 0);	// unused
		compiledData.setByte(26, (byte) 0);
		// The header checksum goes into byte 27 and is computed only after every other header
		// field has been set.
		compiledData.setByte(27, compiledData.calcCheckSum(0, 26));
		
	    return compiledData.getContentAsArray();
	}

}
