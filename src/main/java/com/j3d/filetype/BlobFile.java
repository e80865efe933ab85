/*
 * Reads a whole file into a BlobData in one read. Files larger than 64 MiB are rejected by logging
 * and returning null rather than by throwing. The caller picks the start address stored with the
 * data.
 */
package com.j3d.filetype;

import com.j3d.generics.utils.logger.StdOutLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BlobFile {
	private String fileName;
	/**
	 * 64 * 1024 * 1024 = 67108864 bytes; this caps the single array that load allocates.
	 */
	private static final int MAX_FILE_SIZE = 64 * 1024 * 1024;

	public BlobFile(String fileName) {
		this.fileName = fileName;
	}

	public BlobData load(int startAddress) throws IOException,
			FileNotFoundException {
		RandomAccessFile firmwareFile = new RandomAccessFile(fileName, "r");
		int fileSize = (int) firmwareFile.length();
		if (fileSize > MAX_FILE_SIZE) {
			new StdOutLogger().addText("Firmware file \"" + fileName
					+ "\" exceeds maximum allowed size");
			firmwareFile.close();
			return null;
		}
		byte[] content = new byte[fileSize];
		// readFully fills the whole array or throws, so a short read never yields a partly zeroed
		// blob.
		firmwareFile.readFully(content);
		firmwareFile.close();
		return new BlobData(content, startAddress);
	}

	public int getFileSize() throws FileNotFoundException, IOException {
		RandomAccessFile firmwareFile = new RandomAccessFile(fileName, "r");
		int length = (int) firmwareFile.length();
		firmwareFile.close();
		return length;
	}
}
