package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Firmware Update acknowledge packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_FWU_ACK (particular maintenance/FWU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> never
 * </p>
 * 
 */
public final class L2FWUAckPacket extends L2FWUPacket
{
	/**
	 * Only HI_FWU_ACK is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_FWU_ACK };
	private static boolean registered = L2FWUAckPacket.registerIds(L2FWUAckPacket.hids, L2FWUAckPacket.class);
	
    /**
     * Flags are at fixed byte 3, leaving bytes 1 and 2 to the FWU base packet.
     */
    protected static final int POS_FLAGS = 3; // flags (byte)
    protected static final int POS_LAST_BYTE_FROM_MCU=POS_FLAGS+1; // Last byte received from MCU being under update
    protected static final int POS_LAST_BYTE_TOWARDS_MCU=POS_LAST_BYTE_FROM_MCU+1; // Last byte sent to MCU being under update
    
    // FWU acknowledge flags:
    protected static final int FWUF_ACK=0x80;
    /**
     * Each error has its own bit below ACK, so several errors can be reported in one byte.
     */
    protected static final int FWUF_TIMEOUT=0x40;
    protected static final int FWUF_PROTOCOL_ERROR=0x20;
    protected static final int FWUF_CHECKSUM_ERROR=0x10;
    protected static final int FWUF_SEQUENCE_ERROR=0x08;
    protected static final int FWUF_ADDR_MISMATCH=0x04;
    protected static final int FWUF_FLASH_WRITE_ERROR=0x02;
    protected static final int FWUF_TRANSMIT_ERROR=0x01;

    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
	public L2FWUAckPacket()
	{
		setId(L2HeaderId.HI_FWU_ACK);
	}
	
	/** Get ack flag */
	public boolean getAckFlag()					{ return getGenericFlag(POS_FLAGS, FWUF_ACK); }
	/** Set ack flag */
	public void setAckFlag(boolean newVal)					{ setGenericFlag(POS_FLAGS, FWUF_ACK, newVal); }
	
	/** Get human-readable string of flag field */
	public String getFlagString()
	{
		// Bits are cleared from this copy as they are reported, so the comma check only sees names
		// still to come.
		Integer flags = get(POS_FLAGS);
		// No flags gives "(none)", and ACK alone gives "ACK".
		if (0 == flags)
			return "(none)";
		if (FWUF_ACK == flags)
			return "ACK";
		// When ACK is combined with errors it is not named, and unlike the DFU version no decimal
		// value is appended.
		String s = "";
		if (0 != (flags & FWUF_TIMEOUT)) {
			s += "TIMEOUT";
			flags -= FWUF_TIMEOUT;
		}
		// A comma is added only between names; for example TIMEOUT plus TRANSMIT_ERROR, 0x41,
		// gives "TIMEOUT,TRANSMIT_ERROR".
		if (0 != flags && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_PROTOCOL_ERROR)) {
			s += "PROTOCOL_ERROR";
			flags -= FWUF_PROTOCOL_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_CHECKSUM_ERROR)) {
			s += "CHECKSUM_ERROR";
			flags -= FWUF_CHECKSUM_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_SEQUENCE_ERROR)) {
			s += "SEQUENCE_ERROR";
			flags -= FWUF_SEQUENCE_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_ADDR_MISMATCH)) {
			s += "ADDR_MISMATCH";
			flags -= FWUF_ADDR_MISMATCH;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_FLASH_WRITE_ERROR)) {
			s += "FLASH_WRITE_ERROR";
			flags -= FWUF_FLASH_WRITE_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & FWUF_TRANSMIT_ERROR)) {
			s += "TRANSMIT_ERROR";
			flags -= FWUF_TRANSMIT_ERROR;
		}
		
		// If ACK is set along with other bits, the string can end with a trailing comma, because
		// the ACK bit is never cleared from flags.
		return s;
	}

	// Acknowledge flags:
	/** Flag field: Error - timeout */
	public boolean getTimeoutErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_TIMEOUT); }
	/** Flag field: Error - protocol error */
	public boolean getProtocolErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_PROTOCOL_ERROR); }
	/** Flag field: Error - checksum error */
	public boolean getChecksumErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_CHECKSUM_ERROR); }
	/** Flag field: Error - sequence error */
	public boolean getSequenceErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_SEQUENCE_ERROR); }
	/** Flag field: Error - address mismatch */
	public boolean getAddrMismatchErrorFlag()	{ return getGenericFlag(POS_FLAGS, FWUF_ADDR_MISMATCH); }
	/** Flag field: Error - flash write error */
	public boolean getFlashWriteErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_FLASH_WRITE_ERROR); }
	/** Flag field: Error - transmit error */
	public boolean getTransmitErrorFlag()		{ return getGenericFlag(POS_FLAGS, FWUF_TRANSMIT_ERROR); }
	
	/** Flag field: Error - timeout */
	public void setTimeoutErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, FWUF_TIMEOUT, newVal); }
	/** Flag field: Error - protocol error */
	public void setProtocolErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, FWUF_PROTOCOL_ERROR, newVal); }
	/** Flag field: Error - checksum error */
	public void setChecksumErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, FWUF_CHECKSUM_ERROR, newVal); }
	/** Flag field: Error - sequence error */
	public void setSequenceErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, FWUF_SEQUENCE_ERROR, newVal); }
	/** Flag field: Error - address mismatch */
	public void setAddrMismatchErrorFlag(boolean newVal)	{ setGenericFlag(POS_FLAGS, FWUF_ADDR_MISMATCH, newVal); }
	/** Flag field: Error - flash write error */
	public void setFlashWriteErrorFlag(boolean newVal)	{ setGenericFlag(POS_FLAGS, FWUF_FLASH_WRITE_ERROR, newVal); }
	/** Flag field: Error - transmit error */
	public void setTransmitErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, FWUF_TRANSMIT_ERROR, newVal); }
	
	/** Get last byte from MCU to be updated */
	public int getLastByteFromMCUToBeUpdated()			{ return get(POS_LAST_BYTE_FROM_MCU); }
	/** Set last byte from MCU to be updated */
	public void setLastByteFromMCUToBeUpdated(int val)	{ set(POS_LAST_BYTE_FROM_MCU, val); }
	
	/** Get last byte sent towards MCU to be updated */
	public int getLastByteTowardsMCUToBeUpdated()		{ return get(POS_LAST_BYTE_TOWARDS_MCU); }
	/** Set last byte sent towards MCU to be updated */
	public void setLastByteTowardsMCUToBeUpdated(int val)	{ set(POS_LAST_BYTE_TOWARDS_MCU, val); }
}
