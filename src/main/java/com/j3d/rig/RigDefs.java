/*
 * Decodes motor specifier bytes and maps motor, group, MDR and rig identifiers to display strings,
 * speed tables and per-rig capabilities. A specifier byte carries the motor group in its high
 * nibble and the motor type in its low nibble. The getters split it with the two masks and
 * validate each part, and the string lookups index fixed tables with the results. The Rig enum
 * lists every rig index, and the static capability checks all go through its find method, treating
 * an unknown index as false. Two list models expose the rigs and the two mounting choices of the
 * selected rig, and the config model relabels itself whenever the rig model changes.
 */
package com.j3d.rig;

import com.j3d.comm.daisy.chain.DaisyDeviceUtils;
import com.j3d.model.AbstractListModel;
import com.j3d.model.IntModel;
import com.j3d.model.ListModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

public class RigDefs {
    public final static int NUMBER_OF_MDRS = 4;
    public final static int NUMBER_OF_MOTORS = 4;

    //bitmasks for motor specifier bytes
    public final static int BM_MOTOR_GROUP = 240;
    /**
     * 240 is 0xF0, the high nibble that holds the group, and 15 is 0x0F, the low nibble that holds
     * the type, so one byte carries both parts.
     */
    public final static int BM_MOTOR_TYPE = 15;


    //Constants for extracting motor infos out of specifier bytes.
    public final static int MOTOR_GROUP_INVALID = 0 << 4;
    /**
     * Group values are already shifted into the high nibble, so they compare directly with
     * specifier & BM_MOTOR_GROUP: 3D is 16, HP is 32 and FIZ is 48, while 0 marks an invalid
     * group.
     */
    public final static int MOTOR_GROUP_3D = 1 << 4;
    public final static int MOTOR_GROUP_HP = 2 << 4;
    public final static int MOTOR_GROUP_FIZ = 3 << 4;

    /**
     * Evaluates to 0; getTypeOutOfSpecifier returns it for a low nibble outside 1 to 14, and it
     * matches the "N/A" entry at index 0 of each type-name table.
     */
    public final static int MOTOR_TYPE_INVALID = 0 << 4;

    /**
     * Types 1 to 14 fit the low nibble and index the 15-entry type-name tables directly; 15 is the
     * only nibble value left over and is rejected by isTypeValid.
     */
    public final static int MOTOR_TYPE_HP_BACK_L = 1;
    public final static int MOTOR_TYPE_HP_BACK_R = 2;

    public final static int MOTOR_TYPE_HP_FRONT_L = 3;
    public final static int MOTOR_TYPE_HP_FRONT_R = 4;

    public final static int MOTOR_TYPE_FOCUS_L = 5;
    public final static int MOTOR_TYPE_FOCUS_R = 6;

    public final static int MOTOR_TYPE_IRIS_L = 7;
    public final static int MOTOR_TYPE_IRIS_R = 8;

    public final static int MOTOR_TYPE_IA_L = 9;
    public final static int MOTOR_TYPE_IA_R = 10;

    public final static int MOTOR_TYPE_CV_L = 11;
    public final static int MOTOR_TYPE_CV_R = 12;

    public final static int MOTOR_TYPE_ZOOM_L = 13;
    public final static int MOTOR_TYPE_ZOOM_R = 14;

    //MDR Type Definitions

    /**
     * The types of MDRs.
     *
     * <ul>
     *     <li>UNKNOWN</li>
     *     <li>3D</li>
     *     <li>HEIGHT/PITCH</li>
     *     <li>FOCUS/IRIS</li>
     *     <li>ZOOM</li>
     * </ul>
     *
     */
    public final static int MDR_TYPE_UNKNOWN = 0;
    /**
     * These values index mdrTypeString and are what getMdrType returns.
     */
    public final static int MDR_TYPE_3D = 1;
    public final static int MDR_TYPE_HP = 2;
    public final static int MDR_TYPE_FI = 3;
    public final static int MDR_TYPE_Z = 4;

    /**
     * Match indexes 0 and 1 of physicalTypeString.
     */
    public final static int PHYSICAL_MOTOR_TYPE_512 = 0;
    public final static int PHYSICAL_MOTOR_TYPE_256 = 1;

    public final static String[] physicalTypeString = {"512inc",
                                                       "256inc",
                                                       "rel",
                                                       "abs"};

    /**
     * Indexed by the group shifted down four bits, as getMotorName does; each label ends in a dash
     * so that a type name can be appended directly.
     */
    public final static String[] motorGroups = {"N/A-",
                                                 "3D-",
                                                 "HP-",
                                                 "FIZ-"};

    /**
     * Indexed by the unshifted group number 0 to 3, not by the MOTOR_GROUP values.
     */
    public final static String[] logicalMotorGroupString = {"N/A",
                                                            "3D",
                                                            "HEIGHT/PITCH",
                                                            "FIZ"};



    /**
     * Indexed by type value 0 to 14, in the same order as the MOTOR_TYPE constants.
     */
    public final static String[] motorTypes = {"N/A",
                                                "BACK_L",
                                                "BACK_R",
                                                "FRONT_L",
                                                "FRONT_R",
                                                "FOCUS_L",
                                                "FOCUS_R",
                                                "IRIS_L",
                                                "IRIS_R",
                                                "IA_L",
                                                "IA_R",
                                                "CV_L",
                                                "CV_R",
                                                "ZOOM_L",
                                                "ZOOM_R"};

    public final static String[] logicalMotorTypeString = {"N/A",
                                                           "Back Left",
                                                           "Back Right",
                                                           "Front Left",
                                                           "Front Right",
                                                           "Focus Left",
                                                           "Focus Right",
                                                           "Iris Left",
                                                           "Iris Right",
                                                           "Frontrail Left",
                                                           "Frontrail Right",
                                                           "Backrail Left",
                                                           "Backrail Right",
                                                           "Zoom Left",
                                                           "Zoom Right"};

    /**
     * Indexed by the MDR_TYPE constants 0 to 4.
     */
    public final static String[] mdrTypeString = {"UNKNOWN",
                                                  "3D MDR",
                                                  "HEIGHT/PITCH MDR",
                                                  "FOCUS/IRIS MDR",
                                                  "ZOOM MDR"};



    //maximum velocities, one row per rig index, one column per motor type


    public final static int[][] MAX_24_BIT_VELOCITY =
            {
                    {   0,   20,   20,  20,   20,   80,   80,   80,   80,  6,  6,  6,  6,  80,  80},
                    {   0,   20,   20,  20,   20,   80,   80,   80,   80,  6,  6,  6,  6,  80,  80},
                    {   0,   20,   20,  20,   20,   80,   80,   80,   80, 35, 35, 35, 35,  80,  80},
                    {   0,   20,   20,  20,   20,   80,   80,   80,   80,  6,  6,  6,  6,  80,  80},
                    {   0,   10,   10,  10,   10,   80,   80,   80,   80, 20, 20, 20, 20,  80,  80},
                    {   0,   25,   25,  25,   25,   80,   80,   80,   80, 50, 50, 50, 50,  80,  80},
                    {   0,   16,   16,  16,   16,   80,   80,   80,   80, 20, 20, 20, 20,  80,  80},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  20,  20,  20,  20,  320,  320},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  20,  20,  20,  20,  320,  320},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  19,  19,  19,  19,  320,  320},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  30,  30,  30,  30,  320,  320},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  20,  20,  20,  20,  320,  320},
                    {   0,   0,   0,  0,   0,   320,   320,   320,   320,  20,  20,  20,  20,  320,  320},
                    {   0,   20,   20,  20,   20,   80,   80,   80,   80, 16, 16, 16, 16,  80,  80},
            };

    /**
     * Holds 14 factors, the same count as the Rig constants and the rows of MAX_24_BIT_VELOCITY.
     */
    public final static double[] INC_TO_MICROMETER = {1,
                                                        1,
                                                        1,
                                                        1,
                                                        1,
                                                        1,
                                                        1,
                                                        0.5291670, 0.5291670,
                                                        0.1435460, 0.1435460,
                                                        0.1761700, 0.1761700,
                                                        0.8};

    /**
     * Same indexing as motorTypes; here types 9 to 12 are labelled as 3D rail motors.
     */
    public final static String[] shortLogicalMotorTypeString = {"N/A",
                                                                "HP BACK L",
                                                                "HP BACK R",
                                                                "HP FRONT L",
                                                                "HP FRONT R",
                                                                "FOCUS L",
                                                                "FOCUS R",
                                                                "IRIS L",
                                                                "IRIS R",
                                                                "3D FRONT L",
                                                                "3D FRONT R",
                                                                "3D BACK L",
                                                                "3D BACK R",
                                                                "ZOOM L",
                                                                "ZOOM R"};

    /**
     * Only positions 1, 2, 4 and 8 carry names and the rest read UNKNOWN; any lookup must stay
     * within 0 to 8.
     */
    public final static String[] devKind = {"UNKNOWN",
                                            "SPC",
                                            "MRCU",
                                            "UNKNOWN",
                                            "SIP",
                                            "UNKNOWN",
                                            "UNKNOWN",
                                            "UNKNOWN",
                                            "PC"};

    /**
     * Each array holds exactly three chars, filled by the constructor.
     */
    public char[] motorDefsHp = new char[3];
    public char[] motorDefs3D = new char[3];
    public char[] motorDefsFIZ = new char[3];

    /**
     * Copies the first three chars of each group array element by element, so later changes to the
     * caller's arrays do not reach this instance. Each array needs at least three entries or
     * construction throws; extra entries are ignored.
     */
    public RigDefs( char[][] motors,
                    char[]hpMotors,
                    char[]_3dMotors,
                    char[]fizMotors ) {

        for( int x = 0; x < 3; x++ ) {

            this.motorDefsHp[x] = hpMotors[x];
            this.motorDefs3D[x] = _3dMotors[x];
            this.motorDefsFIZ[x] = fizMotors[x];
        }

    }


    /**
     * Takes the unshifted group number 0 to 3. A shifted value such as MOTOR_GROUP_3D (16) is at
     * or above the table length of 4 and yields "UNKNOWN". Only the upper bound is checked, so a
     * negative argument throws.
     */
    public static String getLogicalMotorGroupString(int specifier) {

        if(specifier >= logicalMotorGroupString.length) {

            return "UNKNOWN";

        }

        return logicalMotorGroupString[specifier];
    }

    /**
     * Same scheme over the 15 type labels: 0 to 14 give a label, 15 and above give "UNKNOWN", and
     * a negative value throws.
     */
    public static String getLogicalMotorTypeString(int specifier) {

        if(specifier >= logicalMotorTypeString.length) {

            return "UNKNOWN";
        }

        return logicalMotorTypeString[specifier];
    }


    /**
     * Accepts only the shifted values 16, 32 and 48; 0 and the unused high nibbles 64 to 240 are
     * invalid.
     */
    public static boolean isGroupValid(int group) {

        return (group == MOTOR_GROUP_3D ||
                group == MOTOR_GROUP_FIZ ||
                group == MOTOR_GROUP_HP);
    }

    /**
     * Range 1 to 14 inclusive; for a masked nibble only 0 and 15 fail.
     */
    public static boolean isTypeValid(int type) {

        return (type >= MOTOR_TYPE_HP_BACK_L && type <= MOTOR_TYPE_ZOOM_R);
    }

    /**
     * Example: specifier 0x23 (35) & 0xF0 gives 32, MOTOR_GROUP_HP, while 0x53 gives 80, which
     * isGroupValid rejects, so 0 is returned. The result stays shifted, ready for getMdrType or
     * getMotorName.
     */
    public static int getGroupOutOfSpecifier(int specifier) {

        int group = (specifier & BM_MOTOR_GROUP);

        return isGroupValid(group) ? group : MOTOR_GROUP_INVALID;
    }

    /**
     * Example: 35 & 0x0F gives 3, MOTOR_TYPE_HP_FRONT_L; a nibble of 15 yields 0.
     */
    public static int getTypeOutOfSpecifier(int specifier) {

        int type = (specifier & BM_MOTOR_TYPE);

        return isTypeValid(type) ? type : MOTOR_TYPE_INVALID;
    }

    /**
     * Same bounds rule as getLogicalMotorTypeString, applied to the short labels.
     */
    public static String getShortLogicalMotorName(int specifier) {

        if(specifier >= shortLogicalMotorTypeString.length) {

            return "UNKNOWN";
        }

        return shortLogicalMotorTypeString[specifier];
    }



    /**
     * Joins the group and type labels with " - ", so group 2 and type 5 give "HEIGHT/PITCH - Focus
     * Left". Each half falls back to "UNKNOWN" on its own, and the group half expects the
     * unshifted number.
     */
    public static String getLogicalMotorName(int group, int type) {

        StringBuilder sb = new StringBuilder();

        sb.append(getLogicalMotorGroupString(group));
        sb.append(" - ");
        sb.append(getLogicalMotorTypeString(type));

        return sb.toString();
    }


    /**
     * Takes the shifted group: 32 >> 4 = 2 selects "HP-", and type 3 appends "FRONT_L" to give
     * "HP-FRONT_L". Neither index is bounds-checked, so a group of 64 or more, a type above 14 or
     * a negative value throws.
     */
    public static String getMotorName(int group, int type) {

        group = group >> 4;

        return motorGroups[group].concat(motorTypes[type]);
    }

    /**
     * Accepts 0 to 4; values above 4 give "UNKNOWN", and a negative value throws.
     */
    public static String getMdrTypeString(int mdrType) {

        if(mdrType > 4) {

            return "UNKNOWN";
        }

        return mdrTypeString[mdrType];
    }



    /**
     * True exactly when some Rig constant carries that index, which with the constants listed
     * means 0 to 13.
     */
    public static boolean isValidRigType(int rigType) {

        return Rig.find(rigType) != null;
    }

    /**
     * The capability checks share one pattern: an index with no Rig gives false instead of
     * throwing.
     */
    public static boolean is3alityRig(int rigIndex) {

        Rig foundRig = Rig.find(rigIndex);

        return foundRig != null && foundRig.vendor == RigVendor.THREEALITY;
    }

    public static boolean isTechnicaRig(int rigIndex) {

        Rig foundRig = Rig.find(rigIndex);

        return foundRig != null && foundRig.vendor == RigVendor.TECHNICA;
    }

    /**
     * Among the listed rigs, only HELIX is built with absolute encoders.
     */
    public static boolean hasAbsoluteEncoders(int rigIndex) {

        Rig foundRig = Rig.find(rigIndex);

        return foundRig != null && foundRig.absoluteEncoders;
    }

    /**
     * Set for every THREEALITY rig and cleared for every TECHNICA rig.
     */
    public static boolean hasHeightPitch(int rigIndex) {

        Rig foundRig = Rig.find(rigIndex);

        return foundRig != null && foundRig.heightPitch;

    }

    /**
     * Expects the shifted group, as returned by getGroupOutOfSpecifier. The type is read only for
     * the FIZ group: 13 and 14 map to the zoom MDR, and any other type, including 0, maps to
     * focus/iris. For example, 48 with 13 gives MDR_TYPE_Z (4).
     */
    public static int getMdrType(int group, int type) {

        switch (group) {

            case MOTOR_GROUP_3D:

                return MDR_TYPE_3D;

            case MOTOR_GROUP_HP:

                return MDR_TYPE_HP;

            case MOTOR_GROUP_FIZ:

                switch (type) {

                    case RigDefs.MOTOR_TYPE_ZOOM_L:
                    case RigDefs.MOTOR_TYPE_ZOOM_R:

                        return MDR_TYPE_Z;

                    default:

                        return MDR_TYPE_FI;
                }

            default:

                return MDR_TYPE_UNKNOWN;
        }
    }

    public enum RigVendor {

        THREEALITY,
        TECHNICA
    }

    /**
     * RigConfigModel gives OVER_THROUGH and UNDER_THROUGH their own label pairs; SIDEBYSIDE takes
     * its fallback labels.
     */
    public enum RigConfig {

        OVER_THROUGH,
        UNDER_THROUGH,
        SIDEBYSIDE
    }

    /**
     * Each constant's index equals its ordinal position 0 to 13, so RigModel's lookups by position
     * and by key reach the same rig. The two booleans are absolute encoders, then height/pitch.
     */
    public enum Rig {

        TS2_NARROW( 0,
                    RigConfig.OVER_THROUGH,
                    RigVendor.THREEALITY,
                    false,
                    true ),

        TS2_WIDE( 1,
                  RigConfig.OVER_THROUGH,
                  RigVendor.THREEALITY,
                  false,
                  true ),

        TS2_STUDIO( 2,
                    RigConfig.OVER_THROUGH,
                    RigVendor.THREEALITY,
                    false,
                    true ),

        TS3( 3,
             RigConfig.SIDEBYSIDE,
             RigVendor.THREEALITY,
             false,
             true ),

        TS4_NARROW( 4,
                    RigConfig.SIDEBYSIDE,
                    RigVendor.THREEALITY,
                    false,
                    true ),

        TS4_WIDE( 5,
                  RigConfig.SIDEBYSIDE,
                  RigVendor.THREEALITY,
                  false,
                  true ),

        TS5( 6,
             RigConfig.UNDER_THROUGH,
             RigVendor.THREEALITY,
             false,
             true ),

        QUASAR_SS( 7,
            RigConfig.SIDEBYSIDE,
            RigVendor.TECHNICA,
            false,
            false ),

        QUASAR_BS( 8,
            RigConfig.OVER_THROUGH,
            RigVendor.TECHNICA,
            false,
            false ),

        PULSAR_SS( 9,
            RigConfig.SIDEBYSIDE,
            RigVendor.TECHNICA,
            false,
            false ),

        PULSAR_BS( 10,
            RigConfig.OVER_THROUGH,
            RigVendor.TECHNICA,
            false,
            false ),

        NEUTRON_SS( 11,
            RigConfig.SIDEBYSIDE,
            RigVendor.TECHNICA,
            false,
            false ),

        NEUTRON_BS( 12,
            RigConfig.OVER_THROUGH,
            RigVendor.TECHNICA,
            false,
            false ),

        HELIX( 13,
            RigConfig.OVER_THROUGH,
            RigVendor.THREEALITY,
            true,
            true );

        /**
         * A field separate from Enum.name(), which still returns the constant's identifier; it
         * holds the display label.
         */
        public final String name;
        public final int index;
        public final RigVendor vendor;
        public final boolean absoluteEncoders;
        public final boolean heightPitch;
        public final RigDefs.RigConfig config;

        /**
         * Initializes a Rig Enum Constant
         */
        Rig( int index,
             RigDefs.RigConfig config,
             RigDefs.RigVendor vendor,
             boolean abs,
             boolean heightPitch) {
            // The label is fetched through DaisyDeviceUtils while the enum initializes, so that
            // lookup must already work when Rig is first loaded.
            this.name = DaisyDeviceUtils.MrcuModelEnum.getNameByNum(index);
            this.index = index;
            this.vendor = vendor;
            this.absoluteEncoders = abs;
            this.heightPitch = heightPitch;
            this.config = config;
        }

        /**
         * Scans values(), a fresh array on each call, and returns the first match, or null when no
         * constant carries the index; every caller in this class checks for null.
         */
        public static RigDefs.Rig find(int rigIndex) {

            for(RigDefs.Rig rig : RigDefs.Rig.values()) {

                if(rig.index == rigIndex) {

                    return rig;
                }
            }

            return null;
        }
    }


    /**
     * The given model's value is the selected rig index.
     */
    public static ListModel<Integer,String> createRigListModel(Model<Integer> rig) {

        return new RigModel(rig);
    }

    /**
     * Keys are the rig indexes and labels are the rig names, both in declaration order; the list
     * is fixed, so it registers no listeners.
     */
    public static class RigModel extends AbstractListModel<Integer,String> implements IntModel {

        public RigModel(Model<Integer> baseModel) {

            super(baseModel);
        }

        /**
         * Parallel to getListValues: position i in both arrays describes the same rig.
         */
        @Override
        public Integer[] getValues() {

            RigDefs.Rig[] rigs = RigDefs.Rig.values();
            Integer[] ret = new Integer[rigs.length];

            for(int i = 0; i < rigs.length; i++) {

                ret[i] = rigs[i].index;
            }

            return ret;
        }

        @Override
        public int getSize() {

            return RigDefs.Rig.values().length;
        }

        @Override
        public String[] getListValues() {

            RigDefs.Rig[] rigs = RigDefs.Rig.values();
            String[] ret = new String[rigs.length];

            for(int i = 0; i < rigs.length; i++) {

                ret[i] = rigs[i].name;
            }

            return ret;
        }

        /**
         * Returns "Unknown" when no rig matches the key. A null key throws when it is unboxed for
         * find.
         */
        @Override
        public String getListValueByKey(Integer key) {

            RigDefs.Rig foundRig = RigDefs.Rig.find(key);

            if(foundRig == null) {

                return "Unknown";
            }

            return foundRig.name;
        }

        /**
         * Positional and unchecked: an idx outside 0 to 13 throws.
         */
        @Override
        public String getListValueByIdx(int idx) {

            return RigDefs.Rig.values()[idx].name;
        }

        @Override
        public Integer getValueByIdx(int idx) {

            return RigDefs.Rig.values()[idx].index;
        }
    }


    /**
     * cfg holds the chosen config key, 0 or 1; rig is read only to label the choices.
     */
    public static ListModel<Integer,String> createRigConfigModel(Model<Integer> cfg, Model<Integer> rig) {

        return new RigConfigModel(cfg,rig);
    }

    /**
     * Keys are always 0 and 1: 0 is the selected rig's own mounting and 1 the alternative. The
     * labels are rebuilt from the current rig on each call.
     */
    public static class RigConfigModel extends AbstractListModel<Integer,String> implements IntModel {

        private final Model<Integer> rigModel;

        public RigConfigModel(Model<Integer> cfgModel, Model<Integer> rigModel) {

            super(cfgModel);

            this.rigModel = rigModel;

            // rigListener is already set here: instance field initializers run right after
            // super(...) and before this statement, even though the field is declared below.
            rigModel.addListener(rigListener);
        }

        /**
         * A rig change alters only the labels, never the keys, so it triggers a list notification
         * and leaves the config value untouched.
         */
        private final ModelListener rigListener = new ModelListener() {

            @Override
            public void valueChanged(Model source, boolean valueIsAdjusting) {

                RigConfigModel.this.notifyListListeners();
            }
        };


        @Override
        public Integer[] getValues() {

            return new Integer[]{0,1};
        }

        @Override
        public int getSize() {

            return 2;
        }

        @Override
        public String[] getListValues() {

            // rigModel must hold a non-null value, since unboxing null throws.
            RigDefs.Rig foundRig = RigDefs.Rig.find(rigModel.getValue().intValue());

            if(foundRig == null) {

                return new String[]{"Standard","Inverted"};
            }

            // Both cases list the rig's native mounting first; SIDEBYSIDE has no case and reaches
            // the final return. For example, TS5 (index 6, UNDER_THROUGH) gives "Under/Through",
            // "Over/Through".
            switch (foundRig.config) {

                case OVER_THROUGH:

                    return new String[]{"Over/Through","Under/Through"};

                case UNDER_THROUGH:

                    return new String[]{"Under/Through","Over/Through"};

            }

            return new String[]{"SideBySide","Inverted SbS"};
        }

        /**
         * The key is used directly as the array position, so only 0 and 1 work; any other key or
         * null throws.
         */
        @Override
        public String getListValueByKey(Integer key) {

            return getListValues()[key.intValue()];
        }

        @Override
        public String getListValueByIdx(int idx) {

            return getListValues()[idx];
        }

        /**
         * Identity mapping, since the keys equal their positions.
         */
        @Override
        public Integer getValueByIdx(int idx) {

            return idx;
        }
    }
}
