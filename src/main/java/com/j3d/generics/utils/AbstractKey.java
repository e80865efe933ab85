/*
 * Key whose name() is the field identifier that field-map lookups use.
 */
package com.j3d.generics.utils;

public interface AbstractKey
{
	String name();
}
