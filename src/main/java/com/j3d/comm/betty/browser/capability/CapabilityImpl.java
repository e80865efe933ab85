/*
 * Generic capability whose comparison, equality and hash depend only on the key.
 */
package com.j3d.comm.betty.browser.capability;

public class CapabilityImpl<K, V> extends CapabilityAbstract<K,V>{

	public CapabilityImpl(K key) {
		super(key);
	}

	public CapabilityImpl(K key, V initVal) {
		super(key, initVal);
	}
	
	public CapabilityImpl(CapabilityAbstract<K,V> copyMe){
		super(copyMe);
	}

	/**
	 * Gives 0 for an equal key and -1 for any other key, never a positive result.
	 */
	@Override
	public int compareTo(K o) {
		if (o.equals(key)) {
			return 0;
		} else {
			return -1;
		}
	}

	/*
	 * Note : currently NOT compatible with compareTo method!!
	 */
	@Override
	public boolean equals(Object o) {

		if (o == null) {
			return false;
		}

		if (!(o instanceof Capability)) {
			return false;
		}

		Capability c = (Capability) o;

		// Keys must share the exact runtime class, so an Integer key 1 and a Long key 1 are not
		// equal.
		if (!c.getKey().getClass().equals(key.getClass())) {
			return false;
		}

		return c.getKey().equals(key);
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 220 * hash + (this.key != null ? this.key.hashCode() : 0);
		return hash;
	}
}
