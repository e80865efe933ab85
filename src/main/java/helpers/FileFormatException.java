package helpers;

/***********************************************************************************************************************
 * This class represents an exception, which occurred during binary file loading.
 **********************************************************************************************************************/
public class FileFormatException extends Exception
{
    /**
     * Carries only a message, with no cause.
     */
    public FileFormatException( String message )
    {
        super( message );
    }

}
