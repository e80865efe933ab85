package com.j3d.comm.daisy.level2;

/**
 * Default L2 Firmware Upgrade Enter Leave Packet
 * This packet is always a broadcast packet and addressed to all addresses.
 *
 */
public final class L2FWUEnterLeavePacket extends L2FWUPacket {

	/**
	 * The single header ID this class registers with identify().
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_FWU_ENTERLEAVE
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2FWUEnterLeavePacket.class);

	/** The position in the payload where the update type is stored */
	protected final static int POS_UPDATE_TYPE	= (L2FWUPacket.POS_LAST + 1);


	/**
	 * Construct a default empty packet. All fields will be zero.
   	 */
	public L2FWUEnterLeavePacket() {
		super();
		// Stamps the ID byte so identify() maps the bytes back to this class.
		setId(L2HeaderId.HI_FWU_ENTERLEAVE);
	}
	
	/**
	 * Set the update type.
	 *
	 * @param kind the new update type.
 	 */
	public void setUpdateType(FWUUpdateKind kind) {
		set(POS_UPDATE_TYPE,kind.getInteger());
	}

	/**
	 * Get the update type currently in use.
	 *
	 * @return the update type.
	 */
	public FWUUpdateKind getUpdateType() {
		// The raw byte is turned back into a kind, so a value set by another sender may map to
		// whatever fromInt gives for an unknown code.
		return FWUUpdateKind.fromInt(get(POS_UPDATE_TYPE));
	}

}
