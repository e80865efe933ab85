/*
 * Mutable settings for a binary data load: the target ip, persistence and change-only flags,
 * transfer details, the raw bytes and a handler. The defaults include dataLength -1 for "not
 * defined" and connType " tcp" with a leading space.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelle;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;

public class BinaryDataLoadConfig<C extends CmdPortHandlerIntelle<?>> {

    public String ip = null;
    public boolean persistent = false;
    public boolean changeFileRequestOnly = false;
    
    public String connType = " " + "tcp"; // Default: transfer on tcp connection
    public CmdPortCmdKey fileType; 
    public int dataLength = -1; // Default: -1, not defined
    public String fileversion = " " + "l";
    public String position = "-1";
    public int imgType = 2;
    
    public byte[] fileRawData;
    public C cmdPortHandler;
}
