package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.List;

/**
 * Searches for units attached on the Daisy Chain, and constructs a {@link DaisyDeviceChain} corresponding to what it finds.
 * Data is retrieved by examining L2 parameter values gets on page 0.
 */
public class DaisyChainScan implements L2Interpreter {
	/** Done! Fires this event after the search is complete */
	public static final String PROPERTY_DONE = "done";

	/** The number of parameters to readout in one request */
	protected final static int PARAMS_PER_PACKET = 16;
	/** The number of times to retry failed requests */
	protected final static int RETRIES = 2;
	/** Defines the timeout in milliseconds to wait for a response */
	protected final static int TIMEOUT = 672;
	/**
	 * The packet Manager to use
	 */
	private PacketManager packetManager;

	/** The device chain that is built as a result of the search */
	private DaisyDeviceChain deviceChain;

	/**
	 * Remembers from which device a response is expected
	 **/
	private DaisyAddress expectingResponseFrom;
	/**
	 * {@code true} if expecting a response packet from {@code expectingResponseFrom}.
	 */
	private boolean expectingPacket = false;
	/**
	 * Used to fire events. You can not fire on this directly but should call the explicit methods provided.
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/** The logger */
	private TextLogger logger;

	/** Creates the object. */
	public DaisyChainScan(TextLogger logger, PacketManager packetManager) {
		this.packetManager = packetManager;
		this.logger = logger;
	}

	/**
	 * Scans the complete Daisy System.
	 * 
	 * @throws IOException
	 *             if a transfer error takes place during the scan
	 * @return a list of all discovered daisy devices
	 */
	public List<DaisyDeviceDescriptor> scan() throws IOException {
		return scan(DaisyAddress.GLOBAL_ADDR_BROADCAST);
	}

	/**
	 * Scans the Daisy System.
	 * 
	 * @param global
	 *            the global address part of the device to scan, or 15 to scan the complete Daisy System.
	 * 
	 * @throws IOException
	 *             if a transfer error takes place during the scan
	 * @return a list of all discovered daisy devices
	 */
	public DaisyDeviceChain scan(int global) throws IOException {
		deviceChain = new DaisyDeviceChain();

		try {
			actualScan(global);
			/** Query for unit names */
			for (DaisyDeviceDescriptor ddd : deviceChain) {
				// Only local unit 1 answers the device info query. queryDeviceInfoCharsOnce
				// returns false for any other local address.
				DaisyUnitDescriptor dud = ddd.findUnit(new DaisyAddress(ddd.getGlobalDaisyAddressPart(), 1));
				if (null != dud) {
					queryDeviceInfoChars(dud.getDaisyAddress(), 2);
				}
			}
			/** Probe for kinds and models */
			for (DaisyDeviceDescriptor ddd : deviceChain) {
				for (DaisyUnitDescriptor dud : ddd.getDaisyUnits()) {
					probe(dud.getDaisyAddress(), 2);
				}
			}
			/** Copy device info to all devices on one device */
			for (DaisyDeviceDescriptor ddd : deviceChain) {
				// Kind and model are probed per unit, but the values from local unit 1 are copied
				// to every unit of the same device.
				DaisyUnitDescriptor dud = ddd.findUnit(new DaisyAddress(ddd.getGlobalDaisyAddressPart(), 1));
				int kind = dud.getDeviceKind();
				int model = dud.getDeviceModel();
				for (DaisyUnitDescriptor otherDud : ddd.getDaisyUnits()) {
					otherDud.setDeviceKind(kind);
					otherDud.setDeviceModel(model);
				}
			}
		} catch (IOException ex) {
			// A transfer error is logged and not rethrown, so the caller gets the chain as far as
			// it was built.
			logger.addText("Cannot scan daisy scan due to IOException: " + ex.getMessage());
		} finally {
			// This unsubscribes and disconnects on success and on error alike. A later page 0
			// download has to subscribe and connect again.
			quitScan();
		}
		return deviceChain;
	}

	/**
	 * Scans the Daisy System and scans all page zero values, too.
	 * 
	 * @param global
	 *            the global address part of the device to scan, or 15 to scan the complete Daisy System.
	 * 
	 * @throws IOException
	 *             if a transfer error takes place during the scan
	 * @return a list of all discovered daisy devices
	 */
	public DaisyDeviceChain scanComplete(int global) throws IOException {
		DaisyDeviceChain ddc = scan(global);
		getAllCompletePageZeros(ddc);
		return ddc;
	}

	/** Do the scanning operation. */
	private void actualScan(int global) throws IOException {
		// Responses reach incomingPacket only while subscribed, so the subscription and connection
		// come before any request is sent.
		packetManager.subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
		packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
		boolean foundfirst = false;
		int gmin;
		int gmax;
		// Only 15 means the whole chain. Any other value scans just that one global address.
		if (global != DaisyAddress.GLOBAL_ADDR_BROADCAST) {
			gmin = global;
			gmax = global;
		} else {
			gmin = DaisyAddress.GLOBAL_ADDR_FIRST;
			gmax = DaisyAddress.GLOBAL_ADDR_LAST;
		}

		// The scan stops at the first gap after a device has answered, so devices must sit on
		// consecutive global addresses.
		for (int g = gmin; g <= gmax; g++) {
			boolean found = probe(new DaisyAddress(g, 1), RETRIES);
			foundfirst |= found;
			if (!found && foundfirst) {
				// no device found anymore
				return;
			}
			// If no device has answered yet, the search gives up after global address 4 fails. For
			// example, 1..4 all silent ends the scan without probing 5..14.
			if (!found && g > 3) {
				// done if not found device number 4
				return;
			}
		}
	}

	/**
	 * Tries a value read on a unit device. Retries maximum retries times on error.
	 * 
	 * @param addr
	 *            the address of the unit to use
	 * @param retries
	 *            how many times to retry on error
	 * @return {@code true} of a unit is found at this address
	 * @throws IOException
	 *             if a low level IO exception occurs while communicating over Daisy Chain.
	 */
	private boolean probe(DaisyAddress addr, int retries) throws IOException {
		boolean found = false;
		// Starting at -1 means the first try is not counted as a retry, so retries = 2 gives 3
		// attempts in total.
		int i = -1;
		while (!found && i < retries) {
			found = probeOnce(addr);
			i++;
		}
		return found;
	}

	/**
	 * Loads all page 0 parameter values into the Page 0 replica for the given device chain.
	 */
	private void getAllCompletePageZeros(DaisyDeviceChain devChain) throws IOException {
		try {
			// quitScan in scan already disconnected, so this reconnects before requesting page 0.
			packetManager.subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
			packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
			logger.addText("Downloading all Page 0 Parameters:");
			for (int devNbr = 0; devNbr < devChain.size(); devNbr++) {
				DaisyDeviceDescriptor device = devChain.get(devNbr);
				for (DaisyUnitDescriptor unit : device.getDaisyUnits()) {
					String success = "FAILURE";
					if (getCompletePageZero(unit)) {
						success = "OK";
					}
					String unitName = "unknown";
					int localAddr = unit.getDaisyAddress().getLocalPart();
					int globalAddr = unit.getDaisyAddress().getGlobalPart();
					// Unit names are looked up in the common page of local unit 1, indexed by the
					// local address of each unit.
					unitName = device.findUnit(1).getCommonPage().getUnitName(localAddr);
					logger.addText(String.format("unit: " + unitName + " g: %d l: %d (" + success + ")", globalAddr,
							localAddr));
				}
			}
		} catch (IOException ex) {
			logger.addText(ex.getMessage());
		} finally {
			quitScan();
		}
	}

	/**
	 * Gets the complete page 0 of a unit.
	 * 
	 * @param unit
	 *            unit descriptor
	 * @return true on success, false otherwise
	 * @throws IOException
	 */
	private boolean getCompletePageZero(DaisyUnitDescriptor unit) throws IOException {
		int curRegAddr = 0;
		int blockSize = 16;
		boolean done = false;
		boolean success = true;

		// Only local unit 1 reads parameters 0..15, the registers that describe the device's
		// units. The other units start at 16.
		if (unit.getDaisyAddress().getLocalPart() != 1) {
			curRegAddr = 16;
		}

		do {
			// Page 0 is read up to and including parameter 0x30. For local unit 1 the blocks are
			// 0..15, 16..31, 32..47 and then a block of size 1 for 48. Other units start at 16, so
			// they get 16..31, 32..47 and 48.
			if (curRegAddr + blockSize > 0x30) {
				blockSize = 0x30 - curRegAddr + 1;
				done = true;
			}
			if (false == getPageZeroPart(unit.getDaisyAddress(), curRegAddr, blockSize)) {
				success = false;
			}
			curRegAddr += blockSize;
		} while (!done);
		return success;
	}

	/**
	 * Get a part of Page 0.
	 * 
	 * @param addr
	 *            the address of the unit to use
	 * @param regStartAddr
	 *            the first parameter address to read
	 * @param num
	 *            the number of parameters to read
	 * @return {@code true} if a response arrived in time
	 */
	private boolean getPageZeroPart(DaisyAddress addr, int regStartAddr, int num) throws IOException {
		L1Packet lvl1 = createLevel1Packet(addr);
		L2ParamGetPacket lvl2 = createLevel2GetPacket(num);
		for (int p = 0; p < num; p++) {
			lvl2.setAddress(p, regStartAddr + p);
		}
		lvl1.payload = lvl2;
		// The expected sender and flag are set under the lock before sending, so a response
		// arriving at once is matched and not dropped.
		synchronized (this) {
			expectingPacket = true;
			expectingResponseFrom = addr;
		}
		packetManager.sendPacket(lvl1);
		synchronized (this) {
			try {
				// This returns on notify from incomingPacket or after TIMEOUT ms. If
				// expectingPacket is still true, no matching page 0 response arrived and the
				// request counts as failed.
				wait(TIMEOUT);
			} catch (InterruptedException ex) {
				throw new IOException("Interrupted while scanning");
			}
			// incomingPacket clears expectingPacket before notifying, so false here means the
			// response was stored.
			return false == expectingPacket;
		}
	}

	/**
	 * Tries a single value read on a unit device.
	 * 
	 * @param addr
	 *            the address of the unit to use
	 * @return {@code true} of a unit is found at this address
	 * @throws IOException
	 *             if a low level IO exception occurs while communicating over Daisy Chain.
	 */
	private boolean probeOnce(DaisyAddress addr) throws IOException {
		int num = 12;
		// This reads 12 parameters, 16..27. Any page 0 response from the address is enough to
		// count the unit as present.
		int first = 16;
		L1Packet lvl1 = createLevel1Packet(addr);
		L2ParamGetPacket lvl2 = createLevel2GetPacket(num);
		for (int p = 0; p < num; p++)
			lvl2.setAddress(p, first + p);
		lvl1.payload = lvl2;
		synchronized (this) {
			expectingPacket = true;
			expectingResponseFrom = addr;
		}
		packetManager.sendPacket(lvl1);
		synchronized (this) {
			try {
				wait(TIMEOUT);
			} catch (InterruptedException ex) {
				throw new IOException("Interrupted while scanning");
			}
			return false == expectingPacket;
		}
	}

	/**
	 * Queries the unit name and unit type from unit (local address 1). Retries maximum retries times on error and does
	 * nothing if the local address is different from 1.
	 * 
	 * @param addr
	 *            the address of the unit to use
	 * @param retries
	 *            how many times to retry on error
	 * @return {@code true} of a unit is found at this address
	 * @throws IOException
	 *             if a low level IO exception occurs while communicating over Daisy Chain.
	 */
	private boolean queryDeviceInfoChars(DaisyAddress addr, int retries) throws IOException {
		boolean success = false;
		int i = -1;
		// Same counting as in probe: retries + 1 attempts are made, and the loop stops at the
		// first success.
		while (!success && i < retries) {
			success = queryDeviceInfoCharsOnce(addr);
			i++;
		}
		return success;
	}

	/**
	 * Queries the unit name and unit type from unit (local address 1)
	 * 
	 * @param addr
	 *            the address of the unit to use
	 * @return {@code true} of a unit is found at this address
	 * @throws IOException
	 *             if a low level IO exception occurs while communicating over Daisy Chain.
	 */
	private boolean queryDeviceInfoCharsOnce(DaisyAddress addr) throws IOException {
		// This reads registers 0..13. Each nonzero value creates or updates the unit at local
		// address register + 1.
		int num = 14;
		int first = 0;
		if (addr.getLocalPart() != 1) {
			return false;
		}
		L1Packet lvl1 = createLevel1Packet(addr);
		L2ParamGetPacket lvl2 = createLevel2GetPacket(num);
		for (int p = 0; p < num; p++)
			lvl2.setAddress(p, first + p);
		lvl1.payload = lvl2;
		synchronized (this) {
			expectingPacket = true;
			expectingResponseFrom = addr;
		}
		packetManager.sendPacket(lvl1);
		synchronized (this) {
			try {
				wait(TIMEOUT);
			} catch (InterruptedException ex) {
				throw new IOException("Interrupted while retrieving device info regs");
			}
			return false == expectingPacket;
		}
	}

	/** Terminates the operation, clean up and disconnect from the packet packetManager */
	private void quitScan() throws IOException {
		packetManager.subscriptionMemory.unsubscribe(this);
		packetManager.disconnect();
	}

	/**
	 * Adds a listener for the Done property.
	 * 
	 * @param listener
	 *            The listener to add
	 */
	public void addDoneListener(final PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(PROPERTY_DONE, listener);
	}

	/**
	 * Removes a listener for the Done property.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeDoneListener(final PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(PROPERTY_DONE, listener);
	}

	/**
	 * Returns an array of all the listeners that were added to the Done Property.
	 * 
	 * @return all listeners (returns empty array if nothing is listening)
	 */
	public PropertyChangeListener[] getDoneListeners() {
		return pcs.getPropertyChangeListeners(PROPERTY_DONE);
	}

	/**
	 * Notifies all listeners that have registered Done for this property
	 * 
	 */
	public void fireDone() {
		// Old value false and new value true always differ, so listeners are notified on each
		// call.
		pcs.firePropertyChange(PROPERTY_DONE, false, true);
	}

	public PacketManager getPacketManager() {
		return packetManager;
	}

	public void setPacketManager(PacketManager packetManager) {
		if (packetManager != this.packetManager) {
			this.packetManager = packetManager;
		}
	}

	/**
	 * Interprets 2 bytes as big endian unsigned 16 bit value.
	 * 
	 * @param cfg
	 *            the configuration array
	 * @param addr
	 *            the parameter address
	 * @return the value
	 */
	protected static int getVal16(byte[] cfg, int addr) {
		// Each parameter takes two bytes starting at byte 2 * addr, high byte first. For example,
		// bytes 0x12 and 0x34 give 0x1234.
		return (Utils.ubyte2int(cfg[2 * addr + 0]) << 8) + (Utils.ubyte2int(cfg[2 * addr + 1]) << 0);
	}

	/** Creates a new L1 packet with the PC as sender and a given recipient. */
	protected L1Packet createLevel1Packet(DaisyAddress recipient) {
		L1Packet result = new L1Packet();
		result.senderAddress = DaisyAddress.pcAddress();
		result.receiverAddress = recipient;
		return result;
	}

	/** Creates L2 packet that can carry the given number of parameters. */
	protected L2ParamGetPacket createLevel2GetPacket(int numParams) {
		L2ParamGetPacket result = new L2ParamGetPacket();
		result.setPage(0);
		result.setNumParams(numParams);
		return result;
	}

	/**
	 * Searches the device list for a matching device.
	 **/
	private DaisyDeviceDescriptor findDevice(int globalAddressPart) {
		for (DaisyDeviceDescriptor current : deviceChain) {
			if (current.getGlobalDaisyAddressPart() == globalAddressPart) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Looks up an existing Unit descriptor or returns null.
	 **/
	private DaisyUnitDescriptor findUnit(DaisyAddress addr) {
		DaisyDeviceDescriptor device = findDevice(addr.getGlobalPart());
		if (null == device) {
			return null;
		}
		return device.findUnit(addr);
	}

	/**
	 * Looks up an existing Unit descriptor and creates it if needed. If a device descriptor does not exist,
	 * this also creates that device.
	 **/
	private DaisyUnitDescriptor ensureUnitExists(DaisyAddress addr) {
		// Devices and units are created on demand from response packets, so the chain holds only
		// addresses that actually answered.
		DaisyDeviceDescriptor device = findDevice(addr.getGlobalPart());
		if (null == device) {
			device = new DaisyDeviceDescriptor(logger, deviceChain, packetManager);
			deviceChain.add(device);
		}
		return device.ensureDaisyUnitExists(addr);
	}

	/**
	 * Handles the arrival of new packages from the Daisy Chain.
	 * <p>
	 * Does nothing, when no response is expected.<br>
	 * If a page 0 response packet arrives that originates from {@link #expectingResponseFrom}, the parameter values
	 * get saved into the matching unit descriptor, which is created if needed, and the waiting request is woken up.
	 */
	@Override
	public void incomingPacket(L1Packet l1packet) {
		if (l1packet.payload instanceof L2ParamResponsePacket) {
			L2ParamResponsePacket l2packet = (L2ParamResponsePacket) l1packet.payload;
			if (l1packet.senderAddress.equals(expectingResponseFrom) && l2packet.getPage() == 0) {
				if (expectingPacket) {
					DaisyUnitDescriptor dud = ensureUnitExists(l1packet.senderAddress);

					for (int i = 0; i < l2packet.getNumParams(); i++) {
						int address = l2packet.getAddress(i);
						int data = l2packet.getValue(i);
						dud.getCommonPage().set16(address, data, AbstractFieldMap.FieldSetMode.BOTH);

						// Register n describes local address n + 1, so register 0 is local 1 and
						// register 13 is local 14. A value of 0 means no unit there.
						if (address >= 0 && address <= 13 && 0 != data) {
							// registers 0..13 describe the units of this device, one register per local address
							DaisyUnitDescriptor describedDud = ensureUnitExists(new DaisyAddress(
									l1packet.senderAddress.getGlobalPart(), 1 + address - 0));
							describedDud.setDeviceInfo(data);
						}
					}
					// This runs after all parameters of the packet are stored, so the descriptor
					// is updated from a complete set of values.
					dud.applyCommonPageValues();
					expectingPacket = false;
					synchronized (this) {
						notify();
					}
				}

			}
		}
	}
}
