/*
 * Lists the data-apply failures as constants, each with a fixed negative code, a fixed description
 * and a settable info text. The type code and type description come from the
 * ErrorEnum.DataApplyError entry rather than from the constant itself.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum DataApplyErrorEnum implements ErrorConstants, ErrorDefinition
{
	SettingsApplyError(-42, "Error while applying data"),
	DefaultsApplyError(-43, "Error while applying default data"),
	PresetSettingsApplyError(-41, "Error while applying preset data"),
	WizardSettingsApplyError(-44, "Error while applying wizard data"),
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Enum constants are single shared instances, so info set here is seen by every holder of the
	 * same constant until it is replaced.
	 */
	private String info;
	
	private DataApplyErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For SettingsApplyError this gives "Error code -42 -> Error while applying data".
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
		return ErrorEnum.DataApplyError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.DataApplyError.getTypeErrorCode();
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
