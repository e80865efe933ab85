package com.j3d.comm.daisy.level2;

import com.j3d.comm.daisy.level1.L1Packet;

/**
 * A level-2 packet interpreter.
 * Contains an interface to the class that is supposed to be receiving incoming packets
 * from L1. 
 */
public interface L2Interpreter {

	/**
	 * Called when a new L1packet is received.
	 *
	 * @param incomingLPacket the new packet
	 */
	public void incomingPacket(L1Packet incomingLPacket);
}
