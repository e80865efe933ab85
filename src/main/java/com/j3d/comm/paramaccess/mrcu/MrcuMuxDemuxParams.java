/*
 * Maps the mux/demux parameter page, which holds a version word, a 32-byte logical device name, IO
 * and CV limits, four plain words, a word of boot flag bits and the active lens parameter
 * configuration. These are packed from offset 0 up to 58 of a 128-byte page. The static block
 * builds one field map, and the constructors hand it to DaisyFieldMap and install the range check
 * on ACTIVE_LENS_PARAMS_CONFIG. getSuspiciousFields installs that check again before each check.
 * Boot flags are read and written as single bits of REBOOT_FLAGS, and the device name is trimmed
 * to fit its field before it is stored.
 */
package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.verifier.RangeVerifier;

import java.util.ArrayList;

public class MrcuMuxDemuxParams extends DaisyFieldMap {

    public MrcuMuxDemuxParams() {
        // Defaults to PAGE (2) at bus address (1, 1).
        this(PAGE, new DaisyAddress(1, 1));
    }

    public MrcuMuxDemuxParams(int page, DaisyAddress address) {
        super(fieldMap, page, address);
        initSuspiciousRange();
    }

    private static class ActualFieldDefMap extends FieldDefMap {

        public ActualFieldDefMap() {
        }

        @Override
        public int getMaxSize() {
            return ARRAY_SIZE;
        }
    }

    public static int getArraySize() {
        return ARRAY_SIZE;
    }

    public int getVersion() {
        return MIN_PARAM_PAGE_VERSION;
    }

    @Override
    public int getPage() {
        return PAGE;
    }

    @Override
    public ArrayList<FieldDef> getSuspiciousFields() {
        initSuspiciousRange();
        return super.getSuspiciousFields();
    }

    private void initSuspiciousRange() {
        // Values of ACTIVE_LENS_PARAMS_CONFIG outside 0 to 6 are reported as suspicious.
        getFields().get(Fields.ACTIVE_LENS_PARAMS_CONFIG).setVerifier(new RangeVerifier(0.0, 6.0));
    }

    public boolean isSequentialBoot() {
        // Bit 1 of REBOOT_FLAGS; the bit numbers come from the SLOW_BOOT, SEQUENTIAL_BOOT,
        // AUTO_BOOT and USE_REF_SWITCH constants, 0 to 3.
        return getBit(Fields.REBOOT_FLAGS, SEQUENTIAL_BOOT);
    }

    public void setSequentialBoot(boolean enable) {
        setBit(Fields.REBOOT_FLAGS, SEQUENTIAL_BOOT, enable);
    }

    public boolean isSlowBoot() {
        return getBit(Fields.REBOOT_FLAGS, SLOW_BOOT);
    }

    public void setSlowBoot(boolean enable) {
        setBit(Fields.REBOOT_FLAGS, SLOW_BOOT, enable);
    }

    public boolean isAutoBoot() {
        return getBit(Fields.REBOOT_FLAGS, AUTO_BOOT);
    }

    public void setAutoBoot(boolean enable) {
        setBit(Fields.REBOOT_FLAGS, AUTO_BOOT, enable);
    }


    public boolean isDontUseRefSwitch() {
        // Reads bit 3 (USE_REF_SWITCH); the matching setter writes the same bit.
        return getBit(Fields.REBOOT_FLAGS, USE_REF_SWITCH);
    }

    public void setDontUseRefSwitch(boolean enable) {
        setBit(Fields.REBOOT_FLAGS, USE_REF_SWITCH, enable);
    }

    public String getMrcuName() {
        return getStringValue(Fields.DEVICE_LOGICAL_NAME);
    }

    public void setMrcuName(String s) {
        // A null name leaves the stored name unchanged.
        if (s == null) {
            return;
        }

        // Longer names keep their last 32 characters: a 40-character name gives start 8 and keeps
        // characters 8 to 39.
        if (s.length() > DEVICE_LOGICAL_NAME_SIZE) {
            int end = s.length();
            int start = end - DEVICE_LOGICAL_NAME_SIZE;
            if (start < 0) {
                return;
            }

            s = s.substring(start, end);
        }
        setStringValue(Fields.DEVICE_LOGICAL_NAME, s);
    }

    @Override
    public boolean isValid(byte[] config) {
        // Besides having the exact size, the array's VERSION word must be compatible with
        // MIN_PARAM_PAGE_VERSION (2).
        return config != null && config.length == getSize()
                && L2ParamPacket.isBoardPageNewerCompatible((int) FieldDef.getValue(config, fieldMap.get(Fields.VERSION)), MIN_PARAM_PAGE_VERSION);
    }

    public enum Fields implements AbstractKey {

        VERSION,
        DEVICE_LOGICAL_NAME,
        MIN_IO,
        MAX_IO,
        MIN_CV,
        VAR_A,
        VAR_B,
        VAR_C,
        VAR_D,
        REBOOT_FLAGS,
        ACTIVE_LENS_PARAMS_CONFIG;
    };
    private static final int MIN_PARAM_PAGE_VERSION = 2;
    private static final int PAGE = 2;
    private static final int SLOW_BOOT = 0;
    private static final int SEQUENTIAL_BOOT = 1;
    private static final int AUTO_BOOT = 2;
    private static final int USE_REF_SWITCH = 3;
    public static final int DEVICE_LOGICAL_NAME_SIZE = 32;
    private static final ActualFieldDefMap fieldMap;
    private static final int ARRAY_SIZE = 128;

    static {
        fieldMap = new ActualFieldDefMap();
        int x = 0;

        fieldMap.clear();
        fieldMap.putField(FieldDef.createWord(Fields.VERSION, x));
        x += 2;
        // The name occupies 32 bytes starting at offset 2, so MIN_IO starts at offset 34.
        fieldMap.putField(FieldDef.createString(Fields.DEVICE_LOGICAL_NAME, x, DEVICE_LOGICAL_NAME_SIZE));
        x += DEVICE_LOGICAL_NAME_SIZE;
        fieldMap.putField(FieldDef.createLong2(Fields.MIN_IO, x));
        x += 4;
        fieldMap.putField(FieldDef.createLong2(Fields.MAX_IO, x));
        x += 4;
        fieldMap.putField(FieldDef.createLong2(Fields.MIN_CV, x));
        x += 4;
        fieldMap.putField(FieldDef.createWord(Fields.VAR_A, x));
        x += 2;
        fieldMap.putField(FieldDef.createWord(Fields.VAR_B, x));
        x += 2;
        fieldMap.putField(FieldDef.createWord(Fields.VAR_C, x));
        x += 2;
        fieldMap.putField(FieldDef.createWord(Fields.VAR_D, x));
        x += 2;
        fieldMap.putField(FieldDef.createWord(Fields.REBOOT_FLAGS, x));
        x += 2;
        fieldMap.putField(FieldDef.createWord(Fields.ACTIVE_LENS_PARAMS_CONFIG, x));
        // The layout ends at offset 58, below ARRAY_SIZE (128); the rest of the page is not mapped
        // to any field.
        x += 2;

        // now we can calculate the used size
        // since we know that the last field is defined at the used size
        fieldMap.updateUsedSize();
    }
}
