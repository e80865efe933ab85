/*
 * Builds the network settings panel for a device on a loopback address and attaches a chassis LED
 * label. It marks the device connected and then disconnected, and checks the label's tooltip.
 */
package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import java.net.InetAddress;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import wellerix.basics.SipNetworkDevice;
import zennotra.tb2basics.StateUpdate;

/** Network settings of a chassis blade: a device that goes offline is shown offline on its chassis LED. */
class NetworkSettingsPanelTest {

    @Test
    void chassisLabelShowsADisconnectedDeviceAsOffline() throws Exception {
        TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.32.3"), "sip");
        StateUpdate su = new StateUpdate("127.0.32.3");
        JLabel led = new JLabel("1");
        led.setToolTipText("Blade 1");
        try {
            SwingUtilities.invokeAndWait(() -> {
                NetworkSettingsPanel panel = new NetworkSettingsPanel(new SipNetworkDevice(sip, su));
                panel.setChassisLabel(led);
                // Connecting first makes the following disconnect a change from an online state.
                panel.setConnected(true);
                panel.setConnected(false);
            });
            assertTrue(led.getToolTipText().endsWith("is offline"), led.getToolTipText());
        } finally {
            // su.quit runs in finally, so the state update is ended even when the assertion fails.
            su.quit();
        }
    }
}
