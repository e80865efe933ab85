package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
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
        RigDeviceStandIn device = resetDevice(ip);
        try {
            NetworkSettingsXPortPanel panel = read(ip);
            assertEquals("255.255.0.0", panel.getManualSubnetMask(null));
            // The gateway and mask compared here are the ones set in resetDevice.
            assertEquals("127.0.22.1", panel.getManualDefaultGateway());
        } finally {
            device.services.stop();
        }
    }

    @Test
    void maskWithAnOddNumberOfBitsIsApplied() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.22.8");
        RigDeviceStandIn device = resetDevice(ip);
        try {
            NetworkSettingsXPortPanel panel = read(ip);
            // The three calls run on the event thread in this order: the mask is set and the panel
            // is marked connected before apply.
            SwingUtilities.invokeAndWait(() -> {
                panel.setManualSubnetMask("255.255.254.0");
                panel.setConnected(true);
                panel.apply();
            });
            NetworkSettingsXPortPanel again = null;
            // A fresh panel is read each time, since the first one shows only what it read when it
            // was built. There are up to six tries, one second apart.
            for (int i = 0; i < 6 && (again == null || !again.getManualSubnetMask(null).equals("255.255.254.0")); i++) {
                Thread.sleep(1000);
                again = read(ip);
            }
            assertEquals("255.255.254.0", again.getManualSubnetMask(null));
        } finally {
            // read leaves a frame behind for each panel, so every window is disposed here.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            device.services.stop();
        }
    }

    /** the device stand-in on {@code ip}, its reset device reporting gateway 127.0.22.1 and mask 255.255.0.0 */
    private static RigDeviceStandIn resetDevice(InetAddress ip) throws Exception {
        Properties p = new Properties();
        // These properties give the values the first test expects.
        p.setProperty("cola.gip", "127.0.22.1");
        p.setProperty("cola.snm", "255.255.0.0");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, p);
        device.services.start(ip);
        return device;
    }

    /** a new panel on the reset device, once it has read both the mask and the gateway (its reader thread sets them one after the other) */
    private static NetworkSettingsXPortPanel read(InetAddress ip) throws Exception {
        // A one-element array lets the lambda run on the event thread hand the panel back.
        NetworkSettingsXPortPanel[] panel = new NetworkSettingsXPortPanel[1];
        // The frame is never shown; it only gives the panel a parent.
        SwingUtilities.invokeAndWait(() -> new JFrame().add(panel[0] = new NetworkSettingsXPortPanel(new XPortComponent(ip))));
        // Up to 100 polls 100 ms apart. The panel's reader sets the mask and gateway separately,
        // so both must be non-empty before returning.
        for (int i = 0; i < 100 && (panel[0].getManualSubnetMask(null).isEmpty() || panel[0].getManualDefaultGateway().isEmpty()); i++) {
            Thread.sleep(100);
        }
        return panel[0];
    }
}
