/*
 * Shows a MetadataPanel in a frame and opens its log-file dialog. It then delivers a metadata
 * packet from another thread, which must return within 2 s even while the dialog is still showing.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** SPC debug tool, Metadata tab: packets are still taken while the log file dialog is open. */
class MetadataPanelTest {

    @Test
    void packetsArriveWhileTheLogFileDialogIsOpen() throws Exception {
        MetadataPanel panel = new MetadataPanel();
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        try {
            // invokeLater keeps the test thread free while the click shows the dialog.
            SwingUtilities.invokeLater(() -> ParamGetSetDebugToolPanelTest.button(panel, "LogToFile").doClick());
            Window dialog = null;
            // Up to 10 s for any showing JDialog.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        dialog = w;
                    }
                }
            }
            assertNotNull(dialog);
            L1Packet packet = new L1Packet();
            packet.payload = new L2SPCMetadataPacket();
            // The packet is handed over on a separate thread, so a stall shows up as a thread
            // still alive after join instead of a test that hangs.
            Thread receiver = new Thread(() -> panel.incomingPacket(packet));
            receiver.start();
            receiver.join(2000);
            boolean stalled = receiver.isAlive();
            // The dialog is closed before the assertion, so a failure does not leave it open and
            // blocking later tests.
            SwingUtilities.invokeAndWait(dialog::dispose);
            assertFalse(stalled);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
