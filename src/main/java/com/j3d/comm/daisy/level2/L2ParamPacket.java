package com.j3d.comm.daisy.level2;

/**
 * Level 2 Parameter Packet (set, get, and response) low level wrapper.
 * <p>
 *
 * The parameter registers are paged.
 * Addresses for get and set are the address in the page.
 * <p>
 *
 * Packet format:
 * <pre>
 * offset   size   meaning
 *    0       1    packet header
 *    1       1    register page number
 *    2       1    number of parameters
 *    3       N    parameters
 * </pre>
 *
 */
public abstract class L2ParamPacket extends L2Packet {

	// register addresses (complete) and paging constants

    public static final int CONST_PAGE_ADDRESS_STATUS           = 0;
    /**
     * Input parameters share page 1 with the processing parameters.
     */
    public static final int CONST_PAGE_ADDRESS_SPC7K_PROC_PARAMS= 1;
    public static final int CONST_PAGE_ADDRESS_SPC7K_INP_PARAMS = CONST_PAGE_ADDRESS_SPC7K_PROC_PARAMS;
    public static final int CONST_PAGE_ADDRESS_SPC7K_INP_STATUS = 2;	
    public static final int CONST_PAGE_ADDRESS_CMD              =0x7F;

	// Parameter Packet format
	
	protected static final int POS_PAGE             = 1;
	/**
	 * The page byte sits at offset 1 and the parameter count at offset 2.
	 */
	protected static final int POS_NUM_PARAMS       = POS_PAGE + 1;
	/**
	 * Subclasses place their payload at POS_LAST + 1, so this must stay the last header offset.
	 */
	protected static final int POS_LAST             = POS_NUM_PARAMS;
	
	
	// Status Page Registers

	/**
	 * Common status registers.
	 */
	public static final int CONST_PAGE_COMMON_STATUS = 0x80 * CONST_PAGE_ADDRESS_STATUS;
	
	/**
	 * Device info section.
	 * Gives details on board's firmware, serial number, etc.
	 */
	public static final int CONST_STATUS_ADDR_DEVICE_INFO_SECTION            = CONST_PAGE_COMMON_STATUS + 0;
	/**
	 * Fourteen bytes cover addresses 0 through 13, matching the first and last device info
	 * addresses.
	 */
	public static final int CONST_STATUS_LEN_DEVICE_INFO_SECTION             = 14;
	public static final int CONST_STATUS_ADDR_FIRST_DEVICE_INFO              = CONST_PAGE_COMMON_STATUS + 0;
	public static final int CONST_STATUS_ADDR_LAST_DEVICE_INFO               = CONST_PAGE_COMMON_STATUS + 13;
	
	/**
	 * General section.
	 */
	public static final int CONST_STATUS_ADDR_GENERAL_SECTION                = CONST_PAGE_COMMON_STATUS + 16;
	/**
	 * The general section starts at 16 and its twelve bytes end at 27, just before the internal
	 * section at 28.
	 */
	public static final int CONST_STATUS_LEN_GENERAL_SECTION                 = 12;
	
	/**
	 * Register page map version.
	 * Packed format: 3 bits major, 4 bits minor (see {@link #packRegisterPageVersion(int, int)}).
	 */
	public static final int CONST_STATUS_ADDR_REG_MAP_VERSION                = CONST_PAGE_COMMON_STATUS + 16;
	/**
	 * These addresses follow one per byte from the register map version at 16.
	 */
	public static final int CONST_STATUS_ADDR_DEVICE_KIND                    = CONST_PAGE_COMMON_STATUS + 17;
	public static final int CONST_STATUS_ADDR_DEVICE_MODEL                   = CONST_PAGE_COMMON_STATUS + 18;
	public static final int CONST_STATUS_ADDR_PROTOCOL_VERSION               = CONST_PAGE_COMMON_STATUS + 19;
	/**
	 * Firmware version number.
	 */
	public static final int CONST_STATUS_ADDR_FIRMWARE_MAJOR                 = CONST_PAGE_COMMON_STATUS + 20;
	public static final int CONST_STATUS_ADDR_FIRMWARE_MINOR                 = CONST_PAGE_COMMON_STATUS + 21;
	public static final int CONST_STATUS_ADDR_FIRMWARE_MICRO                 = CONST_PAGE_COMMON_STATUS + 22;
	/**
	 * Serial number.
	 */
	public static final int CONST_STATUS_ADDR_SERIAL_NUMBER                  = CONST_PAGE_COMMON_STATUS + 23;
	public static final int CONST_STATUS_ADDR_VOLTAGE                        = CONST_PAGE_COMMON_STATUS + 24;
	public static final int CONST_STATUS_ADDR_LAST_RESET_SOURCE              = CONST_PAGE_COMMON_STATUS + 25;
	/**
	 * Common buffer size used by the firmware.
	 */
	public static final int CONST_STATUS_ADDR_BUFFER_SIZE                    = CONST_PAGE_COMMON_STATUS + 26;
	
	/**
	 * Message processing status section.
	 * Tells aspects of packet processing.
	 */
	public static final int CONST_STATUS_ADDR_INTERNAL_SECTION               = CONST_PAGE_COMMON_STATUS + 28;
	/**
	 * Seven error counters fill 28 to 34; the rest of the twelve bytes hold the OS version and
	 * drop counters up to 39.
	 */
	public static final int CONST_STATUS_LEN_INTERNAL_SECTION                = 12;
	public static final int CONST_STATUS_ADDR_ONBOARD_CHKSUM_ERR             = CONST_STATUS_ADDR_INTERNAL_SECTION + 0;
	public static final int CONST_STATUS_ADDR_DOWNSTREAM_CHKSUM_ERR          = CONST_STATUS_ADDR_INTERNAL_SECTION + 1;
	public static final int CONST_STATUS_ADDR_UPSTREAM_CHKSUM_ERR            = CONST_STATUS_ADDR_INTERNAL_SECTION + 2;
	public static final int CONST_STATUS_ADDR_ADDON_CHKSUM_ERR               = CONST_STATUS_ADDR_INTERNAL_SECTION + 3;
	public static final int CONST_STATUS_ADDR_ALLOCATION_ERR                 = CONST_STATUS_ADDR_INTERNAL_SECTION + 4;
	public static final int CONST_STATUS_ADDR_MESSAGING_ERR                  = CONST_STATUS_ADDR_INTERNAL_SECTION + 5;
	public static final int CONST_STATUS_ADDR_RECEIVE_OVERRUN_ERR            = CONST_STATUS_ADDR_INTERNAL_SECTION + 6;
	/**
	 * Version number of operating system running on processor.
	 */
	public static final int CONST_STATUS_ADDR_OS_VERSION_MAJOR               = CONST_PAGE_COMMON_STATUS + 35;
	/**
	 * Addresses 35 to 39 lie inside the internal section although they are named from the page
	 * base.
	 */
	public static final int CONST_STATUS_ADDR_DROP_MAINTENANCE               = CONST_PAGE_COMMON_STATUS + 36;
	public static final int CONST_STATUS_ADDR_DROP_STALL                     = CONST_PAGE_COMMON_STATUS + 37;
	public static final int CONST_STATUS_ADDR_DROP_ALLOCATION                = CONST_PAGE_COMMON_STATUS + 38;
	public static final int CONST_STATUS_ADDR_OS_VERSION_MINOR               = CONST_PAGE_COMMON_STATUS + 39;
	
	/**
	 * Receive (from board) / transmit (to board) section.
	 */
	public static final int CONST_STATUS_ADDR_RXTX_SECTION                   = CONST_PAGE_COMMON_STATUS + 40;
	/**
	 * Eight counters, one per byte, fill 40 to 47.
	 */
	public static final int CONST_STATUS_LEN_RXTX_SECTION                    = 8;
	
	/**
	 * Receive counters take the first four bytes and transmit counters the last four, in the same
	 * order of sources.
	 */
	public static final int CONST_STATUS_ADDR_RX_PACKETS_ONBOARD             = CONST_STATUS_ADDR_RXTX_SECTION + 0;
	public static final int CONST_STATUS_ADDR_RX_PACKETS_DOWNSTREAM          = CONST_STATUS_ADDR_RXTX_SECTION + 1;
	public static final int CONST_STATUS_ADDR_RX_PACKETS_UPSTREAM            = CONST_STATUS_ADDR_RXTX_SECTION + 2;
	public static final int CONST_STATUS_ADDR_RX_PACKETS_ADDON               = CONST_STATUS_ADDR_RXTX_SECTION + 3;
	public static final int CONST_STATUS_ADDR_TX_PACKETS_ONBOARD             = CONST_STATUS_ADDR_RXTX_SECTION + 4;
	public static final int CONST_STATUS_ADDR_TX_PACKETS_DOWNSTREAM          = CONST_STATUS_ADDR_RXTX_SECTION + 5;
	public static final int CONST_STATUS_ADDR_TX_PACKETS_UPSTREAM            = CONST_STATUS_ADDR_RXTX_SECTION + 6;
	public static final int CONST_STATUS_ADDR_TX_PACKETS_ADDON               = CONST_STATUS_ADDR_RXTX_SECTION + 7;
	
	/**
	 * The flavour byte at 48 is also the last status address.
	 */
	public static final int CONST_STATUS_ADDR_FIRMWARE_FLAVOUR               = CONST_PAGE_COMMON_STATUS + 48;
	
	/**
	 * Twelve plus twelve plus eight plus one gives 33, leaving out the device info section.
	 */
	public static final int CONST_STATUS_LEN_COMMON_SECTIONS                 = 33;
	/**
	 * Must match the firmware flavour address; change both together if the map grows.
	 */
	public static final int CONST_STATUS_ADDR_LAST                            = 0x80 * CONST_PAGE_ADDRESS_STATUS + 48;
	
	/**
	 * Get register page number.
	 */
	public int getPage()
	{ return get(POS_PAGE); }
	
	/**
	 * Set register page number.  See {@link #getPage()}.
	 */
	public void setPage(int val)
	{ set(POS_PAGE, val); }
	
	/** 
	 * Get number of parameters packed.
	 */
	public int getNumParams()
	{ return get(POS_NUM_PARAMS); }

	/**
	 * The count is written separately from the payload and is not derived from the packet size.
	 */
	public void setNumParams(int val)
	{ set(POS_NUM_PARAMS, val); }

	/**
	 * Pack device version into single 8-bit value. 
	 *
	 * @param major byte value, 3 bits max
	 * @param minor byte value, 4 bits max
	 * @return packed version
	 */
	public static int packRegisterPageVersion(int major, int minor)
	{

		// Major 2 and minor 5 give 0x40 + 0x05 = 0x45; bit 4 is always zero, and bits beyond each
		// field are dropped.
		return ((major << 5)&0xE0)
				+ ((minor) & 0x0F);
	}
	
	/**
	 * Unpack leftmost 3 bits of register page version.
	 */
	public static int unpackMajorRegisterPageVersion(int packedVersion)
	{
		// Masking before shifting keeps the result in 0 to 7 whatever lies above bit 7.
		return (packedVersion & 0xE0) >> 5;
	}

	/**
	 * Unpack rightmost 4 bits of register page version.  See {@link #unpackMajorRegisterPageVersion(int)}.
	 */
	public static int unpackMinorRegisterPageVersion(int packedVersion)
	{
		// Bit 4 stays unused, so minors above 15 cannot be packed.
		return (packedVersion & 0x0F);
	}
	
	/**
	 * is version of the board page >= version of query register page, assuming same major version.
	 * Note: DOES NOT TEST FOR MAJOR VERSION COMPATIBILITY or incompatibility conditions!
	 * 
	 * @return true if query register page is a subset of the board's page; else false
	 */
	public static boolean isBoardPageNewerCompatible(int versionOfBoardPage, int versionOfQueryRegisterPage)
	{
		// Packed 0x45 against 0x43 gives 2, so true; 0x43 against 0x45 gives -2, whose high bits
		// are set, so false. A major difference also makes it false.
		return (((versionOfBoardPage-versionOfQueryRegisterPage) & 0xF0)==0);
	}
	
	/**
	 * is version of the board page <= version of query register page, assuming same major version.
	 * Note: DOES NOT TEST FOR MAJOR VERSION COMPATIBILITY or incompatibility conditions!
	 * 
	 * @return true if board page is a subset of the query register page; else false
	 */
	public static boolean isBoardPageOlderCompatible(int versionOfBoardPage, int versionOfQueryRegisterPage)
	{
		// Mirror of the newer test: true only when the query minor is at least the board minor and
		// the majors agree.
		return (((versionOfQueryRegisterPage-versionOfBoardPage) & 0xF0)==0);
	}
	
	/**
	 * is version of the board page >= version of query register page, given
	 * a query register version holding only the minor bits. 
	 * <p>
	 * Only the lower 4 bits of the board's version register are compared.
	 * </p>
	 * Note: DOES NOT TEST FOR MAJOR VERSION COMPATIBILITY or incompatibility conditions!
	 */
	public static boolean isRigBoardPageNewerCompatible(int versionOfBoardPage, int versionOfQueryRegisterPage)
	{
		// The board's major bits are masked off while the query is used as given, so a query with
		// major bits set never passes.
		return ((versionOfBoardPage&0x0F)-versionOfQueryRegisterPage)>=0;
	}
	

}
