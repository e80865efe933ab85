/*
 * Builds a calibration-system command port that talks over TCP, wiring the connector, transmitter,
 * parser and communicator around one shared priority queue and one value map. The constructor
 * passes the descriptor to the base class and calls init only when a descriptor is given. With a
 * null descriptor, every collaborator field stays unset until init runs.
 */
package com.j3d.comm.cmdPort;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigCommunicator;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigConnector;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigTransmitter;
import com.j3d.comm.cmdPort.connection.CmdPortCommunicator;
import com.j3d.comm.cmdPort.connection.CmdPortConnector;
import com.j3d.comm.cmdPort.connection.CmdPortTransmitter;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.io.impl.J3DIOTcp;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * The implementation of the calibration system specfic port
 */
public class CmdPortHandlerIntelleCal extends CmdPortHandlerIntelle<CmdPortKnownCmdKeysIntelleCal> {

    public CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType noficationType,
            CmdPortDeviceDescriptor descriptor) {
        super(noficationType, descriptor);

        if (descriptor != null) {
            init(descriptor);
        }
    }

    @Override
    protected final void init(CmdPortDeviceDescriptor descriptor) {

        // The TCP endpoint takes the descriptor's IP address and tcpPort, and reaches the
        // connector only through its config object.
        J3DIOTcp tmpComm = new J3DIOTcp(descriptor.getIpAddress(), descriptor.tcpPort);

        CmdPortConfigConnector connConf = new CmdPortConfigConnector();
        connConf.comm = tmpComm;
        connector = new CmdPortConnector(connConf);

        cmdPool = CmdPortKnownCmdKeysIntelleCal.getInstance();

        // The transmitter config and the communicator config both receive this same queue
        // instance, so orders placed in it are visible to both.
        this.cmdQ = new PriorityBlockingQueue<CmdPortOrder>();
        this.cmdGenerator = new CmdPortCmdGenerator();

        CmdPortConfigTransmitter transmitterConf = new CmdPortConfigTransmitter();
        transmitterConf.cmdQ = this.cmdQ;
        transmitterConf.cmdGenerator = this.cmdGenerator;
        transmitter = new CmdPortTransmitter(transmitterConf);
        
        // Seeds the value map with the default of every known command key, so each key has an
        // entry before the communicator is built.
        valueMap = new CmdPortUpdateMapSynced(noficationType);
        for (CmdPortCmdKey c : cmdPool.getKnownCmds()) {
            valueMap.put(c.key(), c.getDefaultVal());
        }

        /*
         * Create Parser and Communicator
         */
        this.parser = new CmdPortParserIntelle();

        // The communicator gets the queue, connector, parser, value map and the base class's watch
        // map, so it must be created last. Building it earlier would give it null references for
        // the fields not yet assigned.
        CmdPortConfigCommunicator connectConf = new CmdPortConfigCommunicator();
        connectConf.cmdq = this.cmdQ;
        connectConf.connector = this.connector;
        connectConf.parser = this.parser;
        connectConf.valueMap = this.valueMap;
        connectConf.watchMap = this.watchMap;
        this.communicator = new CmdPortCommunicator(connectConf);


    }

    @Override
    public CmdPortKnownCmdKeysIntelleCal getCmdPool() {
        // Returns the singleton set in init, or null if init never ran.
        return cmdPool;
    }
}
