/*
 * Maps older LUT page numbers 18 to 59 to display labels, with UNKNOWN (page -1) as the lookup
 * fallback. The range bounds come from the first and second-to-last declared constants, so the
 * order must stay ascending with UNKNOWN last. Every page is unique, but many labels repeat, so
 * only fromPage tells entries apart reliably.
 */
package com.j3d.comm.defs;

public enum LegacyLutEnum {

    // LegacyLut
    PAGE_IAX_ZOOM_TELE("Tracking LUT IAX", 18),
    PAGE_CVR_ZOOM_TELE("Tracking LUT IAX", 19),
    PAGE_CVL_ZOOM_TELE("Tracking LUT IAX", 20),
    PAGE_HP_FRONT_ZOOM_TELE("Tracking LUT IAX", 21),
    PAGE_HP_BACK_ZOOM_TELE("Tracking LUT IAX", 22),
    PAGE_HP_FRONT_FLATNESS("Flatness LUT HPF", 23),
    PAGE_HP_BACK_FLATNESS("Flatness LUT HPF", 24),
    PAGE_2WAY_BACKWARD("BiDi LUT FW", 25),
    PAGE_2WAY_FORWARD("BiDi LUT FW", 26),


    // LegacyLut Metadata
    PAGE_FOCUS_META_LUT_01("Metadata LUT F 00", 27),
    PAGE_IRIS_META_LUT_01("Metadata LUT F 00", 28),
    PAGE_ZOOM_META_LUT_01("Metadata LUT F 00", 29),

    PAGE_FOCUS_META_LUT_02("Metadata LUT F 00", 30),
    PAGE_IRIS_META_LUT_02("Metadata LUT F 00", 31),
    PAGE_ZOOM_META_LUT_02("Metadata LUT F 00", 32),

    PAGE_FOCUS_META_LUT_03("Metadata LUT F 00", 33),
    PAGE_IRIS_META_LUT_03("Metadata LUT F 00", 34),
    PAGE_ZOOM_META_LUT_03("Metadata LUT F 00", 35),

    PAGE_FOCUS_META_LUT_04("Metadata LUT F 00", 36),
    PAGE_IRIS_META_LUT_04("Metadata LUT F 00", 37),
    PAGE_ZOOM_META_LUT_04("Metadata LUT F 00", 38),

    PAGE_FOCUS_META_LUT_05("Metadata LUT F 00", 39),
    PAGE_IRIS_META_LUT_05("Metadata LUT F 00", 40),
    PAGE_ZOOM_META_LUT_05("Metadata LUT F 00", 41),

    PAGE_FOCUS_META_LUT_06("Metadata LUT F 00", 42),
    PAGE_IRIS_META_LUT_06("Metadata LUT F 00", 43),
    PAGE_ZOOM_META_LUT_06("Metadata LUT F 00", 44),

    PAGE_FOCUS_META_LUT_07("Metadata LUT F 00", 45),
    PAGE_IRIS_META_LUT_07("Metadata LUT F 00", 46),
    PAGE_ZOOM_META_LUT_07("Metadata LUT F 00", 47),

    PAGE_FOCUS_META_LUT_08("Metadata LUT F 00", 48),
    PAGE_IRIS_META_LUT_08("Metadata LUT F 00", 49),
    PAGE_ZOOM_META_LUT_08("Metadata LUT F 00", 50),

    PAGE_FOCUS_META_LUT_09("Metadata LUT F 00", 51),
    PAGE_IRIS_META_LUT_09("Metadata LUT F 00", 52),
    PAGE_ZOOM_META_LUT_09("Metadata LUT F 00", 53),

    PAGE_FOCUS_META_LUT_10("Metadata LUT F 00", 54),
    PAGE_IRIS_META_LUT_10("Metadata LUT F 00", 55),
    PAGE_ZOOM_META_LUT_10("Metadata LUT F 00", 56),

    PAGE_FOCUS_META_LUT_11("Metadata LUT F 00", 57),
    PAGE_IRIS_META_LUT_11("Metadata LUT F 00", 58),
    PAGE_ZOOM_META_LUT_11("Metadata LUT F 00", 59),


    /**
     * Must stay declared last, because getPageMax reads the constant before it.
     */
    UNKNOWN("Unknown/Undefined", -1);

    private String name;
    private int page;

    LegacyLutEnum(String name, int page) {
        this.name = name;
        this.page = page;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public static int getPageMin() {
        return LegacyLutEnum.values()[0].getPage();
    }

    public static int getPageMax() {
        // The second-to-last constant is PAGE_ZOOM_META_LUT_11 (59), so isInRange accepts 18 to 59
        // inclusive, which lies wholly below LutEnum's 73 to 124.
        return LegacyLutEnum.values()[LegacyLutEnum.values().length - 2].getPage();
    }

    public static boolean isInRange(int page) {
        boolean lowerBound = getPageMin() <= page;
        boolean upperBound = page <= getPageMax();
        return lowerBound && upperBound;
    }


    public static LegacyLutEnum fromName(String name) {
        for (LegacyLutEnum lut : LegacyLutEnum.values()) {
            // Case-insensitive. "Metadata LUT F 00" gives PAGE_FOCUS_META_LUT_01, and a null or
            // unmatched name gives UNKNOWN.
            if (lut.getName().equalsIgnoreCase(name)) {
                return lut;
            }
        }
        return UNKNOWN;
    }

    public static LegacyLutEnum fromPage(int page) {
        for (LegacyLutEnum lut : LegacyLutEnum.values()) {
            // Pages are unique, so the match is exact; -1 returns UNKNOWN.
            if (page == lut.getPage()) {
                return lut;
            }
        }
        return UNKNOWN;
    }
}
