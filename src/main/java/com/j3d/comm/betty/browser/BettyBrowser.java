package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorFactory;
import com.j3d.comm.betty.browser.chassis.ChassisList;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds all participating betty devices in the network, keeps track of their
 * current status (#, name, ip)
 * 
 */
public class BettyBrowser extends Observable { 
	public static final int SORTAFTER_IP = 0;
	public static final int SORTAFTER_SIPNAME = 1;
	public static final int SORTAFTER_NUMBER = 2;

	private static int sortAfter = SORTAFTER_IP;

	/** UDP port of the betty devices */
	private static final int BettyPort = 5555;

	private static final int MUTE_EXTRA_INFO = 0x00010000;
	private static final int MUTE_EXTRA_STATUS = 0x00020000;
	private static final int MUTE_EXTRA_VERSION = 0x00040000;
	private static final int MUTE_EXTRA_ALL = 0x00FF0000;
	private static final int MUTE_EXTRA_NONE = 0;

	private static final int COMPLETE_INFO_PERIOD = 50;


	/**
	 * The number of cycles until a device is declared to be out of the network
	 * (e.g. doesn't respond any more).
	 */
	static final int maxAge = 4;
	private int minPeriod = 5000;

	/**
	 * The receive timeout of the primary datagram socket in ms.
	 */
	private static final int timeout = 200;

	/**
	 * This should be false in releases. Switches on SIP simulations instead of
	 * real betty browser packages
	 */
	private static final boolean simEnabled = false;

	/** the logger for warnings and everything else */
	private TextLogger logger;

	/** listen thread on the extra port */
	private Thread extraListenThread;

	/**
	 * Prevents an inconsistent state caused by simultaneous changes to the
	 * devices list
	 */
	private final Lock devicesLock = new ReentrantLock();

	/** List of the current devices and their info's */
	private List<BettyDeviceDescriptor> devices;

	private final Object chassisLock = new Object();

	/** List of the current Chassis (they are a compisition Block*/
	private ChassisList chassis;
	
	
	/**
	 * Prevents an inconsistent state caused by simultaneous changes to the
	 * netInterfaces
	 */
	private final Lock netInterfacesLock = new ReentrantLock();

	/** List of interfaces to use */
	private HashMap<String, NetInfo> netInterfaces;

	/**
	 * The device extra mute mask, everything switched on which isn't used.
	 * Is set to request the full info.
	 */
	private int muteMask = 0;
	
	/** counts the number of periods since the last complete info request. Is needed to measure intervals since the last time
	 * a complete information of the devices was requested from the betties (as this would produce more (complete) UDP packages
	 * and could cause big delay/overload of the network.
	*/
	private int runCounter = 0;
	
	/** caches a flag if a full device info is requested by the user */
	private boolean fullInfoReq = true;
	private ReentrantLock fullInfoLock = new ReentrantLock(true);

	/**
	 * Socket which is used to check for new BettyDevices addresses and update
	 * information
	 */
	private DatagramSocket primarySocket = null;

	/** Socket which is used to receive the extra betty information */
	private DatagramSocket extraSocket = null;
	private int deviceNumber = 1;

	/** The BettyBrowser Thread */
	private Thread bbThread;

	/** the simulation timer object */
	private Timer simTimer;

	/**
	 * Create a Betty browser instance. Reports to the given logger
	 * 
	 * @param logger
	 *            the Textlogger
	 */
	public BettyBrowser(TextLogger logger) {
		this.logger = logger;
		init();
	}

	/**
	 * Create a Betty browser instance. Reports to the given logger
	 * 
	 * @param logger
	 *            the Textlogger
	 * @param period
	 *            the minimum period between 2 scans
	 */
	public BettyBrowser(TextLogger logger, int period) {
		this.logger = logger;
		// Periods at or below the 200 ms receive timeout are ignored and the default of 5000 ms is
		// kept.
		if (period > timeout)
			minPeriod = period;
		init();
	}

	/**
	 * initializes the browser objects
	 */
	private void init() {
		devices = new LinkedList<BettyDeviceDescriptor>();
		chassis =  new ChassisList();
		netInterfaces = new HashMap<String, NetInfo>();
		loadInterfaceInformation();
	}

	/**
	 * @return true, if the browser was started (socket and thread not null)
	 */
	public boolean isConnected() {
		Thread thread = bbThread;
		return primarySocket != null && extraSocket != null && thread != null && thread.isAlive();
	}

	public BettyDeviceDescriptor getBettyInChassis(int[] typesFilter, int bladeID, String chassisID) {
		for (BettyDeviceDescriptor bc : getAddressList(typesFilter)) {
			int 	bid = bc.getDeviceNumber();
			String 	cid = bc.getChassisID(); 
			if(cid != null)
				if(chassisID.equalsIgnoreCase(cid) && bid == bladeID)
					return bc;
		}
		return null;
	}
	
	/**
	 * Returns all the devices that belong to the given chassis
	 * @param chassisId
	 * @return a list of blades that belong to the chassis (empty list if not found)
	 */
	
	public List<BettyDeviceDescriptor> getBettiesInChassis(String chassisId) {
		List<BettyDeviceDescriptor> result = Collections.synchronizedList(new ArrayList<BettyDeviceDescriptor>());
		// Only board type 7 counts as a blade here.
		for (BettyDeviceDescriptor bc : getAddressList(new int[]{7})) {
			String 	cid = bc.getChassisID();
			if(cid != null) {
				if(chassisId.equalsIgnoreCase(cid))
					result.add(bc);
			}
		}
		return result;
	}
	
	public ChassisList getChassisList() {
		return chassis;
	}
	
	public <T extends BettyDeviceDescriptor> List<T> getDevices(Class<T> clazz) {
		LinkedList<T> list = new LinkedList<T>();
		devicesLock.lock();
		try {
			for (BettyDeviceDescriptor entry : devices) {
				if (clazz.isInstance(entry)) {
					list.add(clazz.cast(entry));
				}
			}
		} finally {
			devicesLock.unlock();
		}
		return list;
	}

	public List<BettyDeviceDescriptor> getAddressList(int[] typesFilter) {
		ArrayList<BettyDeviceDescriptor> result;
		devicesLock.lock();
		try {

			result = new ArrayList<BettyDeviceDescriptor>();
			for (BettyDeviceDescriptor entry : devices) {
				if (typesFilter == null) {
					result.add(entry);
				} else {
					for (int i = 0; i < typesFilter.length; i++) {
						// An entry is added once for each matching filter value, so duplicate
						// values in the filter duplicate the entries in the result.
						if (entry.info.BoardType == typesFilter[i]) {
							result.add(entry);
						}
					}
				}
			}

		} finally {
			devicesLock.unlock();
		}
		return result;
	}

	/**
	 * Enables all interfaces for scan operation and starts a rescan
	 */
	public void enableAllInterfaces() {
		HashMap<String, NetInfo> nets = getInterfaceList();
		for (String net : nets.keySet()) {
			NetInfo current = nets.get(net);
			if (null != current) {
				current.used = true;
			}
		}
		updateInterfacesList();
	}

	
	
	/**
	 * Updates the list of interfaces
	 */
	public void updateInterfacesList() {
		try {
			boolean newSocket = primarySocket == null;
			if (newSocket) { // if no socket there, create a temporary
				openPrimarySocket();
			}
			netInterfacesLock.lock();
			devicesLock.lock();
			try {
				Iterator<NetInfo> li = netInterfaces.values().iterator();
				while (li.hasNext()) {
					NetInfo net = li.next();
					// Each interface is scanned on its own into an emptied list, so sipCount is
					// the number of devices answering on that interface alone. The lists are
					// emptied again afterwards, so this is a count only.
					devices.clear();
					chassis.clear();
					// All extras are muted, so devices only reply on the primary socket.
					updateBettyList(net,  MUTE_EXTRA_ALL); 	// just get the betty status
					net.sipCount = devices.size();
				}
				devices.clear();
				chassis.clear();
			} finally {
				devicesLock.unlock();
				netInterfacesLock.unlock();
			}
			// A temporary socket is closed again so that a running browser keeps its own socket.
			if (newSocket) { // if socket temporary created, remove it again
				closePrimarySocket();
			}
		} catch (SocketException se) {
			primarySocket = null;
		}
	}

	/**
	 * Returns the list of interfaces. Changes to this list must be followed by
	 * a rescan to have an effect on the devices found.
	 * 
	 * @see #updateInterfacesList()
	 */
	public HashMap<String, NetInfo> getInterfaceList() {
		return netInterfaces;
	}

	/**
	 * store used interfaces on the in-parameter section
	 */
	public void storeSettings(Map<String, String> section) {
		int counter = 0;
		for (String name : netInterfaces.keySet()) {
			if (netInterfaces.get(name).used) {
				// Keys run if00, if01, and so on, counting only the interfaces that are marked
				// used.
				section.put(String.format("if%02d", counter++), name);
			}
		}
	}

	/**
	 * Updates the list of interfaces
	 */
	public void setInterfaceList(HashMap<String, NetInfo> newState) {
		netInterfacesLock.lock();
		try {
			if (netInterfaces != newState)
				netInterfaces.clear();
			// A different old map is cleared before it is replaced, which empties it for anyone
			// still holding the map from getInterfaceList.
			netInterfaces = newState;
		} finally {
			netInterfacesLock.unlock();
		}
		resetBrowser();
	}

	/**
	 * Resets the browser and starts a rescann of interfaces through the
	 * browser.
	 */
	public void resetBrowser() {
		devicesLock.lock();
		try {
			devices.clear();
			chassis.clear();
			// A runCounter of 0 makes the next cycle send a full info request.
			runCounter = 0;
		} finally {
			devicesLock.unlock();
		}
	}

	/** Changes / adds the given device address in the device list .
	* @param ip
	*            the ip address
	* @param info
	*            the betty info object
	* @param interfaceAddress
	*            the scanning interface 
	*/
	private void updateDeviceList(InetAddress ip, BettyInfo info, InetAddress interfaceAddress) {
		boolean updateSorting = false; // flag to prevent premature sort in the foreach loop
		boolean updateRequestFullInfo = false; // flag to request the full info after releasing the list
		devicesLock.lock();
		try {
			BettyDeviceDescriptor entry = null;
			for(BettyDeviceDescriptor device : devices) {
				if (device.ip.equals(ip)) {
					entry = device;
					break;
				}
			}
			if (entry != null) {
				entry.age = 0; // reset age
			} else {
				// New devices get an increasing deviceNumber that is never reused within this
				// instance, even after they age out or the list is reset.
				entry = BettyDeviceDescriptorFactory.createBettyDeviceDescriptor(info.BoardType, logger); 
				entry.info = info;
				entry.deviceNumber = deviceNumber++;
				entry.ip = ip;
				entry.age = 0;
				entry.interfaceAddress = interfaceAddress;
				devices.add(entry);
				updateSorting = true;
				updateRequestFullInfo = true;
			}
		} finally {
			devicesLock.unlock();
		}
		// requestFullInfo and sortDeviceList run after the lock is released. The next browser
		// cycle then asks all devices for their complete extras, not only the status.
		if (updateRequestFullInfo)
			requestFullInfo(); // the initial request is flagged

		// to the sorting procedure after releasing the list to prevent a
		// dead lock in sort as it accesses the list
		if (updateSorting)
			sortDeviceList();
	}
	
	private void updateChassisList(BettyDeviceDescriptor bdd, boolean add) {
		synchronized (chassisLock) {
			if(add) {
				if(bdd.getChassisID() != null)  {
					// If the chassis exists but does not contain this blade, the blade is
					// registered. If the chassis does not exist, it is created from the blade, and
					// the factory may return null for unsupported board types.
					if(chassis.containes(bdd) == false) { // create new key:	
						ChassisDeviceDescriptor cdd = chassis.get(bdd);
						if(cdd == null) {
							cdd = ChassisDeviceDescriptorFactory.createChassisDeviceDescriptor(bdd.info.BoardType, logger, bdd);
							if(cdd != null)
								chassis.add(cdd);
						} else {
							cdd.registerBlade(bdd);
						}
					} else { // key exists, maybe only update needed
						chassis.get(bdd).update();
					}
				}
			} else { // remove key:
				ChassisDeviceDescriptor cdd = chassis.get(bdd);
				if(cdd != null) {
					cdd.unregisterBlade(bdd);
					// A chassis is dropped with its last blade.
					if(cdd.getBlades().size() ==  0)
						chassis.remove(cdd);
				}
			}
			// Blades registered under chassis "0000" that now report another ID are moved out. The
			// chassis "0000" is removed once it has no blades left.
			if(chassis.getByChassisSnr("0000") != null) { // if there was a chassis00 and bdds were added in the loop above, remove this again
				ChassisDeviceDescriptor cdd = chassis.getByChassisSnr("0000");
				Iterator<BettyDeviceDescriptor> it  =  cdd.getBlades().iterator();
				List<BettyDeviceDescriptor> rem = new ArrayList<BettyDeviceDescriptor>();
				while (it.hasNext()) {
					BettyDeviceDescriptor tmp = it.next();
					if(tmp.getChassisID().equalsIgnoreCase("0000") != true ) {
						//remove chassis information asap the chassis id is different:
						tmp.setChassis(null);
						rem.add(tmp);
					}
				}
				// Removal happens in a second pass so the blade collection is not modified while
				// it is being iterated.
				for (BettyDeviceDescriptor tmp : rem) { //to prevent concurrent modification exception
						cdd.unregisterBlade(tmp);
				}
				if(cdd.getBlades().isEmpty())
					chassis.remove(cdd);
			}
		}
	}
	/**
	 * Changes specific data in the device list. According to various flags in
	 * the device info, all the device info are only set once at the beginning
	 * and only the status information is changed each periode.
	 * 
	 * @param ip
	 * @param name
	 * @param value
	 * 
	 */
	private void updateDeviceList(InetAddress ip, String name, String value) {

		// if we have this SIP in the list, then overwrite its extra value
		BettyDeviceDescriptor entry = null;
		devicesLock.lock();
		try {
			Iterator<BettyDeviceDescriptor> li = devices.iterator();
			if (li != null)
				while (li.hasNext() && (entry == null)) {
					entry = li.next();
					if (!entry.ip.equals(ip))
						entry = null;
				}
			if (entry != null) {
				// Only non-status extras trigger a re-sort and set the changed flag, because
				// status arrives every cycle. This runs while devicesLock is held, so it depends
				// on the lock being reentrant.
				if (!name.equalsIgnoreCase("status")) {
					sortDeviceList();
					entry.setBettyExtrasHaveChanged(true);
				}
				entry.age = 0;
				entry.setBettyExtra(name, value);
			
				// SDI links are refreshed on every extra from a TeeBeeTwo device, because the
				// source IP may have changed with this value.
				if(entry instanceof TeeBeeTwoDeviceDescriptor == true) { 
					TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)entry;
					updateSdiConnections(devices, sip);
				}
				// if the device info from chassis has changed than the chassis list has to be updated:
				updateChassisList(entry, true);
				
			}
		} finally {
			devicesLock.unlock();
		}
	}
	/**
	 * Looks up a device with the given ip within the list
	 * @param bdescs - list to search within
	 * @param clazz - object whose type the device has to match
	 * @param ip - ip address of the device
	 */
	private static <T> T findDeviceByIp(List<BettyDeviceDescriptor> bdescs, T clazz, String ip) {
		if(ip == null || ip.isEmpty()) return null;
		//look whether device is in list - sourceDevice
		for (BettyDeviceDescriptor bdd: bdescs) {
			// Matches devices that are instances of the runtime class of clazz. It compares the
			// IP string ignoring case.
			if(bdd.getIPString().equalsIgnoreCase(ip) && clazz.getClass().isInstance(bdd)) {
				return (T) bdd;
			}
		}
		return null;
	}
	/**
	 * Connects the sdi source and target of the given device within the list
	 * @param bdescs
	 * @param sip
	 */
	private static void updateSdiConnections(List<BettyDeviceDescriptor> bdescs, TeeBeeTwoDeviceDescriptor sip) {
		//retrieve sdi source object and look for sip 
		String srcIp = sip.extractSdiSourceIp();
		// look whether device is in list - sourceDevice
		TeeBeeTwoDeviceDescriptor srcSip = findDeviceByIp(bdescs, sip, srcIp);
		sip.setSdiSourceDescriptor(srcSip);

		if(srcSip != null) {
			srcSip.setSdiTargetDescriptor(sip);
		}

		// check if we have already connected and if the target is still in the list:
		TeeBeeTwoDeviceDescriptor tgtSip = sip.getSdiTargetDescriptor();
		if(tgtSip != null) {
			// Drops a stale target link once the target device has left the list.
			if(bdescs.contains(tgtSip) != true) {
				sip.setSdiTargetDescriptor(null);
			}
		}
	}

	/**
	 * Copies the dirty flag of the betty changes. Looks into the device list and sets the dirty flag of the given device
	 * on the matching list entries
	 * @param bc
	 */
	public void setBettyExtraHasChanged(BettyDeviceDescriptor bc) {
		devicesLock.lock();
		try {
			for(BettyDeviceDescriptor entry : devices) {
				if (entry.equals(bc)) {
					entry.setBettyExtrasHaveChanged(bc.getBettyExtrasHaveChanged());
				}
			}
		} finally {
			devicesLock.unlock();
		}
	}

	/**
	 * Removes all entries which are older than maxAge. Ages all entries
	 */
	private void cleanList() {
		devicesLock.lock();
		try {
			Iterator<BettyDeviceDescriptor> li = devices.iterator();
			if (li == null)
				return;
			while (li != null && li.hasNext()) {
				BettyDeviceDescriptor entry = li.next();
				// A device survives maxAge + 1 = 5 scan cycles without an answer before it is
				// removed along with its chassis entry.
				if (entry.age < maxAge)
					entry.age++;
				else {
					li.remove();
					updateChassisList(entry, false);
				}
			}
		} finally {
			devicesLock.unlock();
		}
	}

	/**
	 * Populate the interface list
	 */
	private void loadInterfaceInformation() {
		try {
			netInterfaces.clear();
			addNets(NetworkInterface.getNetworkInterfaces(), false);
		} catch (SocketException se) {
			System.err
					.println("\nSocketException @ method 'loadInterfaceInformation()'!!!\n");
			se.printStackTrace(System.err);
		}
	}

	/**
	 * Recursively create list of used and unused Interfaces.
	 * 
	 * @param nets
	 * @param isSubnet
	 *            indicate if the list to be populated is NetBlock or SubNetInterface
	 * 
	 */
	private void addNets(Enumeration<NetworkInterface> nets, boolean isSubnet) {
		// Sub-interfaces are added by recursion and are keyed by their own names, so a name seen
		// twice overwrites the earlier entry.
		for (NetworkInterface netint : Collections.list(nets)) {
			try {
				if (netint.isLoopback()) {
					continue; // do not use loopback interfaces
				}
				if (netint.isVirtual()) {
					continue; // do not use virtual interfaces
				}
				if(!netint.isUp())
					continue;
				InetAddress address = getFirstAddressV4(netint);
				if (address != null) {
					String info = ((isSubnet) ? "SubNet: " : "Net: ");
					info += address.getHostAddress();
					info = info + " (";
					info += netint.getDisplayName();
					info = info + ")";

					// Interfaces start out unused and must be enabled before the loop scans them.
					netInterfaces.put(netint.getName(), new NetInfo(netint, info, 0, false));
				}

				addNets(netint.getSubInterfaces(), true);
			} catch (SocketException ex) {
			}
		}
	}

	/**
	 * Returns the first Adress of the interface, that is IPV4
	 * @param netint
	 */
	public static InterfaceAddress getFirstInterfaceAddressV4(NetworkInterface netint) {
		for(InterfaceAddress ifa : netint.getInterfaceAddresses()) {
			InetAddress address = ifa.getAddress();
			if(address instanceof Inet4Address){ 
				return ifa;
			}
		}
		return null; // in case no IPV4 address is present
	}
	/**
	 * Returns the first Adress of the interface, that is IPV4
	 * @param netint
	 */
	public static InetAddress getFirstAddressV4(NetworkInterface netint) {
		Enumeration<InetAddress> addresses = netint.getInetAddresses();
		while (addresses.hasMoreElements()) {
			InetAddress address = addresses.nextElement();
			if(address instanceof Inet4Address)
				return address;
		}
		return null; // in case no IPV4 address is present
	}

	/** find betties of one net 
	 * @param net
	 * @param muteMask
	 */
	private void updateBettyList(NetInfo net, int muteMask) {
		InterfaceAddress ifa = getFirstInterfaceAddressV4(net.netInterface);
		if(ifa == null)
			return;
		InetAddress ownAddress = ifa.getAddress();
		// Broadcast is null on interfaces without a broadcast address, such as point-to-point
		// links. Those interfaces are skipped with a message.
		InetAddress sendAddress = ifa.getBroadcast();
		//Sends out broadcast packages from all interfaces to let all the
		// betties know the
		// browser is present and scans
		if (ownAddress != null && sendAddress != null) {
			updateBettyInfo(sendAddress, muteMask, ownAddress);
		} else {
			System.err.println("Cannot send Broadcast: " + sendAddress + " / "	+ ownAddress);
		}
	}

	/**
	 * 1.send out a broadcast package, in order to get answers from all SIP's
	 * listening Runs sequentially and accords its timings to the devices
	 * @param sendAddress the target address
	 * @param muteMask the device extras mute mask
	 * @param interfaceAddress the scanning interface
	 */
	private void updateBettyInfo(InetAddress sendAddress, int muteMask, InetAddress interfaceAddress) {

		boolean timedOut = false;

		DatagramPacket recvpacket = new DatagramPacket(recvbuf, recvbuf.length);
		try {
			int extraPort = (extraSocket != null)?extraSocket.getLocalPort():0;
			// The request carries the mute bits in the upper half and the local port of the extra
			// socket in the lower bits, so devices know where to send their extras. Port 0 is sent
			// while the extra socket is not open yet.
			byte[] sendbuf = new BettyInfo(0, muteMask | extraPort).toBuffer();

			DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, BettyPort);
			primarySocket.send(sendpacket);
		} catch (IOException ioe) {
			System.err.println("BettyBrowser: IO Exception during socket.send");
		}

		// Keeps reading answers until one receive waits the full socket timeout. A network that
		// keeps answering therefore extends the scan beyond 200 ms.
		while (timedOut != true) {
			try {
				primarySocket.receive(recvpacket);
				BettyInfo answer = new BettyInfo(recvpacket.getData());
				// Answers with BoardType 0 are skipped. This includes the browser's own broadcast
				// if it is received back, since that request is built with type 0.
				if (answer.BoardType != 0) {
					updateDeviceList(recvpacket.getAddress(), answer, interfaceAddress);
				}
			} catch (SocketTimeoutException ste) {
				timedOut = true;
			} catch (IOException ioe) {
				System.err.println("BettyBrowser: IO Exception during socket.receive");
				timedOut = true;
			}
		}
	}
	private LogMessagePanel extraLog = null;
	
	/**
	 * Listen on the extra sockets until it's closed
	 */
	private void updateBettyExtra()
	{
		if(extraSocket == null)
			return;
		
		DatagramPacket extrapacket = new DatagramPacket(extrabuf, extrabuf.length);
		
		// Runs until the socket field is cleared. A closed socket throws on receive, which is
		// caught, so the loop continues until the field is null.
		while( extraSocket != null )
		{
			try {
				//get state value
				extraSocket.receive(extrapacket);
				try {
					BettyExtra be = new BettyExtra(extrapacket.getData());
					updateDeviceList(extrapacket.getAddress(), be.name, be.value);
					if(!"status".equalsIgnoreCase(be.name)) {
						if(extraLog != null) { 											// to log the changes that are coming in - mostly for test cases:
							extraLog.getLogger().addText(extrapacket.getAddress()+ ": " + be.name + " = " + be.value);
						}
					}
				} catch (BettyExtraDataException ex) {
					//buffer is not well formed
				}				
			} catch (SocketTimeoutException ste) {
				ste.printStackTrace(System.err);
				//continue listening...
			} catch (IOException ioe) {
				System.err.println("BettyBrowser: IO Exception during socket.receive");
				//continue listening...
			}
		}
	}
	private void openPrimarySocket() throws SocketException {
		primarySocket = new DatagramSocket();
		primarySocket.setBroadcast(true);
		primarySocket.setSoTimeout(timeout);
	}
	private void closePrimarySocket()  {
		if(primarySocket != null)
			primarySocket.close();
		primarySocket = null;
	}
	
	private void openExtraSocket() throws SocketException {
		extraSocket = new DatagramSocket();
		// The larger receive buffer absorbs bursts of extras after a full info request.
		extraSocket.setReceiveBufferSize(65536);	
	}

	private void closeExtraSocket() {
		if(extraSocket != null)
			extraSocket.close();
		extraSocket = null;
	}
	
	/**
	 * The receive buffer is sized to one encoded BettyInfo, so longer answers are truncated.
	 */
	private byte[] recvbuf   = (new BettyInfo(0)).toBuffer();
	private byte[] extrabuf = new byte[256];
	
	/**
	 * starts browser in new thread.
	 * 
	 * Updates the list of interfaces
	 */
	public void start() {
		if (this.bbThread == null) {
			bbThread = new Thread(browserUpdate);
			bbThread.setName("SIP Browser");
			bbThread.start();
		} else {
			System.err.println("bbThread already started");
		}
	}

	/**
	 * stops the browser thread and the simulation timer.
	 */
	public void stop() {
		if (this.bbThread != null) {
			bbThread.interrupt();
			bbThread = null;
		} else {
			System.err.println("bbThread already stopped");
		}
		if (simTimer != null) {
			simTimer.cancel();
			simTimer.purge();
			simTimer = null;
		}
	}

	private final Runnable browserUpdate = new Runnable() {
		/**
		 * Updates the list of interfaces in a loop.
		 * 
		 */
		public void run() {
			// Just wait a little moment before starting
			try {Thread.sleep(20); } 
			catch (InterruptedException e) { e.printStackTrace(System.err); }
			
			muteMask = 0;
			runCounter = 0;
			try {
				openPrimarySocket();
				extraListenThread = new Thread(new ExtraListener());
				extraListenThread.setName("Browser Extra");
				extraListenThread.start();
				
				while (true) {
					
					// first check whether a full info request is due:
					try {
						fullInfoLock.lock();
						// On the other cycles every extra except status is muted, so devices only
						// report their status. A pending fullInfoReq overrides this once and is
						// then consumed.
						if(runCounter > 0 && fullInfoReq == false) {
							muteMask = MUTE_EXTRA_ALL & ( ~ MUTE_EXTRA_STATUS);
						} else {
							fullInfoReq = false;
							muteMask = 0;
						}
					} finally {
						fullInfoLock.unlock();
					}
					
					int netsused = 0;
					try {
						netInterfacesLock.lock();
						for (NetInfo net : netInterfaces.values()) {
							if (net.used) {
								netsused++;
								try {
									if(net.netInterface.isUp()) 
										updateBettyList(net, muteMask);
								} catch (SocketException se) {
									System.err.println("socket exception on network interface "	+ net.interfaceInfo);
								}
							}
						}
					} finally {
						netInterfacesLock.unlock();
					}
					cleanList();
					
					
					//update  observers:
					setChanged();
					notifyObservers();
					
					// Rest for a while: each used net takes about 'timeout' ms, the cycle lasts at least minPeriod
					
					if (netsused > 0) {
						// runCounter cycles 0..4 while at least one net is used, so a full info
						// request (empty mute mask) goes out every fifth cycle and on any cycle
						// where runCounter is 0.
						runCounter = (runCounter + 1) % 5;
					} else {
						runCounter = 0;
					}
					// Each used net costs up to one receive timeout of 200 ms. With the default
					// 5000 ms period and 3 nets, the thread sleeps 5000 - 600 = 4400 ms. From 25
					// nets onward it does not sleep at all.
					if (netsused * timeout >= minPeriod) {
						// do not sleep
					} else {
						try {
							Thread.sleep(minPeriod - (netsused * timeout));
						} catch (InterruptedException e) {
							// Interruption through stop() only takes effect while the thread
							// sleeps, and it tears down both sockets and the extra listener.
							e.printStackTrace(System.err);
							// stop the extra listener (otherwise it will keep the port busy):
							if (extraListenThread != null) {
								extraListenThread.interrupt();
								extraListenThread = null;
							} 
							closeExtraSocket();
							closePrimarySocket();
							break;
						}
					}
				}
			} catch (Throwable t) {
				System.err.println("Unhandled exception " + t + " causing bettybrowser to quit");
				t.printStackTrace(System.err);
				closePrimarySocket();
				closeExtraSocket();
			}
		}
	};

	private void requestFullInfo() {
		try {
			fullInfoLock.lock();
			fullInfoReq = true;
		} finally {
			fullInfoLock.unlock();
		}
		
	}


	/**
	 * Sorts the device list after the value in sort
	 * @param sort one of the SORTAFTER_ constants to sort after
	 */
	public void setDeviceListSortParameter(int sort) {
		sortAfter = sort;
		sortDeviceList();
	}

	private void sortDeviceList() {
		devicesLock.lock();
		try {
			Collections.sort(devices, BettyDeviceComparator);
		} finally {
			devicesLock.unlock();
		}
	}

	/**
	 * Compare function to compare the sorting.
	 */
	public static final Comparator<BettyDeviceDescriptor> BettyDeviceComparator = new Comparator<BettyDeviceDescriptor>() {
		@Override
		public int compare(BettyDeviceDescriptor o1, BettyDeviceDescriptor o2) {
			return compareBettyComps(o1, o2);
		}
	};

	private static int compareStrings(String first, String second) {
		if (first == null) {
			if (second == null)
				return 0;
			return -1;
		}

		if (second == null)
			return 1;

		return first.compareTo(second);
	}

	/**
	 * Compares to filter
	 * 
	 * @param bc11 betty compare 1
	 * @param bc22 betty compare 2
	 * @return -1 0 1
	 */
	public static int compareBettyComps(BettyDeviceDescriptor bc11, BettyDeviceDescriptor bc22) {

		if (sortAfter == SORTAFTER_IP) {
			// tricky byte compare
			byte[] bc1ip = bc11.ip.getAddress();
			byte[] bc2ip = bc22.ip.getAddress();
			for (int i = 0; i < 4; i++) {
				// Bytes are masked to unsigned values so that, for example, 200 sorts after 10.
				// Only the first four bytes are compared, so addresses are assumed to be IPv4.
				if ((bc1ip[i] & 0xff) < (bc2ip[i] & 0xff))
					return -1;
				if ((bc1ip[i] & 0xff) > (bc2ip[i] & 0xff))
					return 1;
			}
			return 0;
		} else if (sortAfter == SORTAFTER_SIPNAME) {
			return compareStrings(	bc11.getBettyExtra("devicename"),
									bc22.getBettyExtra("devicename"));
		} else if (sortAfter == SORTAFTER_NUMBER) {
			int eq = 0;
			String bc11ChassisNumb = bc11.getChassisID();
			String bc22ChassisNumb = bc22.getChassisID();
			Integer  bc11DevNumb   = bc11.getDeviceNumber();
			Integer  bc22DevNumb   = bc22.getDeviceNumber();
			
			eq = compareStrings( bc11ChassisNumb, bc22ChassisNumb);
			if(eq == 0) {
				// Devices with the same chassis ID, including both being null, are ordered by
				// device number. A null chassis ID sorts first.
				eq = bc11DevNumb.compareTo(bc22DevNumb);
			}
			return eq;
		}
		// An unknown sort key returns MAX_VALUE, meaning the first device is always treated as
		// greater.
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the device with the given ip address
	 * @param ip
	 * @return the device or null if not found
	 */
	public DeviceDescriptor getDeviceByIp(String ip) {
		try {
			devicesLock.lock();
			for (Iterator<BettyDeviceDescriptor> it = devices.iterator(); it.hasNext();) {
				BettyDeviceDescriptor bd = it.next();
				if(bd.getIPString().equals(ip))
					return bd;
			}
		} finally {
			devicesLock.unlock();
		}
		return null;
	}

	/**
	 * The sip extra package is invalid
	 */
	private class BettyExtraDataException extends Exception {
	}

	/**
	 * The sip extra name-value-pair
	 */
	private class BettyExtra {
		public BettyExtra(byte[] buf) throws BettyExtraDataException {
			Charset c = Charset.forName("ASCII");
			String extra = new String(buf, c);
			int divider = extra.indexOf("##");
			// The payload is zero padded, so the first NUL marks the end of the value. The receive
			// buffer is reused, so bytes from a longer earlier packet may remain behind a shorter
			// one.
			int end = extra.indexOf(0); // buffers are sent with additional zero padding behind

			// Requires a non-empty name before "##". For example "devicename##abc\0\0" gives
			// divider 10, name "devicename" and value "abc". A buffer without "##", or starting
			// with it, is rejected.
			if (divider > 0 && divider < extra.length() - 2) {
				name = extra.substring(0, divider);
				if (end > divider + 2) {
					value = extra.substring(divider + 2, end);
				} else {
					value = "";
				}
			} else
				throw new BettyExtraDataException();
		}
		
		public String name;
		public String value;
	}

	/**
	 * Wraps up surrounding exceptions
	 */
	private class ExtraListener implements Runnable {

		public void run() {
			try {
				openExtraSocket();
				updateBettyExtra();
			} catch (SocketException ex) {
				Logger.getLogger(BettyBrowser.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Class to store the simulated betty devices
	 * 
	 */
	private static class SimulatedBetty {
		/**
		 * Create a new Sim Device
		 * 
		 * @param type
		 *            the betty type
		 * @param ip
		 *            the ip
		 * @param name
		 *            the device name
		 */
		public SimulatedBetty(int type, String ip, String name,
				String deviceinfo, String serial, String version_ppc,
				String version_fpga, String version_web) {
			this.type = type;
			this.ip = ip;
			this.name = name;
			this.deviceinfo = deviceinfo;
			this.serial = serial;
			this.version_ppc = version_ppc;
			this.version_fpga = version_fpga;
			this.version_web = version_web;
		}

		final int type;
		final String ip;
		final String name;
		final String deviceinfo;
		final String serial;
		final String version_ppc;
		final String version_fpga;
		final String version_web;
	}

	/**
	 * Simulated devices for test purposes
	 */
	private static final List<SimulatedBetty> simulators;
	static {
		simulators = new LinkedList<SimulatedBetty>();
		simulators.add(new SimulatedBetty(7, "10.100.200.200", "SipSim1", "3FLEX SIP2100", "11111", "0xA57D98F6:v2.1", "0x275D8D13:15.03.2011-00:00", "0xE6399E9F:v2.1"));
		simulators.add(new SimulatedBetty(7, "10.100.200.201", "SipSim2", "3FLEX SIP2100", "11112", "0xA57D98F6:v2.2.33", "0x275D8D13:13.03.2011-00:00", "0xE6399E9F:v2.1"));
	}

	/**
	 * Simulate devices within the following cycle
	 * 
	 */
	private class SimDevices extends TimerTask {

		public void run() {
			try {
				// Simulates by feeding the same update paths as real packets, using the first
				// interface's IPv4 address as the scanning interface.
				NetInfo info = netInterfaces.values().iterator().next();
				if (info == null)
					return;
				InterfaceAddress ifa = getFirstInterfaceAddressV4(info.netInterface);
				if(ifa == null)
					return;
				InetAddress net = ifa.getAddress();
				for (SimulatedBetty betty : simulators) {
					InetAddress addr = InetAddress.getByName(betty.ip);
					updateDeviceList(addr, new BettyInfo(betty.type), net);

					updateDeviceList(addr, "chassis", "");
					updateDeviceList(addr, "devicename", betty.name);
					updateDeviceList(addr, "deviceinfo", betty.deviceinfo);
					updateDeviceList(addr, "version", "v2.1");
					updateDeviceList(addr, "status", "0x1234");
					updateDeviceList(addr, "sysflags", "");
					updateDeviceList(addr, "serial", betty.serial);
					updateDeviceList(addr, "daisyChain", "");
					updateDeviceList(addr, "daisy", "");
					updateDeviceList(addr, "daisyGhost", "");
					updateDeviceList(addr, "display", "");
					updateDeviceList(addr, "macaddr", "");
					updateDeviceList(addr, "version.ppc", betty.version_ppc);
					updateDeviceList(addr, "version.fpga", betty.version_fpga);
					updateDeviceList(addr, "version.web", betty.version_web);
					updateDeviceList(addr, "version.op", betty.version_fpga);
					updateDeviceList(addr, "license", "");
					updateDeviceList(addr, "rccstatus", "");
				}
			} catch (UnknownHostException ex) {
				Logger.getLogger(BettyBrowser.class.getName()).log(Level.SEVERE,
						null, ex);
			}

		}

	}
/**
 * Dumps the currently stored entries of the bettybrowser device list into a ini-file. To be used offline for further investigations
 * @param path 
 * @throws IOException
 */
	public void dumpToFile(String path) throws IOException {
		try {
			devicesLock.lock();
			Map<String, Map<String, String>> deviceMap = new TreeMap<String, Map<String, String>>();
			for (BettyDeviceDescriptor betty : devices) {
				Map<String, String> bettyMap = new TreeMap<String, String>();
				// Section keys are sorted as strings, so devices are written ordered by IP text.
				deviceMap.put("[" + betty.getIPString() + " - " + betty.getDeviceModelString() + " - " + betty.getDeviceName()+ "]", bettyMap);
				for (Map.Entry<String, String> extra : betty.getAllBettyExtras()) {
					bettyMap.put(extra.getKey(), extra.getValue());
				}
			}
			IniFileWriter.WRITE_CONTENT( path , deviceMap);
		} finally {
			devicesLock.unlock();
		}
	}
}
