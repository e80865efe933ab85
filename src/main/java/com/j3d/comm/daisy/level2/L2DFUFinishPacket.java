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
     * The 16-bit checksum sits at bytes 2 and 3, after the sequence number, high byte first.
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
	public void setCRC16(int chksum)	{ set16(POS_CRC16, chksum); }
	/** Get checksum */
	public int getCRC16()				{ return get16(POS_CRC16); }

}
