package systemmanager.firmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.firmware.check.FirmwareCheck;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.generics.utils.logger.NullLogger;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Loading a firmware pack and checking the devices against it, as SystemManagerView joins them.
 */
class FirmwareCheckTest {

    @Test
    void packLoadsWithOneDescriptorPerFile() throws Exception {
        // No pack, browser or last argument yet. The pack is set afterwards, and nothing here
        // scans for devices.
        FirmwareCheck check = new FirmwareCheck(new NullLogger(), (FirmwarePack) null, null, null);
        check.setFirmwarePack(new FirmwarePack(SampleSnu.packFile(), new NullLogger()));

        assertTrue(check.loadFirmwarePack());
        // The sample pack holds two firmware files, each giving one descriptor.
        assertEquals(2, check.getFirmwarePack().getFirmwareFiles().size());
        assertTrue(check.checkFirmwareCrc(), "CRC of the processor image as given in the pack");
    }

    @Test
    void missingPackDoesNotLoad() throws Exception {
        FirmwareCheck check = new FirmwareCheck(new NullLogger(), (FirmwarePack) null, null, null);
        // The file sits next to the sample pack but does not exist. Loading returns false and
        // leaves a message containing "not loaded".
        check.setFirmwarePack(new FirmwarePack(new File(SampleSnu.packFile().getParentFile(), "none.3fp"), new NullLogger()));

        assertFalse(check.loadFirmwarePack());
        assertTrue(check.getMessage().getDetailedMessage().contains("not loaded"));
    }

    @Test
    void scanGivesOneJobPerUnitAndPackFile() throws Exception {
        FirmwareCheck check = SampleSnu.loadedCheck();
        check.scanAndCheckFirmware();

        // Counts jobs per state. A state with no job is absent from the map, so its assertion
        // below fails.
        Map<FirmwareStateEnum, Integer> states = new EnumMap<FirmwareStateEnum, Integer>(FirmwareStateEnum.class);
        for (FirmwareJobsForUnit job : check.getResults()) {
            states.merge(job.getFirmwareState(), 1, Integer::sum);
        }
        // The pack has no FPGA image, so the SNU's FPGA unit gets no job.
        assertEquals(2, check.getResults().size());
        assertEquals(1, states.get(FirmwareStateEnum.UpToDate));
        assertEquals(1, states.get(FirmwareStateEnum.Upgradable));
    }

    @Test
    void sameVersionWithOtherCrcIsDifferent() throws Exception {
        // The processor reports the pack's version v2.2 but a CRC other than the pack's. Only the
        // processor job may then be Different; the web interface at v2.1 matches the pack.
        FirmwareCheck check = new FirmwareCheck(new NullLogger(), new FirmwarePack(SampleSnu.packFile(), new NullLogger()),
                SampleSnu.browserOf(SampleSnu.snu("0x12345678:v2.2", "v2.1")), null);
        check.loadFirmwarePack();
        check.scanAndCheckFirmware();

        for (FirmwareJobsForUnit job : check.getResults()) {
            // The processor job is told apart by "ppc" in its file descriptor's name.
            FirmwareStateEnum expected = job.getFirmwareFileDescriptor().getName().contains("ppc")
                    ? FirmwareStateEnum.Different : FirmwareStateEnum.UpToDate;
            assertEquals(expected, job.getFirmwareState(), job.toString());
        }
    }
}
