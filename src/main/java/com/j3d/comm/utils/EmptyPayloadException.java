package com.j3d.comm.utils;

public class EmptyPayloadException extends Exception {
   
    /**
     * Class constructor
     *
     * @param message the error message
     */
    public EmptyPayloadException(String message) {
        // Carries only a message; no cause is attached.
        super(message);
     
    }

 
    
}
