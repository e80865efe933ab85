package tb2log;

import com.j3d.comm.cola.CoLaConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Liest Log-Daten aus einer Datei oder URL und zerlegt sie in Nachrichten.
 */
public class LogParser {

    private LinkedList<DbgMessage> msg; // List mit allen LogNachrichten
    private byte[] bin;                 // binäre Kopie der eingelesenen Log-Date
    private int statistics;             // Anzahl der Lese Fehler


    private File file = null;   // Log-Datei
    private URL url = null;     // URL für einen Log-Bereich

    /**
     * Konstruktor.
     */
    public LogParser() {
        msg = new LinkedList<>();
        bin = null;
    }

    /**
     * Löscht den Inhalt des Logs im CoLa-Server.
     * 
     * @throws IOException If a socket error occurs
     */
    public void clear() throws IOException {
        if (url != null) {
            CoLaConnection cola = new CoLaConnection(url.getHost());

            cola.connect();
            cola.sendOrder("[!CLM]");
            cola.disconnect();
        }
    }

    /**
     * Lädt einen Log-Datei, wenn eine angelegt worden ist.
     * 
     * @throws FileNotFoundException If no file exists
     * @throws IOException If a socket error occurs
     */
    public void load() throws FileNotFoundException, IOException {
        if (url != null) {
            load(url);
        } else if (file != null) {
            load(file);
        } else {
            throw new FileNotFoundException("No log object instantiated yet!");
        }
    }

    /**
     * Lädt einen Log-Datei.
     * 
     * @param log the log-file
     * @throws FileNotFoundException If no file given
     * @throws IOException If a socket error occurs
     */
    public void load(File log) throws FileNotFoundException, IOException {
        FileInputStream stream = new FileInputStream(log);

        msg = new LinkedList<>();
        file = log;
        url = null;

        parseStream(new BufferedInputStream(stream));
        stream.close();
    }

    /**
     * Lädt einen Log-Datei.
     *
     * @param log the log-file
     * @throws FileNotFoundException If no file given
     * @throws IOException If a socket error occurs
     */
    public void load(String log) throws FileNotFoundException, IOException {
        FileInputStream stream = new FileInputStream(log);

        msg = new LinkedList<>();
        file = new File(log);
        url = null;

        parseStream(new BufferedInputStream(stream));
        stream.close();
    }

    /**
     * Lädt einen Log-Datei.
     *
     * @param log the log-file
     * @throws IOException If a socket error occurs
     */
    public void load(URL log) throws IOException {
        msg = new LinkedList<>();
        file = null;
        url = log;

        parseStream(new BufferedInputStream(log.openStream()));
    }

    /**
     * Speichert den Log-Inhalt binär.
     * 
     * @param file the file to save
     * @throws IOException If a socket error occurs or there are no log data
     */
    public void save(File file) throws IOException {
        if (bin == null) {
            throw new IOException("LogParser: No binary data present!");
        }
        save(new FileOutputStream(file));
    }

    /**
     * Speichert den Log-Inhalt binär.
     *
     * @param file the filename to save
     * @throws IOException If a socket error occurs or there are no log data
     */
    public void save(String file) throws IOException {
        if (bin == null) {
            throw new IOException("LogParser: No binary data present!");
        }
        save(new FileOutputStream(file));
    }

    /**
     * Getter der Log-Datei.
     * 
     * @return the path of log-file
     */
    public String getLog() {
        if (url != null) {
            return url.toString();
        } else if (file != null) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Getter für die binäre Kopie der eingelesenen Log-Daten.
     * 
     * @return the log in bytes
     */
    public byte[] getBin() {
        return bin;
    }

    /**
     * Getter für die eingelesenen Nachrichten.
     * 
     * @return the parsed messages
     */
    public List<DbgMessage> getMsg() {
        return msg;
    }

    /**
     * Getter für die gefilterten Nachrichten.
     * 
     * @param dbgMask filter
     * @return the filtered messages
     */
    public List<DbgMessage> getMsgFiltered(long dbgMask) {
        Iterator<DbgMessage> iter;
        DbgMessage dbg;
        List<DbgMessage> result = new LinkedList<>();

        for (iter = getMsg().iterator(); iter.hasNext();) {
            dbg = iter.next();
            if ((dbg.getDbgMask() & dbgMask) != 0)
                result.add(dbg);
        }
        return result;
    }

    /**
     * Speichert den Log-Inhalt binär.
     *
     * @param out the stream to write to
     * @throws IOException If a socket error occurs
     */
    private void save(OutputStream out) throws IOException {
        out.write(getBin());
        out.close();
    }

    /**
     * Parses the log file.
     *
     * @param in the stream to read
     * @throws IOException If a socket error occurs
     */
    private void parseStream(BufferedInputStream in) throws IOException {
        String line;
        StringBuffer buf = new StringBuffer();
        int word;

        while ((word = in.read()) != -1) {
            buf.append((char) word);
        }

        this.bin = new byte[buf.length()];
        for (int i = 0; i < buf.length(); i++) {
            bin[i] = (byte) buf.charAt(i);
        }

        this.statistics = 0;
        Scanner scan = new Scanner(buf.toString());
        scan.useDelimiter("\u0000");
        while (scan.hasNext()) {
            line = scan.next();
            parseLine(line);            
        }

        Collections.sort(this.msg);
        Logger.getLogger(tb2log.LogParserPanel.class.getName()).log(Level.INFO, "Parse errors: " + this.statistics);
        in.close();
    }

    /**
     * Read message from line
     * 
     * @param line line to parse
     */
    private void parseLine(String line) {
        try {
            DbgMessage dbg = new DbgMessage(line);
            if(dbg.getMsgNumber() == Integer.MIN_VALUE){
                System.err.println("Parse error!!!");
            }
            this.msg.add(dbg);
        } catch (ParseException pe) {
            this.statistics++;
        } catch (Throwable t) {
            System.err.println("Unhandled exception while parsing - " + line);
        }
    }
}
