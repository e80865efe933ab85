/*
 * Shows the registers of two Daisy modules in seven tabs and exchanges parameter get and set
 * packets with them through a PacketManager. Each button builds an L1Packet addressed to the
 * device spinner's value and the local address of the selected tab, with an L2 payload for the
 * tab's page, and sends it only while a packet manager is set. setPacketManager subscribes this
 * panel to response packets, and incomingPacket writes each reply into the table chosen by its
 * sender's local address and page. The selected tab index is the shared key into localAddrs and
 * pages, so those arrays must follow the order in which initComponents adds the tabs.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;

/**
 * Panel used to read and write the registers of the Daisy modules.
 * 
 * Local address 3 is the INP module, local address 1 the PROC module.
 * Register pages: 0 = device info (common), 1 = parameters, 2 = status.
 * The last tab shows the PROC page chosen in its tab spinner.
 */
public class RegisterPanel extends JPanel implements L2Interpreter {

	/**
	 * Null until setPacketManager is called; every send path checks it and silently sends nothing
	 * while it is null.
	 */
	private PacketManager packetManager;

	/**
	 * Indexed by tab position: entry i gives the module local address for tab i, so tabs 0-2 go to
	 * local address 3 and tabs 3-6 to local address 1.
	 */
	private static int[] localAddrs = { 3, 3, 3, 1, 1, 1, 1 };
	/**
	 * Page for each tab, indexed like localAddrs; -1 marks the last tab, whose page is read from
	 * pageSelectSpinner at send time instead of being fixed.
	 */
	private static int[] pages =      { 1, 2, 0, 1, 2, 0, -1};
	/**
	 * Creates new form RegisterPanel
	 */
	public RegisterPanel() {
		initComponents();
		// Replaces the title of the last tab (index 6) with the panel holding the page spinner, so
		// the PROC page can be picked directly on the tab header; this relies on initComponents
		// having already added all seven tabs.
		regsPanel.setTabComponentAt(pages.length - 1, pageSelectPanel);
	}

	private void initComponents() {

		pageSelectPanel = new javax.swing.JPanel();
		pageSelectSpinner = new javax.swing.JSpinner();
		jLabel1 = new javax.swing.JLabel();
		optionsPanel = new javax.swing.JPanel();
		devSpinner = new javax.swing.JSpinner();
		devLabel = new javax.swing.JLabel();
		spacer3 = new javax.swing.JLabel();
		spacer1 = new javax.swing.JLabel();
		regSpinner = new javax.swing.JSpinner();
		regLabel = new javax.swing.JLabel();
		autoIncCkb = new javax.swing.JCheckBox();
		spacer = new javax.swing.JLabel();
		burstSpinner = new javax.swing.JSpinner();
		burstLabel = new javax.swing.JLabel();
		spacer2 = new javax.swing.JLabel();
		regWriteBtn = new javax.swing.JButton();
		regReadBtn = new javax.swing.JButton();
		spacer4 = new javax.swing.JLabel();
		loadBtn = new javax.swing.JButton();
		storeBtn = new javax.swing.JButton();
		resetBtn = new javax.swing.JButton();
		spacer5 = new javax.swing.JLabel();
		readPageBtn = new javax.swing.JButton();
		readAllBtn = new javax.swing.JButton();
		regsPanel = new javax.swing.JTabbedPane();
		inpParamsTable = new RegisterTablePanel();
		inpStatusTable = new RegisterTablePanel();
		inpCommonTable = new RegisterTablePanel();
		procParamsTable = new RegisterTablePanel();
		procStatusTable = new RegisterTablePanel();
		procCommonTable = new RegisterTablePanel();
		flashTable = new RegisterTablePanel();

		pageSelectPanel.setToolTipText("0-127 = params+status, 128-255 = flash pages");
		pageSelectPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,
		                                                  5,
		                                                  0));

		pageSelectSpinner.setModel(new javax.swing.SpinnerNumberModel(0,
		                                                              0,
		                                                              255,
		                                                              1));
		pageSelectPanel.add(pageSelectSpinner);

		jLabel1.setText("PROC Page");
		pageSelectPanel.add(jLabel1);

		setBorder(javax.swing.BorderFactory.createTitledBorder("Registers"));
		setLayout(new java.awt.BorderLayout());

		optionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		// Device (global address) spinner, default 2 and range 0-6; its value is read afresh by
		// every send and is never cached.
		devSpinner.setModel(new javax.swing.SpinnerNumberModel(2,
		                                                       0,
		                                                       6,
		                                                       1));
		optionsPanel.add(devSpinner);

		devLabel.setText("Device");
		optionsPanel.add(devLabel);

		spacer3.setText("    ");
		optionsPanel.add(spacer3);

		spacer1.setText("    ");
		optionsPanel.add(spacer1);

		regSpinner.setModel(new javax.swing.SpinnerNumberModel(0,
		                                                       0,
		                                                       255,
		                                                       1));
		optionsPanel.add(regSpinner);

		regLabel.setText("StartAddr");
		optionsPanel.add(regLabel);

		autoIncCkb.setText("AutoIncrement");
		optionsPanel.add(autoIncCkb);

		spacer.setText("    ");
		optionsPanel.add(spacer);

		// Burst size is capped at 16, the same count sendReadPagePackets uses per packet.
		burstSpinner.setModel(new javax.swing.SpinnerNumberModel(16,
		                                                         1,
		                                                         16,
		                                                         1));
		optionsPanel.add(burstSpinner);

		burstLabel.setText("BurstSize");
		optionsPanel.add(burstLabel);

		spacer2.setText("    ");
		optionsPanel.add(spacer2);

		regWriteBtn.setText("Write");
		regWriteBtn.setMargin(new java.awt.Insets(2,
		                                          2,
		                                          2,
		                                          2));
		regWriteBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				regWriteBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(regWriteBtn);

		regReadBtn.setText("Read");
		regReadBtn.setMargin(new java.awt.Insets(2,
		                                         2,
		                                         2,
		                                         2));
		regReadBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				regReadBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(regReadBtn);

		spacer4.setText("    ");
		optionsPanel.add(spacer4);

		loadBtn.setText("Load");
		loadBtn.setMargin(new java.awt.Insets(2,
		                                      2,
		                                      2,
		                                      2));
		loadBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loadBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(loadBtn);

		storeBtn.setText("Store");
		storeBtn.setMargin(new java.awt.Insets(2,
		                                       2,
		                                       2,
		                                       2));
		storeBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				storeBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(storeBtn);

		resetBtn.setText("Reset");
		resetBtn.setMargin(new java.awt.Insets(2,
		                                       2,
		                                       2,
		                                       2));
		resetBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(resetBtn);

		spacer5.setText("    ");
		optionsPanel.add(spacer5);

		readPageBtn.setText("Read Page");
		readPageBtn.setMargin(new java.awt.Insets(2,
		                                          2,
		                                          2,
		                                          2));
		readPageBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				readPageBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(readPageBtn);

		readAllBtn.setText("Read All");
		readAllBtn.setMargin(new java.awt.Insets(2,
		                                         2,
		                                         2,
		                                         2));
		readAllBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				readAllBtnActionPerformed(evt);
			}
		});
		optionsPanel.add(readAllBtn);

		add(optionsPanel,
		    java.awt.BorderLayout.SOUTH);

		regsPanel.addTab("INP Parameters", inpParamsTable);
		regsPanel.addTab("INP Status", inpStatusTable);
		regsPanel.addTab("INP DevInfo", inpCommonTable);
		regsPanel.addTab("PROC Parameters", procParamsTable);
		regsPanel.addTab("PROC Status", procStatusTable);
		regsPanel.addTab("PROC DevInfo", procCommonTable);
		regsPanel.addTab("PROC Page", flashTable);
		add(regsPanel,
		    java.awt.BorderLayout.CENTER);

	}

	private void regWriteBtnActionPerformed(java.awt.event.ActionEvent evt) {
		sendRegWritePacket();
	}

	private void regReadBtnActionPerformed(java.awt.event.ActionEvent evt) {
		sendRegReadPacket();
	}

	private void readPageBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Reads all 256 registers of the selected tab's page, using the spinner page when the PROC
		// Page tab is selected.
		sendReadPagePackets(localAddrs[regsPanel.getSelectedIndex()], getCurrentPage());
	}

	private void readAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
		sendReadAllPackets();
	}

	private void loadBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Load, Store and Reset all go to page 127 with a single parameter whose address slot
		// carries the command number (1 here, 2 for Store, 3 for Reset).
		L1Packet l1 = createCommandPacket((int) devSpinner.getValue(),
		                                  localAddrs[regsPanel.getSelectedIndex()],
		                                  127,
		                                  1,
		                                  0);
		sendCommand(l1);
	}

	private void storeBtnActionPerformed(java.awt.event.ActionEvent evt) {

		int globalAddr = (int) devSpinner.getValue();
		int localAddr = localAddrs[regsPanel.getSelectedIndex()];
		int page = getCurrentPage();
		RegisterTablePanel sel = (RegisterTablePanel) regsPanel.getSelectedComponent();
		// Register 0 of the selected table supplies the low byte of the Store value, using its
		// edited value, which may not have been written to the device yet.
		int vers = sel.getValueAt(0);

		// Packs the page into the high byte and register 0 into the low byte; for example, page 1
		// and register value 5 give 0x0105 = 261.
		int value = ((page & 0xff) << 8) | ((vers & 0xff) << 0);
		L1Packet l1 = createCommandPacket(globalAddr, localAddr, 127, 2, value);
		sendCommand(l1);
	}

	private void resetBtnActionPerformed(java.awt.event.ActionEvent evt) {
		L1Packet l1 = createCommandPacket((int) devSpinner.getValue(),
		                                  localAddrs[regsPanel.getSelectedIndex()],
		                                  127,
		                                  3,
		                                  0);
		sendCommand(l1);
	}

	/**
	 * Sends a command packet; nothing is sent while no packet manager is set.
	 */
	private void sendCommand(L1Packet l1) {
		// Returns before sending when no packet manager is set; an IOException while sending is
		// only logged, never rethrown.
		if (packetManager == null)
			return;
		try {
			getPacketManager().sendPacket(l1);
		} catch (IOException ex) {
			Logger.getLogger(RegisterPanel.class.getName()).log(Level.SEVERE,
			                                                    null,
			                                                    ex);
		}
	}

	/**
	 * Builds a one-parameter set packet from the PC to (globalAddr, localAddr): parameter address
	 * 0 holds cmd and its value holds value, sent on the given page.
	 */
	private L1Packet createCommandPacket(int globalAddr, int localAddr, int page, int cmd, int value) {
		L1Packet result = new L1Packet();
		int len = 1;
		L2ParamSetPacket packet = new L2ParamSetPacket();
		packet.setId(L2HeaderId.HI_PSET);
		packet.setPage(page);
		packet.setNumParams(len);
		packet.setAddress(0,
		                  cmd);
		packet.setValue(0,
		                value);
		result.senderAddress = DaisyAddress.pcAddress();
		result.receiverAddress = new DaisyAddress(globalAddr,
		                                          localAddr);
		result.payload = packet;
		return result;
	}

	private void sendReadAllPackets() {
		// Walks every tab in order and issues a full page read for each, so this blocks for about
		// seven times the duration of one page read.
		for (int index = 0; index < pages.length; index++) {
			int page = pages[index];
			// The -1 marker in pages means the last tab, whose page comes from the spinner,
			// exactly as in getCurrentPage.
			if (page < 0) {
				page = (int) pageSelectSpinner.getValue();
			}
			sendReadPagePackets(localAddrs[index], page);
		}
	}

	private void sendReadPagePackets(int localAddr, int page) {
		int dev = (int) devSpinner.getValue();
		int len = 16;
		// Covers addresses 0-255 in 16 packets of 16 consecutive addresses each (0-15, 16-31, ...
		// 240-255).
		for (int reg = 0; reg < 256; reg += len) {
			L2ParamGetPacket l2packet = new L2ParamGetPacket();
			l2packet.setId(L2HeaderId.HI_PGET);
			l2packet.setPage(page);
			l2packet.setNumParams(len);
			for (int i = 0; i < len; i++) {
				l2packet.setAddress(i,
				                    reg + i);
			}
			L1Packet l1packet = new L1Packet();
			l1packet.senderAddress = DaisyAddress.pcAddress();
			l1packet.receiverAddress = new DaisyAddress(dev,
			                                            localAddr);
			l1packet.payload = l2packet;

			if (packetManager != null) {
				try {
					packetManager.sendPacket(l1packet);
				} catch (IOException ex) {
					System.err.println("Can't send read page packet");
				}
			}
			try {
				// Waits 24 ms after each packet, including the last, so a page read blocks the
				// calling thread for about 16 × 24 = 384 ms; when no manager is set, the loop
				// still sleeps.
				Thread.sleep(24);
			} catch (InterruptedException ex) {
				Logger.getLogger(RegisterPanel.class.getName()).log(Level.SEVERE,
				                                                    null,
				                                                    ex);
			}
		}
	}

	private void sendRegReadPacket() {
		int page = getCurrentPage();
		int reg = (int) regSpinner.getValue();
		// The burst may run past the table's 256 addresses if the start address is high, because
		// reg + i is not wrapped here.
		int len = (int) burstSpinner.getValue();
		int dev = (int) devSpinner.getValue();
		L2ParamGetPacket l2packet = new L2ParamGetPacket();
		l2packet.setPage(page);
		l2packet.setNumParams(len);
		for (int i = 0; i < len; i++) {
			l2packet.setAddress(i,
			                    reg + i);
		}
		L1Packet l1packet = new L1Packet();
		l1packet.senderAddress = DaisyAddress.pcAddress();
		l1packet.receiverAddress = new DaisyAddress(dev,
		                                            localAddrs[regsPanel.getSelectedIndex()]);
		l1packet.payload = l2packet;
		if (packetManager != null) {
			try {
				packetManager.sendPacket(l1packet);
			} catch (IOException ex) {
				System.err.println("Can't send reg read packet");
			}
		}
		// When AutoIncrement is on, the start address advances past the block just read, ready for
		// the next click.
		autoIncrement(reg + len);
	}

	private int getCurrentPage() {
		// Throws ArrayIndexOutOfBoundsException if no tab is selected, because getSelectedIndex
		// then returns -1.
		int page = pages[regsPanel.getSelectedIndex()];
		if (page < 0) {
			page = (int) pageSelectSpinner.getValue();
		}
		return page;
	}

	private void sendRegWritePacket() {
		int page = getCurrentPage();
		int reg = (int) regSpinner.getValue();
		int len = (int) burstSpinner.getValue();
		int dev = (int) devSpinner.getValue();
		// Values are taken from the table on the selected tab, so the tab's page and its table
		// always match.
		RegisterTablePanel regsTable = (RegisterTablePanel) regsPanel.getSelectedComponent();
		L2ParamSetPacket l2packet = new L2ParamSetPacket();
		l2packet.setRequestResponseFlag(true);
		l2packet.setPage(page);
		l2packet.setNumParams(len);
		for (int i = 0; i < len; i++) {
			int addr = reg + i;
			l2packet.setAddress(i,
			                    addr);
			// Reads the edited value and writes it back as a fresh entry, replacing the cell's
			// entry with one built from the value being sent.
			int ival = regsTable.getValueAt(addr);
			regsTable.setValueAt(ival,
			                     addr);
			l2packet.setValue(i,
			                  ival);
		}
		L1Packet l1packet = new L1Packet();
		l1packet.senderAddress = DaisyAddress.pcAddress();
		l1packet.receiverAddress = new DaisyAddress(dev,
		                                            localAddrs[regsPanel.getSelectedIndex()]);
		l1packet.payload = l2packet;
		if (packetManager != null) {
			try {
				packetManager.sendPacket(l1packet);
			} catch (IOException ex) {
				System.err.println("Can't send reg write packet");
			}
		}
		autoIncrement(reg + len);
	}

	private void autoIncrement(int nextaddr) {
		if (autoIncCkb.isSelected()) {
			// Wraps the next start address modulo 256; for example, start 248 with burst 16 gives
			// 264 % 256 = 8.
			regSpinner.setValue(nextaddr % 256);
		}
	}

	@Override
	public void incomingPacket(L1Packet l1packet) {

		// Ignores any payload that is not a parameter response; other packet types leave all
		// tables unchanged.
		if (!((Object) l1packet.payload instanceof L2ParamResponsePacket))
			return;

		L2ParamResponsePacket l2packet = (L2ParamResponsePacket) (Object) l1packet.payload;

		int page = l2packet.getPage();
		// The reply's sender local part picks the module's tables: 1 for PROC and 3 for INP.
		int local = l1packet.senderAddress.getLocalPart();

		applyParamResponse(getRegisterTablePanel(local,
		                                         page),
		                   l2packet);

		// A PROC reply whose page equals the spinner's value is also mirrored into the PROC Page
		// tab; for pages 0-2 this copies the same values into two tables.
		if ((page == (int) pageSelectSpinner.getValue()) && local == 1) {
			applyParamResponse(flashTable,
			                   l2packet);
		}
	}

	/**
	 * Writes each (address, value) pair of the reply into the table; nothing happens when no table
	 * matches.
	 */
	private void applyParamResponse(RegisterTablePanel regsTable, L2ParamResponsePacket l2packet) {
		if (regsTable != null) {
			int num = l2packet.getNumParams();
			for (int i = 0; i < num; i++) {
				int addr = l2packet.getAddress(i);
				int val = l2packet.getValue(i);
				regsTable.setValueAt(val,
				                     addr);
			}
		}
	}

	/**
	 * Get the value of packetManager
	 *
	 * @return the value of packetManager
	 */
	public PacketManager getPacketManager() {
		return packetManager;
	}

	/**
	 * Set the value of packetManager
	 *
	 * @param newPacketManager new value of packetManager
	 */
	public void setPacketManager(PacketManager newPacketManager) {
		// Unsubscribes from the previous manager first, so responses from it stop reaching this
		// panel once it is replaced.
		if (null != packetManager) {
			packetManager.subscriptionMemory.unsubscribe(this);
		}
		packetManager = newPacketManager;
		if (null != packetManager) {
			// Subscribes only for L2ParamResponsePacket, the one payload type incomingPacket acts
			// on.
			packetManager.subscriptionMemory.subscribe(this,
			                                           L2ParamResponsePacket.class);
		}
	}

	private javax.swing.JCheckBox autoIncCkb;
	private javax.swing.JLabel burstLabel;
	private javax.swing.JSpinner burstSpinner;
	private javax.swing.JLabel devLabel;
	private javax.swing.JSpinner devSpinner;
	private RegisterTablePanel flashTable;
	private RegisterTablePanel inpCommonTable;
	private RegisterTablePanel inpParamsTable;
	private RegisterTablePanel inpStatusTable;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JButton loadBtn;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel pageSelectPanel;
	private javax.swing.JSpinner pageSelectSpinner;
	private RegisterTablePanel procCommonTable;
	private RegisterTablePanel procParamsTable;
	private RegisterTablePanel procStatusTable;
	private javax.swing.JButton readAllBtn;
	private javax.swing.JButton readPageBtn;
	private javax.swing.JLabel regLabel;
	private javax.swing.JButton regReadBtn;
	private javax.swing.JSpinner regSpinner;
	private javax.swing.JButton regWriteBtn;
	private javax.swing.JTabbedPane regsPanel;
	private javax.swing.JButton resetBtn;
	private javax.swing.JLabel spacer;
	private javax.swing.JLabel spacer1;
	private javax.swing.JLabel spacer2;
	private javax.swing.JLabel spacer3;
	private javax.swing.JLabel spacer4;
	private javax.swing.JLabel spacer5;
	private javax.swing.JButton storeBtn;

	/**
	 * Maps a reply's sender to its table: local 1 with any page other than 0-2 goes to the PROC
	 * Page table, and local 3 with pages 0-2 to the INP tables.
	 */
	private RegisterTablePanel getRegisterTablePanel(int localAddr, int page) {
		switch (localAddr) {
			case 1:
				switch (page) {
					case 0:
						return procCommonTable;
					case 1:
						return procParamsTable;
					case 2:
						return procStatusTable;
					default:
						return flashTable;
				}
			case 3:
				switch (page) {
					case 0:
						return inpCommonTable;
					case 1:
						return inpParamsTable;
					case 2:
						return inpStatusTable;
				}
			// Reached by unknown local addresses and, by fall-through, by local 3 with a page
			// other than 0-2; both yield null, which applyParamResponse ignores.
			default:
				return null;
		}
	}
}
