package com.j3d.comm.connection;

/**
 * ConnectionListener is notified by a {@link Connectable} whenever the connection state has changed.
 */
public interface ConnectionListener {

    /**
     * Notifies the listener, that the connection state has changed.
     * 
     * @param sender
     *            the sender, which is the {@link Connectable} changing its state.
     * @param connectionState
     *            the new {@link ConnectionState}
     */
    public void connectionStateChanged(Connectable sender, ConnectionState connectionState);
}
