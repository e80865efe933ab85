/*
 * Base for one unit's copy data: a unit ID, a global address, raw parameter blocks keyed by
 * integer, and a field map that subclasses handle. Raw data lives in a ConcurrentSkipListMap
 * created on first use. setRawData copies entries in, addRawData merges into existing data, and a
 * null map clears it. Unit IDs convert to and from names through DaisyCopyUtils tables picked by a
 * device kind of 1 or 2.
 */
package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public abstract class DaisyUnitCopyData implements DaisyUnitCopyParent {
	protected Map<Integer,byte[]> rawData;
	protected DaisyFieldMap daisyFieldMap;
	private int unitID = -1;
	private int globalAddress = -1;
    public abstract void clear();
	public abstract void setDaisyFieldMap(DaisyFieldMap fieldmap) throws UnsupportedOperationException;
	public abstract DaisyFieldMap getDaisyFieldMap();
	public abstract void extractRawData(int kind);
	public abstract boolean checkAvailableData(List<Integer> allmems);
	
	public DaisyUnitCopyData(int unitID)
	{
		this.unitID = unitID;
	}

	public DaisyUnitCopyData(int unitID, Map<Integer,byte[]> data)
	{
		this.unitID = unitID;
		this.setRawData(data);
	}
	protected void initRawData()
	{ 
		// The map is created only when absent, so earlier entries survive and setRawData adds onto
		// them.
		if (rawData == null)
			this.rawData = new ConcurrentSkipListMap<Integer,byte[]>();
	}
	
	/* (non-Javadoc)
	 * @see tsx.utility.DaisyUnitCopyParent#getGlobalAddress()
	 */
	@Override
	public int getGlobalAddress()
	{
		return this.globalAddress;
	}
	
	/* (non-Javadoc)
	 * @see tsx.utility.DaisyUnitCopyParent#setGlobalAddress(int)
	 */
	@Override
	public void setGlobalAddress(int global_address)
	{
		this.globalAddress = global_address;
	}
	
	protected static void copyParamsToFieldMap(DaisyFieldMap emptyMap, byte[] data) {
		// Loads the byte block into the given field map through its setConfiguration.
		emptyMap.setConfiguration(data);
	}
	public int    getUnitID()
	{
		return this.unitID;
	}
	public void   setUnitID(int unitID)
	{
		this.unitID = unitID;
	}	
	public String getUnitIDTxt(int devkind) 
	{
		// Kinds other than 1 and 2 return this default text unchanged.
		String idTxt = "UNKOWN";
		switch (devkind) {
		case 1:
			idTxt = DaisyCopyUtils.MRCU_UNIT_TO_NAME_MAP.get(this.unitID);
			break;
		case 2:		
			idTxt = DaisyCopyUtils.SPC_UNIT_TO_NAME_MAP.get(this.unitID);
			break;
		default:
			break;
		}
		return idTxt;
	}

	public void setUnitID(String idTxt, int devkind) 
	{
		int id = -1;
		
		switch (devkind) {
		case 1:
			if (DaisyCopyUtils.NAME_TO_MRCU_UNIT_MAP.keySet().contains(idTxt))
				id = DaisyCopyUtils.NAME_TO_MRCU_UNIT_MAP.get(idTxt);
			break;
		case 2:		
			if (DaisyCopyUtils.NAME_TO_SPC_UNIT_MAP.keySet().contains(idTxt))
				id = DaisyCopyUtils.NAME_TO_SPC_UNIT_MAP.get(idTxt);
			break;
		default:
			break;
		}
		// An unknown name or an unknown kind sets the ID to -1.
		this.setUnitID(id);
	}
	
	/**
	 * Copy the contents of the parameter d to this instance
	 * @param d the copied parameters
	 */
	public void setRawData( Map<Integer,byte[]> d)
	{
		if (d == null)
		{
			this.rawData = null;
			return;
		}
		initRawData();
		// Map entries are copied into this unit's own map, but the byte arrays themselves are
		// shared, not copied.
		this.rawData.putAll(d);
	}
	public void addRawData(Map<Integer,byte[]> d) {
		// A null d, or no map yet, goes through setRawData, so a null d clears the raw data.
		if ((d==null)||(rawData == null))
			this.setRawData(d);
		else {
			this.rawData.putAll(d);
		}
	}
	public Map<Integer, byte[]> getRawData() {
		return this.rawData;
	}

}
