package RenleVel.Exceptions;

/**
 * Base class for exceptions that carry a user decision about an error.
 *
 * @see RenleVel.Exceptions.UserAbortTaskException
 * @see RenleVel.Exceptions.UserAbortSubTaskException
 * @see RenleVel.Exceptions.UserIgnoreErrorException
 */
public abstract class UserException extends Exception
{

    /**
     * Codes for what the caller should do with the error, returned by getTodo.
     */
    public static final int TODO_IGNORE = 0;
    public static final int TODO_ABORT_SUB = 1;
    public static final int TODO_ABORT = 2;
    private int todo = TODO_IGNORE;

    public UserException()
    {
        this("User Exception!");
    }

    public UserException(String msg)
    {
        super(msg);
    }

    public UserException(String msg, int todo)
    {
        super(msg);
        this.todo = todo;
    }

    /**
     * Returns the instruction code, normally TODO_IGNORE, TODO_ABORT_SUB
     * or TODO_ABORT.
     *
     * @return the TODO instruction
     */
    public int getTodo()
    {
        return todo;
    }
}
