/*
 * Model specialised to Boolean values; it adds no members of its own.
 */
package com.j3d.model;

public interface BoolModel extends Model<Boolean> {
  
  
  
}
