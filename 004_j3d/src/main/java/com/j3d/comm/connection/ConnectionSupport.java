/*
 * Keeps the current state of one Connectable, starting at DISCONNECTED, and tells registered
 * listeners whenever setState changes it; the listener list is guarded by its own lock.
 */
package com.j3d.comm.connection;

import java.util.LinkedList;
import java.util.List;

public class ConnectionSupport {
    private final List<ConnectionListener> connectionListeners = new LinkedList<ConnectionListener>();

    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    private final Connectable source;

    public ConnectionSupport(final Connectable parent) {
        source = parent;
    }

    public ConnectionState getState() {
        return connectionState;
    }

    public void setState(final ConnectionState state) {
        // Setting the same state again does nothing; a real change is logged to stderr and passed
        // to each listener in registration order while the list lock is held.
        if (connectionState != state) {
            System.err.println(source + ": " + connectionState + " -> " + state);
            connectionState = state;
            synchronized (connectionListeners) {
                for (final ConnectionListener cl : connectionListeners) {
                    cl.connectionStateChanged(source, state);
                }
            }
        }
    }

    public void addConnectionListener(final ConnectionListener listener) {
        synchronized (connectionListeners) {
            // A listener added twice is notified twice; remove takes away one occurrence.
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(final ConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.remove(listener);

        }
    }
}
