package tsx.utility;

import com.j3d.filetype.lutfile.LutFileKeys;

import java.util.Map;

/**
 * Interface for LUT items which can be saved into a ini-file
 * 
 *
 */
public interface LUTFileStorable extends LutFileKeys {
	/**
	 * Interface for storables that can save to a plain map of key-value-pairs.
	 * This plain map will inserted into an empty section with a specific name (LutFileStorage object)
	 * or into a specific section (LutMeta implementation) after general lut information. 
	 * 
	 * @param container a map where keys and values should be stored
	 */
	public void getLUTFileStorageDataPlain(Map<String,String> container);
	
	/**
	 * Interface for storables that need more structure in the generated ini file. The storables will be able
	 * to add whole sections.
	 * 
	 * @param containerMap a map where the key is the name of a ini-section and the map is the section with
	 *                     key-value-pairs
	 */
	public void getLUTFileStorageData(Map<String,Map<String,String>> containerMap);
	
	/**
	 * Interface for storables which just need plain key-value-pairs
	 * 
	 * @param data the key-value-pairs parsed from a ini-file
	 * @return error code, 0 is OK
	 */
	public int applyLUTFileStorageDataPlain( Map<String,String> data );
	
	/**
	 * Interface for storables which work on multiple levels of storage. They will be able to parse a whole file or
	 * just the parts they need if they know the section to which they saved their data.
	 * 
	 * @param container data to set parameter of the storable from
	 * @return error code, 0 is OK
	 */
	public int applyLUTFileStorageData( Map<String,Map<String,String>> container );
}
