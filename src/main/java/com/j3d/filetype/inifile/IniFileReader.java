package com.j3d.filetype.inifile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class IniFileReader {
	
		//call like this: Map <String, Map<String,String>> data = GET_PARSED_CONTENT(<filename>); - Map<String, String> data.get(<section>).get(<key>);
		//data.keySet() Returns a Set of sections
		//data.get(<section>);					-	Returns the Map element.get(<section>) specified in NEXT argument
		//data.get(<section>).keySet() 			- 	Gets the KeySet of the second Map (Mapped to section)
		//data.get(<section>).get(<key>) - 		Values of the set.get(<section>).get(the key String)
		//The returned maps are synchronized sorted maps

		public static Map <String, Map<String,String>> GET_PARSED_CONTENT(File file) throws IOException
		{
			return PARSE(file);
		}
		
		public static Map <String, Map<String,String>> GET_PARSED_CONTENT(String fileName) throws IOException
		{
			return PARSE(new File(fileName));
		}
		
		
		/**
		 * Returns an empty map when the file is missing, and the entries read so far when reading
		 * fails.
		 */
		private static Map <String, Map<String,String>> PARSE(File file) throws IOException
		{
			Map <String, Map<String,String>> sectionMap = Collections.synchronizedSortedMap(new TreeMap<String,Map<String,String>>());
			if(!file.exists()){
				return sectionMap;
			}
			
			FileInputStream fis = null;
			InputStreamReader  isr= null;
			BufferedReader br = null;
				
			try{
				fis = new FileInputStream(file.getAbsolutePath());
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
			
				String x   = "";
				String section = "";
				int itemCounter = 1;
					
				// Keys before the first section header go into section "", which has no map, so a
				// key=value line there throws NullPointerException.
				while((x = br.readLine()) != null){
					if(!x.isEmpty()){
						x = x.trim();
						if(x.startsWith("[") && x.endsWith("]")){
							// Section names keep their brackets, so lookups must use "[name]".
							section = x;
							// A repeated header replaces the earlier section and drops its
							// entries.
							sectionMap.put(section, Collections.synchronizedSortedMap(new TreeMap<String,String>()));
							itemCounter = 1;
						}else{
							// Lines are split at the first '=' only, so values may contain
							// '=' or be empty.
							String[] sArray = x.split("=", 2);
							if(sArray.length == 2){
								sectionMap.get(section).put(sArray[0].trim(), sArray[1].trim());					
							}else{
								if(!section.isEmpty()){
									// Lines without '=' are stored under keys "1", "2", ...
									// counted per section.
									sectionMap.get(section).put(String.valueOf(itemCounter++), sArray[0].trim());
								}
							}
						}
					}else{
						continue;
					}
				}
				
			}catch(IOException ex){
				
				System.out.println("IOException in IniFileReader.PARSE.\nCause: " + String.valueOf(ex.getCause()) + "\nMessage: " + ex.getMessage());
				// An IOException while reading empties the result.
				sectionMap.clear();
				
			}finally{
				
				if(br != null){
					br.close();
				}
				if(fis != null){
					fis.close();
				}
				if(isr != null){
					isr.close();
				}
				// Whatever went wrong while parsing, hand back what was read so far
				return sectionMap;
			}
		}



}
