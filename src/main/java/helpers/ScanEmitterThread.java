package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;

import java.awt.Dimension;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import panels.DeviceChainPanel;

/**
 * This thread takes scan requests from the DaisyEventHandler and sends out
 * communication control packets (CCPs). It handles individual scan requests and
 * scan chain requests.
 * 
 */
public class ScanEmitterThread extends CancelableThread {
	
	private PacketManager packetManager;
	private JButton scanButton;
	private DeviceChainPanel dcp;
	private int appMidX, appMidY;
	private DaisyAddress scanAddress;

	public BlockingQueue<L1Packet> packetQueue = new LinkedBlockingQueue<L1Packet>();
	
	/**
	 * c'tor
	 * 
	 * @param pm - the PacketManager
	 * @param btn - the scan button whose click event triggers the scan
	 * @param x - application middle x coordinate
	 * @param y - application middle y coordinate
	 * @param dcp - the device chain panel
	 * @param scanAddr - the address to scan; a global part of 15 requests a scan of the whole chain,
	 *                   a local part of 15 requests a scan starting at local address 1
	 */
	public ScanEmitterThread(PacketManager pm, JButton btn, int x, int y,
			DeviceChainPanel dcp, DaisyAddress scanAddr) {
		packetManager = pm;
		scanButton = btn;
		appMidX = x;
		appMidY = y;
		this.dcp = dcp;
		scanAddress = scanAddr;
	}
	
	/**
	 * Returns true if only 1 scan was requested, false if a scan chain was requested
	 * @return true if only 1 scan was requested, false if a scan chain was requested
	 */
	private boolean isSingleUnit() {
		// A global part of 15 means the whole chain and a local part of 15 means a scan from local
		// 1; either one makes this a chain request, which lets processIncomingPackets fan out CCPs
		// to further local units.
		return (scanAddress.getGlobalPart() != 15) && (scanAddress.getLocalPart() != 15);
	}
	
	/**
	 * Sends the initial CCP(s) for the requested scan (whole chain, first
	 * local unit of a global address or a single unit) and then processes
	 * the incoming packets.
	 */
	@Override
	public void run() {
		if (15 == scanAddress.getGlobalPart()) {
			scanChain();
		} else if (15 == scanAddress.getLocalPart()) {
			sendCCPScan(new DaisyAddress(scanAddress.getGlobalPart(), 1));
		} else {
			sendCCPScan(scanAddress);
		}
		processIncomingPackets();
	}
	
	/**
	 * Sends a CCP to local address 1 of every global address 1..13 while
	 * showing a progress dialog.
	 */
	private void scanChain() {
		JDialog dialog = new JDialog();
		JPanel panel = new JPanel();
		dialog.setTitle("Scan process");
		dialog.getContentPane().add(panel);
		
		// The bar runs from 1 to 14, but the loop only reaches 13, so it never shows full before
		// the dialog closes.
		JProgressBar pbar = new JProgressBar(1, 14);
		pbar.setStringPainted(true);
		pbar.setPreferredSize(new Dimension(180, 40));
		pbar.setValue(0);
		panel.add(pbar);
		
		dialog.pack();
		dialog.setLocation(appMidX - dialog.getSize().width / 2, appMidY - dialog.getSize().height / 2);			
		dialog.setVisible(true);
		
		pbar.setString("Querying devices...");
		pbar.setValue(1);
		// Only global addresses 1..13 are probed, each at local 1; the loop stops early once
		// cancel is requested. The 50 ms sleep spaces out the sends.
		for (int global = 1; !isCanceled() && (global <= 13); global++) {
			sendCCPScan(new DaisyAddress(global, 1));
			sleep(50);
			pbar.setValue(global);			
		}
		
		dialog.dispose();
		dialog.setVisible(false);
		dialog = null;
	}
	
	/**
	 * Sends a CCP to the given DaisyAddress
	 * on level 1
	 * @param addr - the address to send to
	 */
	private void sendCCPScan(DaisyAddress addr) {
		L2CommunicationControlPacket l2ccp = new L2CommunicationControlPacket();
		l2ccp.setRequestStatusCmdFlag(true);
		
		L1Packet l1sirp = new L1Packet();
		l1sirp.senderAddress = DaisyAddress.pcAddress();
		l1sirp.receiverAddress = addr;
		l1sirp.payload = l2ccp;
		l1sirp.isMaintenance = true;
		// When there is no packet manager the packet is dropped without notice; a send failure is
		// only logged, and the scan goes on.
		if (null != packetManager) {
			try {
				packetManager.sendPacket(l1sirp);
			} catch (IOException ex) {
				System.err.println("Can't send communication control packet");
			}
		}
	}
	
	/**
	 * Send the param get packet sequence for the common status page,
	 * split into packets of at most maxParamsPerPacket parameters.
	 *  @param recipient - the unit to send it to
	 *  @param startAddress - starting param address
	 *  @param numParams - number of params to get
	 *  @param maxParamsPerPacket - maximum number of params requested per packet
	 */
	private void sendCommonStatusPageGetPacketSequence(DaisyAddress recipient, 
			int startAddress, int numParams, int maxParamsPerPacket) {
		int paramsDone = 0;
		int paramsInThisPacket;
		// Splits numParams into chunks of at most maxParamsPerPacket, e.g. 12 with a limit of 4
		// gives 3 packets. A numParams of zero or less sends nothing, and maxParamsPerPacket must
		// be positive or the loop never ends.
		while (paramsDone < numParams) {
			paramsInThisPacket = numParams - paramsDone;
			if (paramsInThisPacket > maxParamsPerPacket) {
				paramsInThisPacket = maxParamsPerPacket;
			}
			sendCommonStatusPageGetPacket(recipient, 
					startAddress + paramsDone, paramsInThisPacket);
			paramsDone += paramsInThisPacket;
		}
	}
	
	/**
	 * Sends a single request for one or more parameters on the common page (0)
	 * @param recipient - the address of the recipient
	 * @param startAddress - the first address to request
	 * @param numParams - number of consecutive addr
	 */
	private void sendCommonStatusPageGetPacket(DaisyAddress recipient,
			int startAddress, int numParams) {
		L2ParamGetPacket l2pgp = new L2ParamGetPacket();
		l2pgp.setPage(0);
		l2pgp.setNumParams(numParams);
		for (int idx = 0; idx < numParams; idx++) {
			l2pgp.setAddress(idx, startAddress + idx);
		}
		L1Packet l1pgp = new L1Packet();
		l1pgp.senderAddress = DaisyAddress.pcAddress();
		l1pgp.receiverAddress = recipient;
		l1pgp.payload = l2pgp;
		l1pgp.isMaintenance = true;
		if (null != packetManager) {
			try {
				packetManager.sendPacket(l1pgp);
			} catch (IOException ex) {
				System.err.println("Can't send param get packet");
			}
		}
	}
	
	/**
	 * Is called after the initial CCPs have been sent and now awaits the arrival of level 1 packets.
	 * Depending on the L2 packet contained it requests status parameters or sends further CCPs.
	 * 
	 * Within this method the thread's main loop is located. It waits for packets from the packetQueue
	 * and processes them, or returns if the thread's cancel method has been called.
	 */
	private void processIncomingPackets() {
		while (true) {
			L1Packet l1packet;
			try {
				// An interrupt is treated like a wakeup with no packet: the cancel flag is checked
				// next, so cancel() can only end the loop when it also interrupts the thread or a
				// packet arrives.
				l1packet = packetQueue.take();
			} catch (InterruptedException ex) {
				l1packet = null;
			}

			if (isCanceled()) {
				System.err.println("Scan emitter thread canceled.");
				return;
			}
			
			if (null != l1packet) {
				if (l1packet.payload instanceof L2CommunicationControlPacket) {
					
					L2CommunicationControlPacket ccp = (L2CommunicationControlPacket) l1packet.payload;
					// Send common status page getter sequence to the device that answered
					sendCommonStatusPageGetPacketSequence(l1packet.senderAddress, 16, 12, 4);
					sleep(50);
					
					// Extra params called for MCU units only
					if (1 == l1packet.senderAddress.getLocalPart()) {
						// Only local unit 1 gets params 0..13; with a limit of 40 they go in a
						// single packet. Its responses drive the discovery of further local units
						// below.
						sendCommonStatusPageGetPacketSequence(l1packet.senderAddress, 0, 14, 40);
						sleep(50);
					}
					
					// And now the motor unit's common params on page 0
					sendCommonStatusPageGetPacketSequence(l1packet.senderAddress, 28, 12, 4);
					sleep(50);
					sendCommonStatusPageGetPacketSequence(l1packet.senderAddress, 40, 8, 4);
					sleep(50);
				} else if (l1packet.payload instanceof L2ParamResponsePacket) {
					L2ParamResponsePacket prp = (L2ParamResponsePacket) l1packet.payload;
					// Only page 0 responses are handled; any other page, and any other payload
					// type, is dropped silently.
					if (0 == prp.getPage()) {
						dcp.ensureMCUNodeExists(l1packet.senderAddress)
								.applyResponsePacket(prp);
						// If this packet contains values for MCU address 1 we
						// will proceed to send a CCP to every further local
						// address reported as present, but only if it was not
						// a single unit request
						if ((1 == l1packet.senderAddress.getLocalPart())) {
							for (int idx = 0; idx < prp.getNumParams(); idx++) {

								// Only parameter addresses 1..13 of a local-1 response take part
								// in discovery, and only on chain requests. A nonzero value marks
								// the local unit at address + 1 as present, e.g. address 3 leads
								// to local 4.
								if (!(isSingleUnit()) && (prp.getAddress(idx) > 0)
										&& (prp.getAddress(idx) <= 13)) {
									// Okay here we should be able to send a CCP
									int local = prp.getAddress(idx)
											- 0 + 1;
									// Local 1 already got its CCP when the scan started, so it is
									// skipped here to avoid a duplicate status request.
									if ((0 != prp.getValue(idx)) && (1 != local)) {
										// here we don't wait for any response
										// from the new MCU
										L2CommunicationControlPacket l2ccp = new L2CommunicationControlPacket();
										l2ccp.setRequestStatusCmdFlag(true);

										L1Packet l1sirp = new L1Packet();
										l1sirp.senderAddress = DaisyAddress
												.pcAddress();
										l1sirp.receiverAddress = new DaisyAddress(
												l1packet.senderAddress
														.getGlobalPart(), local);
										l1sirp.payload = l2ccp;
										l1sirp.isMaintenance = true;
										if (null != packetManager) {
											try {
												packetManager.sendPacket(l1sirp);
											} catch (IOException ex) {
												System.err
														.println("Can't send communication control packet");
											}
										}
										// Spacing between CCPs sent to newly found units on the
										// same global address.
										sleep(75);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called from other threads; the queue is unbounded, so offer never drops a packet.
	 */
	public void offerPacket(L1Packet p) {
		packetQueue.offer(p);
	}
}
