/*
 * A list of messages that acts as one Message: each accessor asks the subclass's
 * getResolvedMessage and reads one field of its result. Resolution reruns on every call, so
 * changing the list between reads can mix fields from different messages.
 */
package com.j3d.generics.message.impl;

import com.j3d.generics.message.Message;

import java.util.ArrayList;
import java.util.Collection;

public abstract class MultiMessage extends ArrayList<Message> implements Message {

    public MultiMessage() {
    }

    public MultiMessage(Collection<? extends Message> c) {
	super(c);
    }

    public MultiMessage(int initialCapacity) {
	super(initialCapacity);
    }

    public abstract Message getResolvedMessage();

    @Override
    public int getCode() {
	return getResolvedMessage().getCode();
    }

    @Override
    public String getDetailedMessage() {
	return getResolvedMessage().getDetailedMessage();
    }

    @Override
    public String getMessage() {
	return getResolvedMessage().getMessage();
    }

    @Override
    public SeverityEnum getSeverity() {
	return getResolvedMessage().getSeverity();
    }

}
