package com.j3d.generics.message;

/**
 * Message whose severity, code and text can be replaced as a whole.
 */
public abstract class AbstractMessage implements Message {

    /**
     * Protected so subclass constructors, as in DefaultMessage, can set the fields directly.
     */
    protected SeverityEnum severity;
    protected int code;
    protected String message;

    @Override
    public SeverityEnum getSeverity() {
	return severity;
    }

    @Override
    public int getCode() {
	return code;
    }

    @Override
    public String getMessage() {
	return message;
    }

    /**
     * Replaces all three values in one call; there are no separate setters.
     */
    public void setMessage(SeverityEnum severity, int code, String message) {
	this.severity = severity;
	this.code = code;
	this.message = message;
    }
}
