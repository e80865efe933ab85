package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.defs.OrderPriority;

/**
 * A command type: its priority, its command text and the responses it may get. The self-bound
 * type parameter ties a parser to its command-type family.
 */
public interface CmdType<C extends CmdType>
{
    public OrderPriority prio();

    public String cmd();

    public PossibleResponses<?> responses();
}
