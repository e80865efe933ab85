/*
 * Lists the states a Connectable can be in and combines several states into one through a
 * symmetric pair table filled once in the static block. addMergeEntry and getMergeEntry store and
 * look up each pair under its lower-ordinal state, and merge folds a list of states through those
 * lookups. The table gives DISCONNECTING precedence over every other state and CANTCONNECT
 * precedence over the remaining ones. A mix of DISCONNECTED with CONNECTED or RECONNECTING becomes
 * CONNECTING.
 */
package com.j3d.comm.connection;

import java.util.EnumMap;
import java.util.Map;

/**
 * ConnectionState enum for {@link Connectable}.
 */

public enum ConnectionState {
    /**
     * The connectable is disconnected.
     */
    DISCONNECTED,

    /**
     * Problem while connecting, disconnecting or in a connection, which can't be resolved here.
     */
    CANTCONNECT,

    /**
     * Currently trying to connect.
     */
    CONNECTING,

    /**
     * Successfully connected.
     */
    CONNECTED,

    /**
     * Problem in the connection; trying to reconnect.
     */
    RECONNECTING,

    /**
     * Currently trying to disconnect.
     */
    DISCONNECTING;

    /**
     * Maps the lower-ordinal state of a pair to a map from the higher-ordinal state to the merged
     * result.
     */
    private static final MergeMap mergeMap = new MergeMap(ConnectionState.class);

    private static class MergeMap extends EnumMap<ConnectionState, Map<ConnectionState, ConnectionState>> {
        public MergeMap(final Class<ConnectionState> keyType) {
            super(keyType);
        }
    }

    private static class MergeEntry {
        final ConnectionState a, b, merged;

        public MergeEntry(final ConnectionState a, final ConnectionState b, final ConnectionState merged) {
            this.a = a;
            this.b = b;
            this.merged = merged;
        }
    }

    private static void addMergeEntry(final MergeMap map, final ConnectionState a, final ConnectionState b,
            final ConnectionState merged) {
        // Ordering the pair by ordinal makes (a, b) and (b, a) land in the same slot, so each pair
        // needs to be entered only once.
        final ConnectionState state1 = a.ordinal() < b.ordinal() ? a : b,
                state2 = a.ordinal() < b.ordinal() ? b : a;
        Map<ConnectionState, ConnectionState> map2 = map.get(state1);
        if (null == map2) {
            map2 = new EnumMap<ConnectionState, ConnectionState>(ConnectionState.class);
            map.put(state1, map2);
        }
        map2.put(state2, merged);
    }

    private static ConnectionState getMergeEntry(final MergeMap map, final ConnectionState a,
            final ConnectionState b) {
        final ConnectionState state1 = a.ordinal() < b.ordinal() ? a : b,
                state2 = a.ordinal() < b.ordinal() ? b : a;
        final Map<ConnectionState, ConnectionState> map2 = map.get(state1);
        if (null == map2) {
            // With no entry for the pair, such as a state paired with itself, a is returned
            // unchanged.
            return a;
        }
        final ConnectionState merged = map2.get(state2);
        if (null == merged) {
            return a;
        }
        return merged;
    }

    static {
        // All fifteen distinct pairs of the six states are entered, so getMergeEntry finds an
        // entry for every pair of different states.
        addMergeEntry(mergeMap, DISCONNECTED, CANTCONNECT, CANTCONNECT);
        addMergeEntry(mergeMap, DISCONNECTED, CONNECTING, CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, CONNECTED, CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, RECONNECTING, CONNECTING);
        addMergeEntry(mergeMap, DISCONNECTED, DISCONNECTING, DISCONNECTING);

        addMergeEntry(mergeMap, CANTCONNECT, CONNECTING, CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT, CONNECTED, CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT, RECONNECTING, CANTCONNECT);
        addMergeEntry(mergeMap, CANTCONNECT, DISCONNECTING, DISCONNECTING);

        addMergeEntry(mergeMap, CONNECTING, CONNECTED, CONNECTING);
        addMergeEntry(mergeMap, CONNECTING, RECONNECTING, CONNECTING);
        addMergeEntry(mergeMap, CONNECTING, DISCONNECTING, DISCONNECTING);

        addMergeEntry(mergeMap, CONNECTED, RECONNECTING, RECONNECTING);
        addMergeEntry(mergeMap, CONNECTED, DISCONNECTING, DISCONNECTING);

        addMergeEntry(mergeMap, RECONNECTING, DISCONNECTING, DISCONNECTING);
    }

    /**
     * merges states pairwise according to the merge table.
     * 
     * @param states
     *            states to be merged.
     * @return the merged state.
     */
    public static ConnectionState merge(final ConnectionState... states) {
        // Starting from null makes an empty argument list return null; a state equal to the result
        // so far is skipped, and any other is combined with it. Example: merge(CONNECTED,
        // DISCONNECTED, CONNECTED) gives CONNECTING after the second state, and CONNECTING paired
        // with CONNECTED stays CONNECTING.
        ConnectionState merged = null;
        for (final ConnectionState state : states) {
            if (state == merged) {
                continue;
            }
            if (null == merged) {
                merged = state;
                continue;
            }
            merged = getMergeEntry(mergeMap, state, merged);
        }
        return merged;
    }
}
