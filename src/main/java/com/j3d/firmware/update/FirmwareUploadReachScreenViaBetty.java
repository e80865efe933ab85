package com.j3d.firmware.update;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.ReachScreenUnitDescriptor;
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
 * 
 *         This class handles the upload of a firmware file to a Reach Screen
 *         daisy device that is connected via a Betty device. The data is sent
 *         to the Betty device over a TCP connection.
 * 
 */
public class FirmwareUploadReachScreenViaBetty extends FirmwareUploadInternet<ReachScreenUnitDescriptor> {

	/**
	 * Capture a reference to the logger
	 * 
	 * @param logger
	 *            TextLogger
	 * @param unitToBeUpdated
	 *            ReachScreenUnitDescriptor
	 */
	public FirmwareUploadReachScreenViaBetty(TextLogger logger, ReachScreenUnitDescriptor unitToBeUpdated) {
		super(logger, unitToBeUpdated);
	}

	@Override
	public boolean isOk() {
		if (!super.isOk()) {
			return false;
		}
		// Shares the Reach-specific unit, format and data checks with the other Reach upload path,
		// so both accept the same inputs.
		if (!FirmwareUploadReach.isOk(unitToBeUpdated, fileFormat, rawFirmwareData)) {
			return false;
		}
		// the unit must be reachable via a betty device
		ReachScreenUnitDescriptor reachUnit = unitToBeUpdated;
		// A unit with no via device, or one reached through any other device type, is rejected
		// here before an upload thread is started.
		if (null != reachUnit.getDaisyDevice().getViaDevice()
				&& reachUnit.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor) {
			return true;
		}
		return false;
	}

	@Override
	protected void setUploadRunnable() {
		uploadRunnable = new Runnable() {
			@Override
			public void run() {

				if (isValidFile()) {
					ReachScreenUnitDescriptor reachUnit = unitToBeUpdated;

					// These checks repeat the ones in isOk because run() can be reached without
					// isOk having been called, and each failure ends the upload with a state
					// instead of throwing.
					if (reachUnit.getDaisyDevice().isDirectlyConnected()) {
						// unsupported: directly connected Reach Screen unit
						System.err.println("Update of directly connected daisy units not supported by this class");
						endUpload(UPLOAD_FAILURE_UNSUPPORTED);
						return;
					}

					if (!(reachUnit.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor)) {
						// unsupported: daisy device is not connected via betty
						// device
						System.err.println("Update of daisy units behind non-betty devices not supported by this class");
						endUpload(UPLOAD_FAILURE_UNSUPPORTED);
						return;
					}
					BettyDeviceDescriptor viaBettyDevice = (BettyDeviceDescriptor) reachUnit.getDaisyDevice().getViaDevice();

					// Only the Reach BIN format is handled here; any other value fails before
					// anything is compiled or any socket is opened.
					if (fileFormat != FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE) {
						// unsupported firmware format
						System.err.println("Wrong file format");
						endUpload(UPLOAD_FAILURE_UNSUPPORTED);
						return;
					}

					// prepare binary file: get it into packet-friendly
					// file format
					byte[] compiledData = compileBinaryToSend();
					// A null result ends the upload as a file error before the state moves to
					// connecting, so observers never see a connection attempt.
					if (null == compiledData) {
						System.err.println("Cannot compile firmware block to be sent to betty device");
						endUpload(UPLOAD_FAILURE_FILEERROR);
						return;
					}

					setUploadState(UPLOAD_CONNECTING);

					try {
						// initiate connection
						socket = new Socket(viaBettyDevice.getIPString(), ports.get(fileFormat));
						output = new DataOutputStream(socket.getOutputStream());
					} catch (UnknownHostException ex) {
						// no such host
						endUpload(UPLOAD_FAILURE_CONNECT);
						return;
					} catch (IOException ex) {
						// no connection
						endUpload(UPLOAD_FAILURE_CONNECT);
						return;
					}

					// open stream and send data
					setUploadState(UPLOAD_RUNNING);
					// Both a false return and an IOException from sendFile end in the same
					// transmit failure state.
					try {
						if (sendFile(compiledData))
							endUpload(UPLOAD_SUCCESS);
						else
							endUpload(UPLOAD_FAILURE_TRANSMIT);
					} catch (IOException e) {
						endUpload(UPLOAD_FAILURE_TRANSMIT);
					}

				} else {
					// no file ready
					endUpload(UPLOAD_NOT_STARTED);
				}

			}
		};
	}

	@Override
	public void startUpload() {
		// Same sequence as the runnable, but executed on the caller's thread rather than the
		// upload thread.
		if (isValidFile()) {
			ReachScreenUnitDescriptor reachUnit = unitToBeUpdated;

			if (reachUnit.getDaisyDevice().isDirectlyConnected()) {
				// unsupported: directly connected Reach Screen unit
				System.err.println("Update of directly connected daisy units not supported by this class");
				endUpload(UPLOAD_FAILURE_UNSUPPORTED);
				return;
			}

			if (!(reachUnit.getDaisyDevice().getViaDevice() instanceof BettyDeviceDescriptor)) {
				// unsupported: daisy device is not connected via betty device
				System.err.println("Update of daisy units behind non-betty devices not supported by this class");
				endUpload(UPLOAD_FAILURE_UNSUPPORTED);
				return;
			}
			BettyDeviceDescriptor viaBettyDevice = (BettyDeviceDescriptor) reachUnit.getDaisyDevice().getViaDevice();

			if (fileFormat != FirmwareFormatUtils.FILE_FORMAT_REACH_BIN_FIRMWARE) {
				// unsupported firmware format
				System.err.println("Wrong file format");
				endUpload(UPLOAD_FAILURE_UNSUPPORTED);
				return;
			}

			// prepare binary file: get it into packet-friendly file format
			byte[] compiledData = compileBinaryToSend();
			if (null == compiledData) {
				System.err.println("Cannot compile firmware block to be sent to betty device");
				endUpload(UPLOAD_FAILURE_FILEERROR);
				return;
			}

			setUploadState(UPLOAD_CONNECTING);

			try {
				// initiate connection
				socket = new Socket(viaBettyDevice.getIPString(), ports.get(fileFormat));
				output = new DataOutputStream(socket.getOutputStream());
			} catch (UnknownHostException ex) {
				// no such host
				endUpload(UPLOAD_FAILURE_CONNECT);
				return;
			} catch (IOException ex) {
				// no connection
				endUpload(UPLOAD_FAILURE_CONNECT);
				return;
			}

			// open stream and send data
			setUploadState(UPLOAD_RUNNING);
			try {
				if (sendFile(compiledData))
					endUpload(UPLOAD_SUCCESS);
				else
					endUpload(UPLOAD_FAILURE_TRANSMIT);
			} catch (IOException e) {
				endUpload(UPLOAD_FAILURE_TRANSMIT);
			}

		} else {
			// no file ready
			endUpload(UPLOAD_NOT_STARTED);
		}
	}

	/**
	 * Compile the binary file to be sent via Ethernet: a file header followed
	 * by one block per contiguous chunk of firmware data
	 * 
	 */
	@Override
	protected byte[] compileBinaryToSend() {
		// Chunks are maximal runs of consecutive addresses that hold data; gaps are not sent. For
		// data at 0x100..0x10F and 0x200..0x20F this yields starts 0x100 and 0x200, sizes 16 and
		// 16.
		List<Integer> chunkStartAddresses = new LinkedList<Integer>(); // these
																		// are
																		// lists
																		// to
																		// collect
																		// the
																		// start
																		// addresses
																		// and
																		// sizes
																		// of
																		// data
																		// chunks.
		List<Integer> chunkSizes = new LinkedList<Integer>();
		int start = -1;
		for (int address = rawFirmwareData.getMinAddress(); address <= rawFirmwareData.getMaxAddress(); address++) {
			boolean hasData = rawFirmwareData.hasAddress(address);
			if ((start == -1) && hasData) {
				// chunk starts
				start = address;
			} else if ((start != -1) && !hasData) {
				// chunk ends
				chunkStartAddresses.add(start);
				// The current address has no data, so the run covers start up to address minus one
				// and its size is address - start.
				chunkSizes.add(address - start);
				// signal that we currently don't have a chunk
				start = -1;
			}
		}
		// close the chunk that reaches up to the maximum address
		if (start != -1) {
			chunkStartAddresses.add(start);
			// The loop ends without seeing an empty address, so the size is counted inclusively:
			// start 0x200, max 0x20F gives 16.
			chunkSizes.add(rawFirmwareData.getMaxAddress() - start + 1);
		}

		// determine maximum packet payload size
		int maxPayloadPerPacket = 16;
		ReachScreenUnitDescriptor reachUnit = unitToBeUpdated;
		DaisyDeviceChain chain = reachUnit.getDaisyDevice().getChain();
		// The value from the chain replaces the default of 16, which therefore never reaches the
		// header.
		maxPayloadPerPacket = chain.getMaxPacketSize(reachUnit.getDaisyAddress(), true);

		// Layout of the file header (28 bytes, multi-byte values big-endian):
		// 0 : file format
		// 1 : packed daisy address of the unit
		// 2 : maximum daisy packet payload size
		// 3 : reserved (0)
		// 4 : minimum address (32 bit)
		// 8 : maximum address (32 bit)
		// 12 : number of chunks (32 bit)
		// 16 : offset of the last chunk in the file (32 bit)
		// 20 : reserved (32 bit, 0)
		// 24 : reserved (16 bit, 0)
		// 26 : reserved (0)
		// 27 : checksum of the header
		//
		// Layout of each chunk (multi-byte values big-endian):
		// 0 : checksum of the rest of the chunk
		// 1 : reserved (0)
		// 2 : flags (16 bit, 0)
		// 4 : chunk number (32 bit)
		// 8 : start address of the data (32 bit)
		// 12 : size of the data (32 bit)
		// 16 : offset of the previous chunk in the file (32 bit)
		// 20 : the data bytes

		SkipData compiledData = new SkipData();
		// reserve file header
		compiledData.setByte(0, (byte) 0);
		// Writing byte 27 first makes the buffer 28 bytes long, so the first chunk starts at
		// offset 28 and the header is filled in afterwards.
		compiledData.setByte(27, (byte) 0);

		// Each chunk stores the offset of the one before it and the header stores the last one, so
		// the chunks form a list that can be walked backwards; 0 marks the first chunk.
		int lastChunkOffset = 0;
		// store all chunks into array
		for (int chunkNr = 0; chunkNr < chunkStartAddresses.size(); chunkNr++) {
			// prepare chunk header
			int chunkStart = compiledData.getSize();
			compiledData.setByte(chunkStart + 1, (byte) 0);
			compiledData.setBig16(chunkStart + 2, 0);
			compiledData.setBig32(chunkStart + 4, chunkNr);
			compiledData.setBig32(chunkStart + 8, chunkStartAddresses.get(chunkNr));
			compiledData.setBig32(chunkStart + 12, chunkSizes.get(chunkNr));
			// offset of the previous chunk (0 for the first one)
			compiledData.setBig32(chunkStart + 16, lastChunkOffset);

			// copy block content
			int chunkAddress = chunkStartAddresses.get(chunkNr);
			int chunkSize = chunkSizes.get(chunkNr);

			for (int address = chunkAddress; address < (chunkAddress + chunkSize); address++) {
				// Data bytes go 20 bytes past the chunk start, after the chunk header.
				compiledData.setByte(address - chunkAddress + chunkStart + 20, rawFirmwareData.getByte(address));
			}

			// write checksum
			compiledData.setByte(chunkStart, compiledData.calcCheckSum(chunkStart + 1, compiledData.getMaxAddress()));

			// new chunk
			lastChunkOffset = chunkStart;

		}

		// fill in the file header
		compiledData.setByte(0, (byte) fileFormat); // file format
		// These single bytes keep only the low 8 bits of the packed address and of the payload
		// size.
		compiledData.setByte(1, (byte) reachUnit.getDaisyAddress().getPacked()); // daisy
																					// address
		compiledData.setByte(2, (byte) maxPayloadPerPacket); // payload size per
																// packet
		compiledData.setByte(3, (byte) 0);
		compiledData.setBig32(4, rawFirmwareData.getMinAddress());
		compiledData.setBig32(8, rawFirmwareData.getMaxAddress());
		compiledData.setBig32(12, chunkStartAddresses.size());
		// With no data chunks this stays 0 and the file is just the 28-byte header.
		compiledData.setBig32(16, lastChunkOffset);
		compiledData.setBig32(20, 0);
		compiledData.setBig16(24, 0);
		compiledData.setByte(26, (byte) 0);

		// store file header checksum
		compiledData.setByte(27, compiledData.calcCheckSum(0, 26));

		// The checksum covers bytes 0 to 26 and must be written last, after every other header
		// field is final.
		return compiledData.getContentAsArray();
	}
}
