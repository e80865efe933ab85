package com.j3d.comm.paramaccess.spc7k;

import com.j3d.generics.version.M3Version;

/**
 * Enables to query for the port and channel of a connected controller.
 *
 *
 */
public enum ControllerEnum
{

    /*
     * The general workflow for adding or making changes is as follows:
     *
     * 1. Add <TYPE> and modify isXXXX() methods if needed
     * 2. Add <TYPE>.getChannelName() or copy/paste this (html markup
     *         to avoid scrolling)
     * 3. <font color="red">Modify ALL GUI listmodels! And think about
     *        alphabetic order.</font><br />
     * 4. Test if the input sources are initialized properly
     *
     *  Note: channel index starts at 0. Used in Spc7000Config and GUI!
     */

    /**
     * No controller
     */
    NONE("None",      0x0000, 1, false,
            0,
            "v0.0.0"),


    /* Canon Digital controllers */

    CANON_DIG_ABS("Canon Position", 0x1000, 1, true,
            ControllerEnum.PROTOCOL_MASK_CANON_CTRL,
            "v0.0.0"),

    /**
     * Bit 0 is the AI bit, so this value marks an incremental controller; isIncremental reads it
     * from the value.
     */
    CANON_DIG_INC("Canon Speed",    0x1101, 1, true,
            ControllerEnum.PROTOCOL_MASK_CANON_CTRL,
            "v0.0.0"),

    CANON_DIG_LENS("Canon Lens",    0x1400, 1, true,
            ControllerEnum.PROTOCOL_MASK_CANON_LENS,
            "v0.0.0"),



    /* Fujinon Digital controller */

    FUJINON_DIG_FOCUS_ABS("Fujinon Focus", 0x2000, 1, true,
            ControllerEnum.PROTOCOL_MASK_FUJI_FOCUS,
            "v0.0.0"),

    /**
     * Keep for backwards compatibility. Now that the latest firmware of
     * the 7000 supports metadata for zoom only, the digital zoo and
     * lens intentifications have this MASK
     */
    FUJINON_DIG_ZOOM_INC("Fujinon Zoom", 0x2100, 3, true,
            ControllerEnum.PROTOCOL_MASK_FUJI_ZOOM,
            "v0.0.0"),

    /**
     * Lens identification via metadata.
     */
    FUJINON_DIG_LENS("Fujinon Lens", 0x2400, 1, true,
            ControllerEnum.PROTOCOL_MASK_FUJI_LENS,
            "v1.1.21"),



    /* Fujinon Analog */

    FUJINON_ANA_ABS("Analog Position",   0x2200, 1, false,
            0,
            "v0.0.0"),

    /**
     * Differs from FUJINON_ANA_ABS only in device bits and the AI bit, which makes it incremental.
     */
    FUJINON_ANA_INC("Analog Speed",      0x2301, 1, false,
            0,
            "v0.0.0"),



    /*
     * Preston
     */

    PRESTON_DIG_ABS("Preston FIZ",   0x3000, 3, true,
            ControllerEnum.PROTOCOL_MASK_PRESTON_FIZ,
            "v0.0.0"),

    /**
     * 0x3100 keeps bit 0 clear, so this is an absolute controller sharing the Preston protocol
     * mask.
     */
    PRESTON_DIG_META("Metadata 16",   0x3100, 1, true,
            ControllerEnum.PROTOCOL_MASK_PRESTON_FIZ,
            "v0.4.9"),



    /*
     * 3ality THC's.
     *
     * Although (on the M3) there is one channel for 3ality, it is actually
     * 3 channels where the focus and iris wheel are preprogrammed, hence 3.
     *
     *
     */

    ET_PRESTON_COMPATIBLE("3ality THC",   0x3300, 3, true,
            ControllerEnum.PROTOCOL_MASK_PRESTON_FIZ,
            "v1.3.43"),

    /**
     * This is the preprogrammed one. This
     * can be held for backwards compatibility.
     */
    ET_DIG_ABS("3ality THC Legacy",   0x4000, 3, true,
            ControllerEnum.PROTOCOL_MASK_ET_THC,
            "v1.2.25"),

    /* Maybe one for the streamer app */
    DEBUG_PC_57600 ("PC 57600",     0xF000, 1, true,
            ControllerEnum.PROTOCOL_MASK_PC,
            "v0.0.0"),

    /**
     * Values must stay unique after masking with MASK_MANU, MASK_DEV and MASK_AI, or fromRegister
     * returns whichever constant is declared first.
     */
    DEBUG_PC_115200 ("PC 115200",     0xF100, 1, true,
            ControllerEnum.PROTOCOL_MASK_PC,
            "v0.0.0");


    /**
     * Canon controller protocol
     */
    public static final int PROTOCOL_MASK_CANON_CTRL = 0x01;

    /**
     * Canon Lens Hall Sesnor protocol
     */
    public static final int PROTOCOL_MASK_CANON_LENS = 0x02;

    /**
     * Fujinon focus protocol
     */
    public static final int PROTOCOL_MASK_FUJI_FOCUS = 0x04;

    /**
     * Fujinon zoom protocol
     */
    public static final int PROTOCOL_MASK_FUJI_ZOOM = 0x08;

    /**
     * Fujinon Lens Protocol
     */
    public static final int PROTOCOL_MASK_FUJI_LENS = 0x40;

    /**
     * Preston FIZ protocol
     */
    public static final int PROTOCOL_MASK_PRESTON_FIZ = 0x10;

    /**
     * 3ality THC protocol
     * (V1.2.25)
     */
    public static final int PROTOCOL_MASK_ET_THC = 0x80;

    /**
     * PC protocol (various PC streamer apps)
     */
    public static final int PROTOCOL_MASK_PC = 0x20;



    // bit 12-15
    public static final int MASK_MANU = 0b1111000000000000;
    // bit 8-11
    public static final int MASK_DEV = 0b0000111100000000;
    // bit 1-3
    public static final int MASK_CHAN = 0b0000000000001110;
    // bit 0
    public static final int MASK_AI = 0b0000000000000001;


    /**
     * Readable name of this enum.
     */
    private String name;

    /**
     * Enum register value
     */
    private int value;

    /**
     * Number of channels
     */
    private int channels;

    /**
     * digital or analog
     */
    private boolean digital;


    /**
     * The protocol required to be supported by the 7000.
     */
    private int protocol;

    /**
     * The required 7000 version to support this controller
     */
    private M3Version minVersion;


    /**
     * Those initial values are used for the GUI and stores if the controller
     * is a digital one and how many channels has to be supported
     */
    ControllerEnum(String name, int value, int channels, boolean digital,
            int supportMask,
            String minVersionStr)
    {
        // The protocol field holds the support mask; isSupported needs every one of its bits in
        // the producer's mask.
        this.name = name;
        this.value = value;
        this.channels = channels;
        this.digital = digital;
        this.protocol = supportMask;
        // The version string is parsed once per constant when the enum is initialised, so a
        // malformed string fails class loading.
        this.minVersion = new M3Version(minVersionStr);
    }

    /**
     * Returns the enum value for a given register value.
     * Only the manufacturer, device and AI bits are compared.
     *
     * @param regval the value from the register
     *
     * @return the enum value for it or NONE when not found
     */
    public static ControllerEnum fromRegister(int regval)
    {
        /*
         * Convert a register value into the type.
         * The port and channel bits are masked out.
         *
         * Normally, we enumerate each possible register value to the
         * appropriate constant. So, in case the values get defined bitwise,
         * it requires too much code changes to support.
         *
         * Change for Preston: the Absolute and Speed registers are in
         * the same column, the difference is one bit (0 or 1). As such
         * 2 values are read while they are the same constants. Add this
         * rule to fromRegister()
         */
        int masked = regval & (MASK_MANU | MASK_DEV | MASK_AI);

        /*
         * Ignore the AI bit for the controllers that get a special
         * treatment as mentioned above
         */
        if( (masked & ~MASK_AI) == PRESTON_DIG_ABS.getValue() )
        {
            // the result is PRESTON_DIG_ABS then
            return PRESTON_DIG_ABS;
        }
        // A register of 0x2101 also maps here, because the AI bit is ignored for the Fujinon zoom
        // as for Preston.
        if( (masked & ~MASK_AI) == FUJINON_DIG_ZOOM_INC.getValue() )
        {
            // the result is FUJINON_DIG_ZOOM_INC then
            return FUJINON_DIG_ZOOM_INC;
        }

        // if not returned so far, do a brute force search through the list
        for(ControllerEnum m : ControllerEnum.values() )
        {
            // Port and channel bits were masked off above; for example 0x11C3 becomes 0x1101,
            // which is CANON_DIG_INC.
            if( masked == m.getValue() )
            {
                return m;
            }
        }
        // Unknown combinations fall back to NONE instead of failing.
        return NONE;
    }

    /**
     * Readable (abbreviated) name, eg &quot;Canon&quot;.
     *
     * @return the usable name of this lens. This is more or less user input
     */
    public String getName()
    {
        return name;
    }

    /**
     * For GUI purposes
     *
     * @param channel the channel index, 0 is first channel
     *
     * @return the channel description.
     */
    public String getChannelName(int channel)
    {
        String result = "";
        // Single-channel controllers always get an empty suffix, whatever channel is passed.
        if (this.getChannels() > 1) // how many channels?
        {
            if (FUJINON_DIG_ZOOM_INC.equals(this))
            {
                switch (channel)
                {
                case 0:
                    result = " Focus";
                    break;
                case 1:
                    result = " Iris";
                    break;
                default:
                    // Any index other than 0 or 1, including negative or out-of-range ones, is
                    // named Zoom; the other branches use the same default rule.
                    result = " Zoom";
                }
            } else if (PRESTON_DIG_ABS.equals(this))
            {
                switch(channel)
                {
                case 0:
                    result = " Iris";
                    break;
                case 1:
                    result = " Focus";
                    break;
                default:
                    result = " Zoom";
                }
            } else if (this.equals(ET_PRESTON_COMPATIBLE))
            {
                /*
                 * The slider is channel 0, the large wheel channel 1
                 * and the small wheel channel 2
                 */
                switch(channel)
                {
                case 0:
                    result = " Slider";
                    break;
                case 1:
                    result = " Large Wheel";
                    break;
                default:
                    result = " Small Wheel";
                    break;
                }
            } else if(this.equals(ET_DIG_ABS))
            {
                switch(channel)
                {
                case 0:
                    result = " Large Wheel";
                    break;
                case 1:
                    result = " Slider";
                    break;
                default:
                    result = " Small Wheel";
                }
            }
        }

        return result;
    }

    /**
     * Actual selector value
     *
     * @return the value
     */
    public int getValue()
    {
        return value;
    }

    /**
     * The number of channels for this entry
     *
     * @return number of channels
     */
    public int getChannels()
    {
        return channels;
    }

    /**
     * The 7000 input source handling.
     *
     * The analog sources have their own handling and this returns
     * equals &quot;!digital&quot;
     *
     * @return the analog status of this implementation
     */

    public boolean isAnalog()
    {
        // NONE is built with digital false, so it reports as analog.
        return !isDigital();
    }

    /**
     * The 7000 input source handling.
     *
     * The digital sources have their own handling.
     *
     * @return the digital status of this implementation
     */
    public boolean isDigital()
    {
        return digital;
    }

    /**
     * Returns whether this controller is supported or not. This test is
     * done on:
     *
     * <ul>
     * <li>the protocol supported by the producerand the protocol mask passed
     * </li>
     * <li>the minimum required version with the passed version</li>
     * </ul>
     *
     * @param protocolMask the protocol mask describing what the producer
     * supports
     *
     * @param version the version of the producer
     *
     * @return true or false
     */
    public boolean isSupported(int protocolMask, M3Version version)
    {
        // fail at protocol?
        if ((this.protocol & protocolMask) != this.protocol)
        {
            return false;
        }

        // too old?
        if (version.isOlderThan(minVersion))
        {
            return false;
        }

        // still until here?
        return true;
    }


    /**
     * Is the provided register value an absolute value or an incremental one?
     *
     * <pre>
     * Register Configuration for AI (bit 0)
     *
     * bit 0 (MASK_AI)
     * 0 abs (position)
     * 1 inc (speed)
     * </pre>
     *
     * @return true when absolute
     */
    public boolean isAbsolute()
    {
        return !isIncremental();
    }

    /**
     * Is the provided register value an absolute value or an incremental one?
     * Based on bit 0 being set.
     *
     * <pre>
     * Register Configuration for AI (bit 0)
     *
     * bit 0 (MASK_AI)
     * 0 abs (position)
     * 1 inc (speed)
     * </pre>
     *
     * @return true when incremental
     */
    public boolean isIncremental()
    {
        // Only bit 0 of the constant's own value is read; InputSource can override this per
        // channel.
        return (getValue() & MASK_AI) == MASK_AI;
    }


    /**
     * To avoid constant String constantString = NONE.getName() pairings
     * that are not used all the time
     *
     * @return true when this is NONE
     */
    public boolean isNone()
    {
        return this == NONE;
    }

}
