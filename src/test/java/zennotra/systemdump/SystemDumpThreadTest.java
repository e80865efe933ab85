package zennotra.systemdump;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.io.impl.J3DIOTcp;
import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rigdevice.RigDeviceStandIn;

/** Status Dump may dump a device only while no other client holds its daisy chain ("rcd"). */
class SystemDumpThreadTest {

    @Test
    void connectableOnlyWhileTheChainIsFree(@TempDir File dir) throws Exception {
        InetAddress address = InetAddress.getByName("127.0.10.2");
        RigDeviceStandIn device = new RigDeviceStandIn(address, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT, RigDeviceStandIn.DAISY_PORT_SPC7000);
        SystemDumpThread dump = new SystemDumpThread(new NullLogger(), new TeeBeeTwoDeviceDescriptor("127.0.10.2"), dir);
        J3DIOTcp chain = new J3DIOTcp("127.0.10.2", RigDeviceStandIn.DAISY_PORT_SPC7000);
        try {
            assertTrue(dump.isConnectable());
            chain.connect();
            // the device names its chain client once it has accepted the connection
            boolean connectable = true;
            for (int i = 0; i < 40 && connectable; i++) {
                Thread.sleep(50);
                connectable = dump.isConnectable();
            }
            assertFalse(connectable);
        } finally {
            chain.disconnect();
            device.stop();
        }
    }
}
