package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import helpers.DeviceTreeMCUNode;
import helpers.DeviceTreeSummaryNode;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import org.junit.jupiter.api.Test;

/** RigControlDev "Device Chain" tab: the tree is built from the devices' answers. */
class DeviceChainPanelTest {

    @Test
    void answersOfAnMcuFillTheChainTree() throws Exception {
        DeviceChainPanel panel = new DeviceChainPanel();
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
        DeviceTreeMCUNode mcu = panel.ensureMCUNodeExists(new DaisyAddress(2, 1));
        mcu.applyResponsePacket(page0);
        SwingUtilities.invokeAndWait(() -> { });

        TreeNode root = (TreeNode) panel.getDeviceTree().getModel().getRoot();
        assertEquals(1, root.getChildCount());
        DeviceTreeSummaryNode global2 = (DeviceTreeSummaryNode) root.getChildAt(0);
        assertEquals(2, global2.getGlobalAddress());
        assertEquals(2, global2.getChildCount());
        assertSame(mcu, global2.getMCUNode(1));
        assertTrue(mcu.toString().endsWith("v3.0.0 (maintenance)"), mcu.toString());
        assertEquals(" IN", global2.getMCUNode(3).getLocalDeviceInfoString());
    }
}
