package com.j3d.comm.exceptions;

import java.util.logging.Level;

/**
 * ILevelException is an interface extending a basic exception.
 * The interface provides a severity level associated with the exception.
 */
public interface ILevelException
{
    /**
     * Implementations may return null if no level was given at construction.
     */
    public Level getSeverityLevel();
}
