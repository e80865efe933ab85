package com.j3d.comm.daisy.level2;

/**
 * Wrapper for L2 SPC Metadata packets.
 * <p>
 *
 * Carries timestamp, lens positions (focus, iris, zoom), IAX, CVD, raw values,
 * rolling register data, flags and version.
 *
 */
public final class L2SPCMetadataPacket extends L2Packet {
	// header ids handled by this class
	private static final L2HeaderId[] hids = { L2HeaderId.HI_SPCMETA };
	/**
	 * Static initialisation registers this class for HI_SPCMETA.
	 */
	private static boolean registered = registerIds(hids, L2SPCMetadataPacket.class);
	
	// Parameter Packet format
	
	private static final int POS_FIRST_REGISTER_ADDRESS	= 1;
	/** timestamp */
	protected static final int POS_TIMESTAMP    = POS_FIRST_REGISTER_ADDRESS + 0;
	/** focus position (24 bit, thousandths) */
	protected static final int POS_FOCUS        = POS_TIMESTAMP + 1;
	/** Iris position (24 bit, thousandths) */
	protected static final int POS_IRIS         = POS_FOCUS + 3;
	/** zoom position (24 bit, thousandths) */
	protected static final int POS_ZOOM         = POS_IRIS + 3;
	/** IAX position (24 bit, thousandths) */
	protected static final int POS_IAX          = POS_ZOOM + 3;
	/** CVD position (24 bit, thousandths) */
	protected static final int POS_CVD          = POS_IAX + 3;
	/** first raw value (16 bit) */
	protected static final int POS_RAW_0        = POS_CVD + 3;
	/** second raw value (16 bit) */
	protected static final int POS_RAW_1        = POS_RAW_0 + 2;
	/** rolling register address */
	protected static final int POS_ROLLING_ADDR = POS_RAW_1 + 2; // U8
	/** data for rolling addr */ 
	protected static final int POS_ROLLING_DATA = POS_ROLLING_ADDR + 1; // 16
	/** current motion-stopped state */
	protected static final int POS_STOPPED      = POS_ROLLING_DATA + 2;
	/** rolling status register address */
	protected static final int POS_STATROLL_ADDR= POS_STOPPED + 2; // U8
	/** data for rolling status addr */ 
	protected static final int POS_STATROLL_DATA= POS_STATROLL_ADDR + 1; // 16
	/** flags */
	protected static final int POS_FLAGS        = POS_STATROLL_DATA + 2;
	/** spare non-filled byte*/
	protected static final int POS_SPARE1       = POS_FLAGS + 1;
	/** version of metadata packet */
	protected static final int POS_VERSION      = POS_SPARE1 + 1;
	
	/**
	 * Flag mask value: compares focus, iris, zoom, iax and cvd. */
	public static final int CHANGE_MASK_META = 1;
	
	/**
	 * Flag mask value: raw data; always reported as changed. */
	public static final int CHANGE_MASK_RAW = 1 << 1;
	
	/**
	 * Fields run from offset 1 for the timestamp through the version byte; each offset builds on
	 * the one before, so resizing a field moves every later one.
	 */
	public L2SPCMetadataPacket() {
        super();
		setId(L2HeaderId.HI_SPCMETA);
		set(POS_VERSION,0); // reg byte version number
	}
	
	/**
	 * The timestamp is one byte and wraps past 255.
	 */
	public int getTimestamp()
	{ return get(POS_TIMESTAMP); } 
	
	public void setTimestamp(int ts)
	{ set(POS_TIMESTAMP,ts); }
	
	/**
	 * A 24-bit value in thousandths; 12.345 is stored as 12345.
	 */
	public double getFocus()
	{ return get24fract1000(POS_FOCUS); }
	
	public void setFocus(double focus)
	{ set24fract1000(POS_FOCUS,focus); }
	
	public double getIris()
	{ return get24fract1000(POS_IRIS); }
	
	public void setIris(double iris)
	{ set24fract1000(POS_IRIS,iris); }
	
	public double getZoom()
	{ return get24fract1000(POS_ZOOM); }
	
	public void setZoom(double zoom)
	{ set24fract1000(POS_ZOOM,zoom); }
	
	public double getIax()
	{ return get24fract1000(POS_IAX); }
	
	public void setIax(double iax)
	{ set24fract1000(POS_IAX,iax); }
	
	public double getCvd()
	{ return get24fract1000(POS_CVD); }
	
	public void setCvd(double cvd)
	{ set24fract1000(POS_CVD,cvd); }
	
	/**
	 * Raw values are unscaled 16-bit numbers.
	 */
	public int getRaw0()
	{ return get16(POS_RAW_0); }
	
	public void setRaw0(int raw)
	{ set16(POS_RAW_0,raw); }
	
	public int getRaw1()
	{ return get16(POS_RAW_1); }
	
	public void setRaw1(int raw)
	{ set16(POS_RAW_1,raw); }
	
	/**
	 * The rolling address and data rotate through registers; read them as a pair.
	 */
	public int getRollingAddress()
	{ return get(POS_ROLLING_ADDR); }
	
	public void setRollingAddress(int rAddr)
	{ set(POS_ROLLING_ADDR,rAddr); }
	
	public int getRollingData()
	{ return get16(POS_ROLLING_DATA); }
	
	public void setRollingData(int rData)
	{ set16(POS_ROLLING_DATA,rData); }
	
	/**
	 * Read as one byte although the layout leaves two bytes before the status address.
	 */
	public int getStopped()
	{ return get(POS_STOPPED); }
	
	public void setStopped(int stopOrRun)
	{ set(POS_STOPPED,stopOrRun); }
	
	/**
	 * Paired with the data that follows, like the rolling register.
	 */
	public int getStatrollAddress()
	{ return get(POS_STATROLL_ADDR); }
	
	public void setStatrollAddress(int rAddr)
	{ set(POS_STATROLL_ADDR,rAddr); }
	
	public int getStatrollData()
	{ return get16(POS_STATROLL_DATA); }
	
	public void setStatrollData(int rData)
	{ set16(POS_STATROLL_DATA,rData); }
	
	/**
	 * The flags byte is independent of the CHANGE_MASK values used when comparing.
	 */
	public int getFlags()
	{ return get(POS_FLAGS); }
	
	public void setFlags(int flag)
	{ set(POS_FLAGS,flag); }
	
	public int getSpare1()
	{ return get(POS_SPARE1); }
	
	/**
	 * The constructor always writes 0 here.
	 */
	public int getVersion()
	{ return get(POS_VERSION); }
	
	/**
	 * Compares Focus, Iris, Zoom, IAX, and CVD values only, not flags.
	 *
	 * @return true if other==null, otherwise true if any of these values changed; false if they stayed the same
	 */
	public boolean isMetaChanged(L2SPCMetadataPacket other)
	{
		// The meta-only mask leaves raw values out of the comparison.
		return isMetaChanged(other,CHANGE_MASK_META);
	}
	
	/**
	 * Compares values selected by the mask bits.
	 *
	 * @param other: the packet to compare. null returns true
	 * @param mask: bitmask of CHANGE_MASK_META and CHANGE_MASK_RAW
	 *
	 * @return true if other is null, if CHANGE_MASK_RAW is set, or if CHANGE_MASK_META is set and a meta value changed; else false
	 */
	public boolean isMetaChanged(L2SPCMetadataPacket other, int mask)
	{
		// without a previous packet, treat everything as changed
		if (other==null)
			return true;
		// A zero mask always gives false once other is not null.
		boolean metaChanged = false;
		if ((mask & CHANGE_MASK_META)!=0)
		{
			// Exact double comparison is used; both sides come from the same fixed-point decoding,
			// so equal stored values compare equal.
			metaChanged |= (other.getFocus()!=getFocus()) || (other.getIris()!=getIris()) || (other.getZoom()!=getZoom()) || (other.getIax()!=getIax()) || (other.getCvd()!=getCvd());
		}
		// raw data is always reported as changed
		if ((mask & CHANGE_MASK_RAW)!=0)
		{
			// Any packet with the raw bit set counts as changed, whatever the contents.
			metaChanged |= true;
		}
		
		return metaChanged;
	}
	
}
