package com.j3d.comm.betty.browser;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadBetty;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Betty unit descriptor.
 * General frame for a Betty unit.
 *
 */
public abstract class BettyUnitDescriptor extends UnitDescriptor {

    /**
     * Identification for unit
     */
    protected final String humanReadableIdentifier;
    /**
     * Key in extra data to device containing CRC and version for this unit
     */
    protected final String bettyExtraVersionKey;
    /**
     * Device the unit belongs to
     */
    protected final BettyDeviceDescriptor bettyDevice;
    /**
     * Firmware type this unit accepts; also fixes the expected file format and whether the version
     * is shown as a date.
     */
    protected final FirmwareTypeEnum firmwareType;

    /**
     * Standard constructor.
     *
     * @param logger Logger for logging purposes
     * @param bettyDevice Device, to which this unit belongs
     * @param humanReadableName Unit identification
     * @param bettyExtraVersionKey Key in extra data to device containing CRC and version for this unit
     * @param firmwareType Type of firmware identifying the unit
     */
    public BettyUnitDescriptor(TextLogger logger, BettyDeviceDescriptor bettyDevice, String humanReadableName, String bettyExtraVersionKey, FirmwareTypeEnum firmwareType) {
        super(logger);
        this.bettyExtraVersionKey = bettyExtraVersionKey;
        this.bettyDevice = bettyDevice;
        this.humanReadableIdentifier = humanReadableName;
        this.firmwareType = firmwareType;
    }

    public FirmwareTypeEnum getFirmwareType() {
        return firmwareType;
    }

    @Override
    public String toString() {
        return bettyDevice.toString() + " " + humanReadableIdentifier;
    }

    public String getHumanReadableIdentifier() {
        return humanReadableIdentifier;
    }

    public BettyDeviceDescriptor getBettyDevice() {
        return bettyDevice;
    }

    @Override
    public DeviceDescriptor getDevice() {
        return bettyDevice;
    }

    /**
     * True only when the device's "sysflags" extra contains the substring "reboot"; a missing
     * extra counts as no reboot.
     */
    public boolean getBettyExtraSysFlagReboot() {
        //get system flag
        final String val = bettyDevice.getBettyExtra("sysflags");
        if (val == null) {
            //no data for system flags: means false
            return false;
        }
        if (val.contains("reboot")) {
            //yes reboot needed
            return true;
        }
        return false;
    }

    /**
     * Checks if given firmware type is supported by this device
     * @param type Firmware type to be checked
     * @return True if supported, false otherwise
     */
    protected boolean isFirmwareTypeSupported(FirmwareTypeEnum type) {
        //usually, only a particular firmware type is supported by the unit.
        //anyway, override if more is to be supported
        //if supported, we allow it.
        return true;
    }

    @Override
    public FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor firmwareFileDescriptor, boolean showGhosts, boolean ignoreFlavour) {
        // The type check dereferences the descriptor before the null check below, so a null
        // descriptor throws here instead of returning null.
        if (firmwareFileDescriptor.getType() != this.firmwareType) {
            return null;
        }
        // Passes the unit's own type, not the file's, so overrides see the same value whatever
        // file is offered.
        if (!isFirmwareTypeSupported(firmwareType)) {
            return null;
        }
        FirmwareJobsForUnit ns = null;

        // Read once here for the display fallback, but the branch below reads the extra again and
        // may see a newer value.
        String deviceVersionString = this.getVersionString();
        Integer crc = this.getBettyExtraCrc();


        if (firmwareFileDescriptor == null) {
            return ns;
        }

        // With no version extra the state is unknown, so it is reported as Different with a
        // warning and the device version shown as "---".
        if (this.getVersionString() == null) {
            ns = new FirmwareJobsForUnit(this, firmwareFileDescriptor, FirmwareStateEnum.Different, firmwareFileDescriptor.getVersion(), deviceVersionString == null ? "---" : deviceVersionString, getBettyExtraSysFlagReboot());
            ns.getMessage().setMessage(Message.SeverityEnum.Warning,
                    FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT,
                    "FIRMWARE-CHECK: Firmware state unknown! " + ns.getFirmwareFileDescriptor().getType() + " - " + this.getDevice().toString());
            return ns;
        } else {
            // Only the part after the first ':' is compared; the CRC prefix is checked separately
            // below.
            FirmwareStateEnum state = compareVersionString(getBettyExtraVersion(false),
                    firmwareFileDescriptor.getVersion());
            if (state == FirmwareStateEnum.UpToDate) {
                // A matching version is demoted to Different when the device reports a CRC that
                // differs from the file; no CRC means the version alone decides.
                if ((null != crc) && (!crc.equals(firmwareFileDescriptor.getCrc()))) {
                    //crc set but not the same -> treat as different
                    state = FirmwareStateEnum.Different;
                }
            }
            if (state == FirmwareStateEnum.UpToDate) {
                ns = new FirmwareJobsForUnit(this, firmwareFileDescriptor, FirmwareStateEnum.UpToDate, firmwareFileDescriptor.getVersion(), getBettyExtraVersion(true), getBettyExtraSysFlagReboot());
                ns.getMessage().setMessage(Message.SeverityEnum.Info,
                        FirmwareDefinition.FW_INFO_FIRMWARE_UP_TO_DATE,
                        "FIRMWARE-CHECK: Firmware seems to be up to date: " + ns.getFirmwareFileDescriptor().getType() + " - " + this.getDevice().toString());
            } else {
                String message;
                Message.SeverityEnum level;
                switch (state) {
                    case Downgradable:
                        message = "FIRMWARE-CHECK: Device Firmware is newer. ";
                        level = Message.SeverityEnum.Info;
                        break;
                    case Upgradable:
                        message = "FIRMWARE-CHECK: Device Firmware is older. ";
                        level = Message.SeverityEnum.Info;
                        break;
                    // Any other state from the comparison, including an unexpected one, is
                    // normalised to Different with a warning.
                    default:
                        state = FirmwareStateEnum.Different;
                        level = Message.SeverityEnum.Warning;
                        message = "FIRMWARE-CHECK: Firmware is has different CRC (or CRC unchecked)! ";
                        break;
                }
                ns = new FirmwareJobsForUnit(this, firmwareFileDescriptor, state, firmwareFileDescriptor.getVersion(), getBettyExtraVersion(true), getBettyExtraSysFlagReboot());
                // Upgradable and Downgradable also carry the "firmware different" code, only at
                // Info level.
                ns.getMessage().setMessage(level,
                        FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT,
                        message + ns.getFirmwareFileDescriptor().getType() + " - " + this.getDevice().toString());
            }
        }

        return ns;
    }

    @Override
    public boolean isFirmwareFileFormatOk(int format) {
        // A file format is accepted only if it equals the format bound to this unit's firmware
        // type.
        return (format == firmwareType.firmwareFormat);
    }

    @Override
    public FirmwareUploadToUnit getFirmwareUploadToUnit(TextLogger logger, FirmwareUpdateProcessDisplayer displayer) {
        return new FirmwareUploadBetty(logger, this);
    }

    /**
     * pattern for date string extraction
     */
    private static final Pattern datePattern = Pattern.compile("(\\d\\d)\\.(\\d\\d)\\.(\\d\\d\\d\\d)");

    /**
     * Compares two version strings and outputs state of versions
     *
     * @param deviceVersion Version currently on device
     * @param fileVersion Version from a firmware file
     * @return Relationship between given versions
     */
    private FirmwareStateEnum compareVersionString(String deviceVersion, String fileVersion) {
        // An exact match wins before any parsing, so identical strings count as UpToDate even if
        // neither is a valid version.
        if (deviceVersion.equals(fileVersion)) {
            return (FirmwareStateEnum.UpToDate);
        }

        //preform basic Version transformation against DD-MM-YYYY and #.#.#
        //compare versions
        deviceVersion = deviceVersion.replaceAll("\\r", "");
        deviceVersion = deviceVersion.replaceAll("\\n", "");
        // Semantic versions are tried first; date parsing is the fallback when either side is not
        // a valid M3Version.
        final M3Version deviceM3 = new M3Version(deviceVersion);
        final M3Version fileM3 = new M3Version(fileVersion);
        if (deviceM3.isValid() && fileM3.isValid()) {
            if (deviceM3.isNewerThan(fileM3)) {
                return (FirmwareStateEnum.Downgradable);
            } else if (deviceM3.isOlderThan(fileM3)) {
                return (FirmwareStateEnum.Upgradable);
            } else {
                return (FirmwareStateEnum.UpToDate);
            }
        }

        //get the newest date in the version
        String newestVersion = getNewestDate(deviceVersion);
        System.err.println("dev: " + deviceVersion + " file: " + fileVersion + " new: " + newestVersion);
        // matches() needs the whole string to be DD.MM.YYYY, so "UNKNOWN" or a date with a time
        // left gives Different.
        Matcher deviceMatch = datePattern.matcher(newestVersion);
        Matcher fileMatch = datePattern.matcher(fileVersion);

        if (deviceMatch.matches() && fileMatch.matches()) {
            //compare year, month and day, lexical comparison
            int yearComp = deviceMatch.group(3).compareTo(fileMatch.group(3));
            int monthComp = deviceMatch.group(2).compareTo(fileMatch.group(2));
            int dayComp = deviceMatch.group(1).compareTo(fileMatch.group(1));

            if (yearComp > 0) {
                return (FirmwareStateEnum.Downgradable);
            } else if (yearComp < 0) {
                return (FirmwareStateEnum.Upgradable);
            } else if (monthComp > 0) {
                return (FirmwareStateEnum.Downgradable);
            } else if (monthComp < 0) {
                return (FirmwareStateEnum.Upgradable);
            } else if (dayComp > 0) {
                return (FirmwareStateEnum.Downgradable);
            } else if (dayComp < 0) {
                return (FirmwareStateEnum.Upgradable);
            }

            //if none of these exits, then both versions are date-versions with
            //the same date - which is up to date
            return (FirmwareStateEnum.UpToDate);
        } else {
            return (FirmwareStateEnum.Different);
        }
    }

    /**
     * cleans common errors in version strings
     *
     * @param version version string from device extra
     * @return cleaned version string
     */
    private static String cleanupVersion(String version) {
        if (version == null) {
            return null;
        }
        // Removes all CR/LF anywhere, then outer whitespace, so "1A2B:1.0\r\n" becomes "1A2B:1.0".
        return version.replace("\r", "").replace("\n", "").trim();
    }

    /**
     * Null when the device has no extra for this unit's key.
     */
    public String getVersionString() {
        return cleanupVersion(this.bettyDevice.getBettyExtra(this.bettyExtraVersionKey));
    }

    /**
     * Extracts CRC from device extra.
     * @return CRC or null if signalized as non-existent or error checking
     */
    private Integer getBettyExtraCrc() {
        final String extradata = getVersionString();
        if (extradata == null) {
            return (null);
        }
        Integer result = null;
        // The CRC is the text before the first ':'; without a ':' no CRC is reported.
        final int end = extradata.indexOf(":");
        if (end < 0) {
            return (result);
        }
        final String crc = extradata.substring(0, end);
        try {
            // Long.decode accepts "0x"/"#" hex, leading-zero octal or decimal; going through long
            // lets values up to 0xFFFFFFFF fit, wrapping into negative ints.
            result = Long.decode(crc).intValue();
        } catch (NumberFormatException ex) {
            logger.addText("[getBettyExtraCrc] - Could not extract CRC from: " + extradata + "! -> " + ex.getMessage());
        }
        return result;
    }

    /**
     *
     * @param forDisplay true to format the version for display
     * @return version string
     */
    public String getBettyExtraVersion(boolean forDisplay) {
        final String extradata = getVersionString();
        if (extradata == null) {
            return "";
        }
        // With no ':' indexOf gives -1, so begin is 0 and the whole string is the version.
        final int begin = extradata.indexOf(":") + 1;
        String result = extradata.substring(begin);
        if (firmwareType == FirmwareTypeEnum.SIP_2x00_FPGA
                || firmwareType == FirmwareTypeEnum.SIP_2x00_FPGA_GEO) {
            //if this is one of the types with date/time as a version:
            if (forDisplay) {
                // Date-type versions are shown as their newest date only, e.g.
                // "01.02.2020-10:00;03.04.2021-09:30" shows "03.04.2021".
                result = getNewestDate(result);
            }
        } else {
            //non-date-version
            if (forDisplay) {
                //if string that is not empty -> only if we show it
                if (!result.isEmpty()) {
                    // Display form always starts with a lowercase 'v': "V1.2" and "1.2" both
                    // become "v1.2"; an empty version stays empty.
                    if ('V' == result.charAt(0)) {
                        //chantge to lower case
                        result = 'v' + result.substring(1);
                    } else if ('v' != result.charAt(0)) {
                        result = 'v' + result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * finds newest date
     *
     * @param dates string containing dates
     * @return newest date in given string
     */
    public static String getNewestDate(String dates) {
        String version = getNewestDateTime(dates);

        // Cuts at the last '-', dropping the time part; "UNKNOWN" has no '-' and is returned
        // unchanged.
        final int cutIdx = version.lastIndexOf("-");
        if (cutIdx > 0) {
            version = version.substring(0, cutIdx);
        }
        return version;
    }

    /**
     * finds newest date/time
     *
     * @param dates string containing dates
     * @return newest date/time in given string
     */
    public static String getNewestDateTime(String dates) {
        // "hh" is the 1-12 hour field, so 12:xx parses as just after midnight and may order times
        // on the same date wrongly.
        return (getNewestDateTime(dates, ";", new SimpleDateFormat("dd.MM.yyyy-hh:mm")));
    }

    /**
     * finds newest date/time
     *
     * @param dates string containing dates
     * @param delimiter delimiter for single version strings
     * @param dateFormat format of dates (dot-compatible)
     * @return newest date/time in given string
     */
    private static String getNewestDateTime(final String dates, final String delimiter, SimpleDateFormat dateFormat) {
        //find the right result.
        //gather all of the dates
        String result = "UNKNOWN";
        // The epoch is the "nothing found" marker; a date exactly at the epoch is treated as no
        // result.
        Date res = new Date(0);
        String parts[] = dates.split(delimiter);
        //loop dates
        for (String part : parts) {
            //try to parse date
            try {
                // parse() accepts a leading match and ignores trailing text; a part that fails
                // makes the whole result "UNKNOWN", even if others parsed.
                final Date cur = dateFormat.parse(part);
                //parse - compare dates
                if (cur.after(res)) {
                    res = cur;
                }
            } catch (ParseException ex) {
                return (result);
            }
        }

        //if one of the dates was newest -> prepare result
        if (!res.equals(new Date(0))) {
            // Reformats with the same pattern, so the output is normalised, e.g. "1.2.2020-9:05"
            // becomes "01.02.2020-09:05".
            result = dateFormat.format(res);
        }
        return (result);
    }

    @Override
    public String getPrettyString(boolean showContext) {
        final StringBuilder sb = new StringBuilder();
        // Device name prefix is optional; without context only the unit name is returned.
        if (showContext) {
            sb.append(this.bettyDevice.toString());
            sb.append(" ");
        }
        sb.append(this.humanReadableIdentifier);
        return (sb.toString());
    }
}
