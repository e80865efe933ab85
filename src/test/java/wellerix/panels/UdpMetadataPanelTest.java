package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.logger.NullLogger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Properties;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;
import zennotra.tb2basics.BettyHistory;
import zennotra.tb2gui.components.AddressComboBox;

/** UDP Metadata: after Start the device sends its metadata to the viewer, whose timecode runs on. */
class UdpMetadataPanelTest {

    @Test
    void startedViewerShowsRunningMetadata() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.12.7");
        Properties p = new Properties();
        p.setProperty("cola.ums", "");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, p);
        device.start(0, RigDeviceStandIn.COLA_PORT);
        device.services.start(ip);
        // the viewer tells the device its own address on the interface nearest the device: loopback here
        BettyBrowser browser = new BettyBrowser(new NullLogger()) {
            @Override
            public HashMap<String, NetInfo> getInterfaceList() {
                HashMap<String, NetInfo> lo = new HashMap<>();
                try {
                    lo.put("lo", new NetInfo(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()), "lo", 0, true));
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                return lo;
            }
        };
        UdpMetadataPanel panel = new UdpMetadataPanel(browser, new BettyHistory());
        try {
            SwingUtilities.invokeAndWait(() -> {
                find(panel, AddressComboBox.class).selectIP("127.0.12.7");
                button(panel, "Start").doClick();
            });
            JTextField meta = find(panel, JTextField.class);
            String first = "";
            for (int i = 0; i < 100 && first.isEmpty(); i++) {
                Thread.sleep(100);
                first = meta.getText();
            }
            Thread.sleep(500);
            assertTrue(first.startsWith("TC "), first);
            assertNotEquals(first, meta.getText());
        } finally {
            panel.quit();
            device.services.stop();
            device.stop();
        }
    }
}
