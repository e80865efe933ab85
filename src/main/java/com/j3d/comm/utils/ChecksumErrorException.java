package com.j3d.comm.utils;

/**
 * generic checksum error exception
 *
 */
public class ChecksumErrorException extends Exception {
    
    /**
     * Carries only a message; no cause or checksum values are kept.
     */
    public ChecksumErrorException(String message) {
        super(message);
    }

}
