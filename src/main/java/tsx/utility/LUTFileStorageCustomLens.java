/*
 * Saves and loads custom lens LUTs as sectioned ini data, letting each storable add or read whole
 * sections directly.
 */
package tsx.utility;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class LUTFileStorageCustomLens extends LUTFileStorage {
	public LUTFileStorageCustomLens() {
		super();
	}

	public LUTFileStorageCustomLens( Vector<LUTFileStorable> storabels) {
		super(storabels);
	}
	
	@Override
	protected Map<String,Map<String,String>> collectData() {
		Map<String,Map<String,String>> data = new TreeMap<String,Map<String,String>>();
		
		for (LUTFileStorable lfs: storables) {
			// Every storable writes into the same sectioned map, so same-named sections from later
			// storables replace earlier ones.
			lfs.getLUTFileStorageData(data);
		}
		
		if (data.isEmpty()) return data;
		
		return data;
	}
	
	@Override
	protected int applyData(Map<String,Map<String,String>> data) {
		int retVal = 0;
		
		for (LUTFileStorable lfs: storables) {
			// Only the last storable's error code is returned.
			retVal = lfs.applyLUTFileStorageData(data);
		}

		return retVal;
	}
}
