/*
 * Holds the single success constant, code 0 with description "OK", behind the same ErrorDefinition
 * contract as the failure enums, so callers can handle success and failure through one type. The
 * type code and type description come from the ErrorEnum.NoError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum NoErrorEnum implements ErrorConstants, ErrorDefinition
{
	
	// No Error (Success) //
	NoError(0, "OK")
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Stored on the one shared NoError constant, so info set by any caller stays until replaced.
	 */
	private String info;
	
	private NoErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For NoError this gives "Error code 0 -> OK".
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
		// Null, the starting state, becomes an empty string.
		return (info == null) ? "" : info;
	}

	@Override
	public String getErrorTypeDescription()
	{
		return ErrorEnum.NoError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.NoError.getTypeErrorCode();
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
		// Always an array of length one holding only NoError.
		return values();
	}

	@Override
	public String getEnumName()
	{
		return name();
	}
}
