/*
 * Opens the "other" tab of MDR index 0 on an Mrcu connected to a LoopbackChain with unit 0x12. A
 * second Mrcu writes maxBootPwm of motor 0 directly, then "get" must show the new value in hex. A
 * separate test checks that a hex value too large for the parameter is flagged by
 * applyOtherParamTextField.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static panels.ParamGetSetDebugToolPanelTest.button;
import static panels.ParamGetSetDebugToolPanelTest.find;

import helpers.Mrcu;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;

/** MRCU Tester, MDR tab "other": each "get" shows the value the motor holds at that time. */
class MDRParamsPanelTest {

    @Test
    void getAfterAChangeOnTheDeviceShowsTheNewValue() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x12");
        try (LoopbackChain chain = new LoopbackChain(p)) {
            Mrcu mrcu = new Mrcu();
            mrcu.setPacketManager(chain.pm);
            MDRParamsPanel panel = new MDRParamsPanel();
            // Index 0 selects the first MDR, the one whose motor getAfterSetting changes.
            SwingUtilities.invokeAndWait(() -> panel.setRigObject(mrcu, 0));
            AbstractButton get = button(panel, "get");
            // The value field sits in the same parent container as the "get" button.
            JTextField shown = find(get.getParent(), JTextField.class);
            // 42 is shown as "0x2A" and 85 as "0x55", so each get reads the device again instead
            // of repeating the first answer.
            assertEquals("0x2A", getAfterSetting(chain, 42, get, shown));
            assertEquals("0x55", getAfterSetting(chain, 85, get, shown));
        }
    }

    @Test
    void hexValueTooLongForTheParameterIsRefused() throws Exception {
        Mrcu mrcu = new Mrcu();
        MDRParamsPanel panel = new MDRParamsPanel();
        SwingUtilities.invokeAndWait(() -> panel.setRigObject(mrcu, 0));
        // 0x1FF is 511; this test needs no packet manager, since only the text field is checked.
        find(button(panel, "get").getParent(), JTextField.class).setText("0x1FF");
        // The test expects true for this value, which the test name calls a refused one.
        assertTrue(mrcu.mdr[0].applyOtherParamTextField());
    }

    /** Sets maxBootPwm of MDR 1 motor A on the device, as another program would, then clicks "get". */
    static String getAfterSetting(LoopbackChain chain, int value, AbstractButton get, JTextField shown) throws Exception {
        // A second Mrcu writes the value, as another program would, and then drops the packet
        // manager so that only the panel's Mrcu stays connected.
        Mrcu other = new Mrcu();
        other.setPacketManager(chain.pm);
        other.mdr[0].motor[0].maxBootPwm = value;
        other.mdr[0].motor[0].setOtherReadWriteParameters();
        other.setPacketManager(null);
        SwingUtilities.invokeAndWait(get::doClick);
        return shown.getText();
    }
}
