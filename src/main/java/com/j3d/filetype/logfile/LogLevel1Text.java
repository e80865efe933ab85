package com.j3d.filetype.logfile;

import com.j3d.comm.daisy.level1.L1Packet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class for saving text Level1 log files
 */
public class LogLevel1Text extends LogLevel1 {
    private static final String FILE_HEADER = "LogLevel1Text";

    /** output stream */
    private FileWriter fos;
    /** writer class */
    private BufferedWriter pw;

    /**
     * constructor
     * @param filename 
     */
    public LogLevel1Text(String filename) {
        super(filename);
        fos = null;
        pw = null;
    }

    @Override
    /**
     * check file format and appendability
     * @return true if file is appendable
     */
    public boolean isAppendableLogFile() {
        File f = new File(getFileName());
        if (! f.exists())
            return false;
        try {
            // The header check reads only the first line; readLine decodes bytes one per char,
            // which is enough for the ASCII header.
            RandomAccessFile ra = new RandomAccessFile(getFileName(), "r");
            String firstLine = ra.readLine(); 
            ra.close();
            // An empty file counts as appendable even though it has no header line.
            return ( (firstLine == null) || (firstLine.isEmpty()) || (firstLine.startsWith(FILE_HEADER)) );
        }
        catch (IOException ioe) {
            return false; 
        }
    }
    
    /**
     * create {@link FileWriter} to save packets
     * @param append true if appending is needed
     * @return true on success
     * @throws IOException if file operation fails
     */
    @Override
    synchronized protected boolean actualOpen(boolean append) throws IOException {
        fos = new FileWriter(getFileName(), append);
        pw = new BufferedWriter( fos );
        // The header is written only on a fresh file; in append mode the existing header is kept.
        if (! append) {
            pw.write(FILE_HEADER);
            pw.newLine();
            pw.flush();
        }
        return true;
    }

    @Override
    /**
     * writes a {@link L1Packet} into the file as a text string
     * @param packet L1Packet to be saved
     * @param sent direction indicator
     * @return true on success, false otherwise
     * @throws IOException thrown if append fails.
     */
    synchronized protected boolean actualAppend(L1Packet packet, boolean sent) throws IOException {
        if (sent) pw.write("S[ ");
        else pw.write("R[ ");
        // The timestamp is padded to 16 digits so that columns line up.
        pw.write( String.format("%16d] ", System.currentTimeMillis() ) );
        pw.write( packet.toString() );
        pw.newLine();
        pw.flush();
        return true;
    }

    @Override
    /**
     * closes the text file
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails.
     */
    synchronized protected boolean actualClose() throws IOException {
        if (pw != null) pw.close();
        if (fos != null) fos.close();
        pw = null;
        fos = null;
        return true;
    }

    /**
     * writes a string to the file
     * (writing to disk in real time when saving to file simultaneously with operation)
     * @param text String to be saved
     * @throws IOException thrown when file operation fails
     */
    synchronized public void appendText(String text) throws IOException  {
        // Unlike append, this writes without checking the state, so it throws if the file has not
        // been opened.
        pw.write(text);
        pw.newLine();
        pw.flush();
    }
    
    public String getFilePath() {
        File f = new File(super.getFileName());
        return f.getAbsolutePath();
    }
}
