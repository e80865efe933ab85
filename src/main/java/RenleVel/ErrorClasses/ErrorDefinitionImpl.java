/*
 * Wraps an existing ErrorDefinition, such as one of the error enum constants, so that the wrapper
 * holds its own info text while every other getter delegates to the wrapped definition. The info
 * is copied once in the constructor, so later setInfo calls on the wrapper and on the wrapped
 * definition do not affect each other.
 */
package RenleVel.ErrorClasses;

import RenleVel.Interfaces.ErrorDefinition;

public class ErrorDefinitionImpl implements ErrorDefinition
{
	private final ErrorDefinition errDefConst;
	private volatile String info;
	
	public ErrorDefinitionImpl(final ErrorDefinition errDefConst)
	{
		this.errDefConst = errDefConst;
		// A null argument throws NullPointerException here.
		this.info = this.errDefConst.getInfo();
	}

	@Override
	public String getInfo()
	{
		return info;
	}

	@Override
	public void setInfo(final String info)
	{
		this.info = info;
	}

	@Override
	public int getErrorCode()
	{
		return errDefConst.getErrorCode();
	}

	@Override
	public String getDescription()
	{
		return errDefConst.getDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return errDefConst.getErrorTypeCode();
	}

	@Override
	public String getErrorTypeDescription()
	{
		return errDefConst.getErrorTypeDescription();
	}

	@Override
	public ErrorDefinition[] getValues()
	{
		return errDefConst.getValues();
	}

	@Override
	public String getEnumName()
	{
		return errDefConst.getEnumName();
	}

	@Override
	public String getUnknownErrorDescription()
	{
		return errDefConst.getUnknownErrorDescription();
	}
}
