package tsx.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.j3d.generics.utils.MetricUnit;

/**
 * Conversion between motor increments and metric lens values (a lookup table interpolated
 * linearly), and the metric text written to and read from calibration files.
 */
class MetricConversionTest {

    private static TsxMetricLookupTable focusTable() {
        // increments 0..2000 map to 2 ft .. 20 ft; 20 ft and more reads "inf", 1 ft and less
        // (never reached here) "closed"
        return new TsxMetricLookupTable("ft", 20.0, 1000.0,
                Arrays.asList(0, 1000, 2000), Arrays.asList(2.0, 4.0, 20.0));
    }

    @Test
    void incrementsAndMetricsInterpolateBothWaysAndClampAtTheEnds() {
        TsxMetricLookupTable table = focusTable();
        // 500 lies halfway between 0 and 1000: 2.0 + 0.5 × (4.0 − 2.0) = 3.0. Likewise 1500 gives
        // 4.0 + 0.5 × 16.0 = 12.0.
        assertEquals(3.0, table.getMetric(500), 1e-9);
        assertEquals(12.0, table.getMetric(1500), 1e-9);
        assertEquals(1500, table.getIncrement(12.0));
        // 2.5 is a quarter of the way from 2.0 to 4.0, so 0.25 × 1000 = 250.
        assertEquals(250, table.getIncrement(2.5));
        // outside the table the end values hold
        assertEquals(2.0, table.getMetric(-100), 1e-9);
        assertEquals(2000, table.getIncrement(99.0));
    }

    @Test
    void metricTextShowsUnitOrInfAndReadsBack() {
        TsxMetricLookupTable table = focusTable();
        assertEquals("3.00 ft", table.getMetricString(500));
        // 2000 maps to 20 ft, which reaches the 20.0 limit and reads "inf".
        assertEquals("inf", table.getMetricString(2000));
        assertEquals("inf", TsxData.makeMetricValue(Double.POSITIVE_INFINITY, "mm"));
        String text = TsxData.makeMetricValue(12.345, MetricUnit.fromString("mm"), 3, 1);
        // One decimal place and a leading space. parseUnit must read the unit back out of this
        // same text.
        assertEquals(" 12.3 mm", text);
        assertEquals(MetricUnit.fromString("mm"), TsxData.parseUnit(text));
        assertEquals(Arrays.asList(1, 20, 300), TsxData.parseIntegerList("1 20 300"));
    }
}
