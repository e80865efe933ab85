package com.j3d.comm.paramaccess.spc7k;

/**
 * Watcher of the SPC metadata packets under the name some callers use: the rolling status
 * registers of those packets are what Spc7000StatusWatcher assembles into the status page, so
 * this is that watcher.
 */
public class Spc7000MetaWatcher extends Spc7000StatusWatcher {
}
