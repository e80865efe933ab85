package com.j3d.comm.daisy.level2;

/**
 * Legacy MRCU control packet object.
 *
 */
public final class L2LegacyMrcuControlPacket extends L2AbstractMrcuControlPacket {

    /*
	 * The header IDs handled by this packet.
     */
	private final static L2HeaderId hids[] = {
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS1,
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS1b,
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS2,
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS3,
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS3V,
		L2HeaderId.HI_LEGACY_MRCU_CTRL_TS4,
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds(hids, L2LegacyMrcuControlPacket.class);

	/**
	 * The position of the second header byte.
	 */
   	public static final int POS_HEADER2 = (L2Packet.POS_LAST + 1);

	/** The position of RE focus field in the packet. @see getFocusRE*/
	public static final int POS_FOCUS_RE 	= (POS_HEADER2 + 1);

	/** The position of LE focus field in the packet. @see getFocusLE */
	public static final int POS_FOCUS_LE	= (POS_FOCUS_RE + 2);

	/** The position of RE iris field in the packet. @see getIrisRE */
	public static final int POS_IRIS_RE		= (POS_FOCUS_LE + 2);

	/** The position of RE zoom field in the packet. @see getZoomRE */
	public static final int POS_ZOOM_RE		= (POS_IRIS_RE + 2);

	/** The position of LE zoom field in the packet. @see getZoomLE */
	public static final int POS_ZOOM_LE		= (POS_ZOOM_RE + 2);

	/** The position of LE iris field in the packet. @see getIrisLE */
	public static final int POS_IRIS_LE		= (POS_ZOOM_LE + 2);

	/** The position of RE cvd field in the packet. @see getCvdRE */
	public static final int POS_CVD_RE 		= (POS_IRIS_LE + 2);

	/** The position of LE cvd field in the packet. @see getCvdLE */
	public static final int POS_CVD_LE		= (POS_CVD_RE + 2);

	/** The position of RE IAX field in the packet. @see getIAXRE */
	public static final int POS_IAX_RE		= (POS_CVD_LE + 2);

	/** The position of RE FrontRail HP field in the packet. @see FrontRailHpRE */
	public static final int POS_FRONTRAIL_HP_RE = (POS_IAX_RE + 2);

	/** The position of RE BackRail HP field in the packet. @see BackRailHpRE */
	public static final int POS_BACKRAIL_HP_RE = (POS_FRONTRAIL_HP_RE + 2);

	/** The position of port output LED field in the packet. @see getPortOutputLed */
	public static final int POS_PORT_OUTPUT_LED = (POS_BACKRAIL_HP_RE + 2);

	/** The position of the reserved field in the packet. @see getReserved */
	public static final int POS_RESERVED = (POS_PORT_OUTPUT_LED + 1);

	/**
	 * Construct a default empty packet. All fields will be zero and
	 * the packet id's initialised.
     */

	public L2LegacyMrcuControlPacket() {
		// The legacy layout has a second header byte before the axis fields.
		super();

		// Each ID is written in turn to the same byte, so the one left is the last in the list,
		// TS4.
		for (L2HeaderId t : hids) {
			setId(t);
		}

		set(POS_RESERVED, 0);
	}

	/**
	 * Get the right eye focus field.
	 *
	 * @return the focus field in mm
	 */
	@Override
	public int getFocusRe() {
		// Two bytes right after the second header byte.
		return get16(POS_FOCUS_RE);
	}

	/**
	 * Set the focus command right eye.
	 *
	 * @param val the focus in mm
	 */
	@Override
	public void setFocusRe(int val) {
		set16(POS_FOCUS_RE,val);
	}

	/**
	 * Get the left eye focus field.
	 *
	 * @return the focus field in mm
	 */
	@Override
	public int getFocusLe() {
		return get16(POS_FOCUS_LE);
	}

	/**
	 * Set the focus command for the left eye.
	 *
	 * @param val focus value in mm
	 */
	@Override
	public void setFocusLe(int val) {
		set16(POS_FOCUS_LE,val);
	}

	/**
	 * Get the right eye iris field.
	 *
	 * @return the iris field in mm
	 */
	@Override
	public int getIrisRe() {
		return get16(POS_IRIS_RE);
	}

	/**
	 * Set the iris command right eye.
	 *
	 * @param val the iris in mm
	 */
	@Override
	public void setIrisRe(int val) {
		set16(POS_IRIS_RE,val);
	}

	/**
	 * Get the zoom right eye field.
	 *
	 * @return the zoom field in mm
	 */
	@Override
	public int getZoomRe() {
		return get16(POS_ZOOM_RE);
	}

	/**
	 * Set the zoom command for the right eye.
	 *
	 * @param val the zoom in mm
	 */
	@Override
	public void setZoomRe(int val) {
		set16(POS_ZOOM_RE,val);
	}

	/**
	 * Get the left eye zoom field.
	 *
	 * @return the zoom field in mm
	 */
	@Override
	public int getZoomLe() {
		return get16(POS_ZOOM_LE);
	}

	/**
	 * Set the zoom command for the left eye.
	 *
	 * @param val zoom value in mm
	 */
	@Override
	public void setZoomLe(int val) {
		set16(POS_ZOOM_LE,val);
	}

	/**
	 * Get the left eye iris field.
	 *
	 * @return the iris field in mm
	 */
	@Override
	public int getIrisLe() {
		return get16(POS_IRIS_LE);
	}

	/**
	 * Set the iris command for the left eye.
	 *
	 * @param val the iris in mm
	 */
	@Override
	public void setIrisLe(int val) {
		set16(POS_IRIS_LE,val);
	}

	/**
	 * Get the right eye backrail field.
	 *
	 * @return the backrail field in mm
	 */
	@Override
	public int getBackrailRe() {
		// The back rail is read from the CVD field in this layout.
		return get16(POS_CVD_RE);
	}

	/**
	 * Set the backrail command for the right eye.
	 *
	 * @param val the backrail in mm
	 */
	@Override
	public void setBackrailRe(int val) {
		set16(POS_CVD_RE,val);
	}

	/**
	 * Get the left eye backrail field.
	 *
	 * @return the backrail field in mm
	 */
	@Override
	public int getBackrailLe() {
		return get16(POS_CVD_LE);
	}

	/**
	 * Set the backrail command for the left eye.
	 *
	 * @param val backrail value in mm
	 */
	@Override
	public void setBackrailLe(int val) {
		set16(POS_CVD_LE,val);
	}

	/**
	 * Get the right eye front rail field.
	 *
	 * @return the front rail field in mm
	 */
	@Override
	public int getFrontrailRe() {
		// The right front rail is read from the IAX field in this layout.
		return get16(POS_IAX_RE);
	}

	/**
	 * Set the front rail command for the right eye.
	 *
	 * @param val the front rail in mm
	 */
	@Override
	public void setFrontrailRe(int val) {
		set16(POS_IAX_RE,val);
	}

	/**
	 * Left eye front rail is not part of this packet.
	 *
	 * @return always 0
	 */
	@Override
	public int getFrontrailLe() {
		// This layout has no left front rail, so it reads as 0 and setting it does nothing.
		return 0;
	}

	/**
	 * Left eye front rail is not part of this packet; ignored.
	 *
	 * @param val ignored
	 */
	@Override
	public void setFrontrailLe(int val) {
	}


	/**
	 * Get the front rail hotpoint field for the right eye.
	 *
	 * @return the front rail hotspot field in mm
	 */
	@Override
	public int getFrontrailHpRe() {
		return get16(POS_FRONTRAIL_HP_RE);
	}

	/**
	 * Set the front rail hotspot command for the right telescope.
	 * When the initial calibration is completed the front rail moves
	 * to the known hotspot for it to keep a thermal equilibrium.
	 *
	 * @param val the front rail HP
	 */
	@Override
	public void setFrontrailHpRe(int val) {
		set16(POS_FRONTRAIL_HP_RE,val);
	}

	/**
	 * Left eye front rail hotspot is not part of this packet.
	 *
	 * @return always 0
	 */
	@Override
	public int getFrontrailHpLe() {
		// This layout has no left hotspot fields, so they read as 0.
		return 0;
	}

	/**
	 * Left eye front rail hotspot is not part of this packet; ignored.
	 *
	 * @param val ignored
	 */
	@Override
	public void setFrontrailHpLe(int val) {
	}
	/**
	 * Get the back rail hotpoint field for the right eye.
	 *
	 * @return the back rail hotspot field in mm
	 */
	@Override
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
	@Override
	public void setBackrailHpRe(int val) {
		set16(POS_BACKRAIL_HP_RE,val);
	}

	/**
	 * Left eye back rail hotspot is not part of this packet.
	 *
	 * @return always 0
	 */
	@Override
	public int getBackrailHpLe() {
		// Set calls for this field are ignored, so values written here are lost.
		return 0;
	}

	/**
	 * Left eye back rail hotspot is not part of this packet; ignored.
	 *
	 * @param val ignored
	 */
	@Override
	public void setBackrailHpLe(int val) {
	}

	/**
	 * Get the port output led field.
	 *
	 * @return the port output LED value
	 */
	public int getPortOutputLed() {
		// A single byte following the two-byte hotspot fields.
		return get(POS_PORT_OUTPUT_LED);
	}

	/**
	 * Set the port output led field.
	 *
	 * @param val new configuration of the LEDS
	 */
	public void setPortOutputLed(int val) {
		set(POS_PORT_OUTPUT_LED,val);
	}

	/**
	 * Get the reserved field (last byte).
	 *
	 * @return the reserved field value
	 */
	public int getReserved() {
		// The last byte; the constructor writes it so the buffer covers the full length.
		return get(POS_RESERVED);
	}

	/**
	 * Set the reserved field (last byte).
	 *
	 * @param val The field value
	 */
	public void setReserved(int val) {
		set(POS_RESERVED,val);
	}
}
