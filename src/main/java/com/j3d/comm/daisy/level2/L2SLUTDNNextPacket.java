package com.j3d.comm.daisy.level2;

/**
 * L2 SLUT request-next-packet packet.  See {@link L2SLUTPacket} 
 * <p>
 *
 */
public final class L2SLUTDNNextPacket extends L2SLUTPacket {
	
	/**
	 * Registers this class for download next requests.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_LUTDNNEXT };
	private static boolean registered = registerIds(hids, L2SLUTDNNextPacket.class);
	
	/** maximum number of data bytes requested.  Note: not size of packet...*/
	protected static final int POS_MAX_BYTES    = POS_SEQUENCE_NUMBER + 1;
	
	public L2SLUTDNNextPacket() {
        super();
		// Asks for 0x20, that is 32, data bytes unless changed.
		setMaxBytes(0x20);
		// The id is set after the byte count; the two do not depend on each other.
		setId(L2HeaderId.HI_LUTDNNEXT);
	}
	
	public int getMaxBytes()
	{ return get(POS_MAX_BYTES); }
	
	public void setMaxBytes(int maxBytes)
	{ set(POS_MAX_BYTES,maxBytes); }
	
    public String toString() {
		return getPrefix()+"next  {"+getMaxBytes()+'}';
    }
	
}
