/*
 * Connects the zoom-match tweak to a rig's processing parameters. ZoomMatchValue pairs each named
 * end (Range, Wide, Tele) with a left and a right parameter key, each built by joining a
 * lens-group key with a lens-match field, and offers case-insensitive lookups by name. sendValue
 * and getValue apply only one test to their key: a key containing "MAX" addresses the maximum end
 * of lens 2, and any other key addresses the minimum end. Without a rig connection, writes are
 * dropped and reads return 0.
 */
package tsx.calibrationTweaker.data.connection;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.StringKey;

import tsx.calibrationTweaker.data.utils.Utils;

public class ZoomMatchInfo extends ConnectionInfo {

    public static enum ZoomMatchValue {

        /**
         * Each constant takes its left key first, then its right key.
         */
        Range(Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_RANGEMIN),
              Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_RANGEMAX)),
        Wide(Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMINL),
             Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMINR)),
        Tele(Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMAXL),
             Spc7000Config.LENS_GROUP_ZOOM.concat(Spc7000Config.LENSMATCH_ENDPMAXR));

        private final StringKey lKey;
        private final StringKey rKey;

        private ZoomMatchValue(StringKey lKey, StringKey rKey) {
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
         * Matching ignores case, so "tele" and "TELE" both give Tele; an unknown or null name
         * returns null.
         */
        public static ZoomMatchValue getZoomMatchValueByName(String name) {
            for (ZoomMatchValue val : ZoomMatchValue.values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val;
                }
            }

            return null;
        }

        /**
         * Uses the same case-insensitive lookup as getZoomMatchValueByName, but returns the left
         * key, or null if no name matches.
         */
        public static StringKey getLeftKeyByZoomMatchValueName(String name) {
            for (ZoomMatchValue val : ZoomMatchValue.values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val.lKey;
                }
            }

            return null;
        }

        /**
         * Mirrors the left-key lookup for the right key, and also returns null if no name matches.
         */
        public static StringKey getRightKeyByZoomMatchValueName(String name) {
            for (ZoomMatchValue val : ZoomMatchValue.values()) {
                if (val.name().equalsIgnoreCase(name)) {
                    return val.rKey;
                }
            }

            return null;
        }
    }

    public ZoomMatchInfo() {
        super(Utils.TweakType.ZoomMatch);
    }

    public ZoomMatchInfo(RigConnectionInfoCollection rigInfo) {
        super(Utils.TweakType.ZoomMatch, rigInfo);
    }

    @Override
    public void sendValue(String key, int value) {
        // The contains test is case-sensitive, so only a key whose text holds upper-case "MAX"
        // reaches the maximum end; every other key writes the minimum end.
        if (rigInfo != null) {
            // lens index 2 is the zoom lens
            rigInfo.getProcParams().setLensMatch(
                2, key.contains("MAX"), value);
        }
    }

    @Override
    public int getValue(String key) {
        // Reads use the same key test as sendValue, so a value written under one key reads back
        // under any key that matches it on "MAX".
        if (rigInfo != null) {
            return rigInfo.getProcParams().getLensMatch(
                2, key.contains("MAX"));
        }

        return 0;
    }
}
