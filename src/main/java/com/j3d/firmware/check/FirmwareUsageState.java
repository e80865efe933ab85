/*
 * Holds a bit mask of usage flags, one bit per constant from 0x0001 up to 0x2000, starting as
 * IDLE. setState replaces the whole mask, while setFlag and removeFlag set or clear the given bits
 * and leave the others.
 */
package com.j3d.firmware.check;

public class FirmwareUsageState
{

    public static final int IDLE = 0x0001;
    public static final int SELECTED = 0x0002;
    public static final int ADDED = 0x0004;
    public static final int CHILD_ADDED = 0x0008;
    public static final int LOCKED = 0x0010;
    public static final int CHAIN_PANEL_EXPANDED = 0x0020;
    public static final int JOB_PANEL_EXPANDED = 0x0040;
    public static final int JOB_PANEL_REMOVED = 0x0080;
    public static final int JOB_CANCELLED = 0x0100;
    public static final int JOB_START = 0x0200;
    public static final int JOB_DONE = 0x0400;
    public static final int JOB_INVALID = 0x0800;
    public static final int JOB_ERROR = 0x1000;
    public static final int JOB_LOCKED  = 0x2000;
    private int state;

    public FirmwareUsageState()
    {
        state = IDLE;
    }

    public FirmwareUsageState(int state)
    {
        this.state = state;
    }

    public int setState(int state)
    {
        this.state = state;
        // Returns the value just stored, so a caller can set it and use it in one expression.
        return state;
    }

    public int getState()
    {
        return state;
    }

    public void setFlag(int state)
    {
        this.state |= state;
    }

    public void removeFlag(int state)
    {
        this.state &= ~state;
    }

    public boolean isFlagSet(int state)
    {
        // True only when every bit of the argument is set. With state 0x0006, ADDED|SELECTED gives
        // true and ADDED|LOCKED gives false; an argument of 0 always gives true.
        if (state == (this.state & state))
        {
            return true;
        } else
        {
            return false;
        }
    }


}
