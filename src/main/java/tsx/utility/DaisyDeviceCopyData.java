/*
 * Holds one device's copy data: its global address, its type and model codes, an optional parent
 * SIP text, and its units keyed and ordered by unit ID. Subclasses decide how units are created
 * and how raw parameter bytes or field maps reach a unit. This class keeps the unit map and
 * converts type and address to and from display text through DaisyCopyUtils lookups.
 */
package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class DaisyDeviceCopyData {
	/**
	 * -1 marks an unset address, which getGlobalAddressTxt shows as "*".
	 */
	private int               globalAddress = -1;
	private int               deviceType    = -1;
	private int               deviceModel   = -1;
	private String            parentSIP     = null;
	/**
	 * The TreeMap keeps units in ascending unit-ID order for iteration.
	 */
	protected SortedMap<Integer,DaisyUnitCopyData> units = new TreeMap<Integer,DaisyUnitCopyData>();
	public DaisyDeviceCopyData(int globAddr, int type, int model) {
		this.globalAddress = globAddr;
		this.deviceType = type;
		this.deviceModel = model;
	}
	public DaisyDeviceCopyData(int globAddr, int type, int model, String parentSip) {
		this.globalAddress = globAddr;
		this.deviceType    = type;
		this.deviceModel   = model;
		this.parentSIP     = parentSip;
	}
	
	public abstract void setRawUnitData(int unitId, Map<Integer,byte[]> data ) throws UnsupportedOperationException;
	public abstract void setDaisyFieldMapToUnit(int unitId, DaisyFieldMap fieldmap) throws UnsupportedOperationException;
	public abstract DaisyFieldMap getDaisyFieldMapOfUnit( int unitID );
	protected abstract DaisyUnitCopyData createUnit(int unitId, int unit_type, int unit_subtype) throws UnsupportedOperationException;
	
	/**
	 * Adds an existing DaisyUnitCopyData
	 * @param newunit
	 */
	public void addUnit( final DaisyUnitCopyData newunit ) {
		// Keyed by the unit's own ID, so a second unit with the same ID replaces the first.
		this.units.put(Integer.valueOf(newunit.getUnitID()), newunit );
	}
	public boolean doesUnitExist(int unitId) {
		return units.containsKey(Integer.valueOf(unitId));
	}
	
	public void clearUnitData() {
		for (DaisyUnitCopyData duc : units.values()) {
			duc.clear();
		}
	}
	
	public SortedMap<Integer,DaisyUnitCopyData> getUnits() {
		// Returns the internal map itself, so changes made through it change this device's units.
		return units;
	}

	public DaisyUnitCopyData getUnit(int unit_id) {
		return units.get(unit_id);
	}

	public void setUnits(SortedMap<Integer,DaisyUnitCopyData> set) {
		// Merges rather than replaces: units whose IDs are absent from set stay, and units with
		// matching IDs are overwritten.
		this.units.putAll(set);
	}

	public Map<Integer,byte[]> getUnitData(int unit_id) {
		return units.get(unit_id).getRawData();
	}
	public String getParentSIP() {
		return parentSIP;
	}
	public void setParentSIP(String parent_sip) {
		this.parentSIP = parent_sip;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int device_type) {
		this.deviceType = device_type;
	}
	public int getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(int device_model) {
		this.deviceModel = device_model;
	}
	public String getDeviceModelText() {
		return DaisyCopyUtils.getDeviceModelText(deviceType,deviceModel);
	}
	public String getDeviceTypeTxt() {
		return DaisyCopyUtils.DAISY_KIND_TO_NAME_MAP.get(this.deviceType);
	}
	public void setDeviceTypeTxt(String devtypetxt) {
		int devtypenum = -1;
		// A name missing from the lookup leaves the type at -1.
		if (DaisyCopyUtils.NAME_TO_DAISY_KIND_MAP.keySet().contains(devtypetxt))
			devtypenum = DaisyCopyUtils.NAME_TO_DAISY_KIND_MAP.get(devtypetxt);
		setDeviceType(devtypenum);
	}
	public int getGlobalAddress() {
		return globalAddress;
	}
	public void setGlobalAddress(int global_address) {
		this.globalAddress = global_address;
	}
	public String getGlobalAddressTxt() {
		String addr = "*";
		if (this.globalAddress != -1) {
			// For example, an address of 12 gives "12".
			addr = String.valueOf(this.globalAddress);
		}
		return addr;
	}
	public void setGlobalAddressTxt(String addrtxt) {
		int addr = -1;
		try {
			addr = Integer.valueOf(addrtxt);
		}
		catch(NumberFormatException ne) 
		{
			System.err.println(ne.getMessage()+"\n"+ne.getCause());
			return;
		}
		finally {
			// The finally block also runs after the catch's return, so unparseable text prints the
			// error and then sets -1. For example, "7" sets 7 and "x" sets -1.
			setGlobalAddress(addr);
		}
	}
}
