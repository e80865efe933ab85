/*
 * Config that pairs a command generator with a priority queue of CmdPortOrder, the element type
 * CmdPortCommunicator's transmitter takes from.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdGen;
import com.j3d.comm.cmdPort.interfaces.CmdPortConfig;

import java.util.concurrent.PriorityBlockingQueue;

public class CmdPortConfigTransmitter extends CmdPortConfigAbstract implements CmdPortConfig<CmdPortConfigTransmitter> {
    public CmdPortCmdGen cmdGenerator;
    public PriorityBlockingQueue<CmdPortOrder> cmdQ;
}
