package com.j3d.generics.utils.verifier;

/**
 * Invalid if the input is equal to the "forbidden" reference
 * 
 * @see EqualityVerifier
 */
public class NotEqualVerifier<T> implements ValueVerifier
{
    final T reference;

    /**
     * @param reference to compare with using reference.equals( value )
     */
    public NotEqualVerifier(T reference)
    {
	this.reference = reference;
    }

    /**
     * @return !(reference.equals(val))
     */
    @Override
    public boolean isValid(Object val) throws Exception
    {
	// Throws NullPointerException when the reference is null; a null val is valid.
	return !reference.equals(val);
    }
    
}
