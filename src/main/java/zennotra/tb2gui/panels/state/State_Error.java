package zennotra.tb2gui.panels.state;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.panels.StatePanel;

/**
 * The panel for error messages
 */
public class State_Error extends StatePanel {

	/**
	 * Panel listing the set bits of three error words as readable messages on a red background.
	 */
	private static final long serialVersionUID = -4147280247789660136L;

	public static final String name = "Error Messages";

	/**
	 * Defines the components font
	 */
	private static final Font miniFont = new Font("Arial", Font.BOLD, 10);

	/**
	 * Puts all the mnemos into a Vector
	 * 
	 * @return all mnemos
	 */
	private static Vector<String> getMNEMOS() {
		// Builds a new Vector on every call; updateStrings keeps the one built at class load.
		Vector<String> v = new Vector<String>();

		v.add("ppc");
		v.add("sys");
		v.add("err");

		return v;
	}

	/**
	 * The update strings
	 */
	private static Vector<String> updateStrings = getMNEMOS();

	/**
	 * The JTextArea for all the error messages
	 */
	private JTextArea errorTextArea;

	/**
	 * The error texts, one per bit of each error word
	 */
	private String[] ppc_errors = new String[16];
	/**
	 * Array lengths match the bit loops: 16 bits for ppc and sys, 32 for err.
	 */
	private String[] sys_errors = new String[16];
	private String[] err_errors = new String[32];

	/**
	 * String to hold error message
	 */
	private String ppcErrorString = "";
	private String sysErrorString = "";
	private String errErrorString = "";

	/**
	 * Instantiates a new State_Error.
	 * 
	 * @param su
	 *            the su
	 * @param icon
	 *            the icon
	 * @param close
	 *            the close
	 */
	public State_Error(StateUpdate su, boolean icon, boolean close) {
		super(name, su, icon, close);
		// The messages must be filled before the first update, or the lines would print "null".
		this.buildMaskArrays();
	}

	/**
	 * Produces the contentPane
	 */
	@Override
	public JPanel getContentPane() {

		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);
		pane.setBackground(Color.lightGray);

		GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
		scrollPaneConstraints.gridx = 0;
		scrollPaneConstraints.gridy = 0;
		scrollPaneConstraints.weightx = 1;
		scrollPaneConstraints.weighty = 1;
		scrollPaneConstraints.insets = new Insets(2, 2, 2, 2);
		scrollPaneConstraints.fill = GridBagConstraints.BOTH;
		this.errorTextArea = getErrorTextArea();

		JScrollPane scrollPane = getErrorScrollPane(errorTextArea);
		pane.add(scrollPane, scrollPaneConstraints);

		return pane;
	}

	@Override
	public void quitPanel() {

		quitPanel = true;
		super.quit();

	}

	/**
	 * Adds all parameters we need to read out from the mnemos
	 */
	@Override
	public void addToSUParameterMap() {
		// Start values are all-clear hex words: 4 digits for ppc/sys and 8 for err.
		su.addParameter("ppc", 2, "0000");
		su.addParameter("sys", 2, "0000");
		su.addParameter("err", 2, "00000000");

	}

	/**
	 * Register this panel as a listener with all its Mnemos
	 */
	@Override
	public void addUpdateStrings() {

		// The listener strings are registered as "[?name]", while removal uses the same form.
		su.addToUpdate("[?" + "ppc" + "]");
		su.addToUpdate("[?" + "sys" + "]");
		su.addToUpdate("[?" + "err" + "]");

	}

	/**
	 * Unregister the listener with all Mnemos
	 */
	@Override
	public void removeUpdateStrings() {

		su.removeFromUpdate("[?" + "ppc" + "]");
		su.removeFromUpdate("[?" + "sys" + "]");
		su.removeFromUpdate("[?" + "err" + "]");

	}

	/**
	 * Wraps the view in a scroll pane with an always visible vertical scroll bar
	 */
	private JScrollPane getErrorScrollPane(Component view) {
		JScrollPane pane = new JScrollPane();
		// The scroll bar is always shown, so the layout does not shift when messages appear or
		// disappear.
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		pane.setVerticalScrollBar(pane.createVerticalScrollBar());
		pane.setWheelScrollingEnabled(true);
		pane.setViewportView(view);
		return pane;
	}

	/**
	 * Creates the text area for the error messages
	 * 
	 * @return the error text area
	 */
	private JTextArea getErrorTextArea() {

		JTextArea tmp = new JTextArea();
		tmp.setTabSize(3);
		tmp.setFont(miniFont);

		return tmp;
	}

	/**
	 * Prints the error messages by overwriting the old ones. If there is no error, the text area stays empty.
	 * The Background is red when there is an error.
	 */
	private void setStatusText() {

		// Replaces rather than appends. The text is empty exactly when no bit is set in any of the
		// three words.
		errorTextArea.setText(ppcErrorString + sysErrorString + errErrorString);

		// Changes the Background Color if there is an error
		if (!errorTextArea.getText().equalsIgnoreCase("")) {
			super.setBackground(Color.red);
		} else {
			super.setBackground(Color.lightGray);
		}

	}

	/**
	 * To check up if there is a PPC Error arrived
	 */
	protected void set_ppc() {

		ppcErrorString = ""; // Clean the old errors
		// Get the errors from StateUpdate and decode the hex representation
		String hextext = "0x" + su.getStringParam("ppc");
		// The parameter is bare hex without a prefix, e.g. "0011" becomes 0x11 = 17, setting bits
		// 0 and 4. A non-hex value makes decode throw NumberFormatException.
		int errors = Integer.decode(hextext);
		// Bit j selects message j, so the array index must equal the bit number.
		for (int j = 0; j < 16; j++) {
			int mask = 1 << j;
			if ((errors & mask) != 0)

				// Add the error for this bit
				ppcErrorString = ppcErrorString + "PPC ERROR:\t" + Array.get(ppc_errors, j) + "\n";

		}
	}

	/**
	 * To check up if there is a SYS Error arrived
	 */
	protected void set_sys() {

		sysErrorString = ""; // Clean the old errors
		// Get the errors from StateUpdate and decode the hex representation
		String hextext = "0x" + su.getStringParam("sys");
		int errors = Integer.decode(hextext);
		for (int j = 0; j < 16; j++) {
			int mask = 1 << j;
			if ((errors & mask) != 0)
				// Add the error for this bit
				sysErrorString = sysErrorString + "FPGA STATUS:\t" + Array.get(sys_errors, j) + "\n";
		}
	}

	/**
	 * To check up if there is a ERROR Error arrived
	 */
	protected void set_err() {

		errErrorString = ""; // Clean the old errors
		// Get the errors from StateUpdate and decode the hex representation
		String hextext = "0x" + su.getStringParam("err");
		// Long is used because an 8-digit value of 0x80000000 or above does not fit in
		// Integer.decode.
		long errors = Long.decode(hextext);
		for (int j = 0; j < 32; j++) {
			// For j = 31 the int mask is negative and sign-extends when widened to long. This
			// still tests bit 31 correctly, because errors never has bits above 31 set.
			int mask = 1 << j;
			if ((errors & mask) != 0)

				// Add the error for this bit
				errErrorString = errErrorString + "FPGA ERROR:\t" + Array.get(err_errors, j) + "\n";
		}
	}

	/**
	 * Refreshes all error messages and repaints the panel
	 */
	@Override
	public void updateComponent() {

		set_ppc();
		set_sys();
		set_err();
		setStatusText();
		// The no-argument update refreshes unconditionally and also repaints, unlike the per-mnemo
		// update.
		repaint();
	}

	/**
	 * Called every time one of the panel's mnemos is updated
	 * 
	 * @param mnemo
	 */
	@Override
	public void updateComponent(String mnemo) {
		if (quitPanel)
			return;

		// Any of the three words changing re-decodes all three, so the text always reflects the
		// current state of each.
		if (updateStrings.contains(mnemo)) {
			set_ppc();
			set_sys();
			set_err();
			setStatusText();
		}

	}

	/**
	 * Writes all the error messages into the arrays
	 */
	private void buildMaskArrays() {

		// Entry j describes bit j (mask 1 << j); the hex prefix in each text is only display.
		Array.set(ppc_errors, 0, "0x0001\tFPGA1 not ready");
		Array.set(ppc_errors, 1, "0x0002\tFPGA2 not ready");
		Array.set(ppc_errors, 2, "0x0004\tFPGA3 not ready");
		Array.set(ppc_errors, 3, "0x0008\tFPGA4 not ready");
		Array.set(ppc_errors, 4, "0x0010\tTemperature range exceeded");
		Array.set(ppc_errors, 5, "0x0020\tI2C port 1 error");
		Array.set(ppc_errors, 6, "0x0040\tI2C port 2 error");
		Array.set(ppc_errors, 7, "0x0080\tFPGA clock error");
		Array.set(ppc_errors, 8, "0x0100\tUnknown PPC error 8");
		Array.set(ppc_errors, 9, "0x0100\tUnknown PPC error 9");
		Array.set(ppc_errors, 10, "0x0100\tUnknown PPC error 10");
		Array.set(ppc_errors, 11, "0x0100\tUnknown PPC error 11");
		Array.set(ppc_errors, 12, "0x0100\tUnknown PPC error 12");
		Array.set(ppc_errors, 13, "0x0100\tUnknown PPC error 13");
		Array.set(ppc_errors, 14, "0x0100\tUnknown PPC error 14");
		Array.set(ppc_errors, 15, "0x0100\tUnknown PPC error 15");

		Array.set(sys_errors, 0, "0x0001\tFPGA4 DCM error");
		Array.set(sys_errors, 1, "0x0002\tUnknown FPGA4 status 1");
		Array.set(sys_errors, 2, "0x0004\tUnknown FPGA4 status 2");
		Array.set(sys_errors, 3, "0x0008\tUnknown FPGA4 status 3");
		Array.set(sys_errors, 4, "0x0010\tFPGA3 DCM error");
		Array.set(sys_errors, 5, "0x0020\tUnknown FPGA3 status 1");
		Array.set(sys_errors, 6, "0x0040\tUnknown FPGA3 status 2");
		Array.set(sys_errors, 7, "0x0080\tUnknown FPGA3 status 3");
		Array.set(sys_errors, 8, "0x0100\tFPGA2 DCM error");
		Array.set(sys_errors, 9, "0x0200\tUnknown FPGA2 status 1");
		Array.set(sys_errors, 10, "0x0400\tUnknown FPGA2 status 2");
		Array.set(sys_errors, 11, "0x0800\tUnknown FPGA2 status 3");
		Array.set(sys_errors, 12, "0x1000\tFPGA1 DCM error");
		Array.set(sys_errors, 13, "0x2000\tUnknown FPGA1 status 1");
		Array.set(sys_errors, 14, "0x4000\tUnknown FPGA1 status 2");
		Array.set(sys_errors, 15, "0x8000\tUnknown FPGA1 status 3");

		Array.set(err_errors, 0, "0x00000001\tTiming error on mix output");
		Array.set(err_errors, 1, "0x00000002\tTiming error on L/R output");
		Array.set(err_errors, 2, "0x00000004\tUnknown FPGA4 error 2");
		Array.set(err_errors, 3, "0x00000008\tUnknown FPGA4 error 3");
		Array.set(err_errors, 4, "0x00000010\tUnknown FPGA4 error 4");
		Array.set(err_errors, 5, "0x00000020\tUnknown FPGA4 error 5");
		Array.set(err_errors, 6, "0x00000040\tUnknown FPGA4 error 6");
		Array.set(err_errors, 7, "0x00000080\tUnknown FPGA4 error 7");
		Array.set(err_errors, 8, "0x00000100\tUnknown FPGA3 error 0");
		Array.set(err_errors, 9, "0x00000200\tUnknown FPGA3 error 1");
		Array.set(err_errors, 10, "0x00000400\tUnknown FPGA3 error 2");
		Array.set(err_errors, 11, "0x00000800\tUnknown FPGA3 error 3");
		Array.set(err_errors, 12, "0x00001000\tUnknown FPGA3 error 4");
		Array.set(err_errors, 13, "0x00002000\tUnknown FPGA3 error 5");
		Array.set(err_errors, 14, "0x00004000\tUnknown FPGA3 error 6");
		Array.set(err_errors, 15, "0x00008000\tUnknown FPGA3 error 7");
		Array.set(err_errors, 16, "0x00010000\tUnknown FPGA2 error 0");
		Array.set(err_errors, 17, "0x00020000\tUnknown FPGA2 error 1");
		Array.set(err_errors, 18, "0x00040000\tUnknown FPGA2 error 2");
		Array.set(err_errors, 19, "0x00080000\tUnknown FPGA2 error 3");
		Array.set(err_errors, 20, "0x00100000\tUnknown FPGA2 error 4");
		Array.set(err_errors, 21, "0x00200000\tUnknown FPGA2 error 5");
		Array.set(err_errors, 22, "0x00400000\tUnknown FPGA2 error 6");
		Array.set(err_errors, 23, "0x00800000\tUnknown FPGA2 error 7");
		Array.set(err_errors, 24, "0x01000000\tLeft input clock inactive");
		Array.set(err_errors, 25, "0x02000000\tLeft input clock rate error");
		Array.set(err_errors, 26, "0x04000000\tLeft input invalid");
		Array.set(err_errors, 27, "0x08000000\tLeft input missing");
		Array.set(err_errors, 28, "0x10000000\tRight input clock inactive");
		Array.set(err_errors, 29, "0x20000000\tRight input clock rate error");
		Array.set(err_errors, 30, "0x40000000\tRight input invalid");
		Array.set(err_errors, 31, "0x80000000\tRight input missing");

	}

}
