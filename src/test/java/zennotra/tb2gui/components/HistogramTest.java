package zennotra.tb2gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** State monitor, serial rates: the shown rate is the newest value of the device's list. */
class HistogramTest {

    @Test
    void newestValueOfTheDeviceListIsShown() {
        Histogram h = new Histogram();
        h.setHistogram("10, 20;30.5");
        assertEquals(30.5f, h.getLastVal());
        h.setHistogram("12 n/a");
        assertEquals(12f, h.getLastVal());
        h.setHistogram("");
        assertEquals(0f, h.getLastVal());
    }
}
