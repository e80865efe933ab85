/*
 * A read-only view of a command key: ordinal, priority, key text, name and default value.
 */
package com.j3d.comm.cmdPort.interfaces;

import com.j3d.comm.cmdPort.defs.OrderPriority;

public interface CmdPortCmdKeyAccess
{
   public int ordinal();
   public OrderPriority prio();

   public String key();
   public String name();
   public String getDefaultVal();
   
}
