package RenleVel;

import RenleVel.Interfaces.ErrorConstants;

/**
 * A flat list of error descriptions; several constants share the same text.
 */
public enum ErrorEnum_2 implements ErrorConstants{
	
	/** no error */
	NoError("OK"),
	/** combined errors for file errors */
	CategoryFileError("File Error"),
	/** file not found */
	FileNotFound("Unable to find file(s)"),
	/** GUI file not found */
	GuiFileNotFound("Unable to find gui settings file"),
	/** LUT file not found */
	LutFileNotFound("Unable to find lut file"),
	/** unable to create file */
	FileCreation("Unable to to create file"),
	/** unable to read from file */
	FileRead("Error while reading from file"),
	/** unable to read from LUT file */
	LutFileRead("Error while reading from LUT file"),
	/** unable to read from GUI file */
	GuiFileRead("Error while reading from GUI settings file"),
	/** unable to write to file */
	FileWrite("Error while writing to file"),
	/** unable to write to LUT file */
	LutFileWrite("Error while writing to LUT file"),
	/** unable to write to GUI file */
	GuiFileWrite("Error while writing to GUI settings file"),
	/** wrong file version */
	WrongFileVersion("File version is not compatible"),
	/** combined errors for user errors */
	CategoryUserError("User Cancelled"),
	/** combined errors for lens meta data errors */
	CategoryNodeError("Lens Metadata error"),
	/** wrong node format */
	WrongNodeFormat("File version is not compatible"),
	/** combined errors for curve meta data errors */
	CategoryCurveError("Lens Metadata error"),
	/** too many curves */
	TooManyCurves("Lens Metadata error"),
	/** combined errors for lens data errors */
	CategoryLensDataError("Lens Metadata error"),
	/** combined errors for lens matching errors */
	CategoryLensMatchingError("Lens Matching error"),
	/** combined errors for tracking errors */
	CategoryTrackingError("Tracking error"),
	/** combined errors for flatness errors */
	CategoryFlatnessError("Flatness error"),
	/** combined errors for data apply errors */
	DataApplyError("Data Apply error"),
	/** unknown error */
	Unknown("User Cancelled");
	
	/** error description code */
	private final String errDescription;

	/**
	 * Only the description is stored, with no numeric code, so ordinal() is the only
	 * distinguishing number.
	 */
	ErrorEnum_2(String errDescription) {
		
		this.errDescription = errDescription;
	}
	
	public String getErrorDescription() {
		return errDescription;
	}
}
