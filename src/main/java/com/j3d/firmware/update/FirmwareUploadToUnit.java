package com.j3d.firmware.update;

import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.filetype.BulkData;
import com.j3d.firmware.pack.defs.FirmwareFormatUtils;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Base class for uploading a firmware file to a unit. It loads the firmware
 * data, identifies its format and notifies observers about changes of the file
 * format and the upload state.
 * 
 */
public abstract class FirmwareUploadToUnit<T extends UnitDescriptor> extends Observable {

	// accepted firmware file extensions
	public static final String FIRMWARE_EXTENSION_BIN = "bin";
	/**
	 * Files are accepted only when the lowercase name ends with a dot followed by one of these
	 * extensions.
	 */
	public static final String FIRMWARE_EXTENSION_UPG = "upg";
	public static final String FIRMWARE_EXTENSION_HEX = "hex";
	public static final String FIRMWARE_EXTENSION_UBI = "ubi";
	public static final String FIRMWARE_EXTENSION_HIDDEN_TAR = "firmware";
	
	// ids for notifying observers
	public static final int NOTIFY_FILE = 0;
	public static final int NOTIFY_UPLOAD = 1;
	public static final int NOTIFY_PROGRESS = 2;
	public static final int NOTIFY_BEGIN_UPLOAD = 3;
	public static final int NOTIFY_END_UPLOAD = 4;

	// States of the file upload.
	public static final int UPLOAD_NOT_STARTED = 0;
	public static final int UPLOAD_RUNNING = 1;
	public static final int UPLOAD_SUCCESS = 2;
	public static final int UPLOAD_CONNECTING = 3;
	public static final int UPLOAD_ERASING = 4;
	public static final int UPLOAD_FINISHING = 5;
	public static final int UPLOAD_FAILURE_CONNECT = -1;
	public static final int UPLOAD_FAILURE_FILEERROR = -2;
	public static final int UPLOAD_FAILURE_ABORTED = -3;
	public static final int UPLOAD_FAILURE_TRANSMIT = -4;
	public static final int UPLOAD_FAILURE_UNSUPPORTED = -5;
	public static final int UPLOAD_FAILURE_ERASE = -6;
	public static final int UPLOAD_FAILURE_INTERNAL = -7;

	// firmware size constants
	public static final int SIZE_XC3S200 = 130952;
	public static final int SIZE_XC2VP40_X4 = 7934348;

	public static final int DDC_SIZE = 128;

	/**
	 * Maps each upload state to its text; states missing from this map make getUploadStateString
	 * return null.
	 */
	private static final Map<Integer, String> uploadStates; // Descriptions of uploadstate
	static {
		Map<Integer, String> stateTable = new HashMap<Integer, String>();
		stateTable.put(UPLOAD_NOT_STARTED, "Upload not started");
		stateTable.put(UPLOAD_CONNECTING, "Upload connecting...");
		stateTable.put(UPLOAD_RUNNING, "Transferring data");
		stateTable.put(UPLOAD_SUCCESS, "Data transfer successful");
		stateTable.put(UPLOAD_ERASING, "Erasing old data");
		stateTable.put(UPLOAD_FINISHING, "Finishing process");
		stateTable.put(UPLOAD_FAILURE_CONNECT, "Upload failure: No upload connection");
		stateTable.put(UPLOAD_FAILURE_FILEERROR, "Upload failure: file access error");
		stateTable.put(UPLOAD_FAILURE_ABORTED, "Upload failure: upload aborted");
		stateTable.put(UPLOAD_FAILURE_TRANSMIT, "Upload failure: transmission error");
		stateTable.put(UPLOAD_FAILURE_UNSUPPORTED, "Upload failure: unsupported target or firmware file");
		stateTable.put(UPLOAD_FAILURE_ERASE, "Upload failure: flash erase error");
		stateTable.put(UPLOAD_FAILURE_INTERNAL, "Upload failure: internal error");
		uploadStates = Collections.unmodifiableMap(stateTable);
	}

	// Descriptions of filetypes
	private static final Map<Integer, String> fileTypes;
	static {
		Map<Integer, String> typeTable = new HashMap<Integer, String>();
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_PPC_FIRMWARE, "PowerPC firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC3_FIRMWARE, "Operator panel firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_XC2_FIRMWARE, "FPGA firmware recognized");
        // The GEO FPGA format is never detected from file content; loadFileAndIdentifyFormat
        // derives it from the XC2 FPGA format for units of the GEO firmware type.
        typeTable.put(FirmwareFormatUtils.FILE_FORMAT_FPGA_GEO_FIRMWARE, "FPGA GEO firmware recognized");		
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_DDC_HEX_FIRMWARE, "Monitor firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_CALIB_DATA, "Calibration firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_LTP_FIRMWARE, "LTP firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_FLASHFILE_FIRMWARE, "Web Interface firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_INTEL_HEX_FIRMWARE, "8051 MCU firmware recognized");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_TAR, "Firmware archive recognized");
		// Negative keys describe why no format could be set; isValidFile treats every negative
		// format as no usable file.
		typeTable.put(FirmwareFormatUtils.FILE_NOT_SPECIFIED, "No file specified");
		typeTable.put(FirmwareFormatUtils.FILE_FORMAT_UNKNOWN, "Unknown file format");
		typeTable.put(FirmwareFormatUtils.FILE_NOT_FOUND, "File not found");
		typeTable.put(FirmwareFormatUtils.FILE_SIZE_UNKNOWN, "Unknown file size");
		typeTable.put(FirmwareFormatUtils.FILE_READ_ERROR, "File read error");
		fileTypes = Collections.unmodifiableMap(typeTable);
	}

	// the currently selected unit for firmware update
	protected T unitToBeUpdated;
	// name of the selected file
	private String fileName;
	// Type of firmware file choosen
	protected int fileFormat = FirmwareFormatUtils.FILE_NOT_SPECIFIED;
	// Firmware data loaded from file
	protected BulkData rawFirmwareData;
	// thread running the upload
	private Thread uploadThread;
	/**
	 * Negative states are failures, which isUploadError relies on; zero and positive values are
	 * normal progress.
	 */
	private int uploadState = UPLOAD_NOT_STARTED;
	// abstract runnable to be used for the upload
	protected Runnable uploadRunnable;

	// cancellation requested by the user
	private boolean cancelled = false;

	// reference to the logger
	protected TextLogger logger;

	/**
	 * Create instance of the firmware upload manager that will host reference
	 * to a board descriptor
	 */
	public FirmwareUploadToUnit(TextLogger logger, T unitToBeUpdated) {
		this.unitToBeUpdated = unitToBeUpdated;
		this.fileName = null;
		this.fileFormat = FirmwareFormatUtils.FILE_NOT_SPECIFIED;
		this.rawFirmwareData = null;
		this.logger = logger;
		// Called from the base constructor, so a subclass override runs before the subclass's own
		// field initialisers.
		setUploadRunnable();
	}

	/**
	 * This function makes sure that the binary data is in a format suitable for sending.
	 * @return byte[]
	 */
	protected byte[] compileBinaryToSend() {
		// by default the raw data is sent as is.
		// units needing a different format override this method
		return rawFirmwareData.getContentAsArray();
	}

	public boolean isOk() {
		// Also requires the unit itself to accept the current format, not only that data is
		// loaded.
		return ((null != rawFirmwareData) && (null != unitToBeUpdated) && (unitToBeUpdated.isFirmwareFileFormatOk(fileFormat)));
	}

	/**
	 * Override this in subclasses
	 */
	protected abstract void setUploadRunnable();
	
	/**
	 * Override this in subclasses
	 */
	public abstract void startUpload();

	/**
	 * Set the name of the file associated with this set of data
	 * 
	 * @param fileName
	 *            String
	 */
	public void setFileName(String fileName) {
		// A null name throws a NullPointerException here.
		this.fileName = fileName.trim();
	}

	/**
	 * Set the name of the file and load its firmware data, and also check for
	 * the valid file name.
	 * 
	 * @param fileName
	 *            String
	 * @return true if a valid firmware format was identified
	 */
	public boolean loadFileAndIdentifyFormat(String fileName) {
		this.fileName = fileName.trim();
		// An empty or blank name gives FILE_NOT_SPECIFIED and leaves any previously loaded data in
		// place.
		if (this.fileName.isEmpty()) {
			setFileFormat(FirmwareFormatUtils.FILE_NOT_SPECIFIED);
			return false;
		}

		File file = new File(this.fileName);
		if (!file.exists()) {
			setFileFormat(FirmwareFormatUtils.FILE_NOT_FOUND);
			return false;
		}

		// format check, based on the filename
		String lowerName = this.fileName.toLowerCase();
		if (!(lowerName.endsWith("." + FIRMWARE_EXTENSION_BIN) || lowerName.endsWith("." + FIRMWARE_EXTENSION_HEX)
						|| lowerName.endsWith("." + FIRMWARE_EXTENSION_UPG)
						|| lowerName.endsWith("." + FIRMWARE_EXTENSION_UBI) || lowerName.endsWith("." + FIRMWARE_EXTENSION_HIDDEN_TAR))) {
			// The extension check only looks at the name; the actual content format is decided
			// after loading.
			setFileFormat(FirmwareFormatUtils.FILE_FORMAT_UNKNOWN);
			return false;
		}

		// fileformat is valid so far, now try to load the content of the file
		rawFirmwareData = BulkData.identifyAndLoad(this.fileName);
		if (null == rawFirmwareData) {
			// A failed load also clears the previous data, because the field has already been
			// overwritten with null.
			setFileFormat(FirmwareFormatUtils.FILE_READ_ERROR);
			return false;
		}

		// try to identify a matching filetype
		int format = FirmwareFormatUtils.identifyDataHeader(rawFirmwareData);
		// FPGA firmware for units with GEO FPGA firmware type gets its own format
		if (format == FirmwareFormatUtils.FILE_FORMAT_FPGA_XC2_FIRMWARE) {
			// Only Betty units whose firmware type is the GEO FPGA type get the GEO FPGA format
			// instead of the XC2 one.
			if ( (unitToBeUpdated instanceof BettyUnitDescriptor) && (FirmwareTypeEnum.SIP_2x00_FPGA_GEO == ((BettyUnitDescriptor)unitToBeUpdated).getFirmwareType())) {
		        format = FirmwareFormatUtils.FILE_FORMAT_FPGA_GEO_FIRMWARE;
			}
		}
		// The detected format is stored even when it is not accepted, so observers and
		// getFileTypeString see it.
		setFileFormat(format);
		if (!FirmwareFormatUtils.FirmwareFormatOk(format))
			return false;
		return true;
	}

	/**
	 * Take note of the filetype detected from the content of the selected file
	 * and notify the observers if it has changed.
	 * 
	 * @param newFormat
	 *            int
	 */
	private void setFileFormat(int newFormat) {
		// Observers are only notified when the value changes, so setting the same format twice
		// sends one notification.
		if (newFormat != fileFormat) {
			this.fileFormat = newFormat;
			// notify observers of the state change
			setChanged();
			notifyObservers(NOTIFY_FILE);
		}
	}

	/**
	 * Take note of the last status and notify the observers if it has changed.
	 * 
	 * @param uploadState
	 *            int
	 */
	protected void setUploadState(int uploadState) {
		// Repeated states are not reported again, so an upload ending in the state it already
		// holds sends no notification.
		if (uploadState != this.uploadState) {
			// update state and notify observers about the change
			this.uploadState = uploadState;
			setChanged();
			notifyObservers(NOTIFY_UPLOAD);
		}
	}

	/**
	 * Get type of imported file
	 * 
	 * @return int
	 */
	public int getFileFormat() {
		return this.fileFormat;
	}

	/**
	 * Get a reference to the binary board data
	 * 
	 * @return BulkData
	 */
	public BulkData getFirmwareData() {
		return rawFirmwareData;
	}

	/**
	 * Set all properties of the file in one go.
	 * 
	 * @param fileType
	 *            int
	 * @param firmwareData
	 *            BulkData
	 */
	public void setFileData(int fileType, BulkData firmwareData) {
		this.rawFirmwareData = firmwareData;
		// Null data is recorded as FILE_FORMAT_UNKNOWN, whatever type was passed in.
		if (firmwareData == null) {
			// no data available
			setFileFormat(FirmwareFormatUtils.FILE_FORMAT_UNKNOWN);
		} else {
			// update file type: observer notification
			setFileFormat(fileType);
		}
	}

	/**
	 * Returns the board descriptor which is selected for firmware update
	 * 
	 * @return UnitDescriptor
	 */
	public UnitDescriptor getUnitToBeUpdated() {
		return unitToBeUpdated;
	}

	/**
	 * Returns the current name of the selected file
	 * 
	 * @return String
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Provides a boolean value indicating whether the given data is valid for
	 * download
	 * 
	 * @return boolean
	 */
	public boolean isValidFile() {
		// Checks only the format value, not whether data is loaded.
		return (fileFormat >= 0);
	}

	/**
	 * Return the current upload state
	 * 
	 * @return int
	 */
	public int getUploadState() {
		return uploadState;
	}

	/**
	 * Return a human-readable description of the current upload state
	 * 
	 * @return String
	 */
	public String getUploadStateString() {
		return uploadStates.get(uploadState);
	}

	/**
	 * Returns a boolean value indicating whether an error occurred.
	 * 
	 * @return boolean
	 */
	public boolean isUploadError() {
		return ((uploadState < 0) ? true : false);
	}

	/**
	 * Human-readable description of the imported file type or file state
	 * 
	 * @return String
	 */
	public String getFileTypeString() {
		String msg = fileTypes.get(fileFormat);
		if (msg != null)
			return msg;
		else
			return "File state unknown";
	}

	/**
	 * Indicates whether a cancellation has been requested
	 * 
	 * @return boolean
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Start uploading the firmware data of the imported file to the selected
	 * unit
	 * 
	 */
	public void beginUpload() {
		// notify observers about the upload process
		setChanged();
		notifyObservers(NOTIFY_BEGIN_UPLOAD);
		// A new thread is made on every call, and a previous one is not stopped, so calling this
		// twice runs two uploads.
		uploadThread = new Thread(uploadRunnable);
		// set correct upload thread name
		uploadThread.setName("Firmware Upload " + unitToBeUpdated.toString());
		uploadThread.start();
	}

	/**
	 * Cancel the running upload procedure
	 */
	public void cancelUpload() {
		// The flag is never reset, so after a cancel this object keeps reporting cancelled for
		// later uploads.
		cancelled = true;
		if (uploadThread != null) {
			uploadThread.interrupt();
		}
	}

	/**
	 * Release all hosted references
	 * 
	 */
	public void quit() {
		// Observers are removed first, so nothing is notified about the interrupted upload.
		deleteObservers();
		if (uploadThread != null) {
			uploadThread.interrupt();
			uploadThread = null;
		}
	}

	/**
	 * Sleep for the given number of ms.
	 * 
	 * @param ms
	 *            int
	 */
	protected void sleep(int ms) {
		try {
			// An interrupt, for example from cancelUpload, ends the sleep early, and the
			// interrupted flag is then cleared, so callers must check isCancelled.
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			// interruption ends the sleep early
		}
	}
	
}
