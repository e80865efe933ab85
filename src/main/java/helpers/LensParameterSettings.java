/*
 * Keeps lens motor tuning in an INI-style file with a general section and up to four mdr sections,
 * each holding per-motor keys suffixed 1 to 4. load parses the file and then records whether the
 * general section is usable. The apply methods refuse to run unless that check passed, then copy
 * values from the file into either an Mrcu object or a set of parameter blocks. The getFrom
 * methods go the other way, writing the general entries and every FIZ-group motor's values into
 * the settings. matchesMrcu compares the stored kind and model with a device.
 */
package helpers;

import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;
import com.j3d.rig.RigDefs;

import java.io.IOException;
import java.util.Map;

public final class LensParameterSettings extends IniStyleSettings {
	/**
	 * Only the major part of this version is compared against a loaded file's version; a file with
	 * a different major number is marked invalid.
	 */
	static public final M3Version FILE_VERSION = new M3Version("v0.0.1");

	static public final String SECTION_GENERAL = "general";
	static public final String ATTR_NAME = "name";
	static public final String ATTR_KIND = "kind";
	static public final String ATTR_MODEL = "model";
	static public final String ATTR_VERSION = "version";
	static public final String ATTR_CONFIG_TYPE = "configtype";

	static public final String SECTION_DEMUX = "demux";
	static public final String SECTION_MDR = "mdr";
	static public final String ATTR_MAXPWM = "maxpwm";
	static public final String ATTR_MAXBOOTPWM = "maxbootpwm";
	static public final String ATTR_BOOTSPEED = "bootspeed";
	static public final String ATTR_PGAIN = "pgain";
	static public final String ATTR_IGAIN = "igain";
	static public final String ATTR_TRQLIMIT = "trqlimit";
	static public final String ATTR_TOTALTRAVEL = "totaltravel";
	static public final String ATTR_EPMINBACK = "epminback";
	static public final String ATTR_EPMAXBACK = "epmaxback";
	static public final String ATTR_VELOLIMIT = "velolimit";
	static public final String ATTR_PSTRETCH = "pstretch";
	static public final String ATTR_MOTOR = "motor";

	/**
	 * Set only by load; writing values with the getFrom methods does not change it, so applying
	 * requires a file that was loaded and passed the check.
	 */
	public boolean valid = false;

	@Override
	public void load(String filename) throws IOException {
		// Validity is recomputed only after the base class has parsed the file, so the check sees
		// the sections just read.
		super.load(filename);

		checkSettings();
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Kind and model are read with -1 as the fallback, so a file missing either entry compares
	 * against -1 and normally does not match.
	 */
	public boolean matchesMrcu(final Mrcu mrcu) {
		Map<String, String> general = getSection(LensParameterSettings.SECTION_GENERAL);

		int kind = MapUtils.failSafeLoadInteger(general, ATTR_KIND, -1);
		int model = MapUtils.failSafeLoadInteger(general, ATTR_MODEL, -1);

		return (kind == mrcu.deviceKind) && (model == mrcu.deviceModel);
	}

	public boolean matchesMrcu(int deviceModel) {
		Map<String, String> general = getSection(LensParameterSettings.SECTION_GENERAL);

		int model = MapUtils.failSafeLoadInteger(general, ATTR_MODEL, -1);

		return (model == deviceModel);
	}

	private void checkSettings() {
		valid = isSettingsValid();
	}

	/**
	 * A file is valid only when the general section exists, has a version whose major part equals
	 * that of FILE_VERSION, and has both a kind and a model entry; the kind and model values
	 * themselves are not checked here.
	 */
	private boolean isSettingsValid() {
		Map<String, String> general = getSection(LensParameterSettings.SECTION_GENERAL);
		if (general == null) {
			return false;
		}

		String version = general.get(ATTR_VERSION);
		if (version == null) {
			return false;
		}
		final M3Version loadedversion = new M3Version(version);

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
	 * Either target may be null, since the public overloads pass only the Mrcu or only the
	 * parameter blocks. The config type defaults to 0 when absent. Each section mdr1 to mdr4 is
	 * scanned for motor1 to motor4 entries. Only specifiers beginning with FIZ- are used. The
	 * index of the first of the 15 RigDefs motor types found inside the specifier becomes the type
	 * whose values are applied.
	 */
	private void applyToMrcuInternal(Mrcu mrcu, MrcuMuxDemuxParams demuxParams, MrcuMotorParams[] motorParams) throws IOException {
		if (!isValid()) {
			throw new IOException("File is invalid");
		}

		Map<String, String> devNameSection = getSection(SECTION_GENERAL);

		long tmp = MapUtils.failSafeLoadLong(devNameSection, ATTR_CONFIG_TYPE, 0);
		if (mrcu != null) {
			mrcu.activeLensParamConfig = (int)tmp;
		}
		if (demuxParams != null) {
			demuxParams.setValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG, (int) tmp);
		}


		for (int mdr = 0; mdr < 4; ++mdr) {
			Map<String, String> section = getSection(SECTION_MDR + (mdr+1));

			if (section == null) {
				continue;
			}

			for (int motor = 0; motor < 4; ++motor) {
				final String postfix = Integer.toString(motor+1);
				String motorSpecifier = section.get(ATTR_MOTOR+postfix);
				if (motorSpecifier == null) {
					continue;
				}
				if (!motorSpecifier.startsWith("FIZ-")) {
					continue;
				}

				// The search stops at the first match, so a specifier containing more than one
				// type name uses the lowest index, and a FIZ- specifier matching none of them is
				// skipped.
				for (int i = 0; i < 15; ++i) {
					if (motorSpecifier.contains(RigDefs.motorTypes[i])) {
						applyValuesToFizMotor(i, mrcu, motorParams, section, postfix);
						break;
					}
				}
			}
		}
	}

	public void applyToMrcu(MrcuMuxDemuxParams demuxParams, MrcuMotorParams[] motorparams) throws IOException {
		applyToMrcuInternal(null, demuxParams, motorparams);
	}

	public void applyToMrcu(Mrcu mrcu) throws IOException {
		applyToMrcuInternal(mrcu, null, null);
	}

	/**
	 * The values come from one section and postfix but are applied to every motor on all four MDRs
	 * whose type equals motorToApplyTo, not only to the motor they were read for. Because sections
	 * are processed in order, a later section naming the same type overwrites values from an
	 * earlier one. When motorParams is given, it must hold at least four blocks indexed by MDR.
	 */
	private void applyValuesToFizMotor(int motorToApplyTo, Mrcu mrcu, MrcuMotorParams[] motorParams, Map<String, String> section, String postfix) {
		for (int mdrNbr = 0; mdrNbr < 4; ++mdrNbr) {
			if (section == null) {
				continue;
			}

			for (int motorNbr = 0; motorNbr < 4; ++motorNbr) {

				if (mrcu != null) {
					Mrcu.Motor m = mrcu.mdr[mdrNbr].motor[motorNbr];
					if (m.type == motorToApplyTo) {
						applyValuesToMotor(m, section, postfix);
					}
				}
				if (motorParams != null) {
					MrcuMotorParams mp = motorParams[mdrNbr];
					if (mp.getMotorType(motorNbr) == motorToApplyTo) {
						// The motor index doubles as the enum ordinal, so position 0 maps to the
						// first MdrMotorEnum constant.
						MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
						applyValuesToMotor(mp, motorLetter, section, postfix);
					}

				}
			}
		}
	}

	/**
	 * Keys are the attribute name plus the motor postfix, e.g. maxpwm3 for motor 3. A missing or
	 * negative entry leaves the current field untouched, so a file only overrides what it lists.
	 * totaltravel is never read here.
	 */
	private void applyValuesToMotor(Mrcu.Motor m, Map<String, String> section, String postfix) {
		System.out.println("Loading: " + section.get(ATTR_MOTOR+postfix));

		long tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXPWM + postfix, -1);
		if (tmp >= 0) {
			m.maxPwm = (int)tmp;
		}

		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXBOOTPWM + postfix, -1);
		if (tmp >= 0) {
			m.maxBootPwm = (int)tmp;
		}

		// Boot speed uses 0 as its not-set marker instead of -1, so a stored 0 cannot be applied
		// but negative values are accepted. The byte cast keeps only the low 8 bits, e.g. 300
		// becomes 44.
		tmp = MapUtils.failSafeLoadLong(section, ATTR_BOOTSPEED + postfix, 0);
		if (tmp != 0) {
			m.bootSpeed = (byte) tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PGAIN + postfix, -1);
		if (tmp >= 0) {
			m.pGain = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_IGAIN + postfix, -1);
		if (tmp >= 0) {
			m.iGain = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_TRQLIMIT + postfix, -1);
		if (tmp >= 0) {
			m.trqLimit = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMINBACK + postfix, -1);
		if (tmp >= 0) {
			m.epMinBackoff = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMAXBACK + postfix, -1);
		if (tmp >= 0) {
			m.epMaxBackoff = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_VELOLIMIT + postfix, -1);
		if (tmp >= 0) {
			m.velocityLimit = (int)tmp;
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PSTRETCH + postfix, -1);
		if (tmp >= 0) {
			m.pStretch = (int)tmp;
		}
	}

	/**
	 * Mirrors the Mrcu overload field for field, writing through keys built from the motor letter
	 * and field name, so both targets receive the same values under the same skip rules.
	 */
	private void applyValuesToMotor(MrcuMotorParams m, MrcuConstants.MdrMotorEnum motorLetter, Map<String, String> section, String postfix) {
		System.out.println("Loading: " + section.get(ATTR_MOTOR+postfix));

		long tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXPWM + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_PWM), (int)tmp);
		}

		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXBOOTPWM + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_BOOT_PWM), (int)tmp);
		}

		tmp = MapUtils.failSafeLoadLong(section, ATTR_BOOTSPEED + postfix, 0);
		if (tmp != 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.BOOT_SPEED), (byte) tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PGAIN + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_GAIN), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_IGAIN + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.I_GAIN), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_TRQLIMIT + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TRQ_LIMIT), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMINBACK + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MIN_BACKOFF), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMAXBACK + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MAX_BACKOFF), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_VELOLIMIT + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.VELOCITY_LIMIT), (int)tmp);
		}
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PSTRETCH + postfix, -1);
		if (tmp >= 0) {
			m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_STRETCH), (int)tmp);
		}
	}

	/**
	 * Writes the version, kind and model entries that the validity check looks for, taking
	 * identity from the device. Only FIZ-group motors get entries; keys for other motors are
	 * neither written nor removed here.
	 */
	public void getFromMrcu(Mrcu mrcu) {
		this.setValue(SECTION_GENERAL, ATTR_VERSION, FILE_VERSION);
		this.setValue(SECTION_GENERAL, ATTR_KIND, mrcu.deviceKind);
		this.setValue(SECTION_GENERAL, ATTR_MODEL, mrcu.deviceModel);
		this.setValue(SECTION_GENERAL, ATTR_NAME, mrcu.deviceLogicalName);
		this.setValue(SECTION_GENERAL, ATTR_CONFIG_TYPE, mrcu.activeLensParamConfig);

		for (int mdr = 0; mdr < 4; ++mdr) {

			final String section = SECTION_MDR + (mdr+1);
			for (int motor = 0; motor < 4; ++motor) {
				Mrcu.Motor m = mrcu.mdr[mdr].motor[motor];
				// group 48 is the FIZ motor group
				if (m.group == 48) {
					final String postfix = Integer.toString(motor+1);
					this.setValue(section, ATTR_MOTOR + postfix, m.getName());
					this.setValue(section, ATTR_MAXPWM + postfix, m.maxPwm);
					this.setValue(section, ATTR_MAXBOOTPWM + postfix, m.maxBootPwm);
					this.setValue(section, ATTR_BOOTSPEED + postfix, m.bootSpeed);
					this.setValue(section, ATTR_PGAIN + postfix, m.pGain);
					this.setValue(section, ATTR_IGAIN + postfix, m.iGain);
					this.setValue(section, ATTR_TRQLIMIT + postfix, m.trqLimit);
					this.setValue(section, ATTR_EPMINBACK + postfix, m.epMinBackoff);
					this.setValue(section, ATTR_EPMAXBACK + postfix, m.epMaxBackoff);
					this.setValue(section, ATTR_TOTALTRAVEL + postfix, m.totalTravel24);
					this.setValue(section, ATTR_VELOLIMIT + postfix, m.velocityLimit);
					this.setValue(section, ATTR_PSTRETCH + postfix, m.pStretch);
				}
			}
		}
	}

	/**
	 * Same layout as getFromMrcu, but the kind is always written as 1 and the model comes from the
	 * caller. motorParams must have four entries, one per MDR section, and the motor name is
	 * derived from group and type through RigDefs.
	 */
	public void getFromMrcuMotorParams(int rigModel, MrcuMuxDemuxParams dp, MrcuMotorParams[] motorParams) {
		this.setValue(SECTION_GENERAL, ATTR_VERSION, FILE_VERSION);
		this.setValue(SECTION_GENERAL, ATTR_KIND, 1);
		this.setValue(SECTION_GENERAL, ATTR_MODEL, rigModel);
		this.setValue(SECTION_GENERAL, ATTR_NAME, dp.getStringValue(MrcuMuxDemuxParams.Fields.DEVICE_LOGICAL_NAME));
		this.setValue(SECTION_GENERAL, ATTR_CONFIG_TYPE, (int)dp.getValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG));

		for (int mdrNbr = 0; mdrNbr < 4; ++mdrNbr) {
			MrcuMotorParams mp = motorParams[mdrNbr];

			final String section = SECTION_MDR + (mdrNbr+1);
			for (int motorNbr = 0; motorNbr < 4; ++motorNbr) {
				MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
				final int motorGroup = mp.getMotorGroup(motorNbr);
				final int motorType = mp.getMotorType(motorNbr);
				// group 48 is the FIZ motor group
				if (motorGroup == 48) {
					final String postfix = Integer.toString(motorNbr+1);
					this.setValue(section, ATTR_MOTOR + postfix, RigDefs.getMotorName(motorGroup, motorType));
					this.setValue(section, ATTR_MAXPWM + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_PWM)));
					this.setValue(section, ATTR_MAXBOOTPWM + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_BOOT_PWM)));
					this.setValue(section, ATTR_BOOTSPEED + postfix, (byte)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.BOOT_SPEED)));
					this.setValue(section, ATTR_PGAIN + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_GAIN)));
					this.setValue(section, ATTR_IGAIN + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.I_GAIN)));
					this.setValue(section, ATTR_TRQLIMIT + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TRQ_LIMIT)));
					this.setValue(section, ATTR_EPMINBACK + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MIN_BACKOFF)));
					this.setValue(section, ATTR_EPMAXBACK + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MAX_BACKOFF)));
					// Total travel is read as a long, unlike the other fields, which are narrowed
					// to int or byte.
					this.setValue(section, ATTR_TOTALTRAVEL + postfix, (long)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TOTAL_TRAVEL_24)));
					this.setValue(section, ATTR_VELOLIMIT + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.VELOCITY_LIMIT)));
					this.setValue(section, ATTR_PSTRETCH + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_STRETCH)));
				}
			}
		}
	}


}
