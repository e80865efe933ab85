package com.j3d.filetype.logfile;

import com.j3d.comm.daisy.level1.L1Packet;

import java.io.IOException;
import java.util.List;

/**
 * Abstract class - base class for saving various kinds of Level1 log files
 */
public abstract class LogLevel1 extends LogSaving{
    
    //excluding messages 
    private List<Integer> excludes;
    
    //including messages 
    private List<Integer> includes;
    
    public LogLevel1(String filename) {
        super(filename);
    }
    
    /**
     * implements appending for Level1 files
     * @param packet to be saved
     * @param sent direction indicator
     * @return true if packet is saved, false otherwise
     * @throws IOException thrown if append fails.
     */
    abstract protected boolean actualAppend(L1Packet packet, boolean sent) throws IOException;

    /**
     * appends a L1Packet to the file
     * @param packet to be saved
     * @param sent direction indicator
     * @return true if packet is saved, false otherwise (if file is not open or error occurs)
     */
    public boolean append(L1Packet packet, boolean sent) {
        try {
            if (getState() == LogSaving.FileState.fileOpen){
                // Filtering keys on the first payload element only, so the payload must not be
                // empty, otherwise get(0) throws before any check.
                if (excludes != null && excludes.contains(packet.payload.get(0))) {
                    // An excluded packet still returns true: it counts as handled, not as a
                    // failure.
                    return true;
                }
                // A null includes list admits every type; a non-null empty list admits none, since
                // contains is then always false.
                if (includes != null && !includes.contains(packet.payload.get(0))) {
                    return true;
                }
                // The result of actualAppend is ignored, so a false from a subclass is still
                // reported as success.
                actualAppend(packet, sent);
                return true;
            }
            else {
                System.err.println("Cannot append to closed file");
                return false;
            }
        }
        catch (IOException ex) {
            // On a write error the file is closed, but close only acts in the fileOpen state; this
            // state is set first, so close returns false here and the state stays fileAppendError.
            setState(LogSaving.FileState.fileAppendError);
            System.err.println("Error while trying to append in file, trying to close.");
            if (close()){
                System.err.println("File closing succeeded.");
                setState(LogSaving.FileState.fileClosed);
            }
            else{
                System.err.println("Closing due to appending error failed.");
            }
            return false;
        }
    }

    public List<Integer> getExcludes() {
        return excludes;
    }

    /**
     * excluding messages
     * @param excludes 
     */
    public void setExcludes(List<Integer> excludes) {
        this.excludes = excludes;
    }

    public List<Integer> getIncludes() {
        return includes;
    }

    /**
     * including messages
     * @param includes 
     */
    public void setIncludes(List<Integer> includes) {
        this.includes = includes;
    }

}
