/*
 * Callback that receives an observable and the data it passes along.
 */
package com.j3d.generics.utils.interfaces;

import com.j3d.generics.utils.GenericObservable;

public interface GenericObserver<T>
{
	void update(GenericObservable<T> obs, T data);
}
