package com.j3d.comm.exceptions;

/**
 * The UnsupportedInnerStateException is thrown, when an inner state machine has
 * an unsupported state.
 */
public class UnsupportedInnerStateException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public UnsupportedInnerStateException()
    {
        this("Unsupported inner state type");
    }

    /**
     * Construct an exception with a message
     */
    public UnsupportedInnerStateException(String message)
    {
        super(message);
    }
    
    /**
     * Construct an exception with a message and previous cause of exception
     */
    public UnsupportedInnerStateException(String message, Throwable cause)
    {
        // Keeps the underlying exception as the cause, so the original stack trace stays available
        // to callers.
        super(message, cause);
    }
}
