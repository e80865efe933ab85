package zennotra.tb2basics;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
