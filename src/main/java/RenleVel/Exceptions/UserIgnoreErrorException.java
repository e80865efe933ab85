package RenleVel.Exceptions;

/**
 * Exception thrown by the user, indicating that the error should
 * be ignored.
 */
public class UserIgnoreErrorException extends UserException
{
    
}
