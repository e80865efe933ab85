package RenleVel.Exceptions;

/**
 * Exception thrown when the user does not wish to continue with
 * the SubTask.
 */
public class UserAbortSubTaskException extends UserException
{
    public UserAbortSubTaskException()
    {
        super("User Exception!", TODO_ABORT_SUB);
    }
}
