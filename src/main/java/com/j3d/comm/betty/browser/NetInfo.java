/*
 * Holds a network interface together with a text description, a count and a used flag; all fields
 * are public and mutable and are set once by the constructor.
 */
package com.j3d.comm.betty.browser;

import java.net.NetworkInterface;

/**
 * Helping class for storing network info
 *
 */
public class NetInfo {

    public NetworkInterface netInterface;
    public String interfaceInfo;
    public int sipCount;
    public boolean used;

    public NetInfo(NetworkInterface netInterface, String interfaceInfo, int sipCount, boolean used) {
        this.netInterface = netInterface;
        this.interfaceInfo = interfaceInfo;
        this.sipCount = sipCount;
        this.used = used;
    }
}
