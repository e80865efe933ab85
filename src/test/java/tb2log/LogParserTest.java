package tb2log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
}
