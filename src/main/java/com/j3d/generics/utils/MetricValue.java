package com.j3d.generics.utils;

import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Container for a double value and a metric unit.
 * @see MetricUnit
 */
public final class MetricValue {
    protected static final int DEFAULT_INT_PLACES = 1;
    protected static final int DEFAULT_DEC_PLACES = 2;
    double value;
    MetricUnit unit;
    protected static final String DELIMITER = " ";

    public MetricValue() {
        this.value = 0;
        this.unit = MetricUnit.mm; // Default is millimeter
    }

    public MetricValue(MetricValue metricValue) {
        setValue(metricValue.getValue());
        setUnit(metricValue.getUnit());
    }

    /**
     * Parses "value unit" text. mm stays the unit when there is no unit token or an unknown one,
     * because parseUnit reports both cases as none.
     */
    public MetricValue(String value) {
        this.value = parseValue(value);
        this.unit = MetricUnit.mm;	// Default
        MetricUnit u = parseUnit(value);
        if (u != MetricUnit.none) {
            this.unit = u;
        }
    }

    public MetricValue(double value, MetricUnit unit) {
        setValue(value);
        setUnit(unit);
    }

    public MetricValue(double value, String unit) throws IllegalArgumentException {
        setValue(value);
        setUnit(unit);
    }

    public MetricValue add(MetricValue tsxMetricValue) {
        // The argument is converted into this value's unit first, so the sum always carries the
        // receiver's unit.
        double result = getValue() + tsxMetricValue.getValue(getUnit());
        return new MetricValue(result, getUnit());
    }

    public double getValue() {
        return value;
    }

    public double getValue(MetricUnit unit) {
        return MetricUnit.convertUnit(getValue(), getUnit(), unit);
    }

    public MetricValue convertTo(MetricUnit unit) {
        return new MetricValue(getValue(unit), unit);
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setValue(String value) {
        setValue(parseValue(value));
        MetricUnit u = parseUnit(value);
        if (u != MetricUnit.none) {
            this.unit = u;
        }
    }

    public MetricUnit getUnit() {
        return unit;
    }

    public String getUnitString() {
        return unit.toString();
    }

    public void setUnit(MetricUnit unit) {
        this.unit = unit;
    }

    public void setUnit(String unit) throws IllegalArgumentException {
        setUnit(MetricUnit.valueOf(unit));
    }

    @Override
    public String toString() {
        return makeMetricValue(getValue(), getUnit());
    }

    public String toString(int intPlaces, int decPlaces) {
        return makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
    }
    
    public String toString(Map<Double,String> specialValues, int intPlaces, int decPlaces) {
        // The lookup uses the raw stored number, whatever the unit, and needs an exact double
        // match. A hit replaces the numeric formatting entirely.
        String sv = specialValues.get(value);
        if (sv != null) return sv;
        return makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MetricValue) {
            MetricValue m = (MetricValue) obj;
            // Compares the double and the unit exactly, so the same length stored in two different
            // units is not equal.
            return ((m.value == this.value) && (m.unit == this.unit));
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds the 64-bit pattern of the value into an int the same way Double.hashCode does, so
        // values that compare equal hash equally.
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.value) ^ (Double.doubleToLongBits(this.value) >>> 32));
        hash = 83 * hash + (this.unit != null ? this.unit.hashCode() : 0);
        return hash;
    }
    
    /**
     * Extract the double value from the string representation
     * @param value MetricValue string representation
     * @return double value
     */
    public static double parseValue(String value) {
        // Get value
        double result = Double.NaN;
        // Only the first space-delimited token is read. Empty or all-space input throws
        // NoSuchElementException, and a non-numeric token throws NumberFormatException.
        String token = new StringTokenizer(value, DELIMITER).nextToken();
        // "inf" in any case maps to positive infinity, matching the "inf" written by
        // makeMetricValue so formatted values can be read back.
        if ("inf".equalsIgnoreCase(token)) {
            result = Double.POSITIVE_INFINITY;
        } else {
            result = Double.parseDouble(token);
        }
        return result;
    }
    
    /**
     * Extract the MetricUnit from the string representation
     * @param value MetricValue string representation
     * @return MetricUnit. Will return MetricUnit.none if unit cannot be parsed
     */
    public static MetricUnit parseUnit(String value) {
        StringTokenizer st = new StringTokenizer(value, DELIMITER);
        // MetricUnit parsing  - there are exactly two tokens dilimited by the DELIMITER
        MetricUnit result = MetricUnit.none;
        // A single token means no unit is given. Tokens after the second are ignored.
        if (st.countTokens() > 1) {
            st.nextToken();	// throw away
            String unitString = st.nextToken().trim();
            try {
                result = MetricUnit.valueOf(unitString);
            } catch (IllegalArgumentException iae) {
                // An unknown unit is reported on stderr and returned as none instead of being
                // thrown.
                System.err.println("Illegal unit: " + unitString);
            }
        }
        return result;
    }

    /**
     * Creates a metric value representation using the default
     * formatting (i.e. 1 integer part, 2 decimal places)
     *
     * @param value double value
     * @param unit MetricUnit name
     * @return String representation of value and unit
     * @throws NullPointerException if unit is null
     */
    public static String makeMetricValue(double value, String unit) {
        return makeMetricValue(value, MetricUnit.valueOf(unit), DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
    }
    
    /**
     * 
     * @param value
     * @param unit
     * @param intPlaces
     * @param decPlaces
     * @return A string representation of the metricValue
     * @throws NullPointerException if unit is null
     */
    public static String makeMetricValue(double value, String unit, int intPlaces, int decPlaces) {
        return makeMetricValue(value, MetricUnit.valueOf(unit), intPlaces, decPlaces);
    }
    
    public static String makeMetricValue(double value, MetricUnit unit) {
        return makeMetricValue(value, unit, DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
    }
    
    public static String makeMetricValue(double value, MetricUnit unit, int intPlaces, int decPlaces) {
        // Infinity of either sign prints as "inf", and parseValue reads it back as positive
        // infinity.
        if (Double.isInfinite(value)) {
            return "inf";
        } else if (Double.isNaN(value)) {
            return "NaN";
        } else {
            // The width is integer places plus decimals plus one for the point. The defaults 1 and
            // 2 give "%4.2f", so 3.14159 becomes "3.14"; wider values simply grow.
            String form = String.format("%%%d.%df", intPlaces+decPlaces+1, decPlaces);
            // Locale.US forces a dot as the decimal separator so parseValue can parse the output.
            String result = String.format(Locale.US, form, value);
            if (unit != MetricUnit.none) {
                result += " " + unit;
            }
            return result;
        }
    }
}
