package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 Parameter Get packets.
 * <p>
 *
 * Each requested register address takes one byte after the common parameter packet header.
 * CONST_* constants are defined in the L2ParamPacket base class.
 *
 */
public final class L2ParamGetPacket extends L2ParamPacket {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_PGET };
	/**
	 * Static initialisation registers this class for HI_PGET, so the field must stay even though
	 * it is never read.
	 */
	private static boolean registered = registerIds(hids, L2ParamGetPacket.class);
	
	/**
	 * Register addresses start right after the number-of-parameters byte, at offset 3.
	 */
	private static final int POS_FIRST_REGISTER_ADDRESS = POS_LAST + 1;
	
    public L2ParamGetPacket() {
        super();
		setId(L2HeaderId.HI_PGET);
    }
    
    public int getAddress(int pos) { return get(POS_FIRST_REGISTER_ADDRESS+pos); }
    public void setAddress(int pos, int val) { set(POS_FIRST_REGISTER_ADDRESS+pos,val); }
    /**
     * Returns the last valid address index; with size 5 this gives 1.
     */
    public int maxIndex() { return size() - POS_FIRST_REGISTER_ADDRESS - 1; }
	
}
