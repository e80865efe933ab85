/*
 * Builds the command-port pipeline for a device's calibration command set. The pipeline has a TCP
 * connector, a priority command queue, a transmitter that reads from that queue, a new value map
 * filled with each known command's default, and a communicator that joins the queue, connector,
 * parser, value map and watch map. The TCP port comes from the descriptor's value map under the
 * Cal port key, with the fixed Cal port as the fallback. The constructor runs init only when the
 * descriptor is non-null, so a null descriptor leaves every field set here unassigned by this
 * class.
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
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.defs.IntellePort;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.io.impl.J3DIOTcp;

import java.util.concurrent.PriorityBlockingQueue;

public class CmdPortHandlerIntelleCal extends CmdPortHandlerIntelle<CmdPortKnownCmdKeysIntelleCal> {

	public CmdPortHandlerIntelleCal(
			NotifyingHashMap.NotificationType noficationType,
			CmdPortDeviceDescriptor descriptor) {
		super(noficationType, descriptor);
		// init runs after the superclass constructor, so noficationType and watchMap are read from
		// the superclass when building the map and communicator below.
		if(descriptor!=null) init(descriptor);
	}
	
	@Override
	protected final void init(CmdPortDeviceDescriptor descriptor) {
		// getIntegerVal returns the stored Cal port entry if present, otherwise
		// IntellePort.Cal.port().
		J3DIOTcp tmpComm = new J3DIOTcp(
				descriptor.getIpAddress(),
				descriptor.getValueMap().getIntegerVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key(), IntellePort.Cal.port()));

		CmdPortConfigConnector connConf = new CmdPortConfigConnector();
		connConf.comm = tmpComm;
		connector = new CmdPortConnector(connConf);
		
		//construct pool which holds all known commands
		cmdPool = CmdPortKnownCmdKeysIntelleCal.getInstance();
		// This one queue object is handed to both the transmitter and the communicator, so they
		// share it.
		cmdQ =  new PriorityBlockingQueue<>();
		cmdGenerator = new CmdPortCmdGenerator();

		CmdPortConfigTransmitter transmitterConf = new CmdPortConfigTransmitter();
		transmitterConf.cmdQ = cmdQ;
		transmitterConf.cmdGenerator = cmdGenerator;
		transmitter = new CmdPortTransmitter(transmitterConf);

		// A separate map is made per handler, using this handler's notification type, rather than
		// the descriptor's own map.
		valueMap = new CmdPortUpdateMapSynced(this.noficationType);
			
		//prime value map with defaults
		for(CmdPortCmdKey c : cmdPool.getKnownCmds())
			valueMap.put(c.key(), c.getDefaultVal());
		
		// The communicator is built last because its config needs the queue, connector, parser and
		// primed value map created above; watchMap is not assigned in this method.
		parser = new CmdPortParserIntelle();
		CmdPortConfigCommunicator connectConf = new CmdPortConfigCommunicator();
		connectConf.cmdq = cmdQ;
		connectConf.connector = connector;
		connectConf.parser = parser;
		connectConf.valueMap = valueMap;
		connectConf.watchMap = watchMap;
		communicator =  new CmdPortCommunicator(connectConf);

	}
	
	@Override
	public CmdPortKnownCmdKeysIntelleCal getCmdPool() {
		return cmdPool;
	}

	
}
