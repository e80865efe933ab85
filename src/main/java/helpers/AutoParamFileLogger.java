/*
 * Writes timestamped snapshots of seven values for each of four motors, plus one global state, as
 * records of an XML log through LogSavingToXml. createAndOpen must run first, since it builds the
 * file name and opens the log. After that, each appendValues call adds one record and close ends
 * the log. deleteFile afterwards removes the file unless setStore(true) was called, so the store
 * flag decides whether a session's file survives.
 */
package helpers;

import com.j3d.filetype.logfile.LogSavingToXml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class AutoParamFileLogger
{
    /**
     * Index of the global-state name in the mnemonic list: 7 values × 4 motors fill indices 0..27,
     * so the global state sits at 28.
     */
    private static final int NUM_VALUES_TO_LOG = 28;
    private static final int NUM_VALUES_TO_LOG_PER_MOTOR = 7;
    
    private boolean store;
    private String timeCode = "00:00:00:00";
    private String fileName;
    private int appendCount = 0;
    private Calendar lastDate = new GregorianCalendar();
    
    /**
     * Null until createAndOpen runs, so calling close or appendValues earlier throws
     * NullPointerException.
     */
    LogSavingToXml logFile;

    
    public AutoParamFileLogger()
    {
        store = false;
    }
    
    
    public void createAndOpen(String fName)
    {
        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH_mm_ss");
        // For example, prefix "run" at 14:05:09 gives "run_14_05_09.xml" in the working directory;
        // two sessions opened in the same second with the same prefix get the same name.
        fileName = fName + "_" + df.format(dt) + ".xml";
        
        logFile = new LogSavingToXml(fileName, "Mrcu", new MrcuXmlLogTagConfig());
        logFile.open(false);
    }
    
    
    public void deleteFile()
    {
        // store is false by default, so the file is removed unless the caller opted to keep it.
        if (false == store)
        {
            File f = new File(fileName);
            f.delete();
        }
    }
    
    
    public void close()
    {
        logFile.close();
    }
    
    
    public boolean appendValues(int globalState, int[] motorState, int[] motorStatus, int[] pGain, int[] trqLimit, int[] pwm, int[] diff, int[] pos)
    {
        Calendar dt = new GregorianCalendar();
        boolean ret = false;

        // Reset append count if second has changed
        int now = dt.get(Calendar.SECOND);
        int last = lastDate.get(Calendar.SECOND);

        // Only the seconds field is compared. For example, last 12 and now 13 resets the counter
        // and makes dt the new reference, so the sub-second counter restarts each second.
        if (last-now != 0)
        {
            appendCount = 0;
            lastDate = dt;
        }

        // A record starts with "[HH:MM:SS:NN]", where NN is appendCount for that second, e.g.
        // "[14:05:09:03]" for the fourth record in second 09; the counter wraps from 99 to 0 to
        // stay two digits.
        Vector<String> saveList = new Vector<>();
        Vector<String> logNames = new Vector<>();
        // The list order matters: entries valueToLog*4 .. valueToLog*4+3 must be the four motor
        // variants of one value kind.
        logNames = MrcuXmlLogTagConfig.getLoggableMnemos();

        // Create time code
        timeCode = String.format("%02d%s%02d%s%02d%s%02d", dt.get(Calendar.HOUR_OF_DAY), ":", dt.get(Calendar.MINUTE), ":", dt.get(Calendar.SECOND), ":", appendCount);

        // Wrap the append count after 99
        if (appendCount == 99)
            appendCount = 0;
        else
            appendCount += 1;

        saveList.clear();

        // Log timestamp
        saveList.add("[" + timeCode + "]");

        // Log motor values
        for (int valueToLog = 0; valueToLog < NUM_VALUES_TO_LOG_PER_MOTOR; valueToLog++)
        {
                // Each name is decoded twice: its last letter A–D picks the array element (motor)
                // and its prefix picks the source array.
                for (int idx = 0; idx < 4; idx++)
                {
                        String s = logNames.get(valueToLog * 4 + idx);
                        int val = 0;
                        int trueIndex = 0;
                        // A name ending in anything other than A–D falls back to element 0.
                        if (s.endsWith("A"))
                                trueIndex = 0;
                        else if (s.endsWith("B"))
                                trueIndex = 1;
                        else if (s.endsWith("C"))
                                trueIndex = 2;
                        else if (s.endsWith("D"))
                                trueIndex = 3;

                        // A name matching none of these prefixes is logged as 0. "motorStatus" and
                        // "motorState" do not prefix each other, so their order here does not
                        // matter.
                        if (s.startsWith("pGain"))
                                val = pGain[trueIndex];
                        else if (s.startsWith("trqLimit"))
                                val = trqLimit[trueIndex];
                        else if (s.startsWith("pwm"))
                                val = pwm[trueIndex];
                        else if (s.startsWith("diff"))
                                val = diff[trueIndex];
                        else if (s.startsWith("pos"))
                                val = pos[trueIndex];
                        else if (s.startsWith("motorStatus"))
                                val = motorStatus[trueIndex];
                        else if (s.startsWith("motorState"))
                                val = motorState[trueIndex];

                        // Each entry reads "name=value", e.g. "pwmB=120" when pwm[1] is 120.
                        saveList.add(logNames.get(valueToLog * 4 + idx) + "=" + String.valueOf(val));
                }
        }

        // Log global state
        saveList.add(logNames.get(NUM_VALUES_TO_LOG) + "=" + String.valueOf(globalState));

        // The result of the append call is passed straight back to the caller.
        ret = logFile.append(saveList);

        // Clear list for next append
        saveList.removeAllElements();
        
        return ret;
    }
    
    
    public String getFilePath()
    {
        File f = new File(fileName);
        return f.getAbsolutePath();
    }
    
    
    public void setStore(boolean value)
    {
        store = value;
    }
    
    
    public boolean getStore()
    {
        return store;
    }
}
