package RenleVel;

import RenleVel.ErrorClasses.ErrorDefinitionImpl;
import RenleVel.ErrorEnumerations.DataApplyErrorEnum;
import RenleVel.ErrorEnumerations.FileErrorEnum;
import RenleVel.ErrorEnumerations.FlatnessErrorEnum;
import RenleVel.ErrorEnumerations.LensDataErrorEnum;
import RenleVel.ErrorEnumerations.LensMatchingErrorEnum;
import RenleVel.ErrorEnumerations.NoErrorEnum;
import RenleVel.ErrorEnumerations.TrackingErrorEnum;
import RenleVel.ErrorEnumerations.UnknownErrorEnum;
import RenleVel.ErrorEnumerations.UserErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

/**
 * Error categories; each groups the ErrorDefinition values of one sub-enum under a numeric type
 * code.
 */
public enum ErrorEnum implements ErrorConstants {
	
	/** No error reports */
	NoError(0, "OK", NoErrorEnum.values()),
	/** combined errors for file errors */
	FileError(-1000, "File Error", FileErrorEnum.values()),
	/** combined errors for user errors */
	UserError(-1200, "User Cancelled", UserErrorEnum.values()),
	/** combined errors for lens meta data errors */
	LensDataError(-1400, "Lens Metadata error", LensDataErrorEnum.values()),
	/** combined errors for lens matching errors */
	LensMatchingError(-1403, "Lens Matching error", LensMatchingErrorEnum.values()),
	/** combined errors for tracking errors */
	TrackingError(-1401, "Tracking error", TrackingErrorEnum.values()),
	/** combined errors for flatness errors */
	FlatnessError(-1402, "Flatness error", FlatnessErrorEnum.values()),
	/** combined errors for data apply errors */
	DataApplyError(-1300, "Data Apply error", DataApplyErrorEnum.values()),
	/** Unknown/undefined error code */
	Unknown(-1100, "Unknown error occured", UnknownErrorEnum.values());

	
	/** error description code */
	private final String errTypeDescription;
	/** numeric code representing error type */
	private final int errTypeCode;
	/** array of all errors contained in a section e.g. for "File Error" it would contain all file errors */
	private final ErrorDefinition[] errorDefValues;
	/** additional info if set otherwise null */
	private String info;

	ErrorEnum(int errCode, String errDescription, ErrorDefinition[] errorDefValues) {
		errTypeCode = errCode;
		errTypeDescription = errDescription;
		this.errorDefValues = errorDefValues;
	}

	public String toString() {
		return "Error code " + errTypeCode + " -> " + errTypeDescription;
	}

	/**
	 * The enum constants are shared single instances, so info set here is seen by every caller
	 * until it is replaced.
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info == null ? "" : info;
	}

	public ErrorDefinition[] getErrorDefValues() {
		return errorDefValues;
	}

	public String getTypeDescription() {
		return errTypeDescription;
	}

	public int getTypeErrorCode() {
		return errTypeCode;
	}
	
	/**
	 * Returns the description of the error code for the given errCode. The error could be any error defined in
	 * this enum.
	 * @param errCode  the code of the error
	 * @return The description of the error
	 */
	public static String getErrorDescriptionForErrorCode(int errCode) {
		for (ErrorEnum errType : ErrorEnum.values()) {
			for (ErrorDefinition errDef : errType.getErrorDefValues()) {
				if (errDef.getErrorCode() == errCode) { return errDef.getDescription(); }
			}
		}
		// Returns the description of the Unknown category when no definition has the code.
		return ErrorEnum.Unknown.getTypeDescription();
	}

	public static ErrorDefinition getErrDefForName(String name) {
		for (ErrorEnum errType : ErrorEnum.values()) {
			for (ErrorDefinition errDef : errType.getErrorDefValues()) {
				// Returns a new ErrorDefinitionImpl copy; the fallback returns the first Unknown
				// definition itself, not a copy.
				if (errDef.getEnumName().equalsIgnoreCase(name)) { return new ErrorDefinitionImpl(errDef); }
			}
		}
		// Assumes UnknownErrorEnum has at least one value; if it had none, this would throw
		// ArrayIndexOutOfBoundsException.
		return ErrorEnum.Unknown.getErrorDefValues()[0];
	}

	/**
	 * Returns the error definition for the error code.
	 * @param errCode the code of the error
	 */
	public static ErrorDefinition getErrDefForErrorCode(int errCode) {
		for (ErrorEnum errType : ErrorEnum.values()) {
			for (ErrorDefinition errDef : errType.getErrorDefValues()) {
				if (errDef.getErrorCode() == errCode) { return new ErrorDefinitionImpl(errDef); }
			}
		}
		return ErrorEnum.Unknown.getErrorDefValues()[0];
	}

	public static ErrorDefinition getErrDefForErrorDescription(String errDescription) {
		for (ErrorEnum errType : ErrorEnum.values()) {
			for (ErrorDefinition errDef : errType.getErrorDefValues()) {
				if (errDef.getDescription().equalsIgnoreCase(errDescription)) { return new ErrorDefinitionImpl(errDef); }
			}
		}
		return ErrorEnum.Unknown.getErrorDefValues()[0];
	}

	public static ErrorDefinition getErrDefForErrorEnum(ErrorDefinition error) {
		for (ErrorEnum errType : ErrorEnum.values()) {
			for (ErrorDefinition errDef : errType.getErrorDefValues()) {
				// Matches by error code only, so two definitions with the same code resolve to the
				// first one in declaration order.
				if (errDef.getErrorCode() == error.getErrorCode()) { return new ErrorDefinitionImpl(errDef); }
			}
		}
		return ErrorEnum.Unknown.getErrorDefValues()[0];
	}

	public static String getErrorTypeDescriptionForErrTypeCode(int errTypeCode) {
		for (ErrorEnum type : ErrorEnum.values()) {
			if (type.getTypeErrorCode() == errTypeCode) { return type.getTypeDescription(); }
		}
		return ErrorEnum.Unknown.getTypeDescription();
	}

	public static int getErrorTypeCodeForErrorCode(int errCode) {
		for (ErrorEnum type : ErrorEnum.values()) {
			// Compares errCode with the codes of the individual definitions and returns the type
			// code of the owning category. An unmatched code returns Unknown's type code.
			for (ErrorDefinition errDef : type.getErrorDefValues()) {
				if (errDef.getErrorCode() == errCode) { return type.getTypeErrorCode(); }
			}
		}
		return ErrorEnum.Unknown.getTypeErrorCode();
	}

	public static boolean isError(int errCode) {
		// Any code other than 0 counts as an error, because an unmatched code falls back to
		// Unknown's -1100.
		return ErrorEnum.getErrorTypeCodeForErrorCode(errCode) != ErrorEnum.NoError.getTypeErrorCode();
	}

	public static String getErrorTypeDescriptionForErrorTypeEnum(ErrorEnum type) {
		return type.errTypeDescription;
	}

	public static int getErrTypeForErrorTypeEnum(ErrorEnum type) {
		return type.errTypeCode;
	}

	/**
	 * Returns an array of all error definitions contained in the error section e.g. for "File Error" it would
	 * contain all file errors
	 * @param errType the error section
	 */
	public static ErrorDefinition[] getErrDefValuesForErrorType(ErrorEnum errType) {
		for (ErrorEnum type : ErrorEnum.values()) {
			// Every non-null errType matches itself, so the fallback is never reached; a null
			// errType throws a NullPointerException.
			if (errType.equals(type)) { return type.getErrorDefValues(); }
		}
		return ErrorEnum.Unknown.getErrorDefValues();
	}
}
