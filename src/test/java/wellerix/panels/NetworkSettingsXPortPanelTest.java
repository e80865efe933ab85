package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;
import wellerix.basics.XPortComponent;

/** Reset device network settings: the panel reads gateway and mask from the device's "show". */
class NetworkSettingsXPortPanelTest {

    @Test
    void settingsAreReadFromTheResetDevice() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.22.7");
        Properties p = new Properties();
        p.setProperty("cola.gip", "127.0.22.1");
        p.setProperty("cola.snm", "255.255.0.0");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, p);
        device.services.start(ip);
        try {
            NetworkSettingsXPortPanel[] panel = new NetworkSettingsXPortPanel[1];
            SwingUtilities.invokeAndWait(() -> new JFrame().add(panel[0] = new NetworkSettingsXPortPanel(new XPortComponent(ip))));
            for (int i = 0; i < 100 && panel[0].getManualSubnetMask(null).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("255.255.0.0", panel[0].getManualSubnetMask(null));
            assertEquals("127.0.22.1", panel[0].getManualDefaultGateway());
        } finally {
            device.services.stop();
        }
    }
}
