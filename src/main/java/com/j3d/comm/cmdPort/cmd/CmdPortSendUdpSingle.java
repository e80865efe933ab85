package com.j3d.comm.cmdPort.cmd;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * A helper-class to send a udp-telegramm over the network
 * to a cmdPort-device
 * 
 */
public abstract class CmdPortSendUdpSingle{


	/**
	 * Sends a CmdPort-command to the given destPort and device
	 */
	public static void sendCmd(String cmd, int destPort, CmdPortDeviceDescriptor descriptor){
		// Any failure, including a null descriptor address, is only logged, so the caller never
		// learns whether the send failed.
		try{
			final byte[] sendbuf = Utils.toByteArray(cmd);
			final DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, descriptor.ip, destPort);
			// Port 0 binds an ephemeral local port; broadcast is enabled so that broadcast
			// destination addresses are allowed.
			final DatagramSocket socket = new DatagramSocket(0);
			socket.setBroadcast(true);
		    // The timeout only affects receive, and this method never receives.
		    socket.setSoTimeout(1000); // one second timeout
			socket.send(sendpacket);
			socket.disconnect(); // reset the socket-state
			socket.close();
		}
		catch(Throwable t) {
			System.err.println(
				"Exception in CmdPortSendUdpSingle.transmitToManager: "+
				"param: "+cmd+" "+
				"@"+descriptor.getIpAddress()
			);
		}
	}


	
	/**
	 * Transmits a String as set-command to the given destPort at the given descriptor 
	 */
	public static void sendSetCmd(String cmd, int destPort, CmdPortDeviceDescriptor descriptor){
		// Wraps the text as a Set command before sending it; only its cmd string is sent and the
		// priority is dropped.
		sendCmd(CmdPortCmdGenerator.createDefaultCmd(CmdPortCmdType.Set, cmd).cmd, destPort, descriptor);
	}


}
