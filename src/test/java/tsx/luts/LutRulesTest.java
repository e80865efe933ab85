/*
 * Checks two rules on a Zoom two-way LUT. curveInterpolate spreads a table's entries evenly over 0
 * to 65535 and interpolates linearly between them. An edit made after backupCurves is rolled back
 * by restoreCurves, both in node count and in looked-up value.
 */
package tsx.luts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tsx.calibration.TsxData;

/**
 * Rules the LUT editors rest on: table lookups interpolate linearly over the motor range, and a
 * two-way LUT edit can be undone from the backup taken before it.
 */
class LutRulesTest {

    @Test
    void tableLookupInterpolatesLinearlyOverTheMotorRange() {
        LutTwoWay lut = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        // Three entries sit at 0, 32767.5 and 65535. For example, a quarter of the range is
        // halfway between 0 and 100, giving 50.
        int[] table = {0, 100, 400};
        assertEquals(0.0, lut.curveInterpolate(table, 0), 1e-9);
        assertEquals(50.0, lut.curveInterpolate(table, 65535 / 4.0), 1e-9);
        // Three quarters of the range is halfway between 100 and 400, giving 250.
        assertEquals(250.0, lut.curveInterpolate(table, 3 * 65535 / 4.0), 1e-9);
        assertEquals(400.0, lut.curveInterpolate(table, 65535), 1e-9);
    }

    @Test
    void twoWayEditIsUndoneFromBackup() {
        LutTwoWay lut = new LutTwoWay(true, true, TsxData.MotorEnum.Zoom);
        int nodes = lut.curves().get(0).getBaseNodes().size();
        double value = lut.getValue(0, 30000);

        // The backup must be taken before the edit, or there is nothing to restore.
        lut.backupCurves();
        assertTrue(lut.isBackupValid());
        // Asking for three more nodes than the curve has makes the edit visible in the node count.
        lut.restoreDefaultNodes(nodes + 3, 100, 0, 0);
        assertNotEquals(nodes, lut.curves().get(0).getBaseNodes().size());

        lut.restoreCurves();
        assertEquals(nodes, lut.curves().get(0).getBaseNodes().size());
        // The value at 30000 is compared with a tolerance, since it is recomputed from the
        // restored curve.
        assertEquals(value, lut.getValue(0, 30000), 1e-6);
    }
}
