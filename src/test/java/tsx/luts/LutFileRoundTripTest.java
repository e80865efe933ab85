/*
 * Saves flatness, tracking and two-way LUTs whose values have been moved off their defaults, loads
 * each file into a fresh LUT and compares values at sample positions, so any field the writer and
 * reader disagree on shows up as a mismatch. The flatness file is also loaded through
 * CalibFlatnessPanel2, and the tab's LUT is read afterwards. Further tests check the byte layout
 * of the tracking include file, a two-way load that follows a failed open, and a tweak point
 * carried through the file.
 */
package tsx.luts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.TsxData;

/**
 * Each kind of LUT file the Rig Control tabs save (.flut, .tlut, .mzlut) is written and read back
 * into a fresh LUT through the LUT classes' own file code; a tab that loads one keeps its values.
 */
class LutFileRoundTripTest {

    @Test
    void flatnessLutSurvivesSaveAndLoad(@TempDir File dir) throws Throwable {
        LutFlatness saved = new LutFlatness(true);
        saved.setNodeY(1, 0, 1234);
        saved.setNodeY(1, 2, 777);
        String path = new File(dir, "rig.flut").getPath();
        saved.storeToFile(path, true);

        LutFlatness loaded = new LutFlatness(true);
        // loadLutFromFile reports success as 0; any other result fails here, before the values are
        // compared.
        assertEquals(0, loaded.loadLutFromFile(path, true));
        assertEquals(saved.getNumNodes(), loaded.getNumNodes());
        // The loaded LUT must differ from a fresh one on curve 0 at position 65535, so the loop
        // below cannot pass on default values alone.
        assertNotEquals(new LutFlatness(true).getLutValue(0, 65535), loaded.getLutValue(0, 65535));
        for (int curve = 0; curve < saved.getNumCurves(); curve++) {
            for (int x : new int[]{0, 20000, 40000, 65535}) {
                assertEquals(saved.getLutValue(curve, x), loaded.getLutValue(curve, x), "curve " + curve + " at " + x);
            }
        }
    }

    @Test
    void flatnessLutLoadedIntoTheFlatnessTabKeepsItsValues(@TempDir File dir) throws Throwable {
        LutFlatness saved = new LutFlatness(true);
        saved.setNodeY(1, 0, 1234);
        saved.setNodeY(1, 2, 777);
        String path = new File(dir, "rig.flut").getPath();
        saved.storeToFile(path, true);
        LutFlatness expected = new LutFlatness(true);
        // The reference values come from a plain load of the same file, so the tab is compared
        // with what the LUT class itself reads.
        expected.loadLutFromFile(path, true);

        CalibFlatnessPanel2 tab = new CalibFlatnessPanel2();
        try {
            tab.loadLutFromFile(path);
            // An empty task run with invokeAndWait returns only after every event queued before
            // it. Any work the tab put on the event thread during the load has therefore finished
            // before its LUT is read.
            SwingUtilities.invokeAndWait(() -> { });
            for (int curve = 0; curve < expected.getNumCurves(); curve++) {
                for (int x : new int[]{0, 20000, 40000, 65535}) {
                    assertEquals(expected.getLutValue(curve, x), tab.getLut().getLutValue(curve, x), "curve " + curve + " at " + x);
                }
            }
        } finally {
            // quit runs even when an assertion fails, so the tab is shut down in every case.
            tab.quit();
        }
    }

    @Test
    void trackingLutSurvivesSaveAndLoad(@TempDir File dir) throws Throwable {
        LutTracking saved = new LutTracking(true);
        saved.setNodeY(1, 0, 2345);
        String path = new File(dir, "rig.tlut").getPath();
        saved.storeToFile(path, true);

        LutTracking loaded = new LutTracking(true);
        assertEquals(0, loaded.loadLutFromFile(path, true));
        assertEquals(saved.getNumCurves(), loaded.getNumCurves());
        assertNotEquals(new LutTracking(true).getLutValue(0, 65535), loaded.getLutValue(0, 65535));
        for (int curve = 0; curve < saved.getNumCurves(); curve++) {
            for (int x : new int[]{0, 30000, 65535}) {
                assertEquals(saved.getLutValue(curve, x), loaded.getLutValue(curve, x), "curve " + curve + " at " + x);
            }
        }
    }

    @Test
    void trackingLutIncludeHoldsFrontAndBackRailValues(@TempDir File dir) throws Throwable {
        LutTracking lut = new LutTracking(true);
        lut.setCurveY(LutTracking.Rails.RAIL_H.num, 100);
        lut.setCurveY(LutTracking.Rails.RAIL_P.num, 20);
        String path = new File(dir, "rig.inc").getPath();
        lut.storeToIncFile(path);

        String inc = Files.readString(new File(path).toPath());
        // front 32768 + 100 + 20 = 0x8078, back 32768 + 100 - 20 = 0x8050
        assertEquals("0x80,0x78", inc.split("TLUT_MEM_HPF")[1].split("\\{")[1].trim().substring(0, 9));
        assertEquals("0x80,0x50", inc.split("TLUT_MEM_HPR")[1].split("\\{")[1].trim().substring(0, 9));
    }

    @Test
    void twoWayLutSurvivesSaveAndLoad(@TempDir File dir) throws Throwable {
        LutTwoWay saved = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        // Resetting the nodes gives the saved LUT a node count that a fresh LUT does not have, as
        // the check before loading confirms.
        saved.restoreDefaultNodes(5, 100, 0, 0);
        String path = new File(dir, "lens.mzlut").getPath();
        saved.saveToFile(path, true);

        LutTwoWay loaded = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        // Without this difference, the size comparison after loading could pass even if the load
        // left the nodes untouched.
        assertNotEquals(saved.curves().get(0).getBaseNodes().size(), loaded.curves().get(0).getBaseNodes().size());
        assertEquals(0, loaded.loadFromFile(path, true));
        for (int curve = 0; curve < 2; curve++) {
            assertEquals(saved.curves().get(curve).getBaseNodes().size(), loaded.curves().get(curve).getBaseNodes().size());
            for (double x : new double[]{1000, 30000, 60000}) {
                // Values are doubles, and differences below half a unit are accepted.
                assertEquals(saved.getValue(curve, x), loaded.getValue(curve, x), 0.5, "curve " + curve + " at " + x);
            }
        }
    }

    @Test
    void twoWayLutLoadsAfterAFileThatCannotBeOpened(@TempDir File dir) throws Throwable {
        LutTwoWay saved = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        saved.restoreDefaultNodes(5, 100, 0, 0);
        String path = new File(dir, "lens.mzlut").getPath();
        saved.saveToFile(path, true);

        LutTwoWay loaded = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        String missing = new File(dir, "gone.mzlut").getPath();
        // The failed open must surface as an IOException. It must also leave the same LUT able to
        // load a valid file right afterwards, with the saved node count.
        assertThrows(IOException.class, () -> loaded.loadFromFile(missing, true));
        assertEquals(0, loaded.loadFromFile(path, true));
        assertEquals(saved.curves().get(0).getBaseNodes().size(), loaded.curves().get(0).getBaseNodes().size());
    }

    @Test
    void twoWayLutWithATweakPointLoadsIntoAFreshLut(@TempDir File dir) throws Throwable {
        LutTwoWay saved = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        saved.restoreDefaultNodes(5, 100, 0, 0);
        LensMatchTweakPoint pointA = new LensMatchTweakPoint();
        pointA.define(30000, 31000, true);
        // Only point A is set; point B is passed as null, and the tweak applies to both eyes.
        saved.applyTweak(pointA, null, LensMatchTweakMode.BothEyes);
        String path = new File(dir, "lens.mzlut").getPath();
        saved.saveToFile(path, true);

        LutTwoWay loaded = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        assertEquals(0, loaded.loadFromFile(path, true));
        // The points are compared through toString, so the check covers whatever fields toString
        // prints.
        assertEquals(pointA.toString(), loaded.getTweakPointA().toString());
    }
}
