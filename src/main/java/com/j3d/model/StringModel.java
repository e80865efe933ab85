/*
 * Generic subinterface of Model that adds nothing; its type parameter passes straight through.
 */
package com.j3d.model;

public interface StringModel<T> extends Model<T> {

}
