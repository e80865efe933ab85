/*
 * Holds integer status codes for the I/O layer. Each code is made by OR-ing a message severity
 * code with a small index, so errors, warnings and information each form their own group.
 */
package com.j3d.io.defs;

import com.j3d.generics.message.Message;

public class J3DIODefinitions {

    /**
     * OR-ing with zero leaves the severity code unchanged, so the index-zero entry of each group
     * equals its base.
     */
    public static final int COMM_INFO = Message.SeverityEnum.Info.code() | 0;
    public static final int COMM_WARN = Message.SeverityEnum.Warning.code() | 0;
    public static final int COMM_ERR = Message.SeverityEnum.Error.code() | 0;

    // Errors
    public static final int COMM_ERR_NOT_CONNECTED = COMM_ERR | 0x0000;
    public static final int COMM_ERR_NO_INTERFACE = COMM_ERR | 0x0001;
    public static final int COMM_ERR_SERIAL_ONLY = COMM_ERR | 0x0002;
    public static final int COMM_ERR_TOO_MANY_LISTENERS = COMM_ERR | 0x0003;
    public static final int COMM_ERR_UNSUPPORTED_SETTINGS = COMM_ERR | 0x0004;
    public static final int COMM_ERR_IO_EXCEPTION = COMM_ERR | 0x0005;
    public static final int COMM_ERR_WRITE = COMM_ERR | 0x0006;
    public static final int COMM_ERR_READ = COMM_ERR | 0x0007;

    // Warnings
    public static final int COMM_WARN_PORT_NOT_FOUND = COMM_WARN | 0x0000;
    public static final int COMM_WARN_PORT_IN_USE = COMM_WARN | 0x0001;
    public static final int COMM_WARN_CLOSE_INPUTSTREAM = COMM_WARN | 0x0002;
    public static final int COMM_WARN_CLOSE_OUTPUTSTREAM = COMM_WARN | 0x0003;
    /**
     * J3DIOSerial.recv returns this value in place of a byte when its wait is interrupted.
     */
    public static final int COMM_WARN_RECV_BLOCK_INTERRUPTED = COMM_WARN | 0x0004;

    // Information
    public static final int COMM_INFO_ALREADY_CONNECTED = COMM_INFO | 0x0000;
    public static final int COMM_INFO_DATA_SEND = COMM_INFO | 0x0001;
}
