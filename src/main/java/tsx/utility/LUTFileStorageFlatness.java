/*
 * Saves and loads flatness LUTs. On save, storables fill one flat key-value map, and its curves,
 * nodes and info keys are moved into a "[curveinfo]" section while all remaining keys become
 * "[nodes]". On load, all sections are merged back into one flat map for the storables.
 */
package tsx.utility;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Helper class, which get data from and applies data to flatness LUTs.
 * 
 *
 */
public class LUTFileStorageFlatness extends LUTFileStorage {
	
	public LUTFileStorageFlatness() {
		super();
	}

	public LUTFileStorageFlatness( Vector<LUTFileStorable> storabels) {
		super(storabels);
	}
	
	@Override
	protected Map<String,Map<String,String>> collectData() {
		Map<String,String> stData = new TreeMap<String,String>();
		
		for (LUTFileStorable lfs: storables) {
			lfs.getLUTFileStorageDataPlain(stData);
		}
		
		Map<String,Map<String,String>> data = new TreeMap<String,Map<String,String>>();
		
		// With no data from any storable, no sections are written at all.
		if (stData.isEmpty()) return data;
		
		//Fill headers
		data.put("[curveinfo]", collectInfo(stData));
		data.put("[nodes]",     stData);				
		
		return data;
	}
	
	@Override
	protected int applyData(Map<String,Map<String,String>> data) {
		int retVal = 0;
		
		Map<String,String> stData = new TreeMap<String,String>();
		
		for (Map<String,String> section: data.values()) {
			// Keys that appear in several sections end with the value from the section iterated
			// last.
			stData.putAll(section);
		}
		
		for (LUTFileStorable lfs: storables) {
			lfs.applyLUTFileStorageDataPlain(stData);
		}

		// Returns 0 whatever the storables report.
		return retVal;
	}
	
	private Map<String,String> collectInfo( Map<String,String> stData ) {
		Map<String,String> curveinfo = new TreeMap<String,String>();
		
		// A key missing from stData is stored here with a null value.
		curveinfo.put("curves", stData.get("curves"));
		curveinfo.put("nodes",  stData.get("nodes"));
		curveinfo.put("info",   stData.get("info"));
		
	    for (String key: curveinfo.keySet()) {
	    	// Removing these keys keeps them out of the "[nodes]" section.
	    	stData.remove(key);
	    }
	    
	    return curveinfo;
	}
}
