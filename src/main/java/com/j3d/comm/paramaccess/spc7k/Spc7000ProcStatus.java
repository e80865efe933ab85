package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

/**
 * A status page holding current status information and error flags.
 * <p>
 * Sixteen of its registers are filled from rolling status updates.
 *
 */
public class Spc7000ProcStatus extends DaisyFieldMap {

    /** Number of status (rolling) registers for status data. */
    public static final int NUM_ROLLING_STATUS_REGS = 16;

    /** First register index for rolling status data. */
    public static final int FIRST_ROLLING_STATUS_REG = 0xF0;

    /**
     * Upper bound in bytes for the field layout below; the highest field ends at byte 2*245+2 =
     * 492, within 0x200 = 512.
     */
    private static final int ARRAY_SIZE = 0x200;

    // The actual error bits; specified subsets.

    private static final int ERRORFLAG_OVERTORQUE = (1 << 0);
    private static final int ERRORFLAG_INVALIDPOSITION = (1 << 1);
    private static final int ERRORFLAG_INVALIDREFSWITCHPOS = (1 << 2);

    private static final int ERRORFLAG_LOSTSTEPS = (1 << 3);
    private static final int ERRORFLAG_COMMUNICATIONERROR = (1 << 4);
    private static final int ERRORFLAG_OVERTEMPERATURE = (1 << 5); // severe
    private static final int ERRORFLAG_BOOTTIMEOUT = (1 << 6);
    private static final int ERRORFLAG_MDRCOMMUNICATION = (1 << 7);
    private static final int ERRORFLAG_INVALIDFRONTBACKDIFF = (1 << 8);

    private static final int ERRORFLAG_LOCATION_MDR1 = (1 << 12);
    private static final int ERRORFLAG_LOCATION_MDR2 = (1 << 13);
    private static final int ERRORFLAG_LOCATION_MDR3 = (1 << 14);
    private static final int ERRORFLAG_LOCATION_MDR4 = (1 << 15);

    /**
     * Warning bits only lower the level to WARNING; any bit that is also in ERRORFLAGS_ERROR takes
     * precedence.
     */
    private static final int ERRORFLAGS_WARNING = (ERRORFLAG_INVALIDREFSWITCHPOS
            | ERRORFLAG_LOSTSTEPS
            | ERRORFLAG_INVALIDFRONTBACKDIFF);

    private static final int ERRORFLAGS_ERROR = (ERRORFLAG_OVERTORQUE
            | ERRORFLAG_INVALIDPOSITION
            | ERRORFLAG_COMMUNICATIONERROR
            | ERRORFLAG_OVERTEMPERATURE
            | ERRORFLAG_BOOTTIMEOUT
            | ERRORFLAG_MDRCOMMUNICATION);

    /**
     * Location bits are not part of the warning or error sets, so getMrcuErrorLevel never returns
     * ERRORLEVEL_LOCATIONS.
     */
    private static final int ERRORFLAGS_LOCATIONS = (ERRORFLAG_LOCATION_MDR1
            | ERRORFLAG_LOCATION_MDR2
            | ERRORFLAG_LOCATION_MDR3
            | ERRORFLAG_LOCATION_MDR4);

    /** Error level: running. @see #getMrcuErrorLevel() */
    public static final int ERRORLEVEL_RUNNING = 0;

    /** Error level: locations not initialized. */
    public static final int ERRORLEVEL_LOCATIONS = 1;

    /** Error level: warning. @see #getMrcuErrorLevel() */
    public static final int ERRORLEVEL_WARNING = 2;

    /** Error level: error. @see #getMrcuErrorLevel() */
    public static final int ERRORLEVEL_ERROR = 3;

    /** Storage to mask out MRCU warnings, e.g. to switch off particular ones. */
    private int mrcuWarningIgnoreMask = 0;

    /**
     * Constructor for the status register set.
     */
    public Spc7000ProcStatus() {
        // Defaults to page 2 on board address 2, sub-address 1.
        this(2, new DaisyAddress(2, 1));
    }

    /**
     * Create the page, but with a specific destination board address
     *
     * @param globalAddr the address of the destination board of the FIIZAC processor
     */
    public Spc7000ProcStatus(int globalAddr) {
        this(2, new DaisyAddress(globalAddr, 1));
    }

    /**
     * Constructor that allows to define a different page address.
     */
    public Spc7000ProcStatus(int page, DaisyAddress address) {
        super(fieldMap, page, address);
    }

    /**
     * Returns the SPC error state.
     *
     * @return 0=running, 2=warning, 3=error
     */
    public int getMrcuErrorLevel() {
        // The demux word has already been masked by mrcuWarningIgnoreMask, so any ignored bit
        // cannot raise the level.
        int demux = getDemuxErrors();
        // Errors are checked before warnings, so a word that has both kinds of bit reports ERROR.
        if (0 != (demux & (ERRORFLAGS_ERROR))) {
            return ERRORLEVEL_ERROR;
        }
        if (0 != (demux & (ERRORFLAGS_WARNING))) {
            return ERRORLEVEL_WARNING;
        }
        return ERRORLEVEL_RUNNING;
    }

    /**
     * Determine whether SPC is in a known error state.
     *
     * @return true if the SPC reported some error.
     * @see #getMrcuErrorLevel()
     * @see #getDemuxErrors()
     */
    public boolean isMrcuError() {
        return getMrcuErrorLevel() >= ERRORLEVEL_ERROR;
    }

    /**
     * Determine whether SPC has some warning or error.
     *
     * @return true if the SPC reported some warning or error.
     * @see #getMrcuErrorLevel()
     * @see #getDemuxErrors()
     */
    public boolean isMrcuWarning() {
        return getMrcuErrorLevel() >= ERRORLEVEL_WARNING;
    }

    /**
     * Return the accumulated error bits, used by the getMrcuErrorLevel,
     * isMrcuError, and isMrcuWarning methods, masked by the warning
     * ignore mask.
     *
     * @return the demux word accumulated in the SPC firmware
     * @see #getMrcuErrorLevel()
     * @see #isMrcuError()
     * @see #isMrcuWarning()
     */
    public int getDemuxErrors() {
        int value = (int) getValue(Spc7000Config.DEMUX_ERRORS);
        // The mask clears any bit, not only warning bits; setting an error bit here also hides
        // that error.
        value &= ~mrcuWarningIgnoreMask; // disabling particular warning bits
        return value;
    }

    /**
     * Return the reported sub-entity error state from the MRCU firmware.
     *
     * @param numEntity which SPC unit to query (0..3)
     * @return the error word, or 0 for an index out of range
     */
    public int getMdrError(int numEntity) {
        if (numEntity < 0 || numEntity >= 4) {
            return 0;
        } else {
            // Unit keys are numbered from 1, so numEntity 0 reads the field named MDR_ERRORS +
            // "1".
            StringKey mdrxerrors = Spc7000Config.MDR_ERRORS.concat("" + (numEntity + 1));
            return (int) getValue(mdrxerrors);
        }
    }

    /**
     * Returns a short text describing the MRCU state.
     *
     * @return the state text
     */
    public String getMrcuString() {
        int mrcuStatus = (int) getValue(Spc7000Config.MRCU_STATUS);

        // Any bit set in the high byte reports "legacy" before errors or the low-byte state are
        // looked at.
        if (0 != (mrcuStatus & 0xFF00)) {
            return "legacy";
        } else if (isMrcuError()) {
            return "error";
        } else if (isMrcuWarning()) {
            return "warning";
        } else {
            // Only the low byte encodes the state, with values 0 to 4; any other value yields
            // "unknown state".
            switch (mrcuStatus & 0xFF) {
                case 0:
                    return "init";
                case 1:
                    return "unbooted";
                case 2:
                    return "booting";
                case 3:
                    return "ready";
                case 4:
                    return "connected";
                default:
                    return "unknown state";
            }
        }
    }

    /**
     * Returns a String describing the SPC subsystem in human-readable format.
     * <p>
     * Use this only for diagnostics or CLI. Applications will include particular
     * data as desired.
     *
     * @return the demux and unit error words in hex
     * @see #getMrcuErrorLevel()
     */
    public String getMrcuErrorString() {
        // for four units and one demux error word
        int demux = getDemuxErrors();
        // The four unit words are read through getMdrError, so they are not affected by the ignore
        // mask; only the demux word is.
        int[] mdrs = new int[4];
        for (int mdr = 0; mdr <= 3; mdr++) {
            mdrs[mdr] = getMdrError(mdr);
        }
        return String.format("MD:%04X M1:%04X M2:%04X M3:%04X M4:%04X", demux, mdrs[0], mdrs[1], mdrs[2], mdrs[3]);
    }

    /**
     * Allow to mask warning bits so they will not cause getMrcuErrorLevel
     * or isMrcuWarning to return a nonzero value.
     *
     * @param bitMask the bits to ignore
     * @see #getMrcuErrorLevel()
     */
    public void setMrcuWarningIgnoreMask(int bitMask) {
        // Replaces the previous mask rather than adding to it; passing 0 makes every bit count
        // again.
        mrcuWarningIgnoreMask = bitMask;
    }

    /**
     * Return the current MRCU warning ignore mask.
     *
     * @return the mask value
     * @see #setMrcuWarningIgnoreMask(int)
     */
    public int getMrcuWarningIgnoreMask() {
        return mrcuWarningIgnoreMask;
    }

    /**
     * Determine whether the MRCU firmware is in legacy compatibility mode.
     *
     * @return true if legacy mode active
     */
    public boolean isLegacyMode() {
        return 0 != (int) getValue(Spc7000Config.LEGACY_MODE);
    }

    /**
     * Return the total number of bytes used for this config section.
     *
     * @return the number of bytes of this section
     */
    public static int getArraySize() {
        return ARRAY_SIZE;
    }

    @Override
    public boolean isValid(byte[] config) {
        if (config == null) {
            return false;
        }
        // Only the length is checked, and it must equal the used size exactly; the contents are
        // not examined.
        return config.length == getSize();
    }

    private static class ActualFieldDefMap extends FieldDefMap {

        @Override
        public int getMaxSize() {
            return Spc7000ProcStatus.getArraySize();
        }
    }

    /**
     * Shared by all instances and filled once in the static block; it must be declared before that
     * block runs.
     */
    private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

    static {
        // i counts 16-bit registers; every byte offset is 2*i, so register 240 sits at byte 480.
        int i = 0;
        fieldMap.clear();
        assert i == 0;


//<editor-fold defaultstate="collapsed" desc="field initialization: strictly regular code, nothing up to human">
        fieldMap.putField(FieldDef.createWord(Spc7000Config.RIGCONST_VARF, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.MRCU_STATE, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.LEGACY_MODE, 2 * i++));
        // A byte field in the odd (second) byte of register 3; the other byte of that register is
        // left unmapped.
        fieldMap.putField(FieldDef.createByte(Spc7000Config.SLOW_MODE, 2 * i + 1));
        i++;
        assert i == 4;

        // Each velocity group takes 6 registers; the assert at 208 implies (208-4)/6 = 34 groups.
        for (StringKey s : Spc7000Config.VELO_GROUPS) {
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.VELO_CFG_POINTER), 2 * i++));
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.VELO_S_CURRENT), 2 * i++));

            fieldMap.putField(FieldDef.createInt16(s.concat(Spc7000Config.VELO_V_CURRENT), 2 * i++));

            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.VELO_D_FLAG), 2 * i + 0));
            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.VELO_D_SHIFT), 2 * i + 1));
            i++;

            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.VELO_S_GOTO), 2 * i++));
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.VELO_V_GOTO), 2 * i++));
        }
        // These asserts check the layout offsets only when assertions are enabled; they do not
        // stop a mismatched layout otherwise.
        assert i == 208;

        // Each lens group takes 8 registers, including the skipped status-flag register;
        // (232-208)/8 = 3 groups.
        for (StringKey s : Spc7000Config.LENS_GROUPS) {
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.LENS_CFG_POINTER), 2 * i++));

            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.LENS_LUT), 2 * i + 0));
            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.LENS_INPUT), 2 * i + 1));
            i++;
            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.LENS_LEFT), 2 * i + 0));
            fieldMap.putField(FieldDef.createByte(s.concat(Spc7000Config.LENS_RIGHT), 2 * i + 1));
            i++;

            // The status-flag register is reserved without a field, so the offsets of the
            // following fields still line up.
            i++; // statflags

            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.LENS_METAMIN), 2 * i++));
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.LENS_METAMAX), 2 * i++));
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.LENS_MIN), 2 * i++));
            fieldMap.putField(FieldDef.createWord(s.concat(Spc7000Config.LENS_MAX), 2 * i++));
        }
        // Each assert fixes the starting register of the next block; adding a field to either loop
        // shifts every field that follows.
        assert i == 232;

        for (int t = 0; t < 8; t++) {
            fieldMap.putField(FieldDef.createWord(new StringKey("Time " + t), 2 * i++));
        }
        assert i == 240;

        // Register 240 (0xF0), which is FIRST_ROLLING_STATUS_REG; from here on, the 16 rolling
        // registers 0xF0 to 0xFF are filled by Spc7000StatusWatcher.
        fieldMap.putField(FieldDef.createWord(Spc7000Config.DEMUX_ERRORS, 2 * i++));
        for (int mdr = 1; mdr <= 4; mdr++) {
            StringKey mdrxerrors = Spc7000Config.MDR_ERRORS.concat("" + mdr);
            // These keys must match the names that getMdrError builds, MDR_ERRORS + "1" to "4".
            fieldMap.putField(FieldDef.createWord(mdrxerrors, 2 * i++));
        }

        fieldMap.putField(FieldDef.createWord(Spc7000Config.GOTO_STATUS, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.FIIZAC_STATUS, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.MRCU_STATUS, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.VOLTAGE_STATUS, 2 * i++));
        fieldMap.putField(FieldDef.createWord(Spc7000Config.SYSTEM_BUTTONS, 2 * i++));

        // Must be called after the last putField so that getSize covers every field.
        fieldMap.updateUsedSize();
//</editor-fold>
    }
}
