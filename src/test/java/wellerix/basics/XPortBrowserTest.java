package wellerix.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.betty.browser.NetInfo;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** Reset devices: the XPort query, broadcast on the /16 of the chosen interface, finds the device and its MAC. */
class XPortBrowserTest {

    @Test
    void resetDeviceIsFoundWithItsMac() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.12.9");
        Properties p = new Properties();
        // The MAC is given as a hex number and must come back as six colon-separated byte pairs.
        p.setProperty("extra.macaddr", "0x02000000AB01");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, p);
        device.services.start(ip);
        XPortBrowser browser = new XPortBrowser();
        HashMap<String, NetInfo> lo = new HashMap<>();
        lo.put("lo", new NetInfo(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()), "lo", 0, true));
        // Only the loopback interface is offered, so the query stays on the machine.
        browser.setInterfaceList(lo);
        browser.start();
        try {
            List<XPortComponent> found = browser.getAddressList(null);
            // Up to 50 polls 100 ms apart, since devices answer asynchronously after start.
            for (int i = 0; i < 50 && found.isEmpty(); i++) {
                Thread.sleep(100);
                found = browser.getAddressList(null);
            }
            // Exactly one device is expected, so a duplicate answer would also fail the test.
            assertEquals(1, found.size());
            assertEquals("127.0.12.9", found.get(0).getIPString());
            assertEquals("02:00:00:00:AB:01", found.get(0).getMACString());
        } finally {
            browser.stop();
            device.services.stop();
        }
    }
}
