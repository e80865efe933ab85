/*
 * Writes a curve file whose node count for curve 0 is the word "five". It checks that the editor
 * graph's loadFromFile returns the error code -718 instead of 0.
 */
package tsx.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading a lens-matching curve file into the two-way editor graph.
 */
class TwoWayLutEditorGraphTest {

    @Test
    void curveFileWithANonNumericNodeCountIsNotReportedAsLoaded(@TempDir File dir) throws Exception {
        File file = new File(dir, "lens.mzlut");
        // Curve 1 is well formed with two nodes, so the failure can only come from the count given
        // for curve 0.
        Files.writeString(file.toPath(), "CURVEFILE\n2\n0:\nfive\n1:\n2\ncurve:0\n0 ; 0\n65535 ; 65535\n"
                + "curve:1\n0 ; 0\n65535 ; 65535\n");
        assertEquals(-718, new TwoWayLutEditorGraph().loadFromFile(file.getPath()));
    }
}
