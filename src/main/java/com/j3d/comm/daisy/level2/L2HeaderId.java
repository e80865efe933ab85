package com.j3d.comm.daisy.level2;

/**
 * Header ID of all the known L2 packets.
 *
 */
public enum L2HeaderId {
	/* firmware upgrade commands */
	HI_FWU_ENTERLEAVE(5),
	/**
	 * Each code is the first byte of a packet and must stay unique, since fromInt returns the
	 * first match.
	 */
	HI_FWU_RCC_CLEAR_PAGE(6),
	HI_FWU_RCC_WRITE(7),
	HI_FWU_BSTRAP_INIT(8),
	HI_FWU_BSTRAP_CONT(9),
	HI_FWU_ACK(10),
	HI_FWU_LEAVE_BSTRAP(11),

	/**
	 * The codes do not follow their listed order; lookup goes by value only.
	 */
	HI_FIIZAC(16),

	/** Goto release packet */
	HI_GOTO_RELEASE(40),

	/** goto2 control packet. */
	HI_GOTO2_PACKET(41),
	
	/**
	 * Codes 61 and 62 are listed out of order, which does not affect lookup.
	 */
	HI_LEGACYMETA(62),
	
	HI_SPCMETA(61),

	/* legacy MRCU control packets */
	HI_LEGACY_MRCU_CTRL_TS1(84),
	HI_LEGACY_MRCU_CTRL_TS1b(85),
	HI_LEGACY_MRCU_CTRL_TS2(90),
	HI_LEGACY_MRCU_CTRL_TS3(87),
	HI_LEGACY_MRCU_CTRL_TS3V(94),
	HI_LEGACY_MRCU_CTRL_TS4(93),

	HI_DLUT(64),

	/* MRCU control packet */
	HI_MRCUCONTROL(80),

	HI_MDRC(81),
	HI_MDRS(82),

	HI_PSET(96),
	HI_PSET_PGET(97),
	HI_PGET(98),
	HI_PRESPONSE(99),

	HI_RESET_AUTO_SCALER(106),

	HI_LUTUPSTART(112),
	HI_LUTDNSTART(113),
	HI_LUTUPDATA(114),
	HI_LUTDNDATA(115),
	HI_LUTUPCOMMIT(116),
	HI_LUTDNNEXT(117),
	HI_LUTACK(119),

	HI_DFU_ACK(138),
	HI_DFU_ENTERLEAVE(139),
	HI_DFU_ERASE(140),
	HI_DFU_DATA(141),
	HI_DFU_FINISH(142),

	/* system information */
	HI_SYSINFO_REQ(160),
	HI_SYSINFO_RESP(161),

	/* communication mode */
	HI_COMM_CONTROL(176),

	/* text display */
	HI_TXT_DISPLAY(192),
	HI_TXT_CLEAR(193),

	/* Debug Input packet */
	HI_DEBUG_INP(0xFE),

	/**
	 * -1 never matches a byte read from a packet, so it stands for any code with no entry.
	 */
	HI_UNKNOWN(-1);

	private int id;

		/** 
		 * Create a new instance.
		 * 
		 * @param code Code to assign to this instance.
		 */
	private L2HeaderId(Integer code) {
		// The code is unboxed once and stored as a plain int.
		this.id = code.intValue();
	}

	/** 
	 * Find the enum matching the given integer. 
	 *
	 * @param i the value to convert
	 * @return if not-found the HI_UNKNOWN is returned.
	 */
	public static L2HeaderId fromInt(int i) {
		// A linear scan over all values; the first constant with an equal code is returned.
		for (L2HeaderId t : L2HeaderId.values() ) {
			if (t.id == i) return t;
		}
		// Unknown codes give HI_UNKNOWN, never null.
		return HI_UNKNOWN;
	}

	/** Convenience method */
	public int getInteger() {
		return this.id;
	}
}
