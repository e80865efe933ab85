/*
 * Describes one unit of a daisy-chained device and fills its fields in one of two ways: by parsing
 * a text key/value pair with the two regexes, or by copying from its own common page descriptor.
 * Either fill increments objectAge and then notifies listeners. getFirmwareJobsForUnit maps a
 * firmware file type to a device kind, model and unit names, then checks flavour and version to
 * build a job. getFirmwareUploadToUnit picks a direct or relayed upload from the owning device.
 * Key and upload lookups read the device reference, so it must be set by the constructor or by
 * relocateTo first.
 */
package com.j3d.comm.daisy.chain;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadDaisyDirect;
import com.j3d.firmware.update.FirmwareUploadDaisyViaBetty;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unit descriptor whose identity is its DaisyAddress plus the owning DaisyDeviceDescriptor, and
 * whose remaining fields mirror either the parsed text record or the common page.
 */
public class DaisyUnitDescriptor extends UnitDescriptor implements DaisyAdressable
{
    // Minimum versions supporting FirmwareFlavour
    private static final M3Version minVersionForFlavourMrcu = new M3Version(1, 9, 17);
    /**
     * Flavour is only compared when installed firmware is at least this version: the SPC file
     * types use 1.3.41 and every other mapped type uses the 1.9.17 value above.
     */
    private static final M3Version minVersionForFlavourSpc = new M3Version(1, 3, 41);

    /**
     * Replaced only by a valid address in applyBettyExtraValues, so a failed parse keeps the
     * previous one.
     */
    private DaisyAddress address;
    private String deviceInfo;
    private int protocolVersion;

    /**
     * Kind and model are the numbers the firmware switch compares, e.g. kind 1 model 13 or kind 2
     * model 3.
     */
    private int kind;
    private int model;

    private M3Version firmwareVersion;
    private int bufferSize;
    private int errorCount;
    /**
     * Taken from the optional A field of the text record and reset to 0 whenever the common page
     * is applied.
     */
    private int scanAge;

    private double voltage;
    private int lastResetSource;
    private int serialNumber;
    private int registerMapVersion;

    // firmware flavour
    private int firmwareFlavour;

    // reference to the device descriptor that this unit is on.
    private DaisyDeviceDescriptor onboardOfDevice;

    // the common page descriptor for this unit
    private final DaisyUnitCommonPageDescriptor commonPage;

    // if this is incremented, the listeners should be notifies of new values
    private long objectAge;

    /**
     * Used when the optional B field is missing, so a record such as "NMD;S12345;V1.0.0;K1;M0;"
     * yields a buffer size of 64.
     */
    private static final int CONST_SAFE_BUFFER_SIZE = 64;
    private static final int CONST_SAFE_PROTOCOL_VERSION = 0;
    /**
     * Template built with a null logger, device and address.
     */
    public static final DaisyUnitDescriptor CONST_TMPL = new DaisyUnitDescriptor(null, null, null);

    /**
     * Calls invalidate before assigning address and device, because invalidate overwrites both
     * with an invalid address and null. The common page starts with an invalid address of its own.
     */
    public DaisyUnitDescriptor(TextLogger logger, DaisyDeviceDescriptor device, DaisyAddress addr)
    {
        super(logger);
        invalidate();
        this.commonPage = new DaisyUnitCommonPageDescriptor(DaisyAddress.invalidAddress());
        address = addr;
        onboardOfDevice = device;
    }

    /**
     * Resets every parsed value to a neutral default: an empty device info, version "v0.0.0" and
     * zero numbers.
     */
    private void invalidate()
    {
        address = DaisyAddress.invalidAddress();
        deviceInfo = "";
        protocolVersion = CONST_SAFE_PROTOCOL_VERSION;
        kind = 0;
        model = 0;
        firmwareVersion = new M3Version("v0.0.0");
        bufferSize = 0;
        errorCount = 0;
        voltage = 0.0;
        lastResetSource = 0;
        serialNumber = 0;
        registerMapVersion = 0;
        firmwareFlavour = 0;
        onboardOfDevice = null;
    }

    /**
     * Moves the unit to another device, which changes the prefix getKey returns and the path
     * getFirmwareUploadToUnit picks.
     */
    @Override
    public void relocateTo(DaisyDeviceDescriptor ddd)
    {
        onboardOfDevice = ddd;
    }

    /*
     * Keys look like "DAISY<GLOBAL>.<LOCAL>" or "DAISY<UPLINK>.<GLOBAL>.<LOCAL>".
     * 
     * Values must include: N<DEVICE>, S<SERIAL>, V<VERSION>, K<KIND> and M<MODEL>. N, S, V and K shall be first, and must be separated by ;.
     * After M<MODEL>; a B<BUFSIZE>; can appoear. A'fter B<BUFSIZE>; a P<PROTOCOL>; can appear. Extensions of the format may appear behind P<PROTOCOL>;. 
     * 
     * Example value: N<DEVICE>;S12345;V01.07.23;K6;M13;P2;
     */
    private static final Pattern keyPattern = Pattern.compile("DAISY(?:(\\d+)\\.)?(\\d+)\\.(\\d+)");
    /**
     * The value is matched in full. Optional fields must appear in the order B, P, U, E, F, A, and
     * anything out of order is swallowed by the final ".*". For example "...M13;P2;B100;" gives
     * protocol 2, while B is read as absent and falls back to 64.
     */
    private static final Pattern valuePattern = Pattern.compile("N(\\w\\w);S(\\d{4,5});(V\\d+\\.\\d+\\.\\d+);K(\\d+);M(\\d+);(?:B(\\d+);)?(?:P(\\d+);)?(?:U(\\w{28});)?(?:E(\\d+);)?(?:F(\\d+);)?(?:A(\\d+);)?.*");
    /**
     * Maps the two-letter device info code to a readable unit name for getUnitName.
     */
    private static final Map<String, String> unitNames;

    /**
     * Wrapped as unmodifiable so the shared lookup cannot change after class loading.
     */
    static
    {
        final Map<String, String> names = new HashMap<String, String>();
        names.put("Q1", "Quadrature 1");
        names.put("Q2", "Quadrature 2");
        names.put("Q3", "Quadrature 3");
        names.put("Q4", "Quadrature 4");
        names.put("M1", "Motor Driver 1");
        names.put("M2", "Motor Driver 2");
        names.put("M3", "Motor Driver 3");
        names.put("M4", "Motor Driver 4");
        names.put("MD", "Mux/Demux");
        names.put("US", "uSPC MCU");
        names.put("PR", "Main MCU");
        names.put("IN", "Input MCU");
        names.put("LC", "Display MCU");
        unitNames = Collections.unmodifiableMap(names);
    }

    /**
     * Each ghost record below matches valuePattern. Its K and M pairs are the kind and model
     * values that getFirmwareJobsForUnit maps file types to, and its N code is a key of unitNames.
     */
    public static final String GHOST_TS2N_MD = "NMD;S00000;V0.0.0;K1;M0;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS2W_MD = "NMD;S12345;V0.0.0;K1;M1;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS2S_MD = "NMD;S12345;V0.0.0;K1;M2;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS3_MD = "NMD;S12345;V0.0.0;K1;M3;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS4N_MD = "NMD;S12345;V0.0.0;K1;M4;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS4W_MD = "NMD;S12345;V0.0.0;K1;M5;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_TS5_MD = "NMD;S12345;V0.0.0;K1;M6;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_HELIX_MD = "NMD;S12345;V0.0.0;K1;M13;B100;P0;UMDXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_SPC_7000 = "NPR;S00000;V0.0.0;K2;M1;B100;P0;UPRXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_SPC_7100 = "NPR;S12345;V0.0.0;K2;M2;B100;P0;UPRXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    public static final String GHOST_SPC_USPC = "NUS;S00000;V0.0.0;K2;M3;B100;P0;UUSXXXXXXXXXXXXXXXXXXXXXXXXXX;";
    
    /**
     * Unmodifiable list of all eleven ghost records, in the order they are declared.
     */
    public static final List<String> GHOST_DEVICES;
    
    static {
        List<String> ghosts = new LinkedList<String>();
        ghosts.add(GHOST_TS2N_MD);
        ghosts.add(GHOST_TS2W_MD);
        ghosts.add(GHOST_TS2S_MD);
        ghosts.add(GHOST_TS3_MD);
        ghosts.add(GHOST_TS4N_MD);
        ghosts.add(GHOST_TS4W_MD);
        ghosts.add(GHOST_TS5_MD);
        ghosts.add(GHOST_HELIX_MD);
        ghosts.add(GHOST_SPC_7000);
        ghosts.add(GHOST_SPC_7100);
        ghosts.add(GHOST_SPC_USPC);
        GHOST_DEVICES = Collections.unmodifiableList(ghosts);
    }

    /**
     * Derives an address from the key alone. The value is only matched and otherwise ignored. Both
     * strings are uppercased first, so "daisy1.2" is accepted. For example "DAISY3.1.2" gives
     * chain 3, global 1, local 2, and "DAISY1.2" gives chain 0, global 1, local 2, because the
     * optional first group backtracks away. A mismatch in either string returns
     * DaisyAddress.invalidAddress().
     */
    public static DaisyAddress checkExtraValuesAndReturnDaisyAddress(String extraInfoKey, String extraInfoValue)
    {
        extraInfoKey = extraInfoKey.toUpperCase();
        Matcher keyMatcher = keyPattern.matcher(extraInfoKey);
        if (!keyMatcher.matches())
        {
            // TODO: Error Handling!!!
            return DaisyAddress.invalidAddress();
        }

        // Uppercasing means the U units string reaches commonPage.setUnits in uppercase.
        extraInfoValue = extraInfoValue.toUpperCase();
        
        Matcher valueMatcher = valuePattern.matcher(extraInfoValue);
        if (!valueMatcher.matches())
        {
            // TODO: Error Handling!!!
            return DaisyAddress.invalidAddress();
        }

        // Address checking
        int chainPart = 0; // LOCAL
        // Without an uplink number the chain part stays 0.
        if (keyMatcher.group(1) != null)
            chainPart = Integer.parseInt(keyMatcher.group(1)); // UPLINK 
        int globalPart = Integer.parseInt(keyMatcher.group(2));
        int localPart = Integer.parseInt(keyMatcher.group(3));
        return new DaisyAddress(chainPart, globalPart, localPart);
    }

    // sort of constructor for objects where description contains all information in member strings
    public final boolean applyBettyExtraValues(DaisyAddress address, String extraInfoValue)
    {
        // Uppercases and fully matches the value, then requires a valid address. Both checks
        // return false before any field changes. Example: "NMD;S12345;V1.9.17;K1;M13;B100;" sets
        // device info MD, serial 12345, version V1.9.17, kind 1, model 13 and buffer 100.
        // Protocol, errors, flavour and scan age fall back to 0.
        extraInfoValue = extraInfoValue.toUpperCase();
        Matcher valueMatcher = valuePattern.matcher(extraInfoValue);
        if (!valueMatcher.matches())
        {
            // TODO: Error Handling!!!
            return false;
        }
    
        // check and eventually set DaisyAddress
        if (!address.isValid())
        {
            return false;
        }
        this.address = address;

        // DeviceInfo (group 1)
        this.deviceInfo = valueMatcher.group(1);
        
        // Serial number (group 2)
        serialNumber = Integer.parseInt(valueMatcher.group(2));
        
        // firmware version
        firmwareVersion = new M3Version(valueMatcher.group(3));
        // The ghost flag follows the parsed firmware version, which getFirmwareJobsForUnit later
        // relies on.
        setGhost(firmwareVersion.isGhost());
    
        // Units (kind and model)
        kind = Integer.parseInt(valueMatcher.group(4));
        model = Integer.parseInt(valueMatcher.group(5));
    
        // Buffer size (Optional)
        String buffer = valueMatcher.group(6);
        if (buffer == null)
            bufferSize = CONST_SAFE_BUFFER_SIZE;
        else
            bufferSize = Integer.parseInt(buffer);
    
        // Protocol type (Optional)
        String protocol = valueMatcher.group(7);
        if (protocol == null)
            protocolVersion = CONST_SAFE_PROTOCOL_VERSION;
        else
            protocolVersion = Integer.parseInt(protocol);
        
        // Network order of device units (Optional)
        // TODO: Allow DaisyDevices in Network to get Unit Info
        String units = valueMatcher.group(8);
        // Without a U field, default units are derived from kind and model only for local part 1.
        // Other units leave the common page unchanged.
        if (units == null)
        {
            // Set default units in master only
            if (this.address.getLocalPart() == 1)
                this.commonPage.setDefaultUnits(kind, model);
        }
        else
        {
            this.commonPage.setUnits(units);
        }
        
        // Error count (Optional)
        String errors = valueMatcher.group(9);
        if (errors == null)
            errorCount = 0;
        else
            errorCount = Integer.parseInt(errors);
          
        // Firmware flavour (Optional)
        String flavour = valueMatcher.group(10);
        if (flavour == null)
            firmwareFlavour = 0;
        else
            firmwareFlavour = Integer.parseInt(flavour);
        
        // ScanAge (Optional)
        String ageString = valueMatcher.group(11);
        if (ageString == null)
            scanAge = 0;
        else
            scanAge = Integer.parseInt(ageString);

        // Inform listeners
        this.objectAge ++;
        notifyListeners();
        return true;
    }
    
    /**
     * The returned page is the unit's own instance, so changes to it show up in the next
     * applyCommonPageValues.
     */
    public DaisyUnitCommonPageDescriptor getCommonPage()
    {
        return this.commonPage;
    }
    
    // sort of constructor for objects where description contains all information in member strings
    public void applyCommonPage(DaisyUnitCommonPageDescriptor commonPage)
    {
        // Copies into the existing page rather than replacing it, so the final commonPage field
        // keeps its identity.
        this.commonPage.copyContentFrom(commonPage);
        applyCommonPageValues();
    }
    
    /**
     * Kind and model are taken from the page only for local part 1. Other units keep their current
     * kind and model. Scan age is reset to 0 because the page has no such field. Listeners are
     * notified after the age bump, as in applyBettyExtraValues.
     */
    public void applyCommonPageValues()
    {
        this.protocolVersion = this.commonPage.getProtocolVersion();
        if (this.getDaisyAddress().getLocalPart() == 1)
        {
            this.kind = this.commonPage.getDeviceKind();
            this.model = this.commonPage.getDeviceModel();
        }
        
        this.firmwareVersion = this.commonPage.getFirmwareVersion();        
        this.bufferSize = this.commonPage.getBufferSize();   
        this.errorCount = this.commonPage.getErrorCount();
        this.voltage = this.commonPage.getVoltage();
        this.lastResetSource = this.commonPage.getLastResetSource();
        this.serialNumber = this.commonPage.getSerialNumber();
        this.registerMapVersion = this.commonPage.getRegisterMapVersion();
        this.firmwareFlavour = this.commonPage.getFirmwareFlavour();
        this.scanAge = 0;
        
        // Inform listeners
        this.objectAge ++;
        notifyListeners();
    }
    
    /**
     * Validity depends only on the address, so a descriptor that parsed no value but holds a valid
     * address still counts as valid.
     */
    public boolean isValid()
    {
        return address.isValid();
    }

    /**
     * Produces kind string, model string, address and device info, separated by spaces.
     */
    @Override
    public String toString()
    {
        return (DaisyDeviceUtils.getKindString(kind) + " "
                + DaisyDeviceUtils.getModelString(kind, model) + " "
                + address.toString()
                + " " + getDeviceInfoString());
    }
    
    /**
     * Combines the owning device's key with the local part of the address, e.g. device key "K" and
     * local part 2 give "K.2".
     */
    @Override
    public String getKey()
    {
        return onboardOfDevice.getDeviceKey() + "." + address.getLocalPart();
    }
    
    @Override
    public DaisyAddress getDaisyAddress()
    {
        return address;
    }

    public int getDeviceKind()
    {
        return kind;
    }

    public void setDeviceKind(int kind)
    {
        this.kind = kind;
    }

    public int getDeviceModel()
    {
        return model;
    }

    public void setDeviceModel(int model)
    {
        this.model = model;
    }

    public String getKindString()
    {
        return DaisyDeviceUtils.getKindString(kind);
    }

    public String getModelString()
    {
        return DaisyDeviceUtils.getModelString(kind, model);
    }

    public int getProtocolVersion()
    {
        return this.protocolVersion;
    }
    
    public M3Version getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public long getObjectAge()
    {
        return objectAge;
    }

    public int getScanAge()
    {
        return scanAge;
    }

    public String getDeviceInfoString()
    {
        return deviceInfo;
    }

    /**
     * Takes the two lowest bytes as two characters, high byte first. For example 0x4D44 gives
     * "MD".
     */
    public void setDeviceInfo(int data)
    {
        this.deviceInfo = "" + ((char) ((data >> 8) & 0xff)) + ((char) (data & 0xff));
    }

    public void setDeviceInfo(String info)
    {
        this.deviceInfo = info;
    }
    
    public double getVoltage()
    {
        return voltage;
    }
    
    /**
     * Accepts 0.0 to 25.4 inclusive and formats with one decimal in the default locale. For
     * example 12.34 gives "12.3 V", while 25.5 or -1.0 gives "unknown".
     */
    public String getVoltageString()
    {
        if (voltage < 0.0 || voltage > 25.4)
            return "unknown";
        else
            return String.format("%.1f V", voltage);
    }

    private int getLastResetSource()
    {
        return lastResetSource;
    }
    
    /**
     * Two-digit uppercase hex, e.g. 10 gives "0x0A". Values above 255 print more digits.
     */
    public String getLastResetSourceString()
    {
        return String.format("0x%02X", this.getLastResetSource());
    }

    public int getSerialNumber()
    {
        return serialNumber;
    }
    
    public int getRegisterMapVersion()
    {
        return registerMapVersion;
    }
    
    /**
     * Only file format 7 is accepted.
     */
    @Override
    public boolean isFirmwareFileFormatOk(int format)
    {
        return (7 == format);
    }


    /**
     * Returns null whenever the file does not apply: null descriptor, hidden ghost, unmapped type,
     * wrong kind or model, unit name not listed, null installed version, flavour mismatch without
     * ignoreFlavour, or invalid file version. Otherwise it builds a Ghost job, an OtherFlavour
     * job, or the result of compareByM3Version.
     */
    @Override
    public FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor firmwareFileDescriptor, boolean showGhosts, boolean ignoreFlavour)
    {
        int deviceKind;
        int model;
        String names[];
        M3Version minFlavourVersion;
        
        boolean showThisGhost = false;
        // Ghost units are shown anyway when unit 1 of the same device is not a ghost. A missing
        // device or unit 1 ends up in the catch and leaves showThisGhost false.
        try
        {
            // This check runs before the descriptor null check, so it needs a device even when the
            // descriptor is missing.
            if (this.isGhost() && !this.getDevice().findUnit(1).isGhost())
                showThisGhost = true;
        }
        catch (NullPointerException npe)
        {
            // ignore
        }

        // A ghost is skipped only when neither the caller's showGhosts nor the unit-1 rule allows
        // it.
        if (null == firmwareFileDescriptor || (!showGhosts && !showThisGhost && this.isGhost()))
        {
            return null;
        }

        deviceKind = -1;
        model = -1;
        names = null;
        minFlavourVersion = null;

        // Find device Model ...
        switch (firmwareFileDescriptor.getType())
        {
        // Each case sets the kind, model and unit names the file targets, plus the version from
        // which flavour is compared.
        case SPC7000_PROC:
            deviceKind = 2;
            model = 1;
            names = new String[]
            { "PR" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case SPC7000_LCD:
            deviceKind = 2;
            model = 1;
            names = new String[]
            { "LC" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case SPC7000_INP:
            deviceKind = 2;
            model = 1;
            names = new String[]
            { "IN" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case SPC7100_PROC:
            deviceKind = 2;
            model = 2;
            names = new String[]
            { "PR" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case SPC7100_INP:
            deviceKind = 2;
            model = 2;
            names = new String[]
            { "IN" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case SPC7_USPC:
            deviceKind = 2;
            model = 3;
            names = new String[]
            { "US" };
            minFlavourVersion = minVersionForFlavourSpc;
            break;

        case TS2N_MUXDEMUX:
            deviceKind = 1;
            model = 0;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        // One motor driver file serves all four motor driver units of the model, and the QC case
        // below does the same for the four quadrature units.
        case TS2N_MDR:
            deviceKind = 1;
            model = 0;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2N_QC:
            deviceKind = 1;
            model = 0;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2W_MUXDEMUX:
            deviceKind = 1;
            model = 1;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2W_MDR:
            deviceKind = 1;
            model = 1;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2W_QC:
            deviceKind = 1;
            model = 1;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2S_MUXDEMUX:
            deviceKind = 1;
            model = 2;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2S_MDR:
            deviceKind = 1;
            model = 2;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS2S_QC:
            deviceKind = 1;
            model = 2;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS3_MUXDEMUX:
            deviceKind = 1;
            model = 3;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS3_MDR:
            deviceKind = 1;
            model = 3;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS3_QC:
            deviceKind = 1;
            model = 3;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4N_MUXDEMUX:
            deviceKind = 1;
            model = 4;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4N_MDR:
            deviceKind = 1;
            model = 4;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4N_QC:
            deviceKind = 1;
            model = 4;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4W_MUXDEMUX:
            deviceKind = 1;
            model = 5;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4W_MDR:
            deviceKind = 1;
            model = 5;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS4W_QC:
            deviceKind = 1;
            model = 5;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS5_MUXDEMUX:
            deviceKind = 1;
            model = 6;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS5_MDR:
            deviceKind = 1;
            model = 6;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case TS5_QC:
            deviceKind = 1;
            model = 6;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case HELIX_MUXDEMUX:
            deviceKind = 1;
            model = 13;
            names = new String[]
            { "MD" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case HELIX_MDR:
            deviceKind = 1;
            model = 13;
            names = new String[]
            { "M1", "M2", "M3", "M4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        case HELIX_QC:
            deviceKind = 1;
            model = 13;
            names = new String[]
            { "Q1", "Q2", "Q3", "Q4" };
            minFlavourVersion = minVersionForFlavourMrcu;
            break;
        // Types not listed here never produce a job.
        default:
            return null;
        }
        
        // For example, a TS3_MDR file needs kind 1 and model 3, and the name check below then
        // needs device info M1 to M4.
        if ((this.getDeviceKind() != deviceKind) || (this.getDeviceModel() != model))
        {
            return null;
        }

        // the unit name must be one of the names the firmware file is made for
        if (!isContained(this.getDeviceInfoString(), names))
            return null;

        // check FirmwareFlavour of device
        if (null == this.getFirmwareVersion())
        {
            return null;
        }

        // Units older than the minimum version never report a flavour difference. For example, a
        // kind 1 unit at 1.9.16 is not compared, while one at 1.9.17 is.
        boolean differentFlavour = false; // ... ignore when firmare version too old
        if (!this.getFirmwareVersion().isOlderThan(minFlavourVersion))
            differentFlavour = !this.matchesFlavour(firmwareFileDescriptor.getFlavour());

        // With ignoreFlavour set, a mismatching flavour goes on to the OtherFlavour job below
        // instead of returning null.
        if (differentFlavour && !ignoreFlavour)
            return null;

        // determine installed versions (but only when flavour ok...)
        M3Version fileFirmwareVersion = new M3Version(firmwareFileDescriptor.getVersion());
        // The file version is parsed before the ghost branch, so an invalid version also
        // suppresses ghost jobs.
        if (!fileFirmwareVersion.isValid())
            return null;

        FirmwareJobsForUnit firmwareJobsForUnit = null;
        if (this.isGhost())
        {
            // Ghost units get installed version "v0.0.0" and a warning, without any version
            // comparison.
            firmwareJobsForUnit = new FirmwareJobsForUnit(this, firmwareFileDescriptor, FirmwareStateEnum.Ghost, firmwareFileDescriptor.getVersion(),
                    "v0.0.0", false);
            
            firmwareJobsForUnit.getMessage().setMessage(
                    Message.SeverityEnum.Warning,
                    FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT,
                    "FIRMWARE-CHECK: Firmware state unknown (Ghost Device)! " + firmwareJobsForUnit.getFirmwareFileDescriptor().getType() + " - "
                            + this.getDevice().toString());
        }
        else
        {
            if (null == this.firmwareVersion)
            {
                // Firmware unknown, show error
                firmwareJobsForUnit = new FirmwareJobsForUnit(this, firmwareFileDescriptor, FirmwareStateEnum.Different, firmwareFileDescriptor.getVersion(),
                        "---", false);
                
                firmwareJobsForUnit.getMessage().setMessage(Message.SeverityEnum.Warning, FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT,
                        "FIRMWARE-CHECK: Firmware state unknown! " + firmwareJobsForUnit.getFirmwareFileDescriptor().getType() + " - "
                                + this.getDevice().toString());
                
            }
            else
            {
                // Normal case, check for newer version
                if (differentFlavour)
                {
                    // keep flavour warning state
                    firmwareJobsForUnit = new FirmwareJobsForUnit(this, firmwareFileDescriptor, FirmwareStateEnum.OtherFlavour,
                            firmwareFileDescriptor.getVersion(), this.firmwareVersion.toString(), false);
                    firmwareJobsForUnit
                            .getMessage()
                            .setMessage(Message.SeverityEnum.Info, FirmwareDefinition.FW_INFO_UNCHECKABLE, "FIRMWARE-CHECK: Different Flavour. " + this.toString());
                }
                else
                {
                    // Same-flavour units are compared by version in the inherited
                    // compareByM3Version, which returns the job.
                    firmwareJobsForUnit = compareByM3Version(firmwareFileDescriptor, fileFirmwareVersion, this.firmwareVersion);
                }
            }
        }
        return firmwareJobsForUnit;
    }

    /**
     * Returns null when the unit has no device. A directly connected device gets the direct
     * uploader, which also receives the displayer. Every other device gets the Betty uploader,
     * which gets only the logger and this unit.
     */
    @Override
    public FirmwareUploadToUnit getFirmwareUploadToUnit(TextLogger logger, FirmwareUpdateProcessDisplayer displayer)
    {
        // Check for direct upload
        if (this.getDaisyDevice() == null)
            return null;
        
        if (this.getDaisyDevice().isDirectlyConnected())
            return new FirmwareUploadDaisyDirect(logger, this, displayer);

        // Upload via Betty
        return new FirmwareUploadDaisyViaBetty(logger, this);
    }
    
    /**
     * Converts the file's flavour text to its number and compares it with the flavour read from
     * the F field or the common page, e.g. file flavour number 2 against a stored 0 is a mismatch.
     */
    private boolean matchesFlavour(String flavour)
    {
        int flavourNumber = DaisyUnitCommonPageDescriptor.FirmwareFlavour.getFlavourNumber(flavour);
        return (this.firmwareFlavour == flavourNumber);
    }

    /**
     * Returns the same reference as getDevice, typed as the daisy descriptor.
     */
    public DaisyDeviceDescriptor getDaisyDevice()
    {
        return onboardOfDevice;
    }
    
    @Override
    public DaisyDeviceDescriptor getDevice()
    {
        return onboardOfDevice;
    }

    /**
     * Compares with s.equals(val), so a null val never matches and returns false.
     */
    private static boolean isContained(String val, String[] list)
    {
        for (String s : list)
            if (s.equals(val))
                return true;
        return false;
    }

    /**
     * With context, shows code and name, e.g. "M1: Motor Driver 1". Without context it shows only
     * the name.
     */
    @Override
    public String getPrettyString(boolean showContext)
    {
        String unitName = getUnitName();
        return showContext ? getDeviceInfoString() + ": " + unitName : unitName;
    }
    
    /**
     * Codes missing from unitNames fall back to the raw device info, e.g. "XY" stays "XY".
     */
    public String getUnitName()
    {
        String unitName = unitNames.get(deviceInfo);
        return unitName == null ? deviceInfo : unitName;
    }
}
