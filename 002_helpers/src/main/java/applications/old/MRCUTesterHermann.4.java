package applications.old;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Test window that sends command frames for one of four units over serialOut; the selected tab in
 * mdrTabPanel picks the unit, and each tab has its own set of sliders and text fields.
 */
public class MRCUTesterHermann extends JFrame {
    /**
     * When true, most frames start with the unit address from getAddress(); srDemoMode always
     * sends a leading byte and ignores this flag.
     */
    private boolean useAddressing = true;
    /**
     * Stays null until a port is attached; every sender checks it and then writes nothing over the
     * serial link.
     */
    private OutputStream serialOut = null;

    private JSlider aSlider;
    private JSlider bSlider;
    private JSlider cSlider;
    private JSlider dSlider;
    private JTextField aValue;
    private JTextField bValue;
    private JTextField cValue;
    private JTextField dValue;
    private JSlider aSlider1;
    private JSlider bSlider1;
    private JSlider cSlider1;
    private JSlider dSlider1;
    private JTextField aValue1;
    private JTextField bValue1;
    private JTextField cValue1;
    private JTextField dValue1;
    private JSlider aSlider2;
    private JSlider bSlider2;
    private JSlider cSlider2;
    private JSlider dSlider2;
    private JTextField aValue2;
    private JTextField bValue2;
    private JTextField cValue2;
    private JTextField dValue2;
    private JSlider aSlider3;
    private JSlider bSlider3;
    private JSlider cSlider3;
    private JSlider dSlider3;
    private JTextField aValue3;
    private JTextField bValue3;
    private JTextField cValue3;
    private JTextField dValue3;
    private JTabbedPane mdrTabPanel;
    private JSlider aPGainSlider;
    private JTextField aPGainValue;
    private JSlider bPGainSlider;
    private JTextField bPgainValue;
    private JSlider cPGainSlider;
    private JTextField cPgainValue;
    private JSlider dPGainSlider;
    private JTextField dPgainValue;
    private JSlider aPGainSlider1;
    private JTextField aPGainValue1;
    private JSlider bPGainSlider1;
    private JTextField bPgainValue1;
    private JSlider cPGainSlider1;
    private JTextField cPgainValue1;
    private JSlider dPGainSlider1;
    private JTextField dPgainValue1;
    private JSlider aPGainSlider2;
    private JTextField aPGainValue2;
    private JSlider bPGainSlider2;
    private JTextField bPgainValue2;
    private JSlider cPGainSlider2;
    private JTextField cPgainValue2;
    private JSlider dPGainSlider2;
    private JTextField dPgainValue2;
    private JSlider aPGainSlider3;
    private JTextField aPGainValue3;
    private JSlider bPGainSlider3;
    private JTextField bPgainValue3;
    private JSlider cPGainSlider3;
    private JTextField cPgainValue3;
    private JSlider dPGainSlider3;
    private JTextField dPgainValue3;
    private JSlider aIGainSlider;
    private JTextField aIGainValue;
    private JSlider bIGainSlider;
    private JTextField bIGainValue;
    private JSlider cIGainSlider;
    private JTextField cIGainValue;
    private JSlider dIGainSlider;
    private JTextField dIGainValue;
    private JSlider aIGainSlider1;
    private JTextField aIGainValue1;
    private JSlider bIGainSlider1;
    private JTextField bIGainValue1;
    private JSlider cIGainSlider1;
    private JTextField cIGainValue1;
    private JSlider dIGainSlider1;
    private JTextField dIGainValue1;
    private JSlider aIGainSlider2;
    private JTextField aIGainValue2;
    private JSlider bIGainSlider2;
    private JTextField bIGainValue2;
    private JSlider cIGainSlider2;
    private JTextField cIGainValue2;
    private JSlider dIGainSlider2;
    private JTextField dIGainValue2;
    private JSlider aIGainSlider3;
    private JTextField aIGainValue3;
    private JSlider bIGainSlider3;
    private JTextField bIGainValue3;
    private JSlider cIGainSlider3;
    private JTextField cIGainValue3;
    private JSlider dIGainSlider3;
    private JTextField dIGainValue3;
    private JSlider aPwmSlider;
    private JTextField aPwmValue;
    private JSlider bPwmSlider;
    private JTextField bPwmValue;
    private JSlider cPwmSlider;
    private JTextField cPwmValue;
    private JSlider dPwmSlider;
    private JTextField dPwmValue;
    private JSlider aPwmSlider1;
    private JTextField aPwmValue1;
    private JSlider bPwmSlider1;
    private JTextField bPwmValue1;
    private JSlider cPwmSlider1;
    private JTextField cPwmValue1;
    private JSlider dPwmSlider1;
    private JTextField dPwmValue1;
    private JSlider aPwmSlider2;
    private JTextField aPwmValue2;
    private JSlider bPwmSlider2;
    private JTextField bPwmValue2;
    private JSlider cPwmSlider2;
    private JTextField cPwmValue2;
    private JSlider dPwmSlider2;
    private JTextField dPwmValue2;
    private JSlider aPwmSlider3;
    private JTextField aPwmValue3;
    private JSlider bPwmSlider3;
    private JTextField bPwmValue3;
    private JSlider cPwmSlider3;
    private JTextField cPwmValue3;
    private JSlider dPwmSlider3;
    private JTextField dPwmValue3;
    private JSlider demoTravelSlider;
    private JToggleButton demoModeButton;
    private JToggleButton demoModeButton1;
    private JToggleButton demoModeButton2;
    private JToggleButton demoModeButton3;
    
    /**
     * Sends a leading byte and then the demo command 0x09. The leading byte is the unit address
     * when that tab's demo button is selected, or 0 when it is not.
     */
    private void srDemoMode() {
        try {
            if (serialOut == null) return;
            // This is always sent, whatever useAddressing holds. If no tab is selected, or the
            // index is above 3, only the 0x09 byte goes out.
            switch (mdrTabPanel.getSelectedIndex()) {
                case 0: if(demoModeButton.isSelected()) serialOut.write(getAddress()); else serialOut.write(0); break;
                case 1: if(demoModeButton1.isSelected()) serialOut.write(getAddress()); else serialOut.write(0); break;
                case 2: if(demoModeButton2.isSelected()) serialOut.write(getAddress()); else serialOut.write(0); break;
                case 3: if(demoModeButton3.isSelected()) serialOut.write(getAddress()); else serialOut.write(0); break;
            }
            serialOut.write(0x09);  // demo mode command
        } catch (IOException ex) {
            Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }

    /**
     * Sends the fixed pair 0x04, 0x13, with the unit address in front when addressing is on.
     */
    private void updateLimSwitchPos() {
        try {
            if (serialOut == null) return;
            // The address must come before the command bytes. Callers that send no address depend
            // on useAddressing being false.
            if (useAddressing) serialOut.write(getAddress());
            serialOut.write(0x04);
            serialOut.write(0x13);
        } catch (IOException ex) {
            Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }

    /**
     * Converts the tab position to a one-based address: tabs 0 to 3 give addresses 1 to 4. With no
     * tab selected, getSelectedIndex() is -1, which gives 0.
     */
    private int getAddress() {
        int actAddress = 0;
        actAddress = mdrTabPanel.getSelectedIndex() + 1;
        return actAddress;
    }

    private void sendTarget(int trgtType) {
        try {
            // The address is written before trgtType and the tab index are checked. Any early
            // return below happens after this byte has already gone out.
            if ((serialOut != null)&& useAddressing) serialOut.write(getAddress());
            int targetA;
            int targetB;
            int targetC;
            int targetD;
            // The text fields are updated even when serialOut is null, so the window still shows
            // slider values with no port attached.
            switch (trgtType) {
                case 0: {
                    switch (mdrTabPanel.getSelectedIndex()) {
                        case 0: {
                            targetA = aSlider.getValue();
                            targetB = bSlider.getValue();
                            targetC = cSlider.getValue();
                            targetD = dSlider.getValue();
                            aValue.setText(String.format("%d", targetA));
                            bValue.setText(String.format("%d", targetB));
                            cValue.setText(String.format("%d", targetC));
                            dValue.setText(String.format("%d", targetD));
                        }
                        break;
                        case 1: {
                            targetA = aSlider1.getValue();
                            targetB = bSlider1.getValue();
                            targetC = cSlider1.getValue();
                            targetD = dSlider1.getValue();
                            aValue1.setText(String.format("%d", targetA));
                            bValue1.setText(String.format("%d", targetB));
                            cValue1.setText(String.format("%d", targetC));
                            dValue1.setText(String.format("%d", targetD));
                        }
                        break;
                        case 2: {
                            targetA = aSlider2.getValue();
                            targetB = bSlider2.getValue();
                            targetC = cSlider2.getValue();
                            targetD = dSlider2.getValue();
                            aValue2.setText(String.format("%d", targetA));
                            bValue2.setText(String.format("%d", targetB));
                            cValue2.setText(String.format("%d", targetC));
                            dValue2.setText(String.format("%d", targetD));
                        }
                        break;
                        case 3: {
                            targetA = aSlider3.getValue();
                            targetB = bSlider3.getValue();
                            targetC = cSlider3.getValue();
                            targetD = dSlider3.getValue();
                            aValue3.setText(String.format("%d", targetA));
                            bValue3.setText(String.format("%d", targetB));
                            cValue3.setText(String.format("%d", targetC));
                            dValue3.setText(String.format("%d", targetD));
                        }
                        break;
                        default: return;
                    }
                    // Each frame is the command byte followed by the A, B, C, D values in that
                    // order. A receiver must expect the same order.
                    if (serialOut == null) return;
                    serialOut.write(0x02);
                    // Each value is sent as two bytes, low byte first. For example, 1000 goes out
                    // as 0xE8 then 0x03. Only the low 16 bits are kept, so a negative value is
                    // sent in two's complement form: -1 becomes 0xFF 0xFF.
                    serialOut.write(targetA & 0xff);
                    serialOut.write((targetA >> 8) & 0xff);
                    serialOut.write(targetB & 0xff);
                    serialOut.write((targetB >> 8) & 0xff);
                    serialOut.write(targetC & 0xff);
                    serialOut.write((targetC >> 8) & 0xff);
                    serialOut.write(targetD & 0xff);
                    serialOut.write((targetD >> 8) & 0xff);
                }
                break;
                case 1: {
                    switch (mdrTabPanel.getSelectedIndex()) {
                        case 0: {
                            targetA = aPGainSlider.getValue();
                            targetB = bPGainSlider.getValue();
                            targetC = cPGainSlider.getValue();
                            targetD = dPGainSlider.getValue();
                            // Gains are displayed as fixed point with 8 fraction bits: a slider
                            // value of 128 shows as 0.5000, and 384 shows as 1.5000.
                            aPGainValue.setText(String.format("%.4f", (float)targetA/256.0f));
                            bPgainValue.setText(String.format("%.4f", (float)targetB/256.0f));
                            cPgainValue.setText(String.format("%.4f", (float)targetC/256.0f));
                            dPgainValue.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 1: {
                            targetA = aPGainSlider1.getValue();
                            targetB = bPGainSlider1.getValue();
                            targetC = cPGainSlider1.getValue();
                            targetD = dPGainSlider1.getValue();
                            aPGainValue1.setText(String.format("%.4f", (float)targetA/256.0f));
                            bPgainValue1.setText(String.format("%.4f", (float)targetB/256.0f));
                            cPgainValue1.setText(String.format("%.4f", (float)targetC/256.0f));
                            dPgainValue1.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 2: {
                            targetA = aPGainSlider2.getValue();
                            targetB = bPGainSlider2.getValue();
                            targetC = cPGainSlider2.getValue();
                            targetD = dPGainSlider2.getValue();
                            aPGainValue2.setText(String.format("%.4f", (float)targetA/256.0f));
                            bPgainValue2.setText(String.format("%.4f", (float)targetB/256.0f));
                            cPgainValue2.setText(String.format("%.4f", (float)targetC/256.0f));
                            dPgainValue2.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 3: {
                            targetA = aPGainSlider3.getValue();
                            targetB = bPGainSlider3.getValue();
                            targetC = cPGainSlider3.getValue();
                            targetD = dPGainSlider3.getValue();
                            aPGainValue3.setText(String.format("%.4f", (float)targetA/256.0f));
                            bPgainValue3.setText(String.format("%.4f", (float)targetB/256.0f));
                            cPgainValue3.setText(String.format("%.4f", (float)targetC/256.0f));
                            dPgainValue3.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        default: return;
                    }
                    if (serialOut == null) return;
                    serialOut.write(0x06);
                    // Only the low byte of each gain is sent. A slider value of 256 or more wraps:
                    // 300 is sent as 44, so it should stay within 0 to 255 to match the display.
                    serialOut.write(targetA & 0xff);
                    serialOut.write(targetB & 0xff);
                    serialOut.write(targetC & 0xff);
                    serialOut.write(targetD & 0xff);
                }
                break;
                case 2: {
                    switch (mdrTabPanel.getSelectedIndex()) {
                        case 0: {
                            targetA = aIGainSlider.getValue();
                            targetB = bIGainSlider.getValue();
                            targetC = cIGainSlider.getValue();
                            targetD = dIGainSlider.getValue();
                            aIGainValue.setText(String.format("%.4f", (float)targetA/256.0f));
                            bIGainValue.setText(String.format("%.4f", (float)targetB/256.0f));
                            cIGainValue.setText(String.format("%.4f", (float)targetC/256.0f));
                            dIGainValue.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 1: {
                            targetA = aIGainSlider1.getValue();
                            targetB = bIGainSlider1.getValue();
                            targetC = cIGainSlider1.getValue();
                            targetD = dIGainSlider1.getValue();
                            aIGainValue1.setText(String.format("%.4f", (float)targetA/256.0f));
                            bIGainValue1.setText(String.format("%.4f", (float)targetB/256.0f));
                            cIGainValue1.setText(String.format("%.4f", (float)targetC/256.0f));
                            dIGainValue1.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 2: {
                            targetA = aIGainSlider2.getValue();
                            targetB = bIGainSlider2.getValue();
                            targetC = cIGainSlider2.getValue();
                            targetD = dIGainSlider2.getValue();
                            aIGainValue2.setText(String.format("%.4f", (float)targetA/256.0f));
                            bIGainValue2.setText(String.format("%.4f", (float)targetB/256.0f));
                            cIGainValue2.setText(String.format("%.4f", (float)targetC/256.0f));
                            dIGainValue2.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        case 3: {
                            targetA = aIGainSlider3.getValue();
                            targetB = bIGainSlider3.getValue();
                            targetC = cIGainSlider3.getValue();
                            targetD = dIGainSlider3.getValue();
                            aIGainValue3.setText(String.format("%.4f", (float)targetA/256.0f));
                            bIGainValue3.setText(String.format("%.4f", (float)targetB/256.0f));
                            cIGainValue3.setText(String.format("%.4f", (float)targetC/256.0f));
                            dIGainValue3.setText(String.format("%.4f", (float)targetD/256.0f));
                        }
                        break;
                        default: return;
                    }
                    if (serialOut == null) return;
                    serialOut.write(0x03);
                    serialOut.write(targetA & 0xff);
                    serialOut.write(targetB & 0xff);
                    serialOut.write(targetC & 0xff);
                    serialOut.write(targetD & 0xff);
                }
                break;
                case 3: {
                    switch (mdrTabPanel.getSelectedIndex()) {
                        case 0: {
                            targetA = aPwmSlider.getValue();
                            targetB = bPwmSlider.getValue();
                            targetC = cPwmSlider.getValue();
                            targetD = dPwmSlider.getValue();
                            aPwmValue.setText(String.format("%d", targetA));
                            bPwmValue.setText(String.format("%d", targetB));
                            cPwmValue.setText(String.format("%d", targetC));
                            dPwmValue.setText(String.format("%d", targetD));
                        }
                        break;
                        case 1: {
                            targetA = aPwmSlider1.getValue();
                            targetB = bPwmSlider1.getValue();
                            targetC = cPwmSlider1.getValue();
                            targetD = dPwmSlider1.getValue();
                            aPwmValue1.setText(String.format("%d", targetA));
                            bPwmValue1.setText(String.format("%d", targetB));
                            cPwmValue1.setText(String.format("%d", targetC));
                            dPwmValue1.setText(String.format("%d", targetD));
                        }
                        break;
                        case 2: {
                            targetA = aPwmSlider2.getValue();
                            targetB = bPwmSlider2.getValue();
                            targetC = cPwmSlider2.getValue();
                            targetD = dPwmSlider2.getValue();
                            aPwmValue2.setText(String.format("%d", targetA));
                            bPwmValue2.setText(String.format("%d", targetB));
                            cPwmValue2.setText(String.format("%d", targetC));
                            dPwmValue2.setText(String.format("%d", targetD));
                        }
                        break;
                        case 3: {
                            targetA = aPwmSlider3.getValue();
                            targetB = bPwmSlider3.getValue();
                            targetC = cPwmSlider3.getValue();
                            targetD = dPwmSlider3.getValue();
                            aPwmValue3.setText(String.format("%d", targetA));
                            bPwmValue3.setText(String.format("%d", targetB));
                            cPwmValue3.setText(String.format("%d", targetC));
                            dPwmValue3.setText(String.format("%d", targetD));
                        }
                        break;
                        default: return;
                    }
                    if (serialOut == null) return;
                    serialOut.write(0x07);
                    // PWM values are sent as one byte each. Anything outside 0 to 255 is reduced
                    // to its low 8 bits, for example 260 is sent as 4.
                    serialOut.write(targetA & 0xff);
                    serialOut.write(targetB & 0xff);
                    serialOut.write(targetC & 0xff);
                    serialOut.write(targetD & 0xff);
                }
                break;
                case 4: {
                    switch (mdrTabPanel.getSelectedIndex()) {
                        case 0: {
                            targetA = demoVelocitySlider.getValue();
                            targetB = demoTravelSlider.getValue();
                            demoVelocityValue.setText(String.format("%d", targetA));
                            demoTravelValue.setText(String.format("%d", targetB));
                            // The full travel is displayed, but half of it is sent. Integer
                            // division truncates toward zero, so 301 goes out as 150 and -301 as
                            // -150.
                            targetB /= 2;
                        }
                        break;
                        case 1: {
                            targetA = demoVelocitySlider1.getValue();
                            targetB = demoTravelSlider1.getValue();
                            demoVelocityValue1.setText(String.format("%d", targetA));
                            demoTravelValue1.setText(String.format("%d", targetB));
                            targetB /= 2;
                        }
                        break;
                        case 2: {
                            targetA = demoVelocitySlider2.getValue();
                            targetB = demoTravelSlider2.getValue();
                            demoVelocityValue2.setText(String.format("%d", targetA));
                            demoTravelValue2.setText(String.format("%d", targetB));
                            targetB /= 2;
                        }
                        break;
                        case 3: {
                            targetA = demoVelocitySlider3.getValue();
                            targetB = demoTravelSlider3.getValue();
                            demoVelocityValue3.setText(String.format("%d", targetA));
                            demoTravelValue3.setText(String.format("%d", targetB));
                            targetB /= 2;
                        }
                        break;
                        default: return;
                    }
                    if (serialOut == null) return;
                    // Velocity and then half-travel are each sent as 16-bit values, low byte
                    // first. For example, velocity 500 goes out as 0xF4 then 0x01.
                    serialOut.write(0x10);
                    serialOut.write(targetA & 0xff);
                    serialOut.write((targetA >> 8) & 0xff);
                    serialOut.write(targetB & 0xff);
                    serialOut.write((targetB >> 8) & 0xff);
                }
                default: return;
            }
        } catch (IOException ex) {
            // A write failure partway through a frame is only logged. The receiver may be left
            // with a partial frame, and the next call starts a new one without resynchronising.
            Logger.getLogger(MRCUTesterHermann.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }

}
