package com.j3d.filetype.logfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Class for saving text log files
 */
public class LogSavingToTxt extends LogStringList {
    /** output stream */
    private FileWriter fos;
    /** writer class */
    private BufferedWriter pw;

    /**
     * constructor
     * @param filename absolute path of file
     */
    public LogSavingToTxt(String filename) {
        super(filename);
        fos = null;
        pw = null;
    }

    @Override
    /**
     * check file appendability
     * @return true if appendable
     */
    public boolean isAppendableLogFile() {
        File f = new File(getFileName());
        if (! f.exists())
            return false;
        try {
            RandomAccessFile ra = new RandomAccessFile(getFileName(), "r");
            String firstLine = ra.readLine(); 
            ra.close();
            // The first line must be bracketed, such as a timecode line, unless the file is empty.
            return ( (firstLine == null) || (firstLine.isEmpty()) || (firstLine.startsWith("[") && firstLine.endsWith("]") ) ); 
        }
        catch (IOException ioe) {
            return false; 
        }
    }
    
    @Override
    /**
     * create {@link FileWriter} to save packets
     * @param append true if appending is needed
     * @return true on success
     * @throws IOException if file operation fails
     */
    synchronized protected boolean actualOpen(boolean append) throws IOException {
        fos = new FileWriter(getFileName(), append);
        pw = new BufferedWriter( fos );
        if (! append) {
            pw.write("");
            pw.flush();
        }
        return true;
    }

    @Override
    /**
     * writes each non-empty string of the list into the file as a separate line
     * @param saveList List of Strings to be saved
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails
     */
    synchronized protected boolean actualAppend(List<String> saveList) throws IOException {
        for (String val : saveList) {
            // Empty strings are skipped, so a list yields as many lines as it has non-empty
            // entries.
            if (!val.isEmpty()) {
                pw.write(val);
                pw.newLine();
            }
        }
        pw.flush();
        return true;
    }

    @Override
    /**
     * closes the text file
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails
     */
    synchronized protected boolean actualClose() throws IOException {
        if (pw != null) pw.close();
        if (fos != null) fos.close();
        pw = null;
        fos = null;
        return true;
    }
    
}
