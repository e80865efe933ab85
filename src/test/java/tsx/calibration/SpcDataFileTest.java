/*
 * Writes an SpcData dump of two flash pages to a temporary .sfd file and reads it back into a new
 * SpcData. One test compares the page numbers and every byte. The other saves an SPC_5000 dump and
 * expects loading it into an SPC_7000 SpcData to throw WrongDataException.
 */
package tsx.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SPC flash dumps (.sfd) are written as XML and read back; a dump of another SPC model is refused.
 */
class SpcDataFileTest {

    private static SpcData dump(TsxData.SpcModelEnum model) {
        // The TreeMap keeps the pages in key order, 27 then 28.
        Map<Integer, byte[]> pages = new TreeMap<Integer, byte[]>();
        // The bytes 0x00, 0x7f, 0x80 and 0xff lie at both ends of the signed and unsigned byte
        // ranges, so the round trip checks values on either side of the sign boundary.
        pages.put(27, new byte[]{0x00, 0x7f, (byte) 0x80, (byte) 0xff, 0x12});
        pages.put(28, new byte[]{0x55, (byte) 0xac});
        SpcData data = new SpcData(model);
        data.setSpc(pages);
        return data;
    }

    @Test
    void flashPagesSurviveSaveAndLoad(@TempDir File dir) throws Exception {
        String path = new File(dir, "dump.sfd").getPath();
        SpcData saved = dump(TsxData.SpcModelEnum.SPC_7000);
        saved.save(path);

        // The loading object is built for the same model as the saved dump; the next test shows
        // that another model is refused.
        SpcData loaded = new SpcData(TsxData.SpcModelEnum.SPC_7000);
        loaded.load(path);
        assertTrue(loaded.isLoaded());
        // The key sets are compared first, so a missing or extra page fails before any byte check.
        assertEquals(saved.getSpc().keySet(), loaded.getSpc().keySet());
        for (Integer page : saved.getSpc().keySet()) {
            assertArrayEquals(saved.getSpc().get(page), loaded.getSpc().get(page), "page " + page);
        }
    }

    @Test
    void dumpOfOtherModelIsRefused(@TempDir File dir) throws Exception {
        String path = new File(dir, "dump.sfd").getPath();
        dump(TsxData.SpcModelEnum.SPC_5000).save(path);

        SpcData loaded = new SpcData(TsxData.SpcModelEnum.SPC_7000);
        assertThrows(XmlData.WrongDataException.class, () -> loaded.load(path));
    }
}
