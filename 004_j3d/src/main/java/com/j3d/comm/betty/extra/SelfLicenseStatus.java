/*
 * Decodes a ';'-separated list of per-package license entries into the severity, code and messages
 * of the Message interface. decode splits the extra and builds one LicensePackageState per segment
 * into the shared states list. It then scans that list for ACTIVE packages whose remaining hours
 * fall below minRemainingHours. The result fields keep the values from the last decode call until
 * the next one, and the getters only read them. A change made with setMinRemainingHours takes
 * effect on the next decode.
 */
package com.j3d.comm.betty.extra;

import com.j3d.generics.message.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * Betty license status decoder
 *
 * license string is a list of package states, divided by ";"
 * info is <packageId>:<state>:<remaining days>:<remaining hours>
 *
 * packages names are IntelleMatch, IntelleMatte, SelteVan, IntelleCal
 * states are Active, Pending, Expired, Invalid, Future, Deactivated
 *
 */
public class SelfLicenseStatus implements Message, ExtraDecoder {

    @Override
    public String getExtraName() {
        // Unlike LicenseStatus, this decoder does not take its key from BettyExtras.
        return "selflic";
    }

    // license packages
    public enum LicensePackageEnum {
        UNKNOWN(-1, "Unknown"),
        INTELLEMATCH(0, "IntelleMatch"),
        SELTEVAN(1, "SelteVan"),
        INTELLECAL(2, "IntelleCal"),
        INTELLEMATTE(3, "IntelleMatte");

        private final int val;
        private final String fullname;
        LicensePackageEnum(int val, String fullname) {
            this.val = val;
            this.fullname = fullname;
        }
        public int val() { return val; }
        public String fullname() { return fullname; }
        /**
         * Linear lookup by numeric id; any id without a constant, such as 7, maps to UNKNOWN
         * instead of throwing.
         */
        static public LicensePackageEnum fromInt(int val) {
            for(LicensePackageEnum pkg : values()) {
                if(pkg.val == val) {return pkg;}
            }
            return UNKNOWN;
        }
    }

    public enum LicenseStateEnum {
        UNKNOWN(-1), INVALID(0), DEACTIVATED(1), EXPIRED(2), FUTURE(3), PENDING(4), ACTIVE(5);

        private final int val;
        LicenseStateEnum(int val) { this.val = val; }
        public int val() { return val; }

        static public LicenseStateEnum fromInt(int val) {
            for(LicenseStateEnum state : values()) {
                if(state.val == val) {return state;}
            }
            return UNKNOWN;
        }
    }

    /**
     * One decoded segment; remainingHours merges the days and hours fields into a single count
     * that decode compares with minRemainingHours.
     */
    public static final class LicensePackageState {

        LicensePackageEnum pkg;
        LicenseStateEnum state;
        int remainingHours;

        public LicensePackageState() {
            setUnknown();
        }

        /**
         * Starts from the unknown state, so a segment that fails to parse is left with an UNKNOWN
         * package, an UNKNOWN state and 0 hours.
         */
        public LicensePackageState(String stringstate) {
            this();
            fromString(stringstate);
        }

        public void setUnknown() {
            pkg = LicensePackageEnum.UNKNOWN;
            state = LicenseStateEnum.UNKNOWN;
            remainingHours = 0;
        }

        public void fromString(String stringstate) {
            try {
                // Expects four ':'-separated fields, and Integer.decode also accepts signed and
                // 0x-prefixed numbers. A segment with fewer fields throws
                // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException;
                // both end in the catch below.
                String[] info = stringstate.split(":");
                final LicensePackageEnum pkg_id = LicensePackageEnum.fromInt(Integer.decode(info[0]));
                final LicenseStateEnum pkg_state = LicenseStateEnum.fromInt(Integer.decode(info[1]));
                final int days = Integer.decode(info[2]);
                final int hours = Integer.decode(info[3]);
                // if all decode steps succeed at this point, put this into object
                pkg = pkg_id;
                state = pkg_state;
                // Example: the segment 0:5:3:4 gives INTELLEMATCH, ACTIVE and 24 * 3 + 4 = 76
                // hours.
                remainingHours = 24 * days + hours;
            } catch (Throwable t) {
                System.err.println("Error decoding " + stringstate);
                // todo: log
            }
        }
    }

    private final List<LicensePackageState> states = new LinkedList<>();

    /**
     * 240 hours is ten days. An ACTIVE package with fewer remaining hours than minRemainingHours
     * raises a warning.
     */
    private static final int DEFAULT_MIN_REMAINING_HOURS = 240;
    private int minRemainingHours = DEFAULT_MIN_REMAINING_HOURS;

    public int getMinRemainingHours() {
        return minRemainingHours;
    }

    public void setMinRemainingHours(int minRemainingHours) {
        this.minRemainingHours = minRemainingHours;
    }

    public SelfLicenseStatus() {
        severity = SeverityEnum.None;
        code = SeverityEnum.None.code();
        message = null;
        detailedMessage = null;
    }

    // Message interface ----------------------

    private SeverityEnum severity;
    private int code;
    private String message;
    private String detailedMessage;

    @Override
    public void decode(String extra) {
        // An empty or null extra clears the result to no message but leaves the previously decoded
        // states list as it was.
        if(extra == null || extra.isEmpty()) {
            severity = SeverityEnum.None;
            code = severity.code();
            message = null;
            detailedMessage = null;
            return;
        }
        String[] extras = extra.split(";");
        // Cleared first so that each decode reflects only the current extra. Every segment yields
        // an entry, even one that failed to parse.
        states.clear();
        for(String pkg_extra : extras) {
            states.add(new LicensePackageState(pkg_extra));
        }
        boolean error = false;
        int errpos = 0;
        boolean warning = false;
        int warnpos = 0;
        String warnString = "";
        // minHours starts at the threshold, and only packages below the threshold reach the
        // comparison, so the first warning always sets minString.
        int minHours = minRemainingHours;
        String minString = "";
        for(LicensePackageState state : states) {
            // Only ACTIVE packages are checked; PENDING, EXPIRED, FUTURE and the other states
            // never raise a warning here.
            switch (state.state) {
                case ACTIVE:
                    if(state.remainingHours < minRemainingHours) {
                        int hours = state.remainingHours;
                        int days = state.remainingHours / 24;
                        final int id = state.pkg.val;
                        // Above 24 hours the time is shown in whole days by integer division,
                        // otherwise in hours: 76 hours shows as 3 days and 20 hours as 20 hours.
                        String timeString = (hours > 24 ? days + " days" : hours + " hours");
                        warning = true;
                        // Each warned package sets the bit given by its numeric id, so IntelleCal
                        // sets bit 2 (value 4). These bits are ORed into the warning code.
                        warnpos |= 1 << id;
                        warnString += "  " + state.pkg.fullname() + " (" + timeString + ")<br>";
                        if(hours < minHours) {
                            minHours = hours;
                            minString = timeString;
                        }
                    }
                    break;
                default: //none
                    break;
            }
        }
        if(error) {
            severity = SeverityEnum.Error;
            code = severity.code() | errpos;
            message = "License Clock Error";
            detailedMessage = "<html><body><b>License Clock Error</b><br>"
                    + "Advanced Feature Packs not available";
        } else if(warning) {
            severity = SeverityEnum.Warning;
            code = severity.code() | warnpos;
            // The headline names the shortest remaining time among all warned packages, while the
            // detail lists each of them on its own line.
            message = "Activation expiring in " + minString;
            detailedMessage = "<html><body><b>" + message + "</b><br>"
                    + "The following advanced feature packages are about to expire<br><br>" + warnString + "<br>"
                    + "Go to the Web Interface to request new activation key";
        } else {
            severity = SeverityEnum.None;
            code = severity.code();
            message = null;
            detailedMessage = null;
        }
    }

    @Override public int getCode() {return code;}
    @Override public String getDetailedMessage() {return detailedMessage;}
    @Override public String getMessage() {return message;}
    @Override public SeverityEnum getSeverity() {return severity;}
}
