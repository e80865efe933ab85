/*
 * Marker interface that adds no members to the raw, untyped Model contract.
 */
package com.j3d.model;

public interface ListModel extends Model {
  
  
  
}
