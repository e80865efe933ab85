package com.j3d.generics.message.impl;

import com.j3d.generics.message.Message;

/**
 * Combines the error codes and detailed messages of the worst messages.
 */
public class CombiMessage extends MultiMessage {

    /**
     * Look at all messages and combine the worst ones into a single message.
     * @return 
     */
    @Override
    public Message getResolvedMessage() {
	// The first non-empty message always replaces these starting values, whatever its severity.
	SeverityEnum sev = SeverityEnum.None;
	int code = SeverityEnum.None.code();
	String message = "";
	String detail = "";
	int count = 0;
	boolean first = true;
	for (Message msg : this) {
	    String msgtext = msg.getDetailedMessage();
	    if (msgtext != null && !msgtext.isEmpty()) {
		count++;
		// Messages with an empty or null detailed text are skipped and not counted.
		if (first || msg.getSeverity().isWorseThan(sev)) {
		    sev = msg.getSeverity();
		    code = msg.getCode();
		    message = msg.getMessage();
		    detail = msgtext;
		} else {
		    if (msg.getSeverity().isSame(sev)) {
			// Codes of equal severity are bit-ORed together, so the severity nibble stays the
			// same.
			code |= msg.getCode();
			detail = detail + "<br><br>" + msg.getDetailedMessage();
		    }
		}
		first = false;
	    }
	}
	if (count == 0) {
	    return new EmptyMessage();
	}
	if (count == 1) {
	    return new StaticMessage(sev, code, message, detail);
	}
	// Shows the first worst message text plus the number of other counted messages, e.g. "Timeout
	// (+2)" for three counted messages.
	return new StaticMessage(sev, code, message +" (+"+(count-1)+")", detail);
    }
}
