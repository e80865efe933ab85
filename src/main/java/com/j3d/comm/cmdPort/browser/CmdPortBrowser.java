/*
 * Finds devices on the attached networks by broadcasting a search request over UDP on each IPv4
 * interface and collecting the answers into a sorted device set, notifying observers of new,
 * changed and removed devices and of connection changes. A single instance runs one background
 * thread that opens a socket, sweeps every interface and then sleeps out the rest of the minimum
 * period. start, pause and quit only change the shared BrowserState, which that thread polls and
 * waits on. Interface changes reported by NetInterfaceFinder trigger an extra sweep, serialized
 * with the thread's sweeps by sweepLock.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortBrowserConfig;
import com.j3d.comm.cmdPort.defs.BrowserState;
import com.j3d.comm.cmdPort.defs.IntellePort;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.GenericObservable;
import com.j3d.generics.utils.interfaces.Shutdown2;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CmdPortBrowser extends GenericObservable<CmdPortBrowser.CmdPortBrowserUpdate> implements Shutdown2<InterruptedException>, Observer {
	/**
	 * Destination UDP port of the search broadcast; answers come back to the socket's own
	 * ephemeral port.
	 */
	private static final int BrowsePort = IntellePort.Membersearch.port();
	/**
	 * Size of the receive buffer; a longer answer datagram is truncated to this many bytes by
	 * DatagramSocket.
	 */
	private static final int BufferSize = 512;
	/**
	 * The shutdown watcher polls 10 times with 500 ms sleeps, so it waits up to about 5 s for the
	 * socket to close before interrupting the browser thread.
	 */
	private static final int TimesToForceShutdown = 10;
	private static final int TimeToSleepForForceShutdown = 500;
	
	/** Receive timeout of the UDP socket in milliseconds. Once no answer arrives within this time
	 * we stop listening and look for the next device.
	 */
	private static final int Timeout = 2000;
	/**
	 * A device survives one sweep without answering: a seen device has age 0, cleanList raises it
	 * to 1, and the next sweep without an answer finds age 1 and removes it.
	 */
	private static final int MaxAge = 1;

	public static int getBrowsePort() {
		return BrowsePort;
	}
	/**
	 * Sorted by CmdPortDeviceDescriptor's own ordering; callers iterating it must synchronize on
	 * it, as extractDevice and cleanList do.
	 */
	private final SortedSet<CmdPortDeviceDescriptor> deviceList = Collections.synchronizedSortedSet(new TreeSet<CmdPortDeviceDescriptor>());
	/**
	 * Fetched once at construction; every sweep iterates the values of this map.
	 */
	private final Map<String, NetInfo> netInterfaces = NetInterfaceFinder.getInstance().getNetInterfaces();
	private final AtomicReference<TextLogger> logger = new AtomicReference<TextLogger>();
	
	private final AtomicReference<BrowserState> state = new AtomicReference<BrowserState>(BrowserState.NotStarted);
	private final AtomicReference<ConnectionState> connectionState = new AtomicReference<ConnectionState>(ConnectionState.DISCONNECTED);
	/**
	 * Timing between a browsing sequence is completed and the next one is issued again.<br>
	 * => = browsing time + timing between browsing sequences:<br>
	 * browsing time: For each network interface with an IPv4 broadcast address the browser sends a broadcast
	 * and listens for the answers. That's why this time takes at least: #interfaces * Timeout.
	 * Timing between browsing sequences: if the browser duration is shorter than minPeriodBrowser it will wait(sleep) for the remaining time.<br>
	 * Default: 5000 ms <br> 
	 * -> Timing between browsing sequence start is at least 5s.
	 */
	private final AtomicInteger minPeriodBrowser = new AtomicInteger(5000);

	/** Local port on which the browser listens (thread lifetime)*/
	private volatile int localBrowserPort = 5000;

	private Thread browser;
	private Runnable browserRunnable;

	private DatagramSocket socketBrowser;
	private byte[] recvbufBrowser = new byte[BufferSize];
	private final Object sweepLock = new Object();

	public enum CmdPortBrowserUpdate {
		Connected,
		Paused,
		Reconnecting,
		Disconnected,
		NewDevice,
		DeviceChanged,
		DeviceRemoved;

		/**
		 * Enum constants are singletons, so this holds whatever device was last set on that
		 * constant; observers should read it while handling the notification, before the next
		 * update of the same kind replaces it.
		 */
		private AtomicReference<CmdPortDeviceDescriptor> changedDevice = new AtomicReference<>();
		public CmdPortBrowserUpdate setChangedDevice(CmdPortDeviceDescriptor changedDevice){
			this.changedDevice.set(changedDevice);
			return this;
		}
		public CmdPortDeviceDescriptor getChangedDevice(){
			return changedDevice.get();
		}
	}


	/**
	 * Private so the only instance is the one created by the holder class below.
	 */
	private CmdPortBrowser() {
	}




	private void init() {
	}

	// ######## Browser Thread start & functions ######## //
	private void initAndStartBrowserThread() {
		// A non-null thread means a browser is already running; reset clears this field so start
		// can create a fresh thread.
		if (browser != null) {
			System.out.println(createThreadName()+ " already running");
			return;
		}
		browser = new Thread(createBrowserRunnable());
		browser.setName(createThreadName());
		browser.start();
	}

	private void openSocketBrowser() {
		try {
			// Port 0 lets the system pick a free local port, stored below in localBrowserPort; the
			// timeout makes receive give up after Timeout ms without an answer.
			socketBrowser = new DatagramSocket(0);
			socketBrowser.setBroadcast(true);
			socketBrowser.setSoTimeout(Timeout);
			connectionState.set(ConnectionState.CONNECTED);
			conString = connectionState.get().name();
			
			localBrowserPort = socketBrowser.getLocalPort();
		}
		catch (SocketException ex) {
			// The run loop sees DISCONNECTED, sleeps the full period and tries to open the socket
			// again.
			connectionState.set(ConnectionState.DISCONNECTED);
			setChanged();
			notifyObservers(CmdPortBrowserUpdate.Reconnecting);
			conString = "Failed to open " + CmdPortBrowser.class.getSimpleName() + " socket\n"
				+ "-> retrying";
			System.err.println("Failed to open " + CmdPortBrowser.class.getSimpleName() + " socket\n"
					+ "-> retrying");
		}
	}

	/**
	 * Passes through DISCONNECTING before DISCONNECTED; the shutdown watcher waits for
	 * socketBrowser to become null here.
	 */
	private void closeSocketBrowser() {
		connectionState.set(ConnectionState.DISCONNECTING);
		conString = connectionState.get().name();
		if (socketBrowser != null) {
			socketBrowser.close();
		}
		socketBrowser = null;
		connectionState.set(ConnectionState.DISCONNECTED);
		conString = connectionState.get().name();
	}

	/**
	 * Returns the number of map entries swept, which sleep uses to shorten the wait; an interface
	 * without an IPv4 address is counted but costs no timeout.
	 */
	private int update() throws SocketException, SocketTimeoutException {
		// One sweep at a time: the browser thread and a sweep after an interface change share it.
		synchronized (sweepLock) {
			int netsUsed = 0;
			for (NetInfo net: netInterfaces.values()) {
				// Each interface blocks for at least Timeout ms while answers are collected, so a
				// sweep over 3 IPv4 interfaces takes at least 6 s.
				net.sipCount = prepareToTransmit(net);
				netsUsed += 1;
		        }
			// Aging runs once per full sweep, not per interface, so a device answering on any
			// interface stays listed.
			cleanList();
			return netsUsed;
		}
	}

	private int prepareToTransmit(NetInfo net) throws SocketException, SocketTimeoutException {
		int devCount = 0;
		// Interfaces without an IPv4 address have no broadcast address and are skipped with a
		// count of 0.
		InterfaceAddress ifa = NetInterfaceFinder.getFirstInterfaceAddressV4(net.netInterface);
		if (ifa==null)
			return devCount;
		InetAddress ownAddress = ifa.getAddress();
		InetAddress sendAddress = ifa.getBroadcast();
		if (ownAddress != null && sendAddress != null) {
			devCount = transmit(sendAddress, ownAddress);
		} else {
			System.err.println("Cannot send Broadcast: " +sendAddress + " / " + ownAddress);
		}

		return devCount;
	}

	/**
	 * Sends one search request to the broadcast address, then receives until the socket times out;
	 * returns the number of datagrams received, including answers extractDevice ignores.
	 */
	private int transmit(InetAddress sendAddress, InetAddress interfaceAddress) throws SocketException, SocketTimeoutException {
		recvbufBrowser = new byte[BufferSize];

		DatagramPacket recvpacket = new DatagramPacket(recvbufBrowser, recvbufBrowser.length);
		try {

			byte[] sendbuf = new CmdPortInfo(CmdPortInfo.KnownCmdPortServers.IntelleCal,
					CmdPortInfo.KnownCmdPortServices.MemberServerSearchRequest).toBuffer();
			DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, BrowsePort);
			socketBrowser.send(sendpacket);

		} catch (IOException ioe) {
			System.err.println(CmdPortBrowser.class.getSimpleName() + ": IO Exception during socket.send");
		}
		boolean timedOut = false;
		int devCount = 0;
		// Each received answer restarts the receive timeout, so the loop only ends after Timeout
		// ms of silence, on an I/O error or on any other throwable.
		while (!timedOut) {
			try {
				socketBrowser.receive(recvpacket);
				CmdPortInfo answer = new CmdPortInfo(recvpacket.getData());
				InetAddress recvAddr = recvpacket.getAddress();
				extractDevice(recvAddr, answer, interfaceAddress);

				devCount += 1;
			} catch (SocketTimeoutException ste) {
				timedOut = true;
			} catch (IOException ioe) {
				System.err.println(CmdPortBrowser.class.getSimpleName() + ": IO Exception during socket.receive");
				timedOut = true;
			} catch (Throwable t) {
				break;
			}
		}
		return devCount;
	}

	/**
	 * Matches the answer against stored descriptors with info.equals; a match is refreshed,
	 * otherwise a new descriptor remembers the interface address it was found on.
	 */
	private void extractDevice(InetAddress ip, CmdPortInfo info, InetAddress interfaceAddress) {
		synchronized (deviceList) {
			// An answer offering neither a TCP nor a UDP port is dropped and neither added nor
			// refreshed.
			if (info.tcpPort == -1 && info.udpPort == -1)
				return;
			CmdPortDeviceDescriptor entry = null;
			for (CmdPortDeviceDescriptor cpd : deviceList) {
				if (info!=null && info.equals(cpd)) {
					entry = cpd;
					break;
				}
			}
			if (entry != null) { // Already seen device
				entry.age = 0;
				// Observers get DeviceChanged only when updateInfo reports a change; a plain
				// re-sighting only resets the age.
				if (entry.updateInfo(info)) {
					setChanged();
					notifyObservers(CmdPortBrowserUpdate.DeviceChanged.setChangedDevice(entry)); // device info changed
				}
			} else { // New device
				entry = new CmdPortDeviceDescriptor(null, ip, info);
				entry.age = 0;
				entry.interfaceAddress = interfaceAddress;
				deviceList.add(entry);
				setChanged();
				notifyObservers(CmdPortBrowserUpdate.NewDevice.setChangedDevice(entry));
			}
		}
	}

	private void cleanList() {
		synchronized (deviceList) {
			Iterator<CmdPortDeviceDescriptor> li = deviceList.iterator();
			if (li == null)
				return;
			while (li.hasNext()) {
				CmdPortDeviceDescriptor entry = li.next();
				// Removing through the iterator is required here; removing from the set directly
				// during iteration would break the iteration.
				if (entry.age < MaxAge) {
					entry.age++;
				} else {
					li.remove();
					setChanged();
					notifyObservers(CmdPortBrowserUpdate.DeviceRemoved.setChangedDevice(entry));
				}
			}
		}
	}

	/**
	 * The loop first brings the connection up, then acts on BrowserState; it ends when the state
	 * becomes Quitting or an exception escapes, and always finishes through close.
	 */
	private Runnable createBrowserRunnable() {
		browserRunnable = new Runnable() {
			@Override
			public void run() {
				Exception ex = null;
				int netsused = 0;
				try {
					for (; state.get() != BrowserState.Quitting;) {
						switch (connectionState.get()) {
							case CONNECTED:
								// Sleeping before each sweep, not after, gives the first sweep
								// after connecting no delay.
								sleep(netsused);
								break;
							case RECONNECTING:
							case CONNECTING:
								continue;
							case DISCONNECTED:
								// Marking CONNECTING first keeps the socket from being opened
								// twice.
								connectionState.set(ConnectionState.CONNECTING);
								openSocketBrowser();
								if (connectionState.get().equals(ConnectionState.DISCONNECTED)) {
									sleep(netsused);
									continue;
								}
								BrowserState prevState = state.get();
								// Only a successful switch from a non-Quitting state to Running
								// announces Connected; otherwise the loop re-checks the state.
								if (prevState == BrowserState.Quitting || !state.compareAndSet(prevState, BrowserState.Running))
									continue;
								setChanged();
								notifyObservers(CmdPortBrowserUpdate.Connected);
								break;
						}
						// DISCONNECTING, set by quit, matches no case above, so the loop falls
						// through here and exits on Quitting.
						switch (state.get()) {
							case Running:
								netsused = update();
								break;
							case Paused:
								CmdPortBrowser.this.setChanged();
								CmdPortBrowser.this.notifyObservers(CmdPortBrowserUpdate.Paused);
								// Waits on the thread object, the same monitor start and quit
								// notify; the state check under the lock means a notify sent
								// before the wait is not missed.
								synchronized (browser) {
									while (state.get() == BrowserState.Paused)
										browser.wait();
								}
						}
					}
				} catch (InterruptedException iex) {
					ex = iex;
				} catch (SocketException se) {
					ex = se;
				} catch (Throwable t) {
					ex = new Exception(t);
				}
				// Runs on the browser thread itself, so a dialog shown by close blocks this thread
				// until answered.
				close(ex);
			}
		};
		return browserRunnable;
	}

	/**
	 * Waits minPeriodBrowser minus the time the sweep spent in timeouts; with 5000 ms and 2
	 * interfaces it sleeps 1000 ms, with 3 interfaces it does not sleep.
	 */
	private void sleep(int netsused) throws InterruptedException{
		if (netsused * CmdPortBrowser.Timeout < minPeriodBrowser.get()) {
			try {
				Thread.sleep(minPeriodBrowser.get() - netsused * CmdPortBrowser.Timeout);
			} catch (InterruptedException e) {
				System.err.println(CmdPortBrowser.class.getSimpleName()
						+ " was interrupted in sleep \n-> continues loop");
				throw e;
			}
		}
	}
	
	/**
	 * Clears thread and socket references but keeps the device list and the NetInterfaceFinder
	 * registration, so start can create a new thread.
	 */
	private void reset() {
		//Reset after quitting - or by error
		state.set(BrowserState.NotStarted);
		connectionState.set(ConnectionState.DISCONNECTED);
		conString = connectionState.get().name();
		browserRunnable = null;
		browser = null;
		socketBrowser = null;
		recvbufBrowser = new byte[BufferSize];
	}

	/**
	 * Full teardown: devices are dropped and interface changes no longer trigger sweeps.
	 */
	private void resetAll() {
		deviceList.clear();
		reset();
		NetInterfaceFinder.getInstance().deleteObserver(this);
	}

	/**
	 * A normal quit ends with ex null, or InterruptedException when the watcher interrupted the
	 * thread; both tear down without asking.
	 */
	private void close(Exception ex) {
		//First close socket then notify observable
		closeSocketBrowser();
		setChanged();
		notifyObservers(CmdPortBrowserUpdate.Disconnected);
		if (ex == null || ex instanceof InterruptedException) {
			resetAll();
		} else {
			if (ex instanceof SocketException) {
				// showOptionDialog returns 0 for Yes; No or closing the dialog gives another value
				// and tears everything down.
				if (0 == showInfoDialog(
						"<html>Intelle Browser was disconnected unexpected.<br><br>" + "Cause: <br>" + ex.getCause()
								+ "Message: " + ex.getMessage() + "<br><br>",
						"<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")) {
					reset();
					start();
				} else {
					resetAll();
				}
			} else {
				if (0 == showInfoDialog("<html>Intelle Browser was disconnected unexpected.<br><br>" + "Cause: <br>"
						+ ex.getCause() + "<br>" + "Message: <br>" + ex.getMessage() + "<br><br>",
						"<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")) {
					reset();
					start();
				} else {
					resetAll();
				}
			}
		}
	}

	private int showInfoDialog(String errorText, String optionText) {
		JPanel p = new JPanel(new BorderLayout(0, 10));
		p.add(new JLabel(errorText), BorderLayout.CENTER);
		p.add(new JLabel(optionText), BorderLayout.SOUTH);
		// NO_OPTION is passed as the initial value; with no custom options the dialog shows the
		// standard Yes and No buttons.
		return JOptionPane.showOptionDialog(null, p, "Intelle Browser", JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, null, JOptionPane.NO_OPTION);
	}

	/**
	 * The browser thread may be blocked in receive or sleep; this watcher interrupts it if the
	 * socket is still open after the polling budget.
	 */
	private void startShutdownThread() {
		Thread shutdownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int shutdownCounter = TimesToForceShutdown;
				while (socketBrowser != null && shutdownCounter > 0) {
					try {
						Thread.sleep(TimeToSleepForForceShutdown);
						shutdownCounter--;
					} catch (InterruptedException ex) {
					}
				}
				if (socketBrowser != null)
					browser.interrupt();
			}
		}, CmdPortBrowser.class.getSimpleName() + "_Shutdown");
		shutdownThread.start();
	}


	private String createThreadName() {
		return CmdPortBrowser.class.getSimpleName();
	}
	/**
	 * Holds the connection state name, or the retry text after a failed socket open; only toString
	 * reads it.
	 */
	private String conString = "";
	@Override
	public String toString() {
		return "<html><b>Intelle Browser</b><br><br>" 
			+ "Current state: " + state.get().name() + "<br>"
			+ "Current connection state: " + conString + "<br>"
			+ "Current Devices: #" + String.valueOf(deviceList.size());
	}

	/**
	 * Called when NetInterfaceFinder reports a change; when no socket is open it opens one just
	 * for this sweep and closes it again.
	 */
	public void updateInterfacesList() {
		try {
			boolean newSocket = socketBrowser == null;
			if (newSocket) {
				openSocketBrowser();
			}
			update();
			if (newSocket) {
				closeSocketBrowser();
			}
		} catch (SocketTimeoutException ex) {
			// On failure the socket reference is dropped so a later call opens a new one.
			socketBrowser = null;
		} catch (SocketException se) {
			socketBrowser = null;
		}
	}

	///////////// Public interface ///////////////
	public void pause() {
		// When Quitting or NotStarted:
		// - paused flag is not set
		state.compareAndSet(BrowserState.Running, BrowserState.Paused);
	}

	/**
	 * Starting from NotStarted registers for interface changes and spawns the thread; Quitting is
	 * ignored until the old thread has reset the state.
	 */
	public void start() {
		switch (state.get()) {
		case Running:
			System.err.println(createThreadName()+ " already started");
			break;
		case Paused:
			// Changing the state before notifying lets the woken thread leave its wait loop.
			state.set(BrowserState.Running);
			CmdPortBrowser.this.setChanged();
			CmdPortBrowser.this.notifyObservers(CmdPortBrowserUpdate.Connected);
			// A pause only takes effect once the browser thread reaches its wait, so start() may
			// notify before anyone is waiting. That thread checks the state under the same lock
			// before waiting, so it does not wait then.
			synchronized (browser) {
				browser.notify();
			}
			break;
		case NotStarted:
			NetInterfaceFinder.getInstance().addObserver(this);
			initAndStartBrowserThread();
			break;
		case Quitting:
			break;
		}
	}

	public void stop() throws InterruptedException {
		//Alias for quit
		quit();
	}
	
        @Override
        public void update(Observable o, Object arg) {
            if (o instanceof NetInterfaceFinder) {
            	updateInterfacesList();
            }
        }

	@Override
	public void quit() throws InterruptedException {
		//Same state - quit was called at least twice
		if (state.compareAndSet(BrowserState.Quitting, BrowserState.Quitting)) {
			System.err.println(createThreadName()+ " already stopped");
			return;
		}
		state.set(BrowserState.Quitting);
		// Leaves the CONNECTED case so the run loop stops sleeping before the next sweep and exits
		// on its next state check.
		connectionState.set(ConnectionState.DISCONNECTING);
		// Wakes a thread waiting in the Paused case so it sees Quitting.
		if (browser != null) {
			synchronized (browser) {
				browser.notify();
			}
		}
		startShutdownThread();
	}

	///////////// Provided to observers ///////////////
	public BrowserState getBrowserState() {
		return state.get();
	}

	public ConnectionState getConnectionState() {
		return connectionState.get();
	}

	public boolean isRunning() {
		return state.get().equals(BrowserState.Running);
	}

	/**
	 * Periods of Timeout ms or less are ignored; setPeriod(1500) keeps the old value.
	 */
	public void setPeriod(int period) {
		if (period > CmdPortBrowser.Timeout)
			minPeriodBrowser.set(period);
	}

	/**
	 * Read-only view backed by the live set, so later sweeps change what it shows.
	 */
	public SortedSet<CmdPortDeviceDescriptor> getDeviceList() {
		return Collections.unmodifiableSortedSet(deviceList);
	}
	
	public void setTextLogger(TextLogger logger) {
	    this.logger.set(logger);
	}

	//////// initialize by config //////////
	public void setConfig(CmdPortBrowserConfig config) {
		setPeriod(config.period);
		setTextLogger(config.logger);
	}
	
	///////////// Static - Holder ///////////////	
	public static CmdPortBrowser getInstance() {
		// The holder class is initialized on the first call, creating the instance lazily and
		// once, by the JVM's class-initialization rules.
		return CmdPortBrowserHolder.INSTANCE;
	}

	private static class CmdPortBrowserHolder {

		private static final CmdPortBrowser INSTANCE = new CmdPortBrowser();
	}

}
