/*
 * DeviceCapability keyed by a String whose ordering, equality and hash all ignore the key's case.
 */
package com.j3d.comm.betty.browser.capability;

import java.util.regex.Pattern;

public class DeviceCapabilityString extends DeviceCapability<String>{

	public DeviceCapabilityString(String key, Pattern pattern) {
		super(key,pattern);
	}

	public DeviceCapabilityString(String key, Pattern pattern, String initVal) {
		super(key,pattern, initVal);
	}
	
	public DeviceCapabilityString(DeviceCapability<String> copyMe){
		super(copyMe);
	}

	@Override
	public int compareTo(String o) {
		// A null argument returns 1, so this key ranks after null.
		if(o == null){
			return 1;
		}
		
		return key.compareToIgnoreCase(o);
	}	

	/*
	 * Note: currently NOT compatible with compareTo method!!
	 */
	@Override
	public boolean equals(Object o) {
		
		if(o == null){
			return false;
		}
		// Any other Capability matches when its key's string form equals this key ignoring case,
		// so keys "Speed" and "SPEED" match.
		if(o instanceof DeviceCapabilityString){
			return key.equalsIgnoreCase(((DeviceCapabilityString) o).getKey());
		}else if(o instanceof Capability){
			return key.equalsIgnoreCase(String.valueOf(((Capability) o).getKey()));
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hash = 3;
		if (this.key != null) {
			for (int i = 0; i < this.key.length(); i++) {
				// Case folding of each character gives keys that differ only in case the same
				// hash, matching equals.
				hash = 203 * hash + Character.toLowerCase(Character.toUpperCase(this.key.charAt(i)));
			}
		}
		return hash;
	}
	
	
	
}
