package tsx.utility;

import com.j3d.generics.utils.MapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tsx.gui.components.LutEditorGraph;

/**
 * Configuration file writer for tracking lookup tables. This
 * class will collect the data from all <code>LUTStorables</code>
 * and store them into an ini-file.
 * 
 *
 */
public class LUTFileStorageTracking extends LUTFileStorage {
	
	/**
	 * Default constructor with no elements
	 */
	public LUTFileStorageTracking() {
		super();
	}

	/**
	 * Constructor with storables to save
	 * 
	 * @param storbales LUTs used in LUT Editor
	 */
	public LUTFileStorageTracking( List<LUTFileStorable> storbales ) {
		// Unlike the base constructor, this one accepts any List.
		super();
		storables.addAll(storbales);
	}
	
	/**
	 * This function is specific for the structure of tracking LUTs, storables
	 * get all data and put it node wise into plain maps
	 *  
	 * @return a empty map if the storables deliver no data, else a map with
	 *         a curve information section and a nodes section
	 */
	@Override
	protected Map<String,Map<String,String>> collectData() {
		Map<String,String> stData = new TreeMap<String,String>();
		
		for (LUTFileStorable lfs: storables) {
			lfs.getLUTFileStorageDataPlain(stData);
		}
		
		Map<String,Map<String,String>> data = new TreeMap<String,Map<String,String>>();
		
		if (stData.isEmpty()) return data;
		
		//Fill headers
		data.put("[curveinfo]", collectInfo(stData));
		data.put("[nodes]",     stData);				
		
		return data;
	}
	
	/**
	 * Applies <code>Map</code> to storables. All sections are merged into one plain
	 * map before they are passed on.
	 *  
	 * @param data the parsed file content, key is the section name
	 * @return error code, 0 is OK
	 */
	@Override
	protected int applyData(Map<String,Map<String,String>> data) {
		int retVal = 0;
		
		Map<String,String> stData = new TreeMap<String,String>();
		
		for (Map<String,String> section: data.values()) {
			stData.putAll(section);
		}
		
		for (LUTFileStorable lfs: storables) {
			// Error codes from the storables are ignored; this always returns 0.
			lfs.applyLUTFileStorageDataPlain(stData);
		}

		return retVal;
	}
	
	private int extractNodes(Map<String,Map<String,String>> data, LinkedList<LutEditorGraph.Node> newnodes) {
		// -610 is returned for every structural or size mismatch.
		if (!data.containsKey("[curveinfo]")) return -610;
		if (!data.containsKey("[nodes]")) return -610;
		
		Map<String,String> curveinfo = data.get("[curveinfo]");
		
		int filecurves = MapUtils.failSafeLoadInteger(curveinfo, "curves", -1);
		int filenodes  = MapUtils.failSafeLoadInteger(curveinfo, "nodes", -1);
		
		if ((filecurves < 0)||(filenodes < 0)) return -610;
		
		Map<String,String> curvenodes = data.get("[nodes]");
		
		//x node positions
		List<Double> nodesx = MapUtils.failSafeLoadDoubleVector(curvenodes, "posx", "0", 0.0d);

		//load only complete curves
		if (nodesx.size() != filenodes) return -610;
		
		for (int i=0;i<filenodes; ++i) {
			// Creates one node per x position; the curve loop then appends one y value to each.
			LutEditorGraph.Node n = new LutEditorGraph.Node();
			n.x = nodesx.get(i);
			n.y = new ArrayList<Double>();
			n.edited = new ArrayList<Boolean>();
			newnodes.add(n);
		}
		
		int numCurves = MapUtils.failSafeLoadInteger(curveinfo, "curves", 0);
		
		//Load curves
		for (int c=0; c<numCurves; ++c) {
			List<Double> nodesy = MapUtils.failSafeLoadDoubleVector(curvenodes, "unknown", "0", 0.0d);
			
			// A curve whose size differs from the node count aborts, leaving the nodes already
			// added in newnodes partly filled.
			if (nodesy.size() != filenodes) return -610;
			
			for (int i=0; i<filenodes; ++i) {
				LutEditorGraph.Node n = newnodes.get(i);
				n.y.add(nodesy.get(i));
			    n.edited.add(true);
			}
 		}
		
		return 0;
	}
	
	private Map<String,String> collectCurves( Map<String,String> stData ) {
		return new TreeMap<String,String>();
	}
	
	
	/**
	 * Collects general curve information and removes it from the node data
	 * 
	 * @return map with relevant keys for tracking tables
	 * @see LUTFileStorable#TRACKING_INFO_ATTRIBUTES
	 */
	private Map<String,String> collectInfo( Map<String,String> stData ) {
		Map<String,String> curveinfo = new TreeMap<String,String>();
		
		for (String key: LUTFileStorable.TRACKING_INFO_ATTRIBUTES) {
			String val = stData.get(key);
			// Only attributes present in stData are copied, but each one is removed from stData
			// either way.
			if (val != null) curveinfo.put(key, val);
			stData.remove(key);
		}
		
	    return curveinfo;
	}
}
