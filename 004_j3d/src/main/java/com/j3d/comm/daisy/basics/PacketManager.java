package com.j3d.comm.daisy.basics;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.utils.ChecksumErrorException;
import com.j3d.comm.utils.EmptyPayloadException;
import com.j3d.comm.utils.PacketDataArray;
import com.j3d.filetype.logfile.LogLevel1;
import com.j3d.io.J3DIOAbstract;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to read and write level 1 packets using the provided J3DIOAbstract-Object.
 */
public class PacketManager implements PropertyChangeListener {
	
	private static boolean showData=false;
	private LogLevel1 logfile = null;
	
	public static enum OperationModeEnum {
		RAW_MODE,
		DAISY_MODE;
	}
	
	private ConnectionState state = ConnectionState.DISCONNECTED;
	private PacketManager.OperationModeEnum mode = OperationModeEnum.RAW_MODE;
	private boolean reconnecting = false;

	private static final String PROP_STATS = "stats";
	public static final String PROP_STATE = "state";

	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	private int sent = 0;
	private int recv = 0;
	private int packets = 0;
	private int discarded = 0;
	private int chkerr = 0;
	private String stattext = "";
	
	private double dropRatio = 0.01;
	private boolean dropSend = false;
	private boolean dropRecv = false;
	private Random dropRandom = new Random();
	
	private static final int CN_DELAY = 10000;

	// start byte of a level 1 packet
	private static final int PACKET_START = 135;
	
	private J3DIOAbstract j3dio = null;
	private Timer connCheckTimer;
	private IOReader ioReader;
	private Thread ioThread;
	private Thread keepaliveThread ;
	private KeepaliveRunnable keepaliveRunnable; 
	public SubscriptionThread subscriptionThread;
	public SubscriptionMemory subscriptionMemory = new SubscriptionMemory(this);
	private int connectionCounter = 0;
	
	// -----------------------------------------------------------------------
	// --------------------    Constructor  ----------------------------------
	// -----------------------------------------------------------------------
	
	public PacketManager() {
	}
	
	public PacketManager(J3DIOAbstract communicationCtrl) throws IOException {
		setJ3dio(communicationCtrl);
	}
	
	// -----------------------------------------------------------------------
	// --------------------    Connect   -------------------------------------
	// -----------------------------------------------------------------------

	/**
	 * Connect the PacketManager to the communication device and initialize some helper threads.
	 * @param forMode
	 * @throws IOException 
	 */
	public void connect(PacketManager.OperationModeEnum forMode) throws IOException {
		checkIoInterface(j3dio);
		int bytes = -1;		

		/* Only do the actual connection if we are not yet connected */
		if ((getConnectionCounter()<=0) && !isConnected() ) {			
			// Set mode if new mode is different than current mode
			if (this.mode != forMode) {
				this.mode = forMode;
			}
			bytes = getRecv();
					
			// Connect to the device
			j3dio.connect();
					
			// Create the reader thread to keep receiving until the connection is closed
			ioReader = new IOReader(this);
			// only for reconnect !!!
			connCheckTimer = new Timer("CheckConnectionTimer");
			// The check task first runs 10 s after connect and then every 10 s; it holds the
			// reader created just above so it can wake it after reconnecting.
			connCheckTimer.schedule(new ConnectionCheckTask(j3dio, ioReader), CN_DELAY, CN_DELAY);
			ioThread = new Thread(ioReader, "Lvl1 - " + j3dio.getConnectionInfo());
			ioThread.start();
	
			// start subscription thread
			subscriptionThread = new SubscriptionThread(subscriptionMemory);
			subscriptionThread.setName("subscriptionThread");
			subscriptionThread.start();
	
			// start keepalive thread
			keepaliveRunnable = new KeepaliveRunnable(this);
			keepaliveThread = new Thread(keepaliveRunnable, "Keepalive");
			keepaliveThread.start();

			// Set only after the helper threads are running, so a later DISCONNECTED or CONNECTING
			// event from the interface is reported as RECONNECTING instead.
			reconnecting = true;

			// send some zero bytes and wait up to 5 s for incoming data
			try {
				// Three zero bytes are sent to provoke traffic; a send failure here is ignored
				// because the wait below still bounds the connect.
				send(0);
				send(0);
				send(0);
			} catch (IOException ex) {}
			// Polls up to 250 times at 20 ms, about 5 s, until the received byte count moves away
			// from the value saved before connecting.
			int i = 0;
			while (getRecv() == bytes && i++ < 250) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
					Logger.getLogger(PacketManager.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		
		// Counts every caller, including those that found the link already up; each of them must
		// call disconnect once before the threads are stopped.
		connectionCounter++;
		
	}

	/**
	 * Closes all threads and helpers used for the current connection.
	 * @throws IOException 
	 */
	public void disconnect() throws IOException {
		disconnect(false);
	}
	
	/**
	 * Try to stop all threads and tasks.
	 * If force flag is set or no more connections are active, threads are stopped and
	 * the connection to the interface is closed.
	 * @param force 
	 * @throws IOException 
	 */
	public void disconnect(boolean force) throws IOException {
		checkIoInterface(j3dio);
		
		// try to stop all connected sub threads and tasks
		if(force) {
			// A forced disconnect drops all outstanding connect calls at once, so the shutdown
			// below always runs.
			connectionCounter=0;
		} else if(0<connectionCounter) {
			connectionCounter--;
		}
		// other connections still active after counter update
		if(0<connectionCounter)
			return;
		// no connections
		connectionCounter=0;
		// Cleared before the interface is closed, so the DISCONNECTED event it raises is reported
		// as DISCONNECTED rather than RECONNECTING.
		reconnecting = false;
		
		// The check timer is cancelled first so it cannot reconnect the interface while the
		// threads are being stopped.
		if (connCheckTimer != null) {
			connCheckTimer.cancel();
			connCheckTimer.purge();
			connCheckTimer = null;
		}

		// Closing the interface before asking the reader to quit lets a blocked receive fail; the
		// interrupt below then wakes a reader waiting in its error path.
		j3dio.disconnect();
		if (ioReader != null) {
			ioReader.quit();
			ioReader = null;
		}
		
		if (ioThread != null) {
				try {
					ioThread.interrupt();
					ioThread.join();
				} catch (InterruptedException ex) {}
				ioThread = null;
		}

		// These two fields are not cleared, so a later disconnect with no new connect joins
		// already finished threads.
		if (subscriptionThread != null) {
			
				try {
					subscriptionThread.cancel();
					subscriptionThread.join();
				} catch (InterruptedException ex) {}
		}
		
		if (keepaliveThread != null) {
			
				try {
					keepaliveRunnable.quit();
					keepaliveThread.join();
				} catch (InterruptedException ex) {}
		}

	}

	public boolean isConnected() {
		return (this.getState() == ConnectionState.CONNECTED);
	}


	// -----------------------------------------------------------------------
	// --------------------    Low level IO   --------------------------------
	// -----------------------------------------------------------------------

	private void send(int bval) throws IOException {
		// Sends and the sent counter are guarded by this object's lock, so keepalive bytes cannot
		// interleave with a packet being written.
		synchronized (this) {
		checkIoInterface(j3dio);
		j3dio.send(bval);
		this.setSent(this.getSent() + 1);		
		}
	}

	private void send(byte[] data) throws IOException {
		send(data,0,data.length);
	}

	private void send(byte[] data, int offset, int len) throws IOException {
		synchronized (this) {
		checkIoInterface(j3dio);
		
		j3dio.send(data,offset,len);
		this.setSent(this.getSent() + len );
		}
		
	}

	private int recv() throws IOException {
		
		checkIoInterface(j3dio);
		return j3dio.recv();
	}

	private int recv(byte[] data) throws IOException {
		return recv(data, 0, data.length);
	}

	private int recv(byte[] data, int offset, int len) throws IOException {
		checkIoInterface(j3dio);
		return j3dio.recv( data,offset,len);
	}

	
	// -----------------------------------------------------------------------
	// --------------------    Level 1 functions   ---------------------------
	// -----------------------------------------------------------------------

	/**
	 * Switch the operating mode to Raw mode or Daisy mode.
	 * @param newMode
	 */
	public void switchMode(PacketManager.OperationModeEnum newMode) {
		mode = newMode;
	}
	
	/**
	 * Send a byte to the interface
	 * @param data
	 * @throws IOException
	 */
	public synchronized void sendByte(int data) throws IOException {
		// Raw bytes are silently ignored in DAISY_MODE; nothing is sent and no statistics change.
		if (this.mode != OperationModeEnum.RAW_MODE) {return;}	
		
		try {
			this.send(data);
		}
		catch (IOException ex) {
			throw new IOException("PacketManager.sendPacket: IOException during send! Have you called the \"connect\" method?");
		}
		this.updateStats();		
	}
				
	/**
	 * Check if a new byte has been received on the interface
	 * @return if true --> new byte has been received 
	 */
	public boolean byteReady() {
		if (this.mode != OperationModeEnum.RAW_MODE || ioReader == null) {return false;}
		
		// The receive buffer's own monitor guards recvbuf and recvcount, shared with the reader
		// thread.
		synchronized (ioReader.recvbuf) {
			return (ioReader.recvcount > 0);
		}
	}
			
	/**
	 * Get the byte which has the longest wait time in the receive buffer of the interface
	 * @param timeout wait time in ms, 0 waits without timeout
	 * @return the next byte from the receive buffer or -1 if none is available
	 */
	public int getByte( final int timeout) {
		if (this.mode != OperationModeEnum.RAW_MODE) {return -1;}
		
		if (ioReader == null) { return -1;}
		
		// if no byte received -> wait for it
		try {
			synchronized (ioReader.recvbuf) {
				// A timeout of 0 waits until the reader notifies, which it does only in
				// RAW_MODE after adding data.
				if (ioReader.recvcount == 0)
					ioReader.recvbuf.wait(timeout);
			}
		} catch (InterruptedException ex) {
			System.err.println("[PacketManager.getByte] DEBUG: got notified");
		} 
		
		// if a byte has been received after waiting -> return it
		if (this.byteReady()) {
			synchronized (ioReader.recvbuf) {
				ioReader.recvcount--;
				// Bytes are handed out oldest first from the head of the buffer.
				return ioReader.recvbuf.remove(0);
			}
			
		} else {
			return -1;
		}
			
	}
	
	/**
	 * Clear the receive buffer of the interface
	 */
	public synchronized void clearReceiveBuffer() {
		if (this.mode != OperationModeEnum.RAW_MODE || ioReader == null) {return;}
		
		synchronized (ioReader.recvbuf) {
			ioReader.recvbuf.clear();
			ioReader.recvcount = 0;
		}
	}
				
	/**
	 * Send a level 1 packet to the interface
	 * @param packet
	 * @throws IOException
	 */
	public synchronized void sendPacket(L1Packet packet) throws IOException {

		// Packets are silently ignored outside DAISY_MODE, and statistics are not updated for
		// them.
		if (this.mode != OperationModeEnum.DAISY_MODE) {return;}

		if (null == packet) {
			System.err.println("PacketManager.sendPacket: No packet to send!");
			return;
		}

		// The drop simulation only prints a marker on the send side; the packet is still sent.
		if (sendDrop())
			System.err.println("DROPS:" + packet);
				
		byte[] data = packet.synthesize();

		if (null != data) {
			if (showData) this.showSendData(packet);
			
			if (logfile != null) {
			logfile.append(packet, true);
			}

			try {
				this.send(data);
			}
			catch (IOException ex) {
				throw new IOException("PacketManager.sendPacket: IOException during send! Have you called the \"connect\" method?");
			}
		} else
			this.showSendData("PacketManager.sendPacket: Invalid packet to send.");
			
		this.updateStats();
	}

	// -----------------------------------------------------------------------
	// --------------------    Level 1 helpers     ---------------------------
	// -----------------------------------------------------------------------

	/**
	 * Clear the statistic counters
	 */
	public void clearStats() {
		sent = recv = packets = discarded = chkerr = 0;
		updateStats();
	}
	
	/**
	 * Update the statistics for sent and received bytes and packets and some error counters.
	 */
	public void updateStats() {
		String txt = this.stattext;
		// Example text with 10 received, 4 sent, 1 packet: "Rx: 10 Tx:4 Pck:1 D:0 ChkErr:0".
		this.stattext = "Rx: " + recv + " Tx:" + sent + " Pck:" + packets + " D:" + discarded + " ChkErr:" + chkerr;
		// PropertyChangeSupport fires nothing when old and new text are equal, so listeners only
		// see real changes.
		this.fireStatsChange(txt, stattext);
	}
	
	/**
	 * Add a listener to the statistics change event of the PacketManager
	 * @param listener
	 */
	public void addStatsPropertyChangeListener(PropertyChangeListener listener) { pcs.addPropertyChangeListener(PROP_STATS,listener); }

	/**
	 * Remove a listener from the statistics change event of the PacketManager
	 * @param listener
	 */
	public void removeStatsPropertyChangeListener(PropertyChangeListener listener) { pcs.removePropertyChangeListener(PROP_STATS,listener); }
	
	/**
	 * Fire a statistics changed event
	 * @param oldvalue
	 * @param newvalue
	 */
	public void fireStatsChange(Object oldvalue, Object newvalue) { pcs.firePropertyChange(PROP_STATS, oldvalue, newvalue); }

	/**
	 * Add a listener to the connection state change event of the PacketManager
	 * @param listener
	 */
	public void addConnectionStatePropertyChangeListener(PropertyChangeListener listener) { pcs.addPropertyChangeListener(PROP_STATE,listener); }
	
	/**
	 * Remove a listener from the connection state change event of the PacketManager
	 * @param listener
	 */
	public void removeConnectionStatePropertyChangeListener(PropertyChangeListener listener) { pcs.removePropertyChangeListener(PROP_STATE,listener); }	
	public PropertyChangeListener[] getConnectionStatePropertyChangeListeners() { return pcs.getPropertyChangeListeners(PROP_STATE); }
	/**
	 * Fire a state changed event
	 * @param oldvalue
	 * @param newvalue
	 */
	public void fireConnectionStateChange(ConnectionState oldvalue, ConnectionState newvalue) { pcs.firePropertyChange(PROP_STATE, oldvalue, newvalue); }
	
	// -----------------------------------------------------------------------
	// --------------------    (Internal) Events   ---------------------------
	// -----------------------------------------------------------------------
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Maps the interface's state onto this manager's state; while reconnecting is set, a lost
		// or restarting link is shown as RECONNECTING.
		if(evt.getNewValue() instanceof ConnectionState)
		{
			ConnectionState connState = (ConnectionState)evt.getNewValue();
			switch (connState) {
				case DISCONNECTED:
					if (this.reconnecting) {
						this.setState(ConnectionState.RECONNECTING);
					}
					else {
						this.setState(ConnectionState.DISCONNECTED);
					}
					break;
				case CONNECTING:
					if (this.reconnecting) {
						this.setState(ConnectionState.RECONNECTING);
					}
					else {
						this.setState(ConnectionState.CONNECTING);
					}
					break;
				case CONNECTED:
					this.setState(ConnectionState.CONNECTED);
					break;
				default : // nothing to do
			}
		}
	}

	// -----------------------------------------------------------------------
	// --------------------    Setter & Getter     ---------------------------
	// -----------------------------------------------------------------------

	/**
	 * Set the communication interface to be used. Connects the given J3DIOAbstract Object
	 * if the previous one was connected.
	 * To close the connection use the "disconnect" method.
	 * @param communicationCtrl
	 * @throws IOException 
	 */
	public final void setJ3dio(J3DIOAbstract communicationCtrl) throws IOException {
		checkIoInterface(communicationCtrl);
		// Setting the same interface again is a no-op; a null argument has already been rejected
		// by the check above.
		if (communicationCtrl.equals(j3dio))
			return;
		boolean wasConnected=false;
		boolean addThis = true;
		int counter = 0;
		
		if (j3dio != null) {
			wasConnected=j3dio.isConnected();
			counter = connectionCounter;
			// The old interface is closed before its listeners move, so they hear its disconnect.
			disconnect(true);
			
			// All listeners move to the new interface; if this manager was among them it is not
			// added a second time.
			if(j3dio.hasListeners()) {
				communicationCtrl.lock();
				for(PropertyChangeListener pcl: j3dio.getPropertyChangeListeners()) {
					if(pcl.equals(this))
						addThis=false;
					communicationCtrl.addPropertyChangeListener(pcl);
					j3dio.removePropertyChangeListener(pcl);
				}
				communicationCtrl.unlock();
			}
		}

		if (communicationCtrl != null) {
			if(addThis)
				communicationCtrl.addPropertyChangeListener(this);
			// The new interface is opened only if the old one was open; while connections are
			// counted, it is opened below together with the reader and helper threads.
			if(wasConnected && counter <= 0)
				communicationCtrl.connect();
		}
		
		
		j3dio = communicationCtrl;
		if (counter > 0) {
			connect(mode);
			connectionCounter = counter;
		}
	}
	
	public J3DIOAbstract getJ3dio() {
		return j3dio;
	}

	public int getConnectionCounter() {
		return connectionCounter;
	}
	
	public ConnectionState getState() {
		return state;
	}

	public int getDiscarded() {
		return discarded;
	}

	public void setDiscarded(int discarded) {
		this.discarded = discarded;
	}

	public int getPackets() {
		return packets;
	}

	public void setPackets(int packets) {
		this.packets = packets;
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}


	public double getDropRatio() {
		return dropRatio;
	}

	public void setDropRatio(double dropRatio) {
		this.dropRatio = dropRatio;
	}

	public boolean isDropRecv() {
		return dropRecv;
	}

	public void setDropRecv(boolean dropRecv) {
		this.dropRecv = dropRecv;
	}

	public boolean isDropSend() {
		return dropSend;
	}

	public void setDropSend(boolean dropSend) {
		this.dropSend = dropSend;
	}

	public String getStattext() {
		return stattext;
	}

	public void increaseChecksumErrorCount() {
		chkerr++;
	}
		
	public boolean isReconnecting() {
		return this.reconnecting;
	}

	// -----------------------------------------------------------------------
	// --------------------    Private Helpers     ---------------------------
	// -----------------------------------------------------------------------

	// Helper class to check the connection to the interface
	private class ConnectionCheckTask extends TimerTask {
		private final J3DIOAbstract j3dio;
		private final IOReader ioReader;
		
		private ConnectionCheckTask(J3DIOAbstract j3dio, IOReader ioReader) {
			this.j3dio = j3dio;
			this.ioReader = ioReader;
		}

		@Override
		public void run() {
			// Reconnects only while the state is not CONNECTED, then wakes the reader, which waits
			// on itself after a receive error.
			if ((j3dio != null) && !isConnected()) {
				try {
					j3dio.connect();
					synchronized (ioReader) {
						ioReader.notify();
					}
				} catch (Exception ex) {}				
			}
		}
		
	}

	private void checkIoInterface(J3DIOAbstract ctrl) throws IOException {
		if (ctrl == null) {
			throw new IOException("Communication interface may not be null!");
		}
	}

	private void showSendData(L1Packet packet) {
		switch (L2HeaderId.fromInt(packet.payload.get(0))) {
	                case HI_PGET:
	                case HI_GOTO2_PACKET:
	                case HI_GOTO_RELEASE:
	                	break;
	                default:
	                	this.showSendData(packet.toString());
	    	}
	}
			
	private void showSendData(String str) {
		System.out.println("SEND: " + str);
	}	

	private void setState(ConnectionState newstate) {
		if (!newstate.equals(state)) {
			ConnectionState oldstate = state;
			state = newstate;
			fireConnectionStateChange(oldstate, newstate);
		}
	}			

	// Helper class to receive all the incoming data from the interface
	private class IOReader implements Runnable {
		private PacketManager parent;
		private final PacketDataArray recvbuf = new PacketDataArray();
		private int recvcount = 0;
		private boolean quitreq = false;
		private boolean running = false;

		private IOReader(PacketManager parent) {	
			this.parent = parent;
		}
		
		@Override
		public void run() {
			if (this.parent.getJ3dio() == null) {
				Logger.getLogger(ConnectionCheckTask.class.getName())
						.log(Level.SEVERE, "Could not start receive thread! No communication interface specified!",
								new IOException("Could not start receive thread! No communication interface specified!")
						);
				return;
			}
			
			final int SIZE = 128;
			byte[] data = new byte[SIZE];
			int values, i;
			running = true;
			// clear stream on (re)connect
			try {
				// Bytes already waiting when the reader starts are skipped, so parsing begins on
				// fresh data.
				if (0 != this.parent.getJ3dio().available()) {
					this.parent.getJ3dio().skip(this.parent.getJ3dio().available());
				}
				} catch (IOException ex) {
					Logger.getLogger(PacketManager.class.getName())
							.log(Level.SEVERE, "Cannot clear stream", ex);
			}
			
			while (!quitreq) {
				values = 0;
				try {
					values = this.parent.recv(data);
					} catch (IOException ex) {
						// wait for more data on the opened port
						try {
							synchronized (this) {
								// After a receive error the reader sleeps until the check task
								// reconnects, disconnect interrupts the thread or CN_DELAY passes.
								this.wait(CN_DELAY);
							}
						} catch (InterruptedException ex1) { /* ignore */ }
				}

				if (values > 0) {


					synchronized (recvbuf) {
					for (i=0; i<values; i++) {
						recvbuf.add(data[i]);
					}
					recvcount += values;					

					}
					switch (mode) {
						case DAISY_MODE:
							// Parses repeatedly until no complete packet remains, since one read
							// may hold several packets.
							while (this.analyzeBufferForDaisyPackets()) { }
							break;
			
						case RAW_MODE:
							synchronized (recvbuf) {
								recvbuf.notifyAll();
							}
							break;
						default:
					}	
					
					this.parent.setRecv(this.parent.getRecv() + values);
					this.parent.updateStats();
				}
			}
			running = false;
		}
			
		public void quit() {
			quitreq = true;
		}
		
		public boolean isRunning() {
			return running;
		}

		/**
		 * Parse all received data and create level 1 packets
		 * @return true if a packet was read | false if no complete packet was read
		 */
		private boolean analyzeBufferForDaisyPackets() {
			int pos;
			L1Packet packet;
			int plen;
			String prefix;
			boolean dropped;

			synchronized (recvbuf) {
				// check that we have at least the header
				if (recvcount < 5) { return false;}

				// check current head of buffer for packet start
				if (PACKET_START != recvbuf.get(0)) {
					// find next start or throwaway
					pos = recvbuf.indexOf(PACKET_START);
					if (pos < 0) {
							this.parent.setDiscarded(this.parent.getDiscarded() + recvcount); // discard all
							recvbuf.clear();
							recvcount = 0;
							return false;
					} else {
						if (pos > 0) {
												
								// Not at start but have a start somewhere - throw away everything up to
								// start position
								this.parent.setDiscarded(this.parent.getDiscarded() + pos);
								recvbuf.removeRange(0, pos );
								recvcount -= pos;
								if (recvcount < 5) { return false; }
						}
					}				
				}
							

				// Check to see if we have the entire packet (payload length + 6 bytes).
				try {
					// The total length is the length byte plus 6; for a length byte of 10 the
					// packet needs 16 bytes.
					if (recvcount < recvbuf.get(1)+6) { return false;}
				} catch (IndexOutOfBoundsException ex) {
					System.err.println(ex.toString());
				}

				
				// we have a possibly complete packet

				try {
					packet = L1Packet.analyze(recvbuf);
				} catch (ChecksumErrorException ex) {
					System.err.println(ex.toString());
					// On a bad packet only the start byte is dropped, so the search resynchronises
					// on the next start byte inside the rejected data.
					this.parent.setDiscarded(this.parent.getDiscarded() + 1);
					chkerr++;
					recvbuf.remove(0);
					recvcount--;
					return false;
				} catch (EmptyPayloadException ex){
					System.err.println(ex.toString());
					this.parent.setDiscarded(this.parent.getDiscarded() + 1);
					recvbuf.remove(0);
					recvcount--;
					return false;
				} catch (AssertionError e) {
					System.err.println(e.toString());
					this.parent.setDiscarded(this.parent.getDiscarded() + 1);
					recvbuf.remove(0);
					recvcount--;
					return false;
				}

				// A null result leaves the buffer unchanged and waits for more data.
				if (null == packet) { 
					return false;
				}

				// we have a complete packet by now
				packets++;

				plen = packet.getLength();							
	
				// remove the packet data from the buffer
				recvbuf.removeRange(0, plen);
				recvcount -= plen;
							

				prefix = "RECV: ";
				dropped = recvDrop();
				if (dropped) {
					prefix = "DROPR:";
				}

				if (showData) {
					switch (L2HeaderId.fromInt(packet.payload.get(0))) {
						case HI_FIIZAC:
						case HI_PRESPONSE:
		                case HI_MRCUCONTROL:
		                case HI_COMM_CONTROL:
		                case HI_SPCMETA:
		                case HI_LEGACY_MRCU_CTRL_TS1:
		                case HI_LEGACY_MRCU_CTRL_TS1b:
		                case HI_LEGACY_MRCU_CTRL_TS2:
		                case HI_LEGACY_MRCU_CTRL_TS3:
		                case HI_LEGACY_MRCU_CTRL_TS3V:
		                case HI_LEGACY_MRCU_CTRL_TS4:
		                case HI_LEGACYMETA:
		                	break;
		                default:
		                	System.out.println(prefix + packet.toString().toLowerCase());
		                	break;
					}
				}
				
				if (logfile != null) {
					logfile.append(packet, false);
				}
				
				// Offer the received packet to the SubscriptionMemory
				if (!dropped) {
					// offer does not block; if the 42-entry queue is full the packet is lost
					// without being counted.
					subscriptionMemory.queue.offer(packet);
				}

				return true;
			}

		}
	
	}
		
	private boolean recvDrop() { 
		// With dropping disabled or a ratio of 0 no random number is drawn.
		if (!dropRecv || (0 == dropRatio)) {return false;}
		
		return drop();
	}
		
	private boolean sendDrop() { 
		if (!dropSend || (0 == dropRatio)) {return false;}
		
		return drop();
	}

	private boolean drop() {
		// A ratio of 0.01 drops about one packet in a hundred.
		return (dropRandom.nextDouble() < dropRatio);
	}
			

	private class KeepaliveRunnable  implements Runnable {
		private PacketManager parent;
		private boolean quitreq = false;
		private boolean running = false;

		public KeepaliveRunnable(PacketManager parent){
			this.parent = parent;
		}

		@Override
		public void run(){
			try{
				while(!quitreq){
					// A keepalive zero byte is sent about once a second while connected in
					// DAISY_MODE.
					Thread.sleep(1000); //sleep a second before checking keep alive status

					// check to see if we are still connected and in DaisyMode to send the keepalive
					if (this.parent.isConnected() && (this.parent.mode == OperationModeEnum.DAISY_MODE)) {
						try {
							this.parent.send(0); //send the keepalive if connected
							} catch (IOException ex) { /* do nothing as we will be reconnecting */}
					}
				}				
				}catch(InterruptedException ex){ /* do nothing as we will be closing down */ }

			// quit only takes effect after the current one second sleep ends.
			running = false;
		}

		public void quit(){
			quitreq = true;
		}

		public boolean isRunning(){
			return running;
		}

	}
		
	/**
	 * Enable the display of the communication at stdout
	 * @param on
	 */
	public static void setShowData(boolean on) {
	  showData=on;
	}

	public LogLevel1 getLogfile() {
		return logfile;
	}

	public void setLogfile(LogLevel1 logfile) {
		this.logfile = logfile;
	}

}
