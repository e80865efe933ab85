package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;

/**
 * High-level definition of Daisy Unit Common Register Page
 */
public class DaisyUnitCommonPageDescriptor extends DaisyFieldMap {

    /**
     * Lengths of the Common Register Page
     */
    private static final int ARRAY_SIZE = 256*2;


    /**
     * Major Version of the Common Register Page
     */
    private static final int CONST_CP_REG_VERSION_MAJOR = 0;

    /**
     * Minor Version of the Common Register Page
     *
     * Higher or equal than firmware allowed
     */
    private static final int MIN_CONST_CP_REG_VERSION_MINOR = 1;

    /**
     * Device KIND Definition
     */
    public static final int CONST_CP_KIND_ILLEGAL = -1; //!< Illegal Value
    public static final int CONST_CP_KIND_MRCU = 0x01; //!< MRCU
    public static final int CONST_CP_KIND_SPC = 0x02; //!< SPC
    public static final int CONST_CP_KIND_SIP = 0x04; //!< SIP
    public static final int CONST_CP_KIND_PC = 0x08; //!< PC
    public static final int CONST_CP_KIND_SNU = 0x10; //!< SNU
    public static final int CONST_CP_KIND_3WM = 0x20; //!< 3WM
    public static final int CONST_CP_KIND_SPG = 0x40;  //!< SPG


    /**
     * Device MODEL for MRCU
     */
    public static final int CONST_CP_MODEL_ILLEGAL = -1; //!< Illegal Value
    public static final int CONST_CP_MODEL_MRCU_TS2N = 0; //!< TS2-Narrow.
    public static final int CONST_CP_MODEL_MRCU_TS2W = 1; //!< TS2-Wide.
    public static final int CONST_CP_MODEL_MRCU_TS2S = 2; //!< TS2-Studio.
    public static final int CONST_CP_MODEL_MRCU_TS3 = 3; //!< TS3
    public static final int CONST_CP_MODEL_MRCU_TS4N = 4; //!< TS4-Narrow.
    public static final int CONST_CP_MODEL_MRCU_TS4W = 5; //!< TS4-Wide.
    public static final int CONST_CP_MODEL_MRCU_TS5 = 6; //!< TS5
    public static final int CONST_CP_MODEL_MRCU_QUASAR_SS = 7; //!< QUASAR Single Sided.
    public static final int CONST_CP_MODEL_MRCU_QUASAR_BS = 8; //!< QUASAR Broadside.
    public static final int CONST_CP_MODEL_MRCU_PULSAR_SS = 9; //!< PULSAR Single Side.
    public static final int CONST_CP_MODEL_MRCU_PULSAR_BS = 10; //!< PULSAR Broadside.
    public static final int CONST_CP_MODEL_MRCU_NEUTRON_SS = 11; //!< NEUTRON Single Side.
    public static final int CONST_CP_MODEL_MRCU_NEUTRON_BS = 12; //!< NEUTRON Broadside.
    public static final int CONST_CP_MODEL_MRCU_HELIX = 13; //!< HELIX
    
    public static final String CONST_STRING_MODEL_MRCU_TS2N = "TS2-Narrow";
    public static final String CONST_STRING_MODEL_MRCU_TS2W = "TS2-Wide";
    public static final String CONST_STRING_MODEL_MRCU_TS2S = "TS2-Studio";
    public static final String CONST_STRING_MODEL_MRCU_TS3 = "TS3";
    public static final String CONST_STRING_MODEL_MRCU_TS4N = "TS4-Narrow";
    public static final String CONST_STRING_MODEL_MRCU_TS4W = "TS4-Wide";
    public static final String CONST_STRING_MODEL_MRCU_TS5 = "TS5";
    public static final String CONST_STRING_MODEL_MRCU_QUASAR_SS = "QUASAR-SS";
    public static final String CONST_STRING_MODEL_MRCU_QUASAR_BS = "QUASAR-BS";
    public static final String CONST_STRING_MODEL_MRCU_PULSAR_SS = "PULSAR-SS";
    public static final String CONST_STRING_MODEL_MRCU_PULSAR_BS = "PULSAR-BS";
    public static final String CONST_STRING_MODEL_MRCU_NEUTRON_SS = "NEUTRON-SS";
    public static final String CONST_STRING_MODEL_MRCU_NEUTRON_BS = "NEUTRON-BS";
    public static final String CONST_STRING_MODEL_MRCU_HELIX = "HELIX";


    /**
     * Device MODEL for PC
     */
    public static final int CONST_CP_MODEL_PC = 0x00;  //!< PC is PC

    /**
     * Device MODEL for SPC
     */
    public static final int CONST_CP_MODEL_SPC5000 = 0;  //!< SPC5000
    public static final int CONST_CP_MODEL_SPC7000 = 1; //!< SPC7000
    public static final int CONST_CP_MODEL_SPC7100 = 2; //!< SPC7100
    public static final int CONST_CP_MODEL_SPCU7000 = 3; //!< microSPC

    public static final String CONST_STRING_MODEL_SPC5000 = "SPC5000";  //!< SPC5000
    public static final String CONST_STRING_MODEL_SPC7000 = "SPC7000"; //!< SPC7000
    public static final String CONST_STRING_MODEL_SPC7100 = "SPC7100"; //!< SPC7100
    public static final String CONST_STRING_MODEL_SPCU7000 = "microSPC"; //!< microSPC

    /**
     * Device MODEL for SIP
     */
    public static final int CONST_CP_MODEL_SIP_2000 = 0; 	//!< SIP 2000
    public static final int CONST_CP_MODEL_SIP_2100 = 4; 	//!< SIP 2100
    public static final int CONST_CP_MODEL_SIP_2101 = 5; 	//!< SIP 2101
    public static final int CONST_CP_MODEL_SIP_2110 = 7; 	//!< SIP 2110
    public static final int CONST_CP_MODEL_SIP_2150 = 10; 	//!< SIP 2150
    public static final int CONST_CP_MODEL_SIP_2200 = 14; 	//!< SIP 2200
    public static final int CONST_CP_MODEL_SIP_2300 = 20; 	//!< SIP 2300
    public static final int CONST_CP_MODEL_SIP_29B0 = 50; 	//!< SIP 29B0
    public static final int CONST_CP_MODEL_SIP_29B1 = 51; 	//!< SIP 29B1
    public static final int CONST_CP_MODEL_SIP_2900_B0 = 60; 	//!< SIP 2900
    public static final int CONST_CP_MODEL_SIP_2900_B1 = 61; 	//!< SIP 2900
    public static final int CONST_CP_MODEL_SIP_2902_B0 = 62; 	//!< SIP 2902
    public static final int CONST_CP_MODEL_SIP_2902_B1 = 63; 	//!< SIP 2902

    /**
     * Device MODEL for SNU
     */
    public static final int CONST_CP_MODEL_SNU_7800 = 0;  //!< SNU 7800

    /**
     * Device MODEL for 3WM
     */
    public static final int CONST_CP_MODEL_3WM_7000 = 0;

    /**
     * Device MODEL for SPG
     */
    public static final int CONST_CP_MODEL_SPG_7000 = 0x00;  //!< SPG is SPG


    /**
     * Chassis model constants
     */
    public static final int CONST_TYPE_MODEL_CHASSIS_2900=0 ;
    public static final int CONST_TYPE_MODEL_CHASSIS_2902=1 ;
    public static final int CONST_TYPE_MODEL_CHASSIS_2300=0x10 ;
    public static final int CONST_TYPE_MODEL_CHASSIS_2100=0x20 ;
    public static final int CONST_TYPE_MODEL_CHASSIS_2101=0x21 ;
    public static final int CONST_TYPE_MODEL_CHASSIS_2150=0x30 ;

    /**
     * Device KIND + Model Definitions
     */

    public static final int CONST_TYPE_MODEL_SIP_2000 = 0x20000;
    public static final int CONST_TYPE_MODEL_SIP_2100 = 0x21000;
    public static final int CONST_TYPE_MODEL_SIP_2101 = 0x21100;
    public static final int CONST_TYPE_MODEL_SIP_2150 = 0x21500;
    public static final int CONST_TYPE_MODEL_SIP_2300 = 0x23000;
    public static final int CONST_TYPE_MODEL_SIP_2900_B0 = 0x29000;
    public static final int CONST_TYPE_MODEL_SIP_2900_B1 = 0x29010;
    public static final int CONST_TYPE_MODEL_SIP_2902_B0 = 0x29200;
    public static final int CONST_TYPE_MODEL_SIP_2902_B1 = 0x29210;

    public static final String CONST_STRING_MODEL_ILLEGAL = "ILLEGAL";
    public static final String CONST_STRING_MODEL_SIP_2000 = "SIP 2000";
    public static final String CONST_STRING_MODEL_SIP_2100 = "SIP 2100";
    public static final String CONST_STRING_MODEL_SIP_2101 = "SIP 2101";
    public static final String CONST_STRING_MODEL_SIP_2110 = "SIP 2110";
    public static final String CONST_STRING_MODEL_SIP_2150 = "SIP 2150";
    public static final String CONST_STRING_MODEL_SIP_2200 = "SIP 2200";
    public static final String CONST_STRING_MODEL_SIP_2300 = "SIP 2300";
    public static final String CONST_STRING_MODEL_SIP_29B0 = "SIP 29B0";
    public static final String CONST_STRING_MODEL_SIP_29B1 = "SIP 29B1";
    public static final String CONST_STRING_MODEL_CHASSIS_2900 = "SIP 2900";
    public static final String CONST_STRING_MODEL_CHASSIS_2902 = "SIP 2902";

    public static final String CONST_STRING_MODEL_SNU_7800 = "SNU 7800";

    
    public static final String CONST_STRING_MODEL_3WM_7000 = "3WM 7000";

    public static final String CONST_STRING_MODEL_SPG_7000 = "SPG 7000";

    /**
     * LCD Firmware Flavour Constants
     */
    public enum FirmwareFlavour {

        CONST_CP_FLAVOUR_INP_INP("INP", 0x00),
        CONST_CP_FLAVOUR_INP_LMA("LMA", 0x01),
        CONST_CP_FLAVOUR_INP_FFC("FFC", 0x02),
        CONST_CP_FLAVOUR_INP_BCC("BCC", 0x03),
        CONST_CP_FLAVOUR_INP_DPC("DPC", 0x04);

        public final String def;

        public final int val;

        private FirmwareFlavour(String definition, int value) {
            this.def = definition;
            this.val = value;
        }

        /**
         * Looks up the numeric flavour by its short name, ignoring case. Null, empty and unknown
         * names all return 0, the same value as INP, so callers cannot tell a failed lookup from
         * INP.
         */
        public static int getFlavourNumber(String definition) {
            if ((definition == null) || (definition.isEmpty())) {
                return 0;
            }
            for (FirmwareFlavour ff : FirmwareFlavour.values()) {
                if (ff.def.equalsIgnoreCase(definition)) {
                    return ff.val;
                }
            }
            return 0;
        }
    }


    /**
     * Set of Fields present in the Common Register Page
     */
    public enum Fields implements AbstractKey
    {
        REG_MAP_VERSION, //!< Version of MAP - 2 bytes
        DEVICE_KIND,   //!< Kind of device - 2 bytes
        DEVICE_MODEL,  //!< Model of device - 2 bytes
        PROTOCOL_VERSION, //!< Protocol Version - 2 bytes
        FIRMWARE_MAJOR, //!< Major version - 2 bytes
        FIRMWARE_MINOR, //!< Minor version - 2 bytes
        FIRMWARE_MICRO, //!< Micro version - 2 bytes
        SERIAL_NUMBER,   //!< Serial Number - 2 bytes
        VOLTAGE,  //!< Voltage - 2 bytes
        LAST_RESET_SOURCE, //!< Last reset source - 2 bytes
        BUFFER_SIZE, //!< Size of receive buffer - 2 bytes
        BOARD_REVISION, //!< Revision of board - 2 bytes

        ONBOARD_CHKSUM_ERR, //!< On-Board Checksum-Error Counter - 2 bytes
        DOWNSTREAM_CHKSUM_ERR, //!< Downstream Checksum-Error Counter - 2 bytes
        UPSTREAM_CHKSUM_ERR, //!< Upstream Checksum-Error Counter - 2 bytes
        ADDON_CHKSUM_ERR, //!< Add-On Checksum-Error Counter - 2 bytes

        ALLOCATION_ERR,   //!< Dropped Message Counter (allocation error) - 2 bytes
        MESSAGING_ERR,	  //!< Dropped Message Counter (messaging error) - 2 bytes
        RECEIVE_OVERRUN_ERR,  //!< Dropped Message Counter (receive overrun)- 2 bytes

        OS_VERSION_MAJOR,	//!< OS major version - 2 bytes
        DROP_MAINTENANCE, //!< Dropped Maintenance Messages - 2 bytes
        DROP_STALL, //!< Dropped Stall Messages - 2 bytes
        DROP_ALLOCATION, //!< Dropped Allocation Messages - 2 bytes

        OS_VERSION_MINOR, //!< OS minor version - 2 bytes

        RX_PACKETS_ONBOARD, //!< Received On-Board Packets - 2 bytes
        RX_PACKETS_DOWNSTREAM, //!< Received Downstream Packets - 2 bytes
        RX_PACKETS_UPSTREAM, //!< Received Upstream Packets - 2 bytes
        RX_PACKETS_ADDON, //!< Received Add-On Packets - 2 bytes
        TX_PACKETS_ONBOARD, //!< Transmitted On-Board Packets - 2 bytes
        TX_PACKETS_DOWNSTREAM, //!< Transmitted Downstream Packets - 2 bytes
        TX_PACKETS_UPSTREAM, //!< Transmitted Upstream Packets - 2 bytes
        TX_PACKETS_ADDON, //!< Transmitted Add-On Packets - 2 bytes
        FIRMWARE_FLAVOUR, //!< LCD Firmware Flavour - 2 bytes

        ;

        /**
         * Prefix for all "Units" based fields
         */
        public static final String UNITS_PREFIX = "UNIT";
    }


    /**
     * Constructor for a new Daisy Unit Common Register Page
     *
     * Address populated with default page 0
     *
     * @param addr the address associated to this unit
     */
    public DaisyUnitCommonPageDescriptor(
            DaisyAddress addr
    )
    {
        this(0, addr);
    }

    /**
     * Constructor for a new Daisy Unit Common Register Page
     *
     * @param page the mapping page to use
     * @param addr the address associated to this unit
     */
    public DaisyUnitCommonPageDescriptor(
            int page,
            DaisyAddress addr
    )
    {
        super(
                fieldMap,
                page,
                addr
        );
    }

    /**
     * Constructor for a new Daisy Unit Common Register Page with another object as blueprint
     *
     * @param bluePrint the other object to be used as a blue print
     */
    public DaisyUnitCommonPageDescriptor(
            DaisyUnitCommonPageDescriptor bluePrint
    )
    {
        super(
                fieldMap,
                bluePrint
        );
    }


    /**
     * toString for the descriptor
     */
    @Override
    public String toString()
    {
        // Kind and model are each read twice here. The model string depends on the kind because
        // model numbers repeat across kinds (for example 0 is a model of MRCU, SPC, SIP, SNU, 3WM
        // and SPG).
        return DaisyDeviceUtils.getKindString(getDeviceKind())+" "+
                 DaisyDeviceUtils.getModelString(getDeviceKind(), getDeviceModel())+" "+
                 getFirmwareVersion().toString();
    }



    /**
     * Obtain the array size of the Common Register Page
     *
     * @return the array size
     */
    public static int getArraySize()
    {
        return ARRAY_SIZE;
    }

    /**
     * Query the Device Kind from the register page
     *
     * @return the Device Kind
     */
    public int getDeviceKind()
    {
        return (int)getValue(Fields.DEVICE_KIND);
    }

    /**
     * Query the Device Model from the register page
     *
     * @return the Device Model
     */
    public int getDeviceModel()
    {
        return (int)getValue(Fields.DEVICE_MODEL);
    }

    /**
     * Query the Protocol Version from the register page
     *
     * @return the Protocol Version
     */
    public int getProtocolVersion()
    {
        return (int)getValue(Fields.PROTOCOL_VERSION);
    }

    /**
     * Query the Firmware Version from the register page
     *
     * @return the Firmware Version
     */
    public M3Version getFirmwareVersion()
    {
        return new M3Version(
                (int)getValue(Fields.FIRMWARE_MAJOR),
                (int)getValue(Fields.FIRMWARE_MINOR),
                (int)getValue(Fields.FIRMWARE_MICRO)
                             );
    }


    /**
     * Query the firmware flavour from the register page
     *
     * @return the Firmware Flavour
     */
    public int getFirmwareFlavour()
    {
        return (int)getValue(Fields.FIRMWARE_FLAVOUR);
    }

    /**
     * Query the Register Map Version from the register page
     *
     * @return the Register Map Version
     */
    public int getRegisterMapVersion()
    {
        return (int)getValue(Fields.REG_MAP_VERSION);
    }

    /**
     * Query the size of the Receive Buffer from the register page
     *
     * @return the size of the Receive Buffer
     */
    public int getBufferSize()
    {
        return (int)getValue(Fields.BUFFER_SIZE);
    }

    /**
     * Query the Error Count from the register page
     * This is the sum of all 7 types of possible errors
     *
     * @return the Error Count
     */
    public int getErrorCount()
    {
        // All seven error counters are added as int. For example, 3 onboard checksum errors plus 2
        // receive overruns give 5. The other dropped-message counters (DROP_*) are not included.
        return (int)getValue(Fields.ONBOARD_CHKSUM_ERR) +
                (int)getValue(Fields.DOWNSTREAM_CHKSUM_ERR) +
                (int)getValue(Fields.UPSTREAM_CHKSUM_ERR) +
                (int)getValue(Fields.ADDON_CHKSUM_ERR) +
                (int)getValue(Fields.ALLOCATION_ERR) +
                (int)getValue(Fields.MESSAGING_ERR) +
                (int)getValue(Fields.RECEIVE_OVERRUN_ERR);
    }

    /**
     * Query the serial Number from the register page
     *
     * @return the serial Number
     */
    public int getSerialNumber()
    {
        return (int)getValue(Fields.SERIAL_NUMBER);
    }

    /**
     * Query the voltage in Volt from the register page
     *
     * @return the voltage
     */
    public double getVoltage()
    {
        // VOLTAGE is the only field created with createWfix1u instead of createWord, so its value
        // is returned as a double without the int cast.
        return getValue(Fields.VOLTAGE);
    }

    /**
     * Query the Last Reset Source from the register page
     *
     * @return the Last Reset Source
     */
    public int getLastResetSource()
    {
        return (int)getValue(Fields.LAST_RESET_SOURCE);
    }

    /**
     * Query the Last Reset Source as a string from the register page
     *
     * @return the Last Reset Source as string
     */
    public String getLastResetSourceString()
    {
        // At least two hex digits with a 0x prefix: 5 gives "0x05" and 0x1A3 gives "0x1A3".
        return String.format("0x%02X", getLastResetSource());
    }

    /**
     * Query the Unit Name for the requested Unit from the register page
     *
     * To get the full 14 units, call this method with 1-14
     *
     * @param localAddr the unit address to be looked for (1-14)
     * @return the name as a string
     */
    public String getUnitName(int localAddr)
    {
        // Unit keys are built as "UNIT" plus the address, so 3 gives "UNIT3". The address is not
        // range-checked here, unlike in setUnitName.
        String unitName = getStringValue(Fields.UNITS_PREFIX+localAddr);

        //
        // Shorter than 2 characters, return as it is
        //
        if( unitName.length() < 2 )
        {
            return unitName;
        }

        //
        // Register stores the two characters of the unit name swapped
        //
        return unitName.charAt(1)+""+unitName.charAt(0);
    }

    /**
     * Set the name (i.e. human readable one) of one unit identified by its address
     *
     * A way to set/disable all units in one shot is given by {@link #setUnits(java.lang.String)}
     *
     * @param localAddr the local address 1-14 for the unit to be set
     * @param unitName the unit name to be set. Must be exactly 2 characters. When it's "XX", then it means disabled and the value will be saved as empty ("")
     */
    public void setUnitName(int localAddr, String unitName)
    {
        // A null unitName throws NullPointerException here before any write. The name must be
        // exactly two characters.
        if( (localAddr < 1) || (localAddr > 14) || ( unitName.length() != 2 ) )
        {
            throw new IllegalArgumentException("Invalid unit name or address");
        }

        // "XX" is matched in any case, so "xx" also disables the unit. Disabled units are stored
        // empty, not swapped.
        if( "XX".equalsIgnoreCase(unitName) )
        {
            setStringValue(Fields.UNITS_PREFIX+localAddr, "");
        }
        else
        {
            //
            // Register stores the two characters of the unit name swapped
            //
            setStringValue(Fields.UNITS_PREFIX+localAddr, unitName.charAt(1)+""+unitName.charAt(0) );
        }
    }

    /**
     * Set ALL unit names on the unit via a string
     *
     * This is the easiest way to set the Units on a new device
     *
     * @param units the name of all 14 units as a concatenated string. E.g. "MDM1M2M3M4Q1Q2Q3Q4XXXXXXXXXX"
     */
    public void setUnits(String units)
    {
        // Exactly 14 pairs of two characters. Because the length is checked first, every substring
        // passed on below has length 2 and a valid address.
        if( units.length() != (2 * 14) )
        {
            throw new IllegalArgumentException("Invalid number of units");
        }

        for( int i=0; i<14; i++)
        {
            // Pair i goes to unit i+1. In "MDM1...", "MD" is unit 1 and "M1" is unit 2.
            setUnitName(1+i, units.substring( 2*i, 2*i+2 ));
        }
    }

    /**
     * Set default units for one device
     *
     * @param kind the device kind
     * @param model the device model
     */
    public void setDefaultUnits(int kind, int model)
    {
        // Unsupported kinds (including PC and SNU) and unsupported SPC models (including SPC5000)
        // only print to stderr. The existing unit names are left untouched.
        switch (kind)
        {
            case CONST_CP_KIND_MRCU:
                setUnits("MDM1M2M3M4Q1Q2Q3Q4XXXXXXXXXX");
                break;
            case CONST_CP_KIND_SIP:
                setUnits("SIXXXXXXXXXXXXXXXXXXXXXXXXXX");
                break;
            case CONST_CP_KIND_SPC:
                switch (model)
                {
                    case CONST_CP_MODEL_SPC7000:
                        setUnits("PRLCINXXXXXXXXXXXXXXXXXXXXXX");
                        break;
                    case CONST_CP_MODEL_SPC7100:
                        setUnits("PRXXINXXXXXXXXXXXXXXXXXXXXXX");
                        break;
                    case CONST_CP_MODEL_SPCU7000:
                        setUnits("USXXXXXXXXXXXXXXXXXXXXXXXXXX");
                        break;
                    default:
                        System.err.println(DaisyUnitCommonPageDescriptor.class.getName() + ": Unsupported SPC Model: " + model);
                }
                break;
            case CONST_CP_KIND_SPG:
                setUnits("PRXXXXXXXXXXXXXXXXXXXXXXXXXX");
                break;
            case CONST_CP_KIND_3WM:
                setUnits("PRXXXXXXXXXXXXXXXXXXXXXXXXXX");
                break;
            default:
                System.err.println(DaisyUnitCommonPageDescriptor.class.getName() + ": Unsupported Device Kind: " + kind);
        }
    }


    /**
     * @see DaisyFieldMap#isValid(byte[])
     */
    @Override
    public boolean isValid (final byte[] config)
    {
        //
        // Check size
        //
        if ((config == null) || (config.length != getSize()))
        {
            return false;
        }

        //
        // Check version
        //
        return L2ParamPacket.isBoardPageNewerCompatible(
                (int)FieldDef.getValue(config, fieldMap.get(Fields.REG_MAP_VERSION)),
                L2ParamPacket.packRegisterPageVersion( CONST_CP_REG_VERSION_MAJOR, MIN_CONST_CP_REG_VERSION_MINOR )
                                                       );
    }

    /**
     * Field map with the fixed array size of the Common Register Page
     */
    private static class ActualFieldDefMap extends FieldDefMap
    {
        public ActualFieldDefMap()
        {
        }

        @Override
        public int getMaxSize()
        {
            // Fixes the page maximum at 512 bytes whatever fields are registered.
            return ARRAY_SIZE;
        }
    }

    /**
     * Private static class for map
     */
    private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();


    static
    {
        int i = 0;

        // Clears the map so it is built only from the layout below.
        fieldMap.clear();

        i=0;
        // The 14 unit names take words 0 to 13 (bytes 0 to 27). Words 14 and 15 are left unmapped.
        for (int unit=1; unit<=14; unit++)
        {
            StringKey field = new StringKey(Fields.UNITS_PREFIX+unit);
            fieldMap.putField(
                    FieldDef.createString(
                            field,
                            ( i++ ) * 2,
                            2 // 2 ASCII chars
                    )
                             );
        }
        // Each field below takes one word, so REG_MAP_VERSION is at byte 32, DEVICE_KIND at 34,
        // and FIRMWARE_FLAVOUR, the 33rd field, at word 48 (byte 96). Reordering these lines moves
        // every later offset.
        i = 16; // register fields start at word 16
        fieldMap.putField(FieldDef.createWord(Fields.REG_MAP_VERSION,     (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DEVICE_KIND,         (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DEVICE_MODEL,        (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.PROTOCOL_VERSION,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.FIRMWARE_MAJOR,      (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.FIRMWARE_MINOR,      (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.FIRMWARE_MICRO,      (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.SERIAL_NUMBER,       (i++)*2));
        fieldMap.putField(FieldDef.createWfix1u(Fields.VOLTAGE,           (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.LAST_RESET_SOURCE,   (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.BUFFER_SIZE,         (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.BOARD_REVISION,      (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.ONBOARD_CHKSUM_ERR,  (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DOWNSTREAM_CHKSUM_ERR,(i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.UPSTREAM_CHKSUM_ERR, (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.ADDON_CHKSUM_ERR,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.ALLOCATION_ERR,      (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.MESSAGING_ERR,       (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.RECEIVE_OVERRUN_ERR, (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.OS_VERSION_MAJOR,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DROP_MAINTENANCE,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DROP_STALL,          (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.DROP_ALLOCATION,     (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.OS_VERSION_MINOR,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.RX_PACKETS_ONBOARD,  (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.RX_PACKETS_DOWNSTREAM,(i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.RX_PACKETS_UPSTREAM, (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.RX_PACKETS_ADDON,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.TX_PACKETS_ONBOARD,  (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.TX_PACKETS_DOWNSTREAM,(i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.TX_PACKETS_UPSTREAM, (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.TX_PACKETS_ADDON,    (i++)*2));
        fieldMap.putField(FieldDef.createWord(Fields.FIRMWARE_FLAVOUR,    (i++)*2));

        // Must run after the last putField so the used size covers every field above.
        fieldMap.updateUsedSize();
    }
}
