/*
 * Holds the single fallback constant, code -1000. Both getErrorTypeDescription and
 * getUnknownErrorDescription read ErrorEnum.Unknown.getTypeDescription(), so for this constant the
 * two always return the same text.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum UnknownErrorEnum implements ErrorConstants, ErrorDefinition
{
	// Unknown Error //
	Unknown(-1000, "Unknown error occured")
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Stored on the one shared Unknown constant, so info set by any caller stays until replaced.
	 */
	private String info;
	
	private UnknownErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For Unknown this gives "Error code -1000 -> Unknown error occured".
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
		return ErrorEnum.Unknown.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.Unknown.getTypeErrorCode();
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
		// Always an array of length one holding only Unknown.
		return values();
	}

	@Override
	public String getEnumName()
	{
		return name();
	}
}
