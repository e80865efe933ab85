/*
 * Maps status flag numbers to display text in three lengths for two separate groups: health flags
 * numbered 0 to 12 and function flags numbered 0 to 3. Each group has a count constant one past
 * its highest number, so a caller can loop from 0 to count minus 1 and pass each number to that
 * group's name, short error or description method. The numbers overlap between groups, so the
 * caller must use the methods of the group the flag came from. Any number without a case,
 * including negatives and the count itself, returns "Unknown Flag #" plus the number instead of
 * throwing.
 */
package com.j3d.comm.betty.extra;

/** Flag numbers and display strings for the health and
 *  function status flags.
 */
public class StatusStrings {
	// ********************************************************
	// HEALTH STATUS BITS
	// ********************************************************

	/** FPGA */
	public static final int CONST_HEALTH_FPGA_IO_FLAG_NR =
			0;
	/** KEYPAD */
	public static final int CONST_HEALTH_BOUNCING_KEY_FLAG_NR = 
			1;
	/** NETWORK */
	public static final int CONST_HEALTH_NETWORK_FLAG_NR = 
			2;
	/** CONTROL CHAIN */
	public static final int CONST_HEALTH_CCHAIN_FLAG_NR = 
			3;
	/** POWER BAD (POWER) */
	public static final int CONST_HEALTH_PWR_BAD_FLAG_NR = 
			4;
	/** VOLTAGE */
	public static final int CONST_HEALTH_VOLTAGE_FLAG_NR =
			5;
	/** CURRENT */
	public static final int CONST_HEALTH_CURRENT_FLAG_NR =
			6; 
	/** I2C */
	public static final int CONST_HEALTH_I2C_FLAG_NR = 
			7;
	/** EEPROMS */
	public static final int CONST_HEALTH_EEPROM_FLAG_NR =
			8;
	/** SN (that is, "Serial Number") */
	public static final int CONST_HEALTH_SERIAL_FLAG_NR = 
			9;
	/** FANS (FAN) */
	public static final int CONST_HEALTH_FAN_FLAG_NR = 
			10;
	/** RTC */
	public static final int CONST_HEALTH_RTC_FLAG_NR =
			11;
	/** TEMPERATURE */
	public static final int CONST_HEALTH_TEMPERATURE_FLAG_NR =
			12;
	/** Number of *health* flags defines */
	public static final int CONST_HEALTH_NUM_FLAGS =
			13;

	/** Return a readable name for a health status flag.
	 */
	public static String getHealthNameString(int flagNr) {
		// Cases are listed alphabetically by constant name, not by number; order does not matter
		// because every case returns. A new health flag needs a case here and in the error and
		// description methods, and CONST_HEALTH_NUM_FLAGS must be raised, or loops over the count
		// will miss it.
		switch(flagNr) {
		case StatusStrings.CONST_HEALTH_CCHAIN_FLAG_NR: return "Control chain";
		case StatusStrings.CONST_HEALTH_BOUNCING_KEY_FLAG_NR: return "Keypad";
		case StatusStrings.CONST_HEALTH_CURRENT_FLAG_NR: return "Current";
		case StatusStrings.CONST_HEALTH_EEPROM_FLAG_NR: return "EEPROMs";
		case StatusStrings.CONST_HEALTH_FAN_FLAG_NR: return "Fans";
		case StatusStrings.CONST_HEALTH_FPGA_IO_FLAG_NR: return "FPGA";
		case StatusStrings.CONST_HEALTH_I2C_FLAG_NR: return "I2C busses";
		case StatusStrings.CONST_HEALTH_NETWORK_FLAG_NR: return "Network";
		case StatusStrings.CONST_HEALTH_PWR_BAD_FLAG_NR: return "Power supply";
		case StatusStrings.CONST_HEALTH_RTC_FLAG_NR: return "Clock";
		case StatusStrings.CONST_HEALTH_SERIAL_FLAG_NR: return "Serial number";
		case StatusStrings.CONST_HEALTH_TEMPERATURE_FLAG_NR: return "Temperature";
		case StatusStrings.CONST_HEALTH_VOLTAGE_FLAG_NR: return "Voltage";

		// For example, passing CONST_HEALTH_NUM_FLAGS (13) lands here and returns "Unknown Flag
		// #13".
		default: return "Unknown Flag #" + flagNr;
		}
	}

	/** Return a short error string which reflects flags
	 *  being set to error state.
	 */
	public static String getHealthErrorString(int flagNr) {
		// Returns abbreviations of the same flags; for example, flag 3 gives "CtrlChain", where
		// getHealthNameString gives "Control chain".
		switch(flagNr) {
		case StatusStrings.CONST_HEALTH_CCHAIN_FLAG_NR: return "CtrlChain";
		case StatusStrings.CONST_HEALTH_BOUNCING_KEY_FLAG_NR: return "B.Key";
		case StatusStrings.CONST_HEALTH_CURRENT_FLAG_NR: return "Curr";
		case StatusStrings.CONST_HEALTH_EEPROM_FLAG_NR: return "Eeprom";
		case StatusStrings.CONST_HEALTH_FAN_FLAG_NR: return "Fan";
		case StatusStrings.CONST_HEALTH_FPGA_IO_FLAG_NR: return "Fpga";
		case StatusStrings.CONST_HEALTH_I2C_FLAG_NR: return "I2C";
		case StatusStrings.CONST_HEALTH_NETWORK_FLAG_NR: return "Net";
		case StatusStrings.CONST_HEALTH_PWR_BAD_FLAG_NR: return "Pwr";
		case StatusStrings.CONST_HEALTH_RTC_FLAG_NR: return "Rtc";
		case StatusStrings.CONST_HEALTH_SERIAL_FLAG_NR: return "S/N";
		case StatusStrings.CONST_HEALTH_TEMPERATURE_FLAG_NR: return "Temp";
		case StatusStrings.CONST_HEALTH_VOLTAGE_FLAG_NR: return "Volt";

		// Uses the same fallback text as the name method, so an unknown number reads the same in
		// every form.
		default: return "Unknown Flag #" + flagNr;
		}
	}

	/** Return a longer description string which reflects
	 *  flags being set to error state.
	 */
	public static String getHealthDescriptionString(int flagNr) {
		// Gives a sentence about what the error state means, for use alongside the shorter name or
		// abbreviation.
		switch(flagNr) {
		case StatusStrings.CONST_HEALTH_CCHAIN_FLAG_NR:
			return "Control chain misconfigured, e.g. COM IN <-> COM IN connections";
		case StatusStrings.CONST_HEALTH_BOUNCING_KEY_FLAG_NR:
			return "Bouncing keypad key";
		case StatusStrings.CONST_HEALTH_CURRENT_FLAG_NR:
			return "Current too high or low";
		case StatusStrings.CONST_HEALTH_EEPROM_FLAG_NR:
			return "Some EEPROM inaccessible or has illegal data";
		case StatusStrings.CONST_HEALTH_FAN_FLAG_NR:
			return "Fan standing still, slow or overly fast";
		case StatusStrings.CONST_HEALTH_FPGA_IO_FLAG_NR:
			return "Something is wrong with at least one FPGA";
		case StatusStrings.CONST_HEALTH_I2C_FLAG_NR:
			return "I2C bus issues";
		case StatusStrings.CONST_HEALTH_NETWORK_FLAG_NR:
			return "Illegal netmask, etc.";
		case StatusStrings.CONST_HEALTH_PWR_BAD_FLAG_NR:
			return "Power source 1 failing or about to fail";
		case StatusStrings.CONST_HEALTH_RTC_FLAG_NR:
			return "Real-time clock not set, not credible or inaccessible";
		case StatusStrings.CONST_HEALTH_SERIAL_FLAG_NR:
			return "S/N not alright";
		case StatusStrings.CONST_HEALTH_TEMPERATURE_FLAG_NR:
			return "Temperature outside valid range";
		case StatusStrings.CONST_HEALTH_VOLTAGE_FLAG_NR:
			return "Voltage is running low or exceeding permitted range";

		// Same fallback as the other health methods, e.g. -1 gives "Unknown Flag #-1".
		default: return "Unknown Flag #" + flagNr;
		}
	}
	
	// ********************************************************
	// FUNCTION STATUS BITS
	// ********************************************************
	
	/** Video sync */
	public static final int CONST_FUNCTION_VIDEO_SYNC_FLAG_NR =
			0;
	/** External sync */
	public static final int CONST_FUNCTION_EXTERNAL_SYNC_FLAG_NR =
			1;
	/** Left input */
	public static final int CONST_FUNCTION_LEFT_INPUT_FLAG_NR =
			2;
	/** Right input */
	public static final int CONST_FUNCTION_RIGHT_INPUT_FLAG_NR =
			3;
	
	/** Number of *function* flags defines */
	public static final int CONST_FUNCTION_NUM_FLAGS =
			4;
	
	/** Return a name string for a function status flag
	 */
	public static String getFunctionNameString(int flagNr) {
		// These numbers reuse 0 to 3 from the health group: getFunctionNameString(0) gives "Camera
		// sync", while getHealthNameString(0) gives "FPGA".
		switch(flagNr) {
		case CONST_FUNCTION_EXTERNAL_SYNC_FLAG_NR: return "Genlock sync input";
		case CONST_FUNCTION_LEFT_INPUT_FLAG_NR: return "Left input";
		case CONST_FUNCTION_RIGHT_INPUT_FLAG_NR: return "Right input";
		case CONST_FUNCTION_VIDEO_SYNC_FLAG_NR: return "Camera sync";

		default: return "Unknown Flag #" + flagNr;
		}
	}

	/** Return an error string for a function status flag
	 */
	public static String getFunctionErrorString(int flagNr) {
		// Short forms of the function flags; for example, flag 1 gives "ExtSync", where the name
		// method gives "Genlock sync input".
		switch(flagNr) {
		case CONST_FUNCTION_EXTERNAL_SYNC_FLAG_NR: return "ExtSync";
		case CONST_FUNCTION_LEFT_INPUT_FLAG_NR: return "LeftIn";
		case CONST_FUNCTION_RIGHT_INPUT_FLAG_NR: return "RightIn";
		case CONST_FUNCTION_VIDEO_SYNC_FLAG_NR: return "VideoSync";

		default: return "Unknown Flag #" + flagNr;
		}
	}

	/** Return a description string for a function status flag
	 */
	public static String getFunctionDescriptionString(int flagNr) {
		// Left and right input return identical text, so only the name or error string tells the
		// two sides apart.
		switch(flagNr) {
		case CONST_FUNCTION_EXTERNAL_SYNC_FLAG_NR: 
			return "No or invalid sync input from external";
		case CONST_FUNCTION_LEFT_INPUT_FLAG_NR: 
			return "No input signal detected or not valid";
		case CONST_FUNCTION_RIGHT_INPUT_FLAG_NR: 
			return "No input signal detected or not valid";
		case CONST_FUNCTION_VIDEO_SYNC_FLAG_NR: 
			return "Cameras out of sync";

		// Numbers 4 and up, including CONST_FUNCTION_NUM_FLAGS, fall through to here.
		default: return "Unknown Flag #" + flagNr;
		}
	}
	
	
}
