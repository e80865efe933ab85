/*
 * Holds a key and a mutable value behind one lock object, so getters and setValue on one instance
 * see a consistent value; subclasses add key comparison and equality, and the copy constructor
 * takes over the source's key and value references.
 */
package com.j3d.comm.betty.browser.capability;

import java.util.Objects;

public abstract class CapabilityAbstract<K, V> implements Capability<K, V>{
	
	protected final Object lock = new Object();
	protected K key = null;
	protected V val = null;

	public CapabilityAbstract(K key) {
		this(key, null);
	}

	public CapabilityAbstract(K key, V initVal) {
		this.key = key;
		this.val = initVal;
	}
	
	public CapabilityAbstract(CapabilityAbstract<K,V> copyMe){
		this.key = copyMe.key;
		this.val = copyMe.val;
	}

	@Override
	public V getValue() {
		synchronized(lock){
			return val;
		}
	}
	
	/**
	 * Returns false and leaves the value alone when the new value equals the current one, two
	 * nulls included via Objects.equals; otherwise stores it and returns true.
	 */
	@Override
	public boolean setValue(V val){
		synchronized(lock){
			if(Objects.equals(this.val, val)){
				return false;
			}else{
				this.val = val;
				return true;
			}
		}
	}

	@Override
	public K getKey() {
		synchronized(lock){
			return key;
		}
	}

	@Override
	public String getStringVal() {
		synchronized(lock){
			return String.valueOf(val);
		}
	}

	@Override
	public String getStringKey() {
		synchronized(lock){
			return String.valueOf(key);
		}
	}

	@Override
	public String toString() {
		return "key=" + key + ", value=" + val;
	}
	
}
