package com.j3d.comm.exceptions;

/**
 * The UnsupportedCmdTypeException is thrown, when a function or object is
 * needed to handle a command type, which is not supported.
 */
public class UnsupportedCmdTypeException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public UnsupportedCmdTypeException()
    {
        // Delegates to the message constructor so that every instance carries a message text.
        this("Unsupported cmd type");
    }

    /**
     * Construct an exception with a message
     */
    public UnsupportedCmdTypeException(String message)
    {
        super(message);
    }
}
