/*
 * Callback interface whose one method receives a Model; instances are registered through
 * Model.addListener.
 */
package com.j3d.model;

public interface ModelListener {

  public void valueChanged(Model me);
  
}
