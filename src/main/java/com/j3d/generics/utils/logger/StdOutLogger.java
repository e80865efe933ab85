/*
 * Prints each message with the inherited prefixes to standard output, which it also returns as its
 * stream.
 */
package com.j3d.generics.utils.logger;

import java.io.PrintStream;

public class StdOutLogger extends AbstractTextLogger
{
	@Override
	public void addText(String txt) {
	    System.out.println(getFullText(txt));
	}

	@Override
	public PrintStream getPrintStream()
	{
		return System.out;
	}

}
