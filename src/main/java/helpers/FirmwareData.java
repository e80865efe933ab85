/*
 * Loads a firmware image, either Intel Hex text or raw binary, into a sparse map from byte address
 * to byte value, and tracks the lowest and highest address written. Both loaders call clear first
 * and then pass every byte through setByte, which is where the address bounds are updated. Readers
 * walk the image with getFirstAddress, getLastAddress, hasValue and getByte, where getByte returns
 * 0 for addresses never written. The hex loader accepts only data records and the end-of-file
 * record and rejects any other record type.
 */
package helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Class for reading Intel Hex files and holding the memory data contained
 * in them.
 */
public class FirmwareData {
    /**
     * Sparse storage keyed by absolute byte address, so gaps in the image simply have no entry.
     */
    private HashMap<Integer, Integer> memory = new HashMap<Integer, Integer>();
    /**
     * Both bounds hold -1 while nothing is stored, so the address getters return -1 for an empty
     * image.
     */
    private Integer minAddr;
    private Integer maxAddr;
    
    public FirmwareData() {
        clear();
    }
    
    public void clear() {
        minAddr = -1;
        maxAddr = -1;
        memory.clear();
    }
    
    /**
     * Reads line by line until a type-01 record is found; reaching end of file first, or any
     * malformed line, throws FileFormatException. Because memory is cleared at the start, a failed
     * load leaves only the bytes stored before the bad line.
     */
    public void loadIntelHexFile(File filehandle) throws FileFormatException, IOException {
        // clear contents
        this.clear();
        RandomAccessFile raf;
        String line;
        // Open file
        try {
            raf = new RandomAccessFile(filehandle, "r");
        } catch (FileNotFoundException ex) {
            throw new IOException("Cannot open firmware file " + filehandle.getPath() + " (file not found)");
        }
        Integer lineNo = 0;
        // Loop through lines of file
        while(true) {
            // increment line number
            ++lineNo;
            try {
                // go to next line
                line = raf.readLine();
            } catch (IOException ex) {
                throw new IOException("Cannot read from firmware file " + filehandle.getPath());
            }
            // end of file
            if(null == line) {
                throw new FileFormatException("Premature end of file at line "+lineNo);
            }
            // empty line; ignore and move on
            else if(line.isEmpty()) {
                continue;
            }
            // missing field delimiter
            else if(!line.startsWith(":")) {
                throw new FileFormatException("Line "+lineNo+" does not start with ':'");
            }
            // record too short; corrupted
            else if(line.length() < 9) {
                throw new FileFormatException("Line "+lineNo+" is too short");
            }
            // OK, get the details of the record
            Integer nBytes, byteAddr, recordType;
            // read length
            try {
                nBytes = Integer.parseInt(line.substring(1, 3), 16);
            } catch (NumberFormatException ex) {
                throw new FileFormatException("Line "+lineNo+" has unreadable length marker");
            }
            // read address
            try {
                // The address is the 16-bit offset given in the record, and each data byte is
                // stored at this offset plus its index.
                byteAddr = Integer.parseInt(line.substring(3, 7), 16);
            } catch (NumberFormatException ex) {
                throw new FileFormatException("Line "+lineNo+" has unreadable address marker");
            }
            // read record type
            try {
                recordType = Integer.parseInt(line.substring(7, 9), 16);
            } catch (NumberFormatException ex) {
                throw new FileFormatException("Line "+lineNo+" has unreadable record type marker");
            }
            switch(recordType) {
            // data record
            case 0:
                // read the content 1 byte at a time
                for(int p = 0; p < nBytes; p++) {
                    Integer value;
                    try {
                        // Data byte p occupies characters 9+2p and 10+2p; for example p=2 reads
                        // substring(13,15). A line shorter than its declared length raises
                        // StringIndexOutOfBoundsException, which is reported as a string length
                        // error.
                        value = Integer.parseInt(line.substring(9+2*p, 11+2*p), 16);
                    } catch (NumberFormatException ex) {
                        throw new FileFormatException("Line "+lineNo+" has unreadable data byte");
                    } catch (StringIndexOutOfBoundsException ex) {
                        throw new FileFormatException("Line "+lineNo+" has string length error");
                    }
                    this.setByte(byteAddr+p, value);
                }
                break;
            // end-of-file record
            case 1:
                // The end-of-file record ends the load, so any lines after it are never read.
                raf.close();
                return;
            // Illegal record type; file corrupted
            default:
                throw new FileFormatException("Line "+lineNo+" has unknown record type marker " + recordType + " (decimal)");
            }
        }
    }

    /**
     * Stores each file byte at its offset from the start of the file, beginning at address 0.
     */
    public void loadBinaryFile(File filehandle) throws IOException {
        // clear contents
        this.clear();
        RandomAccessFile raf;
        // Open file
        try {
            raf = new RandomAccessFile(filehandle, "r");
        } catch (FileNotFoundException ex) {
            throw new IOException("Cannot open firmware file " + filehandle.getPath() + " (file not found)");
        }
        // get file length
        long fileLength = raf.length();
        // Keeps the file length within the range of the int loop counter and addresses.
        if(fileLength > Integer.MAX_VALUE) {
            throw new IOException("Overly large firmware file (>2GiB)");
        }
        // read the file and load it into the map
        for(int address = 0; address < fileLength; address++) {
            this.setByte(address, raf.read());
        }
        raf.close();
    }
    
    public void setByte(int addr, int val) {
        memory.put(addr, val);
        // update known minimum address
        if(addr < minAddr || -1 == minAddr) minAddr = addr;
        // update known maximum address
        if(addr > maxAddr) maxAddr = addr;
    }
    
    /**
     * A stored zero and a missing address both read as 0; use hasValue to tell them apart.
     */
    public int getByte(int addr) {
        if(hasValue(addr)) {
            return memory.get(addr);
        } else {
            return 0;
        }
    }
    
    public boolean hasValue(int addr) {
        return memory.containsKey(addr);
    }
    
    public int getLastAddress() {
        return maxAddr;
    }
    
    public int getFirstAddress() {
        return minAddr;
    }
}
