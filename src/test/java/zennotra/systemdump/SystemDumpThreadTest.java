package zennotra.systemdump;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.io.impl.J3DIOTcp;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rigdevice.RigDeviceStandIn;

/** Status Dump may dump a device only while no other client holds its daisy chain ("rcd"). */
class SystemDumpThreadTest {

    @Test
    void connectableOnlyWhileTheChainIsFree(@TempDir File dir) throws Exception {
        InetAddress address = InetAddress.getByName("127.0.10.2");
        RigDeviceStandIn device = new RigDeviceStandIn(address, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT, RigDeviceStandIn.DAISY_PORT_SPC7000);
        SystemDumpThread dump = new SystemDumpThread(new NullLogger(), new TeeBeeTwoDeviceDescriptor("127.0.10.2"), dir);
        J3DIOTcp chain = new J3DIOTcp("127.0.10.2", RigDeviceStandIn.DAISY_PORT_SPC7000);
        try {
            assertTrue(dump.isConnectable());
            chain.connect();
            // the device names its chain client once it has accepted the connection
            boolean connectable = true;
            for (int i = 0; i < 40 && connectable; i++) {
                Thread.sleep(50);
                connectable = dump.isConnectable();
            }
            assertFalse(connectable);
        } finally {
            chain.disconnect();
            device.stop();
        }
    }

    @Test
    void aDeviceThatDoesNotAnswerTheCheckIsShownInTheConnectionDialog(@TempDir File dir) throws Exception {
        // nothing answers on 127.0.10.19, so its connection check times out
        finishWithoutTheDevice(new SystemDump(List.of(new TeeBeeTwoDeviceDescriptor("127.0.10.19")), null, dir)).dispose();
    }

    @Test
    void cancelWhileTheFinishedQuestionIsShownLeavesTheEventThreadRunning(@TempDir File dir) throws Exception {
        SystemDump dump = new SystemDump(List.of(new TeeBeeTwoDeviceDescriptor("127.0.10.20")), null, dir);
        finishWithoutTheDevice(dump);
        // the user cancels while the question is shown; the event thread must still run events
        SwingUtilities.invokeLater(dump::cancel);
        FutureTask<Void> probe = new FutureTask<>(() -> null);
        SwingUtilities.invokeLater(probe);
        assertDoesNotThrow(() -> probe.get(5, TimeUnit.SECONDS), "event thread blocked");
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Starts the dump, closes the failed connection check and returns the shown Finished question. */
    private static JDialog finishWithoutTheDevice(SystemDump dump) throws Exception {
        dump.start();
        JDialog check = showingDialog("Connection Check failed", 1);
        assertNotNull(check);
        // closing it acts like continue: the dump goes on without the device and finishes
        check.dispatchEvent(new WindowEvent(check, WindowEvent.WINDOW_CLOSING));
        JDialog finished = showingDialog("Finished", 100);
        assertNotNull(finished);
        return finished;
    }

    private static JDialog showingDialog(String title, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
