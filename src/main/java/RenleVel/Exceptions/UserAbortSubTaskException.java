package RenleVel.Exceptions;

/**
 * Exception thrown when the user does not wish to continue with
 * the SubTask.
 */
public class UserAbortSubTaskException extends UserException
{
    
}
