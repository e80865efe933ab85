package com.j3d.comm.daisy.level2;

/**
 * Kind of update, when entering a firmware update.
 * 
 * TODO: remove Unknown or positive integers?
 *
 */
public enum FWUUpdateKind {
	/**
	 * Zero is both the wire value of this kind and the fallback from fromInt, so a received 0 and
	 * an unrecognised value come back as the same constant.
	 */
	FWUSK_Unknown(0), 
	/** We want to enter an IMXxxx update */
	FWUSK_EnterBstrapUpdate(1),
	/** We want to enter an RCC update */
	FWUSK_EnterRCCUpdate(2), 
	/** Abort IMXxxx update */
	FWUSK_AbortBstrapUpdate(3),
	/** Abort RCC update */
	FWUSK_AbortRCCUpdate(4),
	/** Clean up RCC update */
	FWUSK_RCCFinish(0xfe), 
	/** Clean up IMXxxx update */
	FWUSK_BstrapFinish(0xff);
	
	private int id;
	private FWUUpdateKind(Integer id) {
		this.id = id.intValue();
	}
	/**
	 * Generate an update kind value from integer.
	 * 
	 * @param intval
	 * @return corresponding update kind or 'unknown'.
	 */
	public static FWUUpdateKind fromInt(int intval) {
		for (FWUUpdateKind uk : FWUUpdateKind.values()) {
			if (uk.id == intval)
				return uk;
		}
		// Unmatched values, including negatives and values above 0xff, map to FWUSK_Unknown
		// instead of throwing.
		return FWUUpdateKind.FWUSK_Unknown;
	}
	
	/**
	 * Corresponding integer value of update state.
	 * 
	 * @return integer
	 */
	public int getInteger() {
		return this.id;
	}

}
