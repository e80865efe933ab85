/*
 * Declares the factory that builds command port orders as CmdPortOrder objects: setting, watching
 * and unwatching values, triggering, locking, reading, binary port and file transfers, and service
 * type lists. Most commands come as a pair, an Object overload that declares
 * UnsupportedTypeException and a String overload that declares no checked exception.
 */
package com.j3d.comm.cmdPort.interfaces;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.exceptions.UnsupportedTypeException;

public interface CmdPortCmdGen {
	
    public CmdPortOrder createSetCmd(Object param,Object value) throws UnsupportedTypeException;
    public CmdPortOrder createSetCmd(String param,String value);

    public CmdPortOrder createAddWatchParamCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createAddWatchParamCmd(String param);

    public CmdPortOrder createAddWatchTriggerCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createAddWatchTriggerCmd(String param);

    public CmdPortOrder createAddWatchUploadCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createAddWatchUploadCmd(String param);

    public CmdPortOrder createDelWatchCmd(Object param) throws UnsupportedTypeException;
    /**
     * createDelWatchCmd is the only command that also has an int overload.
     */
    public CmdPortOrder createDelWatchCmd(int param);
    public CmdPortOrder createDelWatchCmd(String param);

    public CmdPortOrder createDoTriggerCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createDoTriggerCmd(String param);

    /**
     * The CmdPortCmdType argument selects which lock operation is built for the given parameter.
     */
    public CmdPortOrder createLockCmd(CmdPortCmdType type, Object param) throws UnsupportedTypeException;
    public CmdPortOrder createLockCmd(CmdPortCmdType type, String param);

    public CmdPortOrder createGetCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createGetCmd(String param);
    
    public CmdPortOrder createGetBinportCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createGetBinportCmd(String param);
    
    public CmdPortOrder createGetBinportFileCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createGetBinportFileCmd(String param);

    public CmdPortOrder createPutBinportFileCmd(Object param) throws UnsupportedTypeException;
    public CmdPortOrder createPutBinportFileCmd(String param);
    
    /**
     * The getter takes no argument, while the two list builders take the service types as an
     * array.
     */
    public CmdPortOrder createGetServicetypeListCmd();
    public CmdPortOrder createServicetypeListCmd(Object servicetypes[]) throws UnsupportedTypeException;
    public CmdPortOrder createServicetypeListCmd(String servicetypes[]);

}
