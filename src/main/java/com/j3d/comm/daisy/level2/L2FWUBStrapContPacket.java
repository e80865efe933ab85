package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Firmware Update bootstrap continue packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_FWU_BSTRAP_CONT (particular maintenance/FWU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box only addressed directly<br/>
 * </p>
 * 
 */
public final class L2FWUBStrapContPacket extends L2FWUPacket
{
	/**
	 * Only HI_FWU_BSTRAP_CONT is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_FWU_BSTRAP_CONT };
	private static boolean registered = L2FWUBStrapContPacket.registerIds(L2FWUBStrapContPacket.hids, L2FWUBStrapContPacket.class);
	
    /**
     * The block length at byte 3 gives how many bytes follow from byte 4 in this packet.
     */
    protected static final int POS_BLOCK_LENGTH = 3; // payload size in current packet (byte)
    /**
     * Payload offsets given to setPayloadByte are relative to byte 4, and the bound is not checked
     * here.
     */
    protected static final int POS_PAYLOAD_START = POS_BLOCK_LENGTH+1; // first payload byte of current packet
    
    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2FWUBStrapContPacket()
	{
		// Block length and payload are not set here and must be filled in by the caller.
		setId(L2HeaderId.HI_FWU_BSTRAP_CONT);
	}

	/** Get current block length */
	public int getBlockLength()	{ return get(POS_BLOCK_LENGTH); }
	/** Set current block length */
	public void setBlockLength(int val)	{ set(POS_BLOCK_LENGTH, val); }
	
	/** Set payload byte */
	public void setPayloadByte(int offset, int aByte)	{ set(POS_PAYLOAD_START+offset, aByte); }
}
