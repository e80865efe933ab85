/*
 * Defines the string codes and conversions shared by the calibration data classes. It has enums
 * for SPC models, motors, metrics and motor sides, rig-version names, and converters between these
 * enums and their text forms. It also has helpers that format a number with an optional unit and
 * parse values, units and space-separated number lists. Subclasses build on the XmlData
 * constructors, and the inner exceptions report missing nodes, missing attributes and unsorted
 * values.
 */
package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.MetricUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import tsx.control.MotorIdentifier;

public abstract class TsxData extends XmlData {
	/**
	 * toString returns the display label, so SPC_UNKNOWN prints as "Unknown". The
	 * SPC_MODEL_UNKNOWN string that spcModel2String produces is "SPC-UNKNOWN".
	 */
	public enum SpcModelEnum {
		SPC_5000("SPC-5000"),
		SPC_7000("SPC-7000"),
		SPC_UNKNOWN("Unknown");

		private String name;

		private SpcModelEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}
	}

	/**
	 * Each rig-version string is taken from RigVersionEnum.getName(), so these constants follow
	 * that library's names. rigVersion2String and string2RigVersion convert through them in both
	 * directions.
	 */
	public static final String RIG_VERSION_UNKNOWN    = RigVersionEnum.UNKNOWN.getName();
	public static final String RIG_VERSION_TS1        = RigVersionEnum.TS1.getName();
	public static final String RIG_VERSION_TS2N       = RigVersionEnum.TS2N.getName();
	public static final String RIG_VERSION_TS2W       = RigVersionEnum.TS2W.getName();
	public static final String RIG_VERSION_TS2Studio  = RigVersionEnum.TS2Studio.getName();
	public static final String RIG_VERSION_TS3        = RigVersionEnum.TS3.getName();
	public static final String RIG_VERSION_TS3V       = RigVersionEnum.TS3V.getName();
	public static final String RIG_VERSION_TS4N       = RigVersionEnum.TS4N.getName();
	public static final String RIG_VERSION_TS4W       = RigVersionEnum.TS4W.getName();
	public static final String RIG_VERSION_TS5        = RigVersionEnum.TS5.getName();
	public static final String RIG_VERSION_HELIX      = RigVersionEnum.HELIX.getName();

	public static final String SPC_MODEL_UNKNOWN = "SPC-UNKNOWN";
	public static final String SPC_MODEL_5000 = "SPC-5000";
	public static final String SPC_MODEL_7000 = "SPC-7000";

	public enum LensEnum {Focus, Iris, Zoom};

	/**
	 * Each motor carries a short code returned by toString. fromString compares the whole code
	 * ignoring case, so "tf" gives FrontHP and is not taken as Focus's "F".
	 */
	public enum MotorEnum {
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Front3D("A"),
		Back3D("C"),
		FrontHP("TF"),
		BackHP("TR");

		private String name;

		private MotorEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		public static MotorEnum fromString(String name) {
			for (MotorEnum test : MotorEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			// Also reached for null input, because equalsIgnoreCase(null) is false for every code.
			return null;
		}

		/**
		 * leftId and rightId build a new MotorIdentifier on each call, pairing this motor with one
		 * side.
		 */
		public MotorIdentifier leftId() {
			return new MotorIdentifier(this, MotorTypeEnum.LEFT);
		}

		public MotorIdentifier rightId() {
			return new MotorIdentifier(this, MotorTypeEnum.RIGHT);
		}
	}

	public enum MetricEnum {
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Interaxial("A"),
		Convergence("C"),
		Iris2("I2");

		private String name;

		private MetricEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		public static MetricEnum fromString(String name) {
			for (MetricEnum test : MetricEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			return null;
		}

		/**
		 * The value is the declaration position, Focus 0 through Iris2 5. Reordering or inserting
		 * constants changes every value this returns.
		 */
		public int toInt() {
			return this.ordinal();
		}

		/**
		 * Only the six INPUT_* motors of the library enum map to a metric; any other motor yields
		 * null. A null motor throws NullPointerException at the switch.
		 */
		public static MetricEnum fromMotor(com.j3d.comm.defs.MotorEnum motor) {
			switch (motor) {
				case INPUT_FOCUS:
					return Focus;

				case INPUT_IRIS1:
					return Iris;

				case INPUT_ZOOM:
					return Zoom;

				case INPUT_INTERAXIAL:
					return Interaxial;

				case INPUT_CONVERGENCE:
					return Convergence;

				case INPUT_IRIS2:
					return Iris2;

				default:
					return null;
			}
		}
	}

	public enum MotorTypeEnum {
		LEFT("L"),
		RIGHT("R");

		private String name;

		private MotorTypeEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		public static MotorTypeEnum fromString(String name) {
			for (MotorTypeEnum test : MotorTypeEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			return null;
		}

		/**
		 * Any value other than LEFT returns LEFT, so LEFT and RIGHT swap.
		 */
		public MotorTypeEnum getOther() {
			if (this == MotorTypeEnum.LEFT) {
				return MotorTypeEnum.RIGHT;
			}

			return MotorTypeEnum.LEFT;
		}
	}

	protected static final int DEFAULT_MINIMUM = 0;
	protected static final int DEFAULT_MAXIMUM = 65535;
	protected static final int DEFAULT_LIMIT = 14000;
	protected static final int DEFAULT_VELOCITY = 0;

	protected static final boolean DEFAULT_INVERSION = false;

	protected static final int DEFAULT_INT_PLACES = 1;
	protected static final int DEFAULT_DEC_PLACES = 2;

	/**
	 * DELIMITER separates number and unit in metric strings. DELIMITER_COL and DELIMITER_ROW are
	 * StringTokenizer delimiter sets, where each character ends a token on its own.
	 */
	protected static final String STRING_INDENT_SMALL = "  ";
	protected static final String STRING_INDENT_LARGE = "    ";
	protected static final String DELIMITER     = " ";
	protected static final String DELIMITER_COL = " \n\r";
	protected static final String DELIMITER_ROW = ";";

	public TsxData() {
		super();
	}

	public TsxData(String file) throws Exception {
		super(file);
	}

	public TsxData(File file) throws Exception {
		super(file);
	}

	/**
	 * This is a non-static inner class, so it can only be created through an enclosing TsxData
	 * instance. super() gets no message, so getMessage builds the text from the optional node
	 * name.
	 */
	public class NodeNotFoundException extends Exception {
		private String name;

		public NodeNotFoundException() {
			super();

			this.name = null;
		}

		public NodeNotFoundException(String name) {
			super();

			this.name = name;
		}

		public String getMessage() {
			if (this.name == null) {
				return "Could not find node!";
			} else {
				return "Could not find node " + this.name + "!";
			}
		}
	}

	public class NoAttributesFoundException extends Exception {
		public String getMessage() {
			return "No attributes found!";
		}
	}

	/**
	 * Like NodeNotFoundException, this needs an enclosing instance, and its message quotes the
	 * node name when one is given.
	 */
	public class NodeNotSortedException extends Exception {
		String node;

		public NodeNotSortedException() {
			super();

			this.node = null;
		}

		public NodeNotSortedException(String node) {
			super();

			this.node = node;
		}

		public String getMessage() {
			if (this.node == null) {
				return "Values not sorted!";
			} else {
				return "Values of node \"" + this.node + "\" not sorted!";
			}
		}
	}

	/**
	 * SPC_UNKNOWN has no case and keeps the preset SPC_MODEL_UNKNOWN. A null argument throws
	 * NullPointerException at the switch.
	 */
	public static String spcModel2String(SpcModelEnum spcModel) {
		String result = SPC_MODEL_UNKNOWN;

		switch (spcModel) {
			case SPC_5000:
				result = SPC_MODEL_5000;
				break;

			case SPC_7000:
				result = SPC_MODEL_7000;
				break;
		}

		return result;
	}

	/**
	 * Matching ignores case, and unmatched text gives SPC_UNKNOWN. A null argument throws
	 * NullPointerException.
	 */
	public static SpcModelEnum string2SpcModel(String spcModel) {
		SpcModelEnum result = SpcModelEnum.SPC_UNKNOWN;

		if (spcModel.equalsIgnoreCase(TsxData.SPC_MODEL_5000)) {
			result = SpcModelEnum.SPC_5000;
		} else if (spcModel.equalsIgnoreCase(TsxData.SPC_MODEL_7000)) {
			result = SpcModelEnum.SPC_7000;
		}

		return result;
	}

	public static String rigVersion2String(RigVersionEnum rigVersion) {
		String result = "";

		// The default branch covers UNKNOWN and any other constant, so the empty initial value is
		// never returned.
		switch (rigVersion) {
			case TS1:
				result = TsxData.RIG_VERSION_TS1;
				break;

			case TS2N:
				result = TsxData.RIG_VERSION_TS2N;
				break;

			case TS2W:
				result = TsxData.RIG_VERSION_TS2W;
				break;

			case TS2Studio:
				result = TsxData.RIG_VERSION_TS2Studio;
				break;

			case TS3:
				result = TsxData.RIG_VERSION_TS3;
				break;

			case TS3V:
				result = TsxData.RIG_VERSION_TS3V;
				break;

			case TS4N:
				result = TsxData.RIG_VERSION_TS4N;
				break;

			case TS4W:
				result = TsxData.RIG_VERSION_TS4W;
				break;

			case TS5:
				result = TsxData.RIG_VERSION_TS5;
				break;

			case HELIX:
				result = TsxData.RIG_VERSION_HELIX;
				break;

			default:
				result = TsxData.RIG_VERSION_UNKNOWN;
				break;
		}

		return result;
	}

	/**
	 * Case-insensitive inverse of rigVersion2String. Unmatched text gives UNKNOWN, and null throws
	 * NullPointerException.
	 */
	public static RigVersionEnum string2RigVersion(String rigVersion) {
		RigVersionEnum result;

		if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS1)) {
			result = RigVersionEnum.TS1;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2N)) {
			result = RigVersionEnum.TS2N;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2W)) {
			result = RigVersionEnum.TS2W;
		}  else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2Studio)) {
			result = RigVersionEnum.TS2Studio;
		}else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS3)) {
			result = RigVersionEnum.TS3;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS3V)) {
			result = RigVersionEnum.TS3V;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS4N)) {
			result = RigVersionEnum.TS4N;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS4W)) {
			result = RigVersionEnum.TS4W;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS5)) {
			result = RigVersionEnum.TS5;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_HELIX)) {
			result = RigVersionEnum.HELIX;
		} else {
			result = RigVersionEnum.UNKNOWN;
		}

		return result;
	}

	/**
	 * The String overloads resolve the unit through MetricUnit.fromString and then share the
	 * MetricUnit path.
	 */
	public static String makeMetricValue(double value, String unit) {
		return makeMetricValue(value, MetricUnit.fromString(unit));
	}

	public static String makeMetricValue(double value, String unit, int intPlaces, int decPlaces) {
		return makeMetricValue(value, MetricUnit.fromString(unit), intPlaces, decPlaces);
	}

	public static String makeMetricValue(double value, MetricUnit unit) {
		return makeMetricValue(value, unit, DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
	}

	/**
	 * Infinity of either sign gives "inf" and NaN gives "NaN", both without the unit.
	 */
	public static String makeMetricValue(double value, MetricUnit unit, int intPlaces, int decPlaces) {
		if (Double.isInfinite(value)) {
			return "inf";
		} else if (Double.isNaN(value)) {
			return "NaN";
		} else {
			// With the defaults 1 and 2 this builds "%4.2f". The width counts integer digits, the
			// point and the decimals, and only pads, so 3.14159 gives "3.14", 0.5 gives "0.50" and
			// 123.456 gives "123.46".
			String form = String.format("%%%d.%df", intPlaces + decPlaces + 1, decPlaces);
			// Locale.US keeps "." as the decimal separator whatever the default locale is, so
			// parseValue can read the number back.
			String result = String.format(Locale.US, form, value);

			// A unit other than none is appended after a single space, giving for example "3.14
			// mm" when the unit prints as mm.
			if (unit != MetricUnit.none) {
				result += " " + unit.toString();
			}

			return result;
		}
	}

 	/**
 	 * Parses only the first space-separated token, so "12.5 mm" gives 12.5. An empty or all-space
 	 * string gives NaN, and a non-numeric first token throws NumberFormatException. A leading
 	 * "NaN" parses, but "inf" throws.
 	 */
 	public static double parseValue(String value) {
 		double result = Double.NaN;
 		StringTokenizer stringTokenizer = new StringTokenizer(value, TsxData.DELIMITER);

 		if(stringTokenizer.hasMoreTokens())
 		{
 			result = Double.parseDouble(stringTokenizer.nextToken());
 		}

 		return result;
 	}

	/**
	 * Each token that fails to parse as a double replaces the result, so the last non-numeric
	 * token wins. "12.5 mm" resolves "mm", while "12.5" alone stays none.
	 */
	public static MetricUnit parseUnit(String value) {
		StringTokenizer st = new StringTokenizer(value, TsxData.DELIMITER);
		MetricUnit result = MetricUnit.none;

		while (st.hasMoreTokens()) {
			String element = st.nextToken();

			try {
				Double.parseDouble(element);
			} catch (NumberFormatException nfe) {
				result = MetricUnit.fromString(element);
			}
		}

		return result;
	}

	public static String parseUnitString(String value) {
		return parseUnit(value).toString();
	}

	public static List<Integer> parseIntegerList(String s) {
		return parseIntegerList(s, DELIMITER);
	}

	/**
	 * Each character of delimiter splits, and empty tokens are skipped, so "1  2;3" with " ;"
	 * gives [1, 2, 3] and "" gives an empty list. A token such as "1.5" throws
	 * NumberFormatException. The list is wrapped with Collections.synchronizedList.
	 */
	public static List<Integer> parseIntegerList(String s, String delimiter) {
		List<Integer> result = Collections.synchronizedList(new ArrayList<Integer>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
	    while (tok.hasMoreTokens()) {
	    	result.add(Integer.parseInt(tok.nextToken()));
	    }

	    return result;
	}

	public static List<Double> parseDoubleList(String s) {
		return parseDoubleList(s, DELIMITER);
	}

	/**
	 * Same scan as parseIntegerList but with Double.parseDouble, so "0.5 1e3" gives [0.5, 1000.0].
	 */
	public static List<Double> parseDoubleList(String s, String delimiter) {
		List<Double> result = Collections.synchronizedList(new ArrayList<Double>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
	    while (tok.hasMoreTokens()) {
	    	result.add(Double.parseDouble(tok.nextToken()));
	    }

	    return result;
	}
}
