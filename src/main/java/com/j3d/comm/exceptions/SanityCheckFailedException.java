package com.j3d.comm.exceptions;

import java.util.logging.Level;

/**
 * The SanityCheckFailedException indicates that a sanity check failed somewhere.
 * A sanity check failure can be a not intended case or an observed error, which
 * leads to some unintended behavior of any functions. As the exception has 
 * a logging level included (like java.util.logging.Level) it can be concluded
 * if some read sanity check problems are only warnings or real errors.
 */
public class SanityCheckFailedException extends Exception implements ILevelException
{
    private Level level;

    /**
     * Construct an exception with a default message
     */
    public SanityCheckFailedException(final Level level)
    {
        // The level is passed through unchanged; a null level is stored as it is and returned
        // later.
        this(level, "General sanity check failed Exception");
    }

    /**
     * Construct an exception with a message
     */
    public SanityCheckFailedException(Level level, String message)
    {
        super(message);
        // Callers read this level to decide whether the failure is only a warning or a real error.
        this.level = level;
    }

    /**
     * Get the severity level.
     * @see java.util.logging.Level
     * @return A level, indicating the severity of the Exception
     */
    public Level getSeverityLevel()
    {
        return level;
    }
}
