/*
 * Panel that connects to a device chosen in an address box. A BettyBrowser is started at
 * construction and feeds the box, and the Connect button toggles a StateUpdate session. Connecting
 * swaps the placeholder label for a TwmConfigContentPane built on that session, and disconnecting
 * reverses the swap and shuts both down. colaComm being non-null is what marks the panel as
 * connected. quit ends any session and also stops the browser.
 */
package twm.gui.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.logger.NullLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.AddressComboBox;

import cylavel.containers.TwmConfigContentPane;

public class TwmConfigPanel extends JPanel {

	/**
	 * Set by connect and cleared by disconnect; connectButtonActionPerformed uses it to choose
	 * between the two.
	 */
	private StateUpdate colaComm;
	private BettyBrowser browser;
	private TwmConfigContentPane configPanel;

	
	private AddressComboBox addressCombo;
	private JButton connectButton;
	private JLabel placeholder;
	private JPanel topPanel;

	/** Address preselected when no other is given. */
	public static final String DEFAULT_ADDRESS = "10.100.100.21";

	public TwmConfigPanel() {
		this(DEFAULT_ADDRESS);
	}

	/**
	 * @param address the address preselected in the address box
	 */
	public TwmConfigPanel(String address) {
		initComponents();
		initObjects();
		addressCombo.setSelectedItem(address);
	}

	private void initComponents() {
		topPanel = new JPanel();
		addressCombo = new AddressComboBox();
		connectButton = new JButton();
		placeholder = new JLabel();

		setLayout(new BorderLayout());

		topPanel.add(addressCombo);

		connectButton.setText("Connect");
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				connectButtonActionPerformed(evt);
			}
		});
		topPanel.add(connectButton);

		add(topPanel, BorderLayout.NORTH);

		placeholder.setHorizontalAlignment(SwingConstants.CENTER);
		placeholder.setText("-- not connected --");
		add(placeholder, BorderLayout.CENTER);
	}

	private void connectButtonActionPerformed(ActionEvent evt) {
		if (colaComm != null)
			disconnect();
		else
			connect(addressCombo.getSelectedItem());
	}

	private void initObjects() {
		colaComm = null;
		configPanel = null;
		browser = new BettyBrowser(new NullLogger(), 5000);
		browser.enableAllInterfaces();
		browser.start();
		addressCombo.setDeviceType(13);
		addressCombo.setBrowser(browser);
	}

	private void connect(String address) {
		// A null or empty selection leaves the panel unconnected and unchanged.
		if (address == null || address.isEmpty())
			return;

		colaComm = new StateUpdate(address);
		colaComm.addObserver(new Observer() {

			public void update(Observable o, Object arg) {
				// The observer replaces the Connect label with the session status. While a session
				// exists the button reads connected or connecting, yet pressing it still
				// disconnects.
				connectButton.setText(((StateUpdate) o).isConnected() ? "connected"
						: "connecting");
			}

		});
		colaComm.startStateUpdate(1000);

		configPanel = new TwmConfigContentPane(colaComm, true, true);

		// The address box stays locked until disconnect re-enables it.
		addressCombo.setEnabled(false);
		remove(placeholder);
		add(configPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
		// The pane loads its data only after it is in the layout, and then shows the Settings tab.
		configPanel.reloadAll();
		configPanel.setTab("Settings");
	}

	private void disconnect() {
		if (colaComm != null) {
			colaComm.quit();
			colaComm = null;
		}

		if (configPanel != null) {
			// The placeholder goes back to the centre before the pane is quit and dropped.
			remove(configPanel);
			add(placeholder, BorderLayout.CENTER);
			revalidate();
			repaint();
			configPanel.quit();
			configPanel = null;
		}

		addressCombo.setEnabled(true);
		connectButton.setText("Connect");
	}

	/**
	 * Unlike disconnect, this also stops the browser started in initObjects.
	 */
	public void quit() {
		disconnect();
		browser.stop();
	}
}
