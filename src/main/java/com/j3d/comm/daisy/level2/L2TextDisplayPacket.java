package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 Text Display packet.
 * <p>
 *
 * The packet id is set to L2HeaderId.HI_TXT_DISPLAY; text is limited to 255 characters.
 */
public final class L2TextDisplayPacket extends L2Packet {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_TXT_DISPLAY };
	/**
	 * Static initialisation registers this class for HI_TXT_DISPLAY.
	 */
	private static boolean registered = registerIds(hids, L2TextDisplayPacket.class);
	
	/**
	 * Offset 1 is spare; the length sits at 2 and the text from 3.
	 */
	protected static final int POS_SPARE   = 1;
	/** text length */
	protected static final int POS_TEXTLEN = POS_SPARE + 1;
	/** text, one character per byte */
	protected static final int POS_TEXT    = POS_TEXTLEN + 1;
	
	public L2TextDisplayPacket() {
	    super();
		setId(L2HeaderId.HI_TXT_DISPLAY);
	}
	
	public void setText(String text) {
		// Cut to 255 so the length fits its single byte; a null text throws.
		if (text.length()>255) text = text.substring(0,255);
		set(POS_TEXTLEN,text.length());
		// Each char is written whole, so a character above 255 depends on how set narrows it.
		for (int pos=0; pos<text.length(); pos++)
			set(POS_TEXT+pos,(int)text.charAt(pos));
	}
}
