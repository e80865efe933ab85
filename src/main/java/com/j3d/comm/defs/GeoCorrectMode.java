package com.j3d.comm.defs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Modes are recognised from an "extra" string such as "M:mod;S:none". Despite its name, the regex
 * field is a plain substring tested with contains(), not a pattern.
 */
public enum GeoCorrectMode {
    Default("M:ana;S:none", false, "Geometry Analysis"),
    Analysis("M:ana;", false, "Geometry Analysis"),
    ManualCorrect("M:mod;S:none", true, "Geometry Correction (Manual)"),
    AutoCorrect("M:mod;", true, "Geometry Correction"),
    /**
     * Its regex is empty, so getModeFromExtraString never returns it. It reuses the Analysis
     * description.
     */
    AnalysisVirtual("", false, Analysis.description);

    private static final Object lock = new Object();

    public final String description;

    private final boolean corrector;
    private final String regex; // mode definition
    private static final String PartnerIP = "S:(.*);F";
    private static final String  PartnerNone = "S:none;";
    private static final String Flags = "F:(.*);";

    GeoCorrectMode(String regex, boolean corrector, String description) {
        this.regex=regex;
        this.corrector=corrector;
        this.description=description;
    }

    public boolean isCorrector() {
        return corrector;
    }

    /**
     * Get the geo correction flags from extra string
     * Example: "S:none;F:0D;" returns "0D"
     * Without a flags entry the extra string is returned unchanged.
     */
    public static String getFlagsFromExtraString(String extra){
        // All three parsers share one static lock, so calls from different threads run one at a
        // time.
        synchronized (lock) {
            // assume nothing
            if (extra == null) {
                return "";
            }
            // The pattern is compiled on every call. Group 1 is greedy up to the last ';', so
            // "F:0D;X:1;" yields "0D;X:1".
            Matcher ipMatcher = Pattern.compile(Flags).matcher(extra);

            String result = extra;
            if (ipMatcher.find() && ipMatcher.groupCount()>=1){
                result = ipMatcher.group(1);
            }
            return result;
        }
    }

    /**
     * Get the geo correction partner IPv4 from extra string.
     * Example: "S:none;F:0D;" returns ""
     * Example: "S:;F:0D;" returns ""
     * Without a partner entry followed by flags the extra string is returned unchanged.
     */
    public static String getIpFromExtraString(String extra){
        synchronized (lock) {
            // assume nothing
            if (extra == null || extra.isEmpty() || extra.contains(GeoCorrectMode.PartnerNone)) {
                return "";
            }
            // This only matches when "S:" is followed somewhere later by ";F". A partner entry
            // with no following flags falls through to the unchanged input.
            Matcher ipMatcher = Pattern.compile(PartnerIP).matcher(extra);

            String result = extra;
            if (ipMatcher.find() && ipMatcher.groupCount() >= 1) {
                result = ipMatcher.group(1);
            }
            return result;
        }
    }

    /**
     * Get the geo correction mode from extra string
     * Example: "M:mod;S:none" returns ManualCorrect
     * Example: "M:mod;F:0D;S:10.0.1.42;" returns AutoCorrect
     * Example: malformed does not contain (mod | ana) returns null
     */
    public static GeoCorrectMode getModeFromExtraString(String extra) {
        synchronized (lock) {

            if (extra == null || extra.isEmpty()) {
                // assume default
                return GeoCorrectMode.Default;
            }
            // Order matters here. Default's "M:ana;S:none" contains Analysis's "M:ana;", and
            // ManualCorrect's string contains AutoCorrect's, so each longer form must be tested
            // first.
            if (extra.contains(GeoCorrectMode.Default.regex)) {
                return GeoCorrectMode.Default;
            }
            if (extra.contains(GeoCorrectMode.Analysis.regex)) {
                return GeoCorrectMode.Analysis;
            }
            if (extra.contains(GeoCorrectMode.ManualCorrect.regex)) {
                return GeoCorrectMode.ManualCorrect;
            }
            if (extra.contains(GeoCorrectMode.AutoCorrect.regex)) {
                return GeoCorrectMode.AutoCorrect;
            }
            return null;
        }
    }
}
