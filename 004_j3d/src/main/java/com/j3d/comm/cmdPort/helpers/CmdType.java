package com.j3d.comm.cmdPort.helpers;

/**
 * Marker interface with no methods. The self-bound type parameter ties a parser to its
 * command-type family.
 */
public interface CmdType<C extends CmdType>
{
}
