/*
 * Public fields carrying everything CmdPortCommunicator reads in init: the outgoing order queue,
 * the reply parser, the value and watch maps, and the connector. There, only null fields are
 * filled from it, and adopting the connector is what creates the threads.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

import com.j3d.comm.cmdPort.connection.CmdPortConnector;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortConfig;
import com.j3d.comm.cmdPort.interfaces.CmdPortParser;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.cmdPort.maps.CmdPortWatchMapSynced;

import java.util.concurrent.PriorityBlockingQueue;

public class CmdPortConfigCommunicator extends CmdPortConfigAbstract implements CmdPortConfig<CmdPortConfigCommunicator> {

    public PriorityBlockingQueue<CmdPortOrder> cmdq;
    public CmdPortParser<CmdPortCmdType> parser;
    public CmdPortUpdateMapSynced valueMap;
    public CmdPortWatchMapSynced watchMap;
    public CmdPortConnector connector;
}
