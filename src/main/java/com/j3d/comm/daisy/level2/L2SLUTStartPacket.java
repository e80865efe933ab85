/*
 * Wraps the SLUT start packet for both directions: this one class is registered for both the down
 * and the up start ids, and a LUT number byte follows the sequence number.
 */
package com.j3d.comm.daisy.level2;

/**
 * L2 SLUT start packet.  See {@link L2SLUTPacket}
 * <p>
 *
 */
public final class L2SLUTStartPacket extends L2SLUTPacket {
	
	private static final L2HeaderId[] hids = { L2HeaderId.HI_LUTDNSTART, L2HeaderId.HI_LUTUPSTART };
	private static boolean registered = registerIds(hids, L2SLUTStartPacket.class);
	
	protected static final int POS_LUT_NUMBER   = POS_SEQUENCE_NUMBER+1;
	
	public L2SLUTStartPacket() {
        super();
		// Defaults to the down id. Only that exact id makes toString print down; any other id
		// prints up.
		setId(L2HeaderId.HI_LUTDNSTART);
	}
	
	public int getLUTNumber()
	{ return get(POS_LUT_NUMBER); }
	
	public void setLUTNumber(int lutNumber)
	{ set(POS_LUT_NUMBER,lutNumber); }
	
    public String toString() {
		if (getId()==L2HeaderId.HI_LUTDNSTART)
			return getPrefix()+"down  {"+getLUTNumber()+"}";
		else
			return getPrefix()+"up    {"+getLUTNumber()+"}";
    }	
}
