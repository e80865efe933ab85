/*
 * Selects left, right or both eyes; toString returns each constant's display label, such as "Both
 * Eyes".
 */
package tsx.calibration;

public enum LensMatchTweakMode
{
	LeftEye("Left Eye"), 
	RightEye("Right Eye"), 
	BothEyes("Both Eyes");
	
	@Override
	public String toString()
	{
		return info;
	}

	private LensMatchTweakMode(String info)
	{
		this.info = info;
	}
	
	private String info;
}
