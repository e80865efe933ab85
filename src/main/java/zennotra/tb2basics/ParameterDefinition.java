package zennotra.tb2basics;

import java.util.Locale;

import zennotra.tb2basics.parameters.ParameterFunction;

/**
 * Holds one typed parameter value and an optional callback run whenever the stored value changes.
 */
public class ParameterDefinition {
	public static final int TYPE_INT = 0;
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_BOOL = 3;
	public static final int TYPE_OBJECT = 4;
	/**
	 * Not accepted by any setter path specially; an unknown type falls into the object branch of
	 * setVal.
	 */
	public static final int TYPE_INVALID = -1;
	private int type = ParameterDefinition.TYPE_INT;
	/**
	 * Callback run after a changed value is stored; null means no callback.
	 */
	private ParameterFunction func = null;
	// preallocation of values for different TYPEs
	private int iVal = 0;
	private double dVal = 0.0;
	private boolean bVal = false;
	private String sVal = null;
	private Object oVal = null;

	/*
	 * constructor: define the parameter using the corresponding type
	 * f is a function called in the "setval()"-method
	 */
	public ParameterDefinition(final int type, final Object dflt, final ParameterFunction f) {
		// copy type
		this.type = type;
		func = f;
		// The default goes through setVal, so a non-null function is already called during
		// construction when the default differs from the initial field value (for example dflt 5
		// against iVal 0, but not dflt 0).
		setVal(dflt);
	}
	
	

	// handling of values
	// save integer values
	private boolean setIntVal(final Object val) {
		int valI = 0;
		if ((val instanceof Integer) || (val instanceof Long)) {
			// A Long outside int range is truncated by intValue, for example 4294967297L becomes
			// 1.
			valI = ((Number) val).intValue();
		}
		else if (val instanceof String) {
			try {
				valI = Integer.valueOf((String) val);
			}
			catch (NumberFormatException ex) {
				return false;
			}
		}
		else {return false;}

		// Returns true only on an actual change; setting the same value again neither calls the
		// function nor reports success.
		if (iVal != valI) {
			iVal = valI;
			if (func != null) {
				func.run(Integer.valueOf(iVal));
			}
			return true;
		}
		return false;
	}

	// save double values
	private boolean setDoubleVal(final Object val) {
		double valD;
		if (val instanceof Double) {valD = (Double) val;}
		else if (val instanceof Float) {valD = ((Float) val).floatValue();}
		else if (val instanceof Integer) {valD = ((Integer) val).intValue();}
		else if (val instanceof String) {
			try {
				valD = Double.valueOf((String) val).doubleValue();
			}
			catch (NumberFormatException ex) {
				return false;
			}
		}
		else {return false;}

		// now store and do function
		if (dVal != valD) {
			dVal = valD;
			if (func != null) {
				func.run(Double.valueOf(dVal));
			}
			return true;
		}
		return false;
	}

	// save string values
	private boolean setStringVal(final Object val) {
		String valS;

		if (val instanceof String) {
			// A null val fails the instanceof check and then throws NullPointerException at
			// toString.
			valS = new String((String) val);
		} else {
			// conversion to a string
			valS = val.toString();
		}

		// now store and do function
		if (!valS.equals(sVal)) {
			sVal = valS;
			if (func != null) {
				func.run(sVal);
			}
			return true;
		}
		return false;
	}

	// save boolean values
	private boolean setBoolVal(final Object val) {
		boolean valB;
		if (val instanceof Boolean) {valB = ((Boolean) val).booleanValue();}
		else if (val instanceof String) {valB = Boolean.valueOf((String) val).booleanValue();}
		else {return false;}

		// now store and do function
		if (bVal != valB) {
			bVal = valB;
			if (func != null) {
				func.run(Boolean.valueOf(bVal));
			}
			return true;
		}
		return false;
	}

	// save the value according to the parameter's type
	public boolean setVal(final Object val) {
		switch (type) {
			case TYPE_INT:
				return setIntVal(val);

			case TYPE_DOUBLE:
				return setDoubleVal(val);

			case TYPE_STRING:
				return setStringVal(val);

			case TYPE_BOOL:
				return setBoolVal(val);

			default:
				// Objects are compared with equals; a null val throws here.
				if (!val.equals(oVal)) {
					oVal = val;
					if (func != null) {
						func.run(oVal);
					}
					return true;
				}
				return false;

		}
	}

	public int getIntValue() {
		if (type != ParameterDefinition.TYPE_INT) {
			return 0;
		}
		return iVal;
	}

	public double getDoubleValue() {
		// Integer parameters can also be read as double; every other non-double type reads as 0.0.
		if (type == ParameterDefinition.TYPE_INT) {
			return iVal;
		}
		if (type != ParameterDefinition.TYPE_DOUBLE) {
			return 0.0;
		}
		return dVal;
	}

	public boolean getBoolValue() {
		if (type != ParameterDefinition.TYPE_BOOL) {
			return false;
		}
		return bVal;
	}

	public String getStringValue() {
		return toString();
	}

	public Object getValue() {
		switch (type) {

			case TYPE_INT:
				return Integer.valueOf(iVal);

			case TYPE_DOUBLE:
				return Double.valueOf(dVal);

			case TYPE_STRING:
				return sVal;

			case TYPE_BOOL:
				return Boolean.valueOf(bVal);

			default:
				return oVal;

		}
	}

	public int getType() {
		return type;
	}

	// returns the value of the parameter as value of type STRING
	// for use of reading or for writing in a file
	@Override
	public String toString() {
		switch (type) {

			case TYPE_INT:
				return String.format("%d", Integer.valueOf(iVal));

			case TYPE_DOUBLE:
				// Locale.US keeps the decimal point as '.', so the text reads back with
				// Double.valueOf regardless of system locale; three decimals means 1.23456 is
				// written as "1.235".
				return String.format(Locale.US, "%.3f", Double.valueOf(dVal));

			case TYPE_STRING:
				return sVal;

			case TYPE_BOOL:
				// Booleans are written as "1"/"0" so fromString can read them back with
				// Integer.decode.
				return bVal ? "1" : "0";

			default:
				return oVal.toString();

		}

	}

	/*
	 * convert a STRING to the corresponding data type
	 * call the function if possible
	 * return == TRUE = no error
	 */
	public boolean fromString(final String s) {
		switch (type) {
			case TYPE_INT:
				// Long.decode accepts hex such as "0x1F" and octal with leading 0, so "010" gives
				// 8; invalid text throws NumberFormatException instead of returning false.
				return setVal(Long.decode(s).intValue());

			case TYPE_DOUBLE:
				return setVal(Double.valueOf(s));

			case TYPE_BOOL:
				// Any nonzero number is true; "true" or "false" text throws here.
				final int iBool = Integer.decode(s).intValue();
				return setVal(iBool != 0);

			// will be at least string
			default:
				// TYPE_OBJECT also ends here, so the object is replaced by the plain string.
				return setVal(s);
		}
	}
	
	public ParameterFunction getFunc() {
		return func;
	}



	public void setFunc(ParameterFunction func) {
		this.func = func;
	}
}
