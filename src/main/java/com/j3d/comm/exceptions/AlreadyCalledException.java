package com.j3d.comm.exceptions;

/**
 * AlreadyCalledException is an exception, indicating that an object has called
 * a function twice, which is not intended by the library.
 */
public class AlreadyCalledException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public AlreadyCalledException()
    {
        // Delegates to the message constructor so that every instance carries a non-null message
        // text.
        this("Already called");
    }

    /**
     * Construct an exception with a message
     */
    public AlreadyCalledException(String message)
    {
        super(message);
    }
}
