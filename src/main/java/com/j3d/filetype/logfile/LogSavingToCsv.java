package com.j3d.filetype.logfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Class for saving csv log files
 */
public class LogSavingToCsv extends LogStringList {
    /** output stream */
    private FileWriter fos;
    /** writer class */
    private BufferedWriter pw;

    /**
     * constructor
     * @param filename absolute path of file
     */
    public LogSavingToCsv(String filename) {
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
        // Any existing file counts as appendable, since CSV lines carry no header to check.
        File f = new File(getFileName());
        return f.exists();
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
            // Writing an empty string adds nothing; opening without append has already truncated
            // the file.
            pw.write("");
            pw.flush();
        }
        return true;
    }

    @Override
    /**
     * writes a list of strings into the file as one comma separated line
     * @param saveList List of Strings to be saved
     * @return true on success, false otherwise
     * @throws IOException thrown if file operation fails
     */
    synchronized protected boolean actualAppend(List<String> saveList) throws IOException {
        boolean first = true;
        for (String val : saveList) {
            if (! first) {
                pw.write( ", ");
            }
            first = false;
            // An empty value still takes its place between separators, so columns keep their
            // position.
            if (!val.isEmpty()) {
                // For "key=value" only the part after the first '=' is written; otherwise brackets
                // and the ":99]" suffix are stripped.
                if (val.contains("="))
                    pw.write(val.substring(val.indexOf("=")+1));
                else
                    pw.write(val.replace("[", "").replace(":99]", ""));
            }
        }
        pw.newLine();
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
