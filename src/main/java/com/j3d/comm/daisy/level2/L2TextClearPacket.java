package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 Text Clear packet.
 * <p>
 *
 * The packet id is set to L2HeaderId.HI_TXT_CLEAR.
 */
public class L2TextClearPacket extends L2Packet {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_TXT_CLEAR };
	/**
	 * Static initialisation registers this class for HI_TXT_CLEAR.
	 */
	private static boolean registered = registerIds(hids, L2TextClearPacket.class);
	
	/**
	 * An unused byte at offset 1, kept to match the text display layout.
	 */
	protected static final int POS_SPARE   = 1;
	
	public L2TextClearPacket() {
	    super();
		setId(L2HeaderId.HI_TXT_CLEAR);
	}
}
