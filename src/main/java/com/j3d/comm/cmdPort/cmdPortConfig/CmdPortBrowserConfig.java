/*
 * Plain holder that pairs a text logger with a period value.
 */
package com.j3d.comm.cmdPort.cmdPortConfig;

import com.j3d.generics.utils.logger.TextLogger;

public class CmdPortBrowserConfig {
    public TextLogger logger;
    public int period;
}
