/*
 * Decodes a ';'-separated list of per-feature license states into the severity, code and messages
 * of the Message interface. The position of each segment selects the feature: decode fills the
 * fixed states array in LicenseFeatureEnum order, then scans it. Any Error entry makes the result
 * an error, and Normal entries below minRemainingHours make it a warning. The results persist in
 * fields until the next decode call.
 */
package com.j3d.comm.betty.extra;

import com.j3d.generics.message.Message;

/**
 * Betty license decoder
 * We keep states so that the license context can be inspected.
 * getMessage returns the worst message including all features
 */
public class LicenseStatus implements Message, ExtraDecoder {

    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_LICENSE;
    }

    // licensed features and their bit
    public enum LicenseFeatureEnum {
        /**
         * Declaration order matters: decode maps segment i to the constant at index i of values(),
         * and its warning and error bits use that index, which matches bit() for the constants as
         * declared.
         */
        TPG(0), CCO(1), C_SCOPES(2), G_SCOPES(3), MUX(4), FRAMEGRABBER(5),
        AUTO_ALIGNMENT(6), RIG_CONTROL(7), AUTO_CAM(8), DEMO_MODE(9);

        private final int bit;
        LicenseFeatureEnum(int bit) { this.bit = bit; }
        public int bit() { return this.bit; }
    }

    public enum LicenseStateEnum {
        Expired, Invalid, Error, Infinite, Normal, Unknown;
    }

    public static final class LicenseFeatureState {

        LicenseStateEnum state;
        int remainingHours;

        public static final String EXPIRED = "exp";
        public static final String INFINITE = "inf";
        public static final String ERROR = "err";
        public static final String INVALID = "inv";

        public LicenseFeatureState() {
            setUnknown();
        }

        public void setUnknown() {
            this.state = LicenseStateEnum.Unknown;
            remainingHours = 0;
        }

        /**
         * Keywords are matched ignoring case, so EXP or Inf also work. Any other text is read as
         * remaining hours, and text that is neither a keyword nor a number becomes Unknown.
         */
        public void fromString(String stringstate) {
            if(EXPIRED.equalsIgnoreCase(stringstate)) {
                this.state = LicenseStateEnum.Expired;
            } else if(INFINITE.equalsIgnoreCase(stringstate)) {
                state = LicenseStateEnum.Infinite;
            } else if(ERROR.equalsIgnoreCase(stringstate)) {
                state = LicenseStateEnum.Error;
            } else if(INVALID.equalsIgnoreCase(stringstate)) {
                state = LicenseStateEnum.Invalid;
            } else try {
                remainingHours = Integer.parseInt(stringstate);
                state = LicenseStateEnum.Normal;
            } catch (NumberFormatException nfe) {
                state = LicenseStateEnum.Unknown;
            }
        }
    }

    /**
     * One entry per feature, created in the constructor and reused across decode calls instead of
     * being replaced.
     */
    private LicenseFeatureState[] states
            = new LicenseFeatureState[LicenseFeatureEnum.values().length];

    private static final int DEFAULT_MIN_REMAINING_HOURS = 240;
    private int minRemainingHours = DEFAULT_MIN_REMAINING_HOURS;

    public int getMinRemainingHours() {
        return minRemainingHours;
    }

    public void setMinRemainingHours(int minRemainingHours) {
        this.minRemainingHours = minRemainingHours;
    }

    public LicenseStatus() {
        for(int i = 0; i < states.length; i++) {
            states[i] = new LicenseFeatureState();
        }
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
        // A null extra returns at once and keeps the previous states, severity and messages.
        if(extra == null) {return;}
        // String.split drops trailing empty segments, so 'inf;;' counts as one segment and every
        // later feature is set Unknown. Segments beyond the feature count are ignored.
        String[] extras = extra.split(";");
        int extralic = extras.length;
        int stateslic = states.length;
        for(int i = 0; i < stateslic; i++) {
            if(i < extralic) {
                states[i].fromString(extras[i]);
            } else {
                states[i].setUnknown();
            }
        }
        boolean error = false;
        int errpos = 0;
        boolean warning = false;
        int warnpos = 0;
        String warnString = "";
        int minHours = minRemainingHours;
        String minString = "";
        for(int i = 0; i < stateslic; i++) {
            switch (states[i].state) {
                // Error takes precedence: once any feature reports err, the result is an error
                // even if other features would warn.
                case Error:
                    error = true;
                    errpos |= 1 << i;
                    break;
                case Normal:
                    // Infinite, Expired, Invalid and Unknown features never warn; only Normal ones
                    // below the threshold do.
                    if(states[i].remainingHours < minRemainingHours) {
                        int hours = states[i].remainingHours;
                        int days = states[i].remainingHours / 24;
                        // Hours above 24 show as whole days, so 100 hours shows as 4 days, while
                        // exactly 24 shows as 24 hours.
                        String timeString = (hours > 24 ? days + " days" : hours + " hours");
                        warning = true;
                        warnpos |= 1 << i;
                        warnString += "  " + LicenseFeatureEnum.values()[i].name() + " (" + timeString + ")<br>";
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
        // Example: 'inf;120;err' gives TPG Infinite, CCO Normal at 120 hours and C_SCOPES Error.
        // error is then set with errpos 4, and the code is Error.code() ORed with 4.
        if(error) {
            severity = SeverityEnum.Error;
            code = severity.code() | errpos;
            message = "License Clock Error";
            detailedMessage = "<html><body><b>License Clock Error</b><br>"
                    + "Advanced Feature Packs not available";
        } else if(warning) {
            severity = SeverityEnum.Warning;
            code = severity.code() | warnpos;
            // The headline uses the shortest remaining time, because minString is only replaced
            // when a feature has fewer hours than the current minimum.
            message = "License expiring in " + minString;
            detailedMessage = "<html><body><b>" + message + "</b><br>"
                    + "The following advanced feature packages are about to expire<br><br>" + warnString + "<br>"
                    + "Go to the Web Interface to request new license key";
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
