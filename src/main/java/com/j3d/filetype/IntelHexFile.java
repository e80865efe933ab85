/*
 * Reads and writes the Intel hex text format. load opens the named file into the shared file
 * field, parses it into a sparse SkipData with fillBinary and always closes it again, so each load
 * reopens the file; load and save are synchronized because of that field. Parsing accepts only
 * data records plus the plain end-of-file line. save writes only data records of up to 16 bytes
 * with a 16-bit address field.
 */
package com.j3d.filetype;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IntelHexFile {
	private String fileName;
	private RandomAccessFile file;

	private static final String ERRPREFIX = "IntelHexFile: ";

	/* Constants for IHX line type */
	public static final int IHX_TYPE_DAT_RECORD = 0; /* Data Record */
	public static final int IHX_TYPE_EOF_RECORD = 1; /* End of File record */
	public static final int IHX_TYPE_ESA_RECORD = 2; /* Extended Segment Address Record */
	public static final int IHX_TYPE_ELA_RECORD = 4; /* Extended Linear Address Record */

	public IntelHexFile(String name) {
		super();
		fileName = name;
		file = null;
	}

	/**
	 * Opens the file lazily; on failure it returns false with a message on stderr, which the quiet
	 * flag of load does not silence.
	 */
	private boolean ensureFileOpenForReading() {
		if (fileName == null && file == null) {
			System.err.println(ERRPREFIX + "Neither Filename nor File specified");
			return false;
		}
		if (file == null) {
			try {
				file = new RandomAccessFile(fileName, "r");
			} catch (FileNotFoundException fnfe) {
				System.err.println(ERRPREFIX + "File not found");
				return false;
			}
		}
		return true;
	}

	private void closeFile() {
		if (null != file) {
			try {
				file.close();
			} catch (IOException ex) {
				System.err.println(ERRPREFIX + "I/O Exception while closing file");
			}
			// Cleared so that the next load opens the file afresh.
			file = null;
		}
	}

	public synchronized SkipData load(boolean quiet) {
		if (!ensureFileOpenForReading())
			return null;
		try {
			return fillBinary(file, quiet);
		} catch (IOException ioe) {
			if (!quiet) {
				System.err.println(ERRPREFIX + "I/O Exception while reading");
			}
			return null;
		} finally {
			closeFile();
		}
	}

	/**
	 * offset is relative to the data's lowest address, so offset 0 reads getMinAddress().
	 */
	private byte checksumDataRange(BulkData content, int offset, int len) {
		byte sum = 0;
		for (int i = offset; i < offset + len; ++i) {
			Byte b = content.getByte(i + content.getMinAddress());
			if (null != b) {
				sum += b;
			}
		}
		return sum;
	}

	public synchronized void save(BulkData content) throws IOException {
		FileWriter fw = new FileWriter(fileName, false);
		// Walks the data in chunks of at most 16 bytes: 40 bytes from address 0x100 become records
		// at 0x100, 0x110 and 0x120, with lengths 16, 16 and 8.
		for (int remaining = content.getSize(), address = content.getMinAddress(); remaining > 0;) {
			int len = 16;
			if (len > remaining)
				len = remaining;
			byte checksum = checksumDataRange(content, address - content.getMinAddress(), len);
			checksum += len;
			checksum += address & 0x00ff;
			checksum += ((address & 0xff00) >> 8);
			// Negates the byte sum modulo 256 so that all bytes of the record add up to zero: a
			// sum of 0x11 gives 0xEE + 1 = 0xEF.
			checksum = (byte) ((checksum ^ 0xff) + 1); /* Two's complement */

			StringBuilder line = new StringBuilder();
			line.append(String.format(":%02X", len));
			// Only the low 16 bits of the address fit the field; no extended address records are
			// written.
			line.append(String.format("%04X", address & 0xFFFF));

			line.append("00"); /* only data records for now */
			
			for (int i = 0; i < len; ++i)
				line.append(String.format("%02X",content.getByte(address + i)));
			// %02X on a byte prints its unsigned value, so a checksum of -17 comes out as EF.
			line.append(String.format("%02X", checksum));
			fw.append(line.toString() + "\r\n");
			remaining -= len;
			address += len;
		}
		fw.close();
	}

	private SkipData fillBinary(RandomAccessFile f, boolean quiet) throws IOException {
		SkipData content = new SkipData();
		f.seek(0);
		try {
			while (true) {
				String line = f.readLine();
				// Stops at end of stream or at the standard end-of-file record, in any letter
				// case; anything after that record is ignored.
				if (line == null || line.equalsIgnoreCase(":00000001FF"))
					return content;
				if (line.isEmpty() || line.charAt(0) != ':') {
					if (!quiet) {
						System.err.println(ERRPREFIX + "Intel Hex Format Error!");
					}
					return null;
				}
				try {
					/* Read line length (hex) */
					int lineLength = Integer.parseInt(line.substring(1, 3), 16);
					// 56 is the largest byte count accepted per record.
					if (lineLength > 56) {
						if (!quiet) {
							System.err.println(ERRPREFIX + "Line Length Overflow");
						}
						return null;
					}

					/* Read 16 bit address in line */
					int lineAddr = Integer.parseInt(line.substring(3, 7), 16);
					/* Read line type */
					int lineType = Integer.parseInt(line.substring(7, 9), 16);

					/* Only accept straightforward data records. */
					if (lineType != IHX_TYPE_DAT_RECORD) { 
						if (!quiet) {
							System.err.println(ERRPREFIX + "Not a data record");
						}
						return null;
					}

					for (int n = 0; n < lineLength; ++n) {
						int byteAddr = lineAddr + n;
						if (byteAddr < 0) {
							if (!quiet) {
								System.err.println(ERRPREFIX + "Invalid address");
							}
							return null;
						}
						// Each address may be given only once across the whole file; a second
						// record touching it fails the load.
						if (content.hasAddress(byteAddr)) {
							if (!quiet) {
								System.err.println(ERRPREFIX + "Duplicate specification at " + String.format("0x%04X", byteAddr));
							}
							return null;
						}
						// Byte n sits at characters 9+2n and 10+2n; a line too short for its
						// stated length throws IndexOutOfBoundsException, which is caught below.
						int val = Integer.parseInt(line.substring(9 + 2 * n, 11 + 2 * n), 16);
						content.setByte(byteAddr,(byte) val);
					}
				} catch (NumberFormatException | IndexOutOfBoundsException nfe) {
					if (!quiet) {
						System.err.println(ERRPREFIX + "Number format exception");
					}
					return null;
				}
			}
		}
		finally {
		    // Leaves the file positioned at its start whatever the outcome.
		    f.seek(0);
		}
	}
}
