package tsx.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.generics.utils.logger.NullLogger;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;
import tsx.calibration.TsxData;
import tsx.communication.FlashTypeEnum;
import tsx.communication.Spc5000DownloadStep;
import tsx.communication.Spc5000UploadStep;
import zennotra.tb2basics.StateUpdate;

/** Rig Control on a SIP with an SPC-5000: the model comes from "shm", and a configuration page goes over CoLa and back. */
class Spc5000ConfigPageTest {

    @Test
    void modelFromSipAndConfigurationPageReadBack() throws Throwable {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/rigdevice/sip5000.properties")) {
            p.load(in);
        }
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getByName("127.0.10.1"), p);
        device.start(0, RigDeviceStandIn.COLA_PORT);
        StateUpdate sip = new StateUpdate("127.0.10.1");
        TsxInfoCollection info = new TsxInfoCollection("127.0.10.1", "TS-2 Narrow", "unknown", new NullLogger(), sip);
        // State updates start only after the info collection has been built on this StateUpdate.
        sip.startStateUpdate();
        CoLaConnection cola = info.createColaConnection();
        try {
            // The model arrives through the state updates, so it is polled up to 50 times at 100
            // ms, about 5 s in all.
            for (int i = 0; i < 50 && info.getSpcModel() != TsxData.SpcModelEnum.SPC_5000; i++) {
                Thread.sleep(100);
            }
            assertEquals(TsxData.SpcModelEnum.SPC_5000, info.getSpcModel());

            assertTrue(cola.connect());
            byte[] page = new byte[TsxConfigControl.ARRAY_SIZE];
            // A single nonzero byte at index 26 among zeros. A download that returned only zeros
            // would fail the comparison.
            page[26] = 3;
            new Spc5000UploadStep("upload", 0, page, FlashTypeEnum.CONFIG, cola).perform();
            // The read buffer has the page's length and is filled by the download step.
            byte[] read = new byte[page.length];
            new Spc5000DownloadStep("download", 0, read, FlashTypeEnum.CONFIG, cola).perform();
            assertArrayEquals(page, read);
        } finally {
            cola.disconnect();
            sip.quit();
            info.quit();
            device.stop();
        }
    }
}
