package com.j3d.generics.utils.interfaces;

/**
 * Interface for classes that want to implement 
 * their own shutdown procedures with exceptions to be caught
 * @see Shutdown
 *
 * @param <E> Exception type that can be thrown
 */
public interface Shutdown2<E extends Exception>
{
	/**
	 * Called by termination handler.
	 * 
	 * @throws E if the shutdown fails
	 */
	void quit() throws E;
}
