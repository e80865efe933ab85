/*
 * Abstract base for command-port parts that listen to property changes and can be shut down. It
 * holds the transmitter and receiver thread references, the shared disconnecting flag and a
 * PropertyChangeSupport for its own listeners. Subclasses supply setup, thread naming, config
 * access and connection state, while listener management and event firing live here.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.helpers.CmdPortThreadAbstract;
import com.j3d.comm.cmdPort.interfaces.CmdPortConfig;
import com.j3d.comm.cmdPort.interfaces.CmdPortRunnable;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CmdPortAbstract<C extends CmdPortConfig> implements PropertyChangeListener, Shutdown {

    /* Composition */
    protected final PropertyChangeSupport propSupp = new PropertyChangeSupport(this);

    /* Aggregations */
    protected CmdPortThreadAbstract outputT;
    protected CmdPortThreadAbstract inputT;

    /* Flags */
    protected final AtomicBoolean lock = new AtomicBoolean(false);
    /**
     * CmdPortCommunicator sets this when shutdown begins and clears it on restart; its run loops
     * and pause waits check it to stop.
     */
    protected final AtomicBoolean disconnecting = new AtomicBoolean(false);

    protected abstract void init(C config);

    protected abstract void initComm();

    protected abstract void initThreads();

    protected abstract String createThreadName(Class<? extends CmdPortRunnable> runnableType);

    protected abstract void setConfig(C config);

    protected abstract C getConfig();

    public abstract boolean isConnected();

    public abstract ConnectionState getConnectionState();

    protected void firePropChange(final String propName, final Object oldVal, final Object newVal) {
        // Synchronous: listeners run on the caller's thread before this returns.
        propSupp.firePropertyChange(propName, oldVal, newVal);
    }

    /**
     * Each event gets a new thread, so the caller never waits for listeners, and two events fired
     * back to back may reach listeners in either order.
     */
    protected void firePropChangeInThread(final String propName, final Object oldVal, final Object newVal) {
        Thread fire = new Thread(new Runnable() {
            @Override
            public void run() {
                // PropertyChangeSupport drops the event when the old and new values are equal and
                // not null.
                propSupp.firePropertyChange(propName, oldVal, newVal);
            }
        }, "ComPortConnector_PropChange");
        fire.start();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propSupp.addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String propName, PropertyChangeListener l) {
        propSupp.addPropertyChangeListener(propName, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propSupp.removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String propName, PropertyChangeListener l) {
        propSupp.removePropertyChangeListener(propName, l);
    }

    public void removePropertyChangeListeners() {
        // The returned array also holds listeners registered per property name, wrapped as proxies
        // that the remove call unwraps, so both kinds are removed.
        for (PropertyChangeListener pcl : propSupp.getPropertyChangeListeners()) {
            propSupp.removePropertyChangeListener(pcl);
        }
    }
}
