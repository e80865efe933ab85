/*
 * Maps LUT page numbers 73 to 124 to display labels, with UNKNOWN (page -1) as the fallback that
 * both lookups return instead of null. getPageMin and getPageMax read the first and second-to-last
 * declared constants, so the entries must stay in ascending page order with UNKNOWN last. The bidi
 * helpers compute a page from an axis index by offsetting the first forward or backward bidi page.
 */
package com.j3d.comm.defs;

public enum LutEnum {

    // HIRES
    CONFIGREGS("Registers", 73),
    RESERVED("RESERVED", 74),


    // DYNAMIC LUT
    DYNAMIC_FW_F("Dynamic LUT FW F", 75),
    DYNAMIC_BW_F("Dynamic LUT BW F", 75),
    DYNAMIC_FW_I("Dynamic LUT FW I", 75),
    DYNAMIC_BW_I("Dynamic LUT BW I", 75),
    DYNAMIC_FW_Z("Dynamic LUT FW Z", 76),
    DYNAMIC_BW_Z("Dynamic LUT BW Z", 76),

    DYNAMIC_HPF("Dynamic LUT HPF", 76),
    DYNAMIC_HPR("Dynamic LUT HPR", 76),

    // BIDI LUT
    BIDI_FW_F("BiDi LUT FW F", 77),
    BIDI_BW_F("BiDi LUT BW F", 78),

    BIDI_FW_I("BiDi LUT FW I", 79),
    BIDI_BW_I("BiDi LUT BW I", 80),


    BIDI_FW_Z("BiDi LUT FW Z", 81),
    BIDI_BW_Z("BiDi LUT BW Z", 82),


    // MCU trackMap
    TRACKING_AR("Tracking LUT AR", 83),
    TRACKING_CR("Tracking LUT CR", 84),
    TRACKING_CL("Tracking LUT CL", 85),

    TRACKING_HPF("Tracking LUT HpF", 86),
    TRACKING_HPR("Tracking LUT HpR", 87),

    FLATNESS_HPF("Flatness LUT HpF", 88),
    FLATNESS_HPR("Flatness LUT HpR", 89),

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
    INFO1("Informations1", 122),
    INFO2("Informations2", 123),
    FACTORY_INFO("FactoryInfo", 124),

    /**
     * Must stay the last constant, because getPageMax reads the entry just before the end of
     * values().
     */
    UNKNOWN("Unknown/Undefined", -1);

    private String name;
    private int page;

    LutEnum(String name, int page) {
        this.name = name;
        this.page = page;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    /**
     * For bidirectional lut
     */
    public static int getBidiPageFw(int axis) {
        // Only axes 0 to 2 are accepted; any other value throws before a page is computed. For
        // example, axis 1 gives 77 + 2 = 79, which is BIDI_FW_I.
        if (axis < 0 || axis > 2) {
            throw new IllegalArgumentException("Lens axis invalid: " + axis);
        }
        return BIDI_FW_F.getPage() + 2 * axis;
    }

    /**
     * For bidirectional lut
     */
    public static int getBidiPageBw(int axis) {
        if (axis < 0 || axis > 2) {
            throw new IllegalArgumentException("Lens axis invalid: " + axis);
        }
        // Example: axis 2 gives 78 + 4 = 82, which is BIDI_BW_Z.
        return BIDI_BW_F.getPage() + 2 * axis;
    }

    public static int getPageMin() {
        return LutEnum.values()[0].getPage();
    }

    public static int getPageMax() {
        // The second-to-last constant is FACTORY_INFO (124), which skips UNKNOWN's -1.
        return LutEnum.values()[LutEnum.values().length - 2].getPage();
    }

    public static boolean isInRange(int page) {
        // Both bounds are inclusive: 73 and 124 are in range, while 72 and 125 are not.
        boolean lowerBound = getPageMin() <= page;
        boolean upperBound = page <= getPageMax();
        return lowerBound && upperBound;
    }


    public static LutEnum fromName(String name) {
        for (LutEnum lut : LutEnum.values()) {
            // This is a full, case-insensitive match on the label, so "bidi lut fw i" gives
            // BIDI_FW_I. A null or unmatched name falls through to UNKNOWN, because
            // equalsIgnoreCase(null) is false.
            if (lut.getName().equalsIgnoreCase(name)) {
                return lut;
            }
        }
        return UNKNOWN;
    }

    public static LutEnum fromPage(int page) {
        for (LutEnum lut : LutEnum.values()) {
            // UNKNOWN is scanned too, so page -1 also returns UNKNOWN.
            if (page == lut.getPage()) {
                return lut;
            }
        }
        return UNKNOWN;
    }
}
