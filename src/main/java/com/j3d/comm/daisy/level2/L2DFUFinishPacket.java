package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Data Flash Update finish packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_DFU_FINISH (particular maintenance/DFU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box only (via maintenance mode)
 * </p>
 */
public class L2DFUFinishPacket extends L2DFUPacket
{
	/**
	 * Only HI_DFU_FINISH is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_DFU_FINISH };
	private static boolean registered = L2DFUFinishPacket.registerIds(L2DFUFinishPacket.hids, L2DFUFinishPacket.class);
	
    /**
     * The checksum sits at byte 2, after the sequence number, and is accessed with plain set and
     * get.
     */
    protected static final int POS_CRC16 = POS_LAST+1;
    
    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2DFUFinishPacket()
	{
		// The CRC field is not set here and must be filled in by the caller.
		setId(L2HeaderId.HI_DFU_FINISH);
	}
	
	/** Set checksum */
	public void setCRC16(int chksum)	{ set(POS_CRC16, chksum); }
	/** Get checksum */
	public int getCRC16()				{ return get(POS_CRC16); }

}
