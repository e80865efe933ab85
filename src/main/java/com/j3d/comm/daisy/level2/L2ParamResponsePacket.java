package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 Parameter Response packets.
 * <p>
 *
 * Each parameter takes 3 bytes: address, value high byte, value low byte.
 * CONST_* constants are defined in the L2ParamPacket base class.
 *
 */
public final class L2ParamResponsePacket extends L2ParamPacket {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_PRESPONSE };
	/**
	 * Static initialisation registers this class for HI_PRESPONSE.
	 */
	private static boolean registered = registerIds(hids, L2ParamResponsePacket.class);
	
	/**
	 * Parameter p starts at 3 + 3p: address, then high and low value bytes.
	 */
	private static final int POS_FIRST_REGISTER_ADDRESS = POS_LAST + 1;
	
    public L2ParamResponsePacket() {
        super();
		// Sets the header byte so a fresh packet is a response.
		setId(L2HeaderId.HI_PRESPONSE);
    }
	
	/**
	 * param #p: response pkt p parameter's address.
	 */
    public int getAddress(int p)
	{ return get(POS_FIRST_REGISTER_ADDRESS + p * 3); }
	/**
	 * param #p: response pkt p parameter's value.
	 */
    public int getValue(int p)
	{ return (get(POS_FIRST_REGISTER_ADDRESS + p * 3 + 1)<<8) + get(POS_FIRST_REGISTER_ADDRESS + p * 3 + 2); }

    /**
     * Parameter 1 writes its address at offset 6.
     */
    public void setAddress(int p, int val)
	{ set(POS_FIRST_REGISTER_ADDRESS + p * 3, val); }
    /**
     * 0x1234 stores 0x12 then 0x34; bits above 16 are dropped.
     */
    public void setValue(int p, int val) // highbyte at p+1, low at p+2
	{
		set(POS_FIRST_REGISTER_ADDRESS + p * 3 + 1, (val >> 8) & 0x00FF);
		set(POS_FIRST_REGISTER_ADDRESS + p * 3 + 2, val & 0x00FF);
	}
}
