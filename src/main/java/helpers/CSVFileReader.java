/*
 * Reads a semicolon-separated data file of lens values. Giving it a file (constructor or setFile)
 * loads every non-empty line containing ';' into the in-memory data list. The same load clears
 * timed if any other line contains "velocity". getRecord parses a loaded line by index into a map
 * keyed by LensUtils.LensValsEnum. getParsedLine and getLine instead read sequentially from a
 * FileInputStream→InputStreamReader→BufferedReader chain managed by openFile and closeFile. The
 * state flag tells parseLine whether it must open that chain first; after loading the chain is
 * closed, so sequential reading starts at the top of the file.
 */
package helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CSVFileReader
{
    private static final String VAL_SEP = ";";
    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENED = 1;
    private static final String VELOCITIY_STRING = "velocity";
    
    
    private File file;
    private FileInputStream fis;
    private InputStreamReader isr;
    private BufferedReader br;
    
    private int state;
    private List<String> data;
    private boolean timed;
    

    public CSVFileReader()
    {
        state = STATE_CLOSED;
        
        // A synchronized wrapper serializes individual list calls across threads. Being a
        // LinkedList, get(index) walks the list from one end.
        data = Collections.synchronizedList(new LinkedList<String>());
        // Stays true unless a load finds a non-record line containing "velocity".
        timed = true;
    }
    
    
    public CSVFileReader(String s)
    {
        this();
        file = new File(s);
        // Records are loaded immediately; a missing file just leaves data empty.
        readFullFile();
    }
    
    
    public CSVFileReader(File f)
    {
        // The no-arg constructor leaves file null, so setFile must be called before any reading on
        // such an instance.
        this(f.getPath());
    }

    
    private void initStreams() throws IOException
    {
        // Each stream is created only when null, so a second open keeps the existing chain and its
        // read position.
        if (null == fis)
            fis = new FileInputStream(file.getAbsolutePath());
        
        if (null == isr)
            isr = new InputStreamReader(fis);
            
        if (null == br)
            br = new BufferedReader(isr);
        
        state = STATE_OPENED;
    }
    
    
    private void closeStreams() throws IOException
    {
        if (null != br)
            br.close();
        
        if (null != fis)
            fis.close();
        
        if (null != isr)
            isr.close();
        
        // Nulling the fields forces the next initStreams to open a fresh chain starting at the
        // file's first line.
        br = null;
        fis = null;
        isr = null;
        
        state = STATE_CLOSED;
    }
    
    
    private List readFullFile()
    {
        data.clear();
        timed = true;
        // A missing file yields an empty list with timed left true.
        if (!file.exists())
            return data;
        
        try
        {
            openFile();
            String line = "";

            while ((line = br.readLine()) != null)
            {
                if (line.isEmpty())
                    continue;

                line.trim();

                // Any line with a ';' counts as a record, whatever its content. Other lines are
                // only checked for "velocity", e.g. "mode velocity" sets timed to false.
                if (line.contains(VAL_SEP))
                {
                    data.add(line);
                    continue;
                }

                if (line.contains(VELOCITIY_STRING))
                    timed = false;
            }
        }
        catch (IOException ex)
        {
            System.err.println("IOException in CSVFileReader.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
            // After a read error the list is emptied, so no partial file is used.
            data.clear();
        }
        finally
        {
            closeFile();
            // Returning inside finally means the streams are closed after every load, successful
            // or not.
            return data;
        }
    }
    
    
    private Map<LensUtils.LensValsEnum, String> parseLine() throws IOException
    {
        Map<LensUtils.LensValsEnum, String> map = Collections.synchronizedSortedMap(new TreeMap<LensUtils.LensValsEnum, String>());
        
        // Opens on demand; if opening fails the map comes back empty.
        if (STATE_CLOSED == state)
        {
            if (!openFile())
                return map;
        }
        
        // Each call consumes one line, even a line that holds no ';' and so yields an empty map;
        // end of file also yields an empty map.
        String line = br.readLine();
        if (null != line && line.contains(VAL_SEP))
            fillMap(map, line);
        
        return map;
    }


    private static void fillMap(Map<LensUtils.LensValsEnum, String> map, String line)
    {
        // split drops trailing empty fields, e.g. "0;1.2;2.8;50;65;3000;;" has 6 parts. The first
        // six fields are required and fewer throw ArrayIndexOutOfBoundsException. A 7th field
        // becomes ARAW, an 8th becomes CRAW, and further fields are ignored.
        String[] tmp = line.split(VAL_SEP);
        int i = 0;
        map.put(LensUtils.LensValsEnum.Stamp, tmp[i++]);
        map.put(LensUtils.LensValsEnum.Focus, tmp[i++]);
        map.put(LensUtils.LensValsEnum.Iris, tmp[i++]);
        map.put(LensUtils.LensValsEnum.Zoom, tmp[i++]);
        map.put(LensUtils.LensValsEnum.Interaxial, tmp[i++]);
        map.put(LensUtils.LensValsEnum.ConvDist, tmp[i++]);
        if (tmp.length > 6)
            map.put(LensUtils.LensValsEnum.ARAW, tmp[i++]);
        if (tmp.length > 7)
            map.put(LensUtils.LensValsEnum.CRAW, tmp[i++]);
    }
    
    
    private Map<LensUtils.LensValsEnum, String> readDefinedRecord(int recordNum) throws IOException
    {
        Map<LensUtils.LensValsEnum, String> map = Collections.synchronizedSortedMap(new TreeMap<LensUtils.LensValsEnum, String>());
        // recordNum counts only loaded record lines (0 is the first line containing ';');
        // out-of-range indices throw IndexOutOfBoundsException.
        fillMap(map, data.get(recordNum));
        return map;
    }
    
    
    public boolean openFile()
    {
        // Returns false for a missing file without touching the streams.
        if (!file.exists())
            return false;
        
        boolean success = false;
        
        try
        {
            initStreams();
            success = true;
        }
        catch (IOException ex)
        {
            System.err.println("IOException trying to open file '" + file.getAbsolutePath() + "' in CVSFileReader.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
            // Closes whatever part of the chain was built before the failure.
            closeFile();
        }
        finally
        {
            return success;
        }
    }
    
    
    public boolean closeFile()
    {
        boolean success = false;
        
        try
        {
            closeStreams();
            success = true;
        }
        catch (IOException ex)
        {
            System.err.println("IOException trying to close file in CVSFileReader.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
        }
        finally
        {
            return success;
        }
    }
    
    
    public boolean closeFileAbsolute() throws IOException
    {
        boolean success = true;
        if (!closeFile())
        {
            success = false;
        }
        else
        {
            // Once file is null, fileExists returns false and setFile is needed before any further
            // reading.
            file = null;
        }
        
        return success;
    }
    
    
    public File getFile()
    {
        return file;
    }
    
    
    public void setFile(File f)
    {
        setFile(f.getPath());
    }

    
    public void setFile(String s)
    {
        // Closing first keeps initStreams from reusing the old file's chain after the switch.
        closeFile();
        file = new File(s);
        readFullFile();
    }
    
    
    public boolean fileExists()
    {
        return null == file ? false : file.exists();
    }

    
    public Map<LensUtils.LensValsEnum, String> getParsedLine() throws IOException
    {
        return parseLine();
    }
    
    
    public Map<LensUtils.LensValsEnum, String> getRecord(int recordNum) throws IOException
    {
        return readDefinedRecord(recordNum);
    }
    

    /**
     * br is null after construction, because loading closes the chain, so openFile must be called
     * before this.
     */
    public String getLine() throws IOException
    {
        return br.readLine();
    }
    
    
    public String getNumberOfRecords() throws IOException
    {
        // Count of lines loaded by the last load, returned as text.
        return String.valueOf(data.size());
    }
    
    
    public boolean isTimed()
    {
        return timed;
    }
}
