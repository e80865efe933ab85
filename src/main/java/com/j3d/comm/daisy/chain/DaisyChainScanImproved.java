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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * class for scanning devices in a daisy chain
 * <p>
 * - Use addDoneListener and removeDoneListener to connect to a signal that the scan of the device chain
 *   is complete (the new value of the event is true for "scan complete")
 * </p>  
 */
public class DaisyChainScanImproved implements L2Interpreter 
{
	// property name of the scan-done event - see methods below...
	public static final String PROPERTY_DONE = "done";

	// number of registers requested per packet
	protected static final int PARAMS_PER_PACKET = 16;
	
	// number of retries per device on Daisy level
	protected static final int RETRIES = 2;

	// timeout (ms) for the retries on Daisy level
	protected static final int TIMEOUT = 672;
	
	// interval (ms) between polls of the scan queue
	protected static final int PACKETTIME = 25;

	// activate this if you need to see full details of the process
	private static final boolean DEBUG_ENABLE = false; 
	
	private static void dbg(String msg) { if (DEBUG_ENABLE) System.out.println("CS: " + msg); }
	
	/**
	 * PacketManager instance being used
	 */
	private PacketManager packetManager;
	
	/**
	 * DaisyDeviceChain instance created during scan
	 */
	private DaisyDeviceChain deviceChain;

	/**
	 * list of pending scans
	 */
	private final Map<DaisyAddress,ScanState> scanStates;
	private final Queue<ScanState> scanQueue;
	
	/**
	 * have we connected the PacketManager?
	 */
	private boolean didConnect = false;
	
	/**
	 * PropertyChangeSupport for notifying changes (monitor it for flag "done")
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	private TextLogger logger; 
	
	/**
	 * constructor of DaisyScanner
	 * 
	 * @param logger         TextLogger to report errors to
	 * @param pm             PacketManager to use
	 */
	public DaisyChainScanImproved(TextLogger logger, PacketManager pm)
	{
		packetManager = pm;
		this.logger = logger;
		scanStates = new HashMap<DaisyAddress,ScanState>();
		scanQueue = new LinkedBlockingQueue<ScanState>();
	}

	/**
	 * method to actually trigger the scan of the whole daisy chain
	 * 
	 */
	 public List<DaisyDeviceDescriptor> scan() throws IOException
	 { 
		 return scan(DaisyAddress.GLOBAL_ADDR_BROADCAST);
	 }
	
	/**
	 * method to actually trigger the scan of the daisy chain
	 * 
	 * @param global Global part of the address to scan (15 scans all globals 1..14)
	 * 
	 */
	 public DaisyDeviceChain scan(final int global) throws IOException
	 { 
		 // construct new chain
		 deviceChain = new DaisyDeviceChain();
		 
		 try {
			 actualScan(global);

			 // now copy the device kind & model
			 for (DaisyDeviceDescriptor ddd : deviceChain) {
				// take the first unit on the device as "reference unit"
				DaisyUnitDescriptor dud = ddd.findUnit(new DaisyAddress(ddd.getGlobalDaisyAddressPart(), 1));
				// A device without local unit 1 has no reference unit, so its units keep their
				// own kind and model.
				if (dud == null) continue;
				int kind = dud.getDeviceKind();
				int model = dud.getDeviceModel();
				for (DaisyUnitDescriptor otherDud : ddd.getDaisyUnits()) {
					otherDud.setDeviceKind(kind); // make sure that all other know this info
					otherDud.setDeviceModel(model); // make sure that all other know this info
				}
			 }
		 } catch(InterruptedException ex) {
			 logger.addText("Cannot scan daisy scan due to InterruptedException: "+ex.getMessage());
		 } catch(IOException ex) {
			 logger.addText("Cannot scan daisy scan due to IOException: "+ex.getMessage());
		 } finally {
			 // Runs on success and on failure so the subscription is always dropped and the
			 // manager disconnected if connect had succeeded.
			 quitScan();
		 }

		 // On an interrupted or failed scan the partially filled chain is still returned; errors
		 // only reach the logger.
		 return deviceChain;
	 }
	 
	 /**
	  * the actual scan
	  * @param global
	  * @throws IOException
	  * @throws InterruptedException 
	  */
	 private void actualScan(final int global) throws IOException, InterruptedException
	 {
		 createScan(global);
		 // Subscribing before the first send means no response to the first packets can be missed.
		 connect();
		 performScan();
	 }
	 
	 /**
	  * create the scan for devices
	  * 
	  * @param global global part of the address to scan
	  */
	 private void createScan(final int global)
	 {
		 // start with clean data 
		 scanStates.clear();
		 scanQueue.clear();
		 
		 // compute range
		 final int gmin, gmax;
		 if (global != DaisyAddress.GLOBAL_ADDR_BROADCAST) {
			 // A single global is scanned as given, so values outside 1..14 other than 15 are not
			 // rejected here.
			 gmin = global;
			 gmax = global; 
		 } else {
			 // 15 is the wildcard for globals 1..14, so a full scan queues 14 device-info states.
			 gmin = DaisyAddress.GLOBAL_ADDR_FIRST;
			 gmax = DaisyAddress.GLOBAL_ADDR_LAST;
		 }
		 
		 // create list of scans for device info
		 for(int g = gmin; g <= gmax; g++)
		 {
			 // Local part 1 is probed first because its registers 0..13 carry the unit names that
			 // decide which other locals get a common-page scan.
			 final DaisyAddress addr = new DaisyAddress(g, 1);
			 ScanState state = new DeviceInfoScanState(addr);
			 // The map is keyed by address so incoming responses can be routed by sender address;
			 // a later put for the same address replaces the earlier state.
			 scanStates.put(addr, state);
			 scanQueue.add(state); 
		 }
	 }
	 
	 /**
	  * subscribe to parameter responses and connect the PacketManager in daisy mode
	  * 
	  * @throws IOException if PacketManager could not be connected
	  */
	 private void connect() throws IOException
	 {
		packetManager.subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
		packetManager.connect(PacketManager.OperationModeEnum.DAISY_MODE);
		// Set only after connect returns, so quitScan skips disconnect when connect threw.
		didConnect = true;
	 }
	 
	 /**
	  * create the new Steps when we have just enumerated a DIC unit
	  * 
	  * @param item the DeviceInfoScanState that contains information about the units
	  */
	 private void createNextSteps(final DeviceInfoScanState item)
	 {
		 final DaisyUnitCommonPageDescriptor cp = item.page;

		 // enumerate unit names and create CommonPage scans
		 for(int local = 1; local < 15; local++)
		 {
			 final String uname = cp.getUnitName(local);
			 // An empty name marks an absent unit; locals 1..14 are checked, matching the local
			 // range of the scan.
			 if (false == uname.isEmpty())
			 {
				 final DaisyAddress unitAddress = new DaisyAddress(item.address.getGlobalPart(), local); 
				 // The new state starts from a copy of the device-info page, so the unit names
				 // already read stay available to createUnit.
				 final ScanState unitState = new CommonPageScanState(unitAddress, item);
				 scanStates.put(unitAddress, unitState);
				 scanQueue.add(unitState);
			 }
		 }
	 }
	 
	 private void createUnit(final CommonPageScanState item)
	 {
		 final DaisyUnitDescriptor unit = ensureUnitExists(item.address);
		 unit.applyCommonPage(item.page);
		 
		 // for ease of use, copy the unit name into the device info
		 String info = item.page.getUnitName(item.address.getLocalPart());
		 
		 dbg("creating " + info + ": " + item.address);
		 unit.setDeviceInfo(info);
		 unit.setDeviceKind(item.page.getDeviceKind());
		 unit.setDeviceModel(item.page.getDeviceModel());
	 }
	 
	 private void performScan() throws IOException, InterruptedException
	 {
		 // The loop and incomingPacket synchronize on this, so responses are applied only while
		 // the loop is waiting, and state fields are never changed mid-decision.
		 synchronized (this) {
			 while(!scanQueue.isEmpty()) 
			 {
				 // get next item
				 final ScanState item = scanQueue.poll();
				 
				 // process based on state
				 switch(item.getState())
				 {
				 case STATE_FAIL:
					 // Removing the address makes later responses for it be ignored by
					 // incomingPacket.
					 scanStates.remove(item.address);
					 if (item instanceof DeviceInfoScanState) {
						 dbg("info fail: " + item.address);
					 } else if (item instanceof CommonPageScanState) {
						 dbg("page fail: " + item.address);
					 } else {
						 dbg("???? fail: " + item.address);
					 }
					 break;
					 
				 case STATE_DONE:
					 // Removed before createNextSteps, which puts a new state under the same
					 // local-1 address; reversing the order would drop the new common-page state.
					 scanStates.remove(item.address);
					 
					 // create new items after completing of device info
					 if (item instanceof DeviceInfoScanState) {
						 dbg("info done: " + item.address);
						 createNextSteps((DeviceInfoScanState) item); 
					 } 
					 // and complete unit after completion of common page
					 else if (item instanceof CommonPageScanState) {
						 dbg("page done: " + item.address);
						 createUnit((CommonPageScanState) item); 
					 }
					 else
					 {
						 dbg("???? done: " + item.address);
					 }
					 break;

				 case STATE_WAIT:
					 item.maybeSendNext();					 
					 // Requeued at the tail so all waiting states get a send turn in round-robin
					 // order.
					 scanQueue.add(item); // to be polled again later
					 break;
				 }
				
				 // wait for an incoming response or the next poll interval
				 this.wait(PACKETTIME);
			 }
		 }
	 }
	 
	 private void quitScan() throws IOException 
	 {
		 packetManager.subscriptionMemory.unsubscribe(this);
		 if(didConnect)
		 {	 
			 packetManager.disconnect(); 
			 didConnect = false;
		 }
	 }
	 
	 /**
	  * The states we can be in.
	  */
	 private enum ScanStateEnum { STATE_DONE, STATE_WAIT, STATE_FAIL };
	 
	 /**
	  * base class for the scan states
	  */
	 private abstract class ScanState 
	 {
		 /**
		  * the unit that we probe records for
		  */
		 public final DaisyAddress address;
		 
		 /**
		  * the current page object
		  */
		 public final DaisyUnitCommonPageDescriptor page;
		 
		 /**
		  * list of registers that have yet to be requested (in multiple sets)
		  */
		 public final Queue<Integer> pendingRegisters = new LinkedBlockingQueue<Integer>();
		 
		 /**
		  * list of required registers that have not been received yet and need to end up in pending
		  */
		 public final List<Integer> requiredRegisters = new LinkedList<Integer>();
		 
		 /**
		  * retry counter - so we give up if we cannot get any regular values from these
		  */
		 public int retrycounter = RETRIES;

		 /**
		  * time of last probe sent
		  */
		 public long probeTime = 0;
		 
		 /**
		  * create a new scan state
		  *
		  * @param address  address of the unit to scan
		  */
		 public ScanState(final DaisyAddress address)
		 {
			 this.address = address;
			 this.page = new DaisyUnitCommonPageDescriptor(address);
		 }
		 
		 /**
		  * create a new scan state
		  *
		  * @param address  address of the unit to scan
		  * @param page     common page to initialize with
		  */
		 public ScanState(final DaisyAddress address, final DaisyUnitCommonPageDescriptor page)
		 {
			 this.address = address;
			 this.page = new DaisyUnitCommonPageDescriptor(page);
			 this.page.setAddress(address);
		 }
		 
		 /**
		  * get the current state of the scan
		  * @return the current state
		  */
		 public ScanStateEnum getState()
		 {
			 // probeTime starts at 0, so the first check always counts as timed out and the first
			 // packet goes out at once.
			 long now = System.currentTimeMillis();
			 final boolean timeout = (now - probeTime) > TIMEOUT;
			 
			 // everything is done...
			 if (requiredRegisters.isEmpty())
				 return ScanStateEnum.STATE_DONE;
			 
			 // or is there an error?
			 // - no retries
			 // - no more values pending
			 // - still values that are required only fail if the timeout condition is fullfilled
			 if (0 == retrycounter && pendingRegisters.isEmpty() && timeout)
				 return ScanStateEnum.STATE_FAIL;
			 
			 // otherwise we just have to wait for more to return...
			 return ScanStateEnum.STATE_WAIT;
		 }
		 
		 /**
		  * apply a response set to the stored values and remove them from required 
		  *
		  * @param pkt the paramResponse to apply
		  */
		public void applyParamResponse(final L2ParamResponsePacket pkt)
		{
			for(int idx = 0; idx < pkt.getNumParams(); idx++)
			{
				 // remove from list of required registers
				 requiredRegisters.remove((Integer) pkt.getAddress(idx));

				 // store the received value in the page
				 page.set16(pkt.getAddress(idx), pkt.getValue(idx), AbstractFieldMap.FieldSetMode.BOTH);				 			
			}
		}
		
		/**
		  * Try to send the next set 
		  */
		public boolean maybeSendNext() throws IOException
		{
			 long now = System.currentTimeMillis();
			 final boolean timeout = (now - probeTime) > TIMEOUT;

			 // if nothing is pending, but there are retries, fill with the full waiting list
			 if (pendingRegisters.isEmpty() && timeout && retrycounter > 0 && !requiredRegisters.isEmpty())
			 {
				 // add missing
				 pendingRegisters.addAll(requiredRegisters);
				 
				 retrycounter--;
				 dbg("retry ("+retrycounter + ") " + address);
			 }
		
			 // anything pending, yet?
			 if (!pendingRegisters.isEmpty())
			 { 
				 final int num = PARAMS_PER_PACKET;
				 
				 // create almost full packet
				 L1Packet lvl1 = createLevel1Packet(address);
				 L2ParamGetPacket lvl2 = createLevel2GetPacket(num);
			 
				 // obtain registers to request in this packet from pending
				 int idx = 0;
				 // Takes up to 16 registers; e.g. 33 common-page registers go out as 16, 16 and 1
				 // over three loop turns.
				 while(idx < num)
				 {
					final Integer reg = pendingRegisters.poll();
					if (reg == null)
						break;
					 
					lvl2.setAddress(idx, reg);
					 
					// next one
					idx++;
				 }
				
				// set number of actual values
				lvl2.setNumParams(idx);
			 
				lvl1.payload = lvl2;
			 
				// send packet
				packetManager.sendPacket(lvl1); 
				 
				// save time
				probeTime = now;
				
				// done successfully
				return true;
			 }
			 
			 return false;
		}
	 }
	 
	 /**
	  * scan state for the device info scan
	  */
	 private class DeviceInfoScanState extends ScanState
	 {
		 /**
		  * create the specific DeviceInfoScanState
		  *  
		  * @param address the address of the unit to obtain information for
		  * 
		  */
		 public DeviceInfoScanState(final DaisyAddress address) 
		 {
			 super(address);
			 
			 // create pendings for this: transfer 0..13 on address
			 final int first = 0;
			 // Registers 0..13 are requested, one packet's worth.
			 final int num = 14;
			 
			 for(int i = first; i < first + num; i++)
			 {
				 requiredRegisters.add(i); 
				 pendingRegisters.add(i);
			 }
		 }
	 }

	 /**
	  * scan state for the common page scan
	  */
	 private class CommonPageScanState extends ScanState
	 {
		 /**
		  * create the specific CommonPageScanState
		  *  
		  * @param address the address of the unit to obtain information for
		  * @param info related DeviceInfoScanState we started from
		  */
		 public CommonPageScanState(final DaisyAddress address, final DeviceInfoScanState info) 
		 {
			 super(address, info.page);
			 
			 // create vectors for loading of common-page: 16..48 on address 
			 final int first = 16;
			 // 33 registers cover 16..48 inclusive.
			 final int num = 33;
			 
			 for(int i = first; i < first + num; i++)
			 {
				 requiredRegisters.add(i);
				 pendingRegisters.add(i);
			 }
		}
	 }
	 
	// ----------------------------------------------------------------------------
	// Property Change stuff for scan-done event
	// ----------------------------------------------------------------------------

	 public void addDoneListener(final PropertyChangeListener listener)
	 {
		 pcs.addPropertyChangeListener(PROPERTY_DONE, listener);
	 }

	 public void removeDoneListener(final PropertyChangeListener listener)
	 {
		 pcs.removePropertyChangeListener(PROPERTY_DONE, listener);
	 }	 

	 public PropertyChangeListener[] getDoneListeners()
	 {
		 return pcs.getPropertyChangeListeners(PROPERTY_DONE);
	 }

	 public void fireDone()
	 {
		 pcs.firePropertyChange(PROPERTY_DONE, false, true);
	 }
	
	/**
	 * get the associated packet manager
	 * 
	 * @return the PacketManager used for the scan
	 */
	public PacketManager getPacketManager()
	{
		return packetManager;
	}

	/**
	 * set the packet manager to use
	 * 
	 * @param packetManager new PacketManager
	 */
	public void setPacketManager(PacketManager packetManager)
	{
		if(packetManager != this.packetManager)
		{
			this.packetManager = packetManager;
		}
	}

	/**
	 * extract 16 bit value from array
	 * @param cfg
	 * @param addr
	 * @return
	 */
	protected static int getVal16(byte cfg[], int addr)
	{ 
		// Big-endian: bytes 2*addr and 2*addr+1 form one value, e.g. addr 3 reads bytes 6 (high)
		// and 7 (low).
		return (
			(Utils.ubyte2int(cfg[2*addr+0])<<8) +
			(Utils.ubyte2int(cfg[2*addr+1])<<0) ); 
	}
	
	protected L1Packet createLevel1Packet(final DaisyAddress recipient)
	{
		final L1Packet result = new L1Packet();
		result.senderAddress = DaisyAddress.pcAddress();
		result.receiverAddress = recipient; 
		return result;
	}
	
	protected L2ParamGetPacket createLevel2GetPacket(final int numParams)
	{
		final L2ParamGetPacket result = new L2ParamGetPacket();
		// Page 0 is requested; incomingPacket only accepts page-0 responses.
		result.setPage(0);
		result.setNumParams(numParams);
		return result;
	}

	/**
	 * search for a given global device part
	 */
	private DaisyDeviceDescriptor findDevice(final int globalAddressPart)
	{
		for(DaisyDeviceDescriptor current : deviceChain) 
		{
			if(current.getGlobalDaisyAddressPart() == globalAddressPart) 
			{
				return current;
			}
		}
		
		return null;
	}
	
	/**
	 * try to find a unit by address
	 */
	private DaisyUnitDescriptor findUnit(final DaisyAddress addr)
	{
		final DaisyDeviceDescriptor device = findDevice(addr.getGlobalPart());

		if(null == device) return null;
		
		return device.findUnit(addr);
	}

	/**
	 * ensure that the specified address exists either in an existing or a new device
	 */
	private DaisyUnitDescriptor ensureUnitExists(final DaisyAddress addr)
	{
		// find device
		DaisyDeviceDescriptor device = findDevice(addr.getGlobalPart());

		// create if required
		if(null == device)
		{
			// New devices are appended in the order their first unit completes, not sorted by
			// global.
			device = new DaisyDeviceDescriptor(logger, deviceChain, packetManager);
			deviceChain.add(device);
		}
		
		// let the device create the requested unit and return the result
		return device.ensureDaisyUnitExists(addr);
	}

	/**
	 * callback for incoming packets
	 */
	 @Override public void incomingPacket(final L1Packet l1packet)
	 {
		 if(l1packet.payload instanceof L2ParamResponsePacket) {
			 final L2ParamResponsePacket l2packet = (L2ParamResponsePacket) l1packet.payload;
		     if(l2packet.getPage() == 0) {
		    	 synchronized (this) {
		    	 	// Responses from addresses with no pending state, or arriving after removal,
		    	 	// are dropped.
		    	 	ScanState state = scanStates.get(l1packet.senderAddress);
		    	 	if (state != null) {
		    	 		state.applyParamResponse(l2packet);
		    	 		// wake up the scan loop
		    	 		notify();
		    	 	}
		    	 }
		     }
		 }	
	 }

}
