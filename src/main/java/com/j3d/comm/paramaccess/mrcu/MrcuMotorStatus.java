/*
 * Describes a status page that holds one fixed 80-byte block for each value of
 * MrcuConstants.MdrMotorEnum, with every block laid out the same way. It lets callers read each
 * motor's type and group and flag out-of-range values. The static block builds one field map when
 * the class loads, and every instance passes that map to DaisyFieldMap together with its page and
 * address. isValid accepts incoming byte arrays based on their size and on the version word of the
 * first motor block. getSuspiciousFields rebuilds the per-field verifiers from the current group
 * values before the base class checks them.
 */
package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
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

public class MrcuMotorStatus extends DaisyFieldMap {

    /**
     * Uses page 2 and bus address (1, localAddr); only the second address part comes from the
     * caller.
     */
    public MrcuMotorStatus(int localAddr) {
        this(2, new DaisyAddress(1, localAddr));
    }

    public MrcuMotorStatus(int page, DaisyAddress address) {
        super(fieldMap, page, address);
    }

    @Override
    public boolean isValid(byte[] config) {
        // Requires a non-null array of exactly the page size whose version word, read from the
        // first motor's block, is compatible with MIN_PARAM_PAGE_VERSION (1); the version words in
        // the other blocks are not read here.
        return config != null && config.length == getSize()
                && L2ParamPacket.isBoardPageNewerCompatible((int) FieldDef.getValue(config, fieldMap.get(new StringKey(MrcuConstants.MdrMotorEnum.values()[0], Fields.VERSION))), MIN_PARAM_PAGE_VERSION);
    }

    /**
     * Field map whose maximum size is ARRAY_SIZE (320 bytes, room for four 80-byte motor blocks);
     * a single static instance is handed to every MrcuMotorStatus constructor.
     */
    private static class ActualFieldDefMap extends FieldDefMap {

        public ActualFieldDefMap() {
        }

        @Override
        public int getMaxSize() {
            return ARRAY_SIZE;
        }
    }

    @Override
    public ArrayList<FieldDef> getSuspiciousFields() {
        // Verifiers depend on each motor's group in the current data, so they are rebuilt on every
        // call before the base class collects the fields that fail them.
        initSuspiciousRange();
        return super.getSuspiciousFields();
    }

    public int getMotorType(int motorNbr) {
        // motorNbr is a zero-based index into MdrMotorEnum.values(); an index outside the enum
        // throws ArrayIndexOutOfBoundsException.
        return getMotorType(MrcuConstants.MdrMotorEnum.values()[motorNbr]);
    }

    public int getMotorGroup(int motorNbr) {
        return getMotorGroup(MrcuConstants.MdrMotorEnum.values()[motorNbr]);
    }

    public int getMotorType(MrcuConstants.MdrMotorEnum motorLetter) {
        // Reads the TYPE byte from this motor's own block and narrows the value from getValue to
        // int.
        return (int) getValue(new StringKey(motorLetter, Fields.TYPE));
    }

    public int getMotorGroup(MrcuConstants.MdrMotorEnum motorLetter) {
        return (int) getValue(new StringKey(motorLetter, Fields.GROUP));
    }
    public static int getArraySize() {
        return ARRAY_SIZE;
    }

    public int getVersion() {
        // Returns the constant minimum page version (1), not the VERSION word stored in any block.
        return MIN_PARAM_PAGE_VERSION;
    }

    public enum Fields implements AbstractKey {

        VERSION,
        ERRORS,
        STATUS,
        VALID,
        ACTUAL_POSITION,
        TARGET_POSITION,
        TRQ_VAL,
        LIMIT_SWITCH_POS,
        PWM,
        DIR,
        NBR,
        GROUP,
        TYPE,
        MAX_ACT_POS_DIFF,
        ACTUAL_DIFF,
        INTEGRAL_DIFF,
        TRQ_LIMIT_HIT_COUNT,
        EP_TWEAK_HIT_COUNT,
        MAX_POSITION,
        MIN_POSITION,
        CVSN_FACTOR,
        BOOT_ONE_DIRECTION,
        NUMBER_OF_STEPS_LOST_ERRORS,
        NUMBER_OF_TRQ_LIMIT_ERRORS,
        NEW_TARGET_POSITION,
        VELOCITY,
        MY_CHAINED_INDEX,
        NUMBER_OF_INV_PWM_STATE_ERRORS,
        DRIVE_ENABLE,
        BOOT_ACCURACY_DIFF,
        DRIVE_TRQ_LIMIT,
        NBR_LSW_OUT_OF_RANGE,
        SPARE,
        MOTOR_PARAMS_POINTER,
    }
    /**
     * Bytes per motor block; the static block asserts that block i starts at i times this value.
     */
    private static final int MOTOR_STATUS_SIZE = 80;
    private static final int ARRAY_SIZE = 320;
    /**
     * Offset added to single-byte fields: each byte value sits in the second byte of a two-byte
     * slot, so the field is placed at x + 1 while x still advances by 2.
     */
    private static final int SPARE_SIZE = 1;
    private static final ActualFieldDefMap fieldMap;
    /**
     * Status value that the STATUS verifier rejects even though it lies inside the 1 to 5 range.
     */
    private static final Double STATUS_EQUALS = new Double(5);
    private static final Double ERROR_EQUALS = new Double(0);
    private static final Double VALID_EQUALS = new Double(1);
    private static final Double DRV_EN_EQUALS = new Double(1);

    private static final int MIN_PARAM_PAGE_VERSION = 1;
    
    static {
        fieldMap = new ActualFieldDefMap();
        int x = 0;
        // initialize all fields of the map
        fieldMap.clear();
        for (int i = 0; i < MrcuConstants.MdrMotorEnum.values().length; i++) {
            MrcuConstants.MdrMotorEnum m = MrcuConstants.MdrMotorEnum.values()[i];
            // Holds because each block adds exactly 80 bytes: the last field,
            // MOTOR_PARAMS_POINTER, sits at offset 78 of the block and ends at 80, so motor i
            // begins at i * 80; the check runs only when assertions are enabled.
            assert x == (i * MOTOR_STATUS_SIZE);
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.VERSION), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.ERRORS), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.STATUS), x));
            x += 2;
            // VALID is byte 7 of the block: its slot starts at offset 6 and the value is taken
            // from the slot's second byte.
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.VALID), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.ACTUAL_POSITION), x));
            x += 4;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.TARGET_POSITION), x));
            x += 4;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.TRQ_VAL), x));
            x += 2;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.LIMIT_SWITCH_POS), x));
            x += 4;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.PWM), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.DIR), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.NBR), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.GROUP), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.TYPE), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.MAX_ACT_POS_DIFF), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.ACTUAL_DIFF), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.INTEGRAL_DIFF), x));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.TRQ_LIMIT_HIT_COUNT), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.EP_TWEAK_HIT_COUNT), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.MAX_POSITION), x));
            x += 4;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.MIN_POSITION), x));
            x += 4;
            // CVSN_FACTOR is a two-byte value decoded by createWfix1_15u rather than as a plain
            // word.
            fieldMap.putField(FieldDef.createWfix1_15u(new StringKey(m, Fields.CVSN_FACTOR), x));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.BOOT_ONE_DIRECTION), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.NUMBER_OF_STEPS_LOST_ERRORS), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.NUMBER_OF_TRQ_LIMIT_ERRORS), x));
            x += 2;
            fieldMap.putField(FieldDef.createLong2(new StringKey(m, Fields.NEW_TARGET_POSITION), x));
            x += 4;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.VELOCITY), x));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.MY_CHAINED_INDEX), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.NUMBER_OF_INV_PWM_STATE_ERRORS), x));
            x += 2;
            fieldMap.putField(FieldDef.createByte(new StringKey(m, Fields.DRIVE_ENABLE), x + SPARE_SIZE));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.BOOT_ACCURACY_DIFF), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.DRIVE_TRQ_LIMIT), x));
            x += 2;
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.NBR_LSW_OUT_OF_RANGE), x));
            x += 2;
            // spare word, not mapped
            x += 2;
            // Placed at offset 78, after the two unmapped spare bytes at 76 and 77, so the block
            // ends exactly at 80.
            fieldMap.putField(FieldDef.createWord(new StringKey(m, Fields.MOTOR_PARAMS_POINTER), x));
            x += 2;
        }
        // now we can calculate the used size
        // since we know that the last field is defined at the used size
        fieldMap.updateUsedSize();
    }

    private void initSuspiciousRange() {
        // Clears every verifier first, because a verifier set on a field definition stays until
        // replaced, and a motor whose group changed or became 0 must not keep the checks from an
        // earlier call.
        for (FieldDef fd : getFields().values()) {
            fd.setVerifier(null);
        }

        for (MrcuConstants.MdrMotorEnum m : MrcuConstants.MdrMotorEnum.values()) {
            int motorGroup = getMotorGroup(m);
            // A group of 0 leaves this motor's common fields without verifiers, so none of them is
            // reported by these checks.
            if (motorGroup != 0) {
                // STATUS must fall in the 1 to 5 range and must also differ from 5.
                getFields().get(new StringKey(m, Fields.STATUS)).setVerifier(new MultiVerifierAnd(
                        new NotEqualVerifier<>(STATUS_EQUALS), new RangeVerifier(1.0, 5.0)));
                getFields().get(new StringKey(m, Fields.ERRORS)).setVerifier(new EqualityVerifier<>(ERROR_EQUALS));

                getFields().get(new StringKey(m, Fields.VALID)).setVerifier(new EqualityVerifier<>(VALID_EQUALS));
                getFields().get(new StringKey(m, Fields.TRQ_VAL)).setVerifier(new RangeVerifier(0.0, 2000.0));
                getFields().get(new StringKey(m, Fields.NBR)).setVerifier(new RangeVerifier(1.0, 4.0));
                getFields().get(new StringKey(m, Fields.TYPE)).setVerifier(new RangeVerifier(1.0, 14.0));
                getFields().get(new StringKey(m, Fields.NUMBER_OF_STEPS_LOST_ERRORS)).setVerifier(new RangeVerifier(0.0, 100.0));
                // A range of 0 to 0 means any non-zero torque-limit error count is flagged; the
                // invalid PWM state error count below is checked the same way.
                getFields().get(new StringKey(m, Fields.NUMBER_OF_TRQ_LIMIT_ERRORS)).setVerifier(new RangeVerifier(0.0, 0.0000));
                getFields().get(new StringKey(m, Fields.MY_CHAINED_INDEX)).setVerifier(new RangeVerifier(0.0, 3.0));
                getFields().get(new StringKey(m, Fields.NUMBER_OF_INV_PWM_STATE_ERRORS)).setVerifier(new RangeVerifier(0.0, 0.0));
                getFields().get(new StringKey(m, Fields.DRIVE_ENABLE)).setVerifier(new EqualityVerifier<>(DRV_EN_EQUALS));
                getFields().get(new StringKey(m, Fields.NBR_LSW_OUT_OF_RANGE)).setVerifier(new RangeVerifier(0.0, 10.0));
            }
            
            // DRIVE_TRQ_LIMIT bounds depend on the group: 1200 to 2200 for MOTOR_GROUP_3D, 1700 to
            // 2200 for MOTOR_GROUP_HP and 600 to 2000 for MOTOR_GROUP_FIZ; any other group leaves
            // the field unverified.
            if (motorGroup == MrcuConstants.MOTOR_GROUP_3D) {
                getFields().get(new StringKey(m, Fields.DRIVE_TRQ_LIMIT)).setVerifier(new RangeVerifier(1200.0, 2200.0));
            }

            if (motorGroup == MrcuConstants.MOTOR_GROUP_HP) {
                getFields().get(new StringKey(m, Fields.DRIVE_TRQ_LIMIT)).setVerifier(new RangeVerifier(1700.0, 2200.0));
            }
            
            if (motorGroup == MrcuConstants.MOTOR_GROUP_FIZ) {
                getFields().get(new StringKey(m, Fields.DRIVE_TRQ_LIMIT)).setVerifier(new RangeVerifier(600.0, 2000.0));
            }
        }

    }
}
