/*
 * Saves the motor-control settings of one Mrcu into INI-style sections and restores them.
 * getFromMrcu fills a general section (version, kind, model, name) and four mdrN sections. load
 * reads a file and then runs the check that sets valid. applyToMrcu refuses to run unless valid is
 * true, then copies back into the Mrcu the values that are present and pass their sentinel checks.
 * matchesMrcu compares the stored kind and model with a device, so a file can be checked against a
 * device before it is applied.
 */
package helpers;

import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.version.M3Version;

import java.io.IOException;
import java.util.Map;

/**
 * MrcuSettings is the class that represent all settings that are saved on the computer,
 * and allow to restore all settings for a specific MRCU.  It uses the com.j3d.filetype inifile ressources.
 */
public final class MrcuSettings extends IniStyleSettings {

    /**
     * The file format version written into the file and checked on load.
     */
    public static final M3Version FILE_VERSION = new M3Version("v0.0.2");

    // strings defined to access the file components.

    public static final String SECTION_GENERAL = "general";
    /**
     * Keys of the general section; version, kind and model must all be present for a loaded file
     * to count as valid.
     */
    public static final String ATTR_NAME = "name";
    public static final String ATTR_KIND = "kind";
    public static final String ATTR_MODEL = "model";
    public static final String ATTR_VERSION = "version";

    public static final String SECTION_DEMUX = "demux";


    /**
     * Section names get the MDR number 1..4 appended, and the motor attributes below get the motor
     * number 1..4 appended; for example, the P gain of mdr[1].motor[2] is key "pgain3" in section
     * "mdr2".
     */
    public static final String SECTION_MDR = "mdr"; // MDRs are numbered from 1 to 4
    public static final String ATTR_MAXPWM = "maxpwm";
    public static final String ATTR_MAXBOOTPWM = "maxbootpwm";
    public static final String ATTR_BOOTSPEED = "bootspeed";
    public static final String ATTR_PGAIN = "pgain";
    public static final String ATTR_IGAIN = "igain";
    public static final String ATTR_TRQLIMIT = "trqlimit";
    public static final String ATTR_EPMINBACK = "epminback";
    public static final String ATTR_EPMAXBACK = "epmaxback";
    public static final String ATTR_VELOLIMIT = "velolimit";
    public static final String ATTR_PSTRETCH = "pstretch";
    /**
     * The motor key holds only the motor's name; it is written by getFromMrcu, and on apply it is
     * only printed, never stored into the device.
     */
    public static final String ATTR_MOTOR = "motor";

    /**
     * @brief States of the current settings.  This is true only if they were checked.
     */
    public boolean valid;

    /**
     * Starts invalid, so applyToMrcu throws until a file has been loaded and has passed the check.
     */
    public MrcuSettings() {
        super();
        valid = false;
    }

    /**
     * Validity is recomputed only after the base load returns; if the base load throws, valid
     * keeps its previous value.
     */
    public void load(String filename) throws IOException {
        super.load(filename);
        checkSettings();
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * A missing or unparsable kind or model loads as -1, and that -1 must still equal the device's
     * value for a match.
     */
    public boolean matchesMrcu(Mrcu mrcu) {
        Map<String,String> general = getSection("general");
        int kind = MapUtils.failSafeLoadInteger(general, ATTR_KIND, -1);
        int model = MapUtils.failSafeLoadInteger(general, ATTR_MODEL, -1);

        return ( (kind == mrcu.deviceKind) && (model == mrcu.deviceModel) );
    }
    
    private void checkSettings() {
        valid = isSettingsValid();
    }

    /**
     * Rejects the file when the general section or its version, kind or model is absent, or when
     * the version's major part differs from that of FILE_VERSION; the other parts of the version
     * may differ.
     */
    private boolean isSettingsValid() {

        Map<String,String> general = getSection("general");
        if (general == null) {
            return false;
        }
        
        String version = general.get(ATTR_VERSION);
        if (version == null) {
            return false;
        }
        M3Version loadedversion = new M3Version(version);
        if (loadedversion.getMajorVersion() != FILE_VERSION.getMajorVersion()) {
            return false;
        }

        if (general.get(ATTR_KIND) == null) {
            return false;
        }

        if (general.get(ATTR_MODEL) == null) {
            return false;
        }

        return true;
    }

    /**
     * Needs a prior successful load, because getFromMrcu does not set valid. Any key that is
     * missing leaves the device's current value in place.
     */
    public void applyToMrcu(Mrcu mrcu) throws IOException {
        if (!this.isValid()) {
            throw new IOException("File is invalid");
        }

        
        Map<String,String> devNameSection = getSection(SECTION_GENERAL);
        // A missing name, or one longer than 32 characters, is ignored and the current name is
        // kept.
        String devName = MapUtils.failSafeLoadString(devNameSection, ATTR_NAME, null);
        if (devName != null && devName.length() <= 32) {
            // Clears the existing name (delete from 0 to 49) before appending, so the loaded name
            // replaces it instead of being added to its end.
            mrcu.deviceLogicalName.delete(0, 49);
            mrcu.deviceLogicalName.append(devName);
        }

        for (int mdr=0; mdr<4; mdr++) {

            // A missing mdr section leaves all four motors of that MDR unchanged.
            Map<String,String> section = getSection(SECTION_MDR + (mdr+1));
            if (section == null) {
                continue;
            }

            for (int motor=0; motor<4; motor++) {
                String postfix = Integer.toString(motor+1);
                Mrcu.Motor m    = mrcu.mdr[mdr].motor[motor];
                long tmp;

                System.out.println("Loading: " + section.get(ATTR_MOTOR+postfix));

                // -1 is the fallback for a missing or unreadable key, so only values of 0 or more
                // are applied; the long is narrowed to int.
                tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXPWM+postfix, -1);
                if (tmp >= 0) {
                    m.maxPwm = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXBOOTPWM+postfix, -1);
                if (tmp >= 0) {
                    m.maxBootPwm = (int)tmp;
                }

                // Boot speed uses 0 as its fallback instead, so a stored 0 cannot be told apart
                // from a missing key and is never applied, while negative values are; the value is
                // narrowed to a byte.
                tmp = MapUtils.failSafeLoadLong(section, ATTR_BOOTSPEED+postfix, 0);
                if (tmp != 0) {
                    m.bootSpeed = (byte)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_PGAIN+postfix, -1);
                if (tmp >= 0) {
                    m.pGain = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_IGAIN+postfix, -1);
                if (tmp >= 0) {
                    m.iGain = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_TRQLIMIT+postfix, -1);
                if (tmp >= 0) {
                    m.trqLimit = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMINBACK+postfix, -1);
                if (tmp >= 0) {
                    m.epMinBackoff = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMAXBACK+postfix, -1);
                if (tmp >= 0) {
                    m.epMaxBackoff = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_VELOLIMIT+postfix, -1);
                if (tmp >= 0) {
                    m.velocityLimit = (int)tmp;
                }

                tmp = MapUtils.failSafeLoadLong(section, ATTR_PSTRETCH+postfix, -1);
                if (tmp >= 0) {
                    m.pStretch = (int)tmp;
                }
            } // for every motor

        } // for every mdr
 
    }

    /**
     * Writes the current device state into the in-memory sections, with FILE_VERSION as the
     * version that isSettingsValid later checks. The keys mirror the layout that applyToMrcu
     * reads, plus each motor's name.
     */
    public void getFromMrcu(Mrcu mrcu) {
        setValue(SECTION_GENERAL, ATTR_VERSION, FILE_VERSION);
        setValue(SECTION_GENERAL, ATTR_KIND, mrcu.deviceKind);
        setValue(SECTION_GENERAL, ATTR_MODEL, mrcu.deviceModel);

        setValue(SECTION_GENERAL, ATTR_NAME, mrcu.deviceLogicalName);

        for (int mdr=0; mdr<4; mdr++) {

            String section = SECTION_MDR + (mdr+1);

            for (int motor=0; motor<4; motor++) {
                String postfix = Integer.toString(motor+1);

                Mrcu.Motor m    = mrcu.mdr[mdr].motor[motor];
                setValue(section, ATTR_MOTOR+postfix, m.getName());
                setValue(section, ATTR_MAXPWM+postfix, m.maxPwm);
                setValue(section, ATTR_MAXBOOTPWM+postfix, m.maxBootPwm);
                setValue(section, ATTR_BOOTSPEED+postfix, m.bootSpeed);
                setValue(section, ATTR_PGAIN+postfix, m.pGain);
                setValue(section, ATTR_IGAIN+postfix, m.iGain);
                setValue(section, ATTR_TRQLIMIT+postfix, m.trqLimit);
                setValue(section, ATTR_EPMINBACK+postfix, m.epMinBackoff);
                setValue(section, ATTR_EPMAXBACK+postfix, m.epMaxBackoff);
                setValue(section, ATTR_VELOLIMIT+postfix, m.velocityLimit);
                setValue(section, ATTR_PSTRETCH+postfix, m.pStretch);
            } // for every motor
            
        } // for every mdr

    }
}
