/*
 * Redirects parameter access to lens match function 1 and defines an enum pairing each iris match
 * setting with a left and a right parameter key.
 */
package tsx.calibrationTweaker.data.connection;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.StringKey;

import tsx.calibrationTweaker.data.utils.Utils;

public class IrisMatchInfo extends ConnectionInfo {

    /**
     * Each constant holds a left and a right key, each built by concatenating a lens group key
     * with a lens match key from Spc7000Config.
     */
    public enum IrisMatchValue {
        Range(Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_RANGEMIN), Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_RANGEMAX)),
        Open(Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMINL), Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMINR)),
        Closed(Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMAXL), Spc7000Config.LENS_GROUP_IRIS.concat(Spc7000Config.LENSMATCH_ENDPMAXR));


        private final StringKey lKey;
        private final StringKey rKey;

        IrisMatchValue(StringKey lKey, StringKey rKey) {
            this.lKey = lKey;
            this.rKey = rKey;
        }

        public StringKey getLeftKey() {
            return lKey;
        }

        public StringKey getRightKey() {
            return rKey;
        }

        /**
         * Matches constant names ignoring case, e.g. "open" returns Open; an unknown name or null
         * returns null.
         */
        public static IrisMatchValue getIrisMatchValueByName(String name) {
            for (IrisMatchValue val : values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val;
                }
            }
            return null;
        }

        /**
         * Same case-insensitive lookup as above, returning the left key, or null when no constant
         * matches.
         */
        public static StringKey getLeftKeyByIrisMatchValueName(String name) {
            for (IrisMatchValue val : values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val.lKey;
                }
            }
            return null;
        }

        /**
         * Same case-insensitive lookup, returning the right key, or null when no constant matches.
         */
        public static StringKey getRightKeyByIrisMatchValueName(String name) {
            for (IrisMatchValue val : values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val.rKey;
                }
            }
            return null;
        }
    }


    public IrisMatchInfo() {
        super(Utils.TweakType.IrisMatch);
    }

    public IrisMatchInfo(RigConnectionInfoCollection rigInfo) {
        super(Utils.TweakType.IrisMatch, rigInfo);
    }

    /**
     * As in the focus variant, only whether the key contains uppercase "MAX" reaches setLensMatch;
     * the key text is otherwise unused.
     */
    @Override
    public void sendValue(String key, int value) {
        if (rigInfo != null) {
            // lens match function 1 is iris
            rigInfo.getProcParams().setLensMatch(1, key.contains("MAX"), value);
        }
    }

    @Override
    public int getValue(String key) {
        if (rigInfo != null) {
            return rigInfo.getProcParams().getLensMatch(1, key.contains("MAX"));
        }
        return 0;
    }

}
