/*
 * Holds fixed motor-control settings for four manual lens kinds and writes them into MRCU motor
 * parameter tables. Each LensConfig bundles one MotorParameterSet per axis (focus, iris, zoom). A
 * set starts from the shared COMMON_* defaults, LensConfig then sets the axis end-point backoffs,
 * and the outer constructor overrides chosen values per lens kind. applyToMrcuMotorParams walks
 * the motors of four parameter tables and picks the LensConfig from the settings type. That
 * LensConfig picks the axis set by motor type, and the set writes its eleven values under keys
 * built from the motor letter.
 */
package helpers;

import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;

/**
 * A storage-class for static lens-configurations.
 */
public class StaticLensConfig {
    
    /**
     * Settings-type selectors for applyToMrcuMotorParams. Only the four manual values 3 to 6
     * change any parameter; UNKNOWN, AUTO and CUSTOM_FILE match no case in its switch, so the
     * tables stay as they were.
     */
    public static final int LENS_CONFIG_UNKNOWN = 0;
    public static final int LENS_CONFIG_AUTO = 1;
    public static final int LENS_CONFIG_CUSTOM_FILE = 2;
    public static final int LENS_CONFIG_MANUAL_MINI_ZOOM = 3;
    public static final int LENS_CONFIG_MANUAL_B4_ZOOM = 4;
    public static final int LENS_CONFIG_MANUAL_PL_ZOOM = 5;
    public static final int LENS_CONFIG_MANUAL_PL_PRIME = 6;
    
    /**
     * Starting values for every MotorParameterSet field; 0xFF is 255. The three backoff constants
     * are assigned per axis in the LensConfig constructor, and any later per-lens assignment in
     * the outer constructor replaces them.
     */
    private static final int COMMON_MAX_PWM = 0xFF;
    private static final int COMMON_MAX_BOOT_PWM = 0xFF;
    private static final int COMMON_BOOT_SPEED = 8;
    private static final int COMMON_P_GAIN = 32;
    private static final int COMMON_I_GAIN = 6;
    private static final int COMMON_EP_BACKOFF_FOCUS = 0x0400;
    private static final int COMMON_EP_BACKOFF_IRIS = 0x0100;
    private static final int COMMON_EP_BACKOFF_ZOOM = 0x0400;
    private static final int COMMON_TRQ_LIMIT = 1200;
    private static final int COMMON_VELOCITY_LIMIT = 80;
    private static final int COMMON_P_STRETCH = 64;
    
    
    /**
     * Java runs the field initializers of miniZoom, b4Zoom, plZoom and plPrime before this body,
     * even though they are declared below, so each set already holds its defaults here. Only the
     * values listed are overridden. For example, b4Zoom focus ends with pGain 0x30 = 48, trqLimit
     * 0x480 = 1152, both backoffs 0x380 = 896 and bootSpeed 12, while maxPwm 255, iGain 6,
     * velocityLimit 80 and pStretch 64 keep their common values. The inner classes' private fields
     * are reachable here because they are nested in this class.
     */
    public StaticLensConfig() {
        miniZoom.focus.pGain = 0x20;
        miniZoom.focus.trqLimit = 1000;
        miniZoom.focus.epMinBackoff = 0x280;
        miniZoom.focus.epMaxBackoff = 0x280;
        miniZoom.iris.pGain = 0x10;
        miniZoom.iris.trqLimit = 600;
        miniZoom.iris.epMinBackoff = 0x100;
        miniZoom.iris.epMaxBackoff = 0x100;
        miniZoom.zoom.pGain = 0x1a;
        miniZoom.zoom.trqLimit = 800;
        miniZoom.zoom.epMinBackoff = 0x280;
        miniZoom.zoom.epMaxBackoff = 0x280;
        b4Zoom.focus.pGain = 0x30;
        b4Zoom.focus.trqLimit = 0x480;
        b4Zoom.focus.epMinBackoff = 0x380;
        b4Zoom.focus.epMaxBackoff = 0x380;
        b4Zoom.focus.bootSpeed = 12;
        b4Zoom.iris.pGain = 0x18;
        b4Zoom.iris.trqLimit = 1024;
        b4Zoom.iris.epMinBackoff = 0x280;
        b4Zoom.iris.epMaxBackoff = 0x280;
        b4Zoom.zoom.pGain = 0x26;
        b4Zoom.zoom.trqLimit = 1024;
        b4Zoom.zoom.epMinBackoff = 0x280;
        b4Zoom.zoom.epMaxBackoff = 0x280;
        plZoom.focus.pGain = 0x30;
        plZoom.focus.trqLimit = 0x708;
        plZoom.focus.epMinBackoff = 0x400;
        plZoom.focus.epMaxBackoff = 0x400;
        plZoom.focus.bootSpeed = 12;
        plZoom.iris.pGain = 32;
        plZoom.iris.trqLimit = 1400;
        plZoom.iris.epMinBackoff = 0x100;
        plZoom.iris.epMaxBackoff = 0x100;
        plZoom.zoom.pGain = 0x26;
        plZoom.zoom.trqLimit = 1024;
        plZoom.zoom.epMinBackoff = 0x280;
        plZoom.zoom.epMaxBackoff = 0x280;
        plPrime.focus.pGain = 0x30;
        plPrime.focus.trqLimit = 0x708;
        plPrime.focus.epMinBackoff = 0x400;
        plPrime.focus.epMaxBackoff = 0x400;
        plPrime.focus.bootSpeed = 16;
        plPrime.iris.pGain = 0x28;
        plPrime.iris.trqLimit = 1800;
        plPrime.iris.epMinBackoff = 0x100;
        plPrime.iris.epMaxBackoff = 0x100;
        plPrime.zoom.pGain = 0x26;
        plPrime.zoom.trqLimit = 1024;
        plPrime.zoom.epMinBackoff = 0x280;
        plPrime.zoom.epMaxBackoff = 0x280;
    }
    
    
    /**
     * Expects at least four tables, each non-null, and visits motors 0 to 3 in each. Fewer entries
     * throw ArrayIndexOutOfBoundsException and a null entry throws NullPointerException. The motor
     * letter is the enum constant with the same ordinal as the motor index, so the enum needs at
     * least four constants.
     */
    public void applyToMrcuMotorParams(int settingsType, MrcuMotorParams[] motorParams) {
        for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
            MrcuMotorParams mp = motorParams[mdrNbr];
            for (int motorNbr = 0; motorNbr < 4; motorNbr++) {
                MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
                // The group is looked up by numeric index, while the type lookup in LensConfig
                // uses the letter. Motors of any other group keep their current values.
                int motorGroup = mp.getMotorGroup(motorNbr);
                // Only motors of group 48 are configured
                if (motorGroup==48) {
                    switch (settingsType) {
                        case LENS_CONFIG_MANUAL_MINI_ZOOM:
                            miniZoom.applyConfigToMotorParams(mp, motorLetter);
                            break;
                        case LENS_CONFIG_MANUAL_B4_ZOOM:
                            b4Zoom.applyConfigToMotorParams(mp, motorLetter);
                            break;
                        case LENS_CONFIG_MANUAL_PL_ZOOM:
                            plZoom.applyConfigToMotorParams(mp, motorLetter);
                            break;
                        case LENS_CONFIG_MANUAL_PL_PRIME:
                            plPrime.applyConfigToMotorParams(mp, motorLetter);
                            break;
                    }
                }
            }
        }
    }
    
    
    /**
     * The lens config class encapsulates three MotorParameterSets of different 
     * kinds.
     */
    public class LensConfig {
        /**
         * One set per axis. A motor whose type matches none of the three pairs is left untouched
         * by both apply methods.
         */
        MotorParameterSet focus = new MotorParameterSet();
        MotorParameterSet iris = new MotorParameterSet();
        MotorParameterSet zoom = new MotorParameterSet();
        
        /**
         * Gives each axis its own backoff before any lens-specific override: focus and zoom get
         * 0x0400 = 1024, iris gets 0x0100 = 256, with min and max equal.
         */
        LensConfig() {
            focus.epMinBackoff = COMMON_EP_BACKOFF_FOCUS;
            iris.epMinBackoff = COMMON_EP_BACKOFF_IRIS;
            zoom.epMinBackoff = COMMON_EP_BACKOFF_ZOOM;
            focus.epMaxBackoff = COMMON_EP_BACKOFF_FOCUS;
            iris.epMaxBackoff = COMMON_EP_BACKOFF_IRIS;
            zoom.epMaxBackoff = COMMON_EP_BACKOFF_ZOOM;
        }
        
        // Motor types 5/6: focus, 7/8: iris, 13/14: zoom
        public void applyConfigToMotor(Mrcu.Motor m) {
            // Copies the chosen set's values straight into the motor object's fields rather than
            // into a parameter table.
            if (m.type==5 || m.type==6) {
                focus.applyToMotor(m);
            } else if (m.type==7 || m.type==8) {
                iris.applyToMotor(m);
            } else if (m.type==13 || m.type==14) {
                zoom.applyToMotor(m);
            }
        }
        
        public void applyConfigToMotorParams(MrcuMotorParams mp, MrcuConstants.MdrMotorEnum motorLetter) {
            // The type is read per motor letter from the same table that will receive the values,
            // so the table must already hold motor types.
            int motorType = mp.getMotorType(motorLetter);
            if (motorType==5 || motorType==6) {
                focus.applyToMotorParams(mp, motorLetter);
            } else if (motorType==7 || motorType==8) {
                iris.applyToMotorParams(mp, motorLetter);
            } else if (motorType==13 || motorType==14) {
                zoom.applyToMotorParams(mp, motorLetter);
            }
        }
    }
    
    /**
     * The PID settings for one motor:
     * 
     * maxPwm: Max Pulse Width Modulation
     * maxBootPwm: Max Boot Pulse Width Modulation
     * bootSpeed: Boot Speed
     * pGain: Proportional Gain
     * iGain: Integral Gain
     * trqLimit: Torque Limit
     * totalTravel24: Total Motor Travel
     * epMinBackoff: Min End Point Backoff
     * epMaxBackoff: Max End Point Backoff
     * velocityLimit: Velocity Limit
     * pStretch: Proportional Gain Stretch
     */
    public class MotorParameterSet {
        /**
         * Defaults come from the COMMON_* constants. The backoff pair defaults to the focus value
         * until LensConfig replaces it.
         */
        private int maxPwm = COMMON_MAX_PWM;
        private int maxBootPwm = COMMON_MAX_BOOT_PWM;
        /**
         * A byte field. Assigning int constants such as 8, 12 or 16 compiles because they are
         * compile-time constants that fit the byte range.
         */
        private byte bootSpeed = COMMON_BOOT_SPEED;
        private int pGain = COMMON_P_GAIN;
        private int iGain = COMMON_I_GAIN;
        private int trqLimit = COMMON_TRQ_LIMIT;
        /**
         * Nothing in this class assigns totalTravel24, so 0 is written for every motor.
         */
        private long totalTravel24 = 0x00000000L;
        private int epMinBackoff = COMMON_EP_BACKOFF_FOCUS;
        private int epMaxBackoff = COMMON_EP_BACKOFF_FOCUS;
        private int velocityLimit = COMMON_VELOCITY_LIMIT;
        private int pStretch = COMMON_P_STRETCH;

        MotorParameterSet() { }
        
        private void applyToMotor(Mrcu.Motor m) {
            m.maxPwm = maxPwm;
            m.maxBootPwm = maxBootPwm;
            m.bootSpeed = bootSpeed;
            m.pGain = pGain;
            m.iGain = iGain;
            m.trqLimit = trqLimit;
            m.totalTravel24 = totalTravel24;
            m.epMinBackoff = epMinBackoff;
            m.epMaxBackoff = epMaxBackoff;
            m.velocityLimit = velocityLimit;
            m.pStretch = pStretch;
        }

        private void applyToMotorParams(MrcuMotorParams mp, MrcuConstants.MdrMotorEnum motorLetter) {
            // Each value is stored under a composite key of motor letter plus field name. The cast
            // through Object compiles whatever the static type, and it succeeds at runtime only if
            // the enum constant is an AbstractKey instance.
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.MAX_PWM}), maxPwm);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.MAX_BOOT_PWM}), maxBootPwm);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.BOOT_SPEED}), bootSpeed);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.P_GAIN}), pGain);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.I_GAIN}), iGain);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.TRQ_LIMIT}), trqLimit);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.TOTAL_TRAVEL_24}), totalTravel24);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.EP_MIN_BACKOFF}), epMinBackoff);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.EP_MAX_BACKOFF}), epMaxBackoff);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.VELOCITY_LIMIT}), velocityLimit);
            mp.setValue(new StringKey(new AbstractKey[]{(AbstractKey) (Object) motorLetter, MrcuMotorParams.Fields.P_STRETCH}), pStretch);
        }
    }
    
    /** 
     * Config values for mini-zoom lenses. 
     */
    public LensConfig miniZoom = new LensConfig();
    
    /** Config values for B4-zoom lenses. */
    public LensConfig b4Zoom = new LensConfig();
    
    /** Config values for PL zoom lenses. */
    public LensConfig plZoom = new LensConfig();
    
    /** Config values for PL prime lenses. */
    public LensConfig plPrime = new LensConfig();
    
}
