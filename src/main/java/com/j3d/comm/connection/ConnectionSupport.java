package com.j3d.comm.connection;

import java.util.LinkedList;
import java.util.List;

/**
 * Connection helper class providing connection state and connection listener logic
 */
public class ConnectionSupport {
    /**
     * All access to this list is synchronized on the list itself.
     */
    private final List<ConnectionListener> connectionListeners = new LinkedList<ConnectionListener>();
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private final Connectable source;

    public ConnectionSupport(Connectable source) {
        this.source = source;
        
    }

    public ConnectionState getState() {
        return connectionState;
    }
    
    /**
     * Listeners are only notified on an actual change; setting the same state twice is silent.
     */
    public void setState(ConnectionState cs) {
        if (connectionState != cs) {
            // Every transition is logged to standard error with the source and the old and new
            // states.
            System.err.println(source + ": " + connectionState + " -> " + cs);
            connectionState = cs;
            
            // notify the observers thread-safely
            synchronized(connectionListeners) {
                for(ConnectionListener cl : connectionListeners) {
                    // Listeners run on the caller's thread while the list lock is held, so a
                    // listener that adds or removes listeners from another thread will block until
                    // this loop ends.
                    cl.connectionStateChanged(source, cs);
                }
            }
        }
    }

    public boolean isConnected() {
        return (connectionState == ConnectionState.CONNECTED);
    }

    /**
     * Method that listeners might use to register themselves for {@link ConnectionState} changes.
     *
     * @param connectionListener reference to a ConnectionListener to attach
     * @see ConnectionListener
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
      synchronized(connectionListeners) {
        connectionListeners.add(connectionListener);
      }
    }

    /**
     * Method that listeners might use to unregister themselves for {@link ConnectionState} changes.
     *
     * @param connectionListener reference to a ConnectionListener to detach
     * @see ConnectionListener
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
      synchronized(connectionListeners) {
        connectionListeners.remove(connectionListener);
      }
    }
}
