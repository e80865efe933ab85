package com.j3d.comm.exceptions;

/**
 * An InsufficientDataException is an exception, which indicates that some function
 * needs more data, than provided.
 */
public class InsufficientDataException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public InsufficientDataException()
    {
        // Delegates to the message constructor so that every instance carries a message text.
        this("Insufficient data");
    }

    /**
     * Construct an exception with a message
     */
    public InsufficientDataException(String message)
    {
        super(message);
    }
}
