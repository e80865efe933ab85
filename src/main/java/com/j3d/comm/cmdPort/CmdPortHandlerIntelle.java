/*
 * Fixes the collaborator types to the Intelle connector, communicator, generator and parser. It
 * routes start and the target, address and port queries to the connector. The command pool type is
 * left to subclasses.
 */
package com.j3d.comm.cmdPort;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.connection.CmdPortCommunicator;
import com.j3d.comm.cmdPort.connection.CmdPortConnector;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.generics.utils.NotifyingHashMap;

import java.net.InetAddress;

/**
 * A generic implementation for an Intelle CMD Port
 *
 * @param <D> the specific type of the cmd pool 
 */
public abstract class CmdPortHandlerIntelle<D extends CmdPortKnownCmdKeysIntelle>
        extends CmdPortHandler<CmdPortConnector, CmdPortCommunicator, D, CmdPortCmdGenerator, CmdPortParserIntelle> {

    public CmdPortHandlerIntelle(NotifyingHashMap.NotificationType noficationType, CmdPortDeviceDescriptor descriptor) {
        super(noficationType, descriptor);
    }       
    
    @Override
    public final void start() {        
        // start only asks the connector to connect, so init must have assigned the connector
        // first.
        connector.connect();
    }
    
        
    @Override    
    public String getTarget() {
        return connector.getTarget();
    }
    
    @Override
    public InetAddress getTargetAddress() {
        return connector.getTargetAddress();
    }
    
    @Override
    public int getPort() {
        return connector.getPort();
    }    
    
}
