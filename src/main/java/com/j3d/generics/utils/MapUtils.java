package com.j3d.generics.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

public class MapUtils {

	public static final String OBSERVABLE_DUMMY_CLEARED_MSG = "cleared#";

	public static boolean failSafeLoadBoolean(final Map<String, Map<String, String>> config, final String section, final String name, final boolean defval) {
		if (config == null)
			return defval;
		// A missing section gives a null map, which the two-argument overload treats as the
		// default.
		final Map<String, String> config_section = config.get(section);
		return failSafeLoadBoolean(config_section, name, defval);
	}

	public static boolean failSafeLoadBoolean(final Map<String, String> info, final String name, final boolean defval) {
		if (info != null && info.containsKey(name)) {
			String val = info.get(name);
			if (val == null)
				return defval;
			// Any text other than a case-insensitive "true" yields false, not defval.
			return Boolean.valueOf(val).booleanValue();
		}
		return defval;
	}

	public static double failSafeLoadDouble(final Map<String, String> info, final String name, final double defval) {
		if (info != null && info.containsKey(name)) {
			try {
				String val = info.get(name);
				// A null value makes parseDouble throw a NullPointerException, which is not caught
				// here, unlike failSafeLoadBoolean and failSafeLoadString.
				return Double.parseDouble(val);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static float failSafeLoadFloat(final Map<String, String> info, final String name, final float defval) {
		if (info != null && info.containsKey(name)) {
			try {
				String val = info.get(name);
				return Float.parseFloat(val);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static int failSafeLoadInteger(final Map<String, String> info, final String name, final int defval) {
		if (info != null && info.containsKey(name)) {
			try {
				String val = info.get(name);
				// decode accepts "0x", "#" and leading-zero octal forms, so "010" reads as 8.
				return Integer.decode(val);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static long failSafeLoadLong(final Map<String, String> info, final String name, final long defval) {
		if (info != null && info.containsKey(name)) {
			try {
				String val = info.get(name);
				return Long.decode(val);
			} catch (NumberFormatException nfe) {
				return defval;
			}
		}
		return defval;
	}

	public static String failSafeLoadString(final Map<String, String> info, final String name, final String defval) {
		if (info != null && info.containsKey(name)) {
			String val = info.get(name);
			if (val == null)
				return defval;
			return val;
		}
		return defval;
	}

	/**
	 * 
	 * THIS IS A <b>GENERIC</b> METHOD!<br>
	 * makes a <b>fail safe loading</b> of an attribute. If the attr is not contained in the section,<br>
	 * if they section is null or not existent or if the attribute val is null, then the <b>defval</b><br> 
	 * is returned (see {@link java.util.Map#get(Object) Map.get(.)})<br>
	 * Also the method makes sure that the conversion to the required type(contained in {@code defval})<br>
	 * is successful, so check the data-type of the {@code <T>} (which is returned).<br>
	 * if the data-type is not supported the method write the class-name to {@link java.lang.System#err System.err}.<p>
	 * 
	 * <u>How to Use:</u><br>
	 * The method should be used like the following:<br>
	 * <code>
	 * boolean aBool = MapUtils.failSafeLoad(conf, "myAttr", false);<br>
	 * </code>
	 * <br>
	 * Thereby the generic type {@code T} is automatically detected by the compiler. So, if<br>
	 * the {@code defval} is a java.lang.String then the return value is of type String.
	 * 
	 * @param <T> variable type: supported: Boolean, String, Double, Float, Integer, Long.<p>
	 * Use the {@code <T>} wisely, since it will be returned (type-cast) as the correct value
	 * related to the attribute.
	 * @param map map
	 * @param attr will be used as the name for the property
	 * @param defval will be returned if anything fails.
	 * Use the {@code <T>} wisely, since it will be returned (type-cast) as the correct value
	 * related to the attribute.
	 * @return value related to the {@code attr}
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T failSafeLoad(final Map<String, String> map, final String attr,final T defval) {
		// Without a default the target type cannot be known, so null goes straight back.
		if ((map == null) || (attr == null) || (defval == null))
			return defval;

		// The runtime class of defval picks the parser, and the cast to T is safe only because the
		// returned wrapper has that same class.
		if (defval instanceof Boolean) {
			return (T) Boolean.valueOf(failSafeLoadBoolean(map, attr, (Boolean)defval));
		} else if (defval instanceof String) {
			return (T) failSafeLoadString(map, attr, (String)defval);
		} else if (defval instanceof Double) {
			return (T) Double.valueOf(failSafeLoadDouble(map, attr, (Double)defval));
		} else if (defval instanceof Float) {
			return (T) Float.valueOf(failSafeLoadFloat(map, attr, (Float)defval));
		} else if (defval instanceof Integer) {
			return (T) Integer.valueOf(failSafeLoadInteger(map, attr, (Integer)defval));
		} else if (defval instanceof Long) {
			return (T) Long.valueOf(failSafeLoadLong(map, attr, (Long)defval));
		}
		System.err.println("Unsupported Object Type: " + defval.getClass().getName());
		return defval;
	}

	/**
	 * same as {@link #failSafeLoad(Map, String, Object) failSafeLoad(.)}
	 * @param map
	 * @param section
	 * @param attr
	 * @param defval
	 * @return attr related to Map and section, or the {@code defval} if
	 * {@code section} or {@code attr} are absent!
	 */
	public static <T extends Object> T failSafeLoad(final Map<String, Map<String, String>> map, final String section, final String attr,final T defval) {
		if ((map == null) || (section == null) || (attr == null) || (defval == null))
			return defval;
		Map<String, String> map2 = map.get(section);
		return failSafeLoad(map2, attr, defval);
	}

	/**
	 * This class is mainly used in Actively running Panels for showing/editing Settings.
	 * When a panel is changed from the outside (e.g. a Command from a Button) 
	 * then an {@code Observer} (implemented by the Panel) calls an Observable to provide
	 * values, but not messages, so if the/a Command or usual listener-approach is not working,<br>
	 * then a specific {@code Observable} is needed for fine-granular messages to fire. This is done here.
	 *
	 */
	public final static class ObservableDummy extends Observable {

		public void fireValueChanged(final String section, final String attribute) {
			// The message takes the form "section#attribute".
			fireSetChanged(section + "#" + attribute);
		}

		public void fireSetChanged(final String msg) {
			setChanged();
			notifyObservers(msg);
		}

		public void fireSetChanged() {
			setChanged();
			notifyObservers();
		}

		public void fireCleared(final String msg) {
			setChanged();
			// Observers can tell a clear from a change by the "cleared#" prefix.
			notifyObservers(OBSERVABLE_DUMMY_CLEARED_MSG + msg);
		}
	}

	/**
	 * Both dividers are regular expressions. Entries with no value are dropped, text after a
	 * second key-value divider is lost, and a repeated key keeps the last value. The result is
	 * sorted by key.
	 */
	public static Map<String, String> fromString(final String str, final String entryDivider, final String keyvalDivider) {
		Map<String, String> result = new TreeMap<String, String>();
		String[] entries = str.split(entryDivider);
		for (String entry : entries) {
			String[] keyval = entry.split(keyvalDivider);
			if (keyval.length < 2)
				continue;
			result.put(keyval[0], keyval[1]);
		}
		
		return result;
	}

	public static String toString(final Map<String, String> map, final String entryDivider, final String keyvalDivider) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each entry, the last one included, ends with the entry divider. Example: {a=1} with
			// ";" and "=" gives "a=1;".
			sb.append(entry.getKey()).append(keyvalDivider).append(entry.getValue()).append(entryDivider);
		}
		return sb.toString();
	}

	/**
	 * loads the string Vector listed in the config under the name {@code name}. <b>IMPORTANT:</b> the attribute
	 * has to be seperated my a {@code ;} for each value.<br>
	 * Example:<br>
	 * <code>
	 * 	values = "Value1;Value2;Bubble"<br>
	 * will be translated to the List<String> with the 3 values "Value1", "Value2", "Bubble" inside.
	 * </code>
	 * @param info config blob
	 * @param name attribute for fail-safe-load
	 * @param defval value used in case of something goes wrong
	 * @return the Vector of String
	 */
	public static List<String> failSafeLoadStringVector(final Map<String, String> info, final String name, final String defval) {
		String val = failSafeLoadString(info, name, defval);
		return extractStringVector(val);
	}

	public static List<Double> failSafeLoadDoubleVector(final Map<String, String> info, final String name, final String defstr, final Double defdbl) {
		String val = failSafeLoadString(info, name, defstr);
		List<String> svec = extractStringVector(val);
		List<Double> dvec = new ArrayList<Double>();
		for (String sval : svec) {
			Double dval;
			try {
				// Each unparsable element becomes defdbl, which may be null, so the list keeps the
				// same length as the string list.
				dval = Double.valueOf(sval);
			} catch (NumberFormatException nfe) {
				dval = defdbl;
			}
			dvec.add(dval);
		}
		return dvec;
	}

	public static void saveStringVector(Map<String, String> info, String name, List<String> val) {
		final String s = compressStringVector(val);
		info.put(name, s);
	}

	public static List<String> extractStringVector(final String list) {
		List<String> result = new ArrayList<String>();
		// Blank pieces are dropped and the others trimmed. Example: " a;;b ;" gives [a, b]. A null
		// list throws.
		String[] array = list.split(";");
		for (int i=0; i < array.length; i++) {
			if (!array[i].trim().isEmpty())
				result.add(array[i].trim());
		}
        return result;
	}
	
	public static String compressStringVector(final List<String> list) {
		String result = "";
		for (String s : list) {
			// Every element is followed by ";", so extractStringVector reads it back, but an
			// element containing ";" splits into two.
			result = result + s + ";";
		}
		return result;
	}
	
	public static void copySettings(final Map<String, String> dst, final Map<String, String> src, final String[] keys) {
		for (String s : keys) {
			// Keys missing from src leave dst unchanged; a key present with a null value copies
			// the null.
			if (src.containsKey(s))
				dst.put(s, src.get(s));
		}
	}
}
