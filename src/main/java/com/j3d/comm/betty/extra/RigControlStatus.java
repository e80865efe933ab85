/*
 * Parses the rig control status extra, which is a mode word optionally followed by a chain state,
 * a rig state and a hex block, and turns it into a validity flag and a severity with messages.
 * decode matches the text against rccPattern and maps each group to its enum. It then copies the
 * hex bytes into the Spc7000ProcStatus field map. Finally it picks a message from the mode, chain
 * and rig states and from the MRCU and voltage fields of that status. The status object is created
 * once, updated in place by each decode, and exposed to callers through getStatus.
 */
package com.j3d.comm.betty.extra;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcStatus;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Betty rig control status decoder
 */
public class RigControlStatus implements Message, ExtraDecoder {

    /**
     * Reused for every decode. Only the byte range from DEMUX_ERRORS through VOLTAGE_STATUS is
     * written, so bytes outside it keep their earlier values.
     */
    private Spc7000ProcStatus status;
    private RigControlModeEnum mode;
    private RigControlChainStateEnum chainstate;
    private RigControlRigStateEnum rigstate;
    /**
     * Set by decode: true when the text matched a known mode. For 7k mode the chain state must
     * also be known, and a rig chain additionally needs a known rig state and hex data.
     */
    private boolean valid;

    public RigControlStatus() {
        status = new Spc7000ProcStatus();
        mode = RigControlModeEnum.MODE_UNKNOWN;
        chainstate = RigControlChainStateEnum.CHAIN_UNKNOWN;
        rigstate = RigControlRigStateEnum.RIG_UNKNOWN;
        valid = false;
        severity = SeverityEnum.None;
        code = SeverityEnum.None.code();
        message = "init";
        detailedMessage = "not valid";
    }

    // Message interface ----------------------

    private SeverityEnum severity;
    private int code;
    private String message;
    private String detailedMessage;

    @Override public int getCode() {return code;}
    @Override public String getDetailedMessage() {return detailedMessage;}
    @Override public String getMessage() {return message;}
    @Override public SeverityEnum getSeverity() {return severity;}

    // extra info

    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_RCCSTATUS;
    }

    // Rig control device state

    public enum RigControlModeEnum {
        MODE_HOST("host"),
        MODE_ET("et"),
        MODE_5K("5k"),
        MODE_7K("7k"),
        MODE_UNKNOWN("---"),
        ;
        private String name;
        RigControlModeEnum(String name) {this.name = name;}
        /**
         * Case-insensitive match on the short name. Null or any unlisted text gives MODE_UNKNOWN,
         * which is how an absent regex group ends up; the other two enums work the same way.
         */
        public static RigControlModeEnum fromString(String name) {
            for(RigControlModeEnum mode : values()) {
                if(mode.name.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return MODE_UNKNOWN;
        }
    }

    public enum RigControlChainStateEnum {
        CHAIN_RIG("rig"),
        CHAIN_LEGACY("legacy"),
        CHAIN_INCOMPLETE("incomplete"),
        CHAIN_UNCONNECTED("unconnected"),
        CHAIN_UNKNOWN("unknown");
        private String name;
        RigControlChainStateEnum(String name) {this.name = name;}
        public static RigControlChainStateEnum fromString(String name) {
            for(RigControlChainStateEnum mode : values()) {
                if(mode.name.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return CHAIN_UNKNOWN;
        }
    }

    public enum RigControlRigStateEnum {
        RIG_DISCONNECTED("disconnected"),
        RIG_UNBOOTED("unbooted"),
        RIG_BOOTING("booting"),
        RIG_READY("ready"),
        RIG_CONNECTED("connected"),
        RIG_UNKNOWN("unknown");
        private String name;
        RigControlRigStateEnum(String name) {this.name = name;}
        public static RigControlRigStateEnum fromString(String name) {
            for(RigControlRigStateEnum mode : values()) {
                if(mode.name.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return RIG_UNKNOWN;
        }
        /**
         * toString returns the short name, so the rig messages below show e.g. 'booting' instead
         * of RIG_BOOTING.
         */
        @Override public String toString() { return name; }
    }

    /**
     * Writes the decoded bytes to consecutive fields starting at offset, at most size of them.
     * Extra hex digits are therefore ignored, and a short string updates only the leading bytes.
     * Returns false only for a null string.
     */
    private static boolean applyHexStringToFieldMap(
            final AbstractFieldMap map, final String hex, final int offset, final int size) {
        if(hex == null) {return false;}
        final byte[] values = Utils.makeByteArray(hex);
        for(int i = 0; i < Math.min(values.length, size); i++) {
            map.set8(offset + i, values[i], AbstractFieldMap.FieldSetMode.BOTH);        
        }
        return true;
    }

    private boolean applyHexStringToStatus(final String hex) {
        final int offset = status.getOffset(Spc7000Config.DEMUX_ERRORS);
        // The size spans from the start of DEMUX_ERRORS to the end of VOLTAGE_STATUS. For example,
        // offsets 10 and 20 with a 2-byte VOLTAGE_STATUS give 20 - 10 + 2 = 12 bytes.
        final int size = status.getOffset(Spc7000Config.VOLTAGE_STATUS) - offset + status.getSize(Spc7000Config.VOLTAGE_STATUS);
        return applyHexStringToFieldMap(status, hex, offset, size);
    }
    
    /**
     * Groups are separated by single spaces and each later group is optional, so '7k', '7k rig'
     * and '7k rig connected 0A1B' all match. Extra spaces or unlisted words make the whole match
     * fail.
     */
    final Pattern rccPattern = Pattern.compile(
            "(host|5k|7k|---)(?: (rig|legacy|incomplete|unconnected))?(?: (disconnected|unbooted|booting|ready|connected|unknown))?(?: ([0-9A-Fa-f]+))?");

    @Override
    public void decode(String extra) {
        if(extra != null) {
            final Matcher matcher = rccPattern.matcher(extra);
            // A failed match leaves mode, chain and rig state at their previous values; only valid
            // is cleared.
            if(matcher.matches()) {
                mode = RigControlModeEnum.fromString(matcher.group(1));
                chainstate = RigControlChainStateEnum.fromString(matcher.group(2));
                rigstate = RigControlRigStateEnum.fromString(matcher.group(3));
                // Runs for every match, so the hex block is applied even when the result is later
                // judged invalid. A missing hex group makes it return false.
                boolean hexsuccess = applyHexStringToStatus(matcher.group(4));
                // Only 7k mode with a rig chain needs the hex data and a known rig state. Other
                // known modes are valid as soon as they match, and a 7k line whose chain state is
                // unknown is invalid.
                switch(mode) {
                    case MODE_7K:
                        switch (chainstate) {
                            case CHAIN_RIG:
                                switch(rigstate) {
                                    case RIG_UNKNOWN:
                                        valid = false;
                                        break;
                                    default: 
                                        valid = hexsuccess; 
                                }
                                break;
                            case CHAIN_UNKNOWN:
                                valid = false;;
                                break;
                            default:
                                valid = true;
                        }
                        break;
                    case MODE_UNKNOWN:
                        valid = false;
                        break;
                    default:
                        valid = true;
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        // Each handled case returns right after setting its message, so the order of the checks
        // decides which single message wins.
        if(valid) {    
            switch(mode) {
                case MODE_7K:
                    switch(chainstate) {
                        case CHAIN_RIG:
                            switch(rigstate) {
                                case RIG_DISCONNECTED:
                                    setMessage(SeverityEnum.Error, "No rig communication",
                                        "<html><body><b>No rig communication.</b><br>Please check connections");
                                    return;
                                case RIG_UNBOOTED:
                                    setMessage(SeverityEnum.Warning, "Rig not booted",
                                        "<html><body><b>Rig not booted.</b><br>Current state: " + rigstate);
                                    return;
                                case RIG_BOOTING:
                                    setMessage(SeverityEnum.Warning, "Rig booting",
                                        "<html><body><b>Rig booting.</b><br>Current state: " + rigstate);
                                    return;
                                case RIG_READY:
                                    setMessage(SeverityEnum.Warning, "Rig state invalid",
                                        "<html><body><b>Rig state invalid.</b><br>Current state: " + rigstate);
                                    return;
                                case RIG_CONNECTED:
                                    // Level 2 gives a warning and level 3 an error, both with the
                                    // status's own error text. Any other level falls through to
                                    // the voltage check and reports OK only if no voltage bit is
                                    // set.
                                    switch(status.getMrcuErrorLevel()) {
                                        case 2: 
                                            setMessage(SeverityEnum.Warning, "MRCU Warning",
                                                "<html><body><b>MRCU Error. Use Rigcontrol to resolve.</b><br>"
                                                + getStatus().getMrcuErrorString());
                                            return;
                                        case 3: 
                                            setMessage(SeverityEnum.Error, "MRCU Error",
                                                "<html><body><b>MRCU Error. Use Rigcontrol to resolve.</b><br>"
                                                + getStatus().getMrcuErrorString());
                                            return;
                                        default: // other error levels
                                            if(!maybeSetVoltageWarning()) {
                                                setMessage(SeverityEnum.None, "OK", "Rig Status OK");
                                            }
                                            return;
                                    }
                            }
                            break;
                        case CHAIN_LEGACY:
                            // A voltage warning replaces the legacy firmware warning when both
                            // apply.
                            if(!maybeSetVoltageWarning()) {
                                setMessage(SeverityEnum.Warning, "Legacy Rig Firmware",
                                    "<html><body><b>Legacy Rig Firmware or no Rig Communication</b><br>"
                                    + "Please check connections if you have no control over the rig");
                            }
                            return;
                        case CHAIN_INCOMPLETE:
                            setMessage(SeverityEnum.Error, "Chain Incomplete",
                                "<html><body><b>Rig Control Chain Incomplete.</b><br>Please check connections");
                            return;
                    }
            }
        } else {
            setMessage(SeverityEnum.Warning, "Could not read state",
                    "Could not read state: " + extra);
        }
        // Cases that set no message above, such as host or 5k mode or an unconnected 7k chain, end
        // with severity None and null texts.
        setMessage(SeverityEnum.None, null, null);
    }

    /**
     * Returns true after setting a warning when VOLTAGE_STATUS is non-zero, so callers set their
     * own message only when it returns false.
     */
    private boolean maybeSetVoltageWarning() {
        int voltage = (int) getStatus().getValue(Spc7000Config.VOLTAGE_STATUS);
        if(voltage != 0) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Bits 1 to 15 are listed by their index; bit 0 and bits above 15 are not listed.
            // Example: the value 0x0A has bits 1 and 3 set and lists '1, 3'.
            for(int i = 1; i < 16; i++) {
                if((voltage & (1 << i)) != 0) {
                    if(!first) {
                        sb.append(", ");
                    }
                    first = false;
                    sb.append(i);
                }
            }
            setMessage(SeverityEnum.Warning, "Voltage Warning",
                "The following chain devices have reported a Voltage Warning: " + sb.toString());
            return true;
        }
        return false;
    }

    /**
     * Uses the severity's base code with no extra bits, unlike the license decoders, which OR in
     * per-feature bits.
     */
    private void setMessage(SeverityEnum severity, String message, String details) {
        setMessage(severity, severity.code(), message, details);
    }

    private void setMessage(SeverityEnum severity, int code, String message, String details) {
        this.severity = severity;
        this.code = code;
        this.message = message;
        this.detailedMessage = details;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Returns false when the rig state group was missing or unrecognised, even if isValid is true.
     */
    public boolean isStatusValid() {
        return valid && (rigstate != RigControlRigStateEnum.RIG_UNKNOWN);
    }

    /**
     * The last received status struct
     * @return the status struct
     */
    public Spc7000ProcStatus getStatus() {
        return status;
    }
}
