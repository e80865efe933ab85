/*
 * Turns command requests into orders and adds them to a priority queue shared through the config.
 * Each transmit overload builds an order, either directly from a raw command string or through the
 * configured command generator by command type. Orders are queued only until quit() has been
 * called; after that, requests are dropped silently. The String and Object paths use the same type
 * mapping except for the binport commands.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigTransmitter;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdGen;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.comm.exceptions.UnsupportedTypeException;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CmdPortTransmitter implements Shutdown
{
	private final PriorityBlockingQueue<CmdPortOrder> cmdQ;
	private final CmdPortCmdGen                           cmdGenerator;
	/**
	 * Set once by quit(); from then on every transmit call returns without queueing.
	 */
	private final AtomicBoolean                        quitting = new AtomicBoolean(false);

	public CmdPortTransmitter(CmdPortConfigTransmitter config)
	{
		cmdQ         = config.cmdQ;
		cmdGenerator = config.cmdGenerator;
	}

	/**
	 * Maps a command type to the generator call for String values; param is the single value, and
	 * params the list form used only by CreateServicetypeList.
	 */
	private CmdPortOrder createOrder
	(
			CmdPortCmdType cmdType, 
			String         cmdKey,
			String         param, 
			String[]       params
	)	throws UnsupportedCmdTypeException
	{
		switch (cmdType)
		{
			case Set: 
				return cmdGenerator.createSetCmd(cmdKey, param);
			case Get:
				return cmdGenerator.createGetCmd(cmdKey);
			// For the binport commands this String form passes param, while the Object overload
			// passes cmdKey.
			case GetBinport:
				return cmdGenerator.createGetBinportCmd(param);
			case GetBinportFile:
				return cmdGenerator.createGetBinportFileCmd(param);
			case PutBinportFile:
				return cmdGenerator.createPutBinportFileCmd(param);
			case WatchAddParam:
				return cmdGenerator.createAddWatchParamCmd(cmdKey);
			case WatchAddTrigger:
				return cmdGenerator.createAddWatchTriggerCmd(cmdKey);
			case WatchAddUpload:
				return cmdGenerator.createAddWatchUploadCmd(cmdKey);
			case WatchDelete:
				return cmdGenerator.createDelWatchCmd(param);
			case DoTrigger:
				return cmdGenerator.createDoTriggerCmd(cmdKey);
			case GetServicetypeList: 
				return cmdGenerator.createGetServicetypeListCmd();
			case CreateServicetypeList:
				return cmdGenerator.createServicetypeListCmd(params);
			// Any remaining type whose name begins with lock, in any letter case, becomes a lock
			// command; all others throw.
			default:
				if (cmdType.name().toLowerCase().startsWith("lock"))
					return cmdGenerator.createLockCmd(cmdType, cmdKey);
				throw new UnsupportedCmdTypeException
					("Detected unsupported command type: " + cmdType.name() + "\ncmd: " + cmdType.cmd());
		}
	}

	/**
	 * Same mapping for non-String values, with UnsupportedTypeException added to the declared
	 * failures.
	 */
	private CmdPortOrder createOrder
	(
			CmdPortCmdType cmdType, 
			String         cmdKey,
			Object         param, 
			Object[]       params
	)	throws UnsupportedCmdTypeException, 
				UnsupportedTypeException
	{
		switch (cmdType)
		{
			case Set: 
				return cmdGenerator.createSetCmd(cmdKey, param);
			case Get:
				return cmdGenerator.createGetCmd(cmdKey);
			case GetBinport:
				return cmdGenerator.createGetBinportCmd(cmdKey);
			case GetBinportFile:
				return cmdGenerator.createGetBinportFileCmd(cmdKey);
			case PutBinportFile:
				return cmdGenerator.createPutBinportFileCmd(cmdKey);
			case WatchAddParam:
				return cmdGenerator.createAddWatchParamCmd(cmdKey);
			case WatchAddTrigger:
				return cmdGenerator.createAddWatchTriggerCmd(cmdKey);
			case WatchAddUpload:
				return cmdGenerator.createAddWatchUploadCmd(cmdKey);
			case WatchDelete:
				return cmdGenerator.createDelWatchCmd(param);
			case DoTrigger:
				return cmdGenerator.createDoTriggerCmd(cmdKey);
			case GetServicetypeList: 
				return cmdGenerator.createGetServicetypeListCmd();
			case CreateServicetypeList:
				return cmdGenerator.createServicetypeListCmd(params);
			default:
				if (cmdType.name().toLowerCase().startsWith("lock"))
					return cmdGenerator.createLockCmd(cmdType, cmdKey);
				throw new UnsupportedCmdTypeException
					("Detected unsupported command type: " + cmdType.name() + "\ncmd: " + cmdType.cmd());
		}
	}

	// transmit a raw command; its priority is taken from the command type
	public void transmit(String cmd)
	{
		if (quitting.get())
			return;

		CmdPortOrder tmp = new CmdPortOrder();
		tmp.cmd = cmd;
		// The priority comes from the type found for the command text, so a raw command is ordered
		// like its typed form.
		CmdPortCmdType type = CmdPortCmdType.getCmdTypeFromCmd(cmd);
		tmp.prio = type.prio();
		if (tmp != null)
			cmdQ.add(tmp);
	}

	public void transmit
	(
			CmdPortCmdType cmdType, 
			String         cmdKey, 
			String         param
	)	throws UnsupportedCmdTypeException
	{
		if (quitting.get())
			return;

		// Wrapping param as a one-element array lets CreateServicetypeList take a single value.
		CmdPortOrder tmp = createOrder(cmdType, cmdKey, param, new String[] {param});
		if (tmp != null)
			cmdQ.add(tmp);
	}

	public void transmit
	(
			CmdPortCmdType cmdType, 
			String         cmdKey, 
			Object         param
	)	throws UnsupportedCmdTypeException, 
				UnsupportedTypeException
	{
		if (quitting.get())
			return;

		CmdPortOrder tmp = createOrder(cmdType, cmdKey, param, new Object[] {param});
		if (tmp != null)
			cmdQ.add(tmp);
	}

	public void transmit
	(
			CmdPortCmdType cmdType, 
			String         cmdKey, 
			String[]       params	
	)	throws UnsupportedCmdTypeException
	{
		if (quitting.get())
			return;

		// params goes in twice: converted by toStringList as param, and as the array for
		// CreateServicetypeList.
		CmdPortOrder tmp = createOrder(cmdType, cmdKey, CmdPortCmdGenerator.toStringList(params), params);
		if (tmp != null)
			cmdQ.add(tmp);
	}

	public void transmit
	(
			CmdPortCmdType cmdType, 
			String         cmdKey, 
			Object[]       params	
	)	throws UnsupportedCmdTypeException, 
				UnsupportedTypeException
	{
		if (quitting.get())
			return;

		// As above, with convertParamListToStringList building the param value from the objects.
		CmdPortOrder tmp = createOrder(cmdType, cmdKey, CmdPortCmdGenerator.convertParamListToStringList(params), params);
		if (tmp != null)
			cmdQ.add(tmp);
	}

	@Override
	public void quit()
	{
		// compareAndSet makes repeated calls harmless; nothing resets the flag.
		quitting.compareAndSet(false, true);
	}
}
