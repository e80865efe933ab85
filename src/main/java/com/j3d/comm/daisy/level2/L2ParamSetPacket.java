package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 Parameter Set and SetGet packets.
 * <p>
 *
 * This packet sets one or more parameters in one command,
 * optionally requesting a response at the same time.
 * Each parameter takes 3 bytes: address, value high byte, value low byte.
 *
 * Additional notes regarding current page use: see {@link L2ParamPacket the L2ParamPacket Javadoc}.
 *
 */
public final class L2ParamSetPacket extends L2ParamPacket {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_PSET, L2HeaderId.HI_PSET_PGET };
	/**
	 * One class handles both Set and Set-and-Get headers.
	 */
	private static boolean registered = registerIds(hids, L2ParamSetPacket.class);
	
	/**
	 * Entries are 3 bytes from offset 3, so entry 2 starts at 9.
	 */
	private static final int POS_FIRST_REGISTER_ADDRESS = POS_LAST + 1;
	
	/**
	 * default is a "Set & Request" */
    public L2ParamSetPacket() {
    	// Defaults to asking for a response along with the set.
    	this(true);
    }
	
    /**
	 * @param setAndRespond: "Set & Request" or "Set" only
	 * */
    public L2ParamSetPacket(boolean setAndRespond) {
        // The header id must be set after the base constructor, which the flag call does.
        super();
        // The header byte alone tells Set from Set-and-Get; nothing else in the packet changes.
        setRequestResponseFlag(setAndRespond);
    }
    
    /**
	 * @param reg: index of the parameter in this packet
	 * */
    public int getAddress(int reg) { return get(POS_FIRST_REGISTER_ADDRESS+reg*3); }
    /**
	 * @param reg: index of the parameter in this packet
	 * */
    public int getValue(int reg) { return (get(POS_FIRST_REGISTER_ADDRESS+reg*3+1)<<8) + get(POS_FIRST_REGISTER_ADDRESS+reg*3+2); }
    
    /**
	 * @param reg: index of the parameter in this packet
	 * @param regNo: a register address (in the board's available register space)
	 * */
    public void setAddress(int reg, int regNo) { set(POS_FIRST_REGISTER_ADDRESS+reg*3,regNo); }
    /**
	 * @param reg: index of the parameter in this packet
	 * @param val: a register's value
	 * */
    public void setValue(int reg, int val) // highbyte at p+1, low at p+2
	{
		set(POS_FIRST_REGISTER_ADDRESS+reg*3+1,(val >> 8) & 0x00FF);
		set(POS_FIRST_REGISTER_ADDRESS+reg*3+2,val & 0x00FF);
	}
	
    /** total number of parameters */
    public int maxIndex() { return (size() - POS_FIRST_REGISTER_ADDRESS + 1)/3; }
	
    /**
     * Set header to simply Set or to Set and Request simultaneously.
	 */
	public void setRequestResponseFlag(boolean requestResponseOnReceipt) {
		// The header id is overwritten, so this can be called again to switch mode.
		if (requestResponseOnReceipt)
			setId(L2HeaderId.HI_PSET_PGET);
		else
			setId(L2HeaderId.HI_PSET);
	}
	
}
