package com.j3d.comm.exceptions;

/**
 * Download exception is an exception thrown when a download fails.
 */
public class DownloadException extends Exception
{
    public DownloadException()
    {
        // Default message used when the caller gives no reason for the failure.
        this("General download failure!");
    }
    
    public DownloadException(String message)
    {
        super(message);
    }
}
