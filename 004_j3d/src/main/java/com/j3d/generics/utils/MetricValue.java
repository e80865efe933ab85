/*
 * A mutable length, held as a double plus a unit, that can be parsed from and formatted to "value
 * unit" text such as "12.50 cm". Conversions between units go through millimetres: convertUnit2Mm
 * scales into mm, and convertMm2Unit scales out to the target unit. When parsed text has no usable
 * unit, the constructor falls back to mm, while setValue(String) keeps the current unit. The value
 * "inf" is handled as positive infinity when parsing and is written back as "inf" when formatting.
 */
package com.j3d.generics.utils;

import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public final class MetricValue {
    
    /**
     * Constant names double as the text form, since toString returns name() and parsing uses
     * valueOf, so unit strings must match these names exactly, including case.
     */
    public enum UnitEnum {
        none, mm, cm, dm, m, in, ft, T;

        public String toString() {
            return this.name();
        }
    }

    public static final double INCH_TO_MM = 25.4;
    public static final double FOOT_TO_INCH = 12;
    public static final double MM_TO_INCH = 1 / INCH_TO_MM;
    public static final double INCH_TO_FOOT = 1 / FOOT_TO_INCH;
    /**
     * 12 × 25.4, so one foot is 304.8 mm.
     */
    public static final double FOOT_TO_MM = FOOT_TO_INCH * INCH_TO_MM;
    public static final double MM_TO_FOOT = 1 / FOOT_TO_MM;

    /**
     * Digits before and after the decimal point used by the formatting overloads that take no
     * place counts.
     */
    protected static final int DEFAULT_INT_PLACES = 1;
    protected static final int DEFAULT_DEC_PLACES = 2;

    /**
     * Value and unit are package-visible and mutable through the setters, and equals and hashCode
     * read both fields.
     */
    double value;

    UnitEnum unit;

    protected static final String DELIMITER = " ";

    public MetricValue() {
        value = 0d;
        unit = UnitEnum.mm;
    }

    public MetricValue(MetricValue metricValue) {
        this.setValue(metricValue.getValue());
        this.setUnit(metricValue.getUnit());
    }
    
    /**
     * Create new instance of <code>MetricValue</code>.
     * @param value - MetricValue value as <code>String</code>
     */
    public MetricValue(String value) {
        // "12.5 cm" gives 12.5 cm, while "12.5" or "12.5 xyz" give 12.5 mm. Text that parseValue
        // cannot read throws before any unit is set.
        this.value = parseValue(value);
        this.unit = UnitEnum.mm;
        final UnitEnum u = parseUnit(value);
        if (u != UnitEnum.none) {
            this.unit = u;
        }
    }

    public MetricValue(final double value, final UnitEnum unit) {
        this.setValue(value);
        this.setUnit(unit);
    }
    
    public MetricValue(final double value, final String unit) throws IllegalArgumentException {
        this.setValue(value);
        this.setUnit(unit);
    }

    /**
     * Adds a value from a completely different object
     * 
     * @param tsxMetricValue
     * @return a new MetricValue with added values
     */
    public MetricValue add(MetricValue tsxMetricValue) {
        // The other value is converted into this unit before adding. Example: 10 mm plus 1 cm is
        // 10 + 10 = 20 mm.
        double result = this.getValue() + tsxMetricValue.getValue(this.getUnit());
        return new MetricValue(result, this.getUnit());
    }

    /**
     * @return value
     */
    public double getValue() {
        return value;
    }

    public double getValue(UnitEnum unit) {
        return MetricValue.convert(this.getValue(), this.getUnit(), unit);
    }
    
    /**
     * 
     * @param unit
     * @return a new metric value converted instance
     */
    public MetricValue convertTo(final UnitEnum unit) {
        // Returns a new instance and leaves this one unchanged.
        return new MetricValue(this.getValue(unit), unit);
    }
    
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Unlike the String constructor, a missing or unknown unit keeps the current unit instead of
     * resetting it to mm.
     */
    public void setValue(String value) {
        this.setValue(parseValue(value));
        UnitEnum uu = parseUnit(value);
        if (uu != UnitEnum.none) {
            this.unit = uu;
        }
    }
    
    /**
     * @return unit
     */
    public UnitEnum getUnit() {
        return unit;
    }

    public String getUnitString() {
        return this.unit.toString();
    }
    
    public void setUnit(final UnitEnum unit) {
        this.unit = unit;
    }

    public void setUnit(String unit) throws IllegalArgumentException {
        // valueOf needs the exact constant name: "cm" works, while "CM" throws
        // IllegalArgumentException.
        this.setUnit(UnitEnum.valueOf(unit));
    }
    
    /**
     * Conversion
     * @param value
     * @param inUnit
     * @param outUnit
     * @return the conversion result
     */
    public static double convert(double value, UnitEnum inUnit, UnitEnum outUnit) {
        
        // Infinite and NaN values pass through unchanged, whatever the two units are.
        if (inUnit == outUnit || Double.isInfinite(value) || Double.isNaN(value)) {
            return value;
        }

        // Example: 2 ft becomes 609.6 mm and then 60.96 cm.
        double mm = convertUnit2Mm(value, inUnit);
        value = convertMm2Unit(mm, outUnit);

        return value;
    }

    /**
     * Convert to string.
     * @return <code>String</code> with value and unit
     */
    @Override
    public String toString() {
        // Uses 1 integer and 2 decimal places; for example, 3.14159 cm gives "3.14 cm".
        return MetricValue.makeMetricValue(getValue(), getUnit());
    }

    public String toString(final int intPlaces, final int decPlaces) {
        return MetricValue.makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
    }

    /**
     * brutaler Hack zur formatierten Darstellung von Sondereingabewerten in einer Sprache spezifischen Weise
     * @param specialValues
     * @param intPlaces
     * @param decPlaces
     * @return
     */
    public String toString(final Map<Double, String> specialValues, final int intPlaces, final int decPlaces) {

        // ist die Zahl eine Eingabe Sondeweise
        String sv = specialValues.get(value);
        // The lookup uses the raw value alone, ignoring the unit, and needs an exact double match;
        // for example, a map {-1.0: "auto"} turns -1 into "auto".
        if (sv != null) {
            return sv;
        } else {
            return MetricValue.makeMetricValue(getValue(), getUnit(), intPlaces, decPlaces);
        }

    }

    @Override
    public boolean equals(Object obj) {
        
        if (obj instanceof MetricValue) {
            MetricValue m = (MetricValue) obj;
            // Compares the stored value and unit exactly, with no conversion, so 10 mm is not
            // equal to 1 cm. Any non-MetricValue argument gives false.
            return m.value == value && m.unit == unit;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds the 64-bit pattern of the double into an int, the same way as Double.hashCode.
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.value) ^ (Double.doubleToLongBits(this.value) >>> 32));
        hash = 83 * hash + (this.unit != null ? this.unit.hashCode() : 0);
        return hash;
    }
    
    /**
     * Divides millimetres by the unit's factor; units with no case (none, T) leave the result at
     * 0.
     */
    private static double convertMm2Unit(double value, UnitEnum unit) {
        double result = 0d;
        switch (unit) {
            case mm:
                result = value / 1d;
                break;
            case cm:
                result = value / 10d;
                break;
            case dm:
                result = value / 100d;
                break;
            case m:
                result = value / 1000d;
                break;
            case in:
                result = value * MM_TO_INCH;
                break;
            case ft:
                result = value * MM_TO_FOOT;
                break;
        }
        return result;
    }

    /**
     * Multiplies by the unit's size in millimetres; units with no case (none, T) leave the result
     * at 0.
     */
    private static double convertUnit2Mm(double value, UnitEnum unit) {
        double result = 0d;
        switch (unit) {
            case mm:
                result = value * 1d;
                break;
            case cm:
                result = value * 10d;
                break;
            case dm:
                result = value * 100d;
                break;
            case m:
                result = value * 1000d;
                break;
            case in:
                result = value * INCH_TO_MM;
                break;
            case ft:
                result = value * FOOT_TO_MM;
                break;
        }
        return result;
    }

    /**
     * 
     * @param value
     * @return MetricValue value, which are extracted by string value.
     */
    public static double parseValue(String value) {
        double result = Double.NaN;
        // Only the first space-separated token is read: "3.5 in" gives 3.5. "inf" in any case
        // gives +∞, other text throws NumberFormatException, and an empty string throws
        // NoSuchElementException.
        String resultstring = new StringTokenizer(value, DELIMITER).nextToken();
        if ("inf".equalsIgnoreCase(resultstring)) {
            result = Double.POSITIVE_INFINITY;
        } else {
            result = Double.parseDouble(resultstring);
        }
        return result;
    }
    
    public static UnitEnum parseUnit(String value) {
        
        StringTokenizer st = new StringTokenizer(value, DELIMITER);
        UnitEnum result = UnitEnum.none;

        // The unit is the second token, and any later tokens are ignored. An unknown name is
        // logged on stderr and gives none.
        if (st.countTokens() > 1) {

            st.nextToken();

            final String unitString = st.nextToken().trim();

            try {
                UnitEnum m = UnitEnum.valueOf(unitString);
                result = m;
            } catch (IllegalArgumentException iae) {
                System.err.println("Illegal unit: " + unitString);
            }
        }
        return result;
    }

    public static String makeMetricValue(double value, String unit) {
        return makeMetricValue(value, UnitEnum.valueOf(unit), DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
    }
    
    public static String makeMetricValue(double value, String unit, final int intPlaces, final int decPlaces) {
        return makeMetricValue(value, UnitEnum.valueOf(unit), intPlaces, decPlaces);
    }
    
    public static String makeMetricValue(double value, UnitEnum unit) {
        String result = MetricValue.makeMetricValue(value, unit, DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);
        return result;
    }

    public static String makeMetricValue(final double value, final UnitEnum unit, final int intPlaces, final int decPlaces) {
        String result;
        // Both infinities are written as "inf", and neither special case gets a unit, which
        // matches the tokens parseValue reads.
        if (Double.isInfinite(value)) {
            result = "inf";
        } else if (Double.isNaN(value)) {
            result = "NaN";
        } else {

            // Builds the pattern from the place counts: 1 and 2 give "%4.2f". The width is a
            // minimum, so 123.456 gives "123.46". Locale.US fixes '.' as the separator, so
            // parseValue can read the text back.
            String form = String.format("%%%d.%df", intPlaces + decPlaces + 1, decPlaces);
            result = String.format(Locale.US, form, value);

            if (unit != UnitEnum.none) {
                result += " " + unit;
            }
        }

        return result;
    }
}
