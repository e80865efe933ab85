package com.j3d.comm.paramaccess.spc7k;

/**
 * The PortEnum type consists of Panel Port and the Aux Port.
 *
 * Excluded from this is the INTERFACE, which is an Analog Port And can
 * used when the DB37 provides two or more digital ports with this connector.
 * the configuration regarding the INTERFACE is tucked in the
 * Organ configuration special attributes and tags because at this level
 * we do currently not yet know the presence of a Digital Interface on
 * the DB37. While the Digital interface is not so much upgradeble,
 * it must be possible.
 *
 * The source/port association is established is more or less dynamic, ie
 * when the controller is connected or disconnected it is effected. Still,
 * there must be extra code to take care when the same controller is detected
 * on the other port, or the other controller is detected on the same port.
 *
 */
public enum PortEnum
{

    DIG1("Dig1",     0x0010),
    /**
     * DIG2 shares value 0 with NONE, so fromRegister cannot return DIG2.
     */
    DIG2("Dig2",     0x0000),

    ANA1("Ana1",     0x00C0),
    ANA2("Ana2",     0x00B0),
    ANA3("Ana3",     0x0090),
    ANA4("Ana4",     0x00A0),
    ANA5("Ana5",     0x00D0),
    ANA6("Ana6",     0x00E0),

    NONE("None",     0x0000),;


    /**
     * MASK_DA is 0x80 and MASK_DP is 0x10, so MASK_AP is 0x70 and together they cover bits 4 to 7.
     */
    public static final int MASK_DA = 0b010000000;
    public static final int MASK_DP = 0b00010000;
/**
 * Analog port bits
 */
    public static final int MASK_AP = MASK_DA - MASK_DP;

    /**
     * Readable name
     */
    private String name;

    /**
     * The hex value
     */
    private int value;

    /**
     * Initialization of an instance
     *
     * @param name the name
     *
     * @param value the actual hex value to be shifted before written to
     * a register
     */
    PortEnum(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Converts a given register settings into the type.
     * Non matching values return the PortEnum.NONE.
     *
     * @param regval the register value
     *
     * @return the port type
     */
    public static PortEnum fromRegister(int regval)
    {
        /*
         * for now, we mask ALL port bits out and compare the value
         * to the actual enum value
         */
        int masked = regval & (MASK_DA | MASK_AP | MASK_DP);
        /*
         * cater for NONE
         */
        if (0 == regval)
        {
            // A register of zero is taken as empty rather than as DIG2.
            return NONE;
        }

        for (PortEnum m : PortEnum.values())
        {
            // Decoded ports are matched in declaration order, so the first constant with the
            // masked value wins.
            if (masked == m.getValue())
            {
                return m;
            }
        }
        return NONE;
    }


    /**
     * Human readable name
     *
     * @return the name
     */
    public String getName()
    {

        return name;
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

    public boolean isAnalog()
    {
        // Every analog port sets bit 7; DIG1, DIG2 and NONE leave it clear, so NONE counts as
        // digital.
        return (value & MASK_DA) == MASK_DA;
    }

    public boolean isDigital()
    {
        return !isAnalog();
    }

}
