/*
 * Maps each service kind to a fixed port number, which callers read through port().
 */
package com.j3d.comm.cmdPort.defs;

public enum IntellePort
{
    Membersearch(5000),
    Manager(7777),
    Cal(7778),
    CalUiDl(7779);

    private final int port;

    IntellePort(int port)
    {
        this.port = port;
    }

    public final int port(){
        return port;
    }

}
