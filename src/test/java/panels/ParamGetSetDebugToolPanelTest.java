package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.io.impl.J3DIOTcp;
import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.RigDeviceStandIn;

/** Register Tester: a value written with "Write Range" is read back with "Read Range" (daisy over TCP). */
class ParamGetSetDebugToolPanelTest {

    @Test
    void registerWrittenThroughThePanelIsReadBack() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x11");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getLoopbackAddress(), p);
        device.start(0, 0, port);
        PacketManager pm = new PacketManager(new J3DIOTcp("127.0.0.1", port));
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        try {
            // device/unit/page start at 1/1/1 (unit 0x11), range start 0, size 1
            ParamGetSetDebugToolPanel writer = new ParamGetSetDebugToolPanel();
            writer.setPacketManager(pm);
            SwingUtilities.invokeAndWait(() -> {
                JTable table = find(writer, JTable.class);
                table.editCellAt(0, 1);
                ((JTextField) table.getEditorComponent()).setText("0x2A");
                table.getCellEditor().stopCellEditing();
                button(writer, "Write Range").doClick();
            });
            writer.setPacketManager(null);

            ParamGetSetDebugToolPanel reader = new ParamGetSetDebugToolPanel();
            reader.setPacketManager(pm);
            SwingUtilities.invokeAndWait(() -> button(reader, "Read Range").doClick());
            RegisterTablePanel regs = find(reader, RegisterTablePanel.class);
            for (int i = 0; i < 50 && regs.getValueAt(0) != 42; i++) {
                Thread.sleep(100);
            }
            assertEquals(42, regs.getValueAt(0));
        } finally {
            pm.disconnect(true);
            device.stop();
        }
    }

    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
