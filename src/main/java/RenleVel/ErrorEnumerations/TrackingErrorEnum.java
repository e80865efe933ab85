/*
 * Lists failures met while loading or saving tracking curve files, each with a fixed code and
 * description plus a settable info text. The type code and type description are taken from the
 * ErrorEnum.TrackingError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum TrackingErrorEnum implements ErrorConstants, ErrorDefinition
{
	/**
	 * Codes -610 to -615 cover file presence, reading, writing and header checks, while -410 and
	 * -411 cover curve count mismatches.
	 */
	TrackingNoFiles(-613,"Unable to find Tracking file(s)"),
	TrackingReadingFile(-614, "Error while reading from Tracking file"),
	TrackingWritingFile(-615, "Error while writing to Tracking file"),
	TrackingNotACurveFile(-610, "*.tlut file does not start with CURVEFILE. File is not loaded."),
	TrackingTooManyCurves(-410, "There were more curves in loaded file than expected."),
	TrackingTooLessCurves(-411, "There were less curves in loaded file than expected."),
	TrackingNoCurveNumber(-611, "*.tlut file does not contain the number of curves it has saved. File is not loaded."),
	TrackingNoNodeNumber(-612, ".tlut file does not contain the number of nodes it has saved. File is not loaded.")
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Held on the shared constant, so every holder of the same constant sees the last value set.
	 */
	private String info;
	
	private TrackingErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For TrackingTooManyCurves this gives "Error code -410 -> There were more curves in
		// loaded file than expected."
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
		// Info starts as null, which is returned as an empty string.
		return (info == null) ? "" : info;
	}

	@Override
	public String getErrorTypeDescription()
	{
		return ErrorEnum.TrackingError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		// Every constant here reports the same type code, whatever its own error code.
		return ErrorEnum.TrackingError.getTypeErrorCode();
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
		return name();
	}
}
