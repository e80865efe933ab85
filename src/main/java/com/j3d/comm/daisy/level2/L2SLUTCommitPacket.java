/*
 * Wraps the SLUT commit packet. It carries one checksum byte after the inherited sequence number,
 * and toString shows the checksum after the shared LUT prefix.
 */
package com.j3d.comm.daisy.level2;

/**
 * L2 SLUT commit packet.  See {@link L2SLUTPacket}
 * <p>
 *
 */
public final class L2SLUTCommitPacket extends L2SLUTPacket {
	
	private static final L2HeaderId[] hids = { L2HeaderId.HI_LUTUPCOMMIT };
	private static boolean registered = registerIds(hids, L2SLUTCommitPacket.class);
	
	/**
	 * The checksum sits at offset 2, because the sequence number holds offset 1.
	 */
	protected static final int POS_CHECKSUM    = POS_SEQUENCE_NUMBER + 1;
	
	public L2SLUTCommitPacket() {
		super();
		setId(L2HeaderId.HI_LUTUPCOMMIT);
	}
	
	public int getChecksum()
	{ return get(POS_CHECKSUM); }
	
	public void setChecksum(int cs)
	{ set(POS_CHECKSUM,cs); }
	
    public String toString() {
		return getPrefix()+"commit{"+getChecksum()+'}';
    }
	
}
