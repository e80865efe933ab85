/*
 * Keeps application settings in one static map from section names to key/value string maps, read
 * from and written to an ini file in a directory under the user's home. Callers load a file first,
 * or any accessor creates an empty map on demand; setters add sections and keys and notify the
 * shared observable, and saveSettings writes the whole map back. setValue, getValue and the
 * section and defaults accessors are synchronized on the class and so share one lock.
 */
package com.j3d.generics.utils;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Helper class for storing persistent application settings */
public class ApplicationSettings
{
    public static final String DIRECTORY = ".3ality";

    private static String getSaveDirectory()
    {
        // Without a home property the bare directory name is used, which resolves against the
        // working directory.
        String home = System.getProperty("user.home");
        if (home == null) return ApplicationSettings.DIRECTORY;
        return home + File.separator + ApplicationSettings.DIRECTORY;
    }

    public static void loadSettings(String fileName){
        final String path = getSaveDirectory() + File.separator + fileName;
        try {
            // A successful parse replaces the whole map; when reading throws, any earlier map is
            // kept.
            defaults = IniFileReader.GET_PARSED_CONTENT(path);
        }
        catch (IOException ex) {
            System.out.println("IOException in IniFileReader.PARSE.\nCause: " + String.valueOf(ex.getCause()) + "\nMessage: " + ex.getMessage());
        }
        finally{
            // Ensures a non-null map after loading, even when the read failed.
            if (defaults == null) createDefaults();
        }
    }

    private static void createDefaults()
    {
        // Sorted so sections come out in name order; newSection builds the inner maps the same
        // way.
        defaults = Collections.synchronizedSortedMap(new TreeMap<String, Map<String, String>>());
    }

    public static SortedMap<String,String> newSection(){
        return Collections.synchronizedSortedMap(new TreeMap<String,String>());
    }

    public static void saveSettings(String fileName)
    {
        // getDefaults creates an empty map if nothing was loaded, so saving before loading hands
        // the writer an empty map.
        Map<String, Map<String, String>> defmap = getDefaults();
        final String path = getSaveDirectory() + File.separator + fileName;
        try {
            IniFileWriter.WRITE_CONTENT(path, defmap);
        } catch (IOException ex) {
            System.out.println("IOException in IniFileWriter.WRITE.\nCause: " + String.valueOf(ex.getCause()) + "\nMessage: " + ex.getMessage());
        }
    }

    /** Values are stored in maps. */
    private static Map<String, Map<String, String>> defaults = null;

    public static MapUtils.ObservableDummy GLOBAL_SETTINGS_OBERVABLE = new MapUtils.ObservableDummy();

    /** Setter of a specific value. */
    synchronized public static void setValue(String section, String key, Object value)
    {
        if (defaults == null) createDefaults();
        if (!defaults.containsKey(section)) defaults.put(section, ApplicationSettings.newSection());
        // Values are stored as text via String.valueOf, so a null value becomes the string "null".
        defaults.get(section).put(key, String.valueOf(value));
        GLOBAL_SETTINGS_OBERVABLE.fireValueChanged(section, key);
    }

    synchronized public static void setSection(String section, Map<String, String> map)
    {
        if (defaults == null) createDefaults();
        // A new section stores the caller's map itself and fires no event; an existing section
        // gets the entries merged over its old ones and observers are told.
        if (!defaults.containsKey(section)) defaults.put(section, map);
        else {
            defaults.get(section).putAll(map);
            GLOBAL_SETTINGS_OBERVABLE.fireSetChanged(section);
        }
    }

    synchronized public static void clearSection(String section)
    {
        if (defaults == null) createDefaults();
        // A missing section is created empty without an event; only clearing an existing one
        // fires.
        if (!defaults.containsKey(section)) defaults.put(section, ApplicationSettings.newSection());
        else {
            defaults.get(section).clear();
            GLOBAL_SETTINGS_OBERVABLE.fireCleared(section);
        }
    }

    synchronized public static String getValue(String section, String key)
    {
        // Returns null when nothing is loaded, the key is null, or the section or key is absent;
        // unlike the setters it never creates the map or a section.
        if (defaults == null || key == null) return null;
        if (!defaults.containsKey(section)) return null;
        return defaults.get(section).containsKey(key) ? defaults.get(section).get(key) : null;
    }

    synchronized public static <T> T getValue(String section, String key, T def)
    {
        // Going through getDefaults makes sure the map exists before MapUtils looks the key up
        // with def as the fallback.
        return MapUtils.failSafeLoad(getDefaults(), section, key, def);
    }

    /** Static access to the default options. */
    synchronized public static Map<String,Map<String,String>> getDefaults()
    {
        if (defaults == null) createDefaults();
        return defaults;
    }

    synchronized public static void setDefaults(Map<String, Map<String, String>> defmap)
    {
        // A null argument is ignored; a non-null map is used as given, not copied.
        if (defmap == null) return;
        defaults = defmap;
    }

    synchronized public static Map<String, String> getSection(String section)
    {
        // Null before any load or set, but once a map exists a missing section is created and
        // returned, so callers can write into it.
        if (defaults == null) return null;
        if (!defaults.containsKey(section)) defaults.put(section, newSection());
        return defaults.get(section);
    }

    /** Returns the saved list of strings from the given config section and key.
     *
     * @param section section in the ini file
     * @param key key that identifies the list
     * @param defVal default value
     * @return list with the loaded strings, empty if no settings are loaded
     */
    public static List<String> failSafeLoadStringList(String section, String key, String defVal)
    {
        // With no settings loaded an empty list comes back and defVal is not used.
        if (defaults == null) return new LinkedList<String>();
        return MapUtils.failSafeLoadStringVector(defaults.get(section), key, defVal);
    }

    public static void storeStringList(String section, String key, List<String> values)
    {
        // The list is packed into one string by MapUtils and stored through setValue, which also
        // notifies observers.
        String stringList = MapUtils.compressStringVector(values);
        setValue(section, key, stringList);
    }

    /** Tool class to copy values from one map to another. */
    public static void copySettings(Map<String, String> dst, Map<String, String> src, String[] keys)
    {
        // Keys absent from src leave the matching dst entry untouched rather than removing it.
        for (String s : keys) if (src.containsKey(s)) dst.put(s, src.get(s));
    }

    public interface GlobalSettingsUpdatable
    {
        public void applyGlobalSettingsUpdate(String sectionName);
        public boolean observeGlobalSettings();
        public void stopObservingGlobalSettings();
    }
}
