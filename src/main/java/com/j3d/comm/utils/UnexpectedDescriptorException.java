package com.j3d.comm.utils;

/**
 *  This exception is thrown when a unexpected descriptor is used
 */
public class UnexpectedDescriptorException extends Exception {
    
    /**
     * Class constructor
     *
     * @param msg the message
     */
    public UnexpectedDescriptorException(String msg) {
        // Carries only a message; no cause is attached.
        super(msg);
    }

}
