/*
 * Lists failures met while loading or saving flatness curve files, each with a fixed code and
 * description plus a settable info text. The type code and type description are taken from the
 * ErrorEnum.FlatnessError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum FlatnessErrorEnum implements ErrorConstants, ErrorDefinition
{
	/**
	 * The -500 to -505 codes cover file presence, reading, writing and header checks, while -400
	 * and -401 cover a curve count that differs from the expected one.
	 */
	FlatnessNoFiles(-503,"Unable to find Flatness file(s)"),
	FlatnessReadingFile(-504, "Error while reading from Flatness file"),
	FlatnessWritingFile(-505, "Error while writing to Flatness file"),
	FlatnessNotACurveFile(-500, "*.flut file does not start with CURVEFILE. File is not loaded."),
	FlatnessTooManyCurves(-400, "There were more curves in loaded file than expected."),
	FlatnessTooLessCurves(-401, "There were less curves in loaded file than expected."),
	FlatnessNoCurveNumber(-501, "*.flut file does not contain the number of curves it has saved. File is not loaded."),
	FlatnessNoNodeNumber(-502, "*.flut file does not contain the number of nodes it has saved. File is not loaded.")
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Held on the shared constant, so a value set by one caller stays visible to all others until
	 * replaced.
	 */
	private String info;
	
	private FlatnessErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		return "Error code " + errCode + " -> " + errDescription;
	}

	@Override
	public void setInfo(final String info)
	{
		this.info = info;
	}
	
	@Override
	public String getInfo()
	{
		// Null, the starting state, is returned as an empty string.
		return (info == null) ? "" : info;
	}

	@Override
	public String getErrorTypeDescription()
	{
		return ErrorEnum.FlatnessError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.FlatnessError.getTypeErrorCode();
	}

	@Override
	public String getDescription()
	{
		return this.errDescription;
	}

	@Override
	public int getErrorCode()
	{
		return this.errCode;
	}

	@Override
	public String getUnknownErrorDescription()
	{
		return ErrorEnum.Unknown.getTypeDescription();
	}

	@Override
	public ErrorDefinition[] getValues()
	{
		return values();
	}

	@Override
	public String getEnumName()
	{
		// name() returns the declared identifier, for example "FlatnessNoFiles", and is not
		// affected by the toString override.
		return name();
	}
}
