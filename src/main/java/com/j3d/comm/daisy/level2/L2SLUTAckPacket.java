/*
 * Wraps the SLUT acknowledge packet. After the sequence number inherited from L2SLUTPacket comes
 * one flags byte, and toString prints the flags after the shared LUT prefix.
 */
package com.j3d.comm.daisy.level2;

/**
 * L2 SLUT acknowledge packet.  See {@link L2SLUTPacket}
 * <p>
 *
 */
public final class L2SLUTAckPacket extends L2SLUTPacket {
	
	private static final L2HeaderId[] hids = { L2HeaderId.HI_LUTACK };
	private static boolean registered = registerIds(hids, L2SLUTAckPacket.class);
	
	/**
	 * The flags sit at offset 2, right after the sequence number byte.
	 */
	protected static final int POS_FLAGS        = POS_SEQUENCE_NUMBER + 1;
	
	public L2SLUTAckPacket() {
		super();
		setId(L2HeaderId.HI_LUTACK);
	}
	
	public int getFlags()
	{ return get(POS_FLAGS); }
	
	public void setFlags(int flags)
	{ set(POS_FLAGS,flags); }
	
    public String toString() {
		return getPrefix()+"ack   {"+getFlags()+'}';
    }
	
}
