/*
 * Receives one line of log text for each call to addText.
 */
package com.j3d.generics.utils.logger;

public interface TextLogger
{
	public void addText(String txt);
}
