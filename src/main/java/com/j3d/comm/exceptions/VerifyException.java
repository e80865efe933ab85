package com.j3d.comm.exceptions;

/**
 * Verify exception is an exception thrown when a verification fails.
 */
public class VerifyException extends Exception
{
    public VerifyException()
    {
        // Default message used when the caller gives no reason for the failure.
        this("General download failure!");
    }
    
    public VerifyException(String message)
    {
        super(message);
    }
}
