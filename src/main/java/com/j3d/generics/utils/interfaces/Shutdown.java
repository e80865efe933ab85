package com.j3d.generics.utils.interfaces;

/**
 * Interface for classes that want to implement 
 * their own shutdown procedures
 */
public interface Shutdown
{
	/**
	 * Called by termination handler.
	 */
	void quit();
}
