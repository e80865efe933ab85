/*
 * A response that exposes a src string and a compiled regex Pattern.
 */
package com.j3d.comm.cmdPort.interfaces;

import java.util.regex.Pattern;

public interface PatternResponse
{
   String src();
   Pattern pattern();
}
