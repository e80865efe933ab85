/*
 * Tests the Device Chain tab in three ways. First the tree is built from hand-made packets with no
 * connection at all, then from a chain scan over a LoopbackChain loaded from sip.properties. Last
 * come firmware updates driven through their file chooser until the progress dialog closes. The
 * Chain helper pairs one LoopbackChain with a DeviceChainPanel and detaches the panel before the
 * chain is closed. Swing state is read only after an empty invokeAndWait has let the event thread
 * finish earlier work.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2DFUDataPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.filetype.logfile.LogLevel1;
import helpers.DeviceTreeMCUNode;
import helpers.AbortableProgressDialog;
import helpers.DeviceTreeSummaryNode;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Consumer;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;

/** RigControlDev "Device Chain" tab: the tree is built from the devices' answers. */
class DeviceChainPanelTest {

    @Test
    void answersOfAnMcuFillTheChainTree() throws Exception {
        DeviceChainPanel panel = new DeviceChainPanel();
        // A communication control packet from unit (2, 1) to the PC with the maintenance flag set,
        // which later shows as "(maintenance)" in the node text.
        L1Packet ccp = new L1Packet();
        ccp.senderAddress = new DaisyAddress(2, 1);
        ccp.receiverAddress = DaisyAddress.pcAddress();
        L2CommunicationControlPacket state = new L2CommunicationControlPacket();
        state.setMaintenanceModeStateFlag(true);
        ccp.payload = state;
        panel.incomingPacket(ccp);

        // page 0: register 2 names local unit 3 ("IN"), register 20 is the firmware major number
        L2ParamResponsePacket page0 = new L2ParamResponsePacket();
        page0.setPage(0);
        page0.setNumParams(2);
        page0.setAddress(0, 2);
        page0.setValue(0, 0x494E);
        page0.setAddress(1, 20);
        page0.setValue(1, 3);
        // Creates the node for unit (2, 1), or returns the existing one, so the parameter page can
        // be applied to it directly.
        DeviceTreeMCUNode mcu = panel.ensureMCUNodeExists(new DaisyAddress(2, 1));
        mcu.applyResponsePacket(page0);
        // An empty task on the event thread returns only after the tree changes queued before it
        // have run.
        SwingUtilities.invokeAndWait(() -> { });

        TreeNode root = (TreeNode) panel.getDeviceTree().getModel().getRoot();
        assertEquals(1, root.getChildCount());
        DeviceTreeSummaryNode global2 = (DeviceTreeSummaryNode) root.getChildAt(0);
        assertEquals(2, global2.getGlobalAddress());
        // Global 2 holds two units: MCU 1 itself and local unit 3, which register 2 of the page
        // added.
        assertEquals(2, global2.getChildCount());
        assertSame(mcu, global2.getMCUNode(1));
        // Register 20 held 3, so the firmware is expected as v3.0.0, followed by the maintenance
        // flag from the first packet.
        assertTrue(mcu.toString().endsWith("v3.0.0 (maintenance)"), mcu.toString());
        assertEquals(" IN", global2.getMCUNode(3).getLocalDeviceInfoString());
    }

    @Test
    void chainScanShowsTheUnitsOfTheChain() throws Exception {
        try (Chain chain = new Chain()) {
            SwingUtilities.invokeAndWait(() -> ParamGetSetDebugToolPanelTest.button(chain.panel, "Scan chain").doClick());
            TreeNode root = null;
            // i == 0 skips the checks on the first pass, where root is still null; the loop then
            // waits up to 10 s for two globals, the second holding two units.
            for (int i = 0; i < 100 && (i == 0 || root.getChildCount() < 2 || root.getChildAt(1).getChildCount() < 2); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> { });
                root = (TreeNode) chain.panel.getDeviceTree().getModel().getRoot();
            }
            assertEquals(2, root.getChildCount());
            // MRCU: mux and four MDRs; SPC-7000: processor and input
            assertEquals(5, root.getChildAt(0).getChildCount());
            assertEquals(2, root.getChildAt(1).getChildCount());
            assertEquals(" IN", ((DeviceTreeSummaryNode) root.getChildAt(1)).getMCUNode(3).getLocalDeviceInfoString());
        }
    }

    @Test
    void rccUpdateOfAnMdrFinishes() throws Exception {
        // Unit (1, 2) is given a two-line hex file; the info value decides the node's kind, and
        // with it which update button applies.
        update(new DaisyAddress(1, 2), 0x4D31, "Update RCC", "MCU_MDR_test.hex", ":04100000DEADBEEF00\n:00000001FF\n");
    }

    @Test
    void displayFirmwareUpdateFinishes() throws Exception {
        update(new DaisyAddress(2, 1), 0x5052, "Display firmware", "SPC7K_DISPLAY_test.upg", "display firmware");
    }

    @Test
    void displayFirmwareOfOddLengthIsSentWhole() throws Exception {
        int[] sent = {0};
        // Open, close and append are overridden to succeed without writing anything, while
        // outgoing DFU data packets have their payload sizes summed into sent[0].
        LogLevel1 log = new LogLevel1(Files.createTempFile("l1", ".log").toString()) {
            public boolean isAppendableLogFile() { return true; }
            protected boolean actualOpen(boolean append) { return true; }
            protected boolean actualClose() { return true; }
            protected boolean actualAppend(L1Packet p, boolean out) {
                if (out && p.payload instanceof L2DFUDataPacket) {
                    sent[0] += ((L2DFUDataPacket) p.payload).getPayloadSize();
                }
                return true;
            }
        };
        log.open(false);
        update(new DaisyAddress(2, 1), 0x5052, "Display firmware", "SPC7K_DISPLAY_test.upg", "display firmware!",
                chain -> chain.chain.pm.setLogfile(log));
        // "display firmware!" has 17 characters, one more than the even 16 of "display firmware",
        // so a total of 17 shows the odd last byte was sent too.
        assertEquals(17, sent[0]);
    }

    /**
     * Runs an update with no extra setup before it starts.
     */
    static void update(DaisyAddress unit, int info, String button, String name, String content) throws Exception {
        update(unit, info, button, name, content, chain -> { });
    }

    /** Starts an update of one unit with a file of the given name and content; it ends without a message. */
    static void update(DaisyAddress unit, int info, String button, String name, String content, Consumer<Chain> before) throws Exception {
        // A fresh temporary directory keeps the caller's file name unchanged, as the chooser will
        // be given exactly this file.
        File file = new File(Files.createTempDirectory("fw").toFile(), name);
        Files.writeString(file.toPath(), content);
        try (Chain chain = new Chain()) {
            // Runs before the node is shown and the button clicked, so setup such as the log file
            // is in place before the first packet goes out.
            before.accept(chain);
            DeviceTreeMCUNode node = chain.panel.ensureMCUNodeExists(unit);
            // Info, display and click happen in one event-thread task, so the click sees the node
            // already shown as that kind of unit.
            SwingUtilities.invokeAndWait(() -> {
                node.setLocalDeviceInfo(info);
                chain.panel.showMCUNode(node);
                ParamGetSetDebugToolPanelTest.button(chain.panel, button).doClick();
            });
            boolean started = false;
            // Up to 200 rounds of 100 ms, about 20 s; each round looks at every showing window.
            for (int i = 0; i < 200; i++) {
                Thread.sleep(100);
                boolean progress = false;
                for (Window w : Window.getWindows()) {
                    if (!w.isShowing()) {
                        continue;
                    }
                    JFileChooser chooser = ParamGetSetDebugToolPanelTest.find(w, JFileChooser.class);
                    if (chooser != null) {
                        // Any chooser gets the prepared file and is approved on the event thread,
                        // as it is a Swing component.
                        SwingUtilities.invokeAndWait(() -> {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        });
                    }
                    JOptionPane message = ParamGetSetDebugToolPanelTest.find(w, JOptionPane.class);
                    if (message != null) {
                        // Any message box ends the test as a failure that carries the box's
                        // message text.
                        fail(String.valueOf(message.getMessage()));
                    }
                    progress |= w instanceof AbortableProgressDialog;
                }
                started |= progress;
                // Done only once a progress dialog has been seen and then gone away; without
                // started, the loop would return before the update had even begun.
                if (started && !progress) {
                    return;
                }
            }
            fail("the update did not finish");
        }
    }

    /** The stand-in with its parameter file and a Device Chain panel connected to it. */
    static class Chain implements AutoCloseable {
        final LoopbackChain chain;
        final DeviceChainPanel panel = new DeviceChainPanel();

        Chain() throws Exception {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream("stubs/rigdevice/sip.properties")) {
                p.load(in);
            }
            chain = new LoopbackChain(p);
            panel.setPacketManager(chain.pm);
        }

        @Override
        public void close() throws Exception {
            // The panel gives up the packet manager before the chain behind it is closed.
            panel.setPacketManager(null);
            chain.close();
        }
    }
}
