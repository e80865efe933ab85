/*
 * Lists failures met while loading or saving lens matching curve files for three axes, focus, iris
 * and zoom. Each axis has the same fourteen kinds of failure, from missing files through header,
 * curve count, curve and node format checks. Each constant carries a fixed code, a fixed
 * description and a settable info text, and all of them report the type code and type description
 * of the ErrorEnum.LensMatchingError entry.
 */
package RenleVel.ErrorEnumerations;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorConstants;
import RenleVel.Interfaces.ErrorDefinition;

public enum LensMatchingErrorEnum implements ErrorConstants, ErrorDefinition
{
	// Focus //
	LensMatchingFocusNoFiles(-719,"Unable to find Focus Lens Matching file(s)"),
	/**
	 * Focus codes run from -710 to -721. The matching iris and zoom failures sit 20 and 40 lower:
	 * WrongNodeFormat is -718 for focus, -738 for iris and -758 for zoom.
	 */
	LensMatchingFocusReadingFile(-720, "Error while reading from Focus Lens Matching file"),
	LensMatchingFocusWritingFile(-721, "Error while writing to Focus Lens Matching file"),
	LensMatchingFocusNotACurveFile(-710, "*.mflut file does not start with CURVEFILE. File is not loaded."),
	/**
	 * The curve count codes form one run from -420 to -425, two per axis: focus -420 and -421,
	 * iris -422 and -423, zoom -424 and -425.
	 */
	LensMatchingFocusTooManyCurves(-420, "There were more curves in loaded file than expected."),
	LensMatchingFocusTooLessCurves(-421, "There were less curves in loaded file than expected."),
	LensMatchingFocusNoCurveNumber(-711, "*.mflut file does not contain the number of curves it has saved."
	+ " File is not loaded."),
	LensMatchingFocusWrongCurveNum(-713, "*.mflut file does not contain the correct number of curves (two)."
	+ " File is not loaded."),
	/**
	 * Going by the descriptions, the Curve0 constants refer to the forward curve and the Curve1
	 * constants to the backward curve.
	 */
	LensMatchingFocusNoCurve0Num(-714, "*.mflut file not loadable. Did not find number of nodes for forward curve ."
	+ " File is not loaded."),
	LensMatchingFocusNoCurve1Num(-715, "*.mflut file not loadable. Did not find number of nodes for backward curve ."
	+ " File is not loaded"),
	LensMatchingFocusCurve0NotFound(-716, "*.mflut file not loadable. Did not find forward curve."
	+ " File is not loaded."),
	LensMatchingFocusCurve1NotFound(-717, "*.mflut file not loadable. Did not find backward curve ."
	+ " File is not loaded."),
	LensMatchingFocusNoNodeNumber(-712, "*.mflut file does not contain the number of nodes it has saved."
	+ " File is not loaded."),
	LensMatchingFocusWrongNodeFormat(-718, "Detected a wrong node format in *.mflut file. File is not loaded."),
	
	// Iris //
	LensMatchingIrisNoFiles(-739,"Unable to find Iris Lens Matching file(s)"),
	/**
	 * Iris codes run from -730 to -741, 20 below the focus code of the same failure kind.
	 */
	LensMatchingIrisReadingFile(-740, "Error while reading from Iris Lens Matching file"),
	LensMatchingIrisWritingFile(-741, "Error while writing to Iris Lens Matching file"),
	/**
	 * For example, NotACurveFile is -710 for focus, -730 for iris and -750 for zoom.
	 */
	LensMatchingIrisNotACurveFile(-730, "*.milut file does not start with CURVEFILE. File is not loaded."),
	LensMatchingIrisTooManyCurves(-422, "There were more curves in loaded file than expected."),
	LensMatchingIrisTooLessCurves(-423, "There were less curves in loaded file than expected."),
	LensMatchingIrisNoCurveNumber(-731, "*.milut file does not contain the number of curves it has saved."
	+ " File is not loaded."),
	LensMatchingIrisWrongCurveNum(-733, "*.milut file does not contain the correct number of curves (two)."
	+ " File is not loaded."),
	LensMatchingIrisNoCurve0Num(-734, "*.milut file not loadable. Did not find number of nodes for forward curve ."
	+ " File is not loaded."),
	LensMatchingIrisNoCurve1Num(-735, "*.milut file not loadable. Did not find number of nodes for backward curve ."
	+ " File is not loaded"),
	LensMatchingIrisCurve0NotFound(-736, "*.milut file not loadable. Did not find forward curve."
	+ " File is not loaded."),
	LensMatchingIrisCurve1NotFound(-737, "*.milut file not loadable. Did not find backward curve ."
	+ " File is not loaded."),
	LensMatchingIrisNoNodeNumber(-732, "*.milut file does not contain the number of nodes it has saved."
	+ " File is not loaded."),
	LensMatchingIrisWrongNodeFormat(-738, "Detected a wrong node format in *.milut file. File is not loaded."),
	
	// Zoom //
	LensMatchingZoomNoFiles(-759,"Unable to find Zoom Lens Matching file(s)"),
	/**
	 * Zoom codes run from -750 to -761, 40 below the focus code of the same failure kind.
	 */
	LensMatchingZoomReadingFile(-760, "Error while reading from Zoom Lens Matching file"),
	LensMatchingZoomWritingFile(-761, "Error while writing to Zoom Lens Matching file"),
	LensMatchingZoomNotACurveFile(-750, "*.mzlut file does not start with CURVEFILE. File is not loaded."),
	LensMatchingZoomTooManyCurves(-424, "There were more curves in loaded file than expected."),
	LensMatchingZoomTooLessCurves(-425, "There were less curves in loaded file than expected."),
	LensMatchingZoomNoCurveNumber(-751, "*.mzlut file does not contain the number of curves it has saved."
	+ " File is not loaded."),
	LensMatchingZoomWrongCurveNum(-753, "*.mzlut file does not contain the correct number of curves (two)."
	+ " File is not loaded."),
	LensMatchingZoomNoCurve0Num(-754, "*.mzlut file not loadable. Did not find number of nodes for forward curve ."
	+ " File is not loaded."),
	LensMatchingZoomNoCurve1Num(-755, "*.mzlut file not loadable. Did not find number of nodes for backward curve ."
	+ " File is not loaded"),
	LensMatchingZoomCurve0NotFound(-756, "*.mzlut file not loadable. Did not find forward curve."
	+ " File is not loaded."),
	LensMatchingZoomCurve1NotFound(-757, "*.mzlut file not loadable. Did not find backward curve ."
	+ " File is not loaded."),
	LensMatchingZoomNoNodeNumber(-752, "*.mzlut file does not contain the number of nodes it has saved."
	+ " File is not loaded."),
	LensMatchingZoomWrongNodeFormat(-758, "Detected a wrong node format in *.mzlut file. File is not loaded."),
	/**
	 * The trailing comma before the semicolon is legal Java and leaves the constant list
	 * unchanged.
	 */
	;
	
	private String errDescription;
	private int errCode;
	/**
	 * Shared by every holder of the same constant, so a value set by one caller is seen by all
	 * until it is replaced.
	 */
	private String info;
	
	private LensMatchingErrorEnum(final int errCode, final String errDescription)
	{
		this.errCode = errCode;
		this.errDescription = errDescription;
	}
	
	@Override
	public String toString()
	{
		// For LensMatchingIrisCurve1NotFound this gives "Error code -737 -> *.milut file not
		// loadable. Did not find backward curve . File is not loaded."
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
		return ErrorEnum.LensMatchingError.getTypeDescription();
	}

	@Override
	public int getErrorTypeCode()
	{
		return ErrorEnum.LensMatchingError.getTypeErrorCode();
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
		// Returns all 42 constants in declaration order, focus first, then iris, then zoom, in a
		// new array on each call.
		return values();
	}

	@Override
	public String getEnumName()
	{
		// Gives the declared identifier, for example "LensMatchingZoomNoFiles", unaffected by the
		// toString override.
		return name();
	}
}
