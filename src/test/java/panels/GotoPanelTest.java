package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.defs.MotorEnum;
import com.j3d.io.impl.J3DIOTcp;
import java.net.InetAddress;
import java.util.Properties;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.FreePort;
import rigdevice.RigDeviceStandIn;
import tsx.control.MetadataWatcher;
import tsx.control.TsxMetricControl;

/** A Goto of the input zoom moves the zoom that Rig Control shows from the SPC's metadata packets. */
class GotoPanelTest {

    @Test
    void gotoMovesTheZoomShownFromTheMetadata() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x21");
        int port = FreePort.get();
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getLoopbackAddress(), p);
        device.start(0, 0, port);
        PacketManager pm = new PacketManager(new J3DIOTcp("127.0.0.1", port));
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        try {
            MetadataWatcher watcher = new MetadataWatcher(new TsxMetricControl());
            watcher.setPacketManager(pm);
            GotoPanel panel = new GotoPanel();
            panel.setPacketManager(pm);
            SwingUtilities.invokeAndWait(() -> {
                ParamGetSetDebugToolPanelTest.find(panel, JComboBox.class).setSelectedItem(MotorEnum.INPUT_ZOOM);
                ((JSpinner) panel.getComponent(5)).setValue(1234); // Motor, combo, Param, spinner, Target, spinner
                ParamGetSetDebugToolPanelTest.button(panel, "Goto").doClick();
            });
            for (int i = 0; i < 50 && watcher.getTsxMetric().getZoomMetric().getValue() != 1.234f; i++) {
                Thread.sleep(100);
            }
            assertEquals(1.234f, watcher.getTsxMetric().getZoomMetric().getValue());
        } finally {
            pm.disconnect(true);
            device.stop();
        }
    }
}
