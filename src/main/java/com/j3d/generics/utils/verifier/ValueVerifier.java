package com.j3d.generics.utils.verifier;

/**
 * Used to validate turned-in values.
 * 
 * @see MultiVerifierAnd
 * @see MultiVerifierOr
 * @see EqualityVerifier
 */
public interface ValueVerifier
{
    /**
     * Implementations may throw; the multi verifiers propagate it and stop the chain.
     */
    boolean isValid(Object val) throws Exception;
}
