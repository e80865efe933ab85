/*
 * Shows a table of device registers and lets the user read, write and issue commands to one
 * device/unit/page over the Daisy packet link. Spinner changes keep the cached dev, unit and page
 * fields current and clear stale table entries. The button handlers build level‑2 get/set packets,
 * wrap them in level‑1 packets addressed from the PC to the selected device, and send them through
 * the packet manager. Responses come back through incomingPacket once setPacketManager has
 * subscribed the panel, and only those matching the current selection are written into the table.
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

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements L2Interpreter so the packet manager can hand parameter responses to incomingPacket
 * after setPacketManager subscribes this panel.
 */
public class SingleRegisterPanel extends JPanel implements L2Interpreter {
	
	private PacketManager packetManager;
	/**
	 * Cached copies of the device, unit and page spinners; every outgoing packet and the response
	 * filter read these fields rather than the spinners.
	 */
	private int dev, unit, page;
	/**
	 * Copied into the isMaintenance flag of each L1Packet when it is built, so a change affects
	 * only packets created afterwards.
	 */
	private boolean maintenanceMode;
	
	private JPanel addrPanel;
	private JCheckBox autoIncCkb;
	private JLabel burstLabel;
	private JSpinner burstSpinner;
	private JSpinner devSpinner;
	private JLabel dupLabel;
	private JPanel dupPanel;
	private JPanel commandsPanel;
	private JButton loadBtn;
	private JPanel optionsPanel;
	private JSpinner pageSpinner;
	private JButton readPageBtn;
	private JButton regReadBtn;
	private JSpinner regSpinner;
	private JButton regWriteBtn;
	private RegisterTablePanel regsPanel;
	private JButton resetBtn;
	private JButton storeBtn;
	private JSpinner unitSpinner;

	/**
	 * The spinners only exist after initComponents, so the cached address fields must be read
	 * after it; with the spinner defaults they start as device 1, unit 1, page 1.
	 */
	public SingleRegisterPanel() {
		initComponents();
		
		dev = (Integer)devSpinner.getValue();
		unit = (Integer)unitSpinner.getValue();
		page = (Integer)pageSpinner.getValue();
		maintenanceMode = false;
	}

	public boolean isMaintenanceMode() {
		return maintenanceMode;
	}

	public void setMaintenanceMode(boolean maintenanceMode) {
		this.maintenanceMode = maintenanceMode;
	}
	
	/**
	 * A container's enabled state does not reach its children in Swing, so the six action buttons
	 * are switched explicitly; the spinners and the auto‑increment box stay usable.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		readPageBtn.setEnabled(enabled);
		regReadBtn.setEnabled(enabled);
		regWriteBtn.setEnabled(enabled);
		resetBtn.setEnabled(enabled);
		loadBtn.setEnabled(enabled);
		storeBtn.setEnabled(enabled);
	}
	
	/**
	 * Spinner ranges: device and unit 1–14, page 0–255, start register 0–255, burst size 1–16.
	 * Each listener only forwards to a private handler below.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		optionsPanel = new JPanel();
		dupPanel = new JPanel();
		devSpinner = new JSpinner();
		unitSpinner = new JSpinner();
		pageSpinner = new JSpinner();
		dupLabel = new JLabel();
		addrPanel = new JPanel();
		regSpinner = new JSpinner();
		burstSpinner = new JSpinner();
		burstLabel = new JLabel();
		autoIncCkb = new JCheckBox();
		regWriteBtn = new JButton();
		regReadBtn = new JButton();
		readPageBtn = new JButton();
		commandsPanel = new JPanel();
		loadBtn = new JButton();
		storeBtn = new JButton();
		resetBtn = new JButton();
		regsPanel = new RegisterTablePanel();

		//======== this ========
		setBorder(BorderFactory.createTitledBorder("Registers"));
		setLayout(new BorderLayout());

		//======== optionsPanel ========
		{
			optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.LINE_AXIS));

			//======== dupPanel ========
			{
				dupPanel.setBorder(BorderFactory.createTitledBorder("Page Select"));

				//---- devSpinner ----
				devSpinner.setModel(new SpinnerNumberModel(1, 1, 14, 1));
				// The device spinner has both a change listener, which updates the cached address,
				// and a property listener that only prints property names.
				devSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						devSpinnerStateChanged(e);
					}
				});
				devSpinner.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent e) {
						devSpinnerPropertyChange(e);
					}
				});
				dupPanel.add(devSpinner);

				//---- unitSpinner ----
				unitSpinner.setModel(new SpinnerNumberModel(1, 1, 14, 1));
				unitSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						unitSpinnerStateChanged(e);
					}
				});
				dupPanel.add(unitSpinner);

				//---- pageSpinner ----
				pageSpinner.setModel(new SpinnerNumberModel(1, 0, 255, 1));
				pageSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						pageSpinnerStateChanged(e);
					}
				});
				dupPanel.add(pageSpinner);

				//---- dupLabel ----
				dupLabel.setText("Device/Unit/Page");
				dupPanel.add(dupLabel);
			}
			optionsPanel.add(dupPanel);

			//======== addrPanel ========
			{
				addrPanel.setBorder(BorderFactory.createTitledBorder("Read/Write"));

				//---- regSpinner ----
				regSpinner.setModel(new SpinnerNumberModel(0, 0, 255, 1));
				// The start and size spinners share rangeChanged, so the table's selected range
				// follows whichever one changes.
				regSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						rangeChanged(e);
					}
				});
				addrPanel.add(regSpinner);

				//---- burstSpinner ----
				burstSpinner.setModel(new SpinnerNumberModel(1, 1, 16, 1));
				burstSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						rangeChanged(e);
					}
				});
				addrPanel.add(burstSpinner);

				//---- burstLabel ----
				burstLabel.setText("Range Start/Size");
				addrPanel.add(burstLabel);

				//---- autoIncCkb ----
				autoIncCkb.setText("AutoIncrement");
				addrPanel.add(autoIncCkb);

				//---- regWriteBtn ----
				regWriteBtn.setText("Write Range");
				regWriteBtn.setMargin(new Insets(2, 2, 2, 2));
				regWriteBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						regWriteBtnActionPerformed(e);
					}
				});
				addrPanel.add(regWriteBtn);

				//---- regReadBtn ----
				regReadBtn.setText("Read Range");
				regReadBtn.setMargin(new Insets(2, 2, 2, 2));
				regReadBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						regReadBtnActionPerformed(e);
					}
				});
				addrPanel.add(regReadBtn);

				//---- readPageBtn ----
				readPageBtn.setText("Read Page");
				readPageBtn.setMargin(new Insets(2, 2, 2, 2));
				readPageBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						readPageBtnActionPerformed(e);
					}
				});
				addrPanel.add(readPageBtn);
			}
			optionsPanel.add(addrPanel);

			//======== commandsPanel ========
			{
				commandsPanel.setBorder(BorderFactory.createTitledBorder("Commands"));

				//---- loadBtn ----
				loadBtn.setText("Load");
				loadBtn.setMargin(new Insets(2, 2, 2, 2));
				loadBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						loadBtnActionPerformed(e);
					}
				});
				commandsPanel.add(loadBtn);

				//---- storeBtn ----
				storeBtn.setText("Store");
				storeBtn.setMargin(new Insets(2, 2, 2, 2));
				storeBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						storeBtnActionPerformed(e);
					}
				});
				commandsPanel.add(storeBtn);

				//---- resetBtn ----
				resetBtn.setText("Reset");
				resetBtn.setMargin(new Insets(2, 2, 2, 2));
				resetBtn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						resetBtnActionPerformed(e);
					}
				});
				commandsPanel.add(resetBtn);
			}
			optionsPanel.add(commandsPanel);
		}
		// Controls sit in a row along the bottom; the register table fills the rest.
		add(optionsPanel, BorderLayout.SOUTH);
		add(regsPanel, BorderLayout.CENTER);
	}//GEN-END:initComponents

	private void regWriteBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_regWriteBtnActionPerformed
		sendRegWritePacket();
	}//GEN-LAST:event_regWriteBtnActionPerformed

	private void regReadBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_regReadBtnActionPerformed
		sendRegReadPacket();
	}//GEN-LAST:event_regReadBtnActionPerformed

	private void readPageBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_readPageBtnActionPerformed
		sendReadPagePackets();
	}//GEN-LAST:event_readPageBtnActionPerformed

	private void loadBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_loadBtnActionPerformed
		// L1Packet for L2ParamSetPacket for the load command (page 127, command 1)
		L1Packet l1 = createCommandPacket(dev, unit, 127, 1, 0);
		sendCommand(l1);
	}//GEN-LAST:event_loadBtnActionPerformed

	private void storeBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_storeBtnActionPerformed
		// L1Packet for L2ParamSetPacket for the store command (page 127, command 2)
		int vers	= regsPanel.getValueAt(0);
		// Page goes in the high byte and the value of table entry 0 in the low byte; for page 3
		// and entry 0 holding 0x12 the command value is 0x0312.
		int value	= ((page & 0xFF) << 8) | ((vers & 0xFF) << 0);
		L1Packet l1 = createCommandPacket(dev, unit, 127, 2, value);
		sendCommand(l1);
	}//GEN-LAST:event_storeBtnActionPerformed

	private void resetBtnActionPerformed(ActionEvent e) {//GEN-FIRST:event_resetBtnActionPerformed
		// L1Packet for L2ParamSetPacket for the reset command (page 127, command 3)
		L1Packet l1 = createCommandPacket(dev, unit, 127, 3, 0);
		sendCommand(l1);
	}//GEN-LAST:event_resetBtnActionPerformed

	private void devSpinnerPropertyChange(PropertyChangeEvent e) {//GEN-FIRST:event_devSpinnerPropertyChange
		// Prints the name of every property change on the device spinner to standard error;
		// nothing else reacts to it.
		System.err.println(e.getPropertyName());
	}//GEN-LAST:event_devSpinnerPropertyChange

	private void devSpinnerStateChanged(ChangeEvent e) {//GEN-FIRST:event_devSpinnerStateChanged
		int newDev = ((Integer)devSpinner.getValue()).intValue();
		// Only a real change clears the table, since its values were read for the previous device;
		// unit and page changes below follow the same rule.
		if (newDev != dev) {
			dev = newDev;
			regsPanel.invalidateEntries();
		}
	}//GEN-LAST:event_devSpinnerStateChanged

	private void unitSpinnerStateChanged(ChangeEvent e) {//GEN-FIRST:event_unitSpinnerStateChanged
		int newUnit = ((Integer)unitSpinner.getValue()).intValue();
		if (newUnit != unit) {
			unit = newUnit;
			regsPanel.invalidateEntries();
		}
	}//GEN-LAST:event_unitSpinnerStateChanged

	private void pageSpinnerStateChanged(ChangeEvent e) {//GEN-FIRST:event_pageSpinnerStateChanged
		int newPage = ((Integer)pageSpinner.getValue()).intValue();
		if (newPage != page) {
			page = newPage;
			regsPanel.invalidateEntries();
		}
	}//GEN-LAST:event_pageSpinnerStateChanged

	private void rangeChanged(ChangeEvent e) {//GEN-FIRST:event_rangeChanged
		int first = ((Integer)regSpinner.getValue()).intValue();
		// The last register is inclusive: start 10 with size 4 gives the range 10 to 13.
		int last = first + ((Integer)burstSpinner.getValue()).intValue() - 1;
		regsPanel.setRange(first, last);
	}//GEN-LAST:event_rangeChanged

	/**
	 * Sends a command packet; nothing is sent while no packet manager is set.
	 */
	private void sendCommand(L1Packet l1) {
		// With no packet manager set the command is dropped silently.
		if (packetManager == null)
			return;
		// send packet
		try {
			getPacketManager().sendPacket(l1);
		} catch (IOException ex) {
			// A send failure is only logged; the caller is not told.
			Logger.getLogger(SingleRegisterPanel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Builds a one‑parameter set packet in which the command number takes the address slot and its
	 * argument the value slot, addressed from the PC to globalAddr/localAddr. Load, store and
	 * reset all use it with page 127.
	 */
	private L1Packet createCommandPacket(int globalAddr, int localAddr, int page, int cmd, int value) {
		// prepare result packet
		L1Packet	result	= new L1Packet();
		// now build packet
		int				len			= 1;
		L2ParamSetPacket packet		= new L2ParamSetPacket();
		packet.setId(L2HeaderId.HI_PSET);
		packet.setPage(page);
		packet.setNumParams(len);
		packet.setAddress(0, cmd);
		packet.setValue(0, value);
		// put it into l1packet
		result.senderAddress = DaisyAddress.pcAddress();
		result.receiverAddress = new DaisyAddress(globalAddr, localAddr);
		result.payload = packet;
		result.isMaintenance = this.maintenanceMode;
		// return result
		return result;
	}
	
	private void sendReadPagePackets() {
		// Prepare L2ParamGetPackets
		int		len		= 16;
		// Requests the whole page as 16 packets of 16 registers each: 0–15, 16–31, up to 240–255.
		for (int		 reg = 0; reg < 256; reg += len) {
			L2ParamGetPacket	l2packet	= new L2ParamGetPacket();
			l2packet.setId(L2HeaderId.HI_PGET);
			l2packet.setPage(page);
			l2packet.setNumParams(len);
			for (int			 i = 0; i < len; i++) {
				l2packet.setAddress(i, reg + i);
			}
			// Put into an L1Packet
			L1Packet			l1packet	= new L1Packet();
			l1packet.senderAddress = DaisyAddress.pcAddress();
			l1packet.receiverAddress = new DaisyAddress(dev, unit);
			l1packet.payload = l2packet;
			l1packet.isMaintenance = maintenanceMode;
			// And send away
			if (packetManager != null) {
				try {
					packetManager.sendPacket(l1packet);
				} catch (IOException ex) {
					System.err.println("Can't send read page packet");
				}
			}
			// Wait for a short while before sending the next packet
			try {
				// The 24 ms pause also happens when no packet manager is set; the loop runs on the
				// thread that handled the button click, so it holds that thread for about 16 × 24
				// ms.
				Thread.sleep(24);
			} catch (InterruptedException ex) {
				Logger.getLogger(SingleRegisterPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
	}
	
	/**
	 * Requests the registers from the start spinner onward, as many as the size spinner says; the
	 * answer arrives later through incomingPacket and is not awaited here.
	 */
	private void sendRegReadPacket() {
		// Get range
		int reg = ((Integer)regSpinner.getValue()).intValue();
		int len = ((Integer)burstSpinner.getValue()).intValue();
		// Prepare L2ParamGetPacket
		L2ParamGetPacket			   l2packet		= new L2ParamGetPacket();
		l2packet.setPage(page);
		l2packet.setNumParams(len);
		for (int			 i = 0; i < len; i++) {
			l2packet.setAddress(i, reg + i);
		}
		// Put into an L1Packet
		L1Packet					   l1packet		= new L1Packet();
		l1packet.senderAddress = DaisyAddress.pcAddress();
		l1packet.receiverAddress = new DaisyAddress(dev, unit);
		l1packet.payload = l2packet;
		l1packet.isMaintenance = maintenanceMode;
		// And send away
		if (packetManager != null) {
			try {
				packetManager.sendPacket(l1packet);
			} catch (IOException ex) {
				System.err.println("Can't send reg read packet");
			}
		}

		// Increment by range and write back into display
		autoIncrement(reg + len);
	}
	
	/**
	 * Sends the table's current values for the selected range to the device as one set packet, one
	 * parameter per register.
	 */
	private void sendRegWritePacket() {
		// Get range
		int reg = ((Integer)regSpinner.getValue()).intValue();
		int len = ((Integer)burstSpinner.getValue()).intValue();
		// Prepare L2ParamSetPacket
		L2ParamSetPacket			   l2packet		= new L2ParamSetPacket();
		l2packet.setRequestResponseFlag(true);	// <-- IMPORTANT
		l2packet.setPage(page);
		l2packet.setNumParams(len);
		for (int			 i = 0; i < len; i++) {
			// Set address
			int addr = reg + i;
			l2packet.setAddress(i, addr);
			// Set value for the same address in the reg table
			int ival = regsPanel.getValueAt(addr);
			regsPanel.setValueAt(ival, addr);
			// Set value for the address in the continuous range
			l2packet.setValue(i, ival);
		}
		// Put into an L1Packet
		L1Packet					   l1packet		= new L1Packet();
		l1packet.senderAddress = DaisyAddress.pcAddress();
		l1packet.receiverAddress = new DaisyAddress(dev, unit);
		l1packet.payload = l2packet;
		l1packet.isMaintenance = maintenanceMode;
		// And send away
		if (packetManager != null) {
			try {
				packetManager.sendPacket(l1packet);
			} catch (IOException ex) {
				System.err.println("Can't send reg write packet");
			}
		}
		
		autoIncrement(reg + len);
	}

	/**
	 * Moves the start spinner just past the range that was sent when auto‑increment is ticked; the
	 * spinner change then fires rangeChanged.
	 */
	private void autoIncrement(int nextaddr) {
		if (autoIncCkb.isSelected()) {
			// The modulo wraps the start back into 0–255: start 250 with size 8 gives 258, which
			// becomes 2.
			regSpinner.setValue(nextaddr % 256);
		}
	}

	/**
	 * Called for each packet the packet manager delivers; anything other than a parameter response
	 * is ignored.
	 */
	@Override
	public void incomingPacket(L1Packet l1packet) {
		if (!(l1packet.payload instanceof L2ParamResponsePacket)) {
			return;
		}
		L2ParamResponsePacket l2packet = (L2ParamResponsePacket) l1packet.payload;
		int pktpage = l2packet.getPage();
		int pktunit = l1packet.senderAddress.getLocalPart();
		int pktdev = l1packet.senderAddress.getGlobalPart();
		// Responses for another device, unit or page are discarded, so answers to an earlier
		// selection do not land in a table that now shows a different one.
		if ((pktpage == page) && (pktunit == unit) && (pktdev == dev)) {
			applyParamResponse(regsPanel, l2packet);
		}
	}
	
	/**
	 * Writes each address/value pair of the response into the table; addresses come from the
	 * packet, so a partial or out‑of‑order answer still fills the right rows.
	 */
	private void applyParamResponse(RegisterTablePanel regsTable, L2ParamResponsePacket l2packet) {
		if (regsTable != null) {
			int num = l2packet.getNumParams();
			for (int i = 0; i < num; i++) {
				int addr = l2packet.getAddress(i);
				int val = l2packet.getValue(i);
				regsTable.setValueAt(val, addr);
			}
		}
	}
	
	public PacketManager getPacketManager() {
		return packetManager;
	}

	/**
	 * Unsubscribes from the old manager before subscribing to the new one, so the panel never
	 * receives responses from two managers; passing null only unsubscribes.
	 */
	public void setPacketManager(PacketManager newPacketManager) {
		if (null != this.packetManager) {
			this.packetManager.subscriptionMemory.unsubscribe(this);
		}
		this.packetManager = newPacketManager;
		if (null != this.packetManager) {
			this.packetManager.subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
		}
	}

}
