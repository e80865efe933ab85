/*
 * Builds the command-port pipeline for a device's manager command set, wired the same way as the
 * calibration handler. There are two differences: the TCP port comes straight from the
 * descriptor's tcpPort field, and the value map is the descriptor's own map rather than a new one.
 * Because of this, the known-command defaults are put into the descriptor's map, and the
 * communicator works on that same map. The constructor runs init only for a non-null descriptor.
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
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.io.impl.J3DIOTcp;

import java.util.concurrent.PriorityBlockingQueue;

public class CmdPortHandlerIntelleManager extends CmdPortHandlerIntelle<CmdPortKnownCmdKeysIntelleManager> {

	public CmdPortHandlerIntelleManager(
			NotifyingHashMap.NotificationType noficationType,
			CmdPortDeviceDescriptor descriptor) {
		super(noficationType, descriptor);
		if(descriptor!=null) init(descriptor);
	}
	
	@Override
	protected final void init(CmdPortDeviceDescriptor descriptor) {
		// The descriptor's tcpPort field is used here, with no fallback port.
		J3DIOTcp tmpComm = new J3DIOTcp(
				descriptor.getIpAddress(),
				descriptor.tcpPort);

		CmdPortConfigConnector connConf = new CmdPortConfigConnector();
		connConf.comm = tmpComm;
		connector = new CmdPortConnector(connConf);
		
		//construct pool which holds all known commands
		cmdPool = CmdPortKnownCmdKeysIntelleManager.getInstance();
		// The single queue is shared by the transmitter and the communicator below.
		cmdQ =  new PriorityBlockingQueue<>();
		cmdGenerator = new CmdPortCmdGenerator();

		CmdPortConfigTransmitter transmitterConf = new CmdPortConfigTransmitter();
		transmitterConf.cmdQ = cmdQ;
		transmitterConf.cmdGenerator = cmdGenerator;
		transmitter = new CmdPortTransmitter(transmitterConf);
		
		//use value map of the descriptor
		valueMap = descriptor.getValueMap();
		
		//prime value map with defaults
		for(CmdPortCmdKey c : cmdPool.getKnownCmds())
			valueMap.put(c.key(), c.getDefaultVal());
		
		// By this point every known command key has had its default put into the descriptor's map,
		// replacing any value the descriptor held for that key.
		parser = new CmdPortParserIntelle();
		CmdPortConfigCommunicator connectConf = new CmdPortConfigCommunicator();
		connectConf.cmdq = cmdQ;
		connectConf.connector = connector;
		connectConf.parser = parser;
		connectConf.valueMap = valueMap;
		connectConf.watchMap = watchMap;
		// The communicator is handed the descriptor's map itself, so whatever it stores there is
		// visible through the descriptor.
		communicator =  new CmdPortCommunicator(connectConf);

	}
	
	/**
	 * Returns the pool with its concrete manager type.
	 */
	@Override
	public CmdPortKnownCmdKeysIntelleManager getCmdPool() {
		return cmdPool;
	}

	
}
