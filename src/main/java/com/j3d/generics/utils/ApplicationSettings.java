package com.j3d.generics.utils;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * ApplicationSettings is an ini-file based store of all settings which have
 * to persist during program execution and between program sessions.
 * Settings are organised in sections of key-value pairs.
 */
public class ApplicationSettings 
{
  
  /**
   * Implemented by components that react to changes of global settings by key.
   */
  public interface GlobalSettingsUpdatable
  {
    public void applyGlobalSettingsUpdate(String key);
    public boolean observeGlobalSettings();
    public void stopObservingGlobalSettings();
  }

  public static Window mainWindow = null;

  
  public static final String DIRECTORY = ".3ality"; 

  
  /**
   * The complete settings, mapped by section and key.
   */
  private static Map<String,Map<String,String>> defaults = null;
  
  private static String getSaveDirectory()
  {
    String home = System.getProperty("user.home");
    // Without a home directory the settings directory is taken relative to the working directory.
    if(null==home) return DIRECTORY;
    return home+File.separator+DIRECTORY;
  }
  
  public static void loadSettings(String fileName)
  {
    String path = getSaveDirectory() + File.separator + fileName;
    try 
    {
      defaults = IniFileReader.GET_PARSED_CONTENT(path);
    }
    catch (IOException ex) 
    {
      // getCause() may be null, in which case "null" is printed as the cause.
      System.out.println("IOException in IniFileReader.PARSE.\nCause: " + String.valueOf(ex.getCause()) +"\nMessage: " + ex.getMessage());
    }
    finally
    {
      // Runs even after a failed load, so defaults is never left null here.
      if(null==defaults) 
      {
        createDefaults();
      }
    }
  }
  
  private static void createDefaults()
  {
    defaults = Collections.synchronizedSortedMap(new TreeMap<String, Map<String, String>>());    
  }
  
  public static SortedMap<String,String> newSection()
  {
    return Collections.synchronizedSortedMap(new TreeMap<String, String>());   
  }
  
  public static void saveSettings(String fileName)
  {
    Map<String, Map<String, String>> defmap = getDefaults();
    String path = getSaveDirectory() + File.separator + fileName; 
    try 
    {
      IniFileWriter.WRITE_CONTENT(path, defmap);
    }
    catch (IOException ex) 
    {
      System.out.println("IOException in IniFileWriter.WRITE.\nCause: " + String.valueOf(ex.getCause()) +"\nMessage: " + ex.getMessage());
    }
  }

  public static MapUtils.ObservableDummy GLOBAL_SETTINGS_OBERVABLE = new MapUtils.ObservableDummy();
    
  /**
   * Puts the given key-value pair into the given section.
   * @param section
   * @param key
   * @param value 
   */
  public static synchronized void setValue(String section, String key, Object value)
  {
    if (null == defaults)
    {
      createDefaults();
    }
    
    if(!defaults.containsKey(section))
      defaults.put(section, newSection());

    // Every value is stored as its String.valueOf text, so null becomes "null".
    defaults.get(section).put(key, String.valueOf(value));
    GLOBAL_SETTINGS_OBERVABLE.fireValueChanged(section, key);   
  }
  
  public synchronized static void setSection(String section,  Map<String,String> map)
  {
    if (null == defaults)
    {
      createDefaults();
    }
    
    if(!defaults.containsKey(section))
      defaults.put(section, map);
    else
    {
      defaults.get(section).putAll(map);
      GLOBAL_SETTINGS_OBERVABLE.fireSetChanged(section);   
    }    
  }
  
  public synchronized static void clearSection(String section)
  {
    if (null == defaults)
    {
      createDefaults();
    }
    
    if(!defaults.containsKey(section)) 
      defaults.put(section, newSection());
    else
    {
      defaults.get(section).clear();
      GLOBAL_SETTINGS_OBERVABLE.fireCleared(section);
    }
  }

  /**
   * Gets a single value represented by <code>key</code> from section <code>section</code>. 
   * returns <code>null</code> if value is not set or not existing. 
   * @param section section containing the requested value
   * @param key identifier for the requested section entry 
   * @return 
   */
  public synchronized static String getValue(String section, String key)
  {
    if(null == defaults || null == key) return null;
    if(!defaults.containsKey(section)) return null;
    return defaults.get(section).containsKey(key) ? defaults.get(section).get(key): null;
  }
  
  public synchronized static <T> T getValue(String section, String key, T def)
  {
    return MapUtils.failSafeLoad(getDefaults(), section, key, def); 
  }
 
  public static synchronized Map<String, Map<String, String>> getDefaults()
  {
    if (null == defaults)
    {
      createDefaults();
    }    
    return defaults;
  }
  
  public static synchronized void setDefaults(Map<String, Map<String, String>> defmap)
  {    
    // A null map is ignored, keeping the current settings.
    if(null != defmap)
      defaults = defmap;
  }
  
  /*
   * Retrieves the section. If not existing - creates a new section and returns it.
   * If a new section is to be returned, it is instantiated as a sorted synchronized
   * map containing only String-String pairs.
   * Returns null if no settings exist yet.
   * @return the map of parameters in the corresponding section.
   */
  public static synchronized  Map<String,String> getSection(String section)
  {
    // Unlike getDefaults, this does not create the store and returns null before any settings
    // exist.
    if (null == defaults )
    {
      return null;
    }    
    
    if(!defaults.containsKey(section))
    {
      // Asking for a section creates and stores it as a side effect.
      defaults.put(section, newSection());
    }
    return defaults.get(section);
  }
  
  public static List<String> failSafeLoadStringList(String section, String key, String defVal)
  {    
    if (defaults == null)
      return new LinkedList<>();
    return MapUtils.failSafeLoadStringVector(defaults.get(section), key, defVal);
  }
  
  public static void storeStringList(String section, String key, List<String> values)
  {
    String stringList = MapUtils.compressStringVector(values);    
    setValue(section, key, stringList);
  }
  
  
  public static void copySettings(Map<String, String> dst, Map<String, String> src, String[] keys)
  {
    for (String s : keys)
    {
      if (src.containsKey(s))
      {
        dst.put(s, src.get(s));
      }
    }
  }
}
