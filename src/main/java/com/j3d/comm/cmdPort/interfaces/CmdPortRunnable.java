package com.j3d.comm.cmdPort.interfaces;

import com.j3d.generics.utils.interfaces.Shutdown;

/**
 * Command port component that can be shut down.
 */
public interface CmdPortRunnable extends Shutdown
{

}
