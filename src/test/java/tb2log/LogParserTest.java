package tb2log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import com.j3d.comm.cola.CoLaConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rigdevice.RigDeviceStandIn;

/** System log viewer: a log file read from disk, shown in message order, filtered and saved. */
class LogParserTest {

    @TempDir
    Path dir;

    @Test
    void logFileIsParsedSortedFilteredAndSavedUnchanged() throws Exception {
        // NUL separated records "#*<6 hex number><2 hex class>*#text"; one damaged record
        byte[] log = ("#*00001B02*#disk error\u0000#*00001A03*#boot done\u0000garbage\u0000"
                + "#*00001C05*#cola order").getBytes(StandardCharsets.ISO_8859_1);
        File file = dir.resolve("log.bin").toFile();
        Files.write(file.toPath(), log);

        LogParser parser = new LogParser();
        parser.load(file);

        List<DbgMessage> msgs = parser.getMsg();
        assertEquals(3, msgs.size());
        assertEquals(0x1A, msgs.get(0).getMsgNumber());
        assertEquals(DbgMessage.DBG_NAME_INFO, msgs.get(0).getDbgClass());
        assertEquals("boot done", msgs.get(0).getMsg());
        assertEquals(DbgMessage.DBG_NAME_COLA, msgs.get(2).getDbgClass());

        List<DbgMessage> errors = parser.getMsgFiltered(DbgMessage.DBG_MASK_ERROR);
        assertEquals(1, errors.size());
        assertEquals("disk error", errors.get(0).getMsg());

        File copy = dir.resolve("copy.bin").toFile();
        parser.save(copy);
        assertArrayEquals(log, Files.readAllBytes(copy.toPath()));
    }

    @Test
    void savingBeforeAnythingWasLoadedFails() {
        assertThrows(IOException.class, () -> new LogParser().save(dir.resolve("x.bin").toFile()));
    }

    @Test
    void deviceLogIsDownloadedOverHttpAndClearedOverCoLa() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.12.1");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT);
        device.services.start(ip);
        try {
            CoLaConnection cola = new CoLaConnection("127.0.12.1");
            cola.connect();
            cola.sendOrder("[%abc 5]");
            cola.readAnswer();
            cola.disconnect();

            LogParser parser = new LogParser();
            parser.load(new URL("http://127.0.12.1/log.bin"));
            assertTrue(parser.getMsg().stream().anyMatch(m -> m.getMsg().contains("[%abc 5]")
                    && DbgMessage.DBG_NAME_COLA.equals(m.getDbgClass())), String.valueOf(parser.getMsg()));

            parser.clear();
            Thread.sleep(1000); // as LogParserPanel.clear waits before it reloads
            parser.load();
            assertEquals(List.of(), parser.getMsg());
        } finally {
            device.services.stop();
            device.stop();
        }
    }

    @Test
    void viewerStillRefreshesAfterItsTabWasLeft() throws Exception {
        File file = dir.resolve("log.bin").toFile();
        Files.write(file.toPath(), "#*00001A03*#boot done".getBytes(StandardCharsets.ISO_8859_1));
        LogParserPanel panel = new LogParserPanel();
        panel.openUrl(file.toURI().toURL());
        JTabbedPane tabs = new JTabbedPane();
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            tabs.addTab("log", panel);
            tabs.addTab("other", new JPanel());
            frame[0] = new JFrame();
            frame[0].add(tabs);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
            SwingUtilities.invokeAndWait(() -> panel.refresh());
            assertEquals(file.toURI().toURL().toString(), panel.getLog());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
