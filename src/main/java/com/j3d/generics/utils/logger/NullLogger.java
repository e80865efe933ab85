/*
 * Accepts every message and writes it nowhere.
 */
package com.j3d.generics.utils.logger;

public class NullLogger extends AbstractTextLogger
{
	@Override
	public void addText(String txt)
	{
	}
}
