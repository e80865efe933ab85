package com.j3d.comm.exceptions;

/**
 * The UnsupportedTypeException is thrown, when an unsupported type was found.
 */
public class UnsupportedTypeException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public UnsupportedTypeException()
    {
        // Delegates to the message constructor so that every instance carries a message text.
        this("Unsupported type");
    }

    /**
     * Construct an exception with a message
     */
    public UnsupportedTypeException(String message)
    {
        super(message);
    }
}
