package com.j3d.comm.defs;

/**
 * This enum represents the LUTs currently available on the RIG. Its structure
 * represents a compromise between something reflecting the internal RIG
 * structure and a list of all recorded LUTs.
 *
 */
public enum LutEnum {
    // Configregs : NOT a lut, the configuration registers
    CONFIGREGS("Registers", 73),
    // Reserved from the system
    RESERVED("RESERVED", 74),
    // Dynamic Lut
    DYNAMIC_FW_F("Dynamic LUT FW F", 75),
    DYNAMIC_BW_F("Dynamic LUT BW F", 75),
    DYNAMIC_FW_I("Dynamic LUT FW I", 75),
    DYNAMIC_BW_I("Dynamic LUT BW I", 75),
    DYNAMIC_FW_Z("Dynamic LUT FW Z", 76),
    DYNAMIC_BW_Z("Dynamic LUT BW Z", 76),
    DYNAMIC_HPF("Dynamic LUT HPF", 76),
    DYNAMIC_HPR("Dynamic LUT HPR", 76),
    // Bi-Directional Lut
    BIDI_FW_F("BiDi LUT FW F", 77),
    BIDI_BW_F("BiDi LUT BW F", 78),
    BIDI_FW_I("BiDi LUT FW I", 79),
    BIDI_BW_I("BiDi LUT BW I", 80),
    BIDI_FW_Z("BiDi LUT FW Z", 81),
    BIDI_BW_Z("BiDi LUT BW Z", 82),
    // Tracking lut
    TRACKING_AR("Tracking LUT AR", 83),
    TRACKING_CR("Tracking LUT CR", 84),
    TRACKING_CL("Tracking LUT CL", 85),
    TRACKING_HPF("Tracking LUT HpF", 86),
    TRACKING_HPR("Tracking LUT HpR", 87),
    // Flatness lut
    FLATNESS_HPF("Flatness LUT HpF", 88),
    FLATNESS_HPR("Flatness LUT HpR", 89),
    // Metadata Lut - 16 of them for the 16 registerable lens
    METADATA_FI_00("Metadata LUT FI 0", 90),
    METADATA_ZA_00("Metadata LUT ZA 0", 91),
    METADATA_FI_01("Metadata LUT FI 1", 92),
    METADATA_ZA_01("Metadata LUT ZA 1", 93),
    METADATA_FI_02("Metadata LUT FI 2", 94),
    METADATA_ZA_02("Metadata LUT ZA 2", 95),
    METADATA_FI_03("Metadata LUT FI 3", 96),
    METADATA_ZA_03("Metadata LUT ZA 3", 97),
    METADATA_FI_04("Metadata LUT FI 4", 98),
    METADATA_ZA_04("Metadata LUT ZA 4", 99),
    METADATA_FI_05("Metadata LUT FI 5", 100),
    METADATA_ZA_05("Metadata LUT ZA 5", 101),
    METADATA_FI_06("Metadata LUT FI 6", 102),
    METADATA_ZA_06("Metadata LUT ZA 6", 103),
    METADATA_FI_07("Metadata LUT FI 7", 104),
    METADATA_ZA_07("Metadata LUT ZA 7", 105),
    METADATA_FI_08("Metadata LUT FI 8", 106),
    METADATA_ZA_08("Metadata LUT ZA 8", 107),
    METADATA_FI_09("Metadata LUT FI 9", 108),
    METADATA_ZA_09("Metadata LUT ZA 9", 109),
    METADATA_FI_10("Metadata LUT FI 10", 110),
    METADATA_ZA_10("Metadata LUT ZA 10", 111),
    METADATA_FI_11("Metadata LUT FI 11", 112),
    METADATA_ZA_11("Metadata LUT ZA 11", 113),
    METADATA_FI_12("Metadata LUT FI 12", 114),
    METADATA_ZA_12("Metadata LUT ZA 12", 115),
    METADATA_FI_13("Metadata LUT FI 13", 116),
    METADATA_ZA_13("Metadata LUT ZA 13", 117),
    METADATA_FI_14("Metadata LUT FI 14", 118),
    METADATA_ZA_14("Metadata LUT ZA 14", 119),
    METADATA_FI_15("Metadata LUT FI 15", 120),
    METADATA_ZA_15("Metadata LUT ZA 15", 121),
    // Informations from the system
    INFO1("Informations1", 122),
    INFO2("Informations2", 123),
    FACTORY_INFO("FactoryInfo", 124),
    //catchall, defining all other possible values
    UNKNOWN("Unknown/Undefined", -1);

    // the name of this enum entry
    private String name;
    // the page of this enum entry
    private int page;
    /**
     * Defines the number of lense specific LUTs to support (= raising index 
     * range for "METADATA_FI_xx" and "METADATA_ZA_xx" entries)
     */
    public static final int NUM_LENSES = 16;

    /**
     * constructor for an entry
     * 
     * @param name the name of the LUT
     * @param page the page of the LUT
     */
    private LutEnum(final String name, final int page) {
        this.name = name;
        this.page = page;
    }

    /**
     * getter method for the name of the LUT entry
     * 
     * @return the name of the LUT
     */
    public String getName() {
        return name;
    }

    /**
     * getter method for the page of the LUT entry, the special value "-1" 
     * is returned for the "unknown LUT" catch all entry.
     * 
     * @return the page of the LUT
     */
    public int getPage() {
        return page;
    }

    /**
     * Returns the page value for forward LUT
     * 
     * @param axis index to get lut for
     * 
     * @return the forward page for this index
     */
    public static int getBidiPageFw(int axis) {
        if (axis < 0 || axis > 2) {
            throw new IllegalArgumentException("Lens axis invalid: " + axis);
        }
        return BIDI_FW_F.getPage() + 2 * axis;
    }

    /**
     * Returns the page value for backward LUT
     * 
     * @param axis index to get lut for
     * 
     * @return the backward page for this index
     */
    public static int getBidiPageBw(int axis) {
        if (axis < 0 || axis > 2) {
            throw new IllegalArgumentException("Lens axis invalid: " + axis);
        }
        // For example, axis 2 gives 78 + 4 = 82 (BIDI_BW_Z).
        return BIDI_BW_F.getPage() + 2 * axis;
    }
    
    /**
     * Static getter method for the minimum value of the page range 
     * 
     * @return the minimum value to search for
     */
    public static int getPageMin() {
        // Relies on declaration order: the first entry carries the lowest page, 73.
        return values()[0].getPage();
    }

    /**
     * Static getter method for the maximum value of the page range 
     * 
     * @return the maximum value to search for
     */
    public static int getPageMax() {
        // Skips the trailing UNKNOWN (-1) and returns 124. This is correct only while the highest
        // page is declared last before UNKNOWN.
        return values()[(values().length - 2)].getPage();
    }

    /**
     * Convenient method that checks whether a given value is within the page 
     * range and indirectly giving an indication whether some LUT might possibly 
     * exist for the page
     * 
     * @param page the page to check
     * 
     * @return whether the page is within range (true) or outside (false)
     */
    public static boolean isInRange(int page) {
        // Range 73 to 124 with no gaps, so every page in range maps to an entry, and pages outside
        // it map to UNKNOWN.
        final boolean lowerBound = getPageMin() <= page;
        final boolean upperBound = page <= getPageMax();

        return (lowerBound && upperBound);
    }

    /**
     * Utility method to convert a name value into a corresponding enumeration 
     * value, this helps ensuring a "one name 2 enumeration" relationship
     * 
     * @param name the name of the LUT
     * 
     * @return the LUT that represents the name
     */
    public static LutEnum fromName(final String name) {
        for (LutEnum lut : values()) {
            // Case-insensitive match against the display name, not the constant name. A null
            // argument never matches, so it yields UNKNOWN.
            if (!lut.getName().equalsIgnoreCase(name)) {
                continue;
            }

            return lut;
        }

        return UNKNOWN;
    }

    /**
     * Convenient method to convert a page into its LUT enumeration value, this
     * helps ensuring a "page 2 value 2 name" relationship
     * 
     * @param page the page value to convert to a LUT
     * 
     * @return the LUT that represents the page
     */
    public static LutEnum fromPage(final int page) {
        for (LutEnum lut : values()) {
            if (page != lut.getPage()) {
                continue;
            }

            return lut;
        }

        return UNKNOWN;
    }
}
