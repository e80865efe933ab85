package com.j3d.comm.daisy.level2;

import com.j3d.comm.daisy.level1.DaisyAddress;

/**
 * L2 Firmware Upgrade Packet
 *
 */
public abstract class L2FWUPacket extends L2Packet {

	/** The position in the payload where the address to update is stored */
	protected final static int POS_PACKED_ADDRESS_TO_UPDATE = (L2Packet.POS_LAST + 1);
	/** The position in the payload where the sequence number is stored */
	protected final static int POS_SEQUENCE_NUMBER = (L2FWUPacket.POS_PACKED_ADDRESS_TO_UPDATE+ 1);
	/** Marks the last field of this packet. */
	protected final static int POS_LAST = POS_SEQUENCE_NUMBER;

	/**
	 * Get the address this firmware upgrade packet is going to update.
	 *
	 * @return the global address the update will take place at.
 	 */
	public int getGlobalAddressToUpdate() {
		// The packed address keeps the global part in the high nibble; a byte of 0x35 gives global
		// 3.
		return (get(POS_PACKED_ADDRESS_TO_UPDATE) >> 4) & 0xF;
	}

	/**
	 * Get the address this firmware upgrade packet is going to update.
	 *
	 * @return the local address the update will take place at.
 	 */
	public int getLocalAddressToUpdate() {
		// The low nibble of the packed byte is the local address; 0x35 gives local 5.
		return get(POS_PACKED_ADDRESS_TO_UPDATE) & 0xF;
	}
	
	/**
	 * Set the address this firmware upgrade will be sent to.
	 *
	 * @param address the address to receive the update.
 	 */
	public void setAddressToUpdate(DaisyAddress address) {
		set(POS_PACKED_ADDRESS_TO_UPDATE, address.getPacked());
	}

	/**
	 * Get the sequence number associated with this packet for fragment flow control.
	 *
	 * @return a sequence number.
 	 */
	public int getSequenceNumber() {
		// Subclasses place their own fields from POS_LAST + 1, which is right after this byte.
		return get(POS_SEQUENCE_NUMBER);
	}

	/**
	 * Set the new sequence number for the associated fragment
	 *
	 * @param val new sequence number
 	 */
	public void setSequenceNumber(int val) {
		set(POS_SEQUENCE_NUMBER, val);
	}

}
