/*
 * Pairs command text with a priority, and orders orders by that priority's compareTo. Comparing
 * against null returns -1.
 */
package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.defs.OrderPriority;

public class CmdPortOrder implements Comparable<CmdPortOrder>
{

    public OrderPriority prio;
    public String cmd;

    @Override
    public int compareTo(CmdPortOrder o)
    {
        if(o == null)
        {
            return -1;
        }

        return prio.compareTo(o.prio);
    }
}
