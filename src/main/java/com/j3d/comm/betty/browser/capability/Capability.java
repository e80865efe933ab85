package com.j3d.comm.betty.browser.capability;

/**
 * A Capability implementation represents an pair of Key - Value where Key should remain constant
 * and Value can be changed for example on callback call.
 * 
 * @param <K> key type
 * @param <V> value type
 */
public interface Capability<K, V> extends Comparable<K>{
	
	/**
	 * @return capability value
	 */
	public V getValue();
	
	/**
	 * 
	 * @param val new value
	 * @return returns true if this value is set (previous value was different of new one) or false otherwise.
	 */
	public boolean setValue(V val);
	
	/**
	 * 
	 * @return capability key
	 */
	public K getKey();
	
	/**
	 * 
	 * @return string representing capability's value
	 */
	public String getStringVal();
	
	/**
	 * 
	 * @return string representing capability's key
	 */
	public String getStringKey();
	
	/**
	 * 
	 * @return string containing both capability's key and value
	 */
	@Override
	public String toString();
	
	/**
	 * Note: currently NOT compatible with compareTo method!!
	 * @return true only when capability keys are equal
	 */
	@Override
	public boolean equals(Object o);
}
