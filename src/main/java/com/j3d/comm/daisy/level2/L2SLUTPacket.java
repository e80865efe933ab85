package com.j3d.comm.daisy.level2;

/**
 * Level 2 Smart LookUp Table (SLUT) low level wrapper abstract class. 
 * <p>
 * This class presents a generic base class for all SLUT-related packets
 * (start, data, next, commit and acknowledge); each carries a sequence number
 * right after the packet header.
 *
 */
public abstract class L2SLUTPacket extends L2Packet {

	/**
	 * Sequence number of the packet.
	 */
	protected static final int POS_SEQUENCE_NUMBER   = 1;
	/**
	 * Subclasses place their first field at POS_LAST + 1, offset 2.
	 */
	protected static final int POS_LAST         = POS_SEQUENCE_NUMBER; 

	public int getSequenceNumber()
	{ return get(POS_SEQUENCE_NUMBER); }

	public void setSequenceNumber(int seqNum)
	{ set(POS_SEQUENCE_NUMBER,seqNum); }


	/**
	 * common prefix for the string form of SLUT packets
	 */
    protected String getPrefix() {
		// The sequence number prints as two hex digits, so 10 shows as "0A".
		return String.format("LUT %02X ",getSequenceNumber());
    }
	
}
