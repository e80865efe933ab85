package tsx.utility;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import tsx.gui.components.CustomLensLutEditorGraph;
import tsx.gui.components.LutEditorGraph;
import tsx.luts.NodeTrackFlat;

/**
 * Abstract base class for storing floating point LUTs in ini-files.
 * 
 */
public abstract class LUTFileStorage {
	/**
	 * Helper function which expands a node list into a semicolon terminated list for the
	 * given <code>index</code>, like <code>1;2;3;</code>. If <code>index</code>
	 * is smaller then 0 the x values are returned.
	 * 
	 * @param values a list of nodes
	 * @param index which curvepart to expand, define <0 for x-values
	 * @return a string with a expanded list of values: <code>1;2;3;</code>
	 */
	public static String trackFlatNodeToStringList(LinkedList<NodeTrackFlat> values, int index) {
		StringBuilder list = new StringBuilder();
		for (NodeTrackFlat n: values) {
			if (index < 0) {
				// Every value, including the last, is followed by a semicolon.
				list.append(n.x+";");
			}
			else {
				// Throws if a node has fewer y entries than index + 1.
				list.append(n.y.get(index)+";");
			}
		}
		return list.toString();
	}
	
	/**
	 * Helper function which expands a node list into a semicolon terminated list for the
	 * given <code>index</code>, like <code>1;2;3;</code>. If <code>index</code>
	 * is smaller then 0 the x values are returned.
	 * 
	 * @param values a list of nodes
	 * @param index which curvepart to expand, define <0 for x-values
	 * @return a string with a expanded list of values: <code>1;2;3;</code>
	 */
	public static String nodeToStringList(LinkedList<LutEditorGraph.Node> values, int index) {
		StringBuilder list = new StringBuilder();
		for (LutEditorGraph.Node n: values) {
			if (index < 0) {
				list.append(n.x+";");
			}
			else {
				list.append(n.y.get(index)+";");
			}
		}
		return list.toString();
	}
	
	/**
	 * Helper function which generates a map with key nodeXX, where XX is the position
	 * in the list and the value is a string in the form: x ; y, both truncated to integers.
	 * 
	 * @param nodes a list of current custom lens nodes
	 * @return a map with key nodeXX and the value, never null
	 */
	public static final Map<String,String> lensNodesToMap(LinkedList<CustomLensLutEditorGraph.Node> nodes) {
		// Keys are zero-padded to two digits so they sort in list order up to node99; from node100
		// on, string order no longer matches list order.
		Map<String,String> map = Collections.synchronizedSortedMap(new TreeMap<String,String>());
		
		int i=0;
		for (CustomLensLutEditorGraph.Node n: nodes) {
			// Both coordinates are truncated toward zero by the int cast, e.g. 3.9 becomes 3.
			map.put(String.format("node%02d", i++), (int)n.x + " ; "+ (int)n.y);
		}
		return map;
	}
	
	/**
	 * List of classes to store a ini-file
	 */
	protected Vector<LUTFileStorable> storables = new Vector<LUTFileStorable>();
	
	/**
	 * Default Constructor
	 */
	public LUTFileStorage() {
	}
	
	/**
	 * Constructor to initialize storables
	 * @param storbales initial storables
	 * @see #setStorables(Vector)
	 */
	public LUTFileStorage( Vector<LUTFileStorable> storbales ) {
		// Duplicates in the given vector are kept here, unlike setStorables and addStorable.
		storables.addAll(storbales);
	}
	
	/**
	 * Collect data from storables
	 * 
	 * @return the key-value-pairs from the storables
	 */
	protected abstract Map<String,Map<String,String>> collectData();

	
	/**
	 * Applies the key-value-pairs to the storables
	 * 
	 * @param data the key-value-pairs from a ini file
	 * @return a error code, 0 is ok
	 */
	protected abstract int applyData(Map<String,Map<String,String>> data);
	
	/**
	 * Loads a complete file and applies it to the storables.
	 *  
	 * @param filename the file to apply
	 * @return error code, 0 is ok
	 * @throws IOException if loading fails
	 * @throws Exception if the ini-file is broken
	 * @see IniFileReader#GET_PARSED_CONTENT(String)
	 */
	public int loadFromFile( String filename ) throws IOException, Exception {
		return applyData(IniFileReader.GET_PARSED_CONTENT(filename));
	}
	
	/**
	 * Writes the complete file. 
	 * 
	 * @param filename the filename to write to
	 * @throws IOException if something fails
	 * @throws Exception if writing fails
	 * @see IniFileWriter#WRITE_CONTENT(String, Map)
	 */
	public void saveToFile( String filename ) throws IOException, Exception {
		IniFileWriter.WRITE_CONTENT(filename, collectData());
	}

	
	/**
	 * Add a list of storables
	 * @param newStorables
	 * @see #addStorable(LUTFileStorable)
	 */
	public void setStorables( Vector<LUTFileStorable> newStorables )
	{
		for (LUTFileStorable lfs: newStorables) {
			// Skips storables that are already present, judged by equals.
			if (!storables.contains(lfs)) storables.add(lfs);
		}
	}
	
	/**
	 * If not already inside the storable will be added to the internal list of storables.
	 * 
	 * @param lfs a single storable
	 */
	public void addStorable( LUTFileStorable lfs ) {
		if (!storables.contains(lfs)) storables.add(lfs);
	}

	public Vector<LUTFileStorable> getStorables() {
		// Returns the live vector; callers' changes affect later loads and saves.
		return storables;
	}

	/**
	 * Purges the internal list of storables
	 */
	public void clearStorables() {
		this.storables.clear();
	}
}
