package RenleVel.Exceptions;

/**
 * Exception indicating that the current task should be aborted.
 */
public class UserAbortTaskException extends UserException
{
    public UserAbortTaskException()
    {
        super("User Exception!", TODO_ABORT);
    }
}
