package com.j3d.comm.daisy.level2;

/**
 * Daisy Level 2 Data Flash Update acknowledge packet. Answer from target box.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_DFU_ACK (particular maintenance/DFU packet)<br>
 * <strong>Readable</strong> from all units<br>
 * <strong>Writeable</strong> never
 * </p>
 * 
 */
public class L2DFUAckPacket extends L2DFUPacket {
	
	/**
	 * Only HI_DFU_ACK is registered for this class.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_DFU_ACK };
	private static boolean registered = L2DFUAckPacket.registerIds(L2DFUAckPacket.hids, L2DFUAckPacket.class);
	
    /**
     * The flags byte comes right after the sequence number of the DFU base packet, at byte 2.
     */
    protected static final int POS_FLAGS = POS_LAST+1;
    /**
     * ACK is the top bit; the lower bits report individual errors and may appear together.
     */
    protected static final int CONST_DISPLAYUPDATE_FLAGS_ACK=0x80;
    protected static final int CONST_DISPLAYUPDATE_FLAGS_PROTOCOL_ERROR=0x40;
    protected static final int CONST_DISPLAYUPDATE_FLAGS_SEQUENCE_ERROR=0x20;
    protected static final int CONST_DISPLAYUPDATE_FLAGS_SIZE_ERROR=0x10;
    protected static final int CONST_DISPLAYUPDATE_FLAGS_CHECKSUM_ERROR=0x08;
    protected static final int CONST_DISPLAYUPDATE_FLAGS_WRITE_ERROR=0x04;
    
    /**
     * C'tor. Creates empty, reset packet on instantiation. Fills in header ID.
     */
    public L2DFUAckPacket() {
		// No flag byte is written here, so the flags start out as whatever the base packet holds.
		setId(L2HeaderId.HI_DFU_ACK);
	}

	// Acknowledgement flags
	
	/**
	 * Get 'ack received' field of acknowledge flags.
	 * 
	 * @return true if ack received
	 */
	public boolean getAckFlag()					{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_ACK); }
	/**
	 * Get 'protocol error' field of acknowledge flags.
	 * 
	 * @return true if protocol error occurred.
	 */
	public boolean getProtocolErrorFlag()		{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_PROTOCOL_ERROR); }
	/**
	 * Get 'sequence error' field of acknowledge flags.
	 * 
	 * @return true if sequence error occurred.
	 */
	public boolean getSequenceErrorFlag()		{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_SEQUENCE_ERROR); }
	/**
	 * Get 'size error' field of acknowledge flags.
	 * 
	 * @return true if size error occurred
	 */
	public boolean getSizeErrorFlag()			{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_SIZE_ERROR); }
	/**
	 * Get 'checksum error' field of acknowledge flags.
	 * 
	 * @return true if checksum error occurred
	 */
	public boolean getChecksumErrorFlag()		{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_CHECKSUM_ERROR); }
	/**
	 * Get 'write error' field of acknowledge flags.
	 * 
	 * @return true if write error occurred
	 */
	public boolean getWriteErrorFlag()			{ return getGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_WRITE_ERROR); }
	
	/**
	 * Set 'ack received' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setAckFlag(boolean newVal)					{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_ACK, newVal); }
	/**
	 * Set 'protocol error' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setProtocolErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_PROTOCOL_ERROR, newVal); }
	/**
	 * Set 'sequence error' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setSequenceErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_SEQUENCE_ERROR, newVal); }
	/**
	 * Set 'size error' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setSizeErrorFlag(boolean newVal)			{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_SIZE_ERROR, newVal); }
	/**
	 * Set 'checksum error' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setChecksumErrorFlag(boolean newVal)		{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_CHECKSUM_ERROR, newVal); }
	/**
	 * Set 'write error' field of acknowledge flags.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setWriteErrorFlag(boolean newVal)			{ setGenericFlag(POS_FLAGS, CONST_DISPLAYUPDATE_FLAGS_WRITE_ERROR, newVal); }


	/** Get human-readable string of flag field */
	public String getFlagString() {
		// Flags are cleared from this working copy as they are reported; the original value is
		// read again for the decimal suffix.
		Integer flags = get(POS_FLAGS);
		// No flags at all gives "(none)", and ACK with nothing else gives "ACK".
		if (0 == flags)
			return "(none)";
		if (CONST_DISPLAYUPDATE_FLAGS_ACK == flags)
			return "ACK";
		// When ACK is combined with errors the ACK bit is not named, and it is still set when the
		// remaining checks run.
		String s = "";
		if (0 != (flags & CONST_DISPLAYUPDATE_FLAGS_PROTOCOL_ERROR)) {
			s += "PROTOCOL_ERROR";
			flags -= CONST_DISPLAYUPDATE_FLAGS_PROTOCOL_ERROR;
		}
		// A comma is added only when some bit is still set and a name has already been written, to
		// separate it from the next name.
		if (0 != flags && !s.isEmpty()) s += ",";
		
		if (0 != (flags & CONST_DISPLAYUPDATE_FLAGS_SEQUENCE_ERROR)) {
			s += "SEQUENCE_ERROR";
			flags -= CONST_DISPLAYUPDATE_FLAGS_SEQUENCE_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & CONST_DISPLAYUPDATE_FLAGS_SIZE_ERROR)) {
			s += "SIZE_ERROR";
			flags -= CONST_DISPLAYUPDATE_FLAGS_SIZE_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & CONST_DISPLAYUPDATE_FLAGS_CHECKSUM_ERROR)) {
			s += "CHECKSUM_ERROR";
			flags -= CONST_DISPLAYUPDATE_FLAGS_CHECKSUM_ERROR;
		}
		if (0 != flags && !s.endsWith(",") && !s.isEmpty()) s += ",";
		
		if (0 != (flags & CONST_DISPLAYUPDATE_FLAGS_WRITE_ERROR)) {
			s += "WRITE_ERROR";
			flags -= CONST_DISPLAYUPDATE_FLAGS_WRITE_ERROR;
		}
		
		// The raw value is appended in decimal; for example, protocol plus checksum error gives
		// "PROTOCOL_ERROR,CHECKSUM_ERROR (decimal 72)".
		s += " (decimal " + this.get(POS_FLAGS)+")";
		
		return s;
	}
	
}
