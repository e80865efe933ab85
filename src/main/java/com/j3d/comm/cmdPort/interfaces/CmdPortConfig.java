package com.j3d.comm.cmdPort.interfaces;

import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigAbstract;

/**
 * Interface for the CmdPortConfiguration. It doesn't provide any functions.
 */
public interface CmdPortConfig<C extends CmdPortConfigAbstract>
{

}
