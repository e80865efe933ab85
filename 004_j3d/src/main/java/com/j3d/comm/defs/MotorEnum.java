/*
 * Identifies rig motors by display label and numeric id, in three contiguous id groups: inputs 0
 * to 5, direct 6 to 19 and tweak 20 to 33. The single lookups by name or id return UNKNOWN rather
 * than null, and the group queries return arrays that always hold at least one element. A goto2
 * mode is turned into its group's starting id and then expanded through getMotorTypefromId.
 */
package com.j3d.comm.defs;

import com.j3d.comm.daisy.level2.L2Goto2Packet;

import java.util.LinkedList;
import java.util.List;

public enum MotorEnum {

    /**
     * The id groups must stay contiguous and start at 0, 6 and 20, because getMotorTypefromId
     * hard-codes those starting ids and reads each group's end from its last constant.
     */
    INPUT_FOCUS("Input Focus", 0),
    INPUT_IRIS1("Input Iris1", 1),
    INPUT_ZOOM("Input Zoom", 2),
    INPUT_INTERAXIAL("Input Interaxial", 3),
    INPUT_CONVERGENCE("Input Convergence", 4),
    INPUT_IRIS2("Input Iris2", 5),

    DIRECT_FOCUS_RIGHT("Direct RF", 6),
    DIRECT_FOCUS_LEFT("Direct LF", 7),
    DIRECT_IRIS_RIGHT("Direct RI", 8),
    DIRECT_IRIS_LEFT("Direct LI", 9),
    DIRECT_ZOOM_RIGHT("Direct RZ", 10),
    DIRECT_ZOOM_LEFT("Direct LZ", 11),
    /**
     * Each motor has its own display name, so fromName resolves every motor by its name.
     */
    DIRECT_INTERAXIAL_RIGHT("Direct RIA", 12),
    DIRECT_INTERAXIAL_LEFT("Direct LIA", 13),
    DIRECT_CONVERGENCE_RIGHT("Direct RC", 14),
    DIRECT_CONVERGENCE_LEFT("Direct LC", 15),
    DIRECT_HEIGHT_PITCH_FRONT_RIGHT("Direct HPFR", 16),
    DIRECT_HEIGHT_PITCH_FRONT_LEFT("Direct HPFL", 17),
    DIRECT_HEIGHT_PITCH_REAR_RIGHT("Direct HPRR", 18),
    DIRECT_HEIGHT_PITCH_REAR_LEFT("Direct HPRL", 19),


    TWEAK_FOCUS_RIGHT("Tweak FR", 20),
    TWEAK_FOCUS_LEFT("Tweak FL", 21),
    TWEAK_IRIS_RIGHT("Tweak IR", 22),
    TWEAK_IRIS_LEFT("Tweak IL", 23),
    TWEAK_ZOOM_RIGHT("Tweak ZR", 24),
    TWEAK_ZOOM_LEFT("Tweak LZ", 25),
    TWEAK_INTERAXIAL_RIGHT("Tweak RI", 26),
    TWEAK_INTERAXIAL_LEFT("Tweak LI", 27),
    TWEAK_CONVERGENCE_RIGHT("Tweak RC", 28),
    TWEAK_CONVERGENCE_LEFT("Tweak LC", 29),
    TWEAK_HEIGHT_PITCH_FRONT_RIGHT("Tweak HPFR", 30),
    TWEAK_HEIGHT_PITCH_FRONT_LEFT("Tweak HPFL", 31),
    TWEAK_HEIGHT_PITCH_REAR_RIGHT("Tweak HPRR", 32),
    TWEAK_HEIGHT_PITCH_REAR_LEFT("Tweak HPRL", 33),

    /**
     * Must stay declared last, because getIdMax reads the constant before it.
     */
    UNKNOWN("Unknown/Undefined", -1);

    private String name;
    private int id;

    MotorEnum(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public static int getIdMin() {
        return MotorEnum.values()[0].getId();
    }

    public static int getIdMax() {
        // The second-to-last constant is TWEAK_HEIGHT_PITCH_REAR_LEFT, so the maximum is 33 and
        // isInRange accepts 0 to 33 inclusive.
        return MotorEnum.values()[MotorEnum.values().length - 2].getId();
    }

    public static boolean isInRange(int id) {
        boolean lowerBound = getIdMin() <= id;
        boolean upperBound = id <= getIdMax();
        return lowerBound && upperBound;
    }

    public static MotorEnum fromName(String name) {
        for (MotorEnum motor : MotorEnum.values()) {
            // This is a full, case-insensitive match on the label, so "direct rc" gives
            // DIRECT_CONVERGENCE_RIGHT.
            if (motor.getName().equalsIgnoreCase(name)) {
                return motor;
            }
        }
        return UNKNOWN;
    }

    public static String nameFromMotorEnum(MotorEnum me) {
        // Reads the field directly and returns the same value as getName.
        return me.name;
    }

    public static MotorEnum fromId(int id) {
        for (MotorEnum motor : MotorEnum.values()) {
            // Ids are unique, so the first match is the only match; -1 returns UNKNOWN itself.
            if (id == motor.getId()) {
                return motor;
            }
        }
        return UNKNOWN;
    }

    public static MotorEnum[] getMotorTypeFromName(String name) {
        List<MotorEnum> list = new LinkedList<>();
        for (MotorEnum motor : MotorEnum.values()) {
            // This is a case-sensitive prefix match, not an equality test. "Direct" yields all 14
            // direct motors, and "Direct RI" yields both DIRECT_IRIS_RIGHT and
            // DIRECT_INTERAXIAL_RIGHT ("Direct RIA"). An empty prefix matches every constant,
            // UNKNOWN included.
            if (motor.getName().startsWith(name)) {
                list.add(motor);
            }
        }
        if(!list.isEmpty()){
            return list.toArray(new MotorEnum[list.size()]);
        }else {
            // A one-element UNKNOWN array is returned instead of an empty one, so callers can
            // always read index 0.
            return new MotorEnum[]{UNKNOWN};
        }

    }

    public static MotorEnum[] getMotorTypefromId(int id){
        List<MotorEnum> list = new LinkedList<>();
        int endId = -1;
        // Only a group's starting id is accepted; any other id, even a valid one such as 3,
        // returns UNKNOWN.
        switch (id){
            case 0:
                endId=MotorEnum.INPUT_IRIS2.id;
                break;
            case 6:
                endId=MotorEnum.DIRECT_HEIGHT_PITCH_REAR_LEFT.id;
                break;
            case 20:
                endId=MotorEnum.TWEAK_HEIGHT_PITCH_REAR_LEFT.id;
                break;

            default:
                return new MotorEnum[]{UNKNOWN};
        }

        for (MotorEnum motor : MotorEnum.values()) {
            // The range from id to endId is inclusive. For example, id 6 with endId 19 collects
            // the 14 motors from DIRECT_FOCUS_RIGHT to DIRECT_HEIGHT_PITCH_REAR_LEFT.
            if (id <= motor.getId() && endId >= motor.getId()) {
                list.add(motor);
            }
        }
        if(!list.isEmpty()){
            return list.toArray(new MotorEnum[list.size()]);
        }else{
            return new MotorEnum[]{UNKNOWN};
        }
    }

    public static MotorEnum[] getMotorTypefromGoto2ModeEnum(L2Goto2Packet.Goto2ModeEnum motorType) {
        int startId=-1;

        // Each mode maps to its group's starting id: GOTO_TWEAK gives 20, which expands to the 14
        // tweak motors, and GOTO_INPUT gives 0, which expands to 6 input motors. Any other mode
        // returns UNKNOWN.
        switch (motorType){
            case GOTO_INPUT:
                startId=MotorEnum.INPUT_FOCUS.id;
                break;
            case GOTO_DIRECT:
                startId=MotorEnum.DIRECT_FOCUS_RIGHT.id;
                break;
            case GOTO_TWEAK:
                startId=MotorEnum.TWEAK_FOCUS_RIGHT.id;
                break;

            default:
                return new MotorEnum[]{UNKNOWN};
        }
        return MotorEnum.getMotorTypefromId(startId);

    }

}
