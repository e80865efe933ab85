package com.j3d.comm.daisy.level2;

/** 
 * Daisy Level 2 Firmware Update bootstrap init packet.
 *
 * <p>
 * <strong>Header Byte</strong> HI_FWU_BSTRAP_INIT (particular maintenance/FWU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box only addressed directly<br/>
 * </p>
 */
public final class L2FWUBstrapInitPacket extends L2FWUPacket
{
	/**
	 * Only HI_FWU_BSTRAP_INIT is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_FWU_BSTRAP_INIT };
	private static boolean registered = L2FWUBstrapInitPacket.registerIds(L2FWUBstrapInitPacket.hids, L2FWUBstrapInitPacket.class);
	
    /**
     * The total length is a 16-bit value taking bytes 3 and 4, which is why the start page is at
     * 3+2 = 5.
     */
    protected static final int POS_TOTAL_LENGTH = 3; // 3rd header byte
    /**
     * The start page is a single byte at position 5.
     */
    protected static final int POS_RCC_START_PAGE = POS_TOTAL_LENGTH+2; // 5th header byte
    
    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2FWUBstrapInitPacket()
	{
		// Length and start page are not set here and must be filled in by the caller.
		setId(L2HeaderId.HI_FWU_BSTRAP_INIT);
	}

	/** Get total length of update bootstrap data block */
	public int getTotalLength()		{	return get16(POS_TOTAL_LENGTH); }
	/** Set total length of update bootstrap data block */
	public void setTotalLength(int val)	{ set16(POS_TOTAL_LENGTH,val); }
	
	/** Get start flash page at which RCC update data will be written into */
	public int getRccStartPage()		{	return get(POS_RCC_START_PAGE); }
	/** Set start flash page at which RCC update data will be written into */
	public void setRccStartPage(int val)	{ set(POS_RCC_START_PAGE,val); }
}
