/*
 * Base class for command ports: it holds the collaborators that a subclass creates in init,
 * serializes sending, and tears down watches on quit. Every send overload locks the same private
 * monitor before calling the transmitter, so transmits from different threads never overlap. quit
 * asks the device to delete each watch and waits up to about five seconds for the watch map to
 * empty. It then clears the map and stops the communicator, connector and transmitter, in that
 * order.
 */
package com.j3d.comm.cmdPort;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.connection.CmdPortAbstract;
import com.j3d.comm.cmdPort.connection.CmdPortTransmitter;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeys;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdGen;
import com.j3d.comm.cmdPort.interfaces.CmdPortConfig;
import com.j3d.comm.cmdPort.interfaces.CmdPortParser;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.cmdPort.maps.CmdPortWatchMapSynced;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.comm.exceptions.UnsupportedTypeException;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.interfaces.Shutdown2;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A generic and reusable implementation of a command port. Sending is synchronized.
 */
public abstract class CmdPortHandler<
        O extends CmdPortAbstract<? extends CmdPortConfig>,
        N extends CmdPortAbstract<? extends CmdPortConfig>,
        D extends CmdPortKnownCmdKeys,
        C extends CmdPortCmdGen,
        P extends CmdPortParser<? extends CmdPortCmdType>> implements Shutdown2<IOException> {
    
    /**
     * Private, so only the send methods here can take this lock.
     */
    private final Object sendLock = new Object(); 
    
    protected final NotifyingHashMap.NotificationType noficationType;
    protected CmdPortDeviceDescriptor descriptor;
    
    /**
     * These collaborators are null until a subclass's init assigns them.
     */
    protected PriorityBlockingQueue<CmdPortOrder> cmdQ;    
    protected C cmdGenerator;
    protected CmdPortTransmitter transmitter;    
    protected N communicator;
    protected O connector;                
    protected D cmdPool;
    protected P parser;
    protected CmdPortUpdateMapSynced valueMap;
    
    /**
     * Always uses PropertyChange notification, whatever notification type was passed to the
     * constructor.
     */
    protected final CmdPortWatchMapSynced watchMap = new CmdPortWatchMapSynced(NotifyingHashMap.NotificationType.PropertyChange);

    public CmdPortHandler(NotifyingHashMap.NotificationType noficationType, CmdPortDeviceDescriptor descriptor) {
        this.noficationType = noficationType;
        this.descriptor = descriptor;
    }            
    
    protected abstract void init(CmdPortDeviceDescriptor descriptor);        
    
    public abstract void start();
    public abstract String getTarget();
    public abstract InetAddress getTargetAddress();
    public abstract int getPort();
    public abstract D getCmdPool();        
    
    @Override
    public String toString() {
        // Built from getTarget and getPort, so it needs the subclass's connector to be in place.
        return "Connected to: ".concat(getTarget()).concat(" @ port:").concat(getPortString());
    }
        
    /**
     * Watch deletion happens only while the connector reports connected. The wait, the clear and
     * the three quit calls run either way.
     */
    private void closeCommunication() throws IOException {
        List<String> removes = new ArrayList<String>();
        if (connector.isConnected()) {
            // The watch map is locked while its keys are iterated. Other code synchronizing on the
            // map waits until every delete has been sent.
            synchronized (watchMap) {
                for (String key: watchMap.keySet()) {
                    try {
                        // Sends a WatchDelete with an empty command string, passing the watch's
                        // stored entry as the parameter.
                        transmitter.transmit(CmdPortCmdType.WatchDelete, "", watchMap.get(key));
                    } catch (UnsupportedCmdTypeException ex) {
                        // watches that cannot be deleted remotely are dropped locally
                        removes.add(key);
                    }
                }
            }
            // Removals are applied after the loop, so the key set is not changed while it is being
            // iterated.
            for (String key: removes) {
                watchMap.remove(key);
            }
        }
        // Polls every 50 ms while count runs from 100 down to 0. That is at most 101 sleeps, about
        // 5.05 s, and the loop leaves early once the map is empty.
        int count = 100;
        try {
            while (count>=0 && !watchMap.isEmpty()) {
                Thread.sleep(50);
                count--;
            }        
        }
        catch (InterruptedException ex) {        
        }
        finally {                        
            // Clearing in finally drops any watches still listed, whether the wait finished, timed
            // out or was interrupted.
            watchMap.clear();
        }
        
        communicator.quit();
        connector.quit();
        transmitter.quit();
    }
    
    public void addCommunicatorPropListener(PropertyChangeListener pcl) {
        communicator.addPropertyChangeListener(pcl);
    }
    
    public void addCommunicatorPropListener(String propName, PropertyChangeListener pcl) {
        communicator.addPropertyChangeListener(propName, pcl);
    }
    
    public void removeCommunicatorPropListener(PropertyChangeListener pcl) {
        communicator.removePropertyChangeListener(pcl);
    }
    
    public void removeCommunicatorPropListener(String propName, PropertyChangeListener pcl) {
        communicator.removePropertyChangeListener(propName, pcl);
    }
        
    /**
     * Every send overload takes sendLock, so a transmit started by one thread completes before
     * another thread's transmit begins.
     */
    public void send(String cmd) {
        synchronized (sendLock) {
            transmitter.transmit(cmd);
        }        
    }
    
    public void send(CmdPortCmdType cmdType, String cmd, String param) throws UnsupportedCmdTypeException {        
        synchronized (sendLock) {
            transmitter.transmit(cmdType, cmd, param);
        }        
    }
    
    public void send(CmdPortCmdType cmdType, String cmd, String[] params) throws UnsupportedCmdTypeException {        
        synchronized (sendLock) {
            transmitter.transmit(cmdType, cmd, params);
        }        
    }
    
    public void send(CmdPortCmdType cmdType, String cmd, Object param) throws UnsupportedCmdTypeException, UnsupportedTypeException {        
        synchronized (sendLock) {
            transmitter.transmit(cmdType, cmd, param);
        }                
    }
    
    public void send(CmdPortCmdType cmdType, String cmd, Object[] params) throws UnsupportedCmdTypeException, UnsupportedTypeException {        
        synchronized (sendLock) {
            transmitter.transmit(cmdType, cmd, params);
        }              
    }      

    @Override
    public void quit() throws IOException {
        closeCommunication();
    }    
    
    public String getPortString() {
        return String.valueOf(getPort());
    }

    public CmdPortUpdateMapSynced getValueMap() {
        return valueMap;
    }            
    
    public CmdPortWatchMapSynced getWatchMap() {
        return watchMap;
    }

    public CmdPortDeviceDescriptor getDescriptor() {
        return descriptor;
    }            
    
    /**
     * Both connection checks ask the communicator, not the connector.
     */
    public boolean isConnected() {
        return communicator.isConnected();
    }
    
    public ConnectionState getConnectionState() {
        return communicator.getConnectionState();
    }
     
}
