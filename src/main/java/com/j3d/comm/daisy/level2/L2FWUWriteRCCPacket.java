package com.j3d.comm.daisy.level2;

/**
 * L2 Firmware Upgrade Write RCC Packet
 *
 */
public final class L2FWUWriteRCCPacket extends L2FWUPacket {

	/**
	 * The single header ID this class registers with identify().
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_FWU_RCC_WRITE
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2FWUWriteRCCPacket.class);

	/** The position in the payload where the start address is stored */
	protected final static int POS_START_ADDRESS	= (L2FWUPacket.POS_LAST + 1);
	/** The position in the payload where the block length is stored */
	protected final static int POS_BLOCK_LENGTH	= (L2FWUWriteRCCPacket.POS_START_ADDRESS+2);
	/** The position in the packet where the payload starts. */
	protected final static int POS_PAYLOAD_START = (L2FWUWriteRCCPacket.POS_BLOCK_LENGTH+2);
	/** Marks the last field of this packet. */
	public final static int POS_LAST = POS_BLOCK_LENGTH + 1;

	/**
	 * Construct a default empty packet. All fields will be zero.
   	 */
	public L2FWUWriteRCCPacket() {
		super();
		// Stamps the ID byte so identify() maps the bytes back to this class.
		setId(L2HeaderId.HI_FWU_RCC_WRITE);
	}

	/**
	 * Get the current start address.
	 *
	 * @return a zero based offset into an RCC page.
 	 */
	public int getStartAddress() {
		// Two bytes at the first position after the shared fields; the block length follows two
		// bytes later.
		return get16(POS_START_ADDRESS);
	}

	/**
	 * Set the new start address (zero based offset into the RCC page).
	 *
	 * @param val new address
 	 */
	public void setStartAddress(int val) {
		// Writes two bytes, so offsets above 0xFFFF cannot be stored.
		set16(POS_START_ADDRESS, val);
	}

	/**
	 * Get the block length (number of valid bytes in the packet).
	 *
	 * @return the number of bytes stored in the packet starting at POS_PAYLOAD_START
 	 */
	public int getBlockLength() {
		// Read as two bytes; the payload starts right after them.
		return get16(POS_BLOCK_LENGTH);
	}

	/**
	 * Set the block length (number of valid bytes in the packet).
	 *
	 * @param val the new number of bytes stored in the packet starting at POS_PAYLOAD_START
 	 */
	public void setBlockLength(int val) {
		// Gives the count of payload bytes, and should match the bytes written through
		// setPayloadByte.
		set16(POS_BLOCK_LENGTH, val);
	}

	/**
	 * Set the value of a byte in the packet payload.
	 *
	 * @param offset zero based offset into the this packet. The actual array will be positioned at offset+POS_PAYLOAD_START.
	 * @param aByte the byte to store in the offset position
 	 */
	public void setPayloadByte(int offset, int aByte) {
		set(POS_PAYLOAD_START+offset, aByte);
	}

}
