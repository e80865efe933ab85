/*
 * Converts lens metadata to motor positions on a 0 to 65535 scale and supplies per-unit scale
 * factors.
 */
package helpers;

public class LensUtils {


	private static final double MOTOR_MAX = 65535.0;

	/**
	 * Uses an inverse ratio: cvdMin 2 and cvdMeta 4 give 0.5 × 65535, rounded to 32768.
	 */
	public static int convertCvdMetaToMotor(double cvdMeta, double cvdMin) {
		return (int)Math.round((cvdMin / cvdMeta) * MOTOR_MAX);
	}

	/**
	 * Scales by the width of the range only; min is not subtracted.
	 */
	public static int convertIaxMetaToMotor(double iaxMeta, double min, double max) {
		return (int)Math.round(iaxMeta * (MOTOR_MAX/(max-min)));
	}

	public enum LensValsEnum {
		Focus,
		Iris,
		Zoom,
		ConvDist,
		Interaxial,
		ARAW,
		CRAW,
		Stamp
	}

	public static double getScaleToUnit(LensUnitsEnum unit) {
		double newscale = 0.01;
		switch (unit) {
		case FOCUS_M: newscale = 0.0030479999999999995; break;
		case FOCUS_FT: newscale = 0.01; break;
		case IRIS_T: newscale = 0.01; break;
		case ZOOM_MM: newscale = 0.01; break;
		}
		return newscale;
	}

	public enum LensUnitsEnum {
		FOCUS_FT, FOCUS_M, IRIS_T, ZOOM_MM
	}
}
