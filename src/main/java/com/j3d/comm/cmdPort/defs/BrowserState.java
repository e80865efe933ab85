/*
 * Lifecycle states of a browser, each flagged with whether it may be quit from; only Quitting is
 * not.
 */
package com.j3d.comm.cmdPort.defs;

public enum BrowserState
{
    NotStarted(true),
    Running(true),
    Paused(true),
    Quitting(false),;

    private final boolean quittableState;

    private BrowserState(boolean quittableState)
    {
        this.quittableState = quittableState;
    }

    public boolean isStateQuittable()
    {
        return this.quittableState;
    }
}
