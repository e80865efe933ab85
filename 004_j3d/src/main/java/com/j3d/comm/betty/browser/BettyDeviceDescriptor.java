package com.j3d.comm.betty.browser;

import com.j3d.comm.betty.extra.ExtraDecoder;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachFirmwareUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachScreenUnitDescriptor;
import com.j3d.comm.daisy.chain.ReachUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DeviceDescriptor for a Betty device containing
 * (depending on the Betty version)
 * information about Server, Projectors and Cameras in the construct.
 */
public abstract class BettyDeviceDescriptor extends DeviceDescriptor {

    /**
     * Betty infos
     */
    public BettyInfo info;
    /**
     * List of daisy chains at this device
     */
    protected List<DaisyDeviceChain> daisyDeviceChains;
    /**
     * IP address
     */
    public InetAddress ip;
    /// age
    public int age;
    public InetAddress interfaceAddress;
    /**
     * Mirror of the extra values reported by the device.
     * Please do never change any property values in this map directly,
     * use setBettyExtra instead.
     */
    private boolean bettyExtraHasChanged = false;
    private final Map<String, String> bettyExtras = new TreeMap<String, String>();
    private final Map<String, ExtraDecoder> extraDecoders = new HashMap<String, ExtraDecoder>();
    /**
     * Name of the devive
     */
    public static final String EXTRA_DEVICENAME = "devicename";
    public static final String EXTRA_DEVICEINFO = "deviceinfo";
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_CHASSIS = "chassis";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_SYSFLAGS = "sysflags";
    public static final String EXTRA_VALUE_SYSFLAG_REBOOT = "reboot";
    public static final String EXTRA_VALUE_SYSFLAG_ICAM = "icam";
    /// device number
    public int deviceNumber;

    /**
     * Uses only the first character of the chassis extra as the device number, e.g. "3abc" gives
     * 3; an empty, "0"-prefixed or non-digit chassis falls back to the deviceNumber field.
     */
    public int getDeviceNumber() {
        String ch = getBettyExtra(BettyDeviceDescriptor.EXTRA_CHASSIS);
        int deviceNum = 0;
        // getBettyExtra never returns null, so the isEmpty check is what rejects a missing
        // chassis; the startsWith("0") test runs first and is safe on an empty string.
        if (null != ch && !ch.startsWith("0") && !ch.isEmpty()) {
            try {
                deviceNum = Integer.valueOf(ch.substring(0, 1));
            } catch (NumberFormatException nfe) {
                deviceNum = deviceNumber;
            }
        } else {
            deviceNum = deviceNumber;
        }
        return deviceNum;
    }

    public String getDeviceName() {
        String name = getBettyExtra(EXTRA_DEVICENAME);
        if (null == name) {
            return "";
        } else {
            return name;
        }
    }

    public InetAddress getNetAddr() {
        return ip;
    }

    public String getInterfaceAdr() {
        if (null != interfaceAddress) {
            return interfaceAddress.getHostAddress();
        } else {
            return "unknown interface";
        }
    }

    public String getIPString() {
        if (null != ip) {
            return ip.getHostAddress();
        } else {
            return "";
        }
    }

    /**
     * returns the chassis type as string
     *
     * @return
     */
    public String getChassisID() {
        // The chassis extra has the form "<digit><id>##<name>##<xport mac>"; the leading digit is
        // the device number and "0" as first character means no chassis data.
        String ch = getBettyExtra(BettyDeviceDescriptor.EXTRA_CHASSIS);
        String chassisId = null;
        if (null != ch && !ch.isEmpty() && ch.charAt(0) != '0') {
            String split[] = ch.split("##");
            // Drops the leading device-number digit, e.g. "2box##..." gives "box"; an empty id
            // falls back to the device name, then to the IP string.
            chassisId = split[0].substring(1);
            if (chassisId.isEmpty()) {
                chassisId = getDeviceName();
            }
            if (chassisId.isEmpty()) {
                chassisId = getIPString();
            }
        }
        // Returns null when there is no usable chassis extra, unlike getChassisName, which returns
        // an empty string.
        return chassisId;
    }

    /**
     * returns the chassis name as string
     *
     * @return
     */
    public String getChassisName() {
        String ch = getBettyExtra(BettyDeviceDescriptor.EXTRA_CHASSIS);
        String chassisName = "";

        if (null != ch && !ch.isEmpty() && ch.charAt(0) != '0') {
            String[] split = ch.split("##");
            // The name is the second "##" field; if it is missing or empty, the device model
            // string is used instead.
            if (split.length > 1) {
                chassisName = split[1];
            }
            if (chassisName.isEmpty()) {
                chassisName = getDeviceModelString();
            }
        }
        return chassisName;
    }

    /**
     * returns the chassis XPort MAC address as string
     *
     * @return string of XPort MAC, or empty if unknown
     */
    public String getChassisXportMac() {
        String ch = getBettyExtra(BettyDeviceDescriptor.EXTRA_CHASSIS);
        String result = "";
        if (null != ch && !ch.isEmpty() && ch.charAt(0) != '0') {
            String split[] = ch.split("##");
            if (split.length > 2) {
                String xportMac = split[2];
                // Strips any "0x" prefix before parsing the third field as hex bytes for the MAC
                // string.
                byte[] data = Utils.makeByteArray(xportMac.replace("0x", ""));
                result = Utils.makeMacString(data);
            }
        }
        return result;
    }

    /**
     * returns the serial number as string, or 'N/A' if unknown.
     *
     * @return
     */
    @Override
    public String getSerialNumberString() {
        String ch = getBettyExtra("serial");
        if (null != ch && !ch.isEmpty()) {
            return ch;
        }
        return "N/A";
    }

    /**
     * Constructor of a Betty Device
     *
     * @param logger
     */
    public BettyDeviceDescriptor(TextLogger logger) {
        super(logger);
        // Chains are created through the abstract getNumberOfDaisyChains, so a subclass answers
        // this before its own fields are initialised.
        this.info = new BettyInfo(0);
        this.ip = null;
        interfaceAddress = null;
        age = 0;
        this.daisyDeviceChains = createChains();
    }

    /**
     * Constructor of a Betty Device
     *
     * @param logger
     * @param net
     * @param name
     */
    public BettyDeviceDescriptor(TextLogger logger, InetAddress net, String name) {
        super(logger);
        this.ip = net;
        interfaceAddress = null;
        if (null != name) {
            bettyExtras.put(EXTRA_DEVICENAME, name);
        }
        // Unlike the logger-only constructor, this starts with no chains, so getDaisyChain returns
        // null until identifyDaisyDevices runs.
        this.daisyDeviceChains = new LinkedList<DaisyDeviceChain>();
    }

    /**
     * Constructor of a Betty Device
     *
     * @param logger
     * @param bdd
     */
    public BettyDeviceDescriptor(TextLogger logger, BettyDeviceDescriptor bdd) {
        super(logger);
        this.ip = bdd.ip;
        interfaceAddress = bdd.interfaceAddress;
        this.deviceNumber = bdd.deviceNumber;

        /**
         * copy values of a BettyDeviceDescriptor to this
         */
        copyExtras(bdd);
        // Decoders are copied after the extras, so copied values are not decoded by the copied
        // decoders, only by decoders already registered on this instance.
        copyDecoders(bdd);
        this.daisyDeviceChains = new LinkedList<DaisyDeviceChain>();
    }

    /**
     * Return all units wich are Betty units
     *
     * @return list of Betty UnitDescriptor (maybe 0-sized)
     */
    public List<BettyUnitDescriptor> getBettyUnits() {
        List<BettyUnitDescriptor> results = new LinkedList<BettyUnitDescriptor>();
        synchronized (units) {
            for (UnitDescriptor u : units) {
                if (u instanceof BettyUnitDescriptor) {
                    results.add((BettyUnitDescriptor) u);
                }
            }
        }
        return results;
    }

    /**
     * lets add all Betty extras from another device and copy these to own data
     * structure. New extras are added and existing ones overwritten; if the
     * other device has no extras at all, the own extras are cleared.
     * Also copies age and device number.
     *
     * @param otherBdd device to get all Betty extra values from
     */
    private void copyExtras(BettyDeviceDescriptor otherBdd) {

        // A source with no extras clears ours; a non-empty source only adds or overwrites, so keys
        // missing from the source are kept.
        if (otherBdd.bettyExtras.isEmpty()) {
            bettyExtras.clear();
        }
        for (Map.Entry<String, String> entry : otherBdd.bettyExtras.entrySet()) {
            setBettyExtra(entry.getKey(), entry.getValue());
        }
        age = otherBdd.age;
        deviceNumber = otherBdd.deviceNumber;
    }

    /**
     * lets add all Betty decoders from another device and copy these to own data
     * structure.
     * @param otherBdd 
     */
    private void copyDecoders(BettyDeviceDescriptor otherBdd) {
        extraDecoders.putAll(otherBdd.extraDecoders);
    }

    /**
     * setBettyExtra never sets this flag; only callers of this setter change it.
     */
    public void setBettyExtrasHaveChanged(boolean mb) {
        bettyExtraHasChanged = mb;
    }

    public boolean getBettyExtrasHaveChanged() {
        return bettyExtraHasChanged;
    }

    /**
     * Standard 'putting' to betty extra map.
     * Do never call 'put' on map directly !!!
     * It checks for changed value to not change own member without reason.
     *
     * @param name
     * @param value
     */
    // Only 'non-equal' values overwrite the current value
    public void setBettyExtra(String name, String value) {
        String old = bettyExtras.get(name);

        // Case-insensitive comparison means a value that differs only in case is neither stored
        // nor decoded; a null value throws here.
        if (value.equalsIgnoreCase(old)) {
            return;
        }
        bettyExtras.put(name, value);

        // The decoder runs only when the stored value really changed, so decode side effects are
        // not repeated for the same value.
        ExtraDecoder decoder = extraDecoders.get(name);
        if (null != decoder) {
            decoder.decode(value);
        }
    }

    public final void addDecoder(ExtraDecoder decoder) {
        // One decoder per extra name; a later decoder for the same name replaces the earlier one.
        extraDecoders.put(decoder.getExtraName(), decoder);
    }

    /**
     * Returns "" for a missing key, never null, so callers' null checks on the result never
     * trigger.
     */
    public String getBettyExtra(String name) {
        String s = bettyExtras.get(name);
        if (null == s) {
            s = "";
        }
        return s;
    }

    public Set<Map.Entry<String, String>> getAllBettyExtras() {
        // Returns the live entry set of the backing map; writing through it bypasses setBettyExtra
        // and its decoders.
        return bettyExtras.entrySet();
    }

    /**
     * how much daisy devices (normally 1 or 2) are used
     *
     * @return
     */
    public abstract int getNumberOfDaisyChains();

    /**
     * a device is supporting ghosts if:
     * - it have more than one daisy chains
     *
     * @return
     */
    public abstract boolean isSupportingGhosts();

    @Override
    public String toString() {
        return getConnectionString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the IP string, and a plain String with the same IP also
        // compares equal; hashCode is likewise based on the IP string only.
        if (obj instanceof BettyDeviceDescriptor) {
            BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
            return getIPString().equalsIgnoreCase(bc.getIPString());
        }
        if (obj instanceof String) {
            return getIPString().equalsIgnoreCase((String) obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + getIPString().toLowerCase().hashCode();
        return hash;
    }

    @Override
    public String getDeviceKey() {
        return ipToDeviceKey(ip);
    }

    @Override
    public String getConnectionKey() {
        return "CKey:" + ipToDeviceKey(ip);
    }

    @Override
    public DeviceDescriptor getConnectionDevice() {
        return this;
    }

    @Override
    public String getConnectionString() {
        String name = getBettyExtra(EXTRA_DEVICENAME);
        if (null != ip) {
            if (null != name) {
                return ip.getHostAddress() + " (" + name + ")";
            } else {
                return ip.getHostAddress();
            }
        } else {
            return "";
        }
    }

    /**
     * Convert a ip address to a device desktipr key.
     * since the key is compareable, it can be used for device
     * desriptor comparing
     *
     * @param ip
     * @return
     */
    public static String ipToDeviceKey(InetAddress ip) {
        // A null ip throws NullPointerException here, and through getDeviceKey and
        // getConnectionKey as well.
        return "Betty:" + ip.getHostAddress();
    }

    /**
     * Convert a ip address represented by a string to a device desktipr key.
     * since the key is compareable, it can be used for device
     * desriptor comparing
     *
     * @param ip
     * @return
     */
    public static String ipStringToKey(String ip) {
        return "Betty:" + ip;
    }

    /**
     * Convert a ip address to a key represented by a connection string:
     * CKey:Betty:FF.EE.DD.CC
     *
     * @param ip
     * @return
     */
    public static String ipToConnectionKey(InetAddress ip) {
        return "CKey:" + ipToDeviceKey(ip);
    }

    /**
     * Rebuilds the daisy chain layout from the "daisyChain" extra, a ";"-separated list of
     * addresses, each with a "daisy<addr>" extra and optionally a "display<addr>" extra. Existing
     * descriptors from the current chains are reused, and the new chain list replaces the old one
     * only at the end.
     */
    public void identifyDaisyDevices() {
        LinkedList<DaisyDeviceChain> tmpChains = createChains();
        String deviceKeyExtra = getBettyExtra("daisyChain");
        if (null != deviceKeyExtra) {
            String addrs[] = deviceKeyExtra.split(";");
            for (String addrStr : addrs) {
                String key = "daisy" + addrStr;
                String extraValue = getBettyExtra(key);
                if (null != extraValue) {
                    DaisyAddress da = DaisyUnitDescriptor.checkExtraValuesAndReturnDaisyAddress(key, extraValue);
                    if (da.isValid()) {

                        // daisy chain starts from 1, not from 0
                        int chainIndex = 0;
                        // Chain part 1 maps to index 0, 2 to 1, and part 0 also maps to index 0.
                        if (da.getChainPart() != 0) {
                            //daisy chain part 0 -> daisy chain 0
                            chainIndex = da.getChainPart() - 1;
                        }

                        // fill list with chains
                        while (tmpChains.size() <= chainIndex) {
                            tmpChains.add(new DaisyDeviceChain());
                        }
                        while (daisyDeviceChains.size() <= chainIndex) {
                            daisyDeviceChains.add(new DaisyDeviceChain());
                        }

                        // get global tmp chain and temp chain
                        DaisyDeviceChain daisyDeviceChain = daisyDeviceChains.get(chainIndex);
                        DaisyDeviceChain tmpChain = tmpChains.get(chainIndex);

                        // get corresponding devices of permanent and temp single chain
                        DaisyDeviceDescriptor ddd = daisyDeviceChain.findDevice(da.getGlobalPart());
                        DaisyDeviceDescriptor tmpDev = tmpChain.findDevice(da.getGlobalPart());

                        // if we have not yet a device descriptor lets create and add it
                        if (null == ddd) {
                            // A new device descriptor is bound to the temporary chain but stored
                            // in the current chain list.
                            ddd = new DaisyDeviceDescriptor(logger, tmpChain, this);
                            daisyDeviceChain.add(ddd);
                        }

                        // if we have not yet a device descriptor in temp list, lets add it
                        if (null == tmpDev) {
                            tmpChain.add(ddd);
                        }

                        // check if the unit exists, if yes manipulate it, if not create
                        DaisyUnitDescriptor dud = daisyDeviceChains.get(chainIndex).findUnit(da);
                        if (null != dud) {
                            dud.applyBettyExtraValues(da, extraValue);
                            ddd.ensureUnitExists(dud);
                        } else {
                            ddd.ensureDaisyUnitExists(da, extraValue);
                        }
                    }
                    // The display extra is applied after the daisy unit so the device already
                    // exists in the temporary chain; findAndApplyDisplayString returns without
                    // creating anything if it does not.
                    findAndApplyDisplayString(tmpChains, addrStr);
                }
            }
        }

        // create ghosts in each temp chain; with more than one daisy chain
        // the chain addresses start at 1
        int chainAddr = getNumberOfDaisyChains() > 1 ? 1 : 0;
        for (DaisyDeviceChain tmpChain : tmpChains) {
            try {
                tmpChain.createGhosts(logger, this, chainAddr);
            } catch (InvalidClassException ex) {
                // A failure in one chain is logged and the remaining chains still get their
                // ghosts.
                Logger.getLogger(BettyDeviceDescriptor.class.getName()).log(Level.SEVERE, null, ex);
            }
            chainAddr++;
        }

        // copy temp chains to persistent daisy device chain
        daisyDeviceChains = tmpChains;
    }

    private void findAndApplyDisplayString(List<DaisyDeviceChain> tmpChains, String addrStr) {
        String key = "display" + addrStr;
        String extraValue = getBettyExtra(key);

        // Never true, because getBettyExtra returns "" for a missing key; the address check below
        // handles that case.
        if (null == extraValue) {
            return;
        }
        DaisyAddress da = ReachUnitDescriptor.checkExtraValuesAndReturnDaisyAddress(key, extraValue);
        if (da.isValid()) {

            // daisy chain starts from 1, not from 0
            int chainIndex = 0;
            if (da.getChainPart() != 0) {
                //daisy chain part 0 -> daisy chain 0
                chainIndex = da.getChainPart() - 1;
            }

            // fill list with chains
            while (tmpChains.size() <= chainIndex) {
                tmpChains.add(new DaisyDeviceChain());
            }
            while (daisyDeviceChains.size() <= chainIndex) {
                daisyDeviceChains.add(new DaisyDeviceChain());
            }

            // get global tmp chain and temp chain
            DaisyDeviceChain tmpChain = tmpChains.get(chainIndex);
            DaisyDeviceChain daisyDeviceChain = daisyDeviceChains.get(chainIndex);

            // get the device which is assoziated with the current display string
            DaisyDeviceDescriptor ddd = tmpChain.findDevice(da.getGlobalPart());

            // if we have not yet a device descriptor lets do NOT create and add it - but return
            if (null == ddd) {
                return;
            }

            // get a firmware unit descriptor if exists, else only create a dud
            ReachFirmwareUnitDescriptor rfud = daisyDeviceChain.findUnit(da, ReachFirmwareUnitDescriptor.CONST_TMPL);
            if (null != rfud) {
                rfud.applyBettyExtraValues(da, extraValue);
                ddd.ensureUnitExists(rfud);
            } else {
                ddd.ensureReachFirmwareUnitExists(da, extraValue);
            }

            // get a screen unit descriptor if exists, else only create a dud
            ReachScreenUnitDescriptor rsud = daisyDeviceChain.findUnit(da, ReachScreenUnitDescriptor.CONST_TMPL);
            if (null != rsud) {
                rsud.applyBettyExtraValues(da, extraValue);
                ddd.ensureUnitExists(rsud);
            } else {
                ddd.ensureReachScreenUnitExists(da, extraValue);
            }
        }
    }

    /**
     * Method to retrieve a daisy chain by its index.
     *
     * @param idx Index of chain starting with 0
     * @return the chain or 'null'
     */
    public DaisyDeviceChain getDaisyChain(int idx) {
        if (idx >= 0 && idx < daisyDeviceChains.size()) {
            return daisyDeviceChains.get(idx);
        } else {
            return null;
        }
    }

    /**
     * Return usable daisy devices in a list - if existing.
     *
     * @param daisyDevices
     * @return
     */
    public boolean getDaisyDevices(LinkedList<DaisyDeviceChain> daisyDevices) {
        // Appends the current chains to the caller's list; returns false and adds nothing when
        // there are none.
        if (daisyDeviceChains.size() > 0) {
            for (DaisyDeviceChain ddcs : daisyDeviceChains) {
                daisyDevices.add(ddcs);
            }
            return true;
        }
        return false;
    }

    private LinkedList<DaisyDeviceChain> createChains() {
        LinkedList<DaisyDeviceChain> chain = new LinkedList<DaisyDeviceChain>();
        for (int slot = 0; slot < getNumberOfDaisyChains(); slot++) {
            chain.add(new DaisyDeviceChain());
        }
        return chain;
    }

    public boolean isSelteVanRunning() {
        // Substring match, so any sysflags value containing "icam" counts as running.
        return getBettyExtra(EXTRA_SYSFLAGS).contains("icam");
    }

    /**
     * method that returns the daisy chain position for command / control ports
     * on betty. needs implementation for each betty
     *
     * @param port Port
     * @return
     */
    public abstract int getControlChainPort(int port);

    /**
     * Overloaded method to send a list of colas.
     *
     * @param commands list of device commands
     * @return
     */
    protected boolean sendCola(Collection<String> commands) {
        return sendCola(commands.toArray(new String[0]));
    }

    /**
     * Method to send a list of cola commands to device. Errors are ignored,
     * but 'false' is returned
     *
     * @param commands device commands
     * @return
     */
    protected boolean sendCola(String... commands) {
        boolean result = true;

        // Opens a new connection on every call and always disconnects once it has connected; an
        // IOException stops the remaining commands and makes the result false.
        CoLaConnection cola = new CoLaConnection(getIPString());
        if (!cola.connect()) {
            return false;
        }

        try {
            for (String cmd : commands) {
                cola.sendOrder(cmd);
                // Each answer is read before the next order is sent, so commands run strictly one
                // after another.
                cola.readAnswer();
            }
        } catch (IOException ex) {
            // Exceptions here are irrelevant
            result = false;
        }
        cola.disconnect();
        return result;
    }
}
