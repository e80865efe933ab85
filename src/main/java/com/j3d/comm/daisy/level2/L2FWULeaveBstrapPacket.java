package com.j3d.comm.daisy.level2;

/**
 * L2 Firmware Upgrade Leave Bootstrap Packet
 *
 */
public final class L2FWULeaveBstrapPacket extends L2FWUPacket {

	/**
	 * Registered with identify(); this packet carries only the shared address and sequence fields.
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_FWU_LEAVE_BSTRAP
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2FWULeaveBstrapPacket.class);

	/**
	 * Construct a default empty packet. All fields will be zero.
   	 */
	public L2FWULeaveBstrapPacket() {
		super();
		// The ID byte alone tells this packet apart from the other firmware upgrade packets.
		setId(L2HeaderId.HI_FWU_LEAVE_BSTRAP);
	}

}
