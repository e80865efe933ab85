package com.j3d.generics.utils.verifier;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Uses multiple verifiers in a boolean OR.
 * 
 * i.e.: valA || valB || valC
 * 
 * The verifiers are executed in order every time isValid is called. 
 * When one verifier returns true, the chain is stopped and returns true.
 * 
 * @see MultiVerifierAnd
 */
public class MultiVerifierOr extends LinkedList<ValueVerifier> implements ValueVerifier
{
    public MultiVerifierOr(ValueVerifier... verifiers)
    {
	addAll(Arrays.asList(verifiers));
    }

    @Override
    public boolean isValid(Object val) throws Exception
    {
	// With no verifiers this returns false.
	for (ValueVerifier verifier : this)
	    if (verifier.isValid(val))
		return true;
	
	return false;
    }

}
