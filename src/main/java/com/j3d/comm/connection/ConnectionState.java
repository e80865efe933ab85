/*
 * Lists the lifecycle states of a connection and merges several of them into one summary state.
 * The static block fills a two-level EnumMap once, keyed by the pair of states in ordinal order,
 * so each unordered pair is stored a single time. merge folds its arguments through that table
 * from left to right, and getConnectionStateString turns a state into display text.
 */
package com.j3d.comm.connection;

import java.util.EnumMap;
import java.util.Map;

/**
 * Enumeration for Connection State
 * Able to merge two instances
 * Works with {@link ConnectionListener} and {@link Connectable}
 */
public enum ConnectionState {

    /**
     * Declaration order matters, because the merge table orders each pair of keys by ordinal.
     */
    DISCONNECTED, CANTCONNECT, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTING;
    
    private static class MergeMap extends EnumMap<ConnectionState, Map<ConnectionState, ConnectionState>> {
        public MergeMap(Class<ConnectionState> keyType) {
            super(keyType);
        }
    }
    
    private static class MergeEntry {
        final ConnectionState a;
        final ConnectionState b;
        final ConnectionState merged;
        
        public MergeEntry(ConnectionState a, ConnectionState b, ConnectionState merged) {
            this.a = a;
            this.b = b;
            this.merged = merged;
        }
    }

    private static final MergeMap mergeMap;
    static {
        mergeMap = new MergeMap(ConnectionState.class);
        
        // All fifteen pairs of distinct states are listed, so every distinct pair has an entry;
        // equal states never reach the table because merge skips them.
        addMergeEntry(mergeMap, DISCONNECTED, CANTCONNECT,  CANTCONNECT);
        addMergeEntry(mergeMap, DISCONNECTED, CONNECTING,   CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, CONNECTED,    CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, RECONNECTING, CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, DISCONNECTING, DISCONNECTING);
        
        addMergeEntry(mergeMap, CANTCONNECT,  CONNECTING,   CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT,  CONNECTED,    CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT,  RECONNECTING, CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT,  DISCONNECTING, DISCONNECTING);
        
        addMergeEntry(mergeMap, CONNECTING,   CONNECTED,    CONNECTING);
        addMergeEntry(mergeMap, CONNECTING,   RECONNECTING, CONNECTING);
        addMergeEntry(mergeMap, CONNECTING,   DISCONNECTING, DISCONNECTING);
        
        addMergeEntry(mergeMap, CONNECTED,    RECONNECTING, RECONNECTING);
        addMergeEntry(mergeMap, CONNECTED,    DISCONNECTING, DISCONNECTING);
        
        addMergeEntry(mergeMap, RECONNECTING, DISCONNECTING, DISCONNECTING);
    }
    
    /**
     * The pair is stored under the lower ordinal. For (CONNECTED, DISCONNECTED) the entry goes
     * under DISCONNECTED, then CONNECTED, and holds CONNECTING.
     */
    private static void addMergeEntry(MergeMap m, ConnectionState a, ConnectionState b, ConnectionState merged) {
        ConnectionState k1 = a.ordinal() < b.ordinal() ? a : b;
        ConnectionState k2 = a.ordinal() < b.ordinal() ? b : a;
        
        Map<ConnectionState, ConnectionState> m2 = m.get(k1);
        if (m2 == null) {
            m2 = new EnumMap<ConnectionState, ConnectionState>(ConnectionState.class);
            m.put(k1, m2);
        }
        
        m2.put(k2, merged);
    }
    
    /**
     * When a pair has no entry, the first argument is returned.
     */
    private static ConnectionState getMergeEntry(MergeMap m, ConnectionState a, ConnectionState b) {
        ConnectionState k1 = a.ordinal() < b.ordinal() ? a : b;
        ConnectionState k2 = a.ordinal() < b.ordinal() ? b : a;
        
        Map<ConnectionState, ConnectionState> m2 = m.get(k1);
        if (m2 == null) {
            return a;
        }
        
        ConnectionState merged = m2.get(k2);
        if (merged == null) {
            return a;
        }
        
        return merged;
    }


    /**
     * With no arguments the result is null. For example, merge(CONNECTED, CONNECTED, RECONNECTING)
     * starts at CONNECTED, skips the repeat, then looks up (RECONNECTING, CONNECTED) and returns
     * RECONNECTING.
     */
    public static  ConnectionState merge(ConnectionState ...states) {
        ConnectionState res = null;
        for (ConnectionState s : states) {
            if (s == res) {
                // nothing to do
            } else if (res == null) {
                res = s;
            } else {
                res = getMergeEntry(mergeMap, s, res);
            }
        }
        return res;
    }

    /**
     * DISCONNECTING reads as disconnected and RECONNECTING as connecting. All six constants have a
     * case, so the default branch only runs if a constant is added without one.
     */
    public String getConnectionStateString(String target) {
        switch(this) {
            case CANTCONNECT:       return "Can't connect to " + target;
            case CONNECTED:         return "Connected to " + target;
            case CONNECTING:
            case RECONNECTING:      return "Connecting to " + target;
            case DISCONNECTING:
            case DISCONNECTED:      return "Disconnected from " + target;
                
            default:
                return "Unknown connection state for " + target;
        }
    }
}
