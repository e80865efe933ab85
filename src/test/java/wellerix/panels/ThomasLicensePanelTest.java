package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import com.j3d.comm.cola.CoLaConnection;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import licenceserver.LicenceServerStandIn;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** License Hack: a refusal of the licence server is shown, and no key goes to the device. */
class ThomasLicensePanelTest {

    @Test
    void refusalIsShownAndNoKeyIsApplied() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.12.5");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT);
        // Port 0 takes any free port. The panel is told the port actually used.
        ServerSocket server = LicenceServerStandIn.start(ip, 0);
        try {
            ThomasLicensePanel panel = new ThomasLicensePanel(List.of("127.0.12.5"), "127.0.12.5", server.getLocalPort());
            panel.setUser("tester");
            // the button asks for user and password, then opens a progress dialog that stays open when done
            SwingUtilities.invokeLater(() -> button(panel, "request!").doClick());
            AbstractButton ok = null;
            // Polls up to 100 times, 100 ms apart, for a visible dialog with that exact title,
            // then takes its OK button.
            for (int i = 0; i < 100 && ok == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && "Enter Username & Password".equals(((JDialog) w).getTitle()) && w.isVisible()) {
                        ok = button(w, "OK");
                    }
                }
            }
            // OK is queued on the event thread as well.
            SwingUtilities.invokeLater(ok::doClick);
            JList<?> results = find(panel, JList.class);
            String shown = "";
            // Polls the first list entry until it starts with the status tag, for up to about 10
            // seconds.
            for (int i = 0; i < 100 && !shown.startsWith("$USERSTATUS"); i++) {
                Thread.sleep(100);
                shown = String.valueOf(results.getModel().getElementAt(0));
            }
            // The refusal must be shown for the user set above, and the message is reported if it
            // is not.
            assertTrue(shown.startsWith("$USERSTATUS,tester"), shown);

            CoLaConnection cola = new CoLaConnection("127.0.12.5");
            cola.connect();
            cola.sendOrder("[?lac]");
            // This status check stands for the rule that no key reached the device.
            assertEquals("SE", cola.readAnswer().status);
            cola.disconnect();
        } finally {
            server.close();
            device.stop();
            // The progress dialog stays open when done, so every window is disposed here.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        }
    }
}
