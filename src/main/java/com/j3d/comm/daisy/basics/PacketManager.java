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
 * The packet manager class provides a low-level framework to send and receive
 * packets over a low-level communication interface. The class generally
 * provides a wrapper around most of the functions of a {@link J3DIOAbstract}
 * object.
 *
 * In "raw" operation mode, {@link #sendByte(int)} and {@link #getByte(int)}
 * can be used to send and receive only single bytes, i.e. the protocol stack
 * of the packet manager is switched off.
 *
 * In "daisy" operation mode, the packet manager takes care of packet handling
 * and reassembly. The following features are supported:
 *
 * - reconnecting when a connection loss is detected
 * - sending and receiving of {@link L1Packet}s
 * - detection and discarding of broken packets
 * - debug trace
 * - received packets are forwarded to the {@link SubscriptionMemory}, which
 *   can be accessed through the <code>subscriptionMemory</code> member
 *   variable of this class.
 *
 */
public class PacketManager implements PropertyChangeListener {

    /**
     * Defines the possible operation modes.
     */
    public enum OperationModeEnum {
        RAW_MODE, // to receive and send "raw" bytes
        DAISY_MODE // to receive and send DAISY packets
    }

    // static flags
    private static boolean showData = false;

    // log file interface
    private LogLevel1 logfile = null;

    // state variables
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Starts in RAW_MODE; connect switches to the mode it is given.
     */
    private OperationModeEnum mode = OperationModeEnum.RAW_MODE;
    /**
     * True from the end of a first connect until disconnect; while set, DISCONNECTED and
     * CONNECTING from the link are reported as RECONNECTING.
     */
    private boolean reconnecting = false;

    // statistics
    private static final String PROP_STATS = "stats";
    /**
     * This constant holds the name of the bound property "state". The property
     * is a {@link ConnectionState} object (the current state).
     */
    public static final String PROP_STATE = "state";
    /**
     * One support object serves both bound properties, "stats" and "state", each with its own
     * listeners.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private int sent = 0;
    private int recv = 0;
    private int packets = 0;
    private int discarded = 0;
    private int chkerr = 0;
    /**
     * Starts empty, so the first updateStats always differs and fires.
     */
    private String stattext = "";

    // drop fixture
    private double dropRatio = 0.01;
    private boolean dropSend = false;
    private boolean dropRecv = false;
    private Random dropRandom = new Random();

    /**
     * Time in ms between two checks of the connection.
     */
    private static final int CN_DELAY = 10 * 1000;

    // connection resources
    private J3DIOAbstract j3dio;
    private Timer connCheckTimer;

    // send/receive resources associated with j3dio
    private Thread ioThread;
    /**
     * Set by connect and cleared by disconnect; RAW-mode byte access returns nothing while it is
     * null.
     */
    private IOReader ioReader;

    // keepalive
    private Thread keepaliveThread;
    private KeepaliveRunnable keepaliveRunnable;

    public SubscriptionThread subscriptionThread;

    /**
     * This class keeps track of the messages subscribed to by the application.
     * When a message is subscribed to and an appropriate packet is received,
     * the message is sent the subscribed listener so that the application may
     * receive the message.
     */
    public SubscriptionMemory subscriptionMemory = new SubscriptionMemory(this);

    /**
     * Counts the number of times <code>connect()</code> has been called
     */
    private int connectionCounter = 0;

    /**
     * The link stays null until setJ3dio; connect and the send methods throw IOException until
     * then.
     */
    public PacketManager() {
        this.j3dio = null;
    }

    /**
     * Constructs an instance of the packet manager and associates it with a
     * communication interface.
     *
     * @param j3dio object that implements the {@link J3DIOAbstract} interface.
     * @throws IOException
     */
    public PacketManager(J3DIOAbstract j3dio) throws IOException {
        // Also registers this manager as a listener on the link.
        setJ3dio(j3dio);
    }

    /**
     * Connects the communication interface and starts the necessary threads for
     * <ul>
     * <li>receiving data</li>
     * <li>subscriptions</li>
     * <li>keepalive</li>
     * </ul>
     *
     * @param forMode the operation mode to use
     * @throws IOException if the low-level communication link cannot be
     * established. The exception may depend on the communication interface
     * which has been passed to the packet manager - e.g. a
     * {@link java.net.SocketException}.
     */
    public synchronized void connect(OperationModeEnum forMode) throws IOException {
        checkIoInterface(getJ3dio());

        // Later callers only raise the count; the link, threads and mode stay as they are, so
        // forMode is then ignored.
        if (getConnectionCounter() > 0 || this.isConnected()) {
            this.connectionCounter++;
            return;
        }

        if (this.mode != forMode) {
            this.mode = forMode;
        }

        // Receive count before connecting, used below to see the first reply arrive.
        int bytes = getRecv();
        getJ3dio().connect();

        // reconnect and keepalive parts
        ioReader = new IOReader(this);
        connCheckTimer = new Timer("CheckConnectionTimer");
        // First check after 10 s, then every 10 s.
        connCheckTimer.schedule(new ConnectionCheckTask(j3dio, ioReader), 
                                CN_DELAY, 
                                CN_DELAY);
        ioThread = new Thread(ioReader, "Lvl1 - " + getJ3dio().getConnectionInfo());
        ioThread.start();
        subscriptionThread = new SubscriptionThread(subscriptionMemory);
        subscriptionThread.setName("subscriptionThread");
        subscriptionThread.start();
        keepaliveRunnable = new KeepaliveRunnable(this);
        keepaliveThread = new Thread(keepaliveRunnable, "Keepalive");
        keepaliveThread.start();
        // Set after the workers run; from now on a link drop is reported as RECONNECTING.
        reconnecting = true;

        try {
            // Send errors are ignored; the wait below ends on any received byte or after its
            // attempts.
            send(0x00);
            send(0x00);
            send(0x00);
        } catch (IOException ex) {
        }

        // Up to 250 polls of 20 ms, about 5 s, for the receive count to move; connect returns
        // normally even if nothing arrives.
        for (int i = 0; (getRecv() == bytes) && (i++ < 250);) {
            // wait until data is received or the attempts are exhausted
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Logger.getLogger(PacketManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Counted only after the full start-up has run.
        this.connectionCounter++;
    }

    /**
     * Disconnects the communication link and shuts down the necessary threads.
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        this.disconnect(false);
    }
    
    /**
     * Disconnects the communication link and shuts down the necessary threads.
     *
     * @param force implicitly resets the connection counter
     * @throws IOException
     */
    public void disconnect(boolean force) throws IOException {
        // disconnecting is only done when the connection counter drops to zero
        checkIoInterface(getJ3dio());

        synchronized (this) { // the workers of one link connect and disconnect at the same time
            // force drops every outstanding reference at once, as setJ3dio does before switching
            // links.
            if (force) {
                connectionCounter = 0;
            } else if (connectionCounter > 0) {
                connectionCounter--;
            }

            if (connectionCounter > 0) {
                return;
            }
        }

        // Cleared before the link closes, so the resulting DISCONNECTED event is reported as
        // DISCONNECTED, not RECONNECTING.
        reconnecting = false;

        // turn off reconnect and keepalive parts
        if (connCheckTimer != null) {
            connCheckTimer.cancel();
            connCheckTimer.purge();
            connCheckTimer = null;
        }
        getJ3dio().disconnect();

        if (ioReader != null) {
            ioReader.quit();
            ioReader = null;
        }
        if (ioThread != null) {
            try {
                // The interrupt wakes the reader from its back-off wait; join then waits for its
                // loop to end.
                ioThread.interrupt();
                ioThread.join();
            } catch (InterruptedException ex) {
                // ignore
            }
            ioThread = null;
        }
        if (null != subscriptionThread) {
            try {
                subscriptionThread.cancel();
                subscriptionThread.join();
            } catch (InterruptedException ex) {
                // ignore
            }
        }
        if (null != keepaliveThread) {
            try {
                // The keepalive loop sees the flag after its current one-second sleep, so join may
                // wait up to about a second.
                keepaliveRunnable.quit();
                keepaliveThread.join();
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    // ================ methods to check the connection state  ================ 
    public boolean isConnected() {
        return this.getState() == ConnectionState.CONNECTED;
    }

    // ==================== low-level communication methods =====================
    /**
     * This is the basic send function. It checks whether a communications link
     * exists and forwards the character to the communication link. No packet
     * handling is involved here; one may send single bytes.
     *
     * @param data is the byte to send.
     * @throws IOException if the communication link is non-existing or broken
     */
    private void send(int data) throws IOException {
        // Held on this manager so a send and its counter update stay together and do not
        // interleave with other sends.
        synchronized (this) {
            checkIoInterface(getJ3dio());
            getJ3dio().send(data);
            this.setSent(this.getSent() + 1);
        }
    }

    /**
     * Sends a block of data through the communication link and updates internal
     * statistics.
     *
     * @param data
     * @throws IOException if the communication link is non-existing or broken
     */
    private void send(byte[] data) throws IOException {
        send(data, 0, data.length);
    }

    private void send(byte[] data, int offset, int length) throws IOException {
        synchronized (this) {
            checkIoInterface(getJ3dio());
            getJ3dio().send(data, offset, length);
            this.setSent(this.getSent() + length);
        }
    }

    /**
     * Reads a byte through the communication link.
     *
     * @return the byte that has been read.
     * @throws IOException is thrown when no communication link exists (e.g.
     * reading takes place on an unopened serial interface)
     */
    private int recv() throws IOException {
        // Not synchronized, so the reader thread never holds the manager's lock while reading.
        checkIoInterface(getJ3dio());
        return getJ3dio().recv();
    }

    /**
     * Reads several bytes from the communication interface.
     *
     * @param data; if less than the length of the buffer may be available
     * already, the buffer is only partially filled.
     * @return the number of bytes that have been read
     * @throws IOException
     */
    private int recv(byte[] data) throws IOException {
        return recv(data, 0, data.length);
    }

    /**
     * Reads several bytes from the communication interface.
     *
     * @param data
     * @param offset
     * @param length
     * @return the number of bytes that have been read
     * @throws IOException
     */
    private int recv(byte[] data, int offset, int length) throws IOException {
        checkIoInterface(getJ3dio());
        return getJ3dio().recv(data, offset, length);
    }

    /**
     * Selects the operational mode of the {@link PacketManager}. The
     * functionality of the {@link PacketManager} depends on the following modes
     * of operation:
     *
     * <ul>
     * <li><code>RAW_MODE</code>
     * In this mode, raw bytes may be received via the {@link IOReader} and send
     * via the method {@link #sendByte(int)}</li>
     * <li><code>DAISY_MODE</code>
     * In this mode, several {@link L1Packet}s are received via the
     * {@link IOReader}. Thus the whole {@link SubscriptionMemory} is active. In
     * addition, {@link L1Packet}s may be send via
     * {@link #sendPacket(L1Packet)}.</li>
     * </ul>
     *
     * @param newMode the new mode of operation (if the argument equals the
     * current mode of operation, the mode is not changed. Then selecting a mode
     * has no effect)
     * @see #sendPacket(L1Packet)
     */
    public void switchMode(OperationModeEnum newMode) {
        // Not locked; the reader uses the new mode from its next batch of bytes.
        mode = newMode;
    }

    // ==================== methods to send and receive raw data ================
    /**
     * Sends a single byte to the communication interface. The call is delegated
     * to the private send method.
     *
     * @param value the byte to send
     * @throws IOException if an error during transfer occurs
     */
    public synchronized void sendByte(int value) throws IOException {
        // Ignored outside RAW_MODE, with no error.
        if (mode != OperationModeEnum.RAW_MODE) {
            return;
        }

        try {
            send(value);
        } catch (IOException ex) {
            throw new IOException("PacketManager.sendPacket: IOException during send! Have you called the \"connect\" method?");
        }

        updateStats();
    }

    /**
     * Checks whether a byte is available.
     *
     * @return true if a byte is ready in the internal receive buffer, false
     * otherwise
     */
    public boolean byteReady() {
        if (mode != OperationModeEnum.RAW_MODE || ioReader == null) {
            return false;
        }

        boolean rc;
        // The recvbuf monitor guards both recvbuf and recvcount.
        synchronized (ioReader.recvbuf) {
            rc = (ioReader.recvcount > 0);
        }
        return rc;
    }

    /**
     * Reads a byte from the internal receive buffer. If no byte is available
     * the function waits until a byte is received or a timeout occurs.
     *
     * @param timeoutInMs timeout in milliseconds (= 0 to disable, i.e for blocking)
     * @return the byte that was read, or -1 if the function timed out
     */
    public int getByte(int timeoutInMs) {
        if (mode != OperationModeEnum.RAW_MODE) {
            return -1;
        }
        if (ioReader == null) {
            return -1;
        }

        try {
            synchronized (ioReader.recvbuf) {
                // Waits only when empty; a timeout of 0 waits until the reader adds bytes.
                if (ioReader.recvcount == 0) {
                    ioReader.recvbuf.wait(timeoutInMs);
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the wait early; whatever is buffered is still read below.
            System.err.println("[PacketManager.getByte] DEBUG: got notified");
        }

        // Re-checked because the wait may have ended by timeout with nothing received.
        if (this.byteReady()) {
            synchronized (ioReader.recvbuf) {
                ioReader.recvcount--;
                // Oldest byte first; count and buffer shrink together.
                return ioReader.recvbuf.remove(0);
            }
        }

        return -1;
    }

    /**
     * Discard all bytes currently in the receive buffer.
     */
    public synchronized void clearReceiveBuffer() {
        // Does nothing in DAISY_MODE; buffered packet bytes are kept.
        if (mode != OperationModeEnum.RAW_MODE || ioReader == null) {
            return;
        }

        synchronized (ioReader.recvbuf) {
            ioReader.recvbuf.clear();
            ioReader.recvcount = 0;
        }
    }

    // =============== methods to send and receive packet data ==================
    /**
     * Sends a packet to the communication interface. The call is delegated to
     * the private send method.
     *
     * @param packet the packet to send
     * @throws IOException
     */
    public synchronized void sendPacket(L1Packet packet) throws IOException {
        // Ignored outside DAISY_MODE, with no error.
        if (mode != OperationModeEnum.DAISY_MODE) {
            return;
        }

        if (null == packet) {
            System.err.println("PacketManager.sendPacket: No packet to send!");
            return;
        }
        if (this.sendDrop()) {
            System.err.println("DROPS:" + packet);
        }

        // A null result is not sent; only a message is printed and statistics still refresh.
        byte[] packetData = packet.synthesize();
        if (null != packetData) {
            if (PacketManager.showData) {
                this.showSendData(packet);
            }
            // Logged before sending, so a send that then fails still appears in the log.
            if (logfile != null) {
                logfile.append(packet, true);
            }

            try {
                send(packetData);
            } catch (IOException ex) {
                throw new IOException("PacketManager.sendPacket: IOException during send! Have you called the \"connect\" method?");
            }
        } else {
            this.showSendData("PacketManager.sendPacket: Invalid packet to send.");
        }

        updateStats();
    }

    // ================= statistics handling ====================================
    public void clearStats() {
        sent = 0;
        recv = 0;
        packets = 0;
        discarded = 0;
        this.chkerr = 0;
        updateStats();
    }

    public void updateStats() {
        // The old text becomes the old value; PropertyChangeSupport fires nothing when old and new
        // are equal and non-null.
        String txt = this.stattext;
        this.stattext = "Rx: " + this.recv + " Tx:" + this.sent
                + " Pck:" + this.packets + " D:" + this.discarded + " ChkErr:" + this.chkerr;
        this.fireStatsChange(txt, stattext);
    }

    public void addStatsPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(PROP_STATS, l);
    }

    public void removeStatsPropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(PROP_STATS, l);
    }

    public void fireStatsChange(Object oldValue, Object newValue) {
        pcs.firePropertyChange(PROP_STATS, oldValue, newValue);
    }

    /**
     * Add a PropertyChangeListener for a specific property. The listener will
     * be invoked only when a call on firePropertyChange with the named property
     * succeed.
     *
     * @param listener is the listener which shall be added
     */
    public void addConnectionStatePropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(PROP_STATE, listener);
    }

    /**
     * Remove a PropertyChangeListener for a specific property.
     *
     * @param listener is the listener which shall be removed
     */
    public void removeConnectionStatePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(PROP_STATE, listener);
    }

    /**
     * Returns all listeners which are currently register for the observed
     * property.
     *
     * @return array of registered {@link PropertyChangeListener}.
     */
    public PropertyChangeListener[] getConnectionStatePropertyChangeListeners() {
        return pcs.getPropertyChangeListeners(PROP_STATE);
    }

    /**
     * The method used to tell the property change listeners that a property has
     * changed to a new value.
     *
     * @param oldValue The old value or null if not known. Will be used to
     * decide whether the listeners are informed.
     * @param newValue The new value for the property
     */
    public void fireConnectionStateChange(ConnectionState oldValue, ConnectionState newValue) {
        pcs.firePropertyChange(PROP_STATE, oldValue, newValue);
    }

    /**
     * Turns link events into manager states; non-state values and other states are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getNewValue() instanceof ConnectionState) {
            ConnectionState connState = (ConnectionState) evt.getNewValue();
            switch (connState) {
                case DISCONNECTED:
                    if (this.reconnecting) {
                        this.setState(ConnectionState.RECONNECTING);
                    } else
                        this.setState(ConnectionState.DISCONNECTED);
                    break;
                case CONNECTING:
                    if (this.reconnecting) {
                        this.setState(ConnectionState.RECONNECTING);
                    } else
                        this.setState(ConnectionState.CONNECTING);
                    break;
                case CONNECTED:
                    this.setState(ConnectionState.CONNECTED);
                    break;
                default:
                    break;
            }
        }
    }

    public final void setJ3dio(J3DIOAbstract newJ3dio) throws IOException {
        this.checkIoInterface(newJ3dio);

        // The same link is a no-op.
        if (newJ3dio.equals(this.getJ3dio())) {
            return;
        }

        boolean wasConnected = false;
        boolean addThis = true;
        int counter = 0;

        // Switching away from a live link: its open state and reference count are kept, then it is
        // forcibly torn down.
        if (this.getJ3dio() != null) {
            wasConnected = this.getJ3dio().isConnected();
            counter = this.connectionCounter;
            this.disconnect(true);

            // Listeners, this manager included, move from the old link to the new one while the
            // new link is locked.
            if (this.getJ3dio().hasListeners()) {
                newJ3dio.lock();
                PropertyChangeListener[] pcls = this.getJ3dio().getPropertyChangeListeners();
                for (PropertyChangeListener pcl : pcls) {
                    // Already moved over, so it is not added a second time below.
                    if (pcl.equals(this)) {
                        addThis = false;
                    } 
                    newJ3dio.addPropertyChangeListener(pcl);
                    this.getJ3dio().removePropertyChangeListener(pcl);
                }
                newJ3dio.unlock();
            }
        }

        if (newJ3dio != null) {
            if (addThis) {
                newJ3dio.addPropertyChangeListener(this);
            }

            // The old link was open with no counted users: the new one is opened without starting
            // the workers.
            if (wasConnected && counter <= 0) {
                newJ3dio.connect();
            }
        }

        // Assigned before the connect below, which works on the current link.
        this.j3dio = newJ3dio;
        // connect leaves the count at 1; it is then set back to the number of users the old link
        // had.
        if (counter > 0) {
            this.connect(this.mode);
            this.connectionCounter = counter;
        }
    }

    public J3DIOAbstract getJ3dio() {
        return j3dio;
    }

    // ======================= getters and setters ==============================
    /** 
     * Returns the internal connection counter.
     * 
     * @return int the connection counter 
     */
    public int getConnectionCounter() {
        return connectionCounter;
    }

    /**
     * Returns the current state of the {@link PacketManager}.
     *
     * @return {@link ConnectionState} current state of the {@link PacketManager}
     */
    public ConnectionState getState() {
        return state;
    }

    /**
     * Returns the amount of discarded bytes.
     *
     * @return amount of discarded bytes
     */
    public int getDiscarded() {
        return discarded;
    }

    /**
     * Set the discarded
     *
     * @param discarded
     */
    public void setDiscarded(int discarded) {
        this.discarded = discarded;
    }

    /**
     * Returns the amount of received packets.
     *
     * @return amount of received packets
     */
    public int getPackets() {
        return packets;
    }

    /**
     * Set the amount of received packets.
     *
     * @param packets
     */
    public void setPackets(int packets) {
        this.packets = packets;
    }

    /**
     * Returns the amount of received bytes.
     *
     * @return amount of received bytes
     */
    public int getRecv() {
        return recv;
    }

    /**
     * Set the amount of received bytes
     *
     * @param recv
     */
    public void setRecv(int recv) {
        this.recv = recv;
    }

    /**
     * Returns the amount of sent bytes.
     *
     * @return amount of sent bytes
     */
    public int getSent() {
        return sent;
    }

    /**
     * Set the amount of sent bytes
     *
     * @param sent
     */
    public void setSent(int sent) {
        this.sent = sent;
    }

    /**
     * Returns the current ratio of dropped messages. (dropped messages /
     * received messages)
     *
     * @return ratio of dropped messages
     */
    public double getDropRatio() {
        return dropRatio;
    }

    /**
     * Sets the ratio of dropped messages. (dropped messages / received
     * messages)
     *
     * @param dropRatio
     */
    public void setDropRatio(double dropRatio) {
        this.dropRatio = dropRatio;
    }

    /**
     * provides, whether receive drops are enabled,
     *
     * @return boolean whether receive drops are enabled
     */
    public boolean isDropRecv() {
        return dropRecv;
    }

    /**
     * Sets the value for receive drops. when enabled the {@link PacketManager}
     * will let receiving data drop everytime the if the dropRatio condition is
     * fulfilled.
     *
     * @param dropRecv
     */
    public void setDropRecv(boolean dropRecv) {
        this.dropRecv = dropRecv;
    }

    /**
     * Returns whether send drops are enabled.
     *
     * @return boolean are send drops enabled
     */
    public boolean isDropSend() {
        return dropSend;
    }

    /**
     * Sets the value for send drops. when enabled the {@link PacketManager}
     * will let sending data drop everytime the if the dropRatio condition is
     * fulfilled.
     *
     * @param dropSend
     */
    public void setDropSend(boolean dropSend) {
        this.dropSend = dropSend;
    }

    /**
     * Returns the textual representation of all statistics data.
     *
     * @return String textual representation of statistics data
     */
    public String getStattext() {
        return stattext;
    }

    /**
     * Count received telegrams with wrong checksum.
     */
    public void increaseChecksumErrorCount() {
        ++chkerr;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    // ====================== private helper methods ====================
    /**
     * Checks if a valid communication interface has been assigned.
     *
     * @param j3dio
     * @throws IOException
     */
    private void checkIoInterface(J3DIOAbstract j3dio) throws IOException {
        if (j3dio == null) {
            throw new IOException("Communication interface may not be null!");
        }
    }

    private void showSendData(L1Packet pkt) {
        // The first payload byte selects the header id; these ids are never traced on send.
        switch (L2HeaderId.fromInt(pkt.payload.get(0))) {
            case HI_GOTO2_PACKET:
            case HI_GOTO_RELEASE:
            case HI_PGET:
                break;
            default:
                showSendData(pkt.toString());
        }
    }

    /**
     * Print the given text on standard out.
     *
     * @param s
     */
    private void showSendData(String s) {
        System.out.println("SEND: " + s);
    }

    private void setState(ConnectionState state) {
        // only actually act on a state change
        if(!state.equals(this.state)) {
            ConnectionState oldstate = this.state;
            this.state = state;
            this.fireConnectionStateChange(oldstate, state);
        }
    }

    /**
     * Every CN_DELAY ms, retries the link captured at connect while the manager is not CONNECTED,
     * then wakes the reader from its back-off wait.
     */
    private class ConnectionCheckTask extends TimerTask {

        private final J3DIOAbstract j3dio;
        private final PacketManager.IOReader ioReader;

        private ConnectionCheckTask(J3DIOAbstract j3dio, PacketManager.IOReader ioReader) {
            this.j3dio = j3dio;
            this.ioReader = ioReader;
        }

        @Override
        public void run() {

            if ((j3dio != null) && !isConnected()) {
                try {
                    // Failures are ignored; the next tick tries again.
                    j3dio.connect();
                    synchronized (ioReader) {
                        ioReader.notify();
                    }
                } catch (Exception ex) {
                    // ignore, the connection is checked again on the next run
                }
            }
        }
    }

    /**
     * Reads the link in chunks of up to 128 bytes into recvbuf, then extracts packets in
     * DAISY_MODE or wakes getByte in RAW_MODE.
     */
    private class IOReader implements Runnable {

        private PacketManager parent;

        // for packet recognition
        private final PacketDataArray recvbuf = new PacketDataArray();
        private int recvcount = 0;

        // thread control
        private boolean quitreq = false;
        private boolean running = false;

        private IOReader(PacketManager parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            if (parent.getJ3dio() == null) {
                Logger.getLogger(ConnectionCheckTask.class.getName())
                        .log(Level.SEVERE,
                                "Could not start receive thread! No communication interface specified!",
                                new IOException("Could not start receive thread! No communication interface specified!"));
                return;
            }

            final int SIZE = 128;
            byte data[] = new byte[SIZE];
            running = true;
        
            try {
            // Bytes already waiting when the reader starts are skipped, so parsing starts on fresh
            // data.
            if(parent.getJ3dio().available() != 0)
                parent.getJ3dio().skip(parent.getJ3dio().available());
            } catch(IOException ex) {
                Logger.getLogger(PacketManager.class.getName()).log(Level.SEVERE, "Cannot clear stream", ex);
            }

            while (!quitreq) {
                int values = 0;

                try {
                    values = parent.recv(data);
                } catch (IOException ex) {
                    // connection went away - wait for j3dio to reestablish it               
                    try {
                        synchronized (this) {
                            // Backs off up to CN_DELAY ms, or less if the check task notifies or
                            // disconnect interrupts.
                            this.wait(CN_DELAY);
                        }
                    } catch (InterruptedException ex2) {
                    }
                }

                if (values > 0) {
                    // Appended and counted under the same lock that getByte uses.
                    synchronized (recvbuf) {
                        for (int i = 0; i < values; i++) {
                            recvbuf.add(data[i]);
                        }
                        recvcount += values;
                    }

                    // The mode is read per batch, so switchMode takes effect here.
                    switch (parent.mode) {
                        case DAISY_MODE:
                            while (analyzeBufferForDaisyPackets()) {
                                // just loop while the package handler returns true
                            }
                            break;
                        case RAW_MODE:
                            // notify waiting getByte
                            synchronized (recvbuf) {
                                recvbuf.notifyAll();
                            }
                            break;
                    }

                    // Counted after parsing; connect watches this count to see the first reply.
                    parent.setRecv(parent.getRecv() + values);
                    parent.updateStats();
                }
            }
            running = false;
        }

        public void quit() {
            // Seen only after the current read or back-off returns.
            quitreq = true;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Search recvBuf for packets. If the buffer begins with a valid packet,
         * the packet is removed from the buffer and forwarded to the
         * subscription memory. In case the packet reveals itself as being
         * "broken", the leading sync byte is removed. Thus the entry pos = 0 in
         * recvBuf may not always hold a packet. The caller is responsible for
         * detecting the end of a sequence of analyzable packets.
         *
         * @return true if a packet has been extracted from the buffer, false
         * otherwise
         */
        private boolean analyzeBufferForDaisyPackets() {
            // remove leading garbage from buffer
            synchronized (recvbuf) {
                // Too few bytes to reach the length check below; wait for more.
                if (recvcount < 5) {
                    // doesn't yet contain a full packet
                    return false;
                }

                // check for sync byte (0x87)
                if (0x87 != recvbuf.get(0).intValue()) {
                    // packet does not begin with an syncByte
                    int pos = recvbuf.indexOf(0x87);
                    if (pos < 0) {
                        // no syncByte found in buffer
                        parent.setDiscarded(parent.getDiscarded() + recvcount);
                        recvbuf.clear();
                        recvcount = 0;
                        return false;

                    } else if (pos > 0) {
                        // packet starts at pos
                        parent.setDiscarded(parent.getDiscarded() + pos);
                        // For a sync byte at position 3, the three bytes before it are dropped and
                        // counted as discarded.
                        recvbuf.removeRange(0, pos);
                        recvcount -= pos;
                        if (recvcount < 5) {
                            return false;
                        }
                    }
                }

                try {
                    // check for packet length
                    if (recvcount < recvbuf.get(1).intValue() + 6) {
                        return false;
                    }
                } catch (IndexOutOfBoundsException ex) {
                    System.err.println(ex.toString());
                }

                // at this point recvbuf looks like something containing a packet
                L1Packet p;
                try {
                    p = L1Packet.analyze(recvbuf);
                    if (null == p) {
                        // incomplete packet
                        return false;
                    }
                } catch (ChecksumErrorException ex) {
                    System.err.println(ex.toString());
                    parent.setDiscarded(parent.getDiscarded() + 1);
                    // Only a checksum failure raises the checksum count; all three failures count
                    // one discarded byte.
                    chkerr++;
                    // at least the previous message was broken -> remove the first sync byte
                    recvbuf.remove(0);  // remove the potential sync byte (0th entry) if it hides a broken packet                   
                    --recvcount;
                    return false;   // it might be restarted, since there might be another sync byte (but no full packet)

                } catch (EmptyPayloadException ex) {
                    System.err.println(ex.toString());
                    parent.setDiscarded(parent.getDiscarded() + 1);
                    // at least the previous message was broken -> remove the first sync byte
                    recvbuf.remove(0);  // remove the potential sync byte (0th entry) if it hides a broken packet                   
                    --recvcount;
                    return false;   // it might be restarted, since there might be another sync byte (but no full packet)    

                } catch (AssertionError e) {
                    System.err.println(e.toString());
                    parent.setDiscarded(parent.getDiscarded() + 1);
                    // at this point we have a length that is too short. That may be because
                    // the actual packet has been hidden as a payload of an incompletely
                    // received packet.
                    recvbuf.remove(0);  // remove the potential sync byte (0th entry) if it hides a broken packet 
                    --recvcount;
                    return false;   // it might be restarted, since there might be another sync byte (but no full packet)    
                }

                // do some result handling
                ++packets;
                int plen = p.getLength();
                // The packet's full length is removed, so the next one starts at position 0.
                recvbuf.removeRange(0, plen);
                recvcount -= plen;
                String prefix;
                if (!parent.recvDrop()) {
                    prefix = "RECV: ";
                } else {
                    prefix = "DROPR:";
                }

                if (PacketManager.showData) {
                    // These header ids are never traced on receive.
                    switch (L2HeaderId.fromInt(p.payload.get(0))) {

                        case HI_SPCMETA:
                        case HI_COMM_CONTROL:
                        case HI_LEGACYMETA:
                        case HI_LEGACY_MRCU_CTRL_TS1:
                        case HI_LEGACY_MRCU_CTRL_TS1b:
                        case HI_LEGACY_MRCU_CTRL_TS2:
                        case HI_LEGACY_MRCU_CTRL_TS3:
                        case HI_LEGACY_MRCU_CTRL_TS4:
                        case HI_LEGACY_MRCU_CTRL_TS3V:
                        case HI_MRCUCONTROL:
                        case HI_FIIZAC:
                            break;
                        default:
                            System.out.println(prefix + p.toString().toLowerCase());
                    }
                }

                // Every extracted packet is logged, dropped ones included.
                if (null != logfile) {
                    logfile.append(p, false);
                }

                if (!parent.recvDrop()) {
                    // Handed to the subscription memory's queue.
                    parent.subscriptionMemory.queue.offer(p);
                }
                // true makes the caller try the next packet at once.
                return true;
            }
        }
    }

    private boolean recvDrop() {
        // A zero ratio never drops, whatever the flags.
        if (dropRecv && (0.0 != dropRatio)) {
            return drop();
        }

        return false;
    }

    private boolean sendDrop() {
        if (dropSend && (0.0 != dropRatio)) {
            return drop();
        }
        return false;
    }

    private boolean drop() {
        // With dropRatio 0.01 about one call in a hundred returns true; 1 or more always does, 0
        // or less never.
        return (dropRandom.nextDouble() < dropRatio);
    }

    /**
     * Sends one zero byte per second while CONNECTED in DAISY_MODE; RAW traffic gets none.
     */
    private class KeepaliveRunnable implements Runnable {

        private PacketManager parent;
        private boolean quitreq = false;
        private boolean running = false;

        public KeepaliveRunnable(PacketManager parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            try {
                while (!quitreq) {
                    Thread.sleep(1000);
                    if (parent.isConnected() && (parent.mode == OperationModeEnum.DAISY_MODE)) {
                        try {
                            parent.send(0x00);
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                }
            } catch (InterruptedException ex) {
                /* ignore */
            }
            running = false;
        }

        public void quit() {
            quitreq = true;
        }

        public boolean isRunning() {
            return running;
        }
    }

    public static void setShowData(boolean enable) {
        PacketManager.showData = enable;
    }
    
    public LogLevel1 getLogfile() {
        return logfile;
    }

    public void setLogfile(LogLevel1 logfile) {
        this.logfile = logfile;
    }
}
