/*
 * Lists failures caused by the user, wrong input (-30) and cancellation (-31), each with a fixed
 * description and a settable info text. The type code and type description come from the
 * ErrorEnum.UserError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum UserErrorEnum implements ErrorConstants, ErrorDefinition
{
	// User Error //
	UserInputError(-30, "Wrong user input"),
	UserCancelError(-31, "Task cancelled by user"),
	/**
	 * The trailing comma before the semicolon is legal and adds no constant.
	 */
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Shared by every holder of the same constant, so the last value set is seen by all.
	 */
	private String info;
	
	private UserErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For UserCancelError this gives "Error code -31 -> Task cancelled by user".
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
		return ErrorEnum.UserError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.UserError.getTypeErrorCode();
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
