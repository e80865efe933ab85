/*
 * Capability keyed by an Integer, ordered numerically and equal only to another CapabilityIntKey
 * with the same key.
 */
package com.j3d.comm.betty.browser.capability;

import java.util.Objects;

public class  CapabilityIntKey<V> extends CapabilityNumberKey<Integer, V> {

	public CapabilityIntKey(Integer key) {
		super(key);
	}

	public CapabilityIntKey(Integer key, V initVal) {
		super(key, initVal);
	}
	
	public CapabilityIntKey(CapabilityIntKey<V> copyMe){
		super(copyMe);
	}

	/**
	 * The result follows the sign of key minus argument: key 5 against 7 gives -1, against 3 gives
	 * 1, against 5 gives 0.
	 */
	@Override
	public int compareTo(Integer o) {
		if (o > key) {
			return -1;
		} else if (o < key) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {

		if (o == null) {
			return false;
		}

		if (!(o instanceof CapabilityIntKey)) {
			return false;
		}

		CapabilityIntKey cap = (CapabilityIntKey) o;

		// Objects.equals lets two null keys match.
		return Objects.equals(key, cap.key);
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 23 * hash + (this.key != null ? this.key.hashCode() : 0);
		return hash;
	}
}
