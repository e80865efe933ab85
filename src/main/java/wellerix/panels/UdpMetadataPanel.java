/*
 * Swing panel that asks a remote host, over a StateUpdate parameter channel, to send UDP metadata
 * packets to a local DatagramSocket, then shows, checks and optionally records each packet. The
 * constructor builds the controls and starts a background thread running receiveUntilError, which
 * binds the socket and loops over incoming packets. Start resolves the target host, connects a
 * StateUpdate, picks a slot mnemo with getFreeSlot and writes "localIp:port" into it; Stop writes
 * the stop value back into that slot. Each packet is parsed by checkData into a TimeCode and
 * compared with the previous one to count parse, equal and order errors, and while recording it is
 * written to a buffered file guarded by the marker lock. The update method reacts to slot changes,
 * releasing the panel when another receiver takes its slot, and quit shuts down the transmission,
 * the file, the socket and the thread.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.MapUtils;
import com.j3d.gui.image.Cicon;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import wellerix.basics.TFlexCCLayoutStorablePanel;

import zennotra.tb2basics.BettyHistory;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.AddressComboBox;
import zennotra.tb2gui.components.FileSelector;

/**
 * Implements Observer so that StateUpdate notifications arrive in update, and the layout interface
 * so that the selected host and the log path can be saved and restored through getLayoutSaveInfo
 * and applyLayoutSaveInfo.
 */
public class UdpMetadataPanel extends JPanel implements Observer, TFlexCCLayoutStorablePanel {

	//////////////////////////////////////////////////////////////////////////

	private static final String SAVE_INFO_IP = "ip";
	/**
	 * Keys of the map built by getLayoutSaveInfo and read back by applyLayoutSaveInfo, together
	 * with SAVE_INFO_IP above.
	 */
	private static final String SAVE_INFO_FILESELECTOR = "fileselector";

	//////////////////////////////////////////////////////////////////////////

	// Define packet size for receive socket:
	public static final int PACKET_LENGTH = 256;

	/**
	 * Extensions handed to the file selector in the constructor, in the order txt, log, bin.
	 */
	private static final String DEFAULT_EXTENSION_BIN = "bin";
	private static final String DEFAULT_EXTENSION_LOG = "log";
	private static final String DEFAULT_EXTENSION_TXT = "txt";

	//////////////////////////////////////////////////////////////////////////
	// HOST specific MNEMOS:
	private static final String MNEMO_SKIP_MODE = "umm";
	/**
	 * Parameter keys read and written through the StateUpdate; the skip count and the two LTC
	 * mnemos are bound to controls in fillMnemoControlMap, while the skip mode is handled apart
	 * because its combo index differs from the value sent.
	 */
	private static final String MNEMO_SKIP_COUNT = "umc";
	private static final String MNEMO_LTC_INPUT = "sam";
	private static final String MNEMO_LTC_OUTPUT = "lte";
	/**
	 * Read as an int by getFreeSlot and showSlotPanel to learn how many numbered slots the host
	 * offers.
	 */
	private static final String MNEMO_SLOTS = "uns";
	/**
	 * Index 0 is the slot used when the slot count is 0; indices 1 to 5 are the numbered slots,
	 * which showSlotPanel labels 0 to 4 by reading MNEMO_HOSTS[i + 1]. A slot value is empty or
	 * holds an "ip:port" string of a receiver.
	 */
	private static final String[] MNEMO_HOSTS = {"ums", "um0", "um1", "um2", "um3", "um4"};
	/**
	 * Slot chosen by getFreeSlot during startTransmission; null while no slot is held, and update
	 * compares incoming notification names against it.
	 */
	private String hostMnemo = null;
	//////////////////////////////////////////////////////////////////////////
	private static final String PARAM_STOP_HOST = "stop";
	//////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////

	/*
	 * Possible Status of the Connection with the machine
	 */
	private final static int CONNECTION_NONE = 0;
	/**
	 * Results of checkUDPConnection: the slot is empty, holds this panel's udpConnSave, or holds
	 * some other string. connect also returns CONNECTION_SELF, whose value 1 equals
	 * CONNECTION_STATE_CONNECT, so connState reads as connecting until startTransmission sets
	 * RUNNING.
	 */
	private final static int CONNECTION_SELF = 1;
	private final static int CONNECTION_ELSE = 2;

	/*
	 * Different status of the metadata transmission (!= computer connection status)
	 */
	private static final int CONNECTION_STATE_STOPPED = 0;
	/**
	 * Values of connState: STOPPED lets Start be pressed, RUNNING enables the settings and Stop,
	 * DISCONNECT marks a stop in progress or a failed connect. Only RUNNING is public, for callers
	 * comparing getConnState.
	 */
	private static final int CONNECTION_STATE_CONNECT = 1;
	public static final int CONNECTION_STATE_RUNNING = 2;
	private static final int CONNECTION_STATE_DISCONNECT = 3;

	//////////////////////////////////////////////////////////////////////////

	// Used to override the Address-Combo-Box
	private String overridehost = null;
	// Local receive port; replaced by the port of the receive socket
	public int PORT_NUMBER = 5558;

	/**
	 * Five numeric fields parsed from a fixed "hh:mm:ss:ff:ss" layout, used by checkData to tell
	 * whether timecodes keep increasing.
	 */
	private class TimeCode implements Comparable<TimeCode> {

		/**
		 * No range checks: any one- or two-character value that Integer.parseInt accepts is
		 * stored, so "99" minutes is kept as 99.
		 */
		int hours, minutes, seconds, frames, subframes;

		/**
		 * Compares hours, then minutes, seconds, frames and subframes, returning the sign of the
		 * first field that differs. Example: 01:00:00:00:00 against 00:59:59:24:00 returns 1 at
		 * the hours step, although every later field is smaller.
		 */
		public int compareTo(TimeCode o) {
			if (hours > o.hours) {
				return 1;
			} else if (hours < o.hours) {
				return -1;
			}
			if (minutes > o.minutes) {
				return 1;
			} else if (minutes < o.minutes) {
				return -1;
			}
			if (seconds > o.seconds) {
				return 1;
			} else if (seconds < o.seconds) {
				return -1;
			}
			if (frames > o.frames) {
				return 1;
			} else if (frames < o.frames) {
				return -1;
			}
			if (subframes > o.subframes) {
				return 1;
			} else if (subframes < o.subframes) {
				return -1;
			}
			return 0;
		}

		/**
		 * Reads two characters at offsets 0, 3, 6, 9 and 12 and ignores the separator characters
		 * between them without checking them. Example: "10:20:30:12:01" gives 10, 20, 30, 12 and
		 * 1. Non-numeric pairs throw NumberFormatException, which checkData counts as a parse
		 * error; the input must have at least 14 characters, which checkData guarantees by cutting
		 * exactly 14.
		 */
		public TimeCode(String s) throws NumberFormatException {
			hours = Integer.parseInt(s.substring(0, 2));
			minutes = Integer.parseInt(s.substring(3, 5));
			seconds = Integer.parseInt(s.substring(6, 8));
			frames = Integer.parseInt(s.substring(9, 11));
			subframes = Integer.parseInt(s.substring(12, 14));
		}
	}
	/**
	 * Starts at zero, so the first packet is compared against 00:00:00:00:00 and a first packet at
	 * zero counts as an equal timecode.
	 */
	private TimeCode oldTC = new TimeCode("00:00:00:00:00");
	/**
	 * Session counters shown in the status bar; totalpackets counts every packet passed to
	 * checkData and all four are reset by the Reset button.
	 */
	private int parseerrors = 0, equalerrors = 0, ordererrors = 0, totalpackets = 0;
	/**
	 * Written by the start/stop handlers, connect, disconnect and the foreign disconnect methods,
	 * and read by enableControls and getConnState.
	 */
	private int connState = CONNECTION_STATE_STOPPED;
	private String host = "";
	/**
	 * record tells whether the button currently shows pause, i.e. a log is open; append is set
	 * true by pause and false by stop, and decides whether the next openMetadataLog appends
	 * without asking.
	 */
	private boolean record = false, append = false;
	/**
	 * Open log stream, null when not recording; the receive thread writes to it and
	 * stopMetadataLog closes it, both inside a synchronized block on marker.
	 */
	private OutputStream out = null;
	private StateUpdate su = null;
	private HashMap<String, JComponent> updateMap;
	/**
	 * True while updateComponents pushes host values into the controls, so that their listeners do
	 * not send those values straight back through commitOrder.
	 */
	private boolean setFromOutside = false;
	/**
	 * The "localIp:port" string written into the slot by startTransmission; checkUDPConnection
	 * compares slot values against it to recognise this panel's own slot.
	 */
	private String udpConnSave = "";
	private ImageIcon warning_Icon, iconSlotFree, iconSlotOccupied, iconSlotUsed;
	/**
	 * Status text saved when the foreign takeover warning replaces it, restored by
	 * removeForeignDisconnect.
	 */
	private String saveStateLabelText = "";
	/**
	 * Loop flag of receiveUntilError; that method sets it false when it starts and quit sets it
	 * true.
	 */
	private boolean done = false;
	private DatagramSocket ds = null;
	private Thread receiveThread;
	/**
	 * Holds a pending marker and also serves as the lock for every write to and close of out.
	 */
	private final MetadataMarker marker = new MetadataMarker();

	/**
	 * Constructor without History und Browser
	 *
	 */
	public UdpMetadataPanel() {
		// Browser and history can be supplied later through setBrowser and setHistory;
		// getLocalHostAddress reads the browser when Start is pressed.
		this(null, null);
	}

	/**
	 * Constructor with History und Browser
	 *
	 */
	public UdpMetadataPanel(BettyBrowser browser, BettyHistory history) {
		// Must run first, since every following line uses components it creates.
		initComponents();
		this.warning_Icon = Cicon.SeverityWarning.getIcon();
		iconSlotFree = new ImageIcon(this.getClass().getResource("/zennotra/tb2gui/icons/slot-free.png"));
		iconSlotUsed = new ImageIcon(this.getClass().getResource("/zennotra/tb2gui/icons/slot-used.png"));
		iconSlotOccupied = new ImageIcon(this.getClass().getResource("/zennotra/tb2gui/icons/slot-occupied.png"));
		// The map must exist before addParamsToUpdate and updateComponents iterate over it.
		fillMnemoControlMap();

		// The receive thread starts at construction, before any transmission, so the socket is
		// bound and PORT_NUMBER holds its real port by the time Start builds the "ip:port" string.
		receiveThread = new Thread(new Runnable() {
			public void run() {
				receiveUntilError();
			}
		}, "UDPReceiveUntilErrorThread");
		receiveThread.start();

		addressComboBox.setBrowser(browser);
		addressComboBox.setHistory(history);
		addressComboBox.repaint();

		fileSelector.setFileHistoryType("[udpmetahistory]");
		fileSelector.setExtensions(new String[]{DEFAULT_EXTENSION_TXT, DEFAULT_EXTENSION_LOG, DEFAULT_EXTENSION_BIN});

		// With connState STOPPED this disables the settings and enables Start only if a target
		// host is available.
		enableControls();
	}

	/**
	 * Binds each parameter key to the control that shows it; updateComponents sets a combo's index
	 * or a spinner's value from the key's int parameter.
	 */
	private void fillMnemoControlMap() {
		updateMap = new HashMap<String, JComponent>();
		updateMap.put(MNEMO_SKIP_COUNT, jSpinnerSkippedPakets);
		updateMap.put(MNEMO_LTC_INPUT, jComboBoxInMode);
		updateMap.put(MNEMO_LTC_OUTPUT, jComboBoxOutMode);
	}

	/**
	 * Case-insensitive lookup in MNEMO_HOSTS; for example "UM2" matches "um2".
	 */
	private boolean isHostMnemo(String mnemo) {
		for (String hostmnemo : MNEMO_HOSTS) {
			if (hostmnemo.equalsIgnoreCase(mnemo)) {
				// Found a Host Mnemo:
				return true;
			}
		}
		// Not a host mnemo:
		return false;
	}

	/**
	 * Posts the setParam call to the event thread; the null test runs when the task executes,
	 * because quitStateUpdate may have cleared the StateUpdate in between. The control listeners
	 * call this only while setFromOutside is false.
	 */
	private synchronized void commitOrder(final String mnemo, final Object param) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (su != null) {
					su.setParam(mnemo, param);
				}
			}
		});
	}

	/**
	 * Registers every slot mnemo with PARAM_STOP_HOST, the slot count and the control mnemos
	 * before startStateUpdate runs in connect, so that getFreeSlot and updateComponents have these
	 * parameters to read.
	 */
	private void addParamsToUpdate() {
		if (su != null) {
			// Add all slots to Update:
			for (String mnemo : MNEMO_HOSTS) {
				su.addParameter(mnemo, 2, PARAM_STOP_HOST);
				su.addToUpdate(mnemo);
			}

			su.addParameter(MNEMO_SLOTS, 0, 0);
			su.addToUpdate(MNEMO_SLOTS);

			// Steuer-Mnemos dem "Update" hinzufuegen
			for (String mnemo : updateMap.keySet()) {
				su.addParameter(mnemo, 0);
				su.addToUpdate(mnemo);
			}
			su.addParameter(MNEMO_SKIP_MODE, 0);
			su.addToUpdate(MNEMO_SKIP_MODE);
		}
	}

	/**
	 * Once a slot is chosen, stops watching the slot count and every slot except hostMnemo, so
	 * update afterwards only sees changes of this panel's own slot.
	 */
	private void removeUnnecessaryFromUpdate() {
		su.removeFromUpdate(MNEMO_SLOTS);

		// Add only the hostMnemo to update:
		for (String mnemo : MNEMO_HOSTS) {
			su.removeFromUpdate(mnemo);
		}
		if (hostMnemo != null) {
			su.addToUpdate(hostMnemo);
		}
	}

	/**
	 * True only when a StateUpdate exists and its codebase equals ip ignoring case; connect then
	 * reuses it instead of creating a new one.
	 */
	private boolean checkHostConnected(String ip) {
		if (su == null) {
			return false;
		}
		if (su.getCodebase().equalsIgnoreCase(ip)) {
			return true;
		}
		return false;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	//GEN-BEGIN:initComponents
	private void initComponents() {java.awt.GridBagConstraints gridBagConstraints;

	// The panel uses a BorderLayout with jPanelMain in the centre, holding metadata, settings,
	// host and recorder sections in a grid, and jPanelStatus at the bottom.
	jPanelMain = new JPanel();
	jPanelMetadata = new JPanel();
	jMetaTextField = new JTextField();
	jLabel2 = new JLabel();
	jSeparatorConfiguration = new JSeparator();
	jPanelConfiguration = new JPanel();
	jComboBoxSkipMode = new JComboBox<String>();
	jLabelSkipMode = new JLabel();
	jSpinnerSkippedPakets = new JSpinner();
	jLabelSkippedPakets = new JLabel();
	jComboBoxInMode = new JComboBox<String>();
	jLabelInMode = new JLabel();
	jComboBoxOutMode = new JComboBox<String>();
	jLabelOutMode = new JLabel();
	jPanelHost = new JPanel();
	slotPanel = new JPanel();
	overrideHostLabel = new JLabel();
	addressComboBox = new AddressComboBox();
	jStartStopButton = new JButton();
	jPanelRecord = new JPanel();
	jPanelRecordFile = new JPanel();
	fileSelector = new FileSelector();
	jLabelSeparator = new JLabel();
	jButtonRecordPause = new JButton();
	jButtonStop = new JButton();
	jPanelRecordMarker = new JPanel();
	markerLabel = new JLabel();
	markerTextfield = new JTextField();
	markerClearBtn = new JButton();
	markerSeparator = new JLabel();
	markerAddBtn = new JButton();
	jPanelStatus = new JPanel();
	jStatusLabel = new JLabel();
	jPanelStatistics = new JPanel();
	jTotalLabel = new JLabel();
	jParseErrorLabel = new JLabel();
	jEqualErrorLabel = new JLabel();
	jOrderErrorLabel = new JLabel();
	jErrorResetButton = new JButton();

	setLayout(new java.awt.BorderLayout());

	jPanelMain.setLayout(new java.awt.GridBagLayout());

	jPanelMetadata.setLayout(new java.awt.GridBagLayout());

	jMetaTextField.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(51, 51, 51), 2), javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1)));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	jPanelMetadata.add(jMetaTextField, gridBagConstraints);

	jLabel2.setText("Metadata");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
	jPanelMetadata.add(jLabel2, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	jPanelMain.add(jPanelMetadata, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	jPanelMain.add(jSeparatorConfiguration, gridBagConstraints);

	jPanelConfiguration.setBorder(javax.swing.BorderFactory.createTitledBorder("Settings"));
	jPanelConfiguration.setLayout(new java.awt.GridBagLayout());

	// Index 0 maps to skip mode 0 and index 1 to mode 2 through getSkipMode and setSkipMode.
	jComboBoxSkipMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"Don't skip", "Skip by counting" }));
	jComboBoxSkipMode.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent evt) {
			jComboBoxSkipModeItemStateChanged(evt);
		}
	});
	jComboBoxSkipMode.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jComboBoxSkipModeActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jComboBoxSkipMode, gridBagConstraints);

	jLabelSkipMode.setText("Skip Mode");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jLabelSkipMode, gridBagConstraints);

	// Starts disabled; enableControls enables it only while RUNNING and while the skip mode is 2.
	jSpinnerSkippedPakets.setEnabled(false);
	jSpinnerSkippedPakets.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent evt) {
			jSpinnerSkippedPaketsStateChanged(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jSpinnerSkippedPakets, gridBagConstraints);

	jLabelSkippedPakets.setText("Skipped Packets");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jLabelSkippedPakets, gridBagConstraints);

	// The selected index, not the text, is sent as the LTC input value and set back from the host
	// by updateComponents.
	jComboBoxInMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"LTC Auto-Select)", "LTC Local", "LTC Backplane"}));
	jComboBoxInMode.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jComboBoxInModeActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jComboBoxInMode, gridBagConstraints);

	jLabelInMode.setText("Input Mode");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jLabelInMode, gridBagConstraints);

	// As with the input mode, the selected index is the value exchanged with the host.
	jComboBoxOutMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"Direct Loop-Through", "Delayed", "Internal Generated"}));
	jComboBoxOutMode.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jComboBoxOutModeActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jComboBoxOutMode, gridBagConstraints);

	jLabelOutMode.setText("Output Mode");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	jPanelConfiguration.add(jLabelOutMode, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridheight = 2;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	jPanelMain.add(jPanelConfiguration, gridBagConstraints);

	jPanelHost.setBorder(javax.swing.BorderFactory.createTitledBorder("Host"));
	jPanelHost.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));

	// Filled by showSlotPanel with one icon per numbered slot and emptied by hideSlotPanel.
	slotPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 0));
	jPanelHost.add(slotPanel);

	jPanelHost.add(overrideHostLabel);

	addressComboBox.setRequestFocusEnabled(true);
	addressComboBox.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			addressComboBoxPropertyChange(evt);
		}
	});
	jPanelHost.add(addressComboBox);

	jStartStopButton.setText("Start");
	jStartStopButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
	jStartStopButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jStartStopButtonActionPerformed(evt);
		}
	});
	jPanelHost.add(jStartStopButton);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	jPanelMain.add(jPanelHost, gridBagConstraints);

	jPanelRecord.setBorder(javax.swing.BorderFactory.createTitledBorder("Recorder"));
	jPanelRecord.setLayout(new java.awt.GridBagLayout());

	jPanelRecordFile.setLayout(new javax.swing.BoxLayout(jPanelRecordFile, javax.swing.BoxLayout.LINE_AXIS));

	fileSelector.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 22));
	fileSelector.setPathHistoryType("udpmetadata");
	fileSelector.setPreferredSize(new java.awt.Dimension(100, 22));
	jPanelRecordFile.add(fileSelector);

	jLabelSeparator.setText("     ");
	jPanelRecordFile.add(jLabelSeparator);

	jButtonRecordPause.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/media-record.png"))); // NOI18N
	jButtonRecordPause.setMaximumSize(new java.awt.Dimension(22, 22));
	jButtonRecordPause.setMinimumSize(new java.awt.Dimension(22, 22));
	jButtonRecordPause.setPreferredSize(new java.awt.Dimension(22, 22));
	jButtonRecordPause.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jButtonRecordPauseActionPerformed(evt);
		}
	});
	jPanelRecordFile.add(jButtonRecordPause);

	jButtonStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/media-playback-stop.png"))); // NOI18N
	// Stays disabled until openMetadataLog succeeds; stopMetadataLog sets it from the append flag.
	jButtonStop.setEnabled(false);
	jButtonStop.setFocusPainted(false);
	jButtonStop.setMargin(new java.awt.Insets(2, 2, 2, 2));
	jButtonStop.setMaximumSize(new java.awt.Dimension(22, 22));
	jButtonStop.setMinimumSize(new java.awt.Dimension(22, 22));
	jButtonStop.setPreferredSize(new java.awt.Dimension(22, 22));
	jButtonStop.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jButtonStopActionPerformed(evt);
		}
	});
	jPanelRecordFile.add(jButtonStop);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
	jPanelRecord.add(jPanelRecordFile, gridBagConstraints);

	jPanelRecordMarker.setLayout(new javax.swing.BoxLayout(jPanelRecordMarker, javax.swing.BoxLayout.LINE_AXIS));

	markerLabel.setText("Marker");
	jPanelRecordMarker.add(markerLabel);

	markerTextfield.setToolTipText("Enter Marker Text");
	jPanelRecordMarker.add(markerTextfield);

	markerClearBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/edit-clear.png"))); // NOI18N
	markerClearBtn.setToolTipText("Clear Marker Text");
	markerClearBtn.setMaximumSize(new java.awt.Dimension(22, 22));
	markerClearBtn.setMinimumSize(new java.awt.Dimension(22, 22));
	markerClearBtn.setPreferredSize(new java.awt.Dimension(22, 22));
	markerClearBtn.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			markerClearBtnActionPerformed(evt);
		}
	});
	jPanelRecordMarker.add(markerClearBtn);

	markerSeparator.setText("     ");
	jPanelRecordMarker.add(markerSeparator);

	markerAddBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
	markerAddBtn.setToolTipText("Insert Marker Text");
	markerAddBtn.setMaximumSize(new java.awt.Dimension(22, 22));
	markerAddBtn.setMinimumSize(new java.awt.Dimension(22, 22));
	markerAddBtn.setPreferredSize(new java.awt.Dimension(22, 22));
	markerAddBtn.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			markerAddBtnActionPerformed(evt);
		}
	});
	jPanelRecordMarker.add(markerAddBtn);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
	jPanelRecord.add(jPanelRecordMarker, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	jPanelMain.add(jPanelRecord, gridBagConstraints);

	add(jPanelMain, java.awt.BorderLayout.CENTER);

	jPanelStatus.setMaximumSize(new java.awt.Dimension(32768, 100));
	jPanelStatus.setMinimumSize(new java.awt.Dimension(100, 100));
	jPanelStatus.setLayout(new java.awt.GridBagLayout());

	jStatusLabel.setText(" ");
	jStatusLabel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
	jStatusLabel.setMaximumSize(new java.awt.Dimension(7, 21));
	jStatusLabel.setMinimumSize(new java.awt.Dimension(7, 21));
	jStatusLabel.setPreferredSize(new java.awt.Dimension(7, 21));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	jPanelStatus.add(jStatusLabel, gridBagConstraints);

	jPanelStatistics.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
	jPanelStatistics.setMaximumSize(new java.awt.Dimension(32767, 21));
	jPanelStatistics.setMinimumSize(new java.awt.Dimension(225, 21));
	jPanelStatistics.setPreferredSize(new java.awt.Dimension(225, 21));
	jPanelStatistics.setRequestFocusEnabled(false);
	jPanelStatistics.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 2));

	// Initial texts of the statistics labels; checkData replaces them with its own wording once
	// counts grow.
	jTotalLabel.setText("0 total");
	jPanelStatistics.add(jTotalLabel);

	jParseErrorLabel.setText("0 wrong");
	jPanelStatistics.add(jParseErrorLabel);

	jEqualErrorLabel.setText("0 equal");
	jPanelStatistics.add(jEqualErrorLabel);

	jOrderErrorLabel.setText("0 negative");
	jPanelStatistics.add(jOrderErrorLabel);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	jPanelStatus.add(jPanelStatistics, gridBagConstraints);

	jErrorResetButton.setText("Reset");
	jErrorResetButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
	jErrorResetButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			jErrorResetButtonActionPerformed(evt);
		}
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
	jPanelStatus.add(jErrorResetButton, gridBagConstraints);

	add(jPanelStatus, java.awt.BorderLayout.SOUTH);

	}
	//GEN-END:initComponents

	//GEN-FIRST:event_jErrorResetButtonActionPerformed
	private void jErrorResetButtonActionPerformed(ActionEvent evt) {
		// Only the counters and labels are reset; oldTC is kept, so the next packet is still
		// compared with the last timecode seen.
		parseerrors = 0;
		equalerrors = 0;
		ordererrors = 0;
		totalpackets = 0;
		jTotalLabel.setText("0 total");
		jParseErrorLabel.setText("0 wrong");
		jEqualErrorLabel.setText("0 equal");
		jOrderErrorLabel.setText("0 negative");
	}
	//GEN-LAST:event_jErrorResetButtonActionPerformed

	//GEN-FIRST:event_jStartStopButtonActionPerformed
	private void jStartStopButtonActionPerformed(ActionEvent evt) {
		// The button is disabled first so a second click cannot queue another start;
		// startTransmission then runs as a later event on the event thread, its exceptions are
		// logged, and enableControls re-evaluates the buttons in either case.
		if (connState == CONNECTION_STATE_STOPPED) {
			jStartStopButton.setEnabled(false);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						startTransmission();
					}catch (SocketException ex) {
						Logger.getLogger(UdpMetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
					} catch (UnknownHostException ex) {
						Logger.getLogger(UdpMetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
					}
					enableControls();
				}
			});
		} else if (connState == CONNECTION_STATE_RUNNING) {
			// DISCONNECT is set before the stop is queued, so a click arriving meanwhile matches
			// neither branch and is ignored, as are clicks in any state other than STOPPED and
			// RUNNING.
			jStartStopButton.setEnabled(false);
			connState = CONNECTION_STATE_DISCONNECT;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					stopTransmission();
					enableControls();
				}
			});
		}
	}
	//GEN-LAST:event_jStartStopButtonActionPerformed

	//GEN-FIRST:event_jButtonStopActionPerformed
	private void jButtonStopActionPerformed(ActionEvent evt) {
		// append is cleared so that the next recording asks again about an existing file, and
		// stopMetadataLog then re-enables the file selector and disables this button.
		try {
			setRecordButton(false);

			append = false;
			stopMetadataLog();
		} catch (IOException ex) {
			Logger.getLogger(UdpMetadataPanel.class.getName()).log(Level.WARNING, null, ex);
		}
	}
	//GEN-LAST:event_jButtonStopActionPerformed

	//GEN-FIRST:event_jButtonRecordPauseActionPerformed
	private void jButtonRecordPauseActionPerformed(ActionEvent evt) {
		// When not recording, tries to open the selected file; a missing file or
		// FileNotFoundException opens the chooser and a second attempt follows. When recording,
		// the click pauses: the log is closed but append stays true so the next click continues
		// the same file.
		try {
			if (!record) {
				try {
					// New try to open log, append if append:
					openMetadataLog(fileSelector.getFile(), append);
					// Success, so show the pause button once a log is open
					setRecordButton(out != null);
					return;
				} catch (FileNotFoundException fnfe) {
					// No File selected. Open "Chose File"
					fileSelector.chooseFile();
				} catch (NullPointerException ex) {
					// No File selected. Open "Chose File"
					fileSelector.chooseFile();
				}
				// Second attempt after the chooser; a FileNotFoundException here reaches the outer
				// handler, which shows the invalid file dialog and resets the button.
				openMetadataLog(fileSelector.getFile(), append);
				setRecordButton(out != null);
				// The chosen path is applied to the selector only on this second route.
				fileSelector.applyPathSelection();
			} else {
				// Setting append before stopMetadataLog keeps the Stop button enabled and the file
				// selector disabled while paused.
				append = true;
				setRecordButton(false);
				stopMetadataLog();
			}
		} catch (FileNotFoundException fnfe) {
			// No File selected:
			JOptionPane.showMessageDialog(this, "No valid file selected!", "Invalid file", JOptionPane.ERROR_MESSAGE);
			setRecordButton(false);
		} catch (IOException ex) {
			Logger.getLogger(UdpMetadataPanel.class.getName()).log(Level.WARNING, null, ex);
		}
	}
	//GEN-LAST:event_jButtonRecordPauseActionPerformed

	//GEN-FIRST:event_addressComboBoxPropertyChange
	private void addressComboBoxPropertyChange(PropertyChangeEvent evt) {
		// Only a property named "color", compared ignoring case, re-evaluates the buttons.
		if (evt.getPropertyName().equalsIgnoreCase("color")) {
			enableControls();
		}
	}
	//GEN-LAST:event_addressComboBoxPropertyChange

	//GEN-FIRST:event_jComboBoxSkipModeActionPerformed
	private void jComboBoxSkipModeActionPerformed(ActionEvent evt) {
		// Sends the mode value (0 or 2) from getSkipMode, not the combo index.
		if (!setFromOutside) {
			commitOrder(MNEMO_SKIP_MODE, getSkipMode());
		}
	}
	//GEN-LAST:event_jComboBoxSkipModeActionPerformed

	//GEN-FIRST:event_jSpinnerSkippedPaketsStateChanged
	private void jSpinnerSkippedPaketsStateChanged(ChangeEvent evt) {
		if (!setFromOutside) {
			// The spinner holds an Integer, which is cast before it is committed.
			commitOrder(MNEMO_SKIP_COUNT, (Integer) jSpinnerSkippedPakets.getValue());
		}
	}
	//GEN-LAST:event_jSpinnerSkippedPaketsStateChanged

	//GEN-FIRST:event_jComboBoxInModeActionPerformed
	private void jComboBoxInModeActionPerformed(ActionEvent evt) {
		if (!setFromOutside) {
			commitOrder(MNEMO_LTC_INPUT, jComboBoxInMode.getSelectedIndex());
		}
	}
	//GEN-LAST:event_jComboBoxInModeActionPerformed

	//GEN-FIRST:event_jComboBoxOutModeActionPerformed
	private void jComboBoxOutModeActionPerformed(ActionEvent evt) {
		if (!setFromOutside) {
			commitOrder(MNEMO_LTC_OUTPUT, jComboBoxOutMode.getSelectedIndex());
		}
	}
	//GEN-LAST:event_jComboBoxOutModeActionPerformed

	//GEN-FIRST:event_jComboBoxSkipModeItemStateChanged
	private void jComboBoxSkipModeItemStateChanged(ItemEvent evt) {
		// The spinner's enabled state depends on getSkipMode() == 2, so every item change
		// re-evaluates it.
		enableControls();
	}
	//GEN-LAST:event_jComboBoxSkipModeItemStateChanged

	//GEN-FIRST:event_markerAddBtnActionPerformed
	private void markerAddBtnActionPerformed(ActionEvent evt) {
		// Hands the marker to the receive thread under the marker lock: the controls stay disabled
		// until the receive loop writes the marker before the next packet and calls resetMarker.
		synchronized (marker) {
			markerAddBtn.setEnabled(false);
			markerTextfield.setEnabled(false);
			markerClearBtn.setEnabled(false);

			marker.text = markerTextfield.getText();
			marker.valid = !marker.text.isEmpty();
		}
	}
	//GEN-LAST:event_markerAddBtnActionPerformed

	//GEN-FIRST:event_markerClearBtnActionPerformed
	private void markerClearBtnActionPerformed(ActionEvent evt) {
		// Clears only the text field; a marker already handed over stays pending.
		markerTextfield.setText("");
	}
	//GEN-LAST:event_markerClearBtnActionPerformed

	private void resetMarker() {
		// Called by the receive thread while holding the marker lock; the marker is consumed even
		// when no log is open.
		marker.valid = false;
		markerAddBtn.setEnabled(true);
		markerTextfield.setEnabled(true);
		markerClearBtn.setEnabled(true);
	}

	/**
	 * @return true if a non empty override host is set
	 */
	private boolean hasOverrideHost() {
		// An override wins only when it is non-null and non-empty.
		return overridehost != null && !overridehost.isEmpty();
	}

	/**
	 * Returns the override host if set, otherwise the combo selection, and null when the chosen
	 * value is null or empty.
	 */
	private String getTargetHost() {
		String result;
		if (hasOverrideHost()) {
			result = overridehost;
		} else {
			result = addressComboBox.getSelectedItem();
		}
		if ((result != null) && (!result.equals(""))) {
			return result;
		}
		return null;
	}

	private void startTransmission() throws SocketException, UnknownHostException {
		host = getTargetHost();
		addressComboBox.setEnabled(false);
		if (!hasOverrideHost()) {
			// Only hosts chosen in the combo box are added to the history.
			addressComboBox.getHistory().addIP(host);
		}

		String start = getLocalHostAddress(host) + ":" + PORT_NUMBER;
		// Kept so that later slot values can be recognised as this panel's own by
		// checkUDPConnection.
		udpConnSave = start;

		// First wait for connection:
		connState = CONNECTION_SELF;

		/** 
		 * Wait until the state update is connected <br>
		 * tries about 5 sec. 
		 */
		connState = connect(host);

		// Abort if state is disconnect
		if (connState == CONNECTION_STATE_DISCONNECT) {
			// On timeout disconnect restores the start UI and quits the StateUpdate, and its
			// STOPPED result becomes the new state.
			connState = disconnect();
			return;
		}

		// Get free slot: Send GET commands:
		su.sendCommand("[?" + MNEMO_SLOTS + "]");
		// Queries the slot count and every slot mnemo so their values can arrive before
		// getFreeSlot reads them.
		for (String mnemo : MNEMO_HOSTS) {
			su.sendCommand("[?" + mnemo + "]");
		}

		/** 
		 * Give the first params 1 sec. to arrive
		 */
		try {
			// A fixed one-second wait; nothing checks that the replies actually arrived.
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			System.err.println("InterruptedException while waiting for first update in startTransmission.");
		}

		hostMnemo = getFreeSlot();

		// With no usable slot, the slot icons are still shown so the user sees which slots are
		// taken, then the connection is dropped.
		if (null == hostMnemo) {
			// No free slot found: Abort:
			showSlotPanel();
			connState = disconnect();
			return;
		}

		// else write port into Mnemo:
		removeUnnecessaryFromUpdate();

		// Start Host by setting params:
		su.setParam(hostMnemo, start);

		// Only after the slot is written does the state become RUNNING, which enables the
		// settings; updateComponents then loads the host's current values into them.
		connState = CONNECTION_STATE_RUNNING;
		showSlotPanel();
		updateComponents();
		jStartStopButton.setText("Stop");
		enableControls();
	}

	// Tries about 5 sec. to connect to host.
	private int connect(String host) {
		// Reuses a StateUpdate already connected to this host; otherwise creates one, registers
		// this observer and all parameters before startStateUpdate, and polls isConnected every
		// 100 ms. The integer division makes the timeout fire at 6 s: 5999 ms gives 5, which is
		// not above 5, while 6000 ms gives 6.
		if (!checkHostConnected(host)) {
			su = new StateUpdate(host);
			su.addObserver(this);
			addParamsToUpdate();
			su.startStateUpdate();

			long connTime = System.currentTimeMillis();
			while (!su.isConnected()) {
				try {
					if (((System.currentTimeMillis() - connTime) / 1000) > 5) {
						// Give up and disconnect
						System.err.println("TimeOut while trying to connect with StateUpdate in startTransmission");
						return CONNECTION_STATE_DISCONNECT;
					}
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					System.err.println("InterruptedException while trying to connect with StateUpdate in startTransmission");
					return CONNECTION_STATE_DISCONNECT;
				}
			}
		}
		// Success result, later replaced by RUNNING in startTransmission.
		return CONNECTION_SELF;
	}

	/**
	 * With a slot count of 0 only MNEMO_HOSTS[0] is considered, and it is returned when
	 * maybeAskToReplace allows it. With a positive count, index 0 is skipped and indices 1 to the
	 * count are checked in order, returning the first not held by another receiver. Example: count
	 * 2, um0 held by another receiver, um1 empty gives "um1". A negative count returns null.
	 */
	private String getFreeSlot() {

		int slots = su.getIntParam(MNEMO_SLOTS);

		// Iterate over slot mnemos. THe first one is preferred:
		int i = 0;
		for (String mnemo : MNEMO_HOSTS) {

			/**
			 * If there are no Slots, but first slot(ums) is free or already
			 * used,(depends on maybeAskToReplace) so use it.
			 */
			if ((i == 0) && (slots == 0)) {
				if (maybeAskToReplace(mnemo)) {
					return mnemo;
				} else {
					return null;
				}
			}
			/**
			 * Check the available slots and use the first free one.
			 */
			if ((i > 0) && (slots > 0) && (i <= slots)) {
				int slot = i - 1;

				// If it is free, use it:
				if (isFreeSlot(mnemo)) {
					return mnemo;
				}
			}
			i++; // Count mnemo indices
		}
		// Give up: No free slot:
		return null;
	}

	/**
	 * Checks the slot against udpConnSave.
	 *
	 * @param mnemo slot, e.g. ums, um0
	 * @return True if free, else false.
	 */
	private boolean isFreeSlot(String mnemo) {
		/**
		 * A slot counts as free unless another receiver uses it.
		 */
		return CONNECTION_ELSE != checkUDPConnection(su.getStringParam(mnemo));
	}

	/**
	 * Asks if should replace host in slot, if udpConnSave is not in mnemo.
	 *
	 * @param mnemo slot
	 * @return true if no udpConnSave in slot or if user says ok to replace.
	 */
	private boolean maybeAskToReplace(String mnemo) {
		// Only a slot held by another receiver triggers the question; any answer other than No,
		// including closing the dialog, allows the takeover.
		switch (checkUDPConnection(su.getStringParam(mnemo))) {
			case CONNECTION_ELSE: {
				int yesNo = JOptionPane.showConfirmDialog(this,
						"This will cause another UDP Metadata Viewer (" + su.getStringParam(mnemo) + ") "
						+ "to loose Metadata."
						+ "\n'Yes' to continue."
						+ "\n'No' to abort.",
						"Possible Metadata loss",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (yesNo == JOptionPane.NO_OPTION) {
					return false;
				} else {
					return true;
				}
			}

			default:
				return true;
		}
	}

	/**
	 * Callers store the returned STOPPED in connState; enableControls here still sees the previous
	 * state, and the start/stop handlers call enableControls again afterwards.
	 */
	private int disconnect() {
		addressComboBox.setEnabled(true);
		jStartStopButton.setText("Start");
		enableControls();
		quitStateUpdate();

		return CONNECTION_STATE_STOPPED;
	}

	private void stopTransmission() {

		// Writes the stop value into the held slot and waits one second before the StateUpdate is
		// quit by disconnect, then forgets the slot.
		if ((hostMnemo != null) && (su != null)) {
			su.setParam(hostMnemo, PARAM_STOP_HOST);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Logger.getLogger(UdpMetadataPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			hostMnemo = null;
		}
		connState = disconnect();
		// Removes the slot icons added by showSlotPanel.
		hideSlotPanel();
	}

	/**
	 * An existing unwritable file raises IOException. An existing file with append false asks: Yes
	 * overwrites, No appends, Cancel returns with out unchanged. A new file is created; on success
	 * the selector is disabled and Stop enabled.
	 */
	private void openMetadataLog(File file, boolean append) throws IOException, FileNotFoundException {
		boolean doAppend = append;
		if (file.exists()) {
			if (!file.canWrite()) {
				throw new IOException("Can not write file!");
			}
			if (!append) {
				// ask if append or overwrite file (if not append)
				int ret = JOptionPane.showConfirmDialog(this, "File already exists! Overwrite (YES)? Append (NO)?", "File exists!", JOptionPane.YES_NO_CANCEL_OPTION);
				// Cancel returns without opening a stream, so out stays null and the caller leaves
				// the record state off.
				if (ret == JOptionPane.CANCEL_OPTION) {
					return;
				}
				doAppend = (ret == JOptionPane.NO_OPTION);
			}
		}
		// doAppend false truncates an existing file.
		out = new BufferedOutputStream(new FileOutputStream(file, doAppend));
		fileSelector.setEnabled(false);
		jButtonStop.setEnabled(true);
	}

	/**
	 * The UI follows append: after a pause the Stop button stays enabled and the selector
	 * disabled, after a stop the reverse. Flushing and closing under the marker lock keeps the
	 * receive loop from writing to a closed stream; with no open stream only the UI changes.
	 */
	private void stopMetadataLog() throws IOException {
		/*
		 * Keep record flag if append=true
		 */
		fileSelector.setEnabled(!append);
		jButtonStop.setEnabled(append);
		synchronized (marker) {
			if (out == null) {
				return;
			}
			out.flush();
			out.close();
			out = null;
		}
	}

	private void toggleRecordButton() {
		setRecordButton(!record);
	}

	/**
	 * record true shows the pause icon, meaning the next click pauses; false shows the record
	 * icon.
	 */
	private void setRecordButton(boolean record) {
		// after the corresponding state operation was performed (!)
		String path = record ? "/wellerix/icons/media-playback-pause.png" : "/wellerix/icons/media-record.png";
		this.record = record;
		jButtonRecordPause.setIcon(new ImageIcon(this.getClass().getResource(path)));
	}

	/**
	 * Pushes host values into the controls with setFromOutside set, so their listeners do not
	 * commit them back; a skip mode value of 2 selects index 1 and any other value index 0.
	 */
	private synchronized void updateComponents() {
		if (su == null) {
			return;
		}
		setFromOutside = true;

		for (String mnemo : updateMap.keySet()) {
			JComponent jc = updateMap.get(mnemo);
			if (jc instanceof JComboBox) {
				((JComboBox) jc).setSelectedIndex(su.getIntParam(mnemo));
			}
			if (jc instanceof JSpinner) {
				((JSpinner) jc).setValue(su.getIntParam(mnemo));
			}
		}
		setSkipMode(su.getIntParam(MNEMO_SKIP_MODE));
		setFromOutside = false;
	}

	/**
	 * Check if udp-connection-string equals udpConnSave.
	 *
	 * @param newVal the udp-connection-string of a slot
	 * @return CONNECTION_NONE if empty.<br>
	 * CONNECTION_SELF if udpConnSave amatch<br>
	 * CONNECTION_ELSE if udpConnSave no match
	 */
	private int checkUDPConnection(String newVal) {
		if (newVal.isEmpty()) {
			return CONNECTION_NONE;
		}
		if (newVal.equals(udpConnSave)) {
			return CONNECTION_SELF;
		} else {
			return CONNECTION_ELSE;
		}
	}

	/**
	 * Will disconnect running udp-receive process.
	 */
	private synchronized void applyForeignDisconnect() {
		// Acts only while RUNNING: shows the warning icon, saves the current status text, reports
		// the new slot value and disconnects locally without writing the stop value, so the other
		// receiver keeps the slot.
		if (connState == CONNECTION_STATE_RUNNING) {
			connState = CONNECTION_STATE_DISCONNECT;
			jStatusLabel.setIcon(warning_Icon);
			saveStateLabelText = jStatusLabel.getText();
			jStatusLabel.setText("Receiving no more data. New receiver: " + su.getStringParam(hostMnemo));
			connState = disconnect();
		}
	}

	/**
	 * Will enable start button.<br>
	 * Removes warning.
	 */
	private void removeForeignDisconnect(int connection) {
		// Clears a foreign takeover warning if one is shown and restores the saved status text. A
		// slot now empty returns the UI to the stopped state; a slot holding this panel's own
		// string shows the running UI again.
		if (jStatusLabel.getIcon() != null) {
			jStatusLabel.setIcon(null);
			if (!saveStateLabelText.isEmpty()) {
				jStatusLabel.setText(saveStateLabelText);
			} else {
				jStatusLabel.setText("");
			}
			saveStateLabelText = "";
		}
		if(connection==CONNECTION_NONE){
			addressComboBox.setEnabled(true);
			jStartStopButton.setText("Start");
			connState=CONNECTION_STATE_STOPPED;
		}
		if(connection==CONNECTION_SELF){
			addressComboBox.setEnabled(false);
			jStartStopButton.setText("Stop");
		}
		enableControls();
	}

	private void enableControls() {
		// Enable state depends on connstate
		jComboBoxInMode.setEnabled(connState == CONNECTION_STATE_RUNNING);
		jComboBoxOutMode.setEnabled(connState == CONNECTION_STATE_RUNNING);
		jComboBoxSkipMode.setEnabled(connState == CONNECTION_STATE_RUNNING);
		jSpinnerSkippedPakets.setEnabled((connState == CONNECTION_STATE_RUNNING) && (getSkipMode() == 2));

		// Enable StartStop Button when connstate is RUNNING. OR
		// when connstate is STOPPED and there is either a host in browser or in hostOverride
		jStartStopButton.setEnabled(connState == CONNECTION_STATE_RUNNING
				|| (connState == CONNECTION_STATE_STOPPED
				&& (getTargetHost() != null || addressComboBox.hasValidIp())));
	}

	/**
	 * Converts combobox index to mode int
	 *
	 * @return 0 (don't skip) or 2 (skip by counting)
	 */
	private int getSkipMode() {
		// Index 1 gives mode 2; index 0 and any other index, including -1 for no selection, give
		// 0.
		switch (jComboBoxSkipMode.getSelectedIndex()) {
			case 1:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Converts mode int to combobox index
	 *
	 * @param mode (input)
	 */
	private void setSkipMode(int mode) {
		// Mode 2 selects index 1; every other value selects index 0.
		switch (mode) {
			case 2:
				jComboBoxSkipMode.setSelectedIndex(1);
				break;
			default:
				jComboBoxSkipMode.setSelectedIndex(0);
		}
	}

	/**
	 * Does not remove earlier labels; hideSlotPanel does that. The count is capped at the number
	 * of numbered slots, so a count of 8 shows 5 icons for MNEMO_HOSTS[1] to MNEMO_HOSTS[5].
	 */
	private void showSlotPanel() {
		if (su == null) {
			return;
		}

		// Get slots:
		int slots = su.getIntParam(MNEMO_SLOTS);

		// Prevent more displayed slots than mnemos:
		if (slots > (MNEMO_HOSTS.length - 1)) {
			slots = MNEMO_HOSTS.length - 1;
		}

		// Abort if slots are 0
		if (slots == 0) {
			return;
		}

		slotPanel.add(new JLabel("Udp Slots: "));
		for (int i = 0; i < slots; i++) {
			// Labels are numbered from 0 while the mnemo index is i + 1.
			slotPanel.add(new JLabel(String.format("   %d", i)));
			String mnemo = MNEMO_HOSTS[i + 1];
			String slotHost = su.getStringParam(mnemo);
			JLabel slot = new JLabel();
			// This panel's own slot is shown as used; others are free when their value is empty
			// and occupied otherwise.
			if (mnemo.equalsIgnoreCase(hostMnemo)) {
				// This is the slot used by this host-UDP-Metadata-Viewer
				slot.setIcon(iconSlotUsed);
				slot.setToolTipText("Slot used: " + slotHost);
			} else {
				// Slot not used by this viewer:
				if (slotHost.isEmpty()) {
					// Free Slot
					slot.setIcon(iconSlotFree);
					slot.setToolTipText("Slot free");
				} else {
					// Occupied Slot
					slot.setIcon(iconSlotOccupied);
					slot.setToolTipText("Slot occupied: " + slotHost);
				}
			}
			slotPanel.add(slot);
		}
	}

	/**
	 * Maps a displayed slot number to MNEMO_HOSTS[slot + 1], writes the stop value into it and, if
	 * a label is given, shows it as free.
	 */
	private void freeSlot(int slot, JLabel slotLabel) {
		if (su != null) {
			su.setParam(MNEMO_HOSTS[slot + 1], PARAM_STOP_HOST);
			if (slotLabel != null) {
				slotLabel.setIcon(iconSlotFree);
			}
		}
	}

	private void hideSlotPanel() {
		slotPanel.removeAll();
	}

	@Override
			public void update(Observable o, Object arg) {
				// Reacts only to String arguments from the current StateUpdate. A change of this
				// panel's own slot is classified and dispatched; every argument except
				// "CONNECT_CHANGE" then refreshes the controls through updateComponents. While
				// hostMnemo is null no argument matches the slot test.
				if(o.equals(su)&&arg != null && arg instanceof String){
					String args = (String) arg;
					if(args.equalsIgnoreCase(hostMnemo)){
		// args is equal to hostMnemo. so check if self or else and react
						switch (checkUDPConnection(su.getStringParam(hostMnemo))) {
							case CONNECTION_NONE:
								// Normal disconnect:
								removeForeignDisconnect(CONNECTION_NONE);
								break;
							case CONNECTION_SELF:
								removeForeignDisconnect(CONNECTION_SELF);
								break;
							case CONNECTION_ELSE:
								applyForeignDisconnect();
								break;
						}
					}
					if (args.equals("CONNECT_CHANGE")) {
					return;
	} updateComponents();
	}
	}

	/**
	 * Quits and releases the state update.
	 */
	private synchronized void quitStateUpdate() {
		// Quits the StateUpdate and clears the field, so commitOrder and checkHostConnected see no
		// connection.
		if (su != null) {
			su.quit();
			su = null;
		}
	}

	public synchronized void quit() {
		// Setting done ends the receive loop once it wakes; closing the socket below wakes a
		// blocked receive with a SocketException, which the loop swallows before its finally block
		// closes the log.
		done = true;
		stopTransmission();
		
		if (out != null) {
			try {
				out.flush();
				out.close();
				out = null;
			} catch (IOException ex) {
				System.err.println("IOException while closing output stream in quit().");
			}
		}

		// Closed only while still bound or connected.
		if (ds != null && (ds.isBound() || ds.isConnected())) {
			ds.close();
		}

		// Interrupting the thread does not wake a blocked socket receive; the socket close above
		// does.
		if (receiveThread != null) {
			receiveThread.interrupt();
			receiveThread = null;
		}
	}

	@Override
	public HashMap<String, String> getLayoutSaveInfo() {
		// String.valueOf stores "null" when the combo has no selection or the selector no path.
		HashMap<String, String> h = new HashMap<String, String>();
		h.put(SAVE_INFO_IP, String.valueOf(addressComboBox.getExtractedSelectedItem()));
		h.put(SAVE_INFO_FILESELECTOR, String.valueOf(fileSelector.getPath()));
		return h;
	}

	@Override
	public void applyLayoutSaveInfo(HashMap<String, String> info) {
		// The IP is applied only when the key exists with a non-empty value; the path defaults to
		// "" through failSafeLoad.
		if (info.containsKey(SAVE_INFO_IP) && !info.get(SAVE_INFO_IP).isEmpty()) {
			addressComboBox.selectIP(info.get(SAVE_INFO_IP));
		}
		fileSelector.setPath(MapUtils.failSafeLoad(info, SAVE_INFO_FILESELECTOR, ""));
	}

	/**
	 * Receive method for UDP datagram packages.
	 * Received packages are shown and, while recording, written to the log.
	 * Also, data is tested for continuously increasing timecodes.
	 * The receive loop can be stopped by setting done to true.
	 */
	public void receiveUntilError() {

		// packets and tStart only feed the rate printout every 1000 packets; they are separate
		// from totalpackets.
		int packets = 0;
		long tStart = (new Date()).getTime();

		try {
			byte[] recvbuf = new byte[PACKET_LENGTH];

			// A socket without arguments binds any free local port, which replaces the default in
			// PORT_NUMBER and is shown in the status label.
			ds = new DatagramSocket();
			PORT_NUMBER = ds.getLocalPort();
			jStatusLabel.setText("Listening for UDP packets on port " + PORT_NUMBER);
			if (jStatusLabel.getIcon() != null) {
				jStatusLabel.setIcon(null);
			}

			// One packet object over the single buffer is reused for every receive.
			DatagramPacket receiveDs = new DatagramPacket(recvbuf, recvbuf.length);


			// Reset here so the loop runs even if done was set earlier.
			done = false;
			while (!done) {
				// Blocks until a packet arrives or the socket is closed.
				ds.receive(receiveDs);
				// Only the receiveDs.getLength() bytes of this packet are decoded, so bytes left
				// over from a longer earlier packet are not included.
				String rcvStr = new String(recvbuf, 0, receiveDs.getLength(), "UTF-8");
				// Cut after null byte:
				int end = rcvStr.indexOf((char) 0);
				// The check is end > 0, so a packet whose first byte is NUL keeps all decoded
				// characters instead of becoming empty.
				if (end > 0) {
					rcvStr = rcvStr.substring(0, end);
				}

				// The text is shown first and then checked, so malformed packets are still
				// displayed.
				jMetaTextField.setText(rcvStr);
				checkData(rcvStr);

				synchronized (marker) {
					// A pending marker is written as a "MARK: text" line just before the packet
					// that follows it, and is cleared with resetMarker whether or not a log is
					// open.
					if (marker.valid) {
						if (out != null) {
							out.write("MARK: ".getBytes());
							out.write(marker.text.getBytes());
							out.write(new byte[]{'\r', '\n'});
						}
						resetMarker();
					}
				}

				synchronized (marker) {
					// Each packet becomes one CRLF-terminated line, encoded with the platform
					// default charset by getBytes.
					if (out != null) {
						out.write(rcvStr.getBytes());
						out.write(new byte[]{'\r', '\n'});
					}
				}

				packets++;
				// pkttime is the seconds taken by the last 1000 packets and pktratio their rate:
				// 1000 packets in 40 s give 25 pkt/sec.
				if ((packets % 1000) == 0) {
					long tEnd = (new Date()).getTime();
					double pkttime = (tEnd - tStart) / 1000.0;
					double pktratio = 1000.0 / pkttime;
					System.err.println("Packet Ratio: " + pktratio + "pkt/sec");
					System.err.println("Avg. Packet time: " + pkttime + "ms");
					tStart = tEnd;
				}
			}
		} catch (SocketException se) {
		} catch (IOException io) {
			// Any other read or write failure ends the loop; the finally block still closes the
			// log and socket.
			System.out.println("IOException");
			io.printStackTrace();
		} finally {
			try {
				// Runs on this thread, closing the log under the marker lock.
				stopMetadataLog();
			} catch (IOException ioe) {
				ioe.getMessage();
				ioe.printStackTrace();
			}
			if ((ds != null) && (ds.isBound() || ds.isConnected())) {
				ds.disconnect();
				ds.close();
				ds = null;
			}
		}
	}

	/**
	 * Method to check single metadata for continuously changing timecode.
	 *
	 * @param metaStr
	 */
	private void checkData(String metaStr) {
		// Strings of at least 17 characters have their first three characters skipped and the next
		// 14 parsed as a TimeCode; shorter ones count as parse errors. A newer timecode counts
		// nothing, an older one an order error, an equal one an equal error. oldTC moves on even
		// after an order error, so one backward jump counts once; a parse error leaves oldTC
		// unchanged.
		totalpackets++;
		jTotalLabel.setText(totalpackets + " total");

		// metadata must contain at least 17 characters
		if (metaStr.length() >= 17) {
			try {
				TimeCode newTC = new TimeCode(metaStr.substring(3, 17));

				int c = newTC.compareTo(oldTC);
				if (c < 0) {
					ordererrors++;
					jOrderErrorLabel.setText(ordererrors + " Order Errors");
				}
				if (c == 0) {
					equalerrors++;
					jEqualErrorLabel.setText(equalerrors + " Equal TC's");
				}
				oldTC = newTC;
			} catch (NumberFormatException nfe) {
				parseerrors++;
				jParseErrorLabel.setText(parseerrors + " Parse Errors");
			}
		} else {
			parseerrors++;
			jParseErrorLabel.setText(parseerrors + " Parse Errors");
		}
	}

	/**
	 * Method to get the local ip to which the host will send the packets.
	 * Picks the address of the local interface which is most similar to the
	 * remote host.
	 *
	 * @return First approach to a correct IP Address
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	private String getLocalHostAddress(String remoteHost) throws SocketException, UnknownHostException {

		Set<Map.Entry<String, NetInfo>> entries
				= this.getBrowser().getInterfaceList().entrySet();

		int bestRating = -1;
		String bestAddr = null;

		for (Map.Entry<String, NetInfo> entry : entries) {

			// preferr the IP_V4 adress of the used NetworkInterface
			int rating = 0;
			if (entry.getValue().used) {
				rating++;
			}

			String localHost = BettyBrowser.getFirstAddressV4(entry.getValue().netInterface).getHostAddress();

			// rate the similarity of the IPs
			for (int i = 0; i < localHost.length()
					&& i < remoteHost.length()
					&& localHost.charAt(i) == remoteHost.charAt(i); i++) {
				rating++;
			}
			if (rating > bestRating) {
				bestAddr = localHost;
				bestRating = rating;
			}
		}
		return bestAddr;
	}

	/**
	 * Reference to the BettyBrowser.
	 *
	 * @return Reference to the Browser.
	 */
	public BettyBrowser getBrowser() {
		// The browser is held by the address combo box, not by this panel.
		return addressComboBox.getBrowser();
	}

	/**
	 * Reference to the BettyBrowser.
	 *
	 * @param browser Reference to the Browser.
	 */
	public void setBrowser(BettyBrowser browser) {
		addressComboBox.setBrowser(browser);
	}

	/**
	 * Reference to the BettyHistory.
	 *
	 * @return the history reference
	 */
	public BettyHistory getHistory() {
		return addressComboBox.getHistory();
	}

	/**
	 * Reference to the BettyHistory.
	 *
	 * @param history the history reference
	 */
	public void setHistory(BettyHistory history) {
		addressComboBox.setHistory(history);
	}

	/**
	 * @return the overridehost
	 */
	public String getOverridehost() {
		return overridehost;
	}

	/**
	 * If the override host is set to a non empty String, it will be used in
	 * stead of the target that is selected in the code gui.
	 *
	 * @param overridehost the ip (name) to use, leave blank to use what is gui
	 * gives.
	 */
	public void setOverridehost(String overridehost) {
		// The override label is updated only for a non-empty value, and exactly one of combo box
		// and label is visible afterwards; enableControls re-evaluates Start for the new target.
		this.overridehost = overridehost;
		boolean valid = hasOverrideHost();
		if (valid) {
			overrideHostLabel.setText(overridehost);
		}
		addressComboBox.setVisible(!valid);
		overrideHostLabel.setVisible(valid);
		enableControls();
	}



	/**
	 * Sets the ip to the address combo box.
	 * 
	 * @param ip the ip to set
	 */
	public void selectIP(String ip) {
		addressComboBox.selectIP(ip);
	}

	/**
	 * Gets the currently selected ip.
	 * 
	 * @return the selected ip
	 */
	public String getSelectedIP() {
		return addressComboBox.getExtractedSelectedItem();
	}

	/**
	 * Get the connection state of this object.
	 * The values are declared with CONNECTION_STATE_x,
	 * according to the different states.
	 * 
	 * @return the connection state
	 */
	public int getConnState() {
		// Holds one of the CONNECTION_STATE values, or CONNECTION_SELF right after connect
		// succeeds.
		return connState;
	}

	/**
	 * A text and flag pair passed from the event thread to the receive thread; the instance itself
	 * is the lock for that hand-off and for the log stream.
	 */
	private class MetadataMarker {

		String text = null;
		boolean valid = false;

		public MetadataMarker() {
		}
	}
		// Variables declaration - do not modify//GEN-BEGIN:variables
	private AddressComboBox addressComboBox;
	private FileSelector fileSelector;
	private JButton jButtonRecordPause;
	private JButton jButtonStop;
	private JComboBox<String> jComboBoxInMode;
	private JComboBox<String> jComboBoxOutMode;
	private JComboBox<String> jComboBoxSkipMode;
	private JLabel jEqualErrorLabel;
	private JButton jErrorResetButton;
	private JLabel jLabel2;
	private JLabel jLabelInMode;
	private JLabel jLabelOutMode;
	private JLabel jLabelSeparator;
	private JLabel jLabelSkipMode;
	private JLabel jLabelSkippedPakets;
	private JTextField jMetaTextField;
	private JLabel jOrderErrorLabel;
	private JPanel jPanelConfiguration;
	private JPanel jPanelHost;
	private JPanel jPanelMain;
	private JPanel jPanelMetadata;
	private JPanel jPanelRecord;
	private JPanel jPanelRecordFile;
	private JPanel jPanelRecordMarker;
	private JPanel jPanelStatistics;
	private JPanel jPanelStatus;
	private JLabel jParseErrorLabel;
	private JSeparator jSeparatorConfiguration;
	private JSpinner jSpinnerSkippedPakets;
	private JButton jStartStopButton;
	private JLabel jStatusLabel;
	private JLabel jTotalLabel;
	private JButton markerAddBtn;
	private JButton markerClearBtn;
	private JLabel markerLabel;
	private JLabel markerSeparator;
	private JTextField markerTextfield;
	private JLabel overrideHostLabel;
	private JPanel slotPanel;
	// End of variables declaration//GEN-END:variables
}
