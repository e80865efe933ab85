package helpers;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMdrStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;
import com.j3d.rig.RigDefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The MrcuErrors class contains methods used to parse and decode the
 * error bits returned by the MRCU : MUX/DEMUX status, MDR status and motor status.
 * This class also contains the enums for the error type, location and level,
 * and the possible reasons and resolves for each error.
 */
public class MrcuErrors {

	/**
	 * Bit masks
	 */
	public static final int ERROR_OVERTORQUE                	= 1 << 0;
	/**
	 * Each bit position matches the ordinal of the ErrorType with the same name, which is how bit
	 * numbers and types are converted into each other.
	 */
	public static final int ERROR_BAD_ACT_POS                   = 1 << 1;
	public static final int ERROR_BAD_LSW_POS                   = 1 << 2;
	public static final int ERROR_STEPS_LOST                   	= 1 << 3;
	public static final int ERROR_QC_COM                    	= 1 << 4;
	public static final int ERROR_OVER_TEMP                    	= 1 << 5;
	public static final int ERROR_BOOT_TIMEOUT                 = 1 << 6;
	public static final int ERROR_MDR_COM                  		= 1 << 7;
	public static final int ERROR_MAX_DIFF_FRONT_BACK          	= 1 << 8;
	public static final int ERROR_SMALL_TOTAL_TRAVEL			= 1 << 9;
	public static final int ERROR_NVALID_PWM_STATE          	= 1 << 10;
	public static final int ERROR_SPARE_3						= 1 << 11;
	/**
	 * Bits 12 to 15 are not decoded by getErrorList, whose loop stops before
	 * ERROR_BIT_LOCATION_MDR_1.
	 */
	public static final int ERROR_LOCATION_MDR_1                = 1 << 12;
	public static final int ERROR_LOCATION_MDR_2                = 1 << 13;
	public static final int ERROR_LOCATION_MDR_3                = 1 << 14;
	public static final int ERROR_LOCATION_MDR_4                = 1 << 15;

	// MUX/DEMUX status bits are bit 7 and 8
	public static final int DEMUX_ERROR_MASK    =
		ERROR_MAX_DIFF_FRONT_BACK |
		ERROR_MDR_COM;

	// MDR over temperature is in bit 5 and boot timeout is bit 6, QC COM is bit 4
	public static final int MDR_ERROR_MASK		=
		ERROR_BOOT_TIMEOUT |
		ERROR_QC_COM |
		ERROR_OVER_TEMP;

	// The motor error bits are 0 to 3 and 9 to 10
	public static final int MOTOR_ERROR_MASK	=
		ERROR_OVERTORQUE |
		ERROR_BAD_ACT_POS |
		ERROR_BAD_LSW_POS |
		ERROR_STEPS_LOST |
		ERROR_SMALL_TOTAL_TRAVEL |
		ERROR_NVALID_PWM_STATE;

	/**
	 * This holds the same bits as isBitNbrWarning; keep the two in step when either changes.
	 */
	public static final int WARNING_MASK	=
		ERROR_BAD_LSW_POS |
		ERROR_STEPS_LOST;

	/**
	 * The error type per bit nbr.
	 * Note: do not change the order or insert new types, otherwise doesn't work.
	 */
	public enum ErrorType {
		/**
		 * The ordinal is the bit number, and it also indexes ERROR_TYPE_STRING, reasonString and
		 * resolveString. Inserting a value shifts all three.
		 */
		ERROR_BIT_OVERTORQUE,
		ERROR_BIT_BAD_ACT_POS,
		ERROR_BIT_BAD_LSW_POS,
		ERROR_BIT_STEPS_LOST,
		ERROR_BIT_QC_COM,
		ERROR_BIT_OVER_TEMP,
		ERROR_BIT_BOOT_TIMEOUT,
		ERROR_BIT_MDR_COM,
		ERROR_BIT_MAX_DIFF_FRONT_BACK,
		ERROR_BIT_SMALL_TOTAL_TRAVEL,
		ERROR_BIT_INVALID_PWM_STATE,
		ERROR_BIT_SPARE_3,
		ERROR_BIT_LOCATION_MDR_1,
		ERROR_BIT_LOCATION_MDR_2,
		ERROR_BIT_LOCATION_MDR_3,
		ERROR_BIT_LOCATION_MDR_4,
		ERROR_BIT_INVALID;

		/**
		 * Get the error bit nbr from the given type. The bit nbr converted is not the
		 * bit mask but the bit nbr like OVERTORQUE = 0, ACT_POS = 1 etc.
		 * @param e the type of the error
		 * @return  the int error bit nbr
		 */
		public static int getErrorBitNbr( ErrorType e ) {
			return e.ordinal();
		}
	}

	/**
	 * The location where the error occurred
	 */
	public enum ErrorLocation {
		UNKNOWN,
		MUX_DEMUX,
		MDR,
		MOTOR,
	}

	/**
	 * The severity of the error
	 */
	public enum ErrorLevel {
		UNKNOWN,
		ERROR,
		WARNING,
	}

	/**
	 * Indexes 0 to 10 follow the ErrorType ordinals. There is no entry for spare or location bits,
	 * which the MrcuError constructor guards against.
	 */
	private static final String[] ERROR_TYPE_STRING = {
			"Overtorque",
			"Invalid QC position",
			"Reference switch out of range",
			"Encoder steps lost",
			"QC MCU communication",
			"High temperature",
			"Boot timeout",
			"MDR MCU communication",
			"Max. difference between",
			"Small total travel",
			"Invalid pwm state"
	};

	/**
	 * Index 3 is steps lost; the "<br>" parts are HTML line breaks for the tree renderer.
	 */
	private static final String[] reasonString = {
			"The motor movement is blocked by something,<br>fast motor movements without velocity profiling, wrong Parameter settings",
			"The meassured motor position was detected as invalid",
			"Temperature variability, mechanical distortions",
			"The velocity of this motor is set too high",
			"Communication problem with QC MCU",
			"The temperature of this MDR is too high",
			"Something prevented a motor from finishing boot in time:<br>other errors on this MDR, large lens travel, slow boot speed",
			"Communication problem with MDR MCU",
			"The difference between front and back motor positionsis too big.",
			"The torque limit of a motor is too small.",
			"A broken motor cable, unplugging a motor cable while<br>driving the motor",
	};

	/**
	 * An empty entry leads createTree to leave out the resolve node for that error.
	 */
	private static final String[] resolveString = {
			"",
			"Click the reboot button in case of a boot timeout.<br>Otherwise switch the power contactor off and back on.<br>If that doesn't help please contact Acme support",
			"Click the reboot button. If this warning is still<br>shown after reboot, click the reset button",
			"Click the reboot button and adjust the SPC's velocity profiles",
			"Switch the power contactor off and back on.<br>If that doesn't help please contact Acme support",
			"Switch the rig off and let it cool down for several minutes",
			"",
			"Switch the power contactor off and back on.<br>If that doesn't help please contact Acme support",
			"Position motors back in a valid range again",
			"Switch to different lens parameter settings or<br>adjust the lens motor's parameters with the auto config tool.",
			"",
	};


	/**
	 * Check if a MUX/DEMUX error bit is set.
	 * @param errorBits	full 16bit error word
	 * @return			true if MUX/DEMUX status is set
	 */
	public static boolean isDemuxError( int errorBits ) {
		if( ( DEMUX_ERROR_MASK & errorBits ) != 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the MDR status is set.
	 * @param errorBits	full 16bit error word
	 * @return			true if MDR status is set
	 */
	public static boolean isMdrError( int errorBits ) {
		if( ( MDR_ERROR_MASK & errorBits ) != 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the motor status is set.
	 * @param errorBits	full 16bit error word
	 * @return			true if motor status is set
	 */
	public static boolean isMotorError( int errorBits ) {
		if( ( MOTOR_ERROR_MASK & errorBits ) != 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bitNbr has problems that are resolved by resetting the LSW
	 * @return true if this is a lsw reset problem
	 */
	public static boolean isBitLswResetError( int bitNbr ) {
		// Only bad LSW position is flagged here; replaceTextMessages clears the flag on newer firmware.
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_LSW_POS )) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bitNbr has problems that are resolved by rebooting the device
	 * @return true if this is a reboot problem
	 */
	public static boolean isBitRebootError( int bitNbr ) {
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_OVERTORQUE ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_ACT_POS ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_LSW_POS ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_STEPS_LOST ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_SMALL_TOTAL_TRAVEL ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_INVALID_PWM_STATE ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_QC_COM ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BOOT_TIMEOUT )) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bitNbr is a MUX/DEMUX error
	 * @return true if this bit represents a MUX/DEMUX error
	 */
	public static boolean isBitNbrDemuxError( int bitNbr ) {
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_MAX_DIFF_FRONT_BACK ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_MDR_COM )) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bitNbr is a MDR error
	 * @return true if this bit represents a MDR error
	 */
	public static boolean isBitNbrMdrError( int bitNbr ) {
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BOOT_TIMEOUT ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_QC_COM) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_OVER_TEMP ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bitNbr is a motor error
	 * @return true if this bit is a motor error
	 */
	public static boolean isBitNbrMotorError( int bitNbr ) {
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_OVERTORQUE ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_ACT_POS) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_LSW_POS) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_STEPS_LOST ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_SMALL_TOTAL_TRAVEL ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_INVALID_PWM_STATE )) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the bit is a warning
	 * @return true if this bit is a warning
	 */
	public static boolean isBitNbrWarning( int bitNbr ) {
		if( bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_STEPS_LOST ) ||
			bitNbr == ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_BAD_LSW_POS) ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the error level for this bit number
	 * @param bitNbr	error bit nbr
	 * @return			error level WARNING if this is a warning bit, ERROR for all others
	 */
	public static ErrorLevel getErrorLevel( int bitNbr ) {
		if( isBitNbrWarning( bitNbr ) ) {
			return ErrorLevel.WARNING;
		}
		return ErrorLevel.ERROR;
	}

	/**
	 * Returns if the given bit in this val is true or false
	 * @param val	16bit value that was returned from the parameter access
	 * @param bit	the bit that we check
	 * @return		true if the given bit is set, otherwise false
	 */
	private static boolean getBit( int val, int bit ) {
		// Bit must be 0 to 31; Java masks the shift count, so 32 would test bit 0 again.
		return( 0 != ( (1 << bit) & val ) );
 	}

	/**
	 * Get the list of errors to present to the user
	 * @param demuxErrorBits	MUX/DEMUX error bits
	 * @param mdrStatusList		MDR Status list (one for each MDR)
	 * @param motorStatusList	Motor Status list (one for each MDR)
	 * @param warningIgnoreMask	warning bits that are ignored
	 * @return 					list of all errors present in the mrcu status
	 */
	public static List<MrcuError> getErrorList( int demuxErrorBits,
			List<MrcuMdrStatus> mdrStatusList,
			List<MrcuMotorStatus> motorStatusList,
			int warningIgnoreMask ) {

		// Bits 0 to 11 are scanned. The outer loop runs over bits, so the result is ordered by bit
		// first and by device second.
		ArrayList<MrcuError> errorList = new ArrayList<>();
		// iterate through the 12 bits for each device: MUX/DEMUX, MDRs,  and motors
		for( int bitNbr = 0; bitNbr < ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_LOCATION_MDR_1 ); bitNbr++ ) {
			// ignore warnings if the user wants to
			if ( getBit(warningIgnoreMask, bitNbr) && isBitNbrWarning( bitNbr ) ) {
				// A masked warning is skipped for every device at once, not for one MDR or motor.
				continue;
			}
			// create DemuxError
			if( getBit( demuxErrorBits, bitNbr ) && MrcuErrors.isBitNbrDemuxError( bitNbr ) ) {
				errorList.add( new MuxDemuxError( bitNbr ) );
			}
			// create MdrError / MotorError for each of the 4 MDRs with 4 motors each
			for( int mdrNbr = 0; mdrNbr < 4; mdrNbr++ ) {
				// 0 means the MDR type is not known; MdrError then names the MDR by its number.
				int mdrType = 0;
				for( int motorNbr = 0; motorNbr < 4; motorNbr++ ) {
					MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
					int motorErrorBits 	= (int)motorStatusList.get( mdrNbr ).getValue( new StringKey( new AbstractKey[]{ motorLetter, MrcuMotorStatus.Fields.ERRORS } ));
					int motorGroup 		= (int)motorStatusList.get( mdrNbr ).getValue( new StringKey( new AbstractKey[]{ motorLetter, MrcuMotorStatus.Fields.GROUP } ));
					int motorType 		= (int)motorStatusList.get( mdrNbr ).getValue( new StringKey( new AbstractKey[]{ motorLetter, MrcuMotorStatus.Fields.TYPE } ));

					// the MDR type is taken from the first motor that yields one
					if (mdrType == 0) {
						mdrType = RigDefs.getMdrType(motorGroup, motorType);
					}

					// isMotorError on the full word only checks that some motor bit is set. Adding
					// it to the getBit check still lets a non-motor bit through, for example bit 5
					// together with bit 0 on a motor.
					if( getBit( motorErrorBits, bitNbr ) && MrcuErrors.isMotorError( motorErrorBits ) ) {
						errorList.add( new MotorError( bitNbr, motorGroup, motorType, mdrNbr ) );
					}
				}

				int mdrErrorBits = (int)mdrStatusList.get( mdrNbr ).getValue( MrcuMdrStatus.Fields.ERRORS );
				// The same holds here: a set bit that is not an MDR bit is still reported while
				// any MDR-mask bit is set.
				if( getBit( mdrErrorBits, bitNbr ) && MrcuErrors.isMdrError( mdrErrorBits ) ) {
					errorList.add( new MdrError( bitNbr, mdrType, mdrNbr ) );
				}
			}
		}
		return errorList;
	}

	/**
	 * Abstract base class that contains the information for each MRCU error, like
	 * where it occurred, errordescription (possible reason), resolvestring etc.
	 * All subclasses have special information for each type (motor, mdr, mux/demux)
	 */
	public abstract static class MrcuError {
		/**
		 * These defaults remain for bit numbers above 10, such as the spare bit, which have no
		 * type or texts.
		 */
		protected	ErrorType 		type 				= ErrorType.ERROR_BIT_INVALID;
		protected	ErrorLocation 	location 			= ErrorLocation.UNKNOWN;
		protected	ErrorLevel 		level 				= ErrorLevel.UNKNOWN;
		protected   DaisyAddress	daisyAddress		= new DaisyAddress();
		protected   String			locationDescription	= "UNKNOWN";
		protected   String			typeText            = "UNKNOWN";
		protected   String			reasonText          = "UNKNOWN";
		protected   String			resolveText         = "UNKNOWN";

		protected 	int 			bitNbr;
		protected	boolean 		isRebootError 		= false;
		protected	boolean 		isLswResetError 	= false;

		/**
		 * Constructor.
		 * @param	bitNbr	the bit nbr of this error
		 */
		public MrcuError( int bitNbr ) {
			this.bitNbr		= bitNbr;
			// just be sure that we don't crash if the bit nbr is bigger than the known texts
			if( bitNbr <= ErrorType.getErrorBitNbr( ErrorType.ERROR_BIT_INVALID_PWM_STATE ) ) {
				type			= ErrorType.values()[bitNbr];
				level			= MrcuErrors.getErrorLevel( bitNbr );
				isRebootError 	= MrcuErrors.isBitRebootError( bitNbr );
				isLswResetError = MrcuErrors.isBitLswResetError( bitNbr );
				typeText		= ERROR_TYPE_STRING[bitNbr];
				reasonText		= reasonString[bitNbr];
				resolveText		= resolveString[bitNbr];
			}
		}

		/**
		 * Some of the error text messages need to be changed according to the firmware version. This needs to be done in this method.
		 */
		public void replaceTextMessages( M3Version fwVersion ) {
			// we don't know the fw version, don't need to replace
			if( fwVersion == null ) {
				return;
			}
			// if its equal or newer than fw 1.9.15 then use new shortened error
			if( (fwVersion.isNewerThan( new M3Version( 1, 9, 15 ) ) || fwVersion.isEqualTo( new M3Version( 1, 9, 15 ) )) &&
				type == ErrorType.ERROR_BIT_BAD_LSW_POS ) {
				// don't reset the LSW by default anymore
				isLswResetError = false;
				// replace texts
				typeText = "Reference switch is missaligned";
				reasonText = "This motor's reference switch got missaligned.<br>The Rig will still work properly but should be serviced";
				resolveText = "by physically realigning the reference switch.";
			}
		}

		/**
		 * Return the error location, for example motor, mdr, mux/demux.
		 */
		public ErrorLocation getLocation() {
			return location;
		}

		/**
		 * Return the error type like bad motor position, too high temeprature etc.
		 */
		public ErrorType getType() {
			return type;
		}

		/**
		 * Return the error level, like warning, error etc.
		 */
		public ErrorLevel getLevel() {
			return level;
		}

		/**
		 * Returns the Daisy address where this error occured.
		 * @return	deivce address where error occured
		 */
		public DaisyAddress getDaisyAddress() {
			return daisyAddress;
		}

		/**
		 * Check if this error can be corrected by restting the LSW.
		 * @return	true if this error can be resolved by resetting the LSW
		 */
		public boolean isLswResetError() {
			return isLswResetError;
		}

		/**
		 * Check if this error can be corrected by rebooting.
		 * @return	true if this error can be corrected by rebooting
		 */
		public boolean isRebootError() {
			return isRebootError;
		}

		/**
		 * Check if this is warning only.
		 * @return true if this is a warning
		 */
		public boolean isWarning() {
			return getLevel() == ErrorLevel.WARNING;
		}

		/**
		 * Return a String that describes the location of the error. Is used from the MRCU error dialog to create a logical structure.
		 * @return the String describing the location of the error
		 */
		public String getLocationDescription() {
			return locationDescription;
		}

		/**
		 * Return a String that describes the type of this error.
		 * @return the type of this error
		 */
		public String getTypeText() {
			return typeText;
		}

		/**
		 * Return a String that describes the possible reason of this error.
		 * @return the possible reason of this error
		 */
		public String getReasonText() {
			return reasonText;
		}

		/**
		 * Return a String that describes the possible resolve of this error.
		 * @return the possible resolve of this error
		 */
		public String getResolveText() {
			return resolveText;
		}
	}

	/**
	 * Error specific MUX/DEMUX errors that happened on the MUX/DEMUX. Can be determined by the daisy address and/or the bit number.
	 */
	public static class MuxDemuxError extends MrcuError {

		/**
		 * Constructor.
		 * @param bitNbr	the bit number that is set
		 */
		public MuxDemuxError( int bitNbr )  {
			super( bitNbr );
			location 			= ErrorLocation.MUX_DEMUX;
			// MUX/DEMUX errors get the MRCU address, so the per-MDR checks in the dialog never
			// match them.
			daisyAddress        = DaisyAddress.mrcuAddress();
			locationDescription = "MUX/DEMUX (Microcontroller)";
		}
	}

	/**
	 * MDR specific errors. Can be determined by the daisy address of the MDR and/or the bit nbr.
	 */
	public static class MdrError extends MrcuError {

		/**
		 * Constructor.
		 * @param bitNbr	the bit number that is set
		 * @param mdrType	this MDR error belongs to
		 * @param mdrNbr	daisy chain nbr of the MDR
		 */
		public MdrError( int bitNbr, int mdrType, int mdrNbr ) {
			super( bitNbr );
			location 	= ErrorLocation.MDR;
			daisyAddress= DaisyAddress.mdrAddress( mdrNbr );

			// we don't know the mdrType, use the MDR nbr instead
			if (mdrType == 0) {
				// mdrNbr is 0-based here, so the first MDR shows as "MDR 0".
				locationDescription = "MDR " + mdrNbr + " (Microcontroller)";
			}
			else {
				locationDescription = RigDefs.getMdrTypeString( mdrType ) + " (Microcontroller)";
			}
		}
	}

	/**
	 * Motor specific errors. Can be determined by the motor group/type, daisy address and/or the bit nbr.
	 */
	public static class MotorError extends MrcuError {
		int motorGroup;
		int motorType;

		/**
		 * Constructor.
		 * @param bitNbr	the bit number that is set
		 * @param motorGroup	motor group of motor which has an error
		 * @param motorType	motor type of motor which has an error
		 * @param mdrNbr 	daisy chain nbr of the MDR where the motor is on
		 */
		public MotorError( int bitNbr, int motorGroup, int motorType, int mdrNbr ) {
			super( bitNbr );
			this.location 		= ErrorLocation.MOTOR;
			this.motorGroup		= motorGroup;
			this.motorType		= motorType;
			daisyAddress 		= DaisyAddress.mdrAddress( mdrNbr );
			// Only the upper bits of motorGroup are passed (group 0x35 gives 3), while
			// replaceTextMessages compares the unshifted value with 3.
			locationDescription = RigDefs.getLogicalMotorName( motorGroup >> 4, motorType ) + " (Motor)";
		}

		/**
		 * Motor errors can have different problems and resolves if the motor is a lens motor. Needs to be took care of in this overriding method.
		 */
		@Override
		public void replaceTextMessages( M3Version fwVersion ) {
			// The base call runs first, so a lens override is applied on top of any
			// firmware-specific text.
			super.replaceTextMessages( fwVersion );
			// an over torque error for a lens motor needs different messages in the MRCU error dialog
			if( type == ErrorType.ERROR_BIT_OVERTORQUE &&
				motorGroup == 3 ) {
				// description is the same, resolve is different for lens
				resolveText	= "by switching to different lens parameter settings or<br>adjusting the lens motor's parameters with the auto config tool.";
			}
		}
	}
}
