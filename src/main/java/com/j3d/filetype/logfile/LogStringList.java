package com.j3d.filetype.logfile;

import java.io.IOException;
import java.util.List;

/**
 * Abstract class - base class for saving various kind of string-list-format log files
 * inherits from LogSaving
 */
public abstract class LogStringList extends LogSaving{

    public LogStringList(String filename) {
        super(filename);
    }
    
    /**
     * abstract append class to implement appending functions to files of different formats
     * @param saveList List of Strings to be saved
     * @return true if appending is successful
     * @throws IOException thrown on file operation failure
     */
    protected abstract boolean actualAppend(List<String> saveList) throws IOException;

    /**
     * appends a list of Strings to the file
     * @param saveList list of strings
     * @return true if append was successful
     */
    public boolean append(List<String> saveList) {
        try {
            // Only the fileOpen state allows writing; every error state needs a fresh open.
            if (getState() == LogSaving.FileState.fileOpen) {
                // The return value of actualAppend is passed on to the caller.
                return actualAppend(saveList);
            }
            else {
                System.err.println("Cannot append to closed file");
                return false;
            }
        }
        catch (IOException ex) {
            // This state is set before close, and close only works from fileOpen, so the close
            // attempt fails and the error state stays.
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

}
