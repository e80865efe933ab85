package RenleVel.Exceptions;

/**
 * Exception indicating that the current task should be aborted.
 */
public class UserAbortTaskException extends UserException
{

}
