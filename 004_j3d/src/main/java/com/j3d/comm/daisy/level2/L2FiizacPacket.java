package com.j3d.comm.daisy.level2;

/**
 * L2 Fiizac schema Packet
 *
 * This is the L2 packet that holds the changes to the FIIZAC section
 * of serial commands.
 */
public final class L2FiizacPacket extends L2Packet {

	/**
	 * The single header ID this class registers with identify().
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_FIIZAC
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2FiizacPacket.class);

	/** The offset of focus data */
	protected final static int POS_FOCUS		= (L2Packet.POS_LAST + 1);

	/** The offset of iris1 data */
	protected final static int POS_IRIS1		= POS_FOCUS +2;

	/** The offset of zoom data */
	protected final static int POS_ZOOM    		= POS_IRIS1 + 2;

	/** The offset of iax data */
	protected final static int POS_IAX		= POS_ZOOM + 2;

	/** The offset of cvd data */
	protected final static int POS_CVD		= POS_IAX + 2;

	/** The offset of iris2 data */
	protected final static int POS_IRIS2		= POS_CVD + 2;

	/**
	 * Offset that contains the priority byte.
	 * Currently unused.
	 */
	protected final static int POS_PRIOBITS		= POS_IRIS2 + 2;

	/**
	 * Offset that contains the auto/manual control flags.
	 * Each rail (focus, iris, zoom) are considered separately and are contained
	 * within the byte as follows: | zoom(2) | iris(2) | focus(2) | unused(2) |
	 *
	 * If each 2 bit configuration is as follows:
	 * 	00 -- manual
	 * 	01 -- auto-quick
	 * 	10 -- auto-slow
	 */
	protected final static int POS_FLAGS2		= POS_PRIOBITS + 1;

	/** Unused flags byte. */
	protected final static int POS_FLAGS3		= POS_FLAGS2 + 1;

	/** Marks the last field of this packet. */
	protected final static int POS_LAST = POS_FLAGS3;

	/**
	 * Construct a default empty packet. All bits will be set to zero.
   	 */
	public L2FiizacPacket() {
		// Each axis value below takes two bytes, while the priority and flag fields take one byte
		// each.
		super();
		// Stamps the ID byte so identify() maps the bytes back to this class.
		setId(L2HeaderId.HI_FIIZAC);
		set(POS_LAST, 0); //clear the last byte
	}

	/**
	 * Get the focus value
	 *
	 * @return midi hex value
	 */
	public int getFocus() {
		// Two-byte field right after the ID byte; the other axes follow in steps of two.
		return get16(POS_FOCUS);
	}

	/**
	 * Set the focus value
	 *
	 * @param val The millimeter value
	 */
	public void setFocus( int val ) {
		// Only two bytes are kept, so values above 0xFFFF lose their high bits.
		set16(POS_FOCUS, val );
	}

	/**
	 * Get the iris1 data value
	 *
	 * @return midi hex value
	 */
	public int getIris1() {
		// Two bytes placed after focus.
		return get16(POS_IRIS1);
	}

	/**
	 * Set the iris1 data value.
	 *
	 * @param val The millimeter value
	 */
	public void setIris1( int val ) {
		// Only two bytes are kept, so larger values are cut.
		set16(POS_IRIS1, val );
	}

	/**
	 * Get the zoom data value.
	 *
	 * @return midi hex value
	 */
	public int getZoom() {
		// Two bytes placed after iris1.
		return get16(POS_ZOOM);
	}

	/**
	 * Set the zoom data value.
	 *
	 * @param val the millimeter value
	 */
	public void setZoom( int val ) {
		// Only two bytes are kept, so larger values are cut.
		set16( POS_ZOOM, val);
	}

	/**
	 * Get the IAX position value
	 *
	 * @return midi hex value
	 */
	public int getIax() {
		// Two bytes placed after zoom.
		return get16(POS_IAX);
	}

	/**
	 * Set the IAX position.
	 *
	 * @param val The millimeter value
	 */
	public void setIax( int val ) {
		// Only two bytes are kept, so larger values are cut.
		set16( POS_IAX, val);
	}

	/**
	 * Get the CVD position value
	 *
	 * @return midi hex value
	 */
	public int getCvd() {
		// Two bytes placed after IAX.
		return get16(POS_CVD);
	}

	/**
	 * Set the CVD position value.
	 *
	 * @param val The millimeter value
	 */
	public void setCvd( int val ) {
		// Only two bytes are kept, so larger values are cut.
		set16( POS_CVD, val);
	}

	/**
	 * Get the IRIS2 position
	 *
	 * @return midi hex value
	 */
	public int getIris2() {
		// The last two-byte axis field; the single-byte fields follow it.
		return get16(POS_IRIS2);
	}

	/**
	 * Set the IRIS2 position.
	 *
	 * @param val The millimeter value
	 */
	public void setIris2( int val ) {
		// Only two bytes are kept, so larger values are cut.
		set16( POS_IRIS2, val);
	}

	/**
	 * Get the priority bits byte
	 *
	 * @return byte value
	 */
	public int getPriobits( ) {
		// One byte right after iris2; isFizacChanged does not compare it.
		return get(POS_PRIOBITS);
	}

	/**
	 * Set the priority bits byte.
	 *
	 * @param val The priority byte
	 */
	public void setPriobits(int val) {
		set( POS_PRIOBITS, val);
	}

	/**
	 * Get the control flags byte
	 *
	 * @return The byte value
	 */
	public int getFlags2( ) {
		// Holds the 2-bit auto/manual settings for each rail; isFizacChanged ignores it.
		return get(POS_FLAGS2);
	}

	/**
	 * Set the control flags byte
	 *
	 * @param val The byte value
	 */
	public void setFlags2(int val) {
		set( POS_FLAGS2, val);
	}

	/**
	 * Get the flags3 byte
	 *
	 * @return The byte value
	 */
	public int getFlags3( ) {
		// The last byte of the packet; the constructor writes it so the buffer covers the full
		// length.
		return get(POS_FLAGS3);
	}

	/**
	 * Set the flags3 byte
	 *
	 * @param val The byte value
	 */
	public void setFlags3(int val) {
		set( POS_FLAGS3, val);
	}

	/**
	 * Compare two fiizac packets. It determines if any of the fields
	 * have changed in value. Does not compare the priority or flag bit
	 * fields.
	 *
	 * @param that The other packet to compare to
	 * @return true if the other packet is null or any compared field differs
	 */
	public boolean isFizacChanged(L2FiizacPacket that) {
		// A null packet counts as changed, so the first packet compared is always reported as new.
		// The priority and flag bytes are left out, so a change only in them returns false.
		return (that == null) ||
			(that.getFocus() != this.getFocus()) ||
			(that.getIris1() != this.getIris1()) ||
			(that.getIris2() != this.getIris2()) ||
			(that.getZoom() != this.getZoom()) ||
			(that.getCvd() != this.getCvd()) ||
			(that.getIax() != this.getIax());
   }
}
