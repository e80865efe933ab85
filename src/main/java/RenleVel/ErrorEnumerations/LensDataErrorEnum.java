/*
 * Lists failures met while loading or saving lens metadata curve files, each constant carrying a
 * fixed code, a fixed description and a settable info text. Type code and type description come
 * from the ErrorEnum.LensDataError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum LensDataErrorEnum implements ErrorConstants, ErrorDefinition
{
	/**
	 * Codes -810 to -819 cover file presence, reading, writing and format checks, while -426 and
	 * -428 cover curve count mismatches.
	 */
	LensMetaNoFiles(-817,"Unable to find Lens Metadata file(s)"),
	LensMetaReadingFile(-818, "Error while reading from Lens Metadata file"),
	LensMetaWritingFile(-819, "Error while writing to Lens Metadata file"),
	LensMetaNotACurveFile(-810, "*.lens file does not start with CURVEFILE. File is not loaded."),
	LensMetaTooManyCurves(-426, "There were more curves in loaded file than expected."),
	LensMetaTooLessCurves(-428, "There were less curves in loaded file than expected."),
	LensMetaNoCurveNumber(-811, "*.lens file does not contain the number of curves it has saved. File is not loaded."),
	LensMetaWrongCurveNum(-813, "*.lens file does not contain the correct number of curves (two). File is not loaded."),
	/**
	 * The two literals are joined at compile time into one constant description.
	 */
	LensMetaNoCurve0Num(-814, "*.lens file not loadable. Did not find number of nodes for curve ."
	+ " File is not loaded."),
	LensMetaCurve0NotFound(-815, "*.lens file not loadable. Did not find curve."
	+ " File is not loaded."),
	LensMetaNoNodeNumber(-812, "*.lens file does not contain the number of nodes it has saved. File is not loaded."),
	LensMetaWrongNodeFormat(-816, "Detected a wrong node format in *.lens file. File is not loaded.")
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Shared by every holder of the constant, since each enum constant exists once.
	 */
	private String info;
	
	private LensDataErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For LensMetaWrongNodeFormat this gives "Error code -816 -> Detected a wrong node format
		// in *.lens file. File is not loaded."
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
		return ErrorEnum.LensDataError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.LensDataError.getTypeErrorCode();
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
		// Returns the ErrorEnum.Unknown type description whatever the constant, so every enum
		// shown gives the same text here.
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
