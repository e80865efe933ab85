/*
 * Builds a panel with a button row on top, the device tree on the left and a read-only property
 * table on the right. Button actions start helper threads, passing the packet manager, the clicked
 * button, the window centre and either the selected MCU or the broadcast address. setPacketManager
 * subscribes the panel to four packet classes, and incomingPacket routes them. Communication
 * control packets (CCPs) create or update tree nodes through ensureMCUNodeExists, which changes
 * the tree on the event thread even when called from another thread. The other packets go to
 * whichever scan or update thread was started last. shownNode is the state shared between
 * selection, the details table and the enabled state of the per-node buttons.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2DFUAckPacket;
import com.j3d.comm.daisy.level2.L2FWUAckPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;

import helpers.DeviceTreeMCUNode;
import helpers.DeviceTreeRootNode;
import helpers.DeviceTreeSelectionListener;
import helpers.DeviceTreeSummaryNode;
import helpers.DisplayUpdateThread;
import helpers.MCUUpdateThread;
import helpers.ResetEmitterThread;
import helpers.ScanEmitterThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the daisy chain as a tree (chain, global addresses, MCUs) and the page 0 status of the
 * selected MCU. Scan, reset and the firmware/display updates are run by the helper threads; this
 * panel hands them the packets they wait for (CCPs and page 0 responses for the scan, FWU and DFU
 * acknowledges for the updates).
 */
public class DeviceChainPanel extends JPanel implements L2Interpreter {

    /**
     * Null until setPacketManager is called; helper threads get whatever value this field holds
     * when they are started.
     */
    private PacketManager packetManager;
    /**
     * Copied into each MCU update thread at its start, so a change only affects updates started
     * later.
     */
    private boolean writeLogFile = false;
    /**
     * Held here only for other code to read and set.
     */
    private File lastDirectory = null;

    private DeviceTreeRootNode rootNode = new DeviceTreeRootNode();
    private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    /**
     * The MCU whose details are shown; null means no selection, and the per-node buttons are then
     * disabled.
     */
    private DeviceTreeMCUNode shownNode = null;

    /**
     * Each field holds the thread of that kind started last, so incomingPacket can reach it.
     * Nothing here clears them when a thread ends, so packets keep going to the last one started.
     */
    private ScanEmitterThread scanThread = null;
    private MCUUpdateThread mcuUpdateThread = null;
    private DisplayUpdateThread displayUpdateThread = null;

    private JTree deviceTree;
    private JTable detailsTable;
    private DefaultTableModel detailsModel;
    private JButton connectButton;
    private JButton scanChainButton;
    private JButton scanButton;
    private JButton resetButton;
    private JButton rccUpdateButton;
    private JButton bstrapUpdateButton;
    private JButton displayMacroButton;
    private JButton displayFirmwareButton;

    public DeviceChainPanel() {
        // showNoNode needs the table model and buttons, so it can only run after initComponents.
        initComponents();
        showNoNode();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        connectButton = new JButton("Connect");
        // Hidden until setConnectButtonVisible(true) is called.
        connectButton.setVisible(false);
        scanChainButton = new JButton("Scan chain");
        scanButton = new JButton("Scan");
        resetButton = new JButton("Reset");
        rccUpdateButton = new JButton("Update RCC");
        bstrapUpdateButton = new JButton("Update bootstrap");
        displayMacroButton = new JButton("Display macros/screens");
        displayFirmwareButton = new JButton("Display firmware");
        buttonPanel.add(connectButton);
        buttonPanel.add(scanChainButton);
        buttonPanel.add(scanButton);
        buttonPanel.add(resetButton);
        buttonPanel.add(rccUpdateButton);
        buttonPanel.add(bstrapUpdateButton);
        buttonPanel.add(displayMacroButton);
        buttonPanel.add(displayFirmwareButton);
        add(buttonPanel, BorderLayout.NORTH);

        deviceTree = new JTree(treeModel);
        // Single selection, so at most one MCU node is selected at a time; the listener is given
        // this panel.
        deviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        deviceTree.addTreeSelectionListener(new DeviceTreeSelectionListener(this));

        // isCellEditable returning false makes the details table read-only.
        detailsModel = new DefaultTableModel(new Object[]{"Property", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        detailsTable = new JTable(detailsModel);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(deviceTree), new JScrollPane(detailsTable));
        // The tree side starts 300 pixels wide.
        splitPane.setDividerLocation(300);
        add(splitPane, BorderLayout.CENTER);

        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleConnection();
            }
        });
        scanChainButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A chain scan starts from an empty tree; the answers fill it again.
                rootNode.removeAllChildren();
                // reload tells the JTree the children are gone, and showNoNode drops the details
                // of a node no longer in the tree.
                treeModel.reload();
                showNoNode();
                // The broadcast address makes every MCU in the chain a target of the scan.
                startScan(scanChainButton, DaisyAddress.broadcastAddress());
            }
        });
        scanButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is disabled without a selection; this check also guards the address
                // lookup.
                if (null != shownNode) {
                    startScan(scanButton, shownNode.getDaisyAddress());
                }
            }
        });
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected MCU is reset alone; without a selection the whole chain is reset.
                DaisyAddress addr = (null != shownNode) ? shownNode.getDaisyAddress() : DaisyAddress.broadcastAddress();
                // Reset threads are not kept in a field, since no reset packets are routed back,
                // so several can run at once.
                new ResetEmitterThread(packetManager, resetButton, getMidX(), getMidY(), addr).start();
            }
        });
        rccUpdateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag chooses a bootstrap update over an RCC update, matching the two button
                // labels.
                startMCUUpdate(false);
            }
        });
        bstrapUpdateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startMCUUpdate(true);
            }
        });
        displayMacroButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Kind 1 comes from the macros/screens button and kind 2 from the firmware button.
                startDisplayUpdate(1);
            }
        });
        displayFirmwareButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startDisplayUpdate(2);
            }
        });
    }

    /**
     * Returns null when the panel is not inside a JFrame, for example in a dialog or before it is
     * added to a window.
     */
    private JFrame getParentFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return (w instanceof JFrame) ? (JFrame) w : null;
    }

    /**
     * The window's horizontal centre on screen: a window at x = 100 and 800 pixels wide gives 500.
     * It is 0 when there is no window. getMidY works the same way vertically.
     */
    private int getMidX() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return (null == w) ? 0 : w.getX() + w.getWidth() / 2;
    }

    private int getMidY() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return (null == w) ? 0 : w.getY() + w.getHeight() / 2;
    }

    /**
     * Does nothing without a packet manager. Otherwise it flips between connected and
     * disconnected, connecting in daisy mode. An I/O error is shown in a dialog, and the button
     * label is refreshed in every case from the manager's actual state.
     */
    private void toggleConnection() {
        if (null == packetManager) {
            return;
        }
        try {
            if (packetManager.isConnected()) {
                packetManager.disconnect();
            } else {
                packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Connection error: " + ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        updateConnectButton();
    }

    private void updateConnectButton() {
        connectButton.setText((null != packetManager && packetManager.isConnected()) ? "Disconnect" : "Connect");
    }

    /**
     * Only one scan runs at a time: a running scan is canceled before the new one starts.
     */
    private void startScan(JButton button, DaisyAddress addr) {
        if (null != scanThread) {
            scanThread.cancel();
        }
        // Only the newest scan thread receives packets, because incomingPacket reads this field.
        scanThread = new ScanEmitterThread(packetManager, button, getMidX(), getMidY(), this, addr);
        scanThread.start();
    }

    private void startMCUUpdate(boolean bootstrap) {
        // No update without a selected MCU.
        if (null == shownNode) {
            return;
        }
        // Replacing the field means an earlier update thread, if still running, receives no
        // further acknowledges.
        mcuUpdateThread = new MCUUpdateThread(packetManager, getParentFrame(), getMidX(), getMidY(), bootstrap,
                shownNode, this);
        mcuUpdateThread.setWriteLogFile(writeLogFile);
        mcuUpdateThread.start();
    }

    private void startDisplayUpdate(int kind) {
        if (null == shownNode) {
            return;
        }
        // Same rules as startMCUUpdate: a selection is needed, and only the newest thread gets
        // acknowledges.
        displayUpdateThread = new DisplayUpdateThread(packetManager, getParentFrame(), getMidX(), getMidY(),
                shownNode, kind, this);
        displayUpdateThread.start();
    }

    /**
     * Hands the packets on: CCPs update the node of their sender, CCPs and page 0 responses go to a
     * running scan, and acknowledges go to the running update.
     */
    @Override
    public void incomingPacket(L1Packet l1packet) {
        if (l1packet.payload instanceof L2CommunicationControlPacket) {
            // A node is created for every CCP sender, even when no scan is running, before the
            // packet is offered to the scan.
            ensureMCUNodeExists(l1packet.senderAddress)
                    .setCommunicationControlPacket((L2CommunicationControlPacket) l1packet.payload);
            if (null != scanThread) {
                scanThread.offerPacket(l1packet);
            }
        } else if (l1packet.payload instanceof L2ParamResponsePacket) {
            // Page 0 responses are not applied to tree nodes here; only a scan thread receives
            // them.
            if (null != scanThread) {
                scanThread.offerPacket(l1packet);
            }
        } else if (l1packet.payload instanceof L2FWUAckPacket) {
            // Acknowledges arriving when no update was ever started are dropped.
            if (null != mcuUpdateThread) {
                mcuUpdateThread.setLastAckPacket((L2FWUAckPacket) l1packet.payload);
            }
        } else if (l1packet.payload instanceof L2DFUAckPacket) {
            if (null != displayUpdateThread) {
                displayUpdateThread.setLastAckPacket((L2DFUAckPacket) l1packet.payload);
            }
        }
    }

    /**
     * Returns the tree node of the MCU at the given address, adding it (and the node of its global
     * address) to the tree first if it is not there yet. The tree is changed on the event thread.
     */
    public DeviceTreeMCUNode ensureMCUNodeExists(final DaisyAddress address) {
        // The one-element array lets the Runnable hand its node back to the calling thread.
        final DeviceTreeMCUNode[] result = new DeviceTreeMCUNode[1];
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The global part of the address selects the summary node and the local part
                // selects the MCU node under it; each is created only when missing.
                DeviceTreeSummaryNode summaryNode = rootNode.getSummaryNode(address.getGlobalPart());
                if (null == summaryNode) {
                    summaryNode = new DeviceTreeSummaryNode(address.getGlobalPart());
                    rootNode.insert(summaryNode);
                }
                DeviceTreeMCUNode mcuNode = summaryNode.getMCUNode(address.getLocalPart());
                if (null == mcuNode) {
                    mcuNode = new DeviceTreeMCUNode(address.getLocalPart(), DeviceChainPanel.this);
                    summaryNode.insert(mcuNode);
                    // Reloading collapses the tree, so all rows are expanded again. getRowCount is
                    // read on each pass, so rows that appear from expanding are expanded as well.
                    treeModel.reload();
                    for (int row = 0; row < deviceTree.getRowCount(); row++) {
                        deviceTree.expandRow(row);
                    }
                }
                result[0] = mcuNode;
            }
        };
        // invokeAndWait throws an Error when called on the event thread, so there the Runnable
        // runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException | InvocationTargetException ex) {
                // Interruption or an exception inside the Runnable reaches the caller as an
                // IllegalStateException.
                throw new IllegalStateException(ex);
            }
        }
        // invokeAndWait has returned or the Runnable ran inline, so the slot is filled.
        return result[0];
    }

    /**
     * Redraws the node, its global address node (whose label comes from local MCU 1) and, if it is
     * the shown node, its details.
     */
    public void repaintNode(final DeviceTreeMCUNode node) {
        // invokeLater lets any thread call this without waiting for the redraw.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A node without a parent is not in the tree, so the node-change events are
                // skipped, but its details are still refreshed if it is shown.
                if (null != node.getParent()) {
                    treeModel.nodeChanged(node);
                    treeModel.nodeChanged(node.getParent());
                }
                if (node == shownNode) {
                    showMCUNode(node);
                }
            }
        });
    }

    public void showMCUNode(DeviceTreeMCUNode node) {
        // All rows are cleared and rebuilt in fixed order, so the table always matches the node's
        // current values.
        shownNode = node;
        detailsModel.setRowCount(0);
        addDetail("Address", node.getDaisyAddress());
        addDetail("Local device info", node.getLocalDeviceInfoString());
        addDetail("Kind", node.getKindString());
        addDetail("Model", node.getModelString());
        addDetail("Serial number", node.getSerialNumber());
        addDetail("Firmware version", node.getFirmwareVersionString());
        // An invalid OS version number is shown as an empty cell.
        addDetail("OS version", node.isOsVersionNumberValid() ? node.getOsVersionNumber() : "");
        addDetail("Protocol version", node.getProtocolVersion());
        addDetail("Register map version", node.getRegisterMapVersion());
        addDetail("Buffer size", node.getBufferSize());
        addDetail("Battery voltage", node.getBatteryVoltage());
        addDetail("Last reset source", node.getLastResetSourceString());
        addDetail("Maintenance mode", node.getMaintenanceModeFlag());
        addDetail("SPI update mode", node.getSPIUpdateFlag());
        addDetail("Upstream update mode", node.getUUUpdateFlag());
        addDetail("Downstream RS422 mode", node.getDURS422ModeFlag());
        addDetail("Checksum errors onboard", node.getOnboardChecksumErrors());
        addDetail("Checksum errors downstream", node.getDownstreamChecksumErrors());
        addDetail("Checksum errors upstream", node.getUpstreamChecksumErrors());
        addDetail("Checksum errors addon", node.getAddonChecksumErrors());
        addDetail("Allocation errors", node.getAllocationErrors());
        addDetail("Message queue errors", node.getMsgQueueErrors());
        addDetail("Receive overrun errors", node.getReceiveOverrunErrors());
        addDetail("Dropped (maintenance)", node.getDroppedDueToMaintenance());
        addDetail("Dropped (stall)", node.getDroppedDueToStall());
        addDetail("Dropped (allocation errors)", node.getDroppedDueToAllocationErrors());
        addDetail("Rx packets onboard", node.getRxPacketsOnboard());
        addDetail("Rx packets upstream", node.getRxPacketsUpstream());
        addDetail("Rx packets downstream", node.getRxPacketsDownstream());
        addDetail("Rx packets addon", node.getRxPacketsAddon());
        addDetail("Tx packets onboard", node.getTxPacketsOnboard());
        addDetail("Tx packets upstream", node.getTxPacketsUpstream());
        addDetail("Tx packets downstream", node.getTxPacketsDownstream());
        addDetail("Tx packets addon", node.getTxPacketsAddon());
        setNodeButtonsEnabled(true);
    }

    private void addDetail(String name, Object value) {
        // The value is stored as an object, and the table shows its string form.
        detailsModel.addRow(new Object[]{name, value});
    }

    public void showNoNode() {
        // Only the per-node buttons are disabled; scan chain and reset stay usable.
        shownNode = null;
        detailsModel.setRowCount(0);
        setNodeButtonsEnabled(false);
    }

    private void setNodeButtonsEnabled(boolean enabled) {
        scanButton.setEnabled(enabled);
        rccUpdateButton.setEnabled(enabled);
        bstrapUpdateButton.setEnabled(enabled);
        displayMacroButton.setEnabled(enabled);
        displayFirmwareButton.setEnabled(enabled);
    }

    public JTree getDeviceTree() {
        return deviceTree;
    }

    public File getLastDirectory() {
        return lastDirectory;
    }

    public void setLastDirectory(File lastDirectory) {
        this.lastDirectory = lastDirectory;
    }

    /**
     * Whether the MCU updates write a log file (fwUpdateLogFile_n.txt).
     */
    public void setWriteLogFile(boolean writeLogFile) {
        // Read only when an MCU update starts.
        this.writeLogFile = writeLogFile;
    }

    public void setConnectButtonVisible(boolean visible) {
        connectButton.setVisible(visible);
    }

    /**
     * Moves the packet subscriptions of this panel to the new packet manager.
     */
    public void setPacketManager(PacketManager newPacketManager) {
        // The panel is unsubscribed from the old manager first so it no longer receives that
        // manager's packets. It is then subscribed to exactly the four packet classes
        // incomingPacket handles. Passing null only unsubscribes. The connect label is refreshed
        // for the new manager.
        if (null != packetManager) {
            packetManager.subscriptionMemory.unsubscribe(this);
        }
        packetManager = newPacketManager;
        if (null != packetManager) {
            packetManager.subscriptionMemory.subscribe(this, L2CommunicationControlPacket.class);
            packetManager.subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
            packetManager.subscriptionMemory.subscribe(this, L2FWUAckPacket.class);
            packetManager.subscriptionMemory.subscribe(this, L2DFUAckPacket.class);
        }
        updateConnectButton();
    }
}
