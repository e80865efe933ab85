package com.j3d.comm.exceptions;

/**
 * Upload exception is an exception thrown when an upload fails.
 */
public class UploadException extends Exception
{
    public UploadException()
    {
        // Default message used when the caller gives no reason for the failure.
        this("General upload failure!");
    }
    
    public UploadException(String message)
    {
        super(message);
    }
}
