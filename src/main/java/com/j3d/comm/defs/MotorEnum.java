package com.j3d.comm.defs;

import com.j3d.comm.daisy.level2.L2Goto2Packet.Goto2ModeEnum;

import java.util.LinkedList;
import java.util.List;

/**
 * This enum contains all the currently known motor types that are possible on
 * the RIG. It is used to define their identity and the logical groups they
 * belong to.
 *
 */
public enum MotorEnum {
    // put the input motors at the beginning of the list
    INPUT_FOCUS("Input Focus", 0, Goto2ModeEnum.GOTO_INPUT),
    /**
     * Ids must stay consecutive and in declaration order. getIdMin, getIdMax and the group ranges
     * in getMotorTypefromId depend on this.
     */
    INPUT_IRIS1("Input Iris1", 1, Goto2ModeEnum.GOTO_INPUT),
    INPUT_ZOOM("Input Zoom", 2, Goto2ModeEnum.GOTO_INPUT),
    INPUT_INTERAXIAL("Input Interaxial", 3, Goto2ModeEnum.GOTO_INPUT),
    INPUT_CONVERGENCE("Input Convergence", 4, Goto2ModeEnum.GOTO_INPUT),
    INPUT_IRIS2("Input Iris2", 5, Goto2ModeEnum.GOTO_INPUT),

    DIRECT_FOCUS_RIGHT("Direct RF", 6, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_FOCUS_LEFT("Direct LF", 7, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_IRIS_RIGHT("Direct RI", 8, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_IRIS_LEFT("Direct LI", 9, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_ZOOM_RIGHT("Direct RZ", 10, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_ZOOM_LEFT("Direct LZ", 11, Goto2ModeEnum.GOTO_DIRECT),
    /**
     * Each motor has its own display name, so fromName resolves every motor by its name.
     */
    DIRECT_INTERAXIAL_RIGHT("Direct RIA", 12, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_INTERAXIAL_LEFT("Direct LIA", 13, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_CONVERGENCE_RIGHT("Direct RC", 14, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_CONVERGENCE_LEFT("Direct LC", 15, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_HEIGHT_PITCH_FRONT_RIGHT("Direct HPFR", 16, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_HEIGHT_PITCH_FRONT_LEFT("Direct HPFL", 17, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_HEIGHT_PITCH_REAR_RIGHT("Direct HPRR", 18, Goto2ModeEnum.GOTO_DIRECT),
    DIRECT_HEIGHT_PITCH_REAR_LEFT("Direct HPRL", 19, Goto2ModeEnum.GOTO_DIRECT),

    TWEAK_FOCUS_RIGHT("Tweak FR", 20, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_FOCUS_LEFT("Tweak FL", 21, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_IRIS_RIGHT("Tweak IR", 22, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_IRIS_LEFT("Tweak IL", 23, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_ZOOM_RIGHT("Tweak ZR", 24, Goto2ModeEnum.GOTO_TWEAK),
    /**
     * The name "Tweak LZ" breaks the pattern of the neighbouring tweak names, so prefix searches
     * such as "Tweak Z" miss this motor.
     */
    TWEAK_ZOOM_LEFT("Tweak LZ", 25, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_INTERAXIAL_RIGHT("Tweak RI", 26, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_INTERAXIAL_LEFT("Tweak LI", 27, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_CONVERGENCE_RIGHT("Tweak RC", 28, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_CONVERGENCE_LEFT("Tweak LC", 29, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_HEIGHT_PITCH_FRONT_RIGHT("Tweak HPFR", 30, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_HEIGHT_PITCH_FRONT_LEFT("Tweak HPFL", 31, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_HEIGHT_PITCH_REAR_RIGHT("Tweak HPRR", 32, Goto2ModeEnum.GOTO_TWEAK),
    TWEAK_HEIGHT_PITCH_REAR_LEFT("Tweak HPRL", 33, Goto2ModeEnum.GOTO_TWEAK),

    // keep this entry at the end as a catch all entry and
    // to anchor the end of the defined entries
    UNKNOWN("Unknown/Undefined", -1, null);

    /**
     * Public final field shadows Enum.name(). This is the display name, not the constant name.
     */
    public final String name;
    public final int id;
    public final Goto2ModeEnum mode;

    /**
     * first id of each group of "GOTO" servos on the list
     */
    public final static int FIRST_TWEAK_ID  = 20;
    /**
     * These must equal the id of the first motor in each group. The switch in getMotorTypefromId
     * uses them as case labels.
     */
    public final static int FIRST_DIRECT_ID = 6;
    public final static int FIRST_INPUT_ID  = 0;

    /**
     * Creates an entry on the list
     * 
     * @param name the name of the motor
     * @param id   the id of the motor
     * @param mode the Goto mode for the motor
     */
    private MotorEnum(final String name, final int id, final Goto2ModeEnum mode) {
        this.name = name;
        this.id = id;
        this.mode = mode;
    }

    /**
     * Returns the name of the motor
     * 
     * @return the name of a motor
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the id of the motor
     * 
     * @return the id of a motor
     */
    public int getId() {
        return id;
    }

    /**
     * Static getter method for the minimum value of the id range 
     * 
     * @return the minimum id value to search for
     */
    public static int getIdMin() {
        // Gives 0 while INPUT_FOCUS is declared first.
        return values()[0].getId();
    }

    /**
     * Static getter method for the maximum value of the id range 
     * 
     * @return the maximum id value to search for
     */
    public static int getIdMax() {
        // the last real entry sits just before the "UNKNOWN" entry at the end
        // of the values array
        return values()[(values().length - 2)].getId();
    }

    /**
     * Convenient method that checks whether a given id value is within the range 
     * of known id values corresponding to the motors found in this enumeration
     * and indirectly giving an indication whether some motor might possibly 
     * exist for the id
     * 
     * @param id the id to check
     * 
     * @return whether the id value is within range (true) or outside (false)
     */
    public static boolean isInRange(int id) {
        // Contiguous ids 0 to 33, so every id in range resolves to a motor in fromId.
        final boolean lowerBound = getIdMin() <= id;
        final boolean upperBound = id <= getIdMax();

        return (lowerBound && upperBound);
    }

    /**
     * Utility method to convert a name value into a corresponding enumeration 
     * value, this helps ensuring a "one name 2 enumeration" relationship
     * 
     * @param name the name of the motor
     * 
     * @return the motor that represents the name
     */
    public static MotorEnum fromName(final String name) {
        for (MotorEnum me : values()) {
            // A null name never matches, so it yields UNKNOWN.
            if (!me.getName().equalsIgnoreCase(name)) {
                continue;
            }

            return me;
        }

        return UNKNOWN;
    }

    /**
     * Utility method to convert a MotorEnum value into its corresponding name
     * 
     * @param me the motor value for which to get the name
     * 
     * @return the name corresponding to the motor
     */
    public static String nameFromMotorEnum(final MotorEnum me) {
        // Throws NullPointerException when me is null.
        return me.name;
    }

    /**
     * Convenient method to convert a id value into its corresponding MotorEnum
     * 
     * @param id the id value to convert to a MotorEnum
     * 
     * @return the MotorEnum that represents the input id, or UNKNOWN
     */
    public static MotorEnum fromId(final int id) {
        for (MotorEnum me : values()) {
            if (id != me.getId()) {
                continue;
            }

            return me;
        }

        return UNKNOWN;
    }

    /**
     * Searches through the <code>MotorEnum</code> list and returns all motors 
     * whose name starts with the input string.
     * Example: requesting "Direct" as string returns a list including all motorEnum
     * starting with "Direct"
     * Example how the value can be broken down
     * <ul>
     * public final static String DIRECT_FOCUS_LEFT = "Direct LF";
     * public final static String DIRECT_FOCUS_RIGHT = "Direct RF";
     * </ul>
     * 
     * @param name the prefix of the motor group to find motors 
     * belonging to this group
     * @return the complete list of motors that match the prefix, or Unknown
     */
    public static MotorEnum[] getMotorTypeFromName(final String name) {
        final List<MotorEnum> list = new LinkedList<MotorEnum>();

        for (MotorEnum me : values()) {
            // Case-sensitive, unlike fromName. An empty prefix matches every entry, including
            // UNKNOWN.
            if (!me.getName().startsWith(name)) {
                continue;
            }

            list.add(me);
        }

        if (list.isEmpty()) {
            return new MotorEnum[] {UNKNOWN};
        }

        return list.toArray(new MotorEnum[list.size()]);
    }

    /**
     * Searches through the <code>MotorEnum</code> list and returns all occurrences that
     * are within the defined range from the start value and the range of values
     * following the start value. This is intended to enable returning all motors 
     * within a given range.
     * Example how the value can be broken down
     * <ul>
     * TWEAK_FOCUS_RIGHT = 20,
     * TWEAK_FOCUS_LEFT = 21,
     * TWEAK_IRIS_RIGHT = 22,
     * TWEAK_IRIS_LEFT = 23,
     * TWEAK_ZOOM_RIGHT = 24,
     * TWEAK_ZOOM_LEFT = 25,
     * TWEAK_INTERAXIAL_RIGHT = 26,
     * TWEAK_INTERAXIAL_LEFT = 27,
     * TWEAK_CONVERGENCE_RIGHT = 28,
     * TWEAK_CONVERGENCE_LEFT = 29,
     * TWEAK_HEIGHT_PITCH_FRONT_RIGHT = 30,
     * TWEAK_HEIGHT_PITCH_FRONT_LEFT = 31,
     * TWEAK_HEIGHT_PITCH_REAR_RIGHT = 32,
     * TWEAK_HEIGHT_PITCH_REAR_LEFT = 33,
     * </ul>
     * 
     * @param id the base value defining the starting point for motors within the 
     * value range. The method uses a pre-defined break off point for each group.
     * @return the complete list of motors that match the value range following the 
     * base value, or Unknown if the input value does not match known motor ids
     */
    public static MotorEnum[] getMotorTypefromId(final int id) {
        // Only the first id of a group is accepted; any other id, for example 7, returns a
        // one-element array holding UNKNOWN.
        final List<MotorEnum> list = new LinkedList<MotorEnum>();
        // initialise the end value to check for                
        int endId = -1;

        switch (id) {
            case FIRST_INPUT_ID: {
                // End ids are inclusive: the input group is 0 to 5, direct is 6 to 19, tweak is 20
                // to 33.
                endId = INPUT_IRIS2.id;
                break;
            }

            case FIRST_DIRECT_ID: {
                endId = DIRECT_HEIGHT_PITCH_REAR_LEFT.id;
                break;
            }

            case FIRST_TWEAK_ID: {
                endId = TWEAK_HEIGHT_PITCH_REAR_LEFT.id;
                break;
            }

            default: {
                return new MotorEnum[] {UNKNOWN};
            }
        }

        for (MotorEnum me : values()) {
            // UNKNOWN (-1) is always excluded because every start id is at least 0.
            if (!(id <= me.getId() && endId >= me.getId())) {
                continue;
            }

            list.add(me);
        }

        if (list.isEmpty()) {
            return new MotorEnum[] {UNKNOWN};
        }

        return list.toArray(new MotorEnum[list.size()]);
    }

    /**
     * Returns all motors belonging to the given Goto2 mode.
     * 
     * @param motorType the Goto2 mode of the motor group to find motors 
     * belonging to this group
     * 
     * @return the complete list of motors of this mode, or Unknown
     */
    public static MotorEnum[] getMotorTypefromGoto2ModeEnum(final Goto2ModeEnum motorType) {
        // initialised to return unknown if an unsupported motorType value is provided
        int startId = -1;

        // A null motorType throws NullPointerException at this switch, before the default branch
        // is reached.
        switch (motorType) {
            case GOTO_INPUT: {
                startId = INPUT_FOCUS.id;
                break;
            }

            case GOTO_DIRECT: {
                startId = DIRECT_FOCUS_RIGHT.id;
                break;
            }

            case GOTO_TWEAK: {
                startId = TWEAK_FOCUS_RIGHT.id;
                break;
            }

            default: {
                return new MotorEnum[] {UNKNOWN};
            }
        }

        // Routes through the id lookup, so the start ids here must equal the FIRST_*_ID constants.
        return getMotorTypefromId(startId);
    }
}
