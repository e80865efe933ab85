/*
 * Capability keyed by a String that compares, matches and hashes keys ignoring case.
 */
package com.j3d.comm.betty.browser.capability;

public class CapabilityStringKey<V> extends CapabilityAbstract<String, V> {

	public CapabilityStringKey(String key) {
		super(key);
	}

	public CapabilityStringKey(String key, V initVal) {
		super(key, initVal);
	}
	
	public CapabilityStringKey(CapabilityStringKey<V> copyMe){
		super(copyMe);
	}

	@Override
	public int compareTo(String o) {
		// A null argument returns 1, so this key ranks after null.
		if (o == null) {
			return 1;
		}

		return key.compareToIgnoreCase(o);
	}

	/*
	 * Note: currently NOT compatible with compareTo method!!
	 */
	@Override
	public boolean equals(Object o) {

		if (o == null) {
			return false;
		}
		// Another string-keyed capability matches by key ignoring case; any other Capability
		// matches by the text of its key, so key "5" equals an Integer key 5.
		if (o instanceof CapabilityStringKey) {
			return key.equalsIgnoreCase(((CapabilityStringKey<?>) o).getKey());
		} else if (o instanceof Capability) {
			return key.equalsIgnoreCase(String.valueOf(((Capability) o).getKey()));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 3;
		if (key != null) {
			for (int i = 0; i < key.length(); i++) {
				// Folding each character through upper then lower case gives "Mode" and "MODE" the
				// same hash, in step with the case-insensitive equals.
				hash = 213 * hash + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
			}
		}
		return hash;
	}

}
