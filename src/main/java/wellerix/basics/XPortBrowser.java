package wellerix.basics;

import com.j3d.comm.betty.browser.NetInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Browser for XPort devices. The browser manages a list of all currently active
 * devices. It runs in a separate thread, controlled by the start and stop methods,
 * which periodically broadcasts a query on every used network interface.
 * Observers are notified after each update cycle.
 * <p>
 * To access lists of found Devices, use the getAddressList method. To get Information
 * about the network interfaces, use getInterfaceList.
 */
public class XPortBrowser extends Observable {

	/**
	 * UDP port used for XPort queries
	 */
	private static final int XPortPort = 30718;
	/**
	 * socket receive timeout in ms, also the minimum update period
	 */
	private static final int timeout = 200;
	/**
	 * Subnet mask used to build the broadcast address (255.255.0.0).
	 */
	static final byte subnet[] = {(byte) 0xff, (byte) 0xff, 0, 0};
	/**
	 * the maximum age a device is staying on the list without update
	 */
	static final int maxAge = 4;
	/**
	 * The preferred update cycle in ms. Please be aware, that with many interfaces, 
	 * this cycle time will be increased
	 */
	private int minPeriod = 5000;
	/**
	 * device list. If modified, locked first
	 */
	private final Lock devicesLock = new ReentrantLock();
	private List <XPortComponent> devices;
	/**
	 * interface list. If modified, locked first
	 */
	private final Lock netInterfacesLock = new ReentrantLock();
	private HashMap <String, NetInfo> netInterfaces = new HashMap <String, NetInfo> ();
	/**
	 * current socket
	 */
	private DatagramSocket primarySocket = null;
	/**
	 * The browser thread
	 */
	private Thread xpThread;
	/**
	 * the current device number (number of found devices)
	 */
	private int deviceNumber = 1;
	
	private XPortHandler xpHandler;

	public XPortBrowser() {
		init();
	}
	
	/**
	 * Constructor. The browser updates the networks in a given interval.
	 *
	 * @param period the update interval in [ms], used only if greater than the socket timeout
	 */
	public XPortBrowser(int period) {
		if (period > timeout)
			minPeriod = period;

		init();
	}
	
	private void init () {
		devices = new LinkedList<XPortComponent>();
		
		loadInterfaceInformation();
	}

	/**
	 * check if browser is connected. Socket not null does not mean that a connectin to
	 * any device is available
	 * @return
	 */
	public boolean isConnected(){
		// xpThread is null before start() and after stop(); it is read once so stop() cannot null it
		// between the check and the call.
		Thread thread = xpThread;
		return (primarySocket != null && thread != null && thread.isAlive());
	}
	
	/**
	 * Search for XPort with given mac address
	 * @param mac String with XPorts mac address
	 * @return
	 */
	public XPortComponent getXPortForMac(String mac) {
	
		for (XPortComponent xp : getAddressList(null)) {
			if (mac.equalsIgnoreCase(xp.getMACString())) {
				return xp;
			}
		}
		return null;
	}
	
	/**
	 * get current list of devices. The ordering of the list is independant from
	 * the ordering of devices on the net, in fact, this list can be ordered as you
	 * wish. Listorder is not fixed. 
	 *
	 */
	public List<XPortComponent> getAddressList (int [] types) {
		// A copy is returned so callers can iterate and reorder it without holding the lock; the
		// types argument is ignored.
		LinkedList <XPortComponent> result = new LinkedList <XPortComponent> ();
		
		devicesLock.lock();
		try {
			result.addAll(devices);
		} finally {
			devicesLock.unlock();
		}
		
		return result;
	}
	
	/**
	 * update the interfaces list. The method will decide, if a socket
	 * is needed or if one has been opened.
	 */
	public void updateInterfacesList () {
		try {
			// A socket is opened and closed here only when the browser thread holds none;
			// otherwise the thread's socket is shared.
			boolean newSocket = primarySocket == null;
			
			if (newSocket) {
				openPrimarySocket();
			}
			netInterfacesLock.lock();
			devicesLock.lock();
			List<XPortComponent> savedDevices = new LinkedList<XPortComponent>(devices);
			
			try {
				// Devices are cleared before each interface so that devices.size() after the query
				// counts only the devices answering on that interface.
				for (String netAdapter : netInterfaces.keySet()) {
					devices.clear();
					NetInfo net = netInterfaces.get(netAdapter);
					
					updateBettyList (net);
					net.sipCount = devices.size();
				}
			} finally {
				// The list is restored so the per-interface counting leaves the browser's devices intact.
				devices.clear();
				devices.addAll(savedDevices);
				devicesLock.unlock();
				netInterfacesLock.unlock();
			}

			if (newSocket) {
				closePrimarySocket();
			}
		} catch (SocketException se) {
			// Opening the socket failed, so the reference is cleared and no interface is counted.
			primarySocket = null;
		}
	}

	public HashMap<String, NetInfo> getInterfaceList () {
		return netInterfaces;
	}
	
	public void setInterfaceList (HashMap<String, NetInfo> newState) {
		netInterfacesLock.lock();
		
		try {
			if (netInterfaces != newState) {
				netInterfaces.clear();
			}
			// The old map, unless it is the one being installed, is cleared before being replaced,
			// so a caller still holding it from getInterfaceList sees it empty.
			netInterfaces = newState;
		} finally {
			netInterfacesLock.unlock();
		}
		// Devices from the previous interface set are dropped; they reappear on the next cycle if
		// they still answer.
		resetBrowser();
	}
	
	/**
	 * reset the browser. This method will lock the devices list and remove
	 * all entries. The devicelist wont be accessable during this method
	 *
	 */
	public void resetBrowser () {
		devicesLock.lock();
		
		try {
			devices.clear();
		} finally {
			devicesLock.unlock();
		}
	}
	
	/**
	 * be sure devices is locked by the calling method
	 * @param ip
	 * @return
	 */
	private XPortComponent findDevice (InetAddress ip) {
		for (XPortComponent entry : devices) {
			if (entry.ip.equals(ip)) {
				return entry;
			}
		}
		
		return null;	
	}

	/**
	 * Update the device list. The data of info will be copied into this list.
	 * Devices will be identified by their ip.
	 * @param ip the ip, the corresponding UDP Datapacket was received
	 * @param info a component with the received data
	 * @param interfaceAddress the address of the interface the data was received on
	 *
	 */
	private void updateDeviceList (InetAddress ip, XPortComponent info, InetAddress interfaceAddress) {
		boolean updateSorting = false;
		
		devicesLock.lock();
		
		try {
			info.ip = ip;
				
			// Devices are matched by sender IP only; a known device gets its age reset and a fresh
			// copy of the data, keeping its number and interface.
			XPortComponent entry = findDevice (ip);
		
			if (entry != null) {
				entry.age = 0;
				entry.buffer = Arrays.copyOf(info.buffer, info.buffer.length);
			} else {
				entry = new XPortComponent (info);
				// Numbers start at 1 and are never reused, even after a device has aged out.
				entry.deviceNumber = deviceNumber++;
				entry.ip = ip;
				entry.age = 0;
				entry.interfaceAddress = interfaceAddress;
		
				devices.add(entry);
				updateSorting = true;
			}
		} finally {
			devicesLock.unlock();
		}
		// Sorting happens after the lock is released, because sortDeviceList takes the lock
		// itself.
		if (updateSorting) {
			sortDeviceList();
		}
	}
	
	/**
	 * increase age of all items in the list. If age reaches the maximum age
	 * remove entries from list
	 *
	 */
	private void cleanList () {
		devicesLock.lock();
		
		try {
			Iterator<XPortComponent> li = devices.iterator();
		
			if (li != null) {
				while (li.hasNext()) {        /* clean up list */
					XPortComponent entry = li.next();
		
					// With maxAge 4, a device missing from four cycles in a row is removed in the
					// fifth.
					if (entry.age < maxAge) {
						entry.age++;
					} else {
						li.remove();
					}
				}
			}
		} finally {
			devicesLock.unlock();
		}
	}
	
	/**
	 * load the interface information. It's possible to have several
	 * interfaces at one hardware ethernet card.
	 *
	 */
	private void loadInterfaceInformation () {
		try {
			netInterfaces.clear();
			
			addNets (NetworkInterface.getNetworkInterfaces(), false);
		} catch (SocketException se) {
			System.err.println("\nSocketException @ method 'loadInterfaceInformation()'!!!\n");
			se.printStackTrace();
		}
	}
	
	/**
	 * helper method to add nets and sub nets to list
	 * @param nets
	 * @param isSubnet
	 */
	private void addNets (Enumeration<NetworkInterface> nets, boolean isSubnet) {
		// Recurses into sub-interfaces; entries are keyed by interface name, so a repeated name
		// replaces the earlier entry.
		for (NetworkInterface netint : Collections.list(nets)) {
			try {
				// Interfaces whose state cannot be read are skipped silently.
				if (!netint.isLoopback() && !netint.isVirtual() && netint.isUp()) {
					InetAddress address = getFirstAddressV4 (netint);

					if (address != null) {
						String info = isSubnet?"SubNet: ":"Net: ";

						info += address.getHostAddress();
						info += " (";
						info += netint.getDisplayName();
						info += ")";
						netInterfaces.put(netint.getName(), new NetInfo(netint, info, 0, false));
					}
					addNets (netint.getSubInterfaces(), true);
				}
			} catch (java.net.SocketException ex) {
			}
		}
	}
	
	/**
	 * helper method to find first IPv4 address at an interface
	 * @param netint
	 * @return InetAddress or null if not found
	 */
	public static InetAddress getFirstAddressV4 (NetworkInterface netint) {
		Enumeration<InetAddress> addresses = netint.getInetAddresses();

		while (addresses.hasMoreElements()) {
			InetAddress address = addresses.nextElement();

			if (address instanceof Inet4Address) {
				return address;
			}
		}
		return null;
	}
	
	/**
	 * update device list at the given interface by querying its broadcast address.
	 *
	 */
	private void updateBettyList (NetInfo net) {
		try {
			InetAddress ownAddress = getFirstAddressV4 (net.netInterface);
			
			if (ownAddress == null) return;
			
			byte [] bcRaw = ownAddress.getAddress();

			// For each octet, clear the host bits with the mask, then set them all by OR with the
			// inverted mask.
			for(int i = 0; i < 4; i++){      /* get broadcastaddress */
				bcRaw[i] = (byte)(bcRaw[i] & subnet[i]);
				bcRaw[i] = (byte)(bcRaw[i] | (~subnet[i]));
			}
			InetAddress sendAddress = InetAddress.getByAddress(bcRaw);

			updateBettyInfo (sendAddress, ownAddress);
		} catch (UnknownHostException uhe) {
			System.err.println("unknown host");
		}
	}
	
	/**
	 * send device info query and handles all results. Merging multible
	 * results from different interfaces
	 *
	 */
	private void updateBettyInfo (InetAddress sendAddress, InetAddress interfaceAddress) {
		// The receive buffer is the component's 30-byte buffer; the MAC is read from bytes 24 to
		// 29 of it.
		XPortComponent component = new XPortComponent();
		DatagramPacket recvpacket = new DatagramPacket(component.buffer, component.buffer.length);

		try {
            // Four-byte query datagram sent to the XPort UDP port; every reply arriving before the
            // socket timeout is counted as a device.
            byte [] sendbuf = new byte [4];
            
            sendbuf[0] = (byte) 0x00;
            sendbuf[1] = (byte) 0x00;
            sendbuf[2] = (byte) 0x00;
            sendbuf[3] = (byte) 0xf6;
            	
			DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, XPortPort);
			
			primarySocket.send (sendpacket);
		} catch (IOException ioe) {
			System.err.println("XPortBrowser: IO Exception during socket.send");
		}
		boolean timedOut = false;
			
		// Receive until the 200 ms socket timeout fires, so each interface costs at least one
		// timeout period per cycle.
		while (!timedOut) {
			try {
				primarySocket.receive(recvpacket);
				// The same component and buffer are reused for every packet, so the list must copy
				// the data, which updateDeviceList does.
				updateDeviceList (recvpacket.getAddress(), component, interfaceAddress);
			} catch (SocketTimeoutException ste) {
				timedOut = true;
			} catch (IOException ioe) {
				System.err.println("XPortBrowser: IO Exception during socket.receive");
				timedOut = true;
			}
		}
	}
	
	private void openPrimarySocket () throws SocketException {
		primarySocket = new DatagramSocket();	
		primarySocket.setBroadcast(true);
		primarySocket.setSoTimeout(timeout);
	}
	
	private void closePrimarySocket() {
		if (primarySocket != null) primarySocket.close();
		primarySocket = null;
	}
	/**
	 * start browser thread
	 */
	public void start() {
		if (xpThread == null) {
			xpThread = new Thread(browserUpdate);
			xpThread.setName("XPort Browser");
			xpThread.start();
		} else {
			System.err.println("bbThread already started");
		}
	}
	
	/**
	 * stop browser thread
	 *
	 */
	public void stop() {
		if(xpThread != null) {
			xpThread.interrupt();
			xpThread = null;
		} else {
			System.err.println("bbThread already stopped");
		}
	}
	/**
	 * Browser thread: periodically queries all used interfaces until interrupted.
	 * Any unhandled exception is logged before the browser quits.
	 */
	private final Runnable browserUpdate = new Runnable() {
				
		@Override
		  public void run() {
			
			try {
	
				// minimum time to finish init
				try {
					// An interrupt during this first sleep is only logged and its flag is cleared,
					// so a stop() arriving this early does not end the loop.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
		
				// The socket is opened once for the thread's lifetime and closed on exit from the
				// loop or on any Throwable.
				openPrimarySocket();
				DatagramSocket ownSocket = primarySocket;
				while (!Thread.currentThread().isInterrupted()) {
					int netsused = 0;
					netInterfacesLock.lock();
		
					try {
						for (String netAdapter : netInterfaces.keySet()) {
							NetInfo net = netInterfaces.get(netAdapter);
							
							if (net.used) {
								netsused++;
								
								try {
									if (net.netInterface.isUp()) {
										updateBettyList (net);
									}
								} catch (SocketException se) {
									System.err.println ("socket exception on network interface " + net.interfaceInfo);
								}
							}
						}
					} finally {
						netInterfacesLock.unlock();
					}
					cleanList();
					setChanged();
					notifyObservers();
					
					// Each used net blocks for about one timeout, so only the rest of minPeriod is
					// slept, e.g. 3 nets give 5000 - 600 = 4400 ms; with 25 or more nets there is
					// no sleep at all.
					if (netsused * timeout < minPeriod) {
						try {
							Thread.sleep (minPeriod - (netsused * timeout));
						} catch (InterruptedException e) {
							// stop() was called, end the loop
							Thread.currentThread().interrupt();
						} 
					}
				}
				ownSocket.close();
				if (primarySocket == ownSocket) primarySocket = null;
			} catch (Throwable t) {
				System.err.println("Unhandled exception causing XPortBrowser to quit");
				t.printStackTrace();
				closePrimarySocket();
			}
		}
	};
	
	/**
	 * sorts current list with the comparator of the XPort handler
	 *
	 */
	public void sortDeviceList () {
		// Without a handler there is no comparator, so the list keeps insertion order.
		if (xpHandler == null) {
			return;
		}

		devicesLock.lock();
		
		try {
			// Sorting under the lock keeps concurrent readers from copying a list that is half
			// sorted.
			Collections.sort(devices, xpHandler.xportComparator);
		} finally {
			devicesLock.unlock();
		}		
	}
	
	public void setXPortHandler (XPortHandler xph) {
		xpHandler = xph;
	}
}
