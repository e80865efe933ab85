package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Data Flash Update data packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_DFU_DATA (particular maintenance/DFU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> from target box to downstream neighbor only (via
 * maintenance mode)
 * </p>
 */
public class L2DFUDataPacket extends L2DFUPacket
{
	/**
	 * Only HI_DFU_DATA is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_DFU_DATA };
	private static boolean registered = L2DFUDataPacket.registerIds(L2DFUDataPacket.hids, L2DFUDataPacket.class);
	
    /**
     * The size byte follows the DFU sequence number at byte 2, and the payload starts at byte 3.
     */
    protected static final int POS_PAYLOAD_SIZE = POS_LAST+1;
    protected static final int POS_PAYLOAD_START = POS_PAYLOAD_SIZE+1;

    /**
     * The upper limit for a data packet is 48; it is not checked by the setters in this class.
     */
    public static final int MAX_PACKET_SIZE = 48;

    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2DFUDataPacket()
	{
		setId(L2HeaderId.HI_DFU_DATA);
	}
	
	/**
	 * Set number of payload bytes stored in this packet
	 * 
	 * @param psize  payload size
	 */
	public void setPayloadSize(int psize)	{ set(POS_PAYLOAD_SIZE, psize); }

	/**
	 * Get number of payload bytes stored in this packet
	 * 
	 * @return payload size
	 */
	public int getPayloadSize()				{ return get(POS_PAYLOAD_SIZE); }

	/**
	 * Write a payload byte
	 * 
	 * @param offsetInPacket  offset relative to begin of payload data, not begin of packet
	 * @param payloadByte  byte value
	 */
	public void setPayloadByte(int offsetInPacket, int payloadByte)	
	{
		set(POS_PAYLOAD_START + offsetInPacket, payloadByte);
	}

	/**
	 * Read a payload byte
	 * 
	 * @param offsetInPacket  offset relative to begin of payload data, not begin of packet
	 * @return byte value
	 */
	public int getPayloadByte(int offsetInPacket)
	{
		// Offsets are relative to the payload start, so offset 0 reads packet byte 3; the bound is
		// not checked here.
		return get(POS_PAYLOAD_START + offsetInPacket); 
	}

	
}
