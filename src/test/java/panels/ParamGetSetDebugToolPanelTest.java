/*
 * Drives the Register Tester against a LoopbackChain with unit 0x11, whose register 0 on page 1
 * starts at 5. Values are written by editing the first table cell and clicking "Write Range", and
 * read back by polling the register table after "Read Range". After Store of 42, a write of 7 and
 * Load, 42 must be read; Reset must bring back 5. button, named and find search Swing component
 * trees depth first and are shared with the other panel tests.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import java.awt.Component;
import java.awt.Container;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;

/**
 * Register Tester: a value written with "Write Range" is read back with "Read Range", and the page
 * commands store, load and reset it (daisy over TCP).
 */
public class ParamGetSetDebugToolPanelTest {

    @Test
    void pageStoreLoadAndResetChangeWhatIsRead() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x11");
        // Register 0 of page 1 on unit 0x11 starts at 5, the value that Reset is expected to bring
        // back.
        p.setProperty("reg.0x11.1.0", "5");
        try (LoopbackChain chain = new LoopbackChain(p)) {
            PacketManager pm = chain.pm;
            // page 1 of unit 0x11, register 0: store 42, write 7, load, then reset
            ParamGetSetDebugToolPanel panel = new ParamGetSetDebugToolPanel();
            panel.setPacketManager(pm);
            RegisterTablePanel regs = find(panel, RegisterTablePanel.class);
            write(panel, "42");
            SwingUtilities.invokeAndWait(() -> button(panel, "Store").doClick());
            write(panel, "7");
            SwingUtilities.invokeAndWait(() -> button(panel, "Load").doClick());
            // Load replaced the 7 written after Store with the stored 42.
            assertEquals(42, read(panel, regs, 42));
            SwingUtilities.invokeAndWait(() -> button(panel, "Reset").doClick());
            assertEquals(5, read(panel, regs, 5));
        }
    }

    /**
     * Edits row 0, column 1 of the table through its cell editor; stopCellEditing commits the text
     * to the table before "Write Range" sends it.
     */
    static void write(Container panel, String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(panel, JTable.class);
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText(value);
            table.getCellEditor().stopCellEditing();
            button(panel, "Write Range").doClick();
        });
    }

    /**
     * Polls up to 5 s for the expected value in row 0, but returns whatever is there, so the
     * caller's assertEquals shows the actual value on a mismatch.
     */
    static int read(Container panel, RegisterTablePanel regs, int expected) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(panel, "Read Range").doClick());
        for (int i = 0; i < 50 && regs.getValueAt(0) != expected; i++) {
            Thread.sleep(100);
        }
        return regs.getValueAt(0);
    }

    /**
     * Depth-first search for the first button whose text equals text exactly; null if there is
     * none.
     */
    public static AbstractButton button(Container c, String text) {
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

    /**
     * Same depth-first search, matched by component name; components without a name never match.
     */
    public static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) {
                return k;
            }
            if (k instanceof Container) {
                Component n = named((Container) k, name);
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first component of the given type in depth-first order; a matching container is
     * returned before its children are searched, and null means none was found.
     */
    public static <T> T find(Container c, Class<T> type) {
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
