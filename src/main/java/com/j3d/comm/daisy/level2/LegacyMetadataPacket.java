package com.j3d.comm.daisy.level2;

/**
 * Legacy metadata wrapper class.
 * <p>
 *
 * Carries status, focus, iris, zoom, IAX and CVD as 16-bit values after the header byte.
 *
 */
public final class LegacyMetadataPacket extends L2Packet {
	/**
	 * The legacy packet is not registered; this header value identifies it instead.
	 */
	public static final int HEADER = 62; //        Legacy packet header is '>'
	
	// Parameter Packet format
	
	/** status */
	protected static final int POS_STATUS       = 1; // U16
	/** focus position (16 bit, hundredths) */
	protected static final int POS_FOCUS        = POS_STATUS + 2;
	/** Iris position (16 bit, hundredths) */
	protected static final int POS_IRIS         = POS_FOCUS  + 2;
	/** zoom position (16 bit, hundredths) */
	protected static final int POS_ZOOM         = POS_IRIS   + 2;
	/** IAX position (16 bit, hundredths) */
	protected static final int POS_IAX          = POS_ZOOM   + 2;
	/** CVD position (16 bit, hundredths) */
	protected static final int POS_CVD          = POS_IAX    + 2;
	/**
	 * Four bytes past CVD leaves a two-byte gap before the spare.
	 */
	protected static final int POS_SPARE3       = POS_CVD    + 4;
	/**
	 * Writing the last offset at construction makes the packet reach that length.
	 */
	public LegacyMetadataPacket() {
        super();
		set(POS_SPARE3,0);
	}
	
	/**
	 * 16-bit values in hundredths; 12.34 is stored as 1234, so the largest is 655.35.
	 */
	public double getFocus()
	{ return get16fract100(POS_FOCUS); }
	
	public void setFocus(double focus)
	{ set16fract100(POS_FOCUS,focus); }
	
	public double getIris()
	{ return get16fract100(POS_IRIS); }
	
	public void setIris(double iris)
	{ set16fract100(POS_IRIS,iris); }
	
	public double getZoom()
	{ return get16fract100(POS_ZOOM); }
	
	public void setZoom(double zoom)
	{ set16fract100(POS_ZOOM,zoom); }
	
	public double getIax()
	{ return get16fract100(POS_IAX); }
	
	public void setIax(double iax)
	{ set16fract100(POS_IAX,iax); }
	
	/**
	 * The unscaled stored value, without the division by 100.
	 */
	public int getIaxRaw()
	{ return get16(POS_IAX); }
	
	public double getCvd()
	{ return get16fract100(POS_CVD); }
	
	public void setCvd(double cvd)
	{ set16fract100(POS_CVD,cvd); }
	
}
