/*
 * Holds one field's current and original values for a table cell; its text is the current value.
 */
package com.j3d.generics.utils;

public class DualValue
{
	public final Object current,  original;

	DualValue ( Object current, Object original )
	{ this.current = current; this.original = original; }

	public boolean isChanged()
	{
		return !current.equals(original);
	}


	@Override
	public String toString()
	{
		return current.toString();
	}
}
