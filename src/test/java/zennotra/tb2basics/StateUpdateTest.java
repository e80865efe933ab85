package zennotra.tb2basics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.BindException;
import java.net.InetAddress;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** A device value set over CoLa by one program is what another one reads. */
class StateUpdateTest {

    @Test
    void valueSetIsReadByAnotherConnection() throws Exception {
        Properties p = new Properties();
        p.setProperty("cola.dnm", "sip");
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getByName("127.0.10.3"), p);
        device.start(0, RigDeviceStandIn.COLA_PORT);
        StateUpdate writer = new StateUpdate("127.0.10.3");
        StateUpdate reader = new StateUpdate("127.0.10.3", 100);
        try {
            writer.setParam("dnm", "renamed");
            reader.addToUpdate("dnm");
            reader.startStateUpdate();
            for (int i = 0; i < 50 && !"renamed".equals(reader.getStringParam("dnm")); i++) {
                Thread.sleep(100);
            }
            assertEquals("renamed", reader.getStringParam("dnm"));
        } finally {
            writer.quit();
            reader.quit();
            device.stop();
        }
    }

    @Test
    void valuesAreReadAgainAfterTheDeviceRestarts() throws Exception {
        InetAddress address = InetAddress.getByName("127.0.10.18");
        Properties p = new Properties();
        p.setProperty("cola.dnm", "before");
        RigDeviceStandIn device = new RigDeviceStandIn(address, p);
        device.start(0, RigDeviceStandIn.COLA_PORT);
        StateUpdate reader = new StateUpdate("127.0.10.18", 100);
        RigDeviceStandIn restarted = null;
        try {
            reader.addToUpdate("dnm");
            reader.startStateUpdate();
            for (int i = 0; i < 50 && !"before".equals(reader.getStringParam("dnm")); i++) {
                Thread.sleep(100);
            }
            assertEquals("before", reader.getStringParam("dnm"));

            // the device closes the connection, as on a reboot, and comes back
            device.stop();
            p.setProperty("cola.dnm", "after");
            for (int i = 0; restarted == null; i++) {
                RigDeviceStandIn again = new RigDeviceStandIn(address, p);
                try {
                    again.start(0, RigDeviceStandIn.COLA_PORT);
                    restarted = again;
                } catch (BindException ex) {
                    // the old listener may take a moment to let go of the port
                    if (i == 40) {
                        throw ex;
                    }
                    Thread.sleep(50);
                }
            }
            // a failed reconnect is retried after six seconds
            for (int i = 0; i < 150 && !"after".equals(reader.getStringParam("dnm")); i++) {
                Thread.sleep(100);
            }
            assertEquals("after", reader.getStringParam("dnm"));
        } finally {
            reader.quit();
            device.stop();
            if (restarted != null) {
                restarted.stop();
            }
        }
    }
}
