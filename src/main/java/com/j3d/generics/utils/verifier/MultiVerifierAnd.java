package com.j3d.generics.utils.verifier;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Uses multiple verifiers in a boolean AND.
 * 
 * i.e.: valA && valB && valC
 * 
 * The verifiers are executed in order every time isValid is called. 
 * When one verifier returns false, the chain is stopped and returns false.
 * 
 * @see MultiVerifierOr
 */
public class MultiVerifierAnd extends LinkedList<ValueVerifier> implements ValueVerifier
{
    public MultiVerifierAnd(ValueVerifier... verifiers)
    {
	this.addAll(Arrays.asList(verifiers));
    }

    @Override
    public boolean isValid(Object val) throws Exception
    {
	// With no verifiers this returns true.
	for (ValueVerifier verifier : this)
	    if (!verifier.isValid(val))
		return false;
	
	return true;
    }   
}
