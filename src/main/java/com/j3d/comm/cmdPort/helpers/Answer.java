/*
 * Holds one command and value pair taken from a device response. Equality and hashing use only
 * cmd, ignoring case, so ParserAnswer can replace an earlier value for the same command.
 */
package com.j3d.comm.cmdPort.helpers;

import java.util.Locale;

public class Answer
{
    public String cmd = null;
    public String value = null;

    public Answer(String cmd, String value)
    {
        this.cmd = cmd;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "Answer{" + "cmd=" + cmd + ", value=" + value + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        }

        // A String argument matches when it equals cmd ignoring case, and value is never compared.
        if(o instanceof String)
        {
            String a = (String) o;
            return a.equalsIgnoreCase(cmd);
        }

        if(o instanceof Answer)
        {
            Answer a = (Answer) o;
            // Two answers whose cmd is null are equal.
            if(cmd == null)
            {
                return a.cmd == null;
            }

            return cmd.equalsIgnoreCase(a.cmd);
        }

        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Only cmd feeds the hash, with case folded, to match equals.
        hash = 67 * hash + (this.cmd != null ? this.cmd.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0);
        return hash;
    }

}
