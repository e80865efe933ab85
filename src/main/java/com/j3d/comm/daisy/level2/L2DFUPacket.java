package com.j3d.comm.daisy.level2;

/**
 * Abstract base class for Daisy Level 2 Data Flash Update packets. Update procedure is done via
 * Daisy Level 1 maintenance mode.
 */
public abstract class L2DFUPacket extends L2Packet
{
    /**
     * Every DFU packet carries a sequence number at byte 1, right after the header.
     */
    protected static final int POS_SEQUENCE_NR = 1;
    /**
     * Subclasses place their own fields from POS_LAST+1 onward, so moving this shifts all of their
     * offsets.
     */
    protected static final int POS_LAST = POS_SEQUENCE_NR;
    
    /** Set packet sequence number. */
    public void setSequenceNumber(int nr)	{ set(L2DFUPacket.POS_SEQUENCE_NR, nr); }
    /** Get packet sequence number. */
    public int getSequenceNumber()			{ return get(L2DFUPacket.POS_SEQUENCE_NR); };
}
