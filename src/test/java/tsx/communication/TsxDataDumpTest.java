/*
 * Checks that, for an SPC-7000, the TsxDataDump two-way backward and forward page constants map to
 * the pages of the bidirectional LUT entries of the same direction.
 */
package tsx.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.j3d.comm.defs.LutEnum;

import tsx.calibration.TsxData;

/**
 * Translation of SPC-5000 page numbers to the pages of another SPC model.
 */
class TsxDataDumpTest {

    @Test
    void twoWayPagesKeepTheirDirectionOnAnSpc7000() {
        assertEquals(LutEnum.BIDI_BW_F.getPage(),
                TsxDataDump.getPageAccordingToSpcMode(TsxData.SpcModelEnum.SPC_7000, TsxDataDump.PAGE_2WAY_BACKWARD));
        assertEquals(LutEnum.BIDI_FW_F.getPage(),
                TsxDataDump.getPageAccordingToSpcMode(TsxData.SpcModelEnum.SPC_7000, TsxDataDump.PAGE_2WAY_FORWARD));
    }
}
