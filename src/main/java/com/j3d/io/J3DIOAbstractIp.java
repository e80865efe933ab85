/*
 * Adds a network target and port to the base connection and keeps the host name and the resolved
 * InetAddress in step, because setting either one fills in the other. connectTo stores an endpoint
 * and then calls the subclass's connect. Every constructor goes through initialize, which picks
 * the setter by the runtime type of the address.
 */
package com.j3d.io;

import com.j3d.comm.connection.ConnectionState;

import java.io.IOException;
import java.net.InetAddress;

public abstract class J3DIOAbstractIp extends J3DIOAbstract {

    /**
     * Marks that no port was given; the subclasses' connect refuses to run while port equals it.
     */
    protected final int NO_PORT = -1;
    protected String target;
    protected InetAddress targetAddress;
    protected int port;

    public J3DIOAbstractIp() {
        initialize(null, NO_PORT);
    }

    public J3DIOAbstractIp(String target, int port) {
        initialize(target, port);
    }

    public J3DIOAbstractIp(InetAddress targetAddress, int port) {
        initialize(targetAddress, port);
    }

    public void connectTo(String target, int port) throws IOException {
        setTarget(target);
        setPort(port);
        connect();
    }

    public void connectTo(InetAddress targetAddress, int port) throws IOException {
        setTargetAddress(targetAddress);
        setPort(port);
        connect();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
        // Resolution runs at once; on failure target keeps the given string and targetAddress
        // becomes null.
        try {
            this.targetAddress = InetAddress.getByName(this.target);
        } catch (Exception e) {
            this.targetAddress = null;
            System.err.println("Could not resolve target address!");
        }
    }

    public InetAddress getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(InetAddress targetAddress) {
        this.targetAddress = targetAddress;
        // targetAddress must be non-null here, and getHostName may perform a reverse lookup.
        this.target = this.targetAddress.getHostName();
    }

    private void initialize(Object address, int port) {
        if (address instanceof String) {
            setTarget((String) address);
        } else if (address instanceof InetAddress) {
            setTargetAddress((InetAddress) address);
        } else {
            target = null;
            targetAddress = null;
        }
        setPort(port);
        // A new object already starts DISCONNECTED, so this call fires no event.
        setState(ConnectionState.DISCONNECTED);
    }
}
