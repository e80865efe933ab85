/*
 * Streams motor and control values to the motor controller as goto packets through a
 * PacketManager. Values arrive through update or updateMotors and collect, without duplicates, in
 * a changed-items queue. A timer created by start notifies this object's monitor every 30 ms,
 * which wakes the update thread. On each wake-up while connected and not paused, that thread does
 * one of two things. Once keepAliveRate milliseconds have passed since the last keep-alive, it
 * sends a goto packet built from the keep-alive items. Otherwise it packs pending changes into one
 * size-limited goto packet plus, when room is left, one release packet. Items that do not fit stay
 * queued for a later wake-up, and stop sends a release for the active keep-alive items.
 */
package tsx.protocols;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.daisy.level2.L2GotoReleasePacket;
import com.j3d.comm.daisy.level2.L2HeaderId;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import tsx.control.GotoSpeedEnum;
import tsx.control.TsxMetricControlValue;
import tsx.control.TsxMotorValue;

public final class TsxGoto2InputStream extends Observable implements Observer {

    /**
     * Keep-alive period in milliseconds, compared against System.currentTimeMillis in the update
     * loop.
     */
    public static final int DEFAULT_KEEPALIVE_RATE = 500;

    /**
     * Initial delay and period, in milliseconds, of the timer that wakes the update thread.
     */
    public static final int MAX_REFRESH_RATE = 30;

    /**
     * Maximum packet size for the limited input stream
     */
    private static final int MAX_SEND_SIZE = 64;

    /**
     * Bytes added by the level-1 wrapper around each payload in the size estimates.
     */
    private static final int OVERHEAD_LEVEL1 = 6;

    private static final int OVERHEAD_GOTO = 2;

    private static final int OVERHEAD_RELEASE = 1;

    /**
     * Room reserved for one more goto entry when checking whether the packet may grow.
     */
    private static final int BYTES_PER_GOTO_ITEM = 4;

    private static final int BYTES_PER_RELEASE = 3;

    /**
     * Estimated size of a complete release packet: 6 + 1 + 3 = 10 bytes, so a release is only
     * added when the packets already built total at most 53 bytes.
     */
    private static final int RELEASE_SIZE = OVERHEAD_LEVEL1 + OVERHEAD_RELEASE + BYTES_PER_RELEASE;

    private static final int MAX_MOTOR_COUNT = 14;

    /**
     * Indices into the three-element priority mask array built in createGotoReleasePacket.
     */
    private static final int RELEASE_IDX_INPUT = 0;
    private static final int RELEASE_IDX_DIRECT = 1;
    private static final int RELEASE_IDX_TWEAK = 2;

    private PacketManager packetManager = new PacketManager();

    private int keepAliveRate;

    private Thread updateThread;

    private boolean paused = false;

    /**
     * Items resent every keep-alive period; the queue object is fixed and setKeepAliveItems only
     * replaces its contents.
     */
    private final Queue<Object> keepAliveItems = new ConcurrentLinkedQueue<Object>();

    /**
     * Pending values from update, unique by contains; createChangedItemsPackets drains it and puts
     * back what it could not send.
     */
    private final Queue<Object> changedItems = new ConcurrentLinkedQueue<Object>();

    private Timer refresh;

    public TsxGoto2InputStream() {
        this(DEFAULT_KEEPALIVE_RATE);
    }

    public TsxGoto2InputStream(int keepAliveRate) {
        setKeepAliveRate(keepAliveRate);
    }

    /**
     * Each element goes through update with a null observable, so non-value elements are ignored
     * and values already pending are skipped.
     */
    public void updateMotors(Queue updateList) {
        for (Object o : updateList) {
            update(null, o);
        }
    }

    /**
     * Only the first call while no update thread exists has effect; the thread waits on this
     * object's monitor and the timer task notifies it, so both are created together.
     */
    public void start() {
        if (updateThread == null) {
            updateThread = new Thread(updateRunnable);
            updateThread.setName(getName() + " Update");
            updateThread.start();

            refresh = new Timer(getName() + " WakeUp");
            refresh.schedule(new RefreshTimerTask(this), MAX_REFRESH_RATE, MAX_REFRESH_RATE);
        }
    }

    /**
     * The keep-alive queue is only read, not drained, when building this release; a failed send of
     * the release is ignored.
     */
    public void stop() {
        if (updateThread != null) {
            updateThread.interrupt();
            updateThread = null;
        }

        if (refresh != null) {
            refresh.cancel();
            refresh.purge();
            refresh = null;
        }

        if (packetManager.isConnected()) {
            L1Packet packet = createReleaseActiveItemsPacket(keepAliveItems);
            try {
                packetManager.sendPacket(packet);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * While paused the update thread sends nothing, but update still queues changes, which go out
     * after unpause.
     */
    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    /**
     * Discards pending changes only; keep-alive items are untouched.
     */
    public void clearQueue() {
        changedItems.clear();
    }

    public boolean isRunning() {
        if (updateThread == null) {
            return false;
        }

        return updateThread.isAlive();
    }

    public String getName() {
        return "SPC-7000 stream 2";
    }

    public PacketManager getPacketManager() {
        return packetManager;
    }

    public void setPacketManager(PacketManager packetManager) {
        this.packetManager = packetManager;
    }

    /**
     * Returns the live queue, so changes made through it affect the next keep-alive packet.
     */
    public Queue<Object> getKeepAliveItems() {
        return keepAliveItems;
    }

    public void setKeepAliveItems(Queue<Object> keepAliveItems) {
        this.keepAliveItems.clear();
        this.keepAliveItems.addAll(keepAliveItems);
    }

    public int getKeepAliveRate() {
        return keepAliveRate;
    }

    public void setKeepAliveRate(int keepAliveRate) {
        this.keepAliveRate = keepAliveRate;
    }

    /**
     * createGotoPacket polls keepAliveItems until it is empty or the size limit is hit, and the
     * loop then appends every copied item no longer present. Example: with A, B, C where only A
     * and B fit, C remains and A and B are appended, giving C, A, B, so the next keep-alive starts
     * with C. Inactive items that were polled and skipped are re-added the same way.
     */
    private synchronized Queue<L1Packet> createKeepAlivePackets() {
        Queue<L1Packet> result = new ConcurrentLinkedQueue<L1Packet>();
        Queue<Object> temp = new ConcurrentLinkedQueue<Object>();
        temp.addAll(keepAliveItems);

        // create goto packet, then re-add the items it consumed
        result.offer(createGotoPacket(keepAliveItems));

        for (Object o : temp) {
            if (!keepAliveItems.contains(o)) {
                keepAliveItems.offer(o);
            }
        }

        return result;
    }

    /**
     * Drains the changed queue into active and inactive lists, dropping anything that is neither
     * value type and any muted control value. The result always holds one goto packet, possibly
     * with no entries, and at most one release packet. Active items beyond the size limit stay in
     * active, and inactive items stay when no release was built; both are put back into
     * changedItems for the next wake-up.
     */
    private synchronized Queue<L1Packet> createChangedItemsPackets() {
        Queue<L1Packet> result = new ConcurrentLinkedQueue<L1Packet>();
        Queue<Object> active = new ConcurrentLinkedQueue<Object>();
        Queue<Object> inactive = new ConcurrentLinkedQueue<Object>();

        // create one big goto packet, activate values, release non-active
        // values
        while (!changedItems.isEmpty()) {
            Object o = changedItems.poll();

            if (o instanceof TsxMotorValue) {
                TsxMotorValue motor = (TsxMotorValue) o;
                if (motor.isActive()) {
                    active.offer(o);
                } else {
                    inactive.offer(o);
                }
            } else if (o instanceof TsxMetricControlValue) {
                TsxMetricControlValue metric = (TsxMetricControlValue) o;
                if (!metric.isMuted()) {    // only use non-muted control values
                    if (metric.isActive()) {
                        active.offer(o);
                    } else {
                        inactive.offer(o);
                    }
                }
            }
        }

        // create one big goto packet
        result.offer(createGotoPacket(active));

        // create one big goto release packet if space in output buffer left
        if (!inactive.isEmpty() && ((getOverallPacketSize(result) + RELEASE_SIZE) < MAX_SEND_SIZE)) {
            result.offer(createGotoReleasePacket(inactive));
        }

        // reinsert elements which where not send to the changed Queue
        for (Object o : active) {
            if (!changedItems.contains(o)) {
                changedItems.offer(o);
            }
        }
        for (Object o : inactive) {
            if (!changedItems.contains(o)) {
                changedItems.offer(o);
            }
        }

        return result;
    }

    /**
     * Consumes the given queue: each polled entry is either added or dropped, with inactive motors
     * and inactive or muted control values dropped. It stops after an entry once
     * checkGotoPacketSize reports no room for another, leaving the rest queued. Control values
     * keep the GOTO_VELOCITY default mode, and the packet is addressed to the motor control
     * address.
     */
    private static synchronized L1Packet createGotoPacket(Queue items) {
        L2Goto2Packet result = new L2Goto2Packet();
        boolean maxSizeReached = false;

        while (!items.isEmpty()) {
            Object o = items.poll();

            int par = 0;
            int id = 0;
            int value = 0;
            GotoSpeedEnum mode = GotoSpeedEnum.GOTO_VELOCITY;
            if (o instanceof TsxMotorValue) {
                TsxMotorValue motor = (TsxMotorValue) o;
                if (!motor.isActive()) {
                    continue;
                }

                par = motor.getGotoParam();
                id = motor.getMotorId();
                value = motor.getNormalizedValue();
                mode = motor.getMode();
            } else if (o instanceof TsxMetricControlValue) {
                TsxMetricControlValue metric = (TsxMetricControlValue) o;
                if (!metric.isActive() || metric.isMuted()) {
                    continue;
                }

                par = metric.getParam();
                id = metric.getMotorId();
                value = metric.getValue();
            } else {
                continue;
            }

            maxSizeReached = addItemToGotoPacket(result, par, id, value, mode);
            if (maxSizeReached) {
                break;
            }
        }

        L1Packet l1 = new L1Packet();
        l1.payload = result;
        l1.receiverAddress = DaisyAddress.motorControlSPCAddress();

        return l1;
    }

    /**
     * Appends at index getNumGoto after raising the count; the timed flag is set only for
     * GOTO_TIMED. Returns whether the packet is now full.
     */
    private static boolean addItemToGotoPacket(L2Goto2Packet packet, int param, int id, int value, GotoSpeedEnum mode) {
        int index = packet.getNumGoto();
        packet.setNumGoto(index + 1);
        packet.setMotor(index, id, param, value, false, mode == GotoSpeedEnum.GOTO_TIMED);

        return checkGotoPacketSize(packet);
    }

    /**
     * True when one more 4-byte entry plus the 6-byte level-1 overhead would exceed 64. A payload
     * of 55 gives 6 + 55 + 4 = 65, so the packet counts as full, while 54 gives exactly 64 and
     * still leaves room.
     */
    private static boolean checkGotoPacketSize(L2Goto2Packet packet) {
        boolean result = false;

        int size = OVERHEAD_LEVEL1 + packet.size() + BYTES_PER_GOTO_ITEM;

        if (MAX_SEND_SIZE < size) {
            result = true;
        }

        return result;

    }

    /**
     * Sums payload size plus level-1 overhead for each packet; used to decide whether a release
     * packet still fits.
     */
    private int getOverallPacketSize(Queue<L1Packet> packets) {
        int result = 0;

        for (L1Packet l1 : packets) {
            result += (OVERHEAD_LEVEL1 + l1.payload.size());
        }

        return result;
    }

    /**
     * Drains the queue and ORs each value's priority into one of three masks: tweak motors, other
     * motors, and control values into the input mask. Each mask is cast to byte, so only its low
     * eight bits reach the packet. Other object types are dropped.
     */
    private static synchronized L1Packet createGotoReleasePacket(Queue items) {
        L1Packet result = new L1Packet();
        L2GotoReleasePacket packet = new L2GotoReleasePacket();
        int release[] = new int[]{0, 0, 0};

        while (!items.isEmpty()) {
            Object o = items.poll();

            if (o instanceof TsxMotorValue) {
                TsxMotorValue motor = (TsxMotorValue) o;
                if (motor.isTweak()) {
                    release[RELEASE_IDX_TWEAK] |= motor.getPriority();
                } else {
                    release[RELEASE_IDX_DIRECT] |= motor.getPriority();
                }
            } else if (o instanceof TsxMetricControlValue) {
                TsxMetricControlValue metric = (TsxMetricControlValue) o;
                release[RELEASE_IDX_INPUT] |= metric.getPriority();
            }
        }

        packet.setId(L2HeaderId.HI_GOTO_RELEASE);
        packet.setInput((byte) release[RELEASE_IDX_INPUT]);
        packet.setDirect((byte) release[RELEASE_IDX_DIRECT]);
        packet.setTweak((byte) release[RELEASE_IDX_TWEAK]);

        result.payload = packet;
        result.receiverAddress = DaisyAddress.motorControlSPCAddress();

        return result;
    }

    /**
     * Collects active values without removing them from items, then builds the release from that
     * copy.
     */
    private static synchronized L1Packet createReleaseActiveItemsPacket(Queue<Object> items) {
        Queue<Object> release = new ConcurrentLinkedQueue<Object>();

        for (Object o : items) {
            if (o instanceof TsxMotorValue) {
                TsxMotorValue motor = (TsxMotorValue) o;
                if (motor.isActive()) {
                    release.offer(o);
                }
            } else if (o instanceof TsxMetricControlValue) {
                TsxMetricControlValue metric = (TsxMetricControlValue) o;
                if (metric.isActive()) {
                    release.offer(o);
                }
            }
        }

        return createGotoReleasePacket(release);
    }

    @Override
    public void update(Observable observable, Object item) {
        // Only motor and control values are queued; other notifications are ignored.
        boolean isValue = (item instanceof TsxMotorValue) || (item instanceof TsxMetricControlValue);
        if (!isValue) {
            // omit other incoming messages
            return;
        }

        // Locks the same monitor the update thread holds while building changed-item packets, so a
        // value cannot be added during a drain and reinsert; contains skips a value already
        // pending.
        synchronized (changedItems) {
            if (!changedItems.contains(item)) {
                changedItems.offer(item);
            }
        }
    }

    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            // Starts at 0, so the first wake-up while connected with a positive rate sends a
            // keep-alive.
            long lastSent = 0;

            while ((updateThread != null) && !updateThread.isInterrupted()) {
                try {
                    // wait for the wake-up signal of the refresh timer
                    synchronized (TsxGoto2InputStream.this) {
                        // Blocks until the refresh timer notifies. A notify that arrives while
                        // this thread is busy sending is lost, and the next tick wakes it instead.
                        TsxGoto2InputStream.this.wait();
                    }

                    // check connection, check time of next refresh needed
                    if ((packetManager != null) && packetManager.isConnected()) {
                        long now = System.currentTimeMillis();
                        // A rate of zero or less disables keep-alive, leaving only changed-item
                        // sends.
                        boolean periodReady = (keepAliveRate > 0) && (now > (lastSent + keepAliveRate));
                        
                        if (!paused) {
                            // On a keep-alive tick pending changes wait; they go out on a later
                            // tick.
                            if (periodReady) // create goto packets and renew send timer
                            {
                                lastSent = now;
                                Queue<L1Packet> packets = createKeepAlivePackets();
                                while (!packets.isEmpty()) {
                                    packetManager.sendPacket(packets.poll());
                                }
                            } else // create goto packets if data changed, but no rebuild timer needed
                            {
                                if (!changedItems.isEmpty()) {
                                    synchronized (changedItems) {
                                        Queue<L1Packet> packets = createChangedItemsPackets();
                                        while (!packets.isEmpty()) {
                                            packetManager.sendPacket(packets.poll());
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // a failed send is dropped; the next wake-up sends again
                } catch (Exception e) {
                    // Any other exception, including the InterruptedException that wait throws
                    // after stop interrupts the thread, ends the loop by clearing the thread
                    // reference.
                    if (updateThread != null) {
                        updateThread.interrupt();
                        updateThread = null;
                    }
                }
            }
        }
    };

    /**
     * Wakes the update thread by notifying the monitor of the given parent, which start passes as
     * the stream itself.
     */
    private final class RefreshTimerTask extends TimerTask {

        private Object parent;

        public RefreshTimerTask(Object parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            synchronized (parent) {
                parent.notify();
            }
        }
    }
}
