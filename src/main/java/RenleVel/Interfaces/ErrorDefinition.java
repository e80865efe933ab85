package RenleVel.Interfaces;

/**
 * One implementation describes a single error. It carries a code, a description and a type, plus
 * free text info that can change after creation.
 */
public interface ErrorDefinition {
    @Override
    public abstract String toString();

    //return additional information set via setInfo
    public abstract String getInfo();

    //set more additional information about the error that has been reported
    //use to set filename, feedback during action, etc.
    public abstract void setInfo(String strInfo);

    //return the error code
    public abstract int getErrorCode();

    //return the error description
    public abstract String getDescription();

    //return the code of the error type
    public abstract int getErrorTypeCode();

    //return the error type description
    public abstract String getErrorTypeDescription();

    //return all values of the error definition
    public abstract ErrorDefinition[] getValues();

    //return the Enums name
    public abstract String getEnumName();

    //description of an unknown error
    public abstract String getUnknownErrorDescription();
}
