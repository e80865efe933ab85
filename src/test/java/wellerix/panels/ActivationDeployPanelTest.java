/*
 * Deploys an activation through ActivationDeployPanel to one device: once to a local device that
 * answers, and once to an address where nothing listens. Each time it checks that the grid rebuild
 * after the deploy runs on the event thread. The helper builds the panel with a browser that
 * returns only the chosen descriptor, watches the Deploy button's container for removals, clicks
 * Deploy and polls for the first removal. It then reads the log dialog's text and disposes every
 * window.
 */
package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.sip.gui.panels.LogMessagePanel;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rigdevice.RigDeviceStandIn;

/** Activation Deployment: after a deploy the activation grids are rebuilt on the event thread. */
class ActivationDeployPanelTest {

    @Test
    void gridsAreRebuiltOnTheEventThreadAfterADeploy(@TempDir Path dir) throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.32.2");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT);
        try {
            // the stand-in rejects the code; the log dialog stays open and the grids are rebuilt
            deployAndAwaitRebuild(dir, ip);
        } finally {
            device.stop();
        }
    }

    @Test
    void aDeployThatThrowsIsLoggedAndRebuildsTheGrids(@TempDir Path dir) throws Exception {
        // nothing listens on 127.0.32.3: the connection never opens and reading the answer throws
        String log = deployAndAwaitRebuild(dir, InetAddress.getByName("127.0.32.3"));
        // The helper returns the text of the log panel it found, and that text must name the
        // failure to apply the license key.
        assertTrue(log.contains("Failed to apply the license key"), log);
    }

    /** Deploys an activation to the device at ip, asserts the grid rebuild and returns the log. */
    private static String deployAndAwaitRebuild(Path dir, InetAddress ip) throws Exception {
        // a descriptor without a MAC has device id 0, so this activation applies to it
        File file = Files.writeString(dir.resolve("activations.xml"), "<Activations><Activation id=\"1\">"
                + "<DeviceId>00-00-00-00</DeviceId><ActivationCode>A1</ActivationCode><Days>36500</Days>"
                + "<StartDate>01.01.2020</StartDate></Activation></Activations>").toFile();
        TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(new NullLogger(), ip, "sip");
        // The overridden getDevices hands back the one descriptor for whatever class is asked for,
        // so the panel sees only this device.
        BettyBrowser bb = new BettyBrowser(new NullLogger()) {
            @Override
            public <T extends BettyDeviceDescriptor> List<T> getDevices(Class<T> clazz) {
                return List.of(clazz.cast(sip));
            }
        };
        // The listener writes this list on the event thread while the test thread polls it, so the
        // list must allow access from both threads.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        // Lambdas can only capture effectively final locals, so one-element arrays carry the
        // button and the log text out of them.
        AbstractButton[] deploy = new AbstractButton[1];
        String[] log = new String[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                ActivationDeployPanel panel = new ActivationDeployPanel(bb);
                panel.loadFile(file);
                deploy[0] = button(panel, "Deploy");
                // Rebuilding the grids removes components from this container, and each removal
                // records whether it ran on the event thread.
                deploy[0].getParent().addContainerListener(new ContainerAdapter() {
                    @Override
                    public void componentRemoved(ContainerEvent e) {
                        onEventThread.add(SwingUtilities.isEventDispatchThread());
                    }
                });
            });
            // invokeLater returns at once, so the test thread keeps polling even while the click
            // is still being handled.
            SwingUtilities.invokeLater(deploy[0]::doClick);
            // Polls up to 100 times at 100 ms, about ten seconds in all, and stops at the first
            // recorded removal.
            for (int i = 0; i < 100 && onEventThread.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(!onEventThread.isEmpty() && onEventThread.get(0), "rebuilt on the event thread: " + onEventThread);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // Every window is disposed so that dialogs opened by the deploy do not stay open
                // for later tests; if several windows hold a log panel, the text of the last one
                // is kept.
                for (Window w : Window.getWindows()) {
                    LogMessagePanel msg = find(w, LogMessagePanel.class);
                    if (msg != null) {
                        log[0] = find(msg, JTextArea.class).getText();
                    }
                    w.dispose();
                }
            });
        }
        return log[0];
    }
}
