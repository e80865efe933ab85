package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Data Flash Update Enter/Leave packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_DFU_ENTERLEAVE (particular maintenance/DFU
 * packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box only (via maintenance mode)
 * </p>
 */
public final class L2DFUEnterLeavePacket extends L2DFUPacket
{
    /**
     * Only HI_DFU_ENTERLEAVE is registered for this class.
     */
    private static final L2HeaderId[] hids = { L2HeaderId.HI_DFU_ENTERLEAVE };
	private static boolean registered = L2DFUEnterLeavePacket.registerIds(L2DFUEnterLeavePacket.hids, L2DFUEnterLeavePacket.class);
	
    /**
     * The mode byte is at 2, and the 32-bit total size starts at byte 3.
     */
    protected static final int POS_MODE = POS_LAST+1;
    protected static final int POS_TOTAL_SIZE = POS_MODE+1;

    /**
     * Mode values name the pool being updated: 1 for user data, 2 for vendor firmware.
     */
    public static final int CONST_MODE_USERDATA = 1;
    public static final int CONST_MODE_VENDOR_FW = 2;

    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2DFUEnterLeavePacket()
	{
		// Mode and size are not set here and must be filled in by the caller.
		setId(L2HeaderId.HI_DFU_ENTERLEAVE);
	}
	
	/**
	 * Set Daisy pool ID
	 * 
	 * @param mode  pool ID
	 * @see CONST_MODE_USERDATA, CONST_MODE_VENDOR_FW
	 */
	public void setMode(int mode)			{ set(POS_MODE, mode); }

	/**
	 * Get Daisy pool ID
	 * 
	 * @return pool ID
	 */
	public int getMode()					{ return get(POS_MODE); }

	/**
	 * Set total data flash size (in bytes) occupied by whole pool
	 * 
	 * @param size  total size of pool
	 */
	public void setTotalSize(int size)		{ set32(POS_TOTAL_SIZE, size); }
	
	/**
	 * Get total data flash size (in bytes) occupied by whole pool
	 * 
	 * @return total size of pool
	 */
	public int getTotalSize()				{ return get32(POS_TOTAL_SIZE); }
	
}
