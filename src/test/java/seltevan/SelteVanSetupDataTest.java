package seltevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.comm.connection.ConnectionState;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** The wizards' Connecting step goes on once the SIP is connected and its uptime has come in. */
class SelteVanSetupDataTest {

    @Test
    void connectsAndReceivesUptime() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/rigdevice/sip.properties")) {
            p.load(in);
        }
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getByName("127.0.10.4"), p);
        device.start(0, RigDeviceStandIn.COLA_PORT, RigDeviceStandIn.DAISY_PORT_SPC7000);
        SelteVanSetupData data = new SelteVanSetupData(new TeeBeeTwoDeviceDescriptor("127.0.10.4"), new NullLogger());
        // A latch with a count of one. The listener on "upt" counts it down on the first update,
        // so await returns true as soon as any uptime arrives. The listener is added before
        // connect, so an early update is not missed.
        CountDownLatch uptime = new CountDownLatch(1);
        data.getModel("upt").addListener((source, updated) -> uptime.countDown());
        try {
            data.connect();
            assertTrue(uptime.await(10, TimeUnit.SECONDS));
            // The state is polled rather than asserted at once. There are up to 100 tries of 100
            // ms, about 10 s in all, and the loop leaves early once the state is CONNECTED.
            for (int i = 0; i < 100 && data.getConnectionState() != ConnectionState.CONNECTED; i++) {
                Thread.sleep(100);
            }
            assertEquals(ConnectionState.CONNECTED, data.getConnectionState());
        } finally {
            data.quit();
            device.stop();
        }
    }
}
