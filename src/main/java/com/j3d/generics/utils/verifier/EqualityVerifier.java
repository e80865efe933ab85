package com.j3d.generics.utils.verifier;

/**
 * Verifies the value used as method-parameter to isValid()
 * against a reference in reference.equals( value )
 * 
 * @param <T> type of the object to compare 
 */
public class EqualityVerifier<T> implements ValueVerifier
{
    final T reference;

    /**
     * @param reference to compare with using reference.equals( value )
     */
    public EqualityVerifier( T reference ) { this.reference = reference; }

    /**
     * @return reference.equals(val)
     */
    @Override
    public boolean isValid(Object val) throws Exception
    {
	// Throws NullPointerException when the reference is null.
	return reference.equals(val);
    }
    
    
    
}
