/*
 * Model specialised to Float values; it adds no members of its own.
 */
package com.j3d.model;

public interface FloatModel extends Model<Float> {
  
  
  
}
