package applications.old;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import helpers.DefaultLookAndFeel;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class MRCUTesterHermann extends JFrame {

	private static final String[] TORQUE_INPUTS = new String[] { "TRQ_A", "TRQ_B", "TRQ_C", "TRQ_D" };

	/**
	 * These arrays are indexed in the same order as TORQUE_INPUTS.
	 */
	private ITrace2D[] torqueTraces = new ITrace2D[TORQUE_INPUTS.length];
	private int torqueIteration = 0;
	private int[] maxVal = new int[TORQUE_INPUTS.length];

	private int recv = 0;
	private OutputStream serialOut = null;
	private SerialPortEventListener serialReader = null;

	private JTextField POS_A;
	private JTextField POS_A1;
	private JTextField POS_A2;
	private JTextField POS_A3;
	private JTextField POS_B;
	private JTextField POS_B1;
	private JTextField POS_B2;
	private JTextField POS_B3;
	private JTextField POS_C;
	private JTextField POS_C1;
	private JTextField POS_C2;
	private JTextField POS_C3;
	private JTextField POS_D;
	private JTextField POS_D1;
	private JTextField POS_D2;
	private JTextField POS_D3;

	private JTextField aLswValue;
	private JTextField aLswValue1;
	private JTextField aLswValue2;
	private JTextField aLswValue3;

	private JSlider aSlider;
	private JSlider aSlider1;
	private JSlider aSlider2;
	private JSlider aSlider3;

	private JTextField bLswValue;
	private JTextField bLswValue1;
	private JTextField bLswValue2;
	private JTextField bLswValue3;

	private JSlider bSlider;
	private JSlider bSlider1;
	private JSlider bSlider2;
	private JSlider bSlider3;

	private JTextField cLswValue;
	private JTextField cLswValue1;
	private JTextField cLswValue2;
	private JTextField cLswValue3;

	private JSlider cSlider;
	private JSlider cSlider1;
	private JSlider cSlider2;
	private JSlider cSlider3;

	private JTextField dLswValue;
	private JTextField dLswValue1;
	private JTextField dLswValue2;
	private JTextField dLswValue3;

	private JSlider dSlider;
	private JSlider dSlider1;
	private JSlider dSlider2;
	private JSlider dSlider3;

	private JTextField diffA;
	private JTextField diffA1;
	private JTextField diffA2;
	private JTextField diffA3;
	private JTextField diffB;
	private JTextField diffB1;
	private JTextField diffB2;
	private JTextField diffB3;
	private JTextField diffC;
	private JTextField diffC1;
	private JTextField diffC2;
	private JTextField diffC3;
	private JTextField diffD;
	private JTextField diffD1;
	private JTextField diffD2;
	private JTextField diffD3;

	private JToggleButton graphEnabledBtn;
	private JTabbedPane mdrTabPanel;
	private JTextArea recvText;
	private JLabel statLabel;

	/**
	 * This only drops the references held here. The port and its registered listener are left as
	 * they are.
	 */
	private void disconnect() {
		serialOut = null;
		serialReader = null;
	}

	/**
	 * The output stream and the reader are set up before the listener is registered, so the first
	 * event already finds serialReader in place.
	 */
	private void connect(SerialPort port) throws IOException, TooManyListenersException {
		serialOut = port.getOutputStream();
		serialReader = new SerialReader(port.getInputStream());

		port.addEventListener(serialReader);
		// Without this flag the port raises no data-available events and serialEvent is never
		// called.
		port.notifyOnDataAvailable(true);
	}

	public static void main(String[] args) {
		DefaultLookAndFeel.set();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MRCUTesterHermann().setVisible(true);
			}
		});
	}

	public class SerialReader implements SerialPortEventListener {
		private InputStream in;

		public SerialReader(InputStream in) {
			this.in = in;

		}

		@Override
		public void serialEvent(SerialPortEvent arg0) {
			int data;
			StringBuilder s = new StringBuilder();

			try {
				// The loop drains everything currently readable from the stream within one event.
				while ((data = in.read()) > -1) {
					// Only tag and text bytes are counted here. Payload bytes consumed inside the
					// cases do not add to recv.
					recv++;
					switch (data) {
					// A torque frame is this tag followed by 8 bytes: two for each entry of
					// TORQUE_INPUTS, in array order.
					case 17:
						// The iteration counter is the x coordinate shared by all four traces, so
						// their points line up per frame.
						torqueIteration++;
						for (int i = 0; i < TORQUE_INPUTS.length; i++) {
							int val = in.read();
							// Each torque value is two bytes, low byte first. For example, bytes
							// 0x34 then 0x12 give 0x1234 = 4660.
							val |= (in.read() << 8);

							// maxVal is a running peak over every frame since start and is never
							// reset, so the trace name shows the highest value ever seen.
							if (val > maxVal[i])
								maxVal[i] = val;

							// The maximum is still tracked while graphing is off; only the
							// plotting is skipped.
							if (graphEnabledBtn.isSelected()) {
								torqueTraces[i].addPoint(new TracePoint2D(torqueIteration, val));
								torqueTraces[i].setName(TORQUE_INPUTS[i] + ": " + maxVal[i]);
							}
						}

						break;
					case 18:
						int posA = in.read();
						posA |= (in.read() << 8);
						int posB = in.read();
						posB |= (in.read() << 8);
						int posC = in.read();
						posC |= (in.read() << 8);
						int posD = in.read();
						posD |= (in.read() << 8);
						// One trailing byte is read and discarded, so a position frame is 9 bytes
						// after its tag. Dropping this read would shift every following frame by
						// one byte.
						in.read();

						// Only the fields on the currently selected tab are updated. Frames
						// arriving while another tab is shown leave the other tabs' fields
						// unchanged.
						switch (mdrTabPanel.getSelectedIndex()) {
						case 0:
							POS_A.setText(String.format("%d", posA));
							POS_B.setText(String.format("%d", posB));
							POS_C.setText(String.format("%d", posC));
							POS_D.setText(String.format("%d", posD));

							// The difference is the slider setpoint minus the reported position,
							// so it is positive when the position is below the setpoint.
							diffA.setText(String.format("%d", aSlider.getValue() - posA));
							diffB.setText(String.format("%d", bSlider.getValue() - posB));
							diffC.setText(String.format("%d", cSlider.getValue() - posC));
							diffD.setText(String.format("%d", dSlider.getValue() - posD));
							break;
						case 1:
							POS_A1.setText(String.format("%d", posA));
							POS_B1.setText(String.format("%d", posB));
							POS_C1.setText(String.format("%d", posC));
							POS_D1.setText(String.format("%d", posD));

							diffA1.setText(String.format("%d", aSlider1.getValue() - posA));
							diffB1.setText(String.format("%d", bSlider1.getValue() - posB));
							diffC1.setText(String.format("%d", cSlider1.getValue() - posC));
							diffD1.setText(String.format("%d", dSlider1.getValue() - posD));
							break;
						case 2:
							POS_A2.setText(String.format("%d", posA));
							POS_B2.setText(String.format("%d", posB));
							POS_C2.setText(String.format("%d", posC));
							POS_D2.setText(String.format("%d", posD));

							diffA2.setText(String.format("%d", aSlider2.getValue() - posA));
							diffB2.setText(String.format("%d", bSlider2.getValue() - posB));
							diffC2.setText(String.format("%d", cSlider2.getValue() - posC));
							diffD2.setText(String.format("%d", dSlider2.getValue() - posD));
							break;
						case 3:
							POS_A3.setText(String.format("%d", posA));
							POS_B3.setText(String.format("%d", posB));
							POS_C3.setText(String.format("%d", posC));
							POS_D3.setText(String.format("%d", posD));

							diffA3.setText(String.format("%d", aSlider3.getValue() - posA));
							diffB3.setText(String.format("%d", bSlider3.getValue() - posB));
							diffC3.setText(String.format("%d", cSlider3.getValue() - posC));
							diffD3.setText(String.format("%d", dSlider3.getValue() - posD));
							break;
						}
						break;
					case 19:
						long lswA = in.read();
						// The shift happens in int and the result is widened afterwards. A 24-bit
						// value fits either way: bytes 0x56, 0x34, 0x12 give 0x123456.
						lswA |= (long) (in.read() << 8);
						lswA |= (long) (in.read() << 16);

						long lswB = in.read();
						lswB |= (long) (in.read() << 8);
						lswB |= (long) (in.read() << 16);

						long lswC = in.read();
						lswC |= (long) (in.read() << 8);
						lswC |= (long) (in.read() << 16);

						long lswD = in.read();
						lswD |= (long) (in.read() << 8);
						lswD |= (long) (in.read() << 16);

						switch (mdrTabPanel.getSelectedIndex()) {
						case 0:
							aLswValue.setText(String.format("0x%06X", lswA));
							bLswValue.setText(String.format("0x%06X", lswB));
							cLswValue.setText(String.format("0x%06X", lswC));
							dLswValue.setText(String.format("0x%06X", lswD));
							break;
						case 1:
							aLswValue1.setText(String.format("0x%06X", lswA));
							bLswValue1.setText(String.format("0x%06X", lswB));
							cLswValue1.setText(String.format("0x%06X", lswC));
							dLswValue1.setText(String.format("0x%06X", lswD));
							break;
						case 2:
							aLswValue2.setText(String.format("0x%06X", lswA));
							bLswValue2.setText(String.format("0x%06X", lswB));
							cLswValue2.setText(String.format("0x%06X", lswC));
							dLswValue2.setText(String.format("0x%06X", lswD));
							break;
						case 3:
							aLswValue3.setText(String.format("0x%06X", lswA));
							bLswValue3.setText(String.format("0x%06X", lswB));
							cLswValue3.setText(String.format("0x%06X", lswC));
							dLswValue3.setText(String.format("0x%06X", lswD));
							break;
						}
						// falls through: the LSW values are followed by the hex positions
					case 20:
						long hexPosA = in.read();
						hexPosA |= (long) (in.read() << 8);
						hexPosA |= (long) (in.read() << 16);

						long hexPosB = in.read();
						hexPosB |= (long) (in.read() << 8);
						hexPosB |= (long) (in.read() << 16);

						long hexPosC = in.read();
						hexPosC |= (long) (in.read() << 8);
						hexPosC |= (long) (in.read() << 16);

						long hexPosD = in.read();
						hexPosD |= (long) (in.read() << 8);
						hexPosD |= (long) (in.read() << 16);

						switch (mdrTabPanel.getSelectedIndex()) {
						case 0:
							POS_A.setText(String.format("%06X", hexPosA));
							POS_B.setText(String.format("%06X", hexPosB));
							POS_C.setText(String.format("%06X", hexPosC));
							POS_D.setText(String.format("%06X", hexPosD));
							break;
						case 1:
							POS_A1.setText(String.format("%06X", hexPosA));
							POS_B1.setText(String.format("%06X", hexPosB));
							POS_C1.setText(String.format("%06X", hexPosC));
							POS_D1.setText(String.format("%06X", hexPosD));
							break;
						case 2:
							POS_A2.setText(String.format("%06X", hexPosA));
							POS_B2.setText(String.format("%06X", hexPosB));
							POS_C2.setText(String.format("%06X", hexPosC));
							POS_D2.setText(String.format("%06X", hexPosD));
							break;
						case 3:
							POS_A3.setText(String.format("%06X", hexPosA));
							POS_B3.setText(String.format("%06X", hexPosB));
							POS_C3.setText(String.format("%06X", hexPosC));
							POS_D3.setText(String.format("%06X", hexPosD));
							break;
						}
						break;
					// Backspace removes the last character still pending in this event's buffer.
					// If the buffer is empty, it removes the last character already shown in the
					// text area.
					case 8:
						if (s.length() > 0)
							s.deleteCharAt(s.length() - 1);
						else {
							String t = recvText.getText();
							if (t.length() > 0) {
								t = t.substring(0, t.length() - 1);
								recvText.setText(t);
							}
						}
						break;
					// A carriage return is shown as a full CR LF line break.
					case 13:
						s.append("\r\n");
						break;
					// Any other byte is treated as a single character of text.
					default:
						s.append((char) data);
					}

					// Every tag or text byte is echoed to stdout as the character and its code.
					System.out.println("|" + (char) data + "-" + data);
				}

				// Text collected during one event is appended in a single step, and the caret
				// moves to the end so the view follows the newest output.
				if (s.length() > 0) {
					recvText.append(s.toString());
					recvText.setCaretPosition(recvText.getText().length());
				}
			} catch (IOException e) {
				// A read error ends the whole process.
				e.printStackTrace();
				System.exit(-1);
			} catch (Throwable t) {
				// Any other failure only logs its message. Reading stops for this event, and the
				// counter below is still updated.
				System.err.println(t.getMessage());
			}

			statLabel.setText(Integer.toString(recv));
		}

	}
}
