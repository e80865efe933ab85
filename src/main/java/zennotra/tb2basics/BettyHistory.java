package zennotra.tb2basics;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BettyHistory provides a History management of Betty ips.
 */
public class BettyHistory extends Observable {

    /** Event fired if the BettyHistory content has changed */
    public final static int CONTENT_CHANGED = 0;
    /**
     * A newest-first history when filled through addIP(String); it holds no duplicates only as
     * long as every caller goes through the add methods.
     */
    private List<String> ips;
    /**
     * A fair lock, so waiting threads get it in arrival order; it also makes check-then-act
     * sequences such as contains followed by add atomic.
     */
    private ReentrantLock ipsLock;

    /**
     * Standard constructor.
     */
    public BettyHistory() {

        initiate();

    }

    /**
     * Constructor that provide a set of pre-defined ips.
     * @param ips the IPs of this BettyHistory.
     */
    public BettyHistory(Vector<String> ips) {

        initiate();
        ipsLock.lock();
        this.ips.addAll(ips);
        ipsLock.unlock();

    }

    private void initiate() {

        ipsLock = new ReentrantLock(true);
        // note: we use the LinkedList to maintain ips order
        ips = Collections.synchronizedList(new LinkedList<String>());

    }

    /**
     * Adds an IP to this BettyHistory.
     */
    public void addIP(String ip) {

        // note: a new ip is made the first element, an already present one
        // keeps its current location
        ipsLock.lock();
        if (!ips.contains(ip)) {

            // A new IP goes to the front of the list, so index 0 is always the most recently added
            // new address.
            ips.add(0, ip);

        }
        // The lock is released before observers are notified, so observers may call back into this
        // history without holding it; a change is reported even when nothing was added.
        ipsLock.unlock();
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Adds and move an IP to the specified index of this BettyHistory.
     */
    public void addIP(int index, String ip) {

        // note: if ip already present, it will be removed from its current
        // location and put in the specified index place
        ipsLock.lock();
        try {
        if (ips.contains(ip)) {

            // The IP is removed first so the index given by the caller applies to the list without
            // it; an index past the shortened size throws, and the lock is still released.
            ips.remove(ip);

        }
        ips.add(index, ip);
        } finally {
        ipsLock.unlock();
        }
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Adds multiple IPs to this BettyHistory. If already present, the
     * corresponding IPs will move to the last positions.
     */
    public void addMultipleIPs(Vector<String> ips) {

        ipsLock.lock();
        // Removing first and then appending keeps each IP once and moves repeated ones to the end,
        // in the order given.
        this.ips.removeAll(ips);
        this.ips.addAll(ips);
        ipsLock.unlock();
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Adds and move multiple IPs to the specified index of this BettyHistory.
     * If already present, the corresponding IPs will move to the specified
     * position.
     */
    public void addMultipleIPs(int index, Vector<String> ips) {

        ipsLock.lock();
        try {
        this.ips.removeAll(ips);
        this.ips.addAll(index, ips);
        } finally {
        ipsLock.unlock();
        }
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Sets the IPs of this BettyHistory by using the values from the specified
     * Map.
     */
    public void setIPMap(Map<String, String> ips) {

        ipsLock.lock();
        // The history and its order are replaced by the map's values in the map's own iteration
        // order; a TreeMap from toMap() gives back the original order.
        if (this.ips != null) {

            this.ips.clear();
            this.ips.addAll(ips.values());

        }
        ipsLock.unlock();
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Converts this BettyHistory to a {@link SortedMap}.
     * @return a {@link SortedMap} representation of this BettyHistory
     */
    public SortedMap<String, String> toMap() {

        SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        int i = 0;
        ipsLock.lock();
        for (String s : ips) {

            // The keys use two-digit zero padding, so "ip02" sorts before "ip10" and TreeMap order
            // matches list order for up to 100 entries; from index 100 on, for example "ip100",
            // the sort order no longer follows the list.
            map.put(String.format("ip%02d", i++), s);

        }
        ipsLock.unlock();
        return map;

    }

    /**
     * Sets the IPs of this BettyHistory by using the values from the specified
     * {@link Vector}.
     */
    public void setIPVec(Vector<String> ips) {

        ipsLock.lock();
        if (this.ips != null) {

            this.ips.clear();
            this.ips.addAll(ips);

        }
        ipsLock.unlock();
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }

    /**
     * Returns the IPs of this BettyHistory as a {@link List} of <code>String</code>.
     */
    public List<String> getIPsList() {

        // Returns the live list, not a copy; callers that iterate it must synchronize on it
        // themselves, since the lock here does not cover them.
        return ips;

    }

    /**
     * Returns the IPs of this BettyHistory as {@link Vector} of <code>String</code>.
     */
    public Vector<String> getIPsVec() {

        ipsLock.lock();
        Vector<String> ret = new Vector<String>();
        ret.addAll(ips);
        ipsLock.unlock();
        return ret;

    }

    /**
     * Returns true if the specified <b>ip</b> is present in this BettyHistory,
     * false otherwise.
     */
    public boolean checkIPExistence(String ip) {

        ipsLock.lock();
        boolean ret = ips.contains(ip);
        ipsLock.unlock();
        return ret;

    }

    /**
     * Returns true if the specified set of <b>IPs</b> are present in this
     * BettyHistory, false otherwise.
     */
    public boolean checkMultipleIPExistence(Vector<String> ipSet) {

        ipsLock.lock();
        boolean ret = ips.containsAll(ipSet);
        ipsLock.unlock();
        return ret;

    }

    /**
     * Returns the size of this BettyHistory.
     */
    public int getSize() {

        ipsLock.lock();
        int ret = ips.size();
        ipsLock.unlock();
        return ret;

    }

    /**
     * Clears this BettyHistory.
     */
    public void clearIPs() {

        ipsLock.lock();
        ips.clear();
        ipsLock.unlock();
        setChanged();
        notifyObservers(CONTENT_CHANGED);

    }
}
