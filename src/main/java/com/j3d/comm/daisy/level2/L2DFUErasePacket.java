package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Data Flash Update populate / erase packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_DFU_ERASE (particular maintenance/DFU
 * packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box only (via maintenance mode)
 * </p>
 */
public final class L2DFUErasePacket extends L2DFUPacket
{
	/**
	 * Only HI_DFU_ERASE is registered; this packet carries just the header and the inherited
	 * sequence number.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_DFU_ERASE };
	private static boolean registered = L2DFUErasePacket.registerIds(L2DFUErasePacket.hids, L2DFUErasePacket.class);
	
    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2DFUErasePacket()
	{
		// It has no fields of its own beyond the header and sequence number.
		setId(L2HeaderId.HI_DFU_ERASE);
	}
}
