/*
 * Basic message with severity, code and text, whose detailed message formats all three into one
 * line. The no-argument form uses None severity and empty text; the two-argument form defaults to
 * Error.
 */
package com.j3d.generics.message.impl;

import com.j3d.generics.message.AbstractMessage;
import com.j3d.generics.message.Message;

public class DefaultMessage extends AbstractMessage{

    public DefaultMessage() {
	this(Message.SeverityEnum.None, Message.SeverityEnum.None.code(), "");
    }

    public DefaultMessage(int code, String message) {
	this(Message.SeverityEnum.Error, code, message);
    }
    public DefaultMessage(Message.SeverityEnum severity, int code, String message) {
	this.severity = severity;
	this.code = code;
	this.message = message;
    }
    public DefaultMessage(DefaultMessage defaultMessage) {
	this(defaultMessage.getSeverity(), defaultMessage.getCode(), defaultMessage.getMessage());
    }

    @Override
    public String getDetailedMessage() {
	// For Error, code 42 and text "x", this yields "Error    : 0x0000002A - x"; %-9s pads severity
	// names to the nine letters of "Emergency" so the colons line up.
	String nb = String.format("0x%08X", getCode());
	String sv = String.format("%-9s", getSeverity());
	return sv + ": " + nb + " - " + getMessage();
    }

    @Override
    public String toString() {
	return getMessage();
    }

}
