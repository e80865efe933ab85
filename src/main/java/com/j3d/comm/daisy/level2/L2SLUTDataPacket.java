package com.j3d.comm.daisy.level2;

/**
 * L2 SLUT data packet.  See {@link L2SLUTPacket}
 * <p>
 *
 */
public final class L2SLUTDataPacket extends L2SLUTPacket {
	
	/**
	 * One class serves both download and upload data.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_LUTDNDATA, L2HeaderId.HI_LUTUPDATA };
	private static boolean registered = registerIds(hids, L2SLUTDataPacket.class);
	
	/** length of "data" content */
	protected static final int POS_DATA_LENGTH  = POS_SEQUENCE_NUMBER + 1;
	/** first byte of the data[] payload */
	protected static final int POS_FIRST_DATA_BYTE = POS_DATA_LENGTH + 1;
	
	
	/**
	 * The constructor sets the HI_LUTDNDATA id, one of the ids registered here.
	 */
	public L2SLUTDataPacket() {
        super();
		setId(L2HeaderId.HI_LUTDNDATA);
	}
	
	/**
	 * The length byte at offset 2 limits data to 255 bytes.
	 */
	public int getDataLength()
	{ return get(POS_DATA_LENGTH); }
	
	public void setDataLength(int len)
	{ set(POS_DATA_LENGTH,len); }
	
	/**
	 * Data byte n is at offset 3 + n.
	 */
	public int getDataByte(int byteNumber)
	{ return get(POS_FIRST_DATA_BYTE+byteNumber); }
	
	public void setDataByte(int byteNumber, int value)
	{ set(POS_FIRST_DATA_BYTE+byteNumber,value); }
	
    public String toString() {
		// The hex dump covers the whole packet, header included.
		return getPrefix()+"data  {"+getDataLength()+", "+super.toHexString()+'}';
    }
	
}
