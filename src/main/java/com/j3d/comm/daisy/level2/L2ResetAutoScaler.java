/*
 * Builds the reset auto scaler packet: the header carries its id, and one port byte follows at
 * offset 1, which the constructor clears to zero.
 */
package com.j3d.comm.daisy.level2;

public class L2ResetAutoScaler extends L2Packet {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_RESET_AUTO_SCALER };
	private static boolean registered = registerIds(hids, L2ResetAutoScaler.class);
	
	private static final int POS_FIRST_REGISTER_ADDRESS = 1;
	
	private static final int POS_PORT_NUMBER    = 1;
	
    public L2ResetAutoScaler() {
        super();
		setId(L2HeaderId.HI_RESET_AUTO_SCALER);
		setPortMask((byte)0);
    }
    
    /**
     * Writes the same offset-1 byte that getPortNumber reads back.
     */
    public final void setPortMask(Byte value) { set(POS_PORT_NUMBER,value); }
    public final int getPortNumber() { return get(POS_PORT_NUMBER); }
}
