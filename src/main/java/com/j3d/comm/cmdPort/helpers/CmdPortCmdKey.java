/*
 * Describes one command key, made of a name, an ordinal, key text, a default value and a priority,
 * all fixed at construction. Ordering looks only at the ordinal, while equality ignores the
 * ordinal. Two keys with the same ordinal can therefore compare as 0 yet be unequal.
 */
package com.j3d.comm.cmdPort.helpers;

import com.j3d.comm.cmdPort.defs.OrderPriority;
import com.j3d.comm.cmdPort.interfaces.CmdPortCmdKeyAccess;

public final class CmdPortCmdKey implements CmdPortCmdKeyAccess, Comparable<CmdPortCmdKey>
{
    private final int ordinal;
    private final String name;
    private final String key;
    private final String defaultVal;
    private final OrderPriority prio;

    public CmdPortCmdKey(String name, int ordinal, String key, String defaultVal, OrderPriority prio)
    {
        this.name = name;
        this.key = key;
        this.defaultVal = defaultVal;
        this.prio = prio;
        this.ordinal = ordinal;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o != null)
        {
            if(o instanceof CmdPortCmdKey)
            {
                CmdPortCmdKey other = (CmdPortCmdKey) o;

                // Name, key and default value are compared ignoring case and must be non-null
                // here, or a NullPointerException is thrown.
                return name.equalsIgnoreCase(other.name())
                        && key.equalsIgnoreCase(other.key)
                        && defaultVal.equalsIgnoreCase(other.defaultVal)
                        && prio.equals(other.prio);
            }

            return super.equals(o);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 67 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 67 * hash + (this.key != null ? this.key.hashCode() : 0);
        hash = 67 * hash + (this.defaultVal != null ? this.defaultVal.hashCode() : 0);
        hash = 67 * hash + (this.prio != null ? this.prio.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(CmdPortCmdKey cmd)
    {
        if(cmd == null)
        {
            // A null argument gives a negative result, so this key orders before null.
            return Integer.MIN_VALUE;
        }

        // For example, ordinal 5 against ordinal 3 returns 1, and 3 against 5 reaches the next
        // check and returns -1.
        if(ordinal > cmd.ordinal())
        {
            return 1;
        }

        if(ordinal < cmd.ordinal())
        {
            return -1;
        }

        return 0;
    }

    @Override
    public int ordinal()
    {
        return ordinal;
    }

    @Override
    public OrderPriority prio()
    {
        return prio;
    }

    @Override
    public String key()
    {
        // This returns a lower-case copy made with the default locale, while the field keeps the
        // case it was given, and equals reads the field.
        return key.toLowerCase();
    }

    @Override
    public String name()
    {
        return name;
    }

    @Override
    public String getDefaultVal()
    {
        return defaultVal;
    }

}
