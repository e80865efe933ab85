/*
 * Sends command-port orders (get, set, trigger, lock) over UDP to the device in a
 * CmdPortDeviceDescriptor, using a single worker thread that waits for a reply after each send.
 * sendCmd builds the order, stores its text in orderToSend and notifies the worker. The worker
 * opens the broadcast socket when disconnected, waits on its own Thread object for an order, and
 * transmits it to the descriptor's ip on the manager port. state and connectionState are shared
 * atomics that steer the loop. quit sets Quitting, wakes the worker and starts a watchdog that
 * force-closes the socket if the worker lags. start must create the worker before sendCmd runs,
 * because sendCmd locks on that thread object.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.NetInterfaceFinder;
import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.defs.BrowserState;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.defs.IntellePort;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.interfaces.Shutdown2;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IntelleManagerCommunicator implements Shutdown2<InterruptedException>, Observer {

	public static int getIManPort() {
		return IManPort;
	}
	/**
	 * Fixed UDP destination port for every order, taken from the Manager entry of IntellePort.
	 */
	private final static int IManPort = IntellePort.Manager.port();

	//========================================

	//IO
	private final static int BufferSize = 512;

	//ShutdownThread
	private final static int TimesToForceShutdown = 10; 
	/**
	 * The watchdog polls 10 times at 500 ms, giving the worker about 5 s to finish on its own
	 * after quit.
	 */
	private final static int TimeToSleepForForceShutdown = 500;
	private final static int Timeout = 4000;
	/**
	 * Passed to sleep as the number of networks whose timeouts already count toward the browser
	 * period.
	 */
	private final static int MaxAge = 2;
	/**
	 * Receive timeout of 4000 - 1000 = 3000 ms, which bounds each blocking receive in
	 * transmitIManInfoReq.
	 */
	private final static int TimeoutIManInfo = Timeout - 1000;

	//========================================

	//data
	private final CmdPortCmdGenerator cmdGen = new CmdPortCmdGenerator();
	private CmdPortDeviceDescriptor descriptor;

	//sync
	private final Object sendLock = new Object();

	//additional Tools
	final private AtomicReference<TextLogger> logger = new AtomicReference<>();

	//Thread 
	final private AtomicReference<BrowserState> state = new AtomicReference<>(BrowserState.NotStarted);
	private final AtomicReference<ConnectionState> connectionState = new AtomicReference<>(ConnectionState.DISCONNECTED);
	private final AtomicInteger minPeriodBrowser = new AtomicInteger(5000);
	private final int minPeriodIManInfo = 3000;
	private volatile int localBrowserPort = 5000;
	private volatile int localIManInfoPort = 5001;
	/**
	 * Order handed from sendCmd to the worker, where an empty string means nothing is pending;
	 * both sides read and write it inside the iManThread monitor.
	 */
	private volatile String orderToSend = "";
	private Thread iManThread;
	private Runnable iManInfoRunnable;
	private String conString = "";

	//Sockets
	private DatagramSocket socketIMan;
	private byte[] recvbufIManInfo = new byte[BufferSize];

	public IntelleManagerCommunicator() {
		this(null);
	}

	public IntelleManagerCommunicator(CmdPortDeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Creates the worker only once; while iManThread is set a second call only logs, so reset or
	 * the watchdog must clear the field before a restart.
	 */
	private void initAndStartIManThread() {
		if (iManThread != null) {
			System.out.println(createThreadName().concat(" already running"));
			return;
		}

		iManThread = new Thread(createIManRunnable());
		iManThread.setName(createThreadName());
		iManThread.start();
	}

	private void openSocketIManInfo() {
		try {
			// Port 0 lets the system pick any free local port, and enabling broadcast permits
			// sends to a broadcast destination.
			socketIMan = new DatagramSocket(0);
			socketIMan.setBroadcast(true);
			socketIMan.setSoTimeout(TimeoutIManInfo);
			// CONNECTED is set right after binding, since UDP has no handshake; on failure the
			// catch leaves DISCONNECTED so the worker loop tries again.
			connectionState.set(ConnectionState.CONNECTED);
			conString = connectionState.get().name();
			localIManInfoPort = socketIMan.getPort();
		} catch (SocketException ex) {
			connectionState.set(ConnectionState.DISCONNECTED);
			conString = "Failed to open ".concat(IntelleManagerCommunicator.class.getSimpleName()).concat(" intelle manager update socket\n-> retrying");
			System.err.println("Failed to open ".concat(IntelleManagerCommunicator.class.getSimpleName()).concat(" intelle manager update socket\n-> retrying"));
		}
	}

	/**
	 * Skips the request when the descriptor has no local interface address; the next method checks
	 * it again together with the destination ip.
	 */
	private void updateIManInfos(String cmd) throws SocketException, SocketTimeoutException {
		if (descriptor.interfaceAddress != null) {
			prepareToTransmitIManInfoReq(cmd);
		}
	}

	private void prepareToTransmitIManInfoReq(String cmd) throws SocketException, SocketTimeoutException {
		InetAddress ownAddress = descriptor.interfaceAddress;
		InetAddress sendAddress = descriptor.ip;
		if (ownAddress != null && sendAddress != null) {
			transmitIManInfoReq(cmd, sendAddress, ownAddress);
		} else {
			System.err.println("Cannot send Broadcast(for IntelleManager info request): "
					+ sendAddress + " / " + ownAddress);
		}

	}

	private void transmitIManInfoReq(String cmd, InetAddress sendAddress, InetAddress interfaceAddress) throws SocketException, SocketTimeoutException {
		recvbufIManInfo = new byte[BufferSize];
		DatagramPacket recvpacket = new DatagramPacket(recvbufIManInfo, recvbufIManInfo.length);

		String s = "";
		try {
			byte[] sendbuf = Utils.toByteArray(cmd);
			s = new String(sendbuf, "UTF-8");
			System.out.println(CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet()
					+ ".\thash: " + hashCode()
					+ "\t sendPacket content: " + s);
			DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, IManPort);
			// A send failure is only logged; the method still goes on to wait for a reply.
			socketIMan.send(sendpacket);
		} catch (IOException ioe) {
			System.err.println("IntelleManagerCommunicator: IO Exception during socket.send");
		}

		// wait until the addressed device answers or the socket times out
		boolean timedOut = false;
		// Packets from other hosts are dropped and receive is called again, each call with its own
		// 3000 ms timeout, so only a packet from sendAddress, a timeout or an IO error ends the
		// wait.
		while (!timedOut) {
			try {
				socketIMan.receive(recvpacket);
				System.out.println(CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet()
						+ ".\thash: " + hashCode()
						+ "\t sendPacket(" + s + ") received answer ");

				InetAddress recvAddr = recvpacket.getAddress();

				if(recvAddr.getHostAddress().equalsIgnoreCase(sendAddress.getHostAddress())){

					break;
				}
			} catch (SocketTimeoutException ste) {
				timedOut = true;
				System.out.println(CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet()
						+ ".\thash: " + hashCode()
						+ "\t sendPacket(" + s + ") timed out waiting for answer ");
			} catch (IOException ioe) {
				System.err.println("IntelleManagerCommunicator: IO Exception during socket.receive");
				timedOut = true;
			}
		}
	}

	private Runnable createIManRunnable() {
		iManInfoRunnable = new Runnable() {

			@Override
			public void run() {
				Throwable ex = null;
				try {

					while (state.get() != BrowserState.Quitting) {

						// The first switch drives the connection: DISCONNECTED opens a socket if
						// none exists, while CONNECTING and RECONNECTING restart the loop at once
						// without pausing.
						switch (connectionState.get()) {
							case CONNECTING:
							case RECONNECTING:
								continue;
							case DISCONNECTED:
								connectionState.set(ConnectionState.CONNECTING);
								if (socketIMan == null) {
									openSocketIManInfo();
								}

								if (connectionState.get().equals(ConnectionState.DISCONNECTED)) {
									//Zeit für benachbarte Netzwerke auslassen wenn Verbindungsversuch nicht erfolgreich
									sleep(MaxAge);
									continue;
								}
								state.set(BrowserState.Running);
								break;
							default:
								// Any other connection state promotes NotStarted to Running but
								// leaves Quitting untouched, so a pending quit is not overwritten.
								state.compareAndSet(BrowserState.NotStarted, BrowserState.Running);
								break;
						}

						switch (state.get()) {
							case Running:
								// A pending order stays in orderToSend until it is taken here, so a
								// notify sent before this wait begins is not lost. orderToSend holds
								// only the most recent order, so orders sent in quick succession
								// collapse into one.
								String cmd;
								synchronized (iManThread) {// notify/ wait from sendCmd methode
									while (orderToSend.isEmpty() && !state.get().equals(BrowserState.Quitting)) {
										iManThread.wait();// notify/ wait from sendCmd methode
									}
									cmd = orderToSend;
									orderToSend = "";
								}
								// quit wakes the wait with no order; this check keeps that wake-up
								// from sending anything and lets the outer loop end.
								if (state.get().equals(BrowserState.Quitting)) {
									continue;
								}

								System.out.println(CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet()
										+ ".\thash: " + hashCode()
										+ "\t order to send in runnable: " + cmd);
								updateIManInfos(cmd);

								continue;
							default:
								continue;
						}
					}
				} catch (InterruptedException iex) {
					// An interrupt, from the watchdog or from sleep, ends the loop; close then
					// skips the reconnect dialog for it.
					ex = iex;
				} catch (Throwable e) {
					ex = e;
				}

				// close runs on every exit from the loop, including a normal quit where ex stays
				// null.
				close(ex);
			}
		};
		return iManInfoRunnable;
	}

	/**
	 * sleeps for the rest of the minimal browser period that is not already
	 * covered by the timeouts of the used networks.
	 *
	 * @param netsused
	 * @throws InterruptedException
	 */
	private void sleep(final int netsused) throws InterruptedException {
		// Example: one network with minPeriodBrowser 5000 sleeps 5000 - 4000 = 1000 ms, while two
		// networks give 8000, which is not below 5000, so no sleep happens.
		if (netsused * Timeout < minPeriodBrowser.get()) {
			try {
				Thread.sleep(minPeriodBrowser.get() - netsused * Timeout);
			} catch (InterruptedException e) {
				System.err.println(CmdPortBrowser.class.getSimpleName().concat(" was interrupted in sleep \n-> continues loop"));
				throw e;
			}
		}
	}

	/**
	 * Clearing the worker and socket references lets a later start see NotStarted with a null
	 * iManThread and create a new worker; the socket is only dropped here, and closing it is left
	 * to closeSocketIManInfo.
	 */
	private void reset() {
		state.set(BrowserState.NotStarted);
		connectionState.set(ConnectionState.DISCONNECTED);
		conString = connectionState.get().name();

		iManInfoRunnable = null;

		iManThread = null;

		socketIMan = null;

		recvbufIManInfo = new byte[BufferSize];
	}

	/**
	 * Also empties the descriptor's value map and stops observing interface changes; used when no
	 * restart follows.
	 */
	private void resetAll() {
		descriptor.getValueMap().clear();
		reset();

		NetInterfaceFinder.getInstance().deleteObserver(this);
	}

	private void close(Throwable ex) {

		closeSocketIManInfo();

		// Only unexpected failures ask the user: Yes (option 0) resets and restarts on a new
		// worker, while No, a closed dialog, a null cause or an interrupt fall through to
		// resetAll.
		if (ex != null && !(ex instanceof InterruptedException)) {
			if (ex instanceof SocketException) {
				if (0 == showInfoDialog("<html>Intelle Browser was disconnected unexpected.<br><br>Cause: <br>"
						+ ex.getCause() + "Message: " + ex.getMessage() + "<br><br>",
						"<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")) {

					reset();
					start();
					return;
				}
			} else {

				if (0 == showInfoDialog("<html>Intelle Browser was disconnected unexpected.<br><br>Cause: <br>"
						+ ex.getCause() + "<br>Message: <br>" + ex.getMessage() + "<br><br>",
						"<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")) {

					reset();
					start();
					return;
				}
			}
		}

		resetAll();
	}

	private void closeSocketIManInfo() {
		// Passes through DISCONNECTING while closing so readers of connectionState or conString
		// can see the shutdown, and ends in DISCONNECTED whether or not a socket existed.
		connectionState.set(ConnectionState.DISCONNECTING);
		conString = connectionState.get().name();

		if (socketIMan != null) {
			socketIMan.close();
		}
		socketIMan = null;

		connectionState.set(ConnectionState.DISCONNECTED);
		conString = connectionState.get().name();
	}

	private int showInfoDialog(String errorText, String optionText) {

		JPanel p = new JPanel(new BorderLayout(0, 10));
		p.add(new JLabel(errorText), BorderLayout.CENTER);
		p.add(new JLabel(optionText), BorderLayout.SOUTH);
		// Returns 0 for Yes, 1 for No and -1 when the dialog is closed; the dialog is modal, so it
		// blocks the calling thread, here the worker.
		return JOptionPane.showOptionDialog(null,
				p,
				"Intelle Manager",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				null,
				JOptionPane.NO_OPTION);
	}

	private void startShutdownThread() {
		// Captures the current worker so the watchdog acts only while no restart has replaced it,
		// and never touches a newer worker's socket or thread field.
		final Thread worker = iManThread;
		Thread a = new Thread(new Runnable() {

			@Override
			public void run() {
				int i = TimesToForceShutdown;// 5 secs to end properly
				// Polls until the worker's close has nulled socketIMan or 10 x 500 ms have passed.
				while (iManThread == worker && socketIMan != null && i > 0) {
					try {
						Thread.sleep(TimeToSleepForForceShutdown);
						--i;
					} catch (InterruptedException ex) {
					}
				}
				// Force path: closing the socket makes a blocked receive throw, and interrupt
				// wakes a wait or sleep.
				if (iManThread == worker && socketIMan != null) {
					socketIMan.close();
					socketIMan.disconnect();
					iManThread.interrupt();
				}

				if (iManThread == worker) {
					socketIMan = null;

					iManThread = null;
				}
			}
		}, IntelleManagerCommunicator.class.getSimpleName().concat("_Shutdown"));

		a.start();
	}

	private String createThreadName() {
		return IntelleManagerCommunicator.class.getSimpleName();
	}

	@Override
	public String toString() {
		// Reports "Not ready" until a descriptor has been set.
		return "<html><b>Intelle Manager Communicator</b><br><br>"
				+ (descriptor == null ? "<br>Not ready" : "Current state: " + state.get().name()
                + "<br>Current connection state: " + conString);
	}

	/**
	 * for SET cmd value is required
	 *
	 * @param cmdType
	 * @param cmdKey
	 * @param value
	 * @throws SocketException
	 * @throws SocketTimeoutException
	 */
	public void sendCmd(final CmdPortCmdType cmdType, final String cmdKey, final String value)
			throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		// Opens the socket here as well when none exists, so the worker has one to send on even if
		// its loop has not opened it yet.
		if (!getConnectionState().equals(ConnectionState.CONNECTED)
				&& socketIMan == null) {
			openSocketIManInfo();

		}

		if (cmdType == null) {
			throw new UnsupportedCmdTypeException(IntelleManagerCommunicator.class.getSimpleName()
					+ " can not create cmd from given values: "
					+ "unknown cmd type, "
					+ (cmdKey == null ? "" : cmdKey + ", ")
					+ (value == null ? "" : value)
			);
		}

		if (cmdKey == null) {

			throw new UnsupportedCmdTypeException(IntelleManagerCommunicator.class.getSimpleName()
					+ " can not create cmd from given values: "
					+ cmdType.cmd() + ", "
					+ "unknown cmd key, "
					+ (value == null ? "" : value)
			);
		}if (cmdKey.isEmpty()) {

			// An empty key is ignored without error, whereas a null key has already thrown above.
			return;
		}

		CmdPortOrder order = null;
		// Get, Set and DoTrigger map to their generator calls, and any other type whose name
		// starts with "lock" in any case becomes a lock order; everything else leaves order null
		// and is rejected below.
		switch (cmdType) {
			case Get:
				order = cmdGen.createGetCmd(cmdKey);
				break;
			case Set:
				if (value == null) {
					throw new UnsupportedCmdTypeException(IntelleManagerCommunicator.class.getSimpleName()
							+ " can not create SET cmd due to unknown set value "
							+ "for ".concat(cmdType.cmd()) + ", " + cmdKey
					);
				}
				order = cmdGen.createSetCmd(cmdKey, value);
				break;
			case DoTrigger:
				order = cmdGen.createDoTriggerCmd(cmdKey);
				break;
			default:
				if (cmdType.name().toLowerCase().startsWith("lock")) {
					order = cmdGen.createLockCmd(cmdType, cmdKey);
				}
				break;
		}

		// Rejecting an empty command keeps the worker from reading a sent order as nothing
		// pending.
		if (order == null || order.cmd == null || order.cmd.isEmpty()) {
			throw new UnsupportedCmdTypeException(IntelleManagerCommunicator.class.getSimpleName()
					+ " can not create cmd from given values: "
					+ cmdType.cmd() + ", "
					+ cmdKey + ", "
					+ (value == null ? "" : value));
		}

		System.out.println(CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet()
				+ ".\thash: " + hashCode()
				+ "\t order to send: " + order.cmd);
		// Replaces any order the worker has not taken yet; notify wakes the worker waiting on the
		// same monitor.
		synchronized (iManThread) {// notify/ wait from sendCmd methode
			orderToSend = order.cmd;
			iManThread.notify();// notify/ wait from sendCmd methode
		}

	}

	public void updateInterfacesList() {

		// When no socket was open, opens one and closes it at once, so connectionState ends
		// DISCONNECTED; an existing socket is left untouched.
		boolean newSocket = (socketIMan == null);

		if (newSocket) {
			openSocketIManInfo();
		}

		if (newSocket) {
			closeSocketIManInfo();
		}
	}

	public void start(CmdPortDeviceDescriptor descriptor) {
		this.descriptor = descriptor;
		start();
	}

	public void start() {
		if (descriptor == null) {
			return;
		}

		// Only NotStarted creates a worker; Running only logs and Quitting returns, so a restart
		// works only after close has reset state to NotStarted.
		switch (state.get()) {
			case Running:
				System.err.println(createThreadName().concat(" already started"));
				break;
			case NotStarted:
				initAndStartIManThread();
				break;
			case Quitting:
				return;
			default:
				break;
		}

	}

	public void stop() throws InterruptedException {
		quit();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Reacts only to notifications coming from NetInterfaceFinder.
		if (o instanceof NetInterfaceFinder) {
			updateInterfacesList();
		}
	}

	/**
	 * terminate Threads
	 *
	 * @throws InterruptedException
	 */
	@Override
	public void quit() throws InterruptedException {
		// compareAndSet with equal values serves as an equality test, so a second quit only logs
		// and returns.
		if (state.compareAndSet(BrowserState.Quitting, BrowserState.Quitting)) {
			System.err.println(createThreadName().concat(" already stopped"));
			return;
		}
		state.set(BrowserState.Quitting);

		connectionState.set(ConnectionState.DISCONNECTING);

		if (iManThread != null) {
			// Wakes the worker from its wait on the order monitor so it sees Quitting; without a
			// worker only the watchdog is started.
			synchronized (iManThread) {// notify/ wait from sendCmd methode
				iManThread.notify();// notify/ wait from sendCmd methode
			}
		}

		startShutdownThread();
	}

	public BrowserState getBrowserState() {
		return state.get();
	}

	public ConnectionState getConnectionState() {
		return connectionState.get();
	}

	public boolean isRunning() {
		return state.get().equals(BrowserState.Running);
	}

	public CmdPortDeviceDescriptor getCmdPortDescriptor() {
		return descriptor;
	}

	public void setTextLogger(TextLogger logger) {
		this.logger.set(logger);
	}

}
