package com.j3d.comm.exceptions;

/**
 * Exception for failed connections.
 */
public class ConnectionLostException extends Exception
{
    /**
     * Construct an exception with a default message
     */
    public ConnectionLostException()
    {
        // Delegates to the message constructor, so getMessage() is never null for the default
        // case.
        this("Connection lost!");
    }

    /**
     * Construct an exception with a message
     */
    public ConnectionLostException(String message)
    {
        super(message);
    }
}
