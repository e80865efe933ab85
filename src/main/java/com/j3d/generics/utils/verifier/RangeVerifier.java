package com.j3d.generics.utils.verifier;

/**
 * Valid if the value is a number within [min, max], both ends included.
 * 
 * @see EqualityVerifier
 */
public class RangeVerifier implements ValueVerifier
{
    /**
     * When min is greater than max no value is valid.
     */
    final double min;
    final double max;

    public RangeVerifier(double min, double max)
    {
	this.min = min;
	this.max = max;
    }

    /**
     * @return min <= val <= max
     * @throws ClassCastException if val is not a Number
     */
    @Override
    public boolean isValid(Object val) throws Exception
    {
	final double v = ((Number) val).doubleValue();
	// NaN fails both tests, so it is never valid; a null val throws NullPointerException.
	return v >= min && v <= max;
    }
}
