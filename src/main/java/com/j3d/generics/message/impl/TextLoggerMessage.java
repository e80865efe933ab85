/*
 * Message that appends text to a TextLogger every time its text is read. getMessage logs the plain
 * text, and getDetailedMessage logs the formatted line. Constructors without a logger use a
 * NullLogger.
 */
package com.j3d.generics.message.impl;

import com.j3d.generics.message.AbstractMessage;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.TextLogger;

public class TextLoggerMessage extends AbstractMessage {

    private TextLogger textLogger;

    public TextLoggerMessage() {
	this(new NullLogger(), Message.SeverityEnum.None, Message.SeverityEnum.None.code(), "");
    }

    public TextLoggerMessage(int code,  String message) {
	this(new NullLogger(), Message.SeverityEnum.Error, code, message);
    }

    /**
     * The code is the severity's own base code, for example 0xE0000000 for Error.
     */
    public TextLoggerMessage(Message.SeverityEnum severity,  String message) {
	this(new NullLogger(), severity, severity.code(), message);
    }

    public TextLoggerMessage(Message.SeverityEnum severity, int code,  String message) {
	this(new NullLogger(), severity, code, message);
    }
    public TextLoggerMessage(TextLogger textLogger, int code, String message) {
	this(textLogger, Message.SeverityEnum.Error, code, message);
    }
    public TextLoggerMessage(TextLogger textLogger, Message.SeverityEnum severity, int code, String message) {
	setTextLogger(textLogger);
	this.severity = severity;
	this.code = code;
	this.message = message;
    }
    /**
     * Only severity, code and text are copied; the logger becomes a fresh NullLogger.
     */
    public TextLoggerMessage(DefaultMessage defaultMessage) {
	this(defaultMessage.getSeverity(), defaultMessage.getCode(), defaultMessage.getMessage());
    }

    @Override
    public String getDetailedMessage() {
	String nb = String.format("0x%08X", getCode());
	String sv = String.format("%-9s", getSeverity());
	// getMessage is the logging override, so one call here adds two entries: the plain text, then
	// the formatted line.
	String mg = sv + ": " + nb + " - " + getMessage();
	getTextLogger().addText(mg);
	return mg;
    }

    @Override
    public String toString() {
	// Reading the text through toString also adds it to the logger.
	return getMessage();
    }

    /**
     * @return the textLogger
     */
    public TextLogger getTextLogger() {
	return textLogger;
    }

    /**
     * @param textLogger the textLogger to set
     */
    public void setTextLogger(TextLogger textLogger) {
	// A null logger is replaced by a NullLogger, so getTextLogger never returns null after
	// construction.
	if (textLogger != null) {
	    this.textLogger = textLogger;
	} else {
	    this.textLogger = new NullLogger();
	}
    }
    
    @Override
    public String getMessage() {
	getTextLogger().addText(message);
	return message;
    }

}
