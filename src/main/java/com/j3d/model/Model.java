/*
 * Generic value-holder contract: get or set a T and register or remove ModelListener callbacks.
 */
package com.j3d.model;

public interface Model <T> {

  public void addListener(ModelListener listener);
  public void removeListener(ModelListener listener);
  public T getValue();
  public void setValue(T  value);

  
}
