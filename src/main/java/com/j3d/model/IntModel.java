/*
 * Model specialised to Integer values; it adds no members of its own.
 */
package com.j3d.model;

public interface IntModel extends Model<Integer> {
  
  
  
}
