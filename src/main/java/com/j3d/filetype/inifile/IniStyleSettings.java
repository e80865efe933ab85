/*
 * Keeps settings as sections of key/value strings in sorted, synchronized maps, using the same
 * bracketed section names as the ini reader and writer. Section names given to the public methods
 * are wrapped in brackets first, so "net" and "[net]" reach the same section. load replaces the
 * whole map with what the reader returns, dropping anything set before. save rewrites the file
 * from the current map.
 */
package com.j3d.filetype.inifile;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class IniStyleSettings {
	private Map <String, Map<String,String>> settings = Collections.synchronizedSortedMap(new TreeMap<String,Map<String,String>>());

	
	public void save(String filename) throws IOException
	{
		IniFileWriter.WRITE_CONTENT(filename, settings);
	}
	
	public void load(String filename) throws IOException
	{
		settings = IniFileReader.GET_PARSED_CONTENT(filename);
	}
	
	private static SortedMap<String,String> newSection()
	{
		return Collections.synchronizedSortedMap(new TreeMap<String,String>());
	}
	
	private static String sectionString(String raw)
	{
		StringBuilder s = new StringBuilder();
		// Each bracket is added only if it is missing: "net" and "[net" both become "[net]".
		if (!raw.startsWith("[")) {
			s.append("[");
		}
		s.append(raw);
		if (!raw.endsWith("]"))
		{
			s.append("]");
		}
		return s.toString();
	}
	
	public void setValue(String section, String key, Object value)
	{
		String cs = sectionString(section);
		if (!settings.containsKey(cs)) {
			settings.put(cs, newSection());
		}
		// Values are stored as text through String.valueOf, so a null value is stored as "null".
		settings.get(cs).put(key, String.valueOf(value));
	}

	
	public void setSection(String section, SortedMap<String,String> map)
	{
		String cs = sectionString(section);
		if (!settings.containsKey(cs)) {
			// A new section keeps the caller's map itself, so later changes to that map show up
			// here and get saved.
			settings.put(cs, map);
		}
		else {
			settings.get(cs).putAll(map);
		}
	}
	
	public void clearSection(String section)
	{
		String cs = sectionString(section);
		if (!settings.containsKey(cs)) {
			// A missing section is created empty so that save still writes its header.
			settings.put(cs, newSection());
		}
		else {
			settings.get(cs).clear();
		}
	}

	public String getValue(String section, String key)
	{
		String cs = sectionString(section);

		if (settings == null)
			return null;
		
		if (!settings.containsKey(cs))
			return null;
		// Gives null both for an unknown section and for an unknown key.
		return settings.get(cs).containsKey(key) ? settings.get(cs).get(key) : null;
	}
	
	public Map<String,String> getSection(String section)
	{
		String cs = sectionString(section);

		if (settings == null)
			return null;
		
		return settings.containsKey(cs) ? settings.get(cs) : null;
	}

	public boolean isEmpty() {
		return settings.isEmpty();
	}
}
