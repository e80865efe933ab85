package com.j3d.filetype.logfile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Abstract class - base class for saving various kinds of log files
 */
public abstract class LogSaving {
    
    /**
     * Various states of file operations
     */
    public static enum FileState {
        fileOpen,
        fileClosed,
        fileOpenError,
        fileAppendError,
        fileClosingError,
        fileCreateError
    }

    /** state of file */
    private FileState state;

    /** path of file */
    private String fileName;

    public LogSaving(String filename) {
        // A new instance starts closed; only open moves it to fileOpen.
        state = FileState.fileClosed;
        fileName = filename;
    }

    /**
     * gets full path of file
     * @return name and path of file
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * gets only the name of file
     * @return name of file
     */
    public String getFileNameOnly() {
        File f = new File(fileName);
        return f.getName();
    }

    abstract public boolean isAppendableLogFile();

    /**
     * abstract open function to be implemented by derived classes
     * @param append indicates whether file is opened to append info to the file, or replace old content
     * @return true if file successfully opened
     * @throws IOException if file cannot be opened
     */
    abstract protected boolean actualOpen(boolean append) throws IOException;

    /**
     * abstract close function to be implemented by derived classes
     * @return true if file successfully closed
     * @throws IOException if file cannot be closed
     */
    abstract protected boolean actualClose() throws IOException;

    /**
     * opens file for writing (appending, if needed)
     * @param append indicates whether file is opened to append info to the file, or replace old content
     * @return true if file successfully opened
     */
    public boolean open(boolean append){
        if (state == FileState.fileOpen){
            System.err.println("File is already open.");
            return false;
        }
        try {
            File f = new File(fileName);
            if (! f.exists()) {
                // A missing file is created first, so a not-appendable file is reported before
                // actualOpen truncates or opens it.
                f.createNewFile();
                f.setWritable(true);
            }
            // Overwriting needs only write permission; appending also needs the subclass format
            // check.
            if ( (f.canWrite()) && ( (!append) || ( isAppendableLogFile() ) ) )
            {
                // The return value of actualOpen is ignored, so a false from a subclass still
                // marks the file open.
                actualOpen(append);
                state = FileState.fileOpen;
                return true;
            }
            else {
                if (append) { 
                    state = FileState.fileAppendError;
                    System.err.println("File is not appendable.");
                }
                else { 
                    state = FileState.fileOpenError;
                    System.err.println("File is not openable.");
                }
                return false; 
            }
        }
        catch (IOException ex) {
            // Any IOException here, including one thrown inside actualOpen, is reported as
            // fileCreateError.
            state = FileState.fileCreateError;
            System.err.println("Error while creating file.");
            return false;
        }
    }

    /**
     * closes log file
     * @return true if file successfully closed
     */
    public boolean close(){
        try{
            if (state == FileState.fileOpen){
                // The state is set to closed before actualClose, so a later failure switches it to
                // fileClosingError, and a second close is refused either way.
                state = FileState.fileClosed;
                actualClose();
                return true;
            }
            else{
                System.err.println("File already closed or erroneous.");
                return false;
            }
        }
        catch (IOException ex){
            state = FileState.fileClosingError;
            System.err.println("Error while trying to close file.");
            return false;
        }
    }

    /**
     * gets file size 
     * @return file size in bytes, 0 if error occurs
     * @throws IOException thrown if file operation fails
     */
    public synchronized long getFileSize() throws IOException {
        // Opening the file is outside the try, so a missing file throws instead of returning 0.
        RandomAccessFile ra = new RandomAccessFile( new File(fileName), "r"); 
        try {
            return ra.length(); 
        }
        catch (IOException ex) {
            System.err.println("Exception at getFileSize:\n");
            ex.printStackTrace(System.err);
            return 0; 
        }
        finally { 
            ra.close(); 
        }
    }
    
    /**
     * gets file state
     * @return file state
     */
    public FileState getState() {
        return state;
    }

    /**
     * sets file state
     * @param state new file state
     */
    protected void setState(FileState state) {
        this.state = state;
    }

}
