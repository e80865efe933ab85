package com.j3d.comm.connection;

/**
 * Interface for connections that can be connected, disconnected and observed.
 * 
 * @see ConnectionState
 */
public interface Connectable {
    /**
     * if possible, instantiate connection.
     */
    public void connect();

    /**
     * disconnect.
     */
    public void disconnect();

    /**
     * @return current connection-state.
     * @see ConnectionState
     */
    public ConnectionState getConnectionState();

    /**
     * @param listener
     *            {@link ConnectionListener}
     */
    public void addConnectionListener(ConnectionListener listener);

    /**
     * @param listener
     *            {@link ConnectionListener}
     */
    public void removeConnectionListener(ConnectionListener listener);
}
