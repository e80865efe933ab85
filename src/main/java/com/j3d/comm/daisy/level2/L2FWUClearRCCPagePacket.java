package com.j3d.comm.daisy.level2;

/**
 * Default L2 Firmware Upgrade Clear RCC Page Packet
 *
 * This packet is always a broadcast packet and addressed to all addresses.
 * This is a hint that the page indicated will be written into.
 *
 */
public final class L2FWUClearRCCPagePacket extends L2FWUPacket {

	/**
	 * Header IDs handed to registerIds; identify() builds this class when the first byte of an
	 * incoming array matches one of them.
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_FWU_RCC_CLEAR_PAGE
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2FWUClearRCCPagePacket.class);

	/** The position in the payload where the page number is stored */
	protected final static int POS_PAGE_NUMBER	= (L2FWUPacket.POS_LAST + 1);
	

	/**
	 * Construct a default empty packet. All fields will be empty.
   	 */
	public L2FWUClearRCCPagePacket() {
		super();
		// The ID byte must be written after super() so a new packet is recognised as a clear-page
		// packet when identified again.
		setId(L2HeaderId.HI_FWU_RCC_CLEAR_PAGE);
	}

	/**
	 * Get the current page number.
	 *
	 * @return the current value.
	 */
	public int getPageNumber() {
		// One byte follows the address and sequence fields, so page numbers above one byte are not
		// kept.
		return get(POS_PAGE_NUMBER);
	}

	/**
	 * Set the new page number
	 *
	 * @param val new value.
	 */
	public void setPageNumber(int val) {
		set(POS_PAGE_NUMBER, val);
	}

}
