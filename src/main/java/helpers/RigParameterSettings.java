/*
 * Reads and writes an INI-style rig parameter file made of a "general" section and up to four
 * sections "mdr1" to "mdr4", where each per-motor key carries a suffix of 1 to 4. load parses the
 * file through the parent class and then sets the valid flag. The applyToMrcu overloads need that
 * flag, and they copy the stored values either into a live Mrcu's motor objects or into an
 * MrcuMotorParams array, matching motors by the type found in each saved motor name. The two get
 * methods fill the same sections from either source so the file can be saved, and they write only
 * motors whose group is 0x10 or 0x20.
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

/**
 * Rig parameters file.
 */
public class RigParameterSettings extends IniStyleSettings {
	
	/**
	 * Only the major part of this version is compared when a file is checked, and the whole value
	 * is written to general/version on save.
	 */
	public static final M3Version FILE_VERSION = new M3Version("v0.2.0");
	
	public static final String SECTION_GENERAL = "general";
		public static final String ATTR_NAME = "name";
		public static final String ATTR_KIND = "kind";
		public static final String ATTR_MODEL = "model";
		public static final String ATTR_VERSION = "version";
		
	public static final String SECTION_DEMUX = "demux";
	
	// mdrxx may not be present for all values of xx.
	public static final String SECTION_MDR = "mdr";
		/**
		 * These MDR attribute names are prefixes: the motor index 1 to 4 is appended, so "maxpwm3"
		 * holds the third motor of that section.
		 */
		public static final String ATTR_MAXPWM = "maxpwm";
		public static final String ATTR_MAXBOOTPWM = "maxbootpwm";
		public static final String ATTR_BOOTSPEED = "bootspeed";
		public static final String ATTR_PGAIN = "pgain";
		public static final String ATTR_IGAIN = "igain";
		public static final String ATTR_TRQLIMIT = "trqlimit";
		/**
		 * Total travel is written on save but is never read back by the apply methods.
		 */
		public static final String ATTR_TOTALTRAVEL = "totaltravel";
		public static final String ATTR_EPMINBACK = "epminback";
		public static final String ATTR_EPMAXBACK = "epmaxback";	
		public static final String ATTR_VELOLIMIT = "velolimit";
		public static final String ATTR_PSTRETCH = "pstretch";
		public static final String ATTR_WEIGHTCORR = "weightCorrection";
		public static final String ATTR_MOTOR_NAME = "motorName";
		// For now, this is the name of the motor we were at when we saved the file
			
	// Simple file validation 
	public boolean valid;
	
	public RigParameterSettings() {
		// The flag changes only in load, so an object filled by getFromMrcu and never loaded is
		// still rejected by applyToMrcu.
		valid = false;
	}
	
	@Override
	public void load(String filename) throws IOException {
		super.load(filename);
		// The parent must have filled the sections before checkSettings reads the general section.
		checkSettings();
	}
	
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Missing or unreadable kind and model fall back to the default -1 given here, and that value
	 * then fails to match a real device kind or model.
	 */
	public boolean matchesMrcu(Mrcu mrcu) {
		Map<String,String> general = getSection(SECTION_GENERAL);
		int kind = MapUtils.failSafeLoadInteger(general, ATTR_KIND, -1);
		int model = MapUtils.failSafeLoadInteger(general, ATTR_MODEL, -1);
		return kind == mrcu.deviceKind && model == mrcu.deviceModel;		
	}
	
	/**
	 * Only the model is compared; the kind stored in the file is ignored.
	 */
	public boolean matchesMrcu(int deviceModel) {
		Map<String,String> general = getSection(SECTION_GENERAL);
		int model = MapUtils.failSafeLoadInteger(general, ATTR_MODEL, -1);
		return model == deviceModel;
	}
	
	private void checkSettings() {
		this.valid = isSettingsValid();
	}
	
	/**
	 * A file passes when the general section exists, its version shares FILE_VERSION's major
	 * version, and kind and model are present, even if those two are not numeric.
	 */
	private boolean isSettingsValid() {
		Map<String,String> general = getSection(SECTION_GENERAL);
		if(general == null) return false;
		
		String version = general.get(ATTR_VERSION);
		if(version == null) return false;
		M3Version loadedversion = new M3Version(version);
		
		if(loadedversion.getMajorVersion() != FILE_VERSION.getMajorVersion()) return false;
		
		if(general.get(ATTR_KIND) == null) return false;
		if(general.get(ATTR_MODEL) == null) return false;
		
		return true;
	}
	
	/**
	 * Values go only into the given per-MDR parameter array; the Mrcu argument passed on is null.
	 */
	public void applyToMrcu(MrcuMotorParams[] motorparams) throws IOException {
		applyToMrcuInternal(null, motorparams);
	}
	
	/**
	 * Values go only into the live Mrcu's motor objects; the parameter array passed on is null.
	 */
	public void applyToMrcu(Mrcu mrcu) throws IOException {
		applyToMrcuInternal(mrcu, null);
	}

	/**
	 * For each motorNameN in each present mdr section, the index of the first of the first 15
	 * RigDefs.motorTypes entries found in the name is taken as a motor type. That section's
	 * suffixed values are then applied to every motor of that type on all four MDRs. For example,
	 * if mdr2/motorName3 contains motorTypes[4], every type-4 motor gets mdr2's "...3" keys, and a
	 * later section naming the same type overwrites it.
	 */
	private void applyToMrcuInternal(Mrcu mrcu, MrcuMotorParams[] motorParams) throws IOException {
		if(!isValid()) {
			throw new IOException("File is invalid");
		}
		for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
			Map<String,String> section = getSection(SECTION_MDR + (mdrNbr+1));
			if(section == null) continue;
			for(int motorNbr=0; motorNbr<4; motorNbr++) {
				String postfix=Integer.toString(motorNbr+1);
				String motorSpecifier = section.get(ATTR_MOTOR_NAME + postfix);
				if(motorSpecifier == null) continue;
				// Names without one of these two prefixes are skipped entirely.
				if(!(motorSpecifier.startsWith("3D-") || motorSpecifier.startsWith("HP-"))) continue;
				for(int i=0; i<15; i++) {
					if(motorSpecifier.contains(RigDefs.motorTypes[i])) {
						applyValuesToRigMotor(i, mrcu, motorParams, section, postfix);
						// Leaving at the first hit means the lowest index wins when a name
						// contains several type strings.
						break; // next motor
					}
				}
			}
		}
	}

	/**
	 * The source section is fixed, while the loops walk every target motor slot, so one saved
	 * motor can configure several physical motors of the same type.
	 */
	private void applyValuesToRigMotor(int motorToApplyTo, Mrcu mrcu, MrcuMotorParams[] motorParams, Map<String,String> section, String postfix) {
		for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
			if(section == null) continue;
			for(int motorNbr=0; motorNbr<4; motorNbr++) {
				if(mrcu != null) {
					Mrcu.Motor m = mrcu.mdr[mdrNbr].motor[motorNbr];
					if(m.type == motorToApplyTo) {
						applyValuesToMotor(m, section, postfix);
					}
				}
				if(motorParams != null) {
					// The array is indexed by MDR number and so must hold at least four entries
					// when it is given.
					MrcuMotorParams mp = motorParams[mdrNbr];
					if(mp.getMotorType(motorNbr) == motorToApplyTo) {
						// The motor index 0 to 3 selects the enum constant with that ordinal.
						MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
						applyValuesToMotor(mp, motorLetter, section, postfix);
					}
				}
			}
		}		
	}

	/**
	 * Each key is read with a sentinel default, and a field is written only if the value passes
	 * its test, so a missing key leaves the motor's current value unchanged. The -1 default
	 * together with the ">= 0" tests also drops negative values.
	 */
	private void applyValuesToMotor(Mrcu.Motor m, Map<String, String> section,
			String postfix) {
		// The saved name is echoed to standard output for each motor that gets values.
		System.out.println("Loading: "+ section.get(ATTR_MOTOR_NAME + postfix));
		long tmp;
		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXPWM + postfix, -1);
		if(tmp >= 0) m.maxPwm = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXBOOTPWM + postfix, -1);
		if(tmp >= 0) m.maxBootPwm = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_BOOTSPEED + postfix, 0);
		// A boot speed of 0 counts as absent; only -126 to 126 is accepted, so 200 is ignored
		// rather than wrapped.
		if(tmp != 0 && tmp < 0x7F && tmp > -0x7F) m.bootSpeed = (byte) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PGAIN + postfix, -1);
		if(tmp >= 0) m.pGain = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_IGAIN + postfix, -1);
		if(tmp >= 0) m.iGain = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_TRQLIMIT + postfix, -1);
		if(tmp >= 0) m.trqLimit = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMINBACK + postfix, -1);
		if(tmp >= 0) m.epMinBackoff = (int) tmp;

		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMAXBACK + postfix, -1);
		if(tmp >= 0) m.epMaxBackoff = (int) tmp;
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_VELOLIMIT + postfix, -1);
		if(tmp >= 0) m.velocityLimit = (int) tmp;
		
		tmp  = MapUtils.failSafeLoadLong(section, ATTR_PSTRETCH + postfix, -1);
		if(tmp >= 0) m.pStretch = (int) tmp;

		tmp  = MapUtils.failSafeLoadLong(section, ATTR_WEIGHTCORR + postfix,0x7F);
		// The value is first truncated to a byte; a missing key defaults to 0x7F and is
		// rejected, as are byte values 127 and -127 and -128.
		if((byte)tmp < 0x7F && (byte)tmp > -0x7F) m.weightCorrection = (byte) tmp;
	}
	
	/**
	 * Same keys and sentinels as the Mrcu variant, but each value is stored through setValue under
	 * a StringKey built from the motor letter and field.
	 */
	private void applyValuesToMotor(MrcuMotorParams m, MrcuConstants.MdrMotorEnum motorLetter, Map<String, String> section,
			String postfix) {
		System.out.println("Loading: "+ section.get(ATTR_MOTOR_NAME + postfix));
		long tmp;
		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXPWM + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_PWM), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_MAXBOOTPWM + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_BOOT_PWM), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_BOOTSPEED + postfix, 0);
		// Unlike the Mrcu variant, any nonzero boot speed is written after truncation to a byte,
		// so 200 arrives as -56.
		if(tmp != 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.BOOT_SPEED), (byte)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_PGAIN + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_GAIN), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_IGAIN + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.I_GAIN), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_TRQLIMIT + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TRQ_LIMIT), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMINBACK + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MIN_BACKOFF), (int)tmp);

		tmp = MapUtils.failSafeLoadLong(section, ATTR_EPMAXBACK + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MAX_BACKOFF), (int)tmp);
		
		tmp = MapUtils.failSafeLoadLong(section, ATTR_VELOLIMIT + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.VELOCITY_LIMIT), (int)tmp);
		
		tmp  = MapUtils.failSafeLoadLong(section, ATTR_PSTRETCH + postfix, -1);
		if(tmp >= 0) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_STRETCH), (int)tmp);

		tmp  = MapUtils.failSafeLoadLong(section, ATTR_WEIGHTCORR + postfix,0x7F);
		// Same byte truncation as the Mrcu variant: a missing key gives 0x7F, which fails the check
		// and is not written.
		if((byte)tmp < 0x7F && (byte)tmp > -0x7F) m.setValue(new StringKey(motorLetter, MrcuMotorParams.Fields.WEIGHT_CORRECTION_FACTOR), (byte)tmp);
	}

	/**
	 * Fills the general section from the device's own kind, model and logical name, then one block
	 * of keys per qualifying motor.
	 */
	public void getFromMrcu(Mrcu mrcu) {
		setValue(SECTION_GENERAL, ATTR_VERSION, FILE_VERSION);
		setValue(SECTION_GENERAL, ATTR_KIND, mrcu.deviceKind);
		setValue(SECTION_GENERAL, ATTR_MODEL, mrcu.deviceModel);
		setValue(SECTION_GENERAL, ATTR_NAME, mrcu.deviceLogicalName);

		
		for(int mdr=0; mdr<4; mdr++) {
			String section = SECTION_MDR + (mdr+1);
			for(int motor=0; motor<4; motor++) {
				Mrcu.Motor m = mrcu.mdr[mdr].motor[motor];
				// Motors outside these two groups get no keys, which leaves their motorName absent
				// so a later apply skips those slots.
				if(m.group == 0x10 || m.group == 0x20) {
					String postfix = Integer.toString(motor+1);
					setValue(section, ATTR_MOTOR_NAME + postfix, m.getName());
					setValue(section, ATTR_MAXPWM + postfix, m.maxPwm);
					setValue(section, ATTR_MAXBOOTPWM + postfix, m.maxBootPwm);
					// Boot speed and weight correction are written as the signed values held on
					// the motor.
					setValue(section, ATTR_BOOTSPEED + postfix, m.bootSpeed);
					setValue(section, ATTR_PGAIN + postfix, m.pGain);
					setValue(section, ATTR_IGAIN + postfix, m.iGain);
					setValue(section, ATTR_TRQLIMIT + postfix, m.trqLimit);
					setValue(section, ATTR_EPMINBACK + postfix, m.epMinBackoff);
					setValue(section, ATTR_EPMAXBACK + postfix, m.epMaxBackoff);
					setValue(section, ATTR_TOTALTRAVEL + postfix, m.totalTravel24);
					setValue(section, ATTR_VELOLIMIT + postfix, m.velocityLimit);
					setValue(section, ATTR_PSTRETCH + postfix, m.pStretch);
					setValue(section, ATTR_WEIGHTCORR + postfix, m.weightCorrection);
				}
			}
		}			
	}
	
	/**
	 * The kind is fixed to 1 and the model comes from the caller; the name is taken from the
	 * mux/demux parameters.
	 */
	public void getFromMrcuMotorParams(int rigModel, MrcuMuxDemuxParams dp,
			MrcuMotorParams[] motorParams) {
		
		setValue(SECTION_GENERAL, ATTR_VERSION, FILE_VERSION);
		setValue(SECTION_GENERAL, ATTR_KIND, 1);
		setValue(SECTION_GENERAL, ATTR_MODEL, rigModel);
		setValue(SECTION_GENERAL, ATTR_NAME, dp.getMrcuName());

		for(int mdrNbr=0; mdrNbr<4; mdrNbr++) {
			// Like the apply path, this needs motorParams to hold at least four entries.
			MrcuMotorParams mp = motorParams[mdrNbr];
			String section = SECTION_MDR + (mdrNbr+1);
			for(int motorNbr=0; motorNbr<4; motorNbr++) {
				MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
				int motorGroup = mp.getMotorGroup(motorNbr);
				int motorType = mp.getMotorType(motorNbr);
				if(motorGroup == 0x10 || motorGroup == 0x20) {
					String postfix = Integer.toString(motorNbr+1);
					// The saved name comes from RigDefs for the group and type, and it is what
					// applyToMrcuInternal later searches for a motor type string.
					setValue(section, ATTR_MOTOR_NAME + postfix, RigDefs.getMotorName(motorGroup, motorType));
					setValue(section, ATTR_MAXPWM + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_PWM)));
					setValue(section, ATTR_MAXBOOTPWM + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.MAX_BOOT_PWM)));
					// The value is truncated to a byte before saving, so a stored 200 is written
					// as -56.
					setValue(section, ATTR_BOOTSPEED + postfix, (byte)(int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.BOOT_SPEED)));
					setValue(section, ATTR_PGAIN + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_GAIN)));
					setValue(section, ATTR_IGAIN + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.I_GAIN)));
					setValue(section, ATTR_TRQLIMIT + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TRQ_LIMIT)));
					setValue(section, ATTR_EPMINBACK + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MIN_BACKOFF)));
					setValue(section, ATTR_EPMAXBACK + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.EP_MAX_BACKOFF)));
					// Total travel is kept as a long rather than an int.
					setValue(section, ATTR_TOTALTRAVEL + postfix, (long)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.TOTAL_TRAVEL_24)));
					setValue(section, ATTR_VELOLIMIT + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.VELOCITY_LIMIT)));
					setValue(section, ATTR_PSTRETCH + postfix, (int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.P_STRETCH)));
					// Weight correction is saved as a signed byte, and the apply methods later
					// reject 127, -127 and -128 when reading it back.
					setValue(section, ATTR_WEIGHTCORR + postfix, (byte)(int)mp.getValue(new StringKey(motorLetter, MrcuMotorParams.Fields.WEIGHT_CORRECTION_FACTOR)));
				}
			}
		}			
	}
	
}
