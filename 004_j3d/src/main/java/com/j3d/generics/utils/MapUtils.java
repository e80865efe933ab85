/*
 * Reads typed settings from string maps, either flat (name to value) or sectioned (section to name
 * to value). A missing map, section or key, a null value or, for numbers, an unparsable value
 * yields the supplied default instead of an exception. The generic failSafeLoad picks the typed
 * loader from the runtime class of the default. Lists are stored as ';'-terminated strings,
 * written by compressStringVector and read back by extractStringVector. ObservableDummy sends
 * string messages to observers, such as "section#attribute".
 */
package com.j3d.generics.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MapUtils {

    /**
     * Prefix added by fireCleared, so observers can tell clear messages from "section#attribute"
     * change messages.
     */
    public static final String OBSERVABLE_DUMMY_CLEARED_MSG = "cleared#";

    public static boolean failSafeLoadBoolean(
            final Map<String, Map<String, String>> config, final String section, final String name, final boolean defval) {

        if (config == null) {
            return defval;
        }

        // A missing section gives a null map, which the two-argument overload turns into the
        // default.
        return failSafeLoadBoolean(config.get(section), name, defval);

    }

    public static boolean failSafeLoadBoolean(final Map<String, String> info, final String name, final boolean defval) {

        if (info != null && info.containsKey(name)) {
            String val = info.get(name);
            if (val == null) {
                // inconsistent config?
                return defval;
            } else {
                // Only "true" in any case gives true; any other text, such as "yes" or "1", gives
                // false, not the default.
                return Boolean.valueOf(val);
            }
        }
        return defval;
    }

    public static double failSafeLoadDouble(final Map<String, String> info, final String name, final double defval) {
        if (info != null && info.containsKey(name)) {
            try {
                String val = info.get(name);
                // Only NumberFormatException is caught; for example, "abc" returns defval.
                return (Double.parseDouble(val));
            } catch (NumberFormatException nfe) {
                // Just ignore it, return default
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
                // Just ignore it, return default
            }
        }
        return defval;
    }

    public static int failSafeLoadInteger(final Map<String, String> info, final String name, final int defval) {
        if (info != null && info.containsKey(name)) {
            try {
                String val = info.get(name);
                // decode accepts hex and octal forms: "0x1F" gives 31, "#FF" gives 255, "010"
                // gives 8. Values outside the int range throw NumberFormatException and fall back
                // to defval.
                return Integer.decode(val);
            } catch (NumberFormatException nfe) {
                // Just ignore it, return default
            }
        }
        return defval;
    }

    public static long failSafeLoadLong(final Map<String, String> info, final String name, final long defval) {
        if (info != null && info.containsKey(name)) {
            try {
                String val = info.get(name);
                // Same decoding rules as failSafeLoadInteger, over the long range.
                return Long.decode(val);
            } catch (NumberFormatException nfe) {
                // Just ignore it, return default
            }
        }
        return defval;
    }

    public static String failSafeLoadString(final Map<String, String> info, final String name, final String defval) {

        if (info != null && info.containsKey(name)) {
            String val = info.get(name);
            if (val == null) {
                // inconsistent config?
                return defval;
            } else {
                return val;
            }
        }
        return defval;
    }

    /**
     * Uses the fail safe load methods and determines the type of the default value (which must be one of the primitive types)
     * @param <T>
     * @param map
     * @param attr
     * @param defval
     * @return an object, usually a primitive type assigned
     */
    public static <T> T failSafeLoad(final Map<String, String> map, final String attr, final T defval) {

        // A null default carries no runtime type to choose a loader, so it is returned as is.
        if (map == null || attr == null || defval == null) {
            return defval;
        }

        // Each branch returns the same class as defval, so the unchecked cast to T matches the
        // type of the default.
        if (defval instanceof Boolean) {
            return (T) Boolean.valueOf(failSafeLoadBoolean(map, attr, ((Boolean) defval).booleanValue()));
        }
        if (defval instanceof String) {
            return (T) failSafeLoadString(map, attr, (String) defval);
        }
        if (defval instanceof Double) {
            return (T) Double.valueOf(failSafeLoadDouble(map, attr, ((Double) defval).doubleValue()));
        }
        if (defval instanceof Float) {
            return (T) Float.valueOf(failSafeLoadFloat(map, attr, ((Float) defval).floatValue()));
        }
        if (defval instanceof Integer) {
            return (T) Integer.valueOf(failSafeLoadInteger(map, attr, ((Integer) defval).intValue()));
        }
        if (defval instanceof Long) {
            return (T) Long.valueOf(failSafeLoadLong(map, attr, ((Long) defval).longValue()));
        }

        // Any other type, such as Short or Character, is reported on stderr, and the default is
        // returned without reading the map.
        System.err.println("Unsupported Object Type: " + defval.getClass().getName());
        return defval;

    }

    public static <T> T failSafeLoad(
            final Map<String, Map<String, String>> map, final String section, final String attr, final T defval) {

        if (map == null || section == null || attr == null || defval == null) {
            return defval;
        }

        return failSafeLoad(map.get(section), attr, defval);
    }

    /**
     * The default is itself an encoded list, so it is split the same way as a stored value.
     */
    public static List<String> failSafeLoadStringVector(final Map<String, String> info, final String name, final String defval) {
        String val = failSafeLoadString(info, name, defval);
        return extractStringVector(val);
    }

    /**
     * Unparsable elements are replaced by defdbl rather than dropped, so the list length equals
     * the element count. Example: "1.5;x;2" with defdbl 0.0 gives [1.5, 0.0, 2.0].
     */
    public static List<Double> failSafeLoadDoubleVector(final Map<String, String> info, final String name, final String def, final Double defdbl) {
        String val = failSafeLoadString(info, name, def);
        List<String> svec = extractStringVector(val);
        List<Double> dvec = new ArrayList<Double>();
        for (String sval : svec) {

            Double dval;
            try {
                dval = Double.valueOf(sval);
            } catch (NumberFormatException nfe) {
                dval = defdbl;
            }
            dvec.add(dval);
        }
        return dvec;
    }


    public static void saveStringVector(final Map<String, String> info, final String name, final List<String> val) {
        String s = compressStringVector(val);
        info.put(name, s);
    }

    /**
     * Splits on ';', trims each piece and drops blank ones: "a; ;b;" gives [a, b]. An element that
     * itself contains ';' comes back as several elements.
     */
    public static List<String> extractStringVector(final String list) {
        List<String> result = new ArrayList<String>();
        String[] array = list.split(";");
        for (int i = 0; i < array.length; i++) {
            if (! array[i].trim().isEmpty()) {
                result.add(array[i].trim());
            }
        }
        return result;
    }

    /**
     * Every element is followed by ';', so [a, b] gives "a;b;" and an empty list gives "". The
     * trailing ';' is ignored on reading.
     */
    public static String compressStringVector(final List<String> list) {
        String result = "";
        for (String s : list) {
            result += s + ";";
        }
        return result;
    }

    /**
     * Just a method which copies some top-level keys from src to dst, but only when existing in src.
     * Not in dst, because one may have worked with default values!
     *
     * @param dst  destination map, the map to be filled
     * @param src  the loaded map where the settings are really stored
     * @param keys a list of settings to be transferred
     */
    public static void copySettings(final Map<String, String> dst, final Map<String, String> src, final String[] keys) {
        // Keys absent from src leave dst untouched, so defaults already in dst survive. A key
        // mapped to null in src is still copied.
        for (String s : keys) {
            if (src.containsKey(s)) {
                dst.put(s, src.get(s));
            }
        }
    }

    /**
     * use this class as an observable which fires specific messages
     */
    public static final class ObservableDummy extends Observable {

        public void fireValueChanged(final String section, final String attribute) {
            fireSetChanged(section + "#" + attribute);
        }

        public void fireSetChanged(final String msg) {
            // Observable notifies no observers unless setChanged is called first; notifyObservers
            // then clears the flag again.
            this.setChanged();
            this.notifyObservers(msg);
        }

        public void fireSetChanged() {
            this.setChanged();
            this.notifyObservers();
        }

        public void fireCleared(final String msg) {
            this.setChanged();
            this.notifyObservers(OBSERVABLE_DUMMY_CLEARED_MSG + msg);
        }
    }
}
