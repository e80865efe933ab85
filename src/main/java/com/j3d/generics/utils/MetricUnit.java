package com.j3d.generics.utils;

/**
 * A class for handling the basic units used in the metric system.
 */
public enum MetricUnit {

	/**
	 * T and none have no length; both conversions return 0 for them.
	 */
	none(""), mm("mm"), cm("cm"), dm("dm"), m("m"), in("in"), ft("ft"), T("T");

	public final String name;
	public static final double INCH_TO_MM = 25.4;
	public static final double FOOT_TO_INCH = 12;
	public static final double MM_TO_INCH = 1 / INCH_TO_MM;
	public static final double INCH_TO_FOOT = 1 / FOOT_TO_INCH;
	/**
	 * 12 × 25.4 = 304.8 mm per foot.
	 */
	public static final double FOOT_TO_MM = FOOT_TO_INCH * INCH_TO_MM;
	public static final double MM_TO_FOOT = 1 / FOOT_TO_MM;

	private MetricUnit(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * converts the string to Unit (e.g. <code>fromString("m")</code> of the
	 * enum)
	 * 
	 * @param name
	 *            mm, cm, dm, m, in, ft, T (case-insensitive)
	 * @return the matching MetricUnit, or {@code none} if no unit matches
	 */
	public static MetricUnit fromString(final String name) {
		for (MetricUnit m : MetricUnit.values()) {
			if (m.name.equalsIgnoreCase(name))
				return m;
		}
		return none;
	}

	/**
	 * converts the unit mm (milli meter) to the Metric Unit given in {@code unit}.
	 * @param value value in mm
	 * @param unit Metric Unit to change to
	 * @return value in Unit
	 */
	public static double convertMm2Unit(final double value, final MetricUnit unit) {
		double result = 0.0;
		// Every conversion goes through mm. A unitless unit yields 0.0, not the value.
		switch (unit) {

		case mm:
			result = value / 1.0;
			break;
		case cm:
			result = value / 10.0;
			break;
		case dm:
			result = value / 100.0;
			break;
		case m:
			result = value / 1000.0;
			break;
		case in:
			result = value * MM_TO_INCH;
			break;
		case ft:
			result = value * MM_TO_FOOT;
			break;
		case T:
		case none:
			// can't be converted, because the value is unit less.
		default:
			// reject
			break;
		}
		return result;
	}

	/**
	 * conversion opposite of {@link #convertMm2Unit(double, MetricUnit) convertMm2Unit(.)},
	 * means it converts the value (to the defined unit in the enum) to the
	 * internal default unit (milli meter)
	 * 
	 * @param value
	 *            value to change from unit to mm
	 * @param unit
	 *            unit to change from
	 * @return converted value in mm
	 */
	public static double convertUnit2Mm(final double value, final MetricUnit unit) {
		double result = 0;
		switch (unit) {
		case mm:
			result = value * 1.0;
			break;
		case cm:
			result = value * 10.0;
			break;
		case dm:
			result = value * 100.0;
			break;
		case m:
			result = value * 1000.0;
			break;
		case in:
			result = value * INCH_TO_MM;
			break;
		case ft:
			result = value * FOOT_TO_MM;
			break;
		case T:
		case none:
			// can't be converted, because the value is unit less.
		default:
			// reject
			break;
		}
		return result;
	}
	
	/**
	 * converts the {@code value} in the unit of {@code inUnit} to {@code outUnit}.
	 * @param value
	 * @param inUnit
	 * @param outUnit
	 * @return the converted unit.
	 */
	public static double convertUnit(final double value, final MetricUnit inUnit, final MetricUnit outUnit) {
		// Equal units, infinity and NaN are returned unchanged, even for T or none. Any other pair
		// involving a unitless unit gives 0. Example: 1 ft to cm is 304.8 mm, so 30.48.
		if ((inUnit == outUnit) || Double.isInfinite(value) || Double.isNaN(value))
			return value;
		double mm = MetricUnit.convertUnit2Mm(value, inUnit);
		return MetricUnit.convertMm2Unit(mm, outUnit);
	}
	
}
