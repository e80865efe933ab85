package com.j3d.generics.message;

/**
 * Objects which implement this interface are able to hold messages which
 * then can be retrieved.
 * 
 */
public interface MessageHolder {
    /**
     * Returns the message this object holds.
     */
    public Message getMessage();
}
