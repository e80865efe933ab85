/*
 * Config carrying a single IP-based I/O object of type J3DIOAbstractIp.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

import com.j3d.comm.cmdPort.interfaces.CmdPortConfig;
import com.j3d.io.J3DIOAbstractIp;

public class CmdPortConfigConnector extends CmdPortConfigAbstract implements CmdPortConfig<CmdPortConfigConnector> {

    public J3DIOAbstractIp comm;
}
