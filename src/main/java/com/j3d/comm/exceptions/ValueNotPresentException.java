package com.j3d.comm.exceptions;

/**
 * The ValueNotPresentException is an exception, indicating that a value
 * is not present or can not be found.
 */
public class ValueNotPresentException extends Exception
{
    public ValueNotPresentException()
    {
        // Default message used when the caller gives no text of its own.
        this("Value is not present or can not be found");
    }

    public ValueNotPresentException(String message)
    {
        super(message);
    }
}
