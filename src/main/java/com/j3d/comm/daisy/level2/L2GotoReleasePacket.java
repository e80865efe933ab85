package com.j3d.comm.daisy.level2;

/**
 * A releasing mode for a goto2 packet.
 *
 */
public final class L2GotoReleasePacket extends L2Packet {
	
	/**
	 * The single header ID this class registers with identify().
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_GOTO_RELEASE
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds( hids, L2GotoReleasePacket.class );

	/** Position of the input release time. */
	protected final static int POS_INPUT		= (L2Packet.POS_LAST + 1);

	/** Position of the direct release time. */
	protected final static int POS_DIRECT		= (L2GotoReleasePacket.POS_INPUT + 1);

	/** Position of the tweak release time. */
	protected final static int POS_TWEAK		= (L2GotoReleasePacket.POS_DIRECT + 1);

	/**
	 * Each mode has one byte for its release time, in units of 2 ms.
	 */
	public L2GotoReleasePacket() {
		// Calls super() first, then stamps the ID byte for identify().
		super();
		setId( L2HeaderId.HI_GOTO_RELEASE );
	}

	/**
	 * Get the input release time to release the goto output immediately after
	 * the requested position has been achieved.
	 *
	 * @return Release time in ms / 2.
	 */
	public int getInput() {
		// One byte in units of 2 ms, so a value of 10 means 20 ms.
		return get(POS_INPUT );
	}
	
	/**
	 * Set the release time for an input mode goto
	 *
	 * @param val the time in ms / 2.
	 */
	public void setInput( byte val ) {
		set(POS_INPUT, val );
	}

	/**
	 * Get the direct release time to release the goto output immediately after
	 * the requested position has been achieved.
	 *
	 * @return Release time in ms / 2.
	 */
	public int getDirect() {
		// The byte right after the input time.
		return get(POS_DIRECT );
	}

	/**
	 * Set the release time for an direct mode goto
	 *
	 * @param val the time in ms / 2.
	 */
	public void setDirect( byte val ) {
		set(POS_DIRECT, val );
	}
	
	/**
	 * Get the tweak release time to release the goto output immediately after
	 * the requested position has been achieved.
	 *
	 * @return Release time in ms / 2.
	 */
	public int getTweak() {
		// The last byte, right after the direct time.
		return get(POS_TWEAK );
	}

	/**
	 * Set the release time for a tweak mode goto
	 *
	 * @param val the time in ms / 2.
	 */
	public void setTweak( byte val ) {
		set(POS_TWEAK, val );
	}
}
