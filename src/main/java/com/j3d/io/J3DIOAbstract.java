/*
 * Defines the shared contract for byte-stream connections: subclasses implement connect,
 * disconnect and the raw send, recv, available and skip operations. This class keeps the
 * connection state, a timeout and a reentrant lock. State changes go through setState, which
 * notifies listeners of the "state" property. The whole-array send and recv forward to their
 * offset and length variants. No method here takes the lock, so callers that share an instance
 * pair lock() and unlock() themselves.
 */
package com.j3d.io;

import com.j3d.comm.connection.ConnectionState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class J3DIOAbstract {

    public static final String PROP_STATE = "state";
    private static final int DEFAULT_TIMEOUT = 0;
    protected ConnectionState state = ConnectionState.DISCONNECTED;
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final Lock lock = new ReentrantLock();
    protected int timeout;

    public J3DIOAbstract() {
        this(DEFAULT_TIMEOUT);
    }

    public J3DIOAbstract(int timeout) {
        setTimeout(timeout);
    }

    public abstract String getConnectionInfo();

    public ConnectionState getState() {
        return state;
    }

    protected void setState(ConnectionState state) {
        // Equal states are filtered out here, so repeating setState(CONNECTED) fires no event.
        if (this.state != state) {
            ConnectionState old = this.state;
            this.state = state;
            pcs.firePropertyChange(PROP_STATE, old, state);
        }
    }

    public final int getTimeout() {
        return timeout;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public abstract void connect() throws IOException;

    public abstract void disconnect() throws IOException;

    public boolean isConnected() {
        return this.state == ConnectionState.CONNECTED;
    }

    public abstract int available() throws IOException;

    public abstract void skip(int count) throws IOException;

    public abstract void send(int data) throws IOException;

    public void send(byte data[]) throws IOException {
        send(data, 0, data.length);
    }

    public abstract void send(byte data[], int offset, int length) throws IOException;

    public abstract int recv() throws IOException;

    public int recv(byte data[]) throws IOException {
        return recv(data, 0, data.length);
    }

    public abstract int recv(byte data[], int offset, int length) throws IOException;

    /**
     * Listeners are bound to PROP_STATE only, so they hear connection state changes and nothing
     * else.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(PROP_STATE, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(PROP_STATE, listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return pcs.getPropertyChangeListeners(PROP_STATE);
    }

    public boolean hasListeners() {
        return pcs.hasListeners(PROP_STATE);
    }

    /**
     * The lock is reentrant: a thread that holds it may call lock() again but must call unlock()
     * as many times, and unlock() from a thread that does not hold it throws
     * IllegalMonitorStateException.
     */
    public boolean lock() {
        lock.lock();
        return true;
    }

    public boolean unlock() {
        lock.unlock();
        return true;
    }
}
