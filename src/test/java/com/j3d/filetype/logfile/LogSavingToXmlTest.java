/*
 * Writes an XML log with one entry and closes it, then reopens the same file in append mode, adds
 * a second entry and checks the file text.
 */
package com.j3d.filetype.logfile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import wellerix.filehandling.SipXmlLogTagConfig;

/** An XML log that was closed can be opened again to append, as Continue in the data log does. */
class LogSavingToXmlTest {

    @Test
    void closedLogIsAppendedTo(@TempDir Path dir) throws Exception {
        String file = dir.resolve("log.xml").toString();
        LogSavingToXml log = new LogSavingToXml(file, "sip", new SipXmlLogTagConfig());
        log.open(false);
        log.append(Arrays.asList("[00:00:01:00]", "upt=1"));
        log.close();

        log = new LogSavingToXml(file, "sip", new SipXmlLogTagConfig());
        // open(true) appends to the existing file and must report success; the first open(false)
        // started the file fresh.
        assertTrue(log.open(true));
        log.append(Arrays.asList("[00:00:02:00]", "upt=2"));
        log.close();

        String text = Files.readString(dir.resolve("log.xml"));
        // The second timestamp must come before the last closing Clip tag, so an appended entry
        // has to land inside that element, not after it.
        assertTrue(text.indexOf("00:00:02:00") < text.lastIndexOf("</Clip>"), text);
    }
}
