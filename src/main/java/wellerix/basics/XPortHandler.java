/*
 * Links reset-device MACs to chassis serial numbers and turns blade reset requests into orders on
 * per-MAC socket connections. The links come from the settings section, and they are relinked
 * whenever the observed bb or xp browser reports a change. resetBlades records pending blade
 * numbers per MAC in resetMap. reset then reuses or opens a SIPResetConnection from resetCommList
 * and queues every pending blade. A single consumer thread drains answerQueue and strikes answered
 * blades; a MAC left with none gets a delayed disconnect, and quit() detaches both browsers and
 * clears all state.
 */
package wellerix.basics;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorSip2;
import com.j3d.comm.betty.browser.chassis.ChassisList;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorXport;
import com.j3d.comm.cola.CoLaConnection;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import wellerix.panels.XPortControlDialog;

import zennotra.tb2basics.GlobalSettings;

import tsx.calibrationTweaker.data.utils.Utils;

/** Singleton
 */
public class XPortHandler implements Observer, XPortUtilities {

    /**
     * Read once when the class loads; when true, most steps are traced to System.err.
     */
    private static final boolean DEVELOPER = GlobalSettings.isDeveloperMode();
    /**
     * Sort modes read by compareXPortComps; setXPortDeviceListSortParameter picks one.
     */
    public static final int SORTAFTER_IP = 0;
    public static final int SORTAFTER_NAME = 1;
    public static final int SORTAFTER_NUMBER = 2;
    /**
     * Static and unsynchronized, so a change affects every later comparison made through
     * xportComparator.
     */
    private static int sortAfter = SORTAFTER_IP;// with SORTAFTER_IP initially set
    /**
     * Number of polls in checkForDisconnect; with SLEEP_TO_DISCONNECT of 2000 ms a disconnect
     * comes after 5 × 2000 = 10000 ms unless a new order shows up first.
     */
    private static final int WAIT_FOR_DISCONNECT_TIME = 5;
    /**
     * Pause in initAssignedXPort between opening a throwaway connection and force-quitting it; the
     * caller blocks for this long.
     */
    private static final long SLEEP_TO_CLEAN_XPORT = 1500l;
    private static final long SLEEP_TO_DISCONNECT = 2000l;
    /**
     * Modes for quitResetCommunication: SINGLE quits a matching connection only if the MAC has no
     * pending orders, SINGLE_FORCE force-quits the first match and drops pending orders, ALL quits
     * every connection and stops the answer consumer.
     */
    private static final int QUITTYPE_SINGLE = 0;
    private static final int QUITTYPE_SINGLE_FORCE = 1;
    private static final int QUITTYPE_ALL = 2;
    /**
     * Null until setBettyBrowser; methods that use it check for null first and otherwise skip
     * chassis lookups.
     */
    private BettyBrowser bb;
    /**
     * Null until setXPortBrowser; isXPortActive, getXPortIPForMac, getXPortMacForIP,
     * getAvailableXPorts, resetXPortPins and setXPortDeviceListSortParameter dereference it
     * unchecked and so need it set first.
     */
    private XPortBrowser xp;
    /**
     * map that stores the associations of xport MACs and SIPBackplane-SerialNumber
     */
    private BiMap<String, String> macToChassisMap = new BiMap<String, String>();
    /**
     * Map that stores outstanding reset orders 2900 MAC - BladeNumber
     */
    private Map<String, List<Integer>> resetMap = Collections.synchronizedMap(new HashMap<String, List<Integer>>());
    /**
     * Locks changes to the resetMap
     */
    private ReentrantLock resetMapLock = new ReentrantLock(true);
    /**
     * List with saved SIPResetConnections. They are initialized on first need
     * and stay open for as long as needed.
     */
    private List<SIPResetConnection> resetCommList = Collections.synchronizedList(new LinkedList<SIPResetConnection>());
    /**
     * At most one dialog per chassis descriptor, keyed by the descriptor object; besides the
     * synchronized wrapper, openResetControlsLock guards check-then-act sequences on it.
     */
    private Map<ChassisDeviceDescriptor, XPortControlDialog> openResetControlsMap = Collections.synchronizedMap(new HashMap<ChassisDeviceDescriptor, XPortControlDialog>());
    /**
     * Locks changes to the openResetControlsMap
     */
    private ReentrantLock openResetControlsLock = new ReentrantLock(true);
    /**
     * XPorts as last synced by initializeNewXPorts; guarded by knownXportLock, and readers copy it
     * under the lock before iterating.
     */
    private List<XPortComponent> knownXPortsList = new LinkedList<XPortComponent>();
    private final Object knownXportLock = new Object();
    /**
     * Queue to hold answers from xPort communication
     */
    private volatile BlockingQueue<XPortAnswer> answerQueue;
    /**
     * Thread that consumes the answer queue<br>
     * Started on first need, stopped on quit().
     */
    private ConsumeAnswersQueue consAnswers;
    /**
     * Thread that consumes the answer queue<br>
     * Started on first need, stopped on quit().
     */
    private Thread consumeAnswers;

    /**
     * Holder idiom: the instance is built on the first call, once, by class initialization of
     * XPortHandlerHolder.
     */
    public static XPortHandler get() {
        return XPortHandlerHolder.INSTANCE;
    }

    private static class XPortHandlerHolder {

        private static final XPortHandler INSTANCE = new XPortHandler();
    }

    /**
     * At this point bb and xp are still null, so each loaded pair only lands in macToChassisMap;
     * the descriptors get linked later by updateAssignments.
     */
    private XPortHandler() {
        /*
         * Assignments are loaded from settings.ini section [chassisresets]:
         * SN_of_chassis;reset_mac
         */
        loadSavedAssignments();
    }

    /**
     * Each section value is split on ";" and must yield exactly two fields, serial then MAC, like
     * "SN;MAC"; other values are skipped and the section's keys are ignored. Passing false means
     * nothing is written back to any backplane.
     */
    public final void loadSavedAssignments() {
        Map<String, String> loadMap = GlobalSettings.getSection("[chassisresets]");
        if (loadMap != null && !loadMap.isEmpty()) {
            for (String s : loadMap.values()) {
                String[] data = s.split(";");
                if (data.length == 2) {
                    assignChassisToXPort(data[0], data[1], false);
                }
            }
        }
    }

    public void removeBladeFromXPort(BettyDeviceDescriptor bc) {
        // Only the blade's chassis ID is used, so the whole chassis loses its reset device.
        removeChassisFromXPort(bc.getChassisID());
    }

    /**
     * Unlinks descriptor and reset device on both sides when bb is known, then drops the map entry
     * by value; the whole resetMap is cleared, not just this chassis' orders.
     */
    public void removeChassisFromXPort(String chassisID) {
        if (bb != null) {
            ChassisDeviceDescriptor cdd = bb.getChassisList().getByChassisSnr(chassisID);
            if (cdd != null) {
                if (cdd.getResetDevice() != null) {
                    cdd.getResetDevice().unregisterAssignedChassis();
                }
                cdd.unregisterResetDevice();
            }
        }
        macToChassisMap.removeVal(chassisID);

        clearResetMap();
    }

    public void removeXPortFromChassis(String macAddr) {
        // Searches the local known list rather than xp, so an XPort no longer reported by xp can
        // still be unlinked here.
        XPortComponent xpc = getXPortComponentFromLocalListForMac(macAddr);
        if (xpc != null) {
            if (xpc.getAssignedChassis() != null) {
                xpc.getAssignedChassis().unregisterResetDevice();
            }
            xpc.unregisterAssignedChassis();
        }
        macToChassisMap.removeKey(macAddr);
        clearResetMap();
    }

    /**
     * Called by the answer consumer for answers that name a blade. A failure message is shown in
     * the open reset dialog of the MAC's chassis, which needs bb set. Every occurrence of the
     * blade number is then removed from that MAC's pending list, and a list that becomes empty
     * ends with the MAC being dropped and a delayed disconnect check started.
     */
    private void removeBladeFromResetList(XPortAnswer xpA) {
        String macAddr = xpA.xportMAC;
        int bladeID = xpA.deviceID;
        if (xpA.resetFailedMessage != null) {
            openResetControlsLock.lock();
            try {
                ChassisDeviceDescriptor cdd = bb.getChassisList().getByChassisSnr(getChassisIDForXPort(macAddr));
                if (openResetControlsMap.containsKey(cdd)) {
                    openResetControlsMap.get(cdd).setStatusMessage(xpA.resetFailedMessage);
                }
            } finally {
                openResetControlsLock.unlock();
            }
        }
        resetMapLock.lock();
        try {
            if (resetMap.containsKey(macAddr)) {
                if (bladeID == -1) { // answer without blade -> force quit connection to macAddr
                    // The lock is released by hand before quitResetCommunication, which takes the
                    // same fair lock again and touches the connection list; the early return then
                    // lands in the finally block, where isHeldByCurrentThread() stops a second unlock.
                    resetMapLock.unlock();
                    quitResetCommunication(xpA.xportIP, macAddr, QUITTYPE_SINGLE_FORCE);
                    return;
                }
                List<Integer> l = resetMap.get(macAddr);
                Iterator<Integer> it = l.iterator();
                // The iterator removes every occurrence; resetBlades never adds duplicates, so
                // normally one element goes.
                while (it.hasNext()) {
                    int next = it.next();
                    if (next == bladeID) {
                        it.remove();
                    }
                }
            }
            if (DEVELOPER) {
                System.err.println("\r removing blade " + bladeID + " from reset map");
            }
            if (resetMap.containsKey(macAddr) && resetMap.get(macAddr).isEmpty()) {
                // isHeldByCurrentThread() reports whether this thread holds the lock, so this
                // check and the one in the finally block decide whether this thread still owes an
                // unlock.
                if (resetMapLock.isHeldByCurrentThread()) {
                    resetMapLock.unlock();
                }
                if (DEVELOPER) {
                    System.err.println("\r removing mac " + macAddr + " from reset map");
                }
                // The MAC must be gone before the check starts, since checkForDisconnect quits
                // only while resetMap.get(mac) is null; a resetBlades call in the meantime
                // recreates the entry and aborts the disconnect.
                removeMacFromResetMap(macAddr);
                checkForDisconnect(xpA.xportIP, macAddr);
            }
        } finally {
            if (resetMapLock.isHeldByCurrentThread()) {
                resetMapLock.unlock(); // if macAddr was not found in the map
            }
        }
    }

    private void clearResetMap() {
        resetMapLock.lock();
        try {
            resetMap.clear();
        } finally {
            resetMapLock.unlock();
        }
    }

    /**
     * Clears and nulls the field only; connections that were handed the queue through
     * setAnswerQueue keep their own reference to it.
     */
    private void killAnswerQueue() {
        if (answerQueue != null) {
            answerQueue.clear();
            answerQueue = null;
        }
    }

    private void removeMacFromResetMap(String macAddr) {
        resetMapLock.lock();
        try {
            resetMap.remove(macAddr);
        } finally {
            resetMapLock.unlock();
        }
    }

    public void assignBladeToXPort(BettyDeviceDescriptor bc, String macAddr, boolean userAssigned) {
        assignChassisToXPort(bc.getChassis(), macAddr, userAssigned);
    }

    /**assigns xport with mac <code>macAddr</code> to betty browser chassis - writes mac to backplane if last parameter is true
     * 
     * @param cdd
     * @param macAddr
     * @param userAssigned
     */
    public void assignChassisToXPort(final ChassisDeviceDescriptor cdd, String macAddr, boolean userAssigned) {
        // Recorded before the xp checks so the assignment survives without browsers;
        // updateAssignments links the descriptors once they appear.
        if (cdd != null) {
            macToChassisMap.put(macAddr, cdd.getChassisSnr());
        }
        if (xp == null) {
            return;
        }
        // Only an XPort currently reported by xp gets linked and initialized; otherwise just the
        // map entry remains.
        XPortComponent xport = xp.getXPortForMac(macAddr);
        if (xport == null) {
            return;
        }
        if (cdd != null) {
            cdd.registerResetDevice(xport);
            xport.registerAssignedChassis(cdd);
        }

        // Blocks the caller for SLEEP_TO_CLEAN_XPORT, also when reached from update() on the Swing
        // event thread.
        initAssignedXPort(xport.getIPString(), macAddr);

        if (userAssigned) {
            // The CoLa write runs on its own thread so the caller isn't held by network I/O; its
            // boolean result is not used.
            Thread runner = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeXportMacToBackplane(cdd);
                }
            }, "XPort-MAC write");
            runner.start();
        }
    }

    public void assignChassisToXPort(String chassisID, String macAddr, boolean userAssigned) {
        // The pair is stored even when no chassis descriptor is found; the overload then runs with
        // a null descriptor and only initializes the XPort.
        macToChassisMap.put(macAddr, chassisID);
        if (bb == null && xp == null) {
            return;
        }
        ChassisDeviceDescriptor cdd = bb != null ? bb.getChassisList().getByChassisSnr(chassisID) : null;
        assignChassisToXPort(cdd, macAddr, userAssigned);
    }

    public boolean isChassisAssigned(String chassisNum) {
        // Looks up by value in the BiMap, where chassis serials are the values and MACs the keys.
        return macToChassisMap.containsVal(chassisNum);
    }

    public boolean isXPortAssigned(String macAddr) {
        return macToChassisMap.containsKey(macAddr);
    }

    public boolean isXPortActive(String macAddr) {
        return xp.getXPortForMac(macAddr) != null;
    }

    /**
     * Resets all blades of the chassis STACKED BY THE XPort with MAC adress <code>macAddr</code>
     * @param macAddr
     * @return wether the reset was executed
     */
    public boolean resetAllBladesOfXPort(String macAddr) {
        // Asks for confirmation on the calling thread with no parent window; only Yes triggers the
        // reset.
        int resetAll = JOptionPane.showConfirmDialog(null, "If you really want to reset all devices of this SIP2900(#"
                + getChassisIDForXPort(macAddr) + ") \npress 'Yes' to confirm.\n"
                + "Otherwise press 'No'.", "Reset All Devices", JOptionPane.YES_NO_OPTION);
        if (resetAll == JOptionPane.YES_OPTION) {
            // Builds the blade numbers 1 to 8, so res ends up as {1, 2, 3, 4, 5, 6, 7, 8}.
            int[] res = new int[8];
            for (int i = 0; i < 8; i++) {
                Array.set(res, i, i + 1);
            }
            resetBlades(res, macAddr);
            return true;
        }
        return false;
    }

    public void resetBlade(int bladeID, String macAddr) {
        resetBlades(new int[]{bladeID}, macAddr);
    }

    /**
     *
     * @param bladeIDs array of deviceNumbers belonging to blades of the chassis stacked by the piece of equipment with MAC address <code>macAddr</code>
     * @param macAddr MAC adress of the piece of equipment
     */
    public void resetBlades(int[] bladeIDs, String macAddr) {
        // A null or empty MAC, such as the one the list overload builds from an empty list, ends
        // the request without touching resetMap.
        if (macAddr == null || macAddr.isEmpty()) {
            return;
        }
        // Set only when at least one new blade number is added. With {3} pending, a request for
        // {3, 5} adds 5 and calls reset, which queues both 3 and 5 again; a request for {3} alone
        // changes nothing and sends no orders.
        boolean reset = false;
        resetMapLock.lock();
        try {
            if (!resetMap.containsKey(macAddr)) {
                resetMap.put(macAddr, new LinkedList<Integer>());
            }
            List<Integer> vals = resetMap.get(macAddr);
            for (int i : bladeIDs) {
                if (!vals.contains(i)) {
                    vals.add(i);
                    reset = true;
                }
            }
        } finally {
            resetMapLock.unlock();
        }
        if (reset) {//something changed -> inject order
            reset(macAddr);
        }
    }

    /**
     *
     * @param bladeIDs semicolon-separated list of deviceNumbers
     * @param macAddr MAC address of the XPort
     */
    public void resetBlades(String bladeIDs, String macAddr) throws NumberFormatException {
        // Non-numeric parts throw NumberFormatException. Parts are kept only while fewer than 8
        // are stored and the value is below 9, and the array keeps its full length. Tracing
        // "2;9;4" gives devIDs {2, 4, 0}, and that trailing 0 is then taken as a blade number too.
        String[] devs = bladeIDs.split(";");
        if (devs == null || devs.length == 0) {
            return;
        }
        int[] devIDs = new int[devs.length];
        int i = 0;
        for (String devID : devs) {
            if (i < 8 && Integer.valueOf(devID) < 9) {
                Array.setInt(devIDs, i++, Integer.valueOf(devID));
            }
        }
        resetBlades(devIDs, macAddr);
    }

    /**
     * Pending orders are sent only for a MAC present in macToChassisMap; otherwise they stay in
     * resetMap. The pending list is copied to an array under the lock, and every entry is put as
     * an order on the connection.
     */
    private void reset(String macAddr) {
        if (DEVELOPER) {
            System.err.println("Reset request for " + macAddr);
        }
        if (!this.macToChassisMap.containsKey(macAddr)) {
            return;
        }
        try {
            SIPResetConnection comm = initiateResetCommunication(macAddr);
            // Null when xp reports no IP for the MAC; the pending entries then stay in resetMap.
            if (comm == null) {
                return;
            }
            resetMapLock.lock();
            try {
                if (resetMap.containsKey(macAddr)) {
                    for (Integer i : resetMap.get(macAddr).toArray(new Integer[resetMap.get(macAddr).size()])) {
                        if (DEVELOPER) {
                            System.err.println("\n putting order for blade " + i + " of " + macAddr + " into orderQueue");
                        }
                        comm.putOrder(i);
                    }
                }
            } finally {
                resetMapLock.unlock();
            }
        } catch (InterruptedException ex) {
            System.err.println("\n"
                    + "InterruptedException in reset for MAC-Address: " + macAddr + "\n"
                    + "Cause: " + ex.getCause() + "\n"
                    + "Message: " + ex.getMessage());
        }
    }

    public boolean resetWholeChassis(ChassisDeviceDescriptor cdd) {
        // Goes through the same confirmation dialog and needs a reset device registered on the
        // chassis.
        return resetAllBladesOfXPort(cdd.getResetDevice().getMACString());
    }

    public void resetBlade(BettyDeviceDescriptor bdd) {
        resetBlade(bdd.getDeviceNumber(), bdd.getChassis().getResetDevice().getMACString());
    }

    public void resetBlades(List<BettyDeviceDescriptor> bddlist) {
        // All blades are reset through the MAC of the first blade's chassis, so the list is
        // expected to hold blades of one chassis.
        int[] ids = new int[bddlist.size()];
        // The MAC is taken from the first blade's chassis; an empty list leaves it empty, and
        // resetBlades returns at once when given an empty MAC.
        String mac = bddlist.isEmpty() ? "" : bddlist.get(0).getChassis().getResetDevice().getMACString();
        for (int i = 0; i < bddlist.size(); i++) {
            ids[i] = bddlist.get(i).deviceNumber;
        }
        resetBlades(ids, mac);
    }

    public void resetXport(ResetDeviceDescriptorXport rddx) {
        resetXPortPins(rddx.getMACString());
    }

    /**
     * checks up to {@value #WAIT_FOR_DISCONNECT_TIME} times, sleeping
     * {@value #SLEEP_TO_DISCONNECT} ms each, for items in the reset queue
     * associated with the paramter mac<br>
     * if no item is found, a disconnect is issued
     *
     * @param xportIP
     * @param xportMAC
     */
    private void checkForDisconnect(final String xportIP, final String xportMAC) {
        // Runs on its own thread so the answer consumer is not held for up to 10 s. When the entry
        // reappears during the wait it returns without quitting. After all polls it calls
        // quitResetCommunication in SINGLE mode, which checks resetMap once more under the lock.
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < WAIT_FOR_DISCONNECT_TIME; i++) {
                        if (DEVELOPER) {
                            System.err.println("\r checking to disconnect " + xportMAC);
                        }
                        if (resetMap.get(xportMAC) == null) {
                            Thread.sleep(SLEEP_TO_DISCONNECT);
                            if (DEVELOPER) {
                                System.err.println("\r sleeping for disconnection of " + xportMAC);
                            }
                        } else {
                            if (DEVELOPER) {
                                System.err.println("\r aborting disconnect due to new reset request on same xport");
                            }
                            return;
                        }
                    }
                    quitResetCommunication(xportIP, xportMAC, QUITTYPE_SINGLE);
                } catch (InterruptedException ex) {
                    System.err.println("\n"
                            + "InterruptedException in checkForDisconnect\n"
                            + "Cause: " + ex.getCause() + "\n"
                            + "Message: " + ex.getMessage());
                }
            }
        }, "Check for disconnect");
        check.start();
    }

    /**
     * looks for valid {@link SIPResetConnection}s according to the parameter
     * settings<br>
     * valid {@link SIPResetConnection}s have:<br>
     * the same connParam<br>
     * the same additionParameter
     *
     * @return a instance of {@link SIPResetConnection} or null if none exists
     * for the MAC-Address
     */
    private SIPResetConnection initiateResetCommunication(String macAddr) {
        // Connections are matched on IP and MAC ignoring case, and the IP comes from xp's current
        // list. A new connection starts the consumer thread if none runs. Creating
        // ConsumeAnswersQueue replaces answerQueue before setAnswerQueue hands it over; a reused
        // connection keeps the queue it was first given.
        String ip = getXPortIPForMac(macAddr);
        if (ip == null) {
            return null;
        }
        for (SIPResetConnection com : resetCommList) {
            if (((String) com.getConnParam()).equalsIgnoreCase(ip)
                    && com.getAdditionalParameter().equalsIgnoreCase(macAddr)) {
                if (DEVELOPER) {
                    System.err.println("\r taking EXISTING telnet communication with: " + macAddr);
                }
                return com;
            }
        }
        if (DEVELOPER) {
            System.err.println("\r Initializing NEW telnet communication with: " + macAddr);
        }
        final SIPResetConnectionSocket comm = new SIPResetConnectionSocket(ip, macAddr);
        resetCommList.add(comm);
        if (consumeAnswers == null) {
            consAnswers = new ConsumeAnswersQueue();
            consumeAnswers = new Thread(consAnswers);
            consumeAnswers.setName("XPort Answers");
            consumeAnswers.start();
        }
        comm.setAnswerQueue(answerQueue);
        return comm;
    }

    /**
     * Holds resetMapLock throughout and iterates a copy, since quitComm removes entries from and
     * re-adds them to resetCommList. The ALL branch never compares IP or MAC, so quit() can pass
     * null for both.
     */
    private void quitResetCommunication(String xportIP, String xportMac, int quitType) {
        resetMapLock.lock();
        try {
            if (!resetCommList.isEmpty()) {
                List<SIPResetConnection> copy = new LinkedList<SIPResetConnection>();
                copy.addAll(resetCommList);
                for (SIPResetConnection comm : copy) {
                    if (QUITTYPE_ALL == quitType) {
                        quitComm(comm, true);
                        continue;
                    }
                    // Connections are matched on IP only, so every connection to that IP is
                    // affected whatever MAC it was opened for.
                    if (!((String) comm.getConnParam()).equalsIgnoreCase(xportIP)) {
                        continue;
                    }
                    if (quitType == QUITTYPE_SINGLE) {
                        if (resetMap.get(xportMac) == null) {
                            // The force flag is false here, so a connection whose quit is refused
                            // is put back by quitComm.
                            quitComm(comm, quitType != QUITTYPE_SINGLE);
                        } else {
                            if (DEVELOPER) {
                                System.err.println("\r NOT disconnecting from IP " + xportIP + " for a new item has been "
                                        + "detected in reset list \n"
                                        + "-> connection remains valid");
                            }
                        }
                    } else {
                        // Force mode quits only the first connection matching the IP.
                        quitComm(comm, quitType != QUITTYPE_SINGLE);
                        break;
                    }
                }
                // After a forced quit the MAC's pending orders are dropped, and any open reset
                // dialog for its chassis is told that a request may have been lost.
                if (quitType == QUITTYPE_SINGLE_FORCE) {
                    if (resetMap.get(xportMac) != null) {
                        resetMap.remove(xportMac);
                        ChassisDeviceDescriptor cdd = bb == null ? null
                                : bb.getChassisList().getByChassisSnr(getChassisIDForXPort(xportMac));
                        XPortControlDialog dialog = openResetControlsMap.get(cdd);
                        if (dialog != null) {
                            dialog.setStatusMessage("Detected disconnetcion from SIP2900 ResetDevice.\n"
                                    + "It is possible that a pending reset request was not handled proper.");
                        }
                    }
                }
            }
            // With no connections left, the call widens to ALL, which also drops the answer queue,
            // stops the consumer and clears every pending order.
            if (resetCommList.isEmpty()) {
                quitType = QUITTYPE_ALL;
            }
            if (quitType == QUITTYPE_ALL) {
                resetCommList.clear();
                if (answerQueue != null) {
                    killAnswerQueue();
                }
                if (consumeAnswers != null) {
                    // The interrupt wakes take() in the consumer, which then clears the reset map
                    // and exits; nulling the field makes the next initiateResetCommunication start
                    // a fresh thread and queue.
                    consumeAnswers.interrupt();
                    consumeAnswers = null;
                }
                clearResetMap();
            }
        } finally {
            resetMapLock.unlock();
        }
    }

    /**
     * The connection leaves resetCommList first and its order queue is cleared. Only a refused
     * non-forced quit re-adds it, so a refused forced quit leaves it out of the list.
     */
    private void quitComm(SIPResetConnection comm, boolean force) {
        if (DEVELOPER) {
            System.err.println("\r entering quitComm to quit " + comm.getAdditionalParameter() + " resetCommunication");
        }
        resetCommList.remove(comm);
        if (comm != null) {
            comm.clearOrderQueue();
            if (DEVELOPER) {
                System.err.println("\r disconnecting from IP " + comm.getConnParam());
            }
            if (comm.quit(force)) {
                comm = null;
            } else {
                if (!force) {
                    if (DEVELOPER) {
                        System.err.println("\r NOT disconnecting from IP " + comm.getConnParam()
                                + " connection remains valid");
                    }
                    resetCommList.add(comm);
                }
            }
        }
    }

    /**
     * Copies through toArray so callers can iterate without holding the lock; the elements
     * themselves are the same objects.
     */
    private <T> LinkedList<T> getUnreferencedList(List<T> list) {
        LinkedList<T> newList = new LinkedList<T>();
        Object[] newArr = list.toArray();
        for (Object s : newArr) {
            newList.add((T) s);
        }
        return newList;
    }

    /**
     * Case-insensitive search in the locally synced list, on a copy taken under knownXportLock.
     */
    public XPortComponent getXPortComponentFromLocalListForMac(String mac) {
        LinkedList<XPortComponent> xplist;
        synchronized (knownXportLock) {
            xplist = getUnreferencedList(knownXPortsList);
        }
        for (XPortComponent tmp : xplist) {
            if (tmp.getMACString().equalsIgnoreCase(mac)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Diffs the known list against xp's current list under knownXportLock. Entries in diff.get(1)
     * are treated as gone: any connection with their MAC is force-quit and they are dropped.
     * Entries in diff.get(0) are added, and assigned ones are initialized. Here knownXportLock is
     * taken before resetMapLock.
     */
    private void initializeNewXPorts() {
        synchronized (knownXportLock) {
            LinkedList<XPortComponent> oldList = getUnreferencedList(knownXPortsList);
            LinkedList<XPortComponent> newList = new LinkedList<XPortComponent>(xp.getAddressList(null));
            Utils.DifferentElementsChecker dec = new Utils.DifferentElementsChecker();
            List<List<XPortComponent>> diff = dec.findDifferentElements(oldList, newList);
            if (!diff.get(1).isEmpty()) {
                for (XPortComponent xc : diff.get(1)) {
                    List<SIPResetConnection> copy = new LinkedList<SIPResetConnection>(resetCommList);
                    for (SIPResetConnection res : copy) {
                        if (res.getAdditionalParameter().equalsIgnoreCase(xc.getMACString())) {
                            quitResetCommunication((String) res.getConnParam(), xc.getMACString(), QUITTYPE_SINGLE_FORCE);
                        }
                    }
                    knownXPortsList.remove(xc);
                }
            }
            for (XPortComponent xc : diff.get(0)) {
                if (isXPortAssigned(xc.getMACString())) {
                    // Each newly seen assigned XPort costs a SLEEP_TO_CLEAN_XPORT pause while the
                    // lock is held.
                    initAssignedXPort(xp.getXPortForMac(xc.getMACString()).getIPString(), xc.getMACString());
                }
                knownXPortsList.add(xc);
            }
        }
    }

    /**
     * Creates or interrupts a command connection with XPort comoponent with MAC
     * address <code>mac</code> to force reset the pins on the SIP backplane
     *
     * @param mac MAC address of the xport whose pins on the SIP backplane should
     * be set to reset mode
     */
    public void resetXPortPins(String mac) {
        // The MAC must be reported by xp, since getXPortForMac's result is used unchecked; the
        // existing connection is force-quit before a fresh one is opened and closed.
        String xIP = xp.getXPortForMac(mac).getIPString();
        quitResetCommunication(xIP, mac, QUITTYPE_SINGLE_FORCE);
        initAssignedXPort(xIP, mac);
    }

    /**
     * The connection built here is never added to resetCommList. It is force-quit after the pause,
     * and an interrupted sleep is only logged before the quit still runs.
     */
    private void initAssignedXPort(String xIP, String xMac) {
        final SIPResetConnectionSocket tmp = new SIPResetConnectionSocket(xIP, xMac);

        try {
            Thread.sleep(SLEEP_TO_CLEAN_XPORT); // give the xport time to finish cleaning
        } catch (InterruptedException iex) {
            System.err.println("InterruptedException while sleeping for SIPResetConnection to finish cleaning XPort");
        }

        if (tmp != null) {
            tmp.quit(true);
        }
    }
    /**
     * Serializes updateAssignments runs coming from both browsers' updates.
     */
    private final Object updateLock = new Object();

    /**
     * Relinks every stored "SN;MAC" pair with the current chassis and XPort components. The
     * chassis is registered on both the local and the xp component. Pairs whose chassis or XPort
     * is missing are skipped and retried on the next update.
     */
    private void updateAssignments() {
        if (bb == null) {
            return;
        }
        synchronized (updateLock) {
            ChassisList cl = bb.getChassisList();
            for (String item : getAssignmentList()) {
                String[] split = item.split(";");
                ChassisDeviceDescriptor cdd = cl.getByChassisSnr(split[0]);
                XPortComponent xcLocal = getXPortComponentFromLocalListForMac(split[1]);
                XPortComponent xcBrowser = null;
                if (xp != null) {
                    xcBrowser = xp.getXPortForMac(split[1]);
                }
                if (cdd != null && xcLocal != null) {
                    cdd.registerResetDevice(xcLocal);
                }
                if (xcLocal != null && cdd != null) {
                    xcLocal.registerAssignedChassis(cdd);
                }
                if (xcBrowser != null && cdd != null) {
                    xcBrowser.registerAssignedChassis(cdd);
                }
            }
        }
    }

    /**
     * Observers are removed before the fields are nulled, so no new updates get queued. Queued
     * updates then find bb and xp null and do nothing. The settings can be loaded again through
     * loadSavedAssignments.
     */
    public void quit() {
        if (DEVELOPER) {
            System.err.println("\r quitting XPortHandler ");
        }
        if (xp != null) {
            xp.deleteObserver(this);
        }

        if (bb != null) {
            bb.deleteObserver(this);
        }

        bb = null;
        xp = null;


        clearResetMap();
        quitResetCommunication(null, null, QUITTYPE_ALL);

        macToChassisMap.clear();
        openResetControlsMap.clear();
        resetCommList.clear();
        this.knownXPortsList.clear();
    }

    @Override
    public void update(final Observable o, Object arg) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (o.equals(xp)) {
                    initializeNewXPorts();
                    updateAssignments();
                } else if (o.equals(bb)) {
                    updateAssignments();
                }
            }
        });
    }

    public void setXPortDeviceListSortParameter(int sort) {
        // Only sets the static mode and asks xp to re-sort.
        sortAfter = sort;
        xp.sortDeviceList();
    }

    /**
     * Reads sortAfter at each comparison, so a mode change applies to the next sort.
     */
    public final Comparator<XPortComponent> xportComparator = new Comparator<XPortComponent>() {
        @Override
        public int compare(XPortComponent o1, XPortComponent o2) {
            return compareXPortComps(o1, o2);
        }
    };

    /**
     * compares 2 strings that can be null<br>
     * treats null as largest possible value<br>
     * if both are null returns 0
     *
     * @param c11
     * @param c22
     * @return result of c11.compareTo(c22) or 0 if both are null
     */
    private static int compareStrings(String c11, String c22) {
        if (c11 == null && c22 == null) {
            return 0;
        } else if (c11 == null) {
            return 1;
        } else if (c22 == null) {
            return -1;
        }
        return c11.compareTo(c22);
    }
    /**
     * IPs and MACs are compared as plain strings, so an IP ending in ".10" sorts before one ending
     * in ".9". Number mode compares chassis serials and puts XPorts with no chassis last. Any
     * other mode value returns Integer.MAX_VALUE for every pair.
     */
    public final int compareXPortComps(XPortComponent xp1, XPortComponent xp2) {
        if (sortAfter == SORTAFTER_IP) {
            return xp1.getIPString().compareTo(xp2.getIPString());
        }
        if (sortAfter == SORTAFTER_NAME) {
            return xp1.getMACString().compareTo(xp2.getMACString());
        }
        if (sortAfter == SORTAFTER_NUMBER) {
            return compareStrings(getChassisIDForXPort(xp1.getMACString()), getChassisIDForXPort(xp2.getMACString()));
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Only SIP2 chassis that can reset and have no reset device yet qualify, sorted by their
     * natural order; an empty list is returned while bb is unset.
     */
    public LinkedList<ChassisDeviceDescriptor> getAvailableChassisForXPort() {
        LinkedList<ChassisDeviceDescriptor> chassis = new LinkedList<ChassisDeviceDescriptor>();
        if (bb == null) {// not existing yet
            return chassis;
        }
        for (ChassisDeviceDescriptor cdd : bb.getChassisList()) {
            if (cdd instanceof ChassisDeviceDescriptorSip2) {
                if (cdd.canReset() && cdd.getResetDevice() == null) {
                    chassis.add(cdd);
                }
            }
        }
        Collections.sort(chassis);
        return chassis;
    }

    public LinkedList<XPortComponent> getAvailableXPorts() {
        // Sorts a copy by XPortComponent's natural order, so xp's own list is left unchanged.
        LinkedList<XPortComponent> macs = new LinkedList<XPortComponent>(xp.getAddressList(null));
        Collections.sort(macs);
        return macs;
    }

    public String getXPortForChassisID(String chassisID) {
        // Reverse lookup from chassis serial to MAC in the BiMap.
        return macToChassisMap.getKey(chassisID);
    }

    public String getChassisIDForXPort(String macAddr) {
        return macToChassisMap.getVal(macAddr);
    }

    public BettyBrowser getBettyBrowser() {
        return bb;
    }

    public void setBettyBrowser(BettyBrowser bb) {
        // Registering makes update() run on the browser's notifications; a null browser is only
        // stored.
        this.bb = bb;
        if (bb != null) {
            bb.addObserver(this);
        }
    }

    public XPortBrowser getXPortBrowser() {
        return xp;
    }

    public void setXPortBrowser(XPortBrowser xp) {
        this.xp = xp;
        if (xp != null) {
            xp.addObserver(this);
            // Also hands this handler to xp so the browser can call back into it.
            xp.setXPortHandler(this);
        }
    }

    /**
     * Gives back the IP-Address of the XPort with the given MAC-Address
     *
     * @param macAddr MAC-Address of the XPort
     * @return null, if macAddr is not associated with any IP-Address
     */
    public String getXPortIPForMac(String macAddr) {
        // Full scan of xp's list, ignoring case; if several entries match, the last one wins.
        String ret = null;
        for (XPortComponent xport : xp.getAddressList(null)) {
            if (xport.getMACString().equalsIgnoreCase(macAddr)) {
                ret = xport.getIPString();
            }
        }
        return ret;
    }

    public String getXPortMacForIP(String ipAddr) {
        String ret = null;
        for (XPortComponent xport : xp.getAddressList(null)) {
            if (xport.getIPString().equalsIgnoreCase(ipAddr)) {
                ret = xport.getMACString();
            }
        }
        return ret;
    }

    /**
     * Produces "SN;MAC" strings, the same format loadSavedAssignments reads and updateAssignments
     * splits.
     */
    public LinkedList<String> getAssignmentList() {
        LinkedList<String> links = new LinkedList<String>();
        for (String mac : macToChassisMap.keySet()) {
            links.add(macToChassisMap.getVal(mac) + ";" + mac);
        }
        return links;
    }

    public void removeOpenResetControl(ChassisDeviceDescriptor chassisID) {
        openResetControlsLock.lock();
        try {
            openResetControlsMap.remove(chassisID);
        } finally {
            openResetControlsLock.unlock();
        }
    }

    /**
     * A null dialog is ignored, and a chassis that already has a dialog keeps the first one.
     */
    public void addOpenResetControl(ChassisDeviceDescriptor chassisID, XPortControlDialog dialog) {
        if (dialog == null) {
            return;
        }
        openResetControlsLock.lock();
        try {
            if (!openResetControlsMap.keySet().contains(chassisID)) {
                openResetControlsMap.put(chassisID, dialog);
            }
        } finally {
            openResetControlsLock.unlock();
        }
    }

    public XPortControlDialog getOpenResetCtrlDialog(ChassisDeviceDescriptor chassisID) {
        XPortControlDialog dialog = null;
        openResetControlsLock.lock();
        try {
            dialog = openResetControlsMap.get(chassisID);
        } finally {
            openResetControlsLock.unlock();
        }
        return dialog;
    }

    public boolean isResetControlAlreadyOpen(ChassisDeviceDescriptor chassisID) {
        boolean isOpen = false;
        openResetControlsLock.lock();
        try {
            isOpen = openResetControlsMap.containsKey(chassisID);
        } finally {
            openResetControlsLock.unlock();
        }
        return isOpen;
    }

    /**
     * The dialog is registered before setVisible, so the entry exists while it is shown; removal
     * is left to removeOpenResetControl. The open check and the fetch take the lock separately, so
     * the entry can vanish in between, which leads to the exception.
     */
    public void openResetControl(Window parent, ChassisDeviceDescriptor chassisID) throws Exception {
        if (chassisID == null) {
            return;
        }
        if (!isResetControlAlreadyOpen(chassisID)) {
            XPortControlDialog xpc = new XPortControlDialog(parent, true);
            xpc.setData(this, chassisID);
            addOpenResetControl(chassisID, xpc);
            xpc.setVisible(true);
        } else {
            JDialog dialog = getOpenResetCtrlDialog(chassisID);
            if (dialog == null) {
                throw new Exception("It is not possible to open the same Reset Control more than once but could not find open Control.");
            }
            dialog.toFront();
        }
    }

    /**
     * Writes the MAC address of the ResetDevice associated with chassis to the
     * Backplane via CoLa.
     *
     * @param chassis
     * @return whether the MAC address was written
     */
    private boolean writeXportMacToBackplane(ChassisDeviceDescriptor chassis) {
        // Sends a command built from the reset device's MAC hex string to the chassis master blade
        // over CoLa. A failed connect returns false without disconnecting. An IOException on send
        // or read returns false after disconnecting, and a NullPointerException, for example from
        // a missing reset device or master blade, returns false.
        try {
            boolean result = true;
            String macHex = ((ResetDeviceDescriptorXport) chassis.getResetDevice()).getMACHexString();
            String cmd = "[%CBX " + macHex + "]";
            String ip = chassis.getMasterBlade().getIPString();
            CoLaConnection cola = new CoLaConnection(ip);
            if (!cola.connect()) {
                return false;
            }
            try {
                cola.sendOrder(cmd);
                cola.readAnswer();
            } catch (IOException ex) {
                result = false;
            }
            cola.disconnect();
            return result;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * Built only when consumeAnswers is null; its constructor swaps in a new empty answerQueue
     * before the thread starts.
     */
    private class ConsumeAnswersQueue implements Runnable {

        ConsumeAnswersQueue() {
            // if running: reset the messageList
            answerQueue = new LinkedBlockingQueue<XPortAnswer>();
        }

        @Override
        public void run() {
            // Runs until quitResetCommunication nulls consumeAnswers or interrupts it.
            while (consumeAnswers != null && !consumeAnswers.isInterrupted()) {
                XPortAnswer xa = null;
                try {
                    if (answerQueue != null) {
                        xa = answerQueue.take();
                        if (DEVELOPER) {
                            System.err.println("\r Consuming answer ");
                        }
                        // Answers naming a blade strike that blade's pending order and skip the
                        // force quit below.
                        if (xa.deviceID != -1) {
                            removeBladeFromResetList(xa);
                            continue;
                        }
                        // Only answers with deviceID -1 reach this line; they name no blade, so the
                        // connection is force-quit and pending orders for this MAC are dropped.
                        quitResetCommunication(xa.xportIP, xa.xportMAC, QUITTYPE_SINGLE_FORCE);
                    }
                } catch (InterruptedException ie) {
                    // Interruption comes from the ALL path of quitResetCommunication; pending
                    // orders are cleared and the thread ends.
                    System.err.println("consumeAnwers interrupted");
                    clearResetMap();
                    return;
                }
            }
        }
    }
}
