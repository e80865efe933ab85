package com.j3d.comm.daisy.level2;

/**
 * Default MRCU control packet.
 *
 */
public final class L2MrcuControlPacket extends L2AbstractMrcuControlPacket {

	/** Manual left eye flag in the FLAGS1 byte. */
	public static final char CONST_MCP_FLAGS1_MANUAL_LEFT_EYE = 1;
	/*
	 * The header IDs handled by this packet.
     */
	private final static L2HeaderId hids[] = {
		L2HeaderId.HI_MRCUCONTROL
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2MrcuControlPacket.class);

	/** The position of RE focus field in the packet. @see getFocusRE*/
	protected final static int POS_FOCUS_RE 	= (L2Packet.POS_LAST + 1);

	/** The position of LE focus field in the packet. @see getFocusLE */
	protected final static int POS_FOCUS_LE 	= POS_FOCUS_RE + 2;

	/** The position of RE iris field in the packet. @see getIrisRE */
	protected final static int POS_IRIS_RE		= POS_FOCUS_LE + 2;

	/** The position of LE iris field in the packet. @see getIrisLE */
	protected final static int POS_IRIS_LE		= POS_IRIS_RE + 2;

	/** The position of RE zoom field in the packet. @see getZoomRE */
	protected final static int POS_ZOOM_RE		= POS_IRIS_LE + 2;

	/** The position of LE zoom field in the packet. @see getZoomLE */
	protected final static int POS_ZOOM_LE		= POS_ZOOM_RE + 2;

	/** The position of RE front_rail field in the packet. @see getFrontrailRE */
	protected final static int POS_FRONTRAIL_RE	= POS_ZOOM_LE + 2;

	/** The position of LE front_rail field in the packet. @see getFrontrailLE */
	protected final static int POS_FRONTRAIL_LE	= POS_FRONTRAIL_RE + 2;

	/** The position of RE back_rail field in the packet. @see getBackrailRE */
	protected final static int POS_BACKRAIL_RE	= POS_FRONTRAIL_LE + 2;

	/** The position of LE back_rail field in the packet. @see getBackrailLE */
	protected final static int POS_BACKRAIL_LE	= POS_BACKRAIL_RE + 2;

	/** The position of RE front rail HP field in the packet. @see getFrontrailHpRE */
	protected final static int POS_FRONTRAIL_HP_RE	= POS_BACKRAIL_LE + 2;

	/** The position of LE front rail HP field in the packet. @see getFrontrailHpLE */
	protected final static int POS_FRONTRAIL_HP_LE	= POS_FRONTRAIL_HP_RE + 2;

	/** The position of RE back rail HP field in the packet. @see getBackrailHpRE */
	protected final static int POS_BACKRAIL_HP_RE	= POS_FRONTRAIL_HP_LE + 2;

	/** The position of LE back rail HP field in the packet. @see getBackrailHpLE */
	protected final static int POS_BACKRAIL_HP_LE	= POS_BACKRAIL_HP_RE + 2;

	/** The position of the flags1 field in the packet. @see getFlags1 */
	protected final static int FLAGS1		= POS_BACKRAIL_HP_LE + 2;

	/** The position of the flags2 field in the packet. @see getFlags2 */
	protected final static int FLAGS2		= FLAGS1 + 1;
	/**
	 * Construct a default empty packet. All fields will be zero and
	 * the packet id's initialised.
     */

	public L2MrcuControlPacket() {

		// The layout has both eyes for every axis, with two bytes each.
		super();
		// Stamps the ID byte so identify() maps the bytes back to this class.
		setId(L2HeaderId.HI_MRCUCONTROL);

		set(FLAGS2,0);
	}

	/**
	 * Get the right eye focus field.
	 *
	 * @return the focus field in mm
	 */
	public int getFocusRe() {
		// Two bytes right after the ID byte.
		return get16(POS_FOCUS_RE);
	}

	/**
	 * Set the focus command right eye.
	 *
	 * @param val the focus in mm
	 */
	public void setFocusRe(int val) {
		set16(POS_FOCUS_RE,val);
	}

	/**
	 * Get the left eye focus field.
	 *
	 * @return the focus field in mm
	 */
	public int getFocusLe() {
		return get16(POS_FOCUS_LE);
	}

	/**
	 * Set the focus command for the left eye.
	 *
	 * @param val focus value in mm
	 */
	public void setFocusLe(int val) {
		set16(POS_FOCUS_LE,val);
	}

	/**
	 * Get the right eye iris field.
	 *
	 * @return the iris field in mm
	 */
	public int getIrisRe() {
		return get16(POS_IRIS_RE);
	}

	/**
	 * Set the iris command right eye.
	 *
	 * @param val the iris in mm
	 */
	public void setIrisRe(int val) {
		set16(POS_IRIS_RE,val);
	}

	/**
	 * Get the left eye iris field.
	 *
	 * @return the iris field in mm
	 */
	public int getIrisLe() {
		return get16(POS_IRIS_LE);
	}

	/**
	 * Set the iris command for the left eye.
	 *
	 * @param val the iris in mm
	 */
	public void setIrisLe(int val) {
		set16(POS_IRIS_LE,val);
	}

	/**
	 * Get the right eye zoom field.
	 *
	 * @return the zoom field in mm
	 */
	public int getZoomRe() {
		return get16(POS_ZOOM_RE);
	}

	/**
	 * Set the zoom command right eye.
	 *
	 * @param val the zoom in mm
	 */
	public void setZoomRe(int val) {
		set16(POS_ZOOM_RE,val);
	}

	/**
	 * Get the left eye zoom field.
	 *
	 * @return the zoom field in mm
	 */
	public int getZoomLe() {
		return get16(POS_ZOOM_LE);
	}

	/**
	 * Set the zoom command for the left eye.
	 *
	 * @param val zoom value in mm
	 */
	public void setZoomLe(int val) {
		set16(POS_ZOOM_LE,val);
	}

	/**
	 * Get the right eye front rail field.
	 *
	 * @return the front rail field in mm
	 */
	public int getFrontrailRe() {
		// Unlike the legacy layout, each eye has its own front rail field.
		return get16(POS_FRONTRAIL_RE);
	}

	/**
	 * Set the front rail command right eye.
	 *
	 * @param val the front rail in mm
	 */
	public void setFrontrailRe(int val) {
		set16(POS_FRONTRAIL_RE,val);
	}

	/**
	 * Get the left eye front rail field.
	 *
	 * @return the front rail field in mm
	 */
	public int getFrontrailLe() {
		return get16(POS_FRONTRAIL_LE);
	}

	/**
	 * Set the front rail command for the left eye.
	 *
	 * @param val the front rail in mm
	 */
	public void setFrontrailLe(int val) {
		set16(POS_FRONTRAIL_LE,val);
	}

	/**
	 * Get the right eye back rail field.
	 *
	 * @return the back rail field in mm
	 */
	public int getBackrailRe() {
		return get16(POS_BACKRAIL_RE);
	}

	/**
	 * Set the back rail command right eye.
	 *
	 * @param val the back rail in mm
	 */
	public void setBackrailRe(int val) {
		set16(POS_BACKRAIL_RE,val);
	}

	/**
	 * Get the left eye back rail field.
	 *
	 * @return the back rail field in mm
	 */
	public int getBackrailLe() {
		return get16(POS_BACKRAIL_LE);
	}

	/**
	 * Set the back rail command for the left eye.
	 *
	 * @param val backrail value in mm
	 */
	public void setBackrailLe(int val) {
		set16(POS_BACKRAIL_LE,val);
	}

	/**
	 * Get the front rail hotpoint field for the right eye.
	 *
	 * @return the front rail hotspot field in mm
	 */
	public int getFrontrailHpRe() {
		// All four hotspot fields are present here, each two bytes.
		return get16(POS_FRONTRAIL_HP_RE);
	}

	/**
	 * Set the front rail hotspot command for the right telescope.
	 * When the initial calibration is completed the front rail moves
	 * to the known hotspot for it to keep a thermal equilibrium.
	 *
	 * @param val the front rail HP
	 */
	public void setFrontrailHpRe(int val) {
		set16(POS_FRONTRAIL_HP_RE,val);
	}

	/**
	 * Get the front rail hotspot field for the left eye.
	 *
	 * @return the front rail HP field in mm
	 */
	public int getFrontrailHpLe() {
		return get16(POS_FRONTRAIL_HP_LE);
	}

	/**
	 * Set the front rail hotspot command for the left telescope.
	 * When the initial calibration is completed the front rail moves
	 * to the known hotspot for it to keep a thermal equilibrium.
	 *
	 * @param val the front rail HP
	 */
	public void setFrontrailHpLe(int val) {
		set16(POS_FRONTRAIL_HP_LE,val);
	}

	/**
	 * Get the back rail hotpoint field for the right eye.
	 *
	 * @return the back rail hotspot field in mm
	 */
	public int getBackrailHpRe() {
		return get16(POS_BACKRAIL_HP_RE);
	}

	/**
	 * Set the back rail hotspot command for the right telescope.
	 * When the initial calibration is completed the back rail moves
	 * to the known hotspot for it to keep a thermal equilibrium.
	 *
	 * @param val the back rail HP
	 */
	public void setBackrailHpRe(int val) {
		set16(POS_BACKRAIL_HP_RE,val);
	}

	/**
	 * Get the back rail hotspot field for the left eye.
	 *
	 * @return the back rail HP field in mm
	 */
	public int getBackrailHpLe() {
		return get16(POS_BACKRAIL_HP_LE);
	}

	/**
	 * Set the back rail hotspot command for the left telescope.
	 * When the initial calibration is completed the back rail moves
	 * to the known hotspot for it to keep a thermal equilibrium.
	 *
	 * @param val the back rail HP
	 */
	public void setBackrailHpLe(int val) {
		set16(POS_BACKRAIL_HP_LE,val);
	}
	/**
	 * Get the flags1 byte.
	 *
	 * @return the flags.
	 */
	public int getFlags1() {
		// One byte; bit 1 is CONST_MCP_FLAGS1_MANUAL_LEFT_EYE.
		return get(FLAGS1);
	}

	/**
	 * Set the flags1 byte.
	 *
	 * @param val new value for the flags.
	 */
	public void setFlags1(int val) {
		set(FLAGS1,val);
	}

	/**
	 * Get the flags2 field.
	 *
	 * @return the flags2 value
	 */
	public int getFlags2() {
		// The last byte; the constructor writes it so the buffer covers the full length.
		return get(FLAGS2);
	}

	/**
	 * Set the flags2 field.
	 *
	 * @param val the flags2 value
	 */
	public void setFlags2(int val) {
		set(FLAGS2,val);
	}

}
