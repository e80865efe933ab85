/*
 * Connects a MetadataWatcher and a GotoPanel to a one-unit LoopbackChain and runs a Goto of the
 * input zoom to target 1234. The test then waits until the zoom metric, taken from the metadata
 * packets, reads 1.234.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.defs.MotorEnum;
import java.util.Properties;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;
import tsx.control.MetadataWatcher;
import tsx.control.TsxMetricControl;

/** A Goto of the input zoom moves the zoom that Rig Control shows from the SPC's metadata packets. */
class GotoPanelTest {

    @Test
    void gotoMovesTheZoomShownFromTheMetadata() throws Exception {
        Properties p = new Properties();
        // The chain holds the single unit 0x21.
        p.setProperty("daisy.chain", "0x21");
        try (LoopbackChain chain = new LoopbackChain(p)) {
            PacketManager pm = chain.pm;
            // The watcher fills its TsxMetricControl from the metadata packets that pass through
            // the packet manager.
            MetadataWatcher watcher = new MetadataWatcher(new TsxMetricControl());
            watcher.setPacketManager(pm);
            GotoPanel panel = new GotoPanel();
            panel.setPacketManager(pm);
            SwingUtilities.invokeAndWait(() -> {
                ParamGetSetDebugToolPanelTest.find(panel, JComboBox.class).setSelectedItem(MotorEnum.INPUT_ZOOM);
                ((JSpinner) panel.getComponent(5)).setValue(1234); // Motor, combo, Param, spinner, Target, spinner
                ParamGetSetDebugToolPanelTest.button(panel, "Goto").doClick();
            });
            // Up to 50 polls at 100 ms; the target 1234 is expected back as exactly 1.234f, since
            // float values are compared without tolerance.
            for (int i = 0; i < 50 && watcher.getTsxMetric().getZoomMetric().getValue() != 1.234f; i++) {
                Thread.sleep(100);
            }
            assertEquals(1.234f, watcher.getTsxMetric().getZoomMetric().getValue());
        }
    }
}
