/*
 * Lists file-access failures as constants with fixed codes and descriptions, plus an info text
 * that callers may set. Type code and type description are taken from the ErrorEnum.FileError
 * entry, so all constants here share one type.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum FileErrorEnum implements ErrorConstants, ErrorDefinition
{
	FileNotFound(-10, "Unable to find file(s)"),
	GuiFileNotFound(-11, "Unable to find gui settings file"),
	LutFileNotFound(-12, "Unable to find lut file"),
	FileCreationError(-13, "Unable to to create file"),
	FileReadError(-14, "Error while reading from file"),
	LutFileReadError(-15, "Error while reading from LUT file"),
	GuiFileReadError(-16, "Error while reading from GUI settings file"),
	FileWriteError(-17, "Error while writing to file"),
	LutFileWriteError(-18, "Error while writing to LUT file"),
	GuiFileWriteError(-19, "Error while writing to GUI settings file"),
	/**
	 * Its code -999 lies outside the -10 to -19 block that the other constants use.
	 */
	WrongFileVersionError(-999, "File version is not compatible"),
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Shared per constant across the whole program, because each enum constant exists only once.
	 */
	private String info;
	
	private FileErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For LutFileReadError this gives "Error code -15 -> Error while reading from LUT file".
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
		return (info == null) ? "" : info;
	}

	@Override
	public String getErrorTypeDescription()
	{
		return ErrorEnum.FileError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.FileError.getTypeErrorCode();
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
		// values() returns a new array on each call, so changing the returned array leaves the
		// enum unchanged.
		return values();
	}

	@Override
	public String getEnumName()
	{
		return name();
	}
}
