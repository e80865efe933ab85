/*
 * Message whose severity, code and both texts are set once in the constructor and only returned
 * afterwards; CombiMessage builds its combined result with this class.
 */
package com.j3d.generics.message.impl;

import com.j3d.generics.message.Message;

/**
 * Message with fixed values.
 */
public class StaticMessage implements Message {

    private final SeverityEnum severity;
    private final int code;
    private final String message;
    private final String detailedMessage;

    /**
     * No argument is checked, so a null severity or text reaches callers unchanged.
     */
    public StaticMessage(SeverityEnum severity, int code, String message, String detailedMessage) {
	this.severity = severity;
	this.code = code;
	this.message = message;
	this.detailedMessage = detailedMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public SeverityEnum getSeverity() {
        return severity;
    }

    @Override
    public String getDetailedMessage() {
	return detailedMessage;
    }
    
}
