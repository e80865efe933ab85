/*
 * Maps the 76-byte mux/demux status page, which holds an error bit word, five single-byte status
 * values, sixteen encoder resolution words and sixteen physical rig limit words. The static block
 * lays these out once in a map that the constructors pass to DaisyFieldMap. The two repeated
 * groups get string keys built from their indices. The error helpers test fixed sets of ERRORS
 * bits, and getSuspiciousFields sets verifiers on ERRORS, STATUS and EEPROM_AVAILABLE before the
 * base class checks them.
 */
package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.verifier.EqualityVerifier;
import com.j3d.generics.utils.verifier.MultiVerifierAnd;
import com.j3d.generics.utils.verifier.NotEqualVerifier;
import com.j3d.generics.utils.verifier.RangeVerifier;

import java.util.ArrayList;

public class MrcuMuxDemuxStatus extends DaisyFieldMap {

    public MrcuMuxDemuxStatus() {
        // Defaults to page 1 at bus address (1, 1).
        this(1, new DaisyAddress(1, 1));
    }

    public MrcuMuxDemuxStatus(int page, DaisyAddress address) {
        super(fieldMap, page, address);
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

    /**
     * True when any of ERRORS bits 0, 1, 2, 3 or 9 is set; bits 2 and 3 also count as warnings in
     * isWarning.
     */
    public boolean isMotorError() {
        boolean ret = false;
        ret |= getBit(Fields.ERRORS, 0);
        ret |= getBit(Fields.ERRORS, 1);
        ret |= getBit(Fields.ERRORS, 2);
        ret |= getBit(Fields.ERRORS, 3);
        ret |= getBit(Fields.ERRORS, 9);
        return ret;
    }

    /**
     * True when any of ERRORS bits 4 to 7 is set.
     */
    public boolean isMdrError() {
        boolean ret = false;
        ret |= getBit(Fields.ERRORS, 4);
        ret |= getBit(Fields.ERRORS, 5);
        ret |= getBit(Fields.ERRORS, 6);
        ret |= getBit(Fields.ERRORS, 7);
        return ret;
    }

    public boolean isDemuxError() {
        boolean ret = false;
        ret |= getBit(Fields.ERRORS, 8);
        return ret;
    }

    public boolean isWarning() {
        boolean ret = false;
        ret |= getBit(Fields.ERRORS, 2);
        ret |= getBit(Fields.ERRORS, 3);
        return ret;
    }

    public enum Fields implements AbstractKey {

        ERRORS,
        STATUS,
        ERROR_CODE,
        CRITICAL_ERROR,
        MUXDEMUXSTATUS,
        EEPROM_AVAILABLE,
        ENCODER_RESOLUTION,
        PHYSICAL_RIG_LIMITS,
    };
    private static final ActualFieldDefMap fieldMap;
    private static final int ARRAY_SIZE = 76;
    private static final Double STATUS_EQUALS = new Double(5);
    private static final Double ERROR_EQUALS = new Double(0);
    private static final Double EEPROM_EQUALS = new Double(1);

    static {
        fieldMap = new ActualFieldDefMap();
        int x = 0;
        // initialize all fields of the map
        fieldMap.clear();
        fieldMap.putField(FieldDef.createWord(Fields.ERRORS, x));
        x += 2;
        // Each status byte is taken from the second byte of its two-byte slot, so STATUS lies at
        // offset 3, ERROR_CODE at 5 and EEPROM_AVAILABLE at 11.
        fieldMap.putField(FieldDef.createByte(Fields.STATUS, x + 1));
        x += 2;
        fieldMap.putField(FieldDef.createByte(Fields.ERROR_CODE, x + 1));
        x += 2;
        fieldMap.putField(FieldDef.createByte(Fields.CRITICAL_ERROR, x + 1));
        x += 2;
        fieldMap.putField(FieldDef.createByte(Fields.MUXDEMUXSTATUS, x + 1));
        x += 2;
        fieldMap.putField(FieldDef.createByte(Fields.EEPROM_AVAILABLE, x + 1));
        x += 2;

        // Sixteen encoder resolution words fill offsets 12 to 43, one for each motor A to D on
        // each of four MDRs.
        for (int mdr = 0; mdr < 4; mdr++) {
            for (int motor = 0; motor < 4; motor++) {
                fieldMap.putField(FieldDef.createWord(getEncResKey(mdr, motor), x));
                x += 2;
            }
        }

        // Sixteen rig limit words fill offsets 44 to 75, which brings the page to exactly
        // ARRAY_SIZE (76).
        for (int axis = 0; axis < 4; axis++) {
            for (int limitType = 0; limitType < 4; limitType++) {
                fieldMap.putField(FieldDef.createWord(getPhysicalLimitsKey(axis, limitType), x));
                x += 2;
            }
        }

        // now we can calculate the used size
        // since we know that the last field is defined at the used size
        fieldMap.updateUsedSize();
    }

    private void initSuspiciousRange() {
        // ERRORS must be 0, STATUS must lie in the 1 to 5 range but differ from 5, and
        // EEPROM_AVAILABLE must be 1.
        getFields().get(new StringKey(Fields.ERRORS)).setVerifier(new EqualityVerifier<>(ERROR_EQUALS));
        getFields().get(new StringKey(Fields.STATUS)).setVerifier(new MultiVerifierAnd(
                new NotEqualVerifier<>(STATUS_EQUALS), new RangeVerifier(1.0, 5.0)));
        getFields().get(new StringKey(Fields.EEPROM_AVAILABLE)).setVerifier(new EqualityVerifier<>(EEPROM_EQUALS));
    }
    
    private static AbstractKey getEncResKey(int mdr, int motor) {
        String[] motors = {"A", "B", "C", "D"};
        // The mdr index is written one-based and the motor index as a letter: mdr 0 and motor 2
        // give ENCODER_RESOLUTION_1_C.
        String key = MrcuMuxDemuxStatus.Fields.ENCODER_RESOLUTION + "_" + (mdr + 1) + "_" + motors[motor];
        return new StringKey(key);
    }

    private static AbstractKey getPhysicalLimitsKey(int axis, int lt) {
        String[] rigLimitTypes = {"LOWER_LIMIT", "UPPER_LIMIT", "MARGINAL_DIFF", "COMMON_MAX_DIFF"};
        String[] axisType = {"3D_L", "3D_R", "HP_L", "HP_R"};
        // For example, axis 2 and limit type 1 give PHYSICAL_RIG_LIMITS_HP_L_UPPER_LIMIT; indices
        // above 3 throw ArrayIndexOutOfBoundsException.
        String key = MrcuMuxDemuxStatus.Fields.PHYSICAL_RIG_LIMITS + "_" + axisType[axis] + "_" + rigLimitTypes[lt];
        return new StringKey(key);
    }

    @Override
    public boolean isValid(byte[] config) {
        // Only null and length are checked; this page has no version field.
        return config != null && config.length == getSize();
    }

    @Override
    public ArrayList<FieldDef> getSuspiciousFields() {
        // The constructor does not install these verifiers; they are set here before each check.
        initSuspiciousRange();
        return super.getSuspiciousFields();
    }
}
