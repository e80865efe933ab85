/*
 * Restricts the key type to Number subclasses and passes each constructor straight to
 * CapabilityAbstract; subclasses supply compareTo and equality.
 */
package com.j3d.comm.betty.browser.capability;

public abstract class CapabilityNumberKey<K extends Number, V> extends CapabilityAbstract<K, V> {

	public CapabilityNumberKey(K key) {
		super(key);
	}

	public CapabilityNumberKey(K key, V initVal) {
		super(key, initVal);
	}

	public CapabilityNumberKey(CapabilityNumberKey<K,V> copyMe) {
		super(copyMe);
	}
}
