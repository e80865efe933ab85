package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.generics.utils.logger.NullLogger;
import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** Settings Copy: the source SIP's settings.txt is sent to the chosen SIP, which then holds the value. */
class SettingsCopyPanelTest {

    @Test
    void valueSetOnOneSipIsCopiedToAnother() throws Exception {
        List<RigDeviceStandIn> devices = new ArrayList<>();
        List<BettyDeviceDescriptor> list = new ArrayList<>();
        for (String a : new String[] {"127.0.12.3", "127.0.12.4"}) {
            InetAddress ip = InetAddress.getByName(a);
            RigDeviceStandIn device = new RigDeviceStandIn(ip, new Properties());
            // The CoLa port lets the test send orders. services.start brings up the device's other
            // services.
            device.start(0, RigDeviceStandIn.COLA_PORT);
            device.services.start(ip);
            devices.add(device);
            list.add(new TeeBeeTwoDeviceDescriptor(new NullLogger(), ip, a));
        }
        try {
            // The value is set on the source only, so the target can get it only through the copy.
            order("127.0.12.3", "[%gam 7]");
            SettingsCopyPanel panel = new SettingsCopyPanel();
            SwingUtilities.invokeAndWait(() -> {
                panel.setList(list);
                List<Component> found = new ArrayList<>();
                collect(panel, found);
                for (Component c : found) {
                    // "&&" binds tighter than "||". The condition clicks the target's box and
                    // every button whose text starts with "Store".
                    if (c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith("127.0.12.4")
                            || c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith("Store")) {
                        ((AbstractButton) c).doClick();
                    }
                }
                // Copy is clicked in a second pass, after all the ticks and Store clicks of the
                // first pass.
                for (Component c : found) {
                    if (c instanceof AbstractButton && "Copy".equals(((AbstractButton) c).getText())) {
                        ((AbstractButton) c).doClick();
                    }
                }
            });
            String value = "";
            // Up to 50 reads 100 ms apart, since the copy finishes after the event-thread task
            // returns.
            for (int i = 0; i < 50 && !value.equals("7"); i++) {
                Thread.sleep(100);
                value = order("127.0.12.4", "[?gam]").param;
            }
            assertEquals("7", value);
        } finally {
            for (RigDeviceStandIn device : devices) {
                device.services.stop();
                device.stop();
            }
        }
    }

    /**
     * Opens a new CoLa connection for each order and closes it even when sending or reading fails.
     */
    private static CoLaAnswer order(String ip, String order) throws Exception {
        CoLaConnection cola = new CoLaConnection(ip);
        cola.connect();
        try {
            cola.sendOrder(order);
            return cola.readAnswer();
        } finally {
            cola.disconnect();
        }
    }

    /**
     * Adds every descendant component depth first, without filtering.
     */
    private static void collect(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            found.add(child);
            if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }
}
