/*
 * Contract for an endpoint that connects and disconnects, reports its ConnectionState and notifies
 * registered listeners.
 */
package com.j3d.comm.connection;

public interface Connectable {
    public void connect();
    public void disconnect();
    public ConnectionState getConnectionState();
    public String getConnectionStateString();
    public boolean isConnected();
    public void addConnectionListener(ConnectionListener cl);
    public void removeConnectionListener(ConnectionListener cl);
}
