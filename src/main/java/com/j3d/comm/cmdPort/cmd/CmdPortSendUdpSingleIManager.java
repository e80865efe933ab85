package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortDeviceDescriptorMode;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.defs.IntellePort;

/**
 * A iManager-specific implementation of CmdPortSendUdpSingle
 * 
 */
public final class CmdPortSendUdpSingleIManager extends CmdPortSendUdpSingle{


	/**
	 * Transmits to the intelleManager-port the Globallock-param with the 'lock'-value
	 */
	public static void sendLockGloballockCmd(CmdPortDeviceDescriptor descriptor){
		// Each helper sends a Set command in the form of a key, one space, and a value to the
		// manager port of the given device.
		sendSetCmd(CmdPortKnownCmdKeysIntelleManager.Globallock.key().concat(" ".concat("lock")), IntellePort.Manager.port(), descriptor);
	}

	
	
	/**
	 * Transmits to the intelleManager-port the Globallock-param with the 'release'-value
	 */
	public static void sendReleaseGloballockCmd(CmdPortDeviceDescriptor descriptor){
		sendSetCmd(CmdPortKnownCmdKeysIntelleManager.Globallock.key().concat(" ".concat("release")), IntellePort.Manager.port(), descriptor);
	}
	
	
	
	
	/**
	 * Transmits to the intelleManager-port the ManagerMode-param with the 'cal'-value to activate the cal-mode of the iManager
	 */
	public static void sendSetModeToCalCmd(CmdPortDeviceDescriptor descriptor){
		// The mode value comes from the enum constant name in lower case, for example Cal gives
		// "cal".
		sendSetCmd(
			CmdPortKnownCmdKeysIntelleManager.ManagerMode.key().concat(" ".concat(CmdPortDeviceDescriptorMode.Cal.name().toLowerCase())),
			IntellePort.Manager.port(),
			descriptor
		);
	}

	
	
	/**
	 * Transmits to the intelleManager-port the ManagerMode-param with the 'idle'-value to activate the idle-mode of the iManager
	 */	
	public static void sendSetModeToIdleCmd(CmdPortDeviceDescriptor descriptor){
		sendSetCmd(
			CmdPortKnownCmdKeysIntelleManager.ManagerMode.key().concat(" ".concat(CmdPortDeviceDescriptorMode.Idle.name().toLowerCase())),
			IntellePort.Manager.port(),
			descriptor
		);
	}
	
	

	/**
	 * Transmits to the intelleManager-port the ManagerMode-param with the 'matte'-value to activate the matte-mode of the iManager
	 */
	public static void sendSetModeToMatteCmd(CmdPortDeviceDescriptor descriptor){
		sendSetCmd(
			CmdPortKnownCmdKeysIntelleManager.ManagerMode.key().concat(" ".concat(CmdPortDeviceDescriptorMode.Matte.name().toLowerCase())),
			IntellePort.Manager.port(),
			descriptor
		);
	}
	
	
	
	/**
	 * Transmits to the intelleManager-port the IntelleCalTriggerViewFinderUiStart-param with the 'matte'-value
	 */
	public static void sendStartViewFinderUiCmd(CmdPortDeviceDescriptor descriptor){
		// This sends the lowercase Matte mode name as the value of the view-finder start key.
		sendSetCmd(
			CmdPortKnownCmdKeysIntelleManager.IntelleCalTriggerViewFinderUiStart.key().concat(" ".concat(CmdPortDeviceDescriptorMode.Matte.name().toLowerCase())),
			IntellePort.Manager.port(),
			descriptor
		);
	}

}
