/*
 * Saves indicator thresholds and parameters with AutoBadEditorFile, loads them into a new instance
 * and compares the maps. It also checks that save reports failure when the path is a directory,
 * and that load drops malformed entries.
 */
package zennotra.tb2gui.panels.autobadeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Threshold editor: thresholds saved to a file and loaded back. */
class AutoBadEditorFileTest {

    /**
     * JUnit gives each test its own temporary directory through this field.
     */
    @TempDir
    Path dir;

    @Test
    void savedThresholdsLoadBack() {
        Map<String, String> focus = new HashMap<>();
        focus.put("afl", "12");
        focus.put("afh", "40");
        Map<String, Map<String, String>> indicators = new HashMap<>();
        indicators.put("Focus", focus);
        Map<String, String> params = new HashMap<>();
        params.put("abe", "1");

        AutoBadEditorFile out = new AutoBadEditorFile();
        out.setIndicators(indicators);
        out.setParameters(params);
        String file = dir.resolve("thresholds.xml").toString();
        out.save(file);

        AutoBadEditorFile in = new AutoBadEditorFile();
        in.load(file);
        assertEquals(indicators, in.getIndicators());
        assertEquals(params, in.getParameters());
    }

    @Test
    void saveToAPathThatCannotBeWrittenReportsFailure() throws Exception {
        // A directory at the target path makes writing the file fail.
        Path taken = Files.createDirectory(dir.resolve("taken.thr"));
        AutoBadEditorFile out = new AutoBadEditorFile();
        out.setIndicators(new HashMap<>());
        out.setParameters(new HashMap<>());

        assertFalse(out.save(taken.toString()));
    }

    @Test
    void entriesWithoutThreeLetterMnemonicOrValueAreDropped() throws Exception {
        Path file = dir.resolve("bad.xml");
        // Of the Color entries, only clh has both a three-letter name and a value: cl is too short
        // and cll has no value. The entry xyz sits in an indicator without a name, and toolong is
        // too long for a parameter.
        Files.writeString(file, "<thresholdSettings>"
                + "<indicator name=\"Color\"><attribute name=\"cl\" value=\"1\"/>"
                + "<attribute name=\"clh\" value=\"5\"/><attribute name=\"cll\"/></indicator>"
                + "<indicator><attribute name=\"xyz\" value=\"1\"/></indicator>"
                + "<parameters><attribute name=\"toolong\" value=\"2\"/></parameters>"
                + "</thresholdSettings>");

        AutoBadEditorFile in = new AutoBadEditorFile();
        in.load(file.toString());
        // The indicators therefore hold only Color with clh set to 5, and the parameters are
        // empty.
        assertEquals(Map.of("Color", Map.of("clh", "5")), in.getIndicators());
        assertEquals(Map.of(), in.getParameters());
    }
}
