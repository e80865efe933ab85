/*
 * Empty common base type of the command-port config classes.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

public class CmdPortConfigAbstract {
}
