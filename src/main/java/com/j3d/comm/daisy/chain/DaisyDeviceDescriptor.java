package com.j3d.comm.daisy.chain;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Object containing the relevant information that describes a specific device.
 * @see DaisyDeviceChain
 * @see BettyDeviceDescriptor
 * @see DeviceDescriptor
 * @see DaisyUnitDescriptor
 */
public class DaisyDeviceDescriptor extends DeviceDescriptor
{
    /** If the device is directly connected, this is null. */
    private BettyDeviceDescriptor connectedToBettyDevice;
    /** The packet manager for this device, null if not directly connected. */
    private PacketManager packetManager;
    private DaisyDeviceChain chain;

    /**
     * Constructor for a directly connected device.
     * @param logger The logging interface
     * @param chain The DaisyDeviceChain this is a part of
     * @param packetManager Packetmanager for communication with this device
     */
    public DaisyDeviceDescriptor(TextLogger logger, DaisyDeviceChain chain, PacketManager packetManager)
    {
        super(logger);
        this.connectedToBettyDevice = null;
        this.packetManager = packetManager;
        this.chain = chain;
    }

    /**
     * Constructor for a device connected over a BETTY network.
     * @param logger The logging interface
     * @param chain The DaisyDeviceChain this is a part of
     * @param contactViaBettyDevice BettyDeviceDescriptor representing the BETTY network
     */
    public DaisyDeviceDescriptor(TextLogger logger, DaisyDeviceChain chain, BettyDeviceDescriptor contactViaBettyDevice)
    {
        super(logger);
        this.connectedToBettyDevice = contactViaBettyDevice;
        this.packetManager = null;
        this.chain = chain;
    }

    // === Methods ==========================================================

    /**
     * Is this device directly connected?
     * @return True if the device is directly connected
     */
    public boolean isDirectlyConnected()
    {
        return (null == connectedToBettyDevice);
    }

    /**
     * Retrieve the BETTY device through which this device is connected.
     * If the device is directly connected, null is returned.
     * @return The BETTYDeviceDescriptor or null
     */
    public DeviceDescriptor getViaDevice()
    {
        return connectedToBettyDevice;
    }

    /**
     * PLL chain number of this device.
     * @return PLL number
     */
    public int getChainNumber()
    {
        if ((null != units) && (units.size() > 0))
        {
            DaisyUnitDescriptor dud = (DaisyUnitDescriptor) units.get(0);
            return dud.getDaisyAddress().getChainPart();
        }
        return 0;
    }

    /**
     * Find the local reach screen module in the this daisy device.
     * @return The unitdescriptor or null of none exists
     */
    public ReachScreenUnitDescriptor findReachScreen()
    {
        synchronized (units)
        {
            for (UnitDescriptor dud : units)
            {
                if (dud instanceof ReachScreenUnitDescriptor)
                {
                    return (ReachScreenUnitDescriptor) dud;
                }
            }
            return null;
        }
    }

    /**
     * Find the local reach firmware module in the this daisy device.
     * @return The unitdescriptor or null of none exists
     */
    public ReachFirmwareUnitDescriptor findReachFirmware()
    {
        synchronized (units)
        {
            for (UnitDescriptor dud : units)
            {
                if (dud instanceof ReachFirmwareUnitDescriptor)
                {
                    return (ReachFirmwareUnitDescriptor) dud;
                }
            }
            return null;
        }
    }

    /**
     * Find a unit on this daisy device with a given local address.
     * @param localAddress The node part of a daisy address
     * @return The unitdescriptor or null of none exists
     */
    public DaisyUnitDescriptor findUnit(int localAddress)
    {
        // The chain and global parts are taken from the first unit, so a lookup on a device with
        // no daisy units builds its address from an empty DaisyAddress and matches nothing.
        return findUnit(new DaisyAddress(getChainDaisyAddressPart(), getGlobalDaisyAddressPart(), localAddress));
    }

    /**
     * Find a unit on this daisy device with a given DaisyAddress.
     * @param addr To search the DaisyAddress for
     * @return The unitdescriptor or null of none exists
     */
    public DaisyUnitDescriptor findUnit(DaisyAddress addr)
    {
        return findUnit(addr, DaisyUnitDescriptor.CONST_TMPL);
    }

    /**
     * Find a unit on this daisy device with a given DaisyAddress.
     * This method utilizes the CONST_TEMPL class field of UnitDescriptor's to
     * determine the type of unit sought.
     * @param <T> Returntype should implement both UnitDescriptor and DaisyAdressable
     * @param addr To search the DaisyAddress for
     * @param template CONST_TEMPL Object belonging to the unit type, for matching units
     * @return The unitdescriptor or null of none exists
     */
    @SuppressWarnings("unchecked")
    public <T extends UnitDescriptor & DaisyAdressable> T findUnit(DaisyAddress addr, T template)
    {
        synchronized (units)
        {
            for (UnitDescriptor ud : units)
            {
                // Matches by the template's runtime class, so a subclass of the template type also
                // matches; findUnit(addr) with the plain DaisyUnitDescriptor template can
                // therefore return a reach unit at the same address if it is a subclass.
                if (template.getClass().isInstance(ud) && (ud instanceof DaisyAdressable))
                {
                    DaisyAdressable da = (DaisyAdressable) ud;
                    if (da.getDaisyAddress().equals(addr))
                    {
                        // Unchecked but sound: isInstance on the template class guarantees ud is
                        // of T's runtime type.
                        return (T) ud;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Ensure that the units with the given DaisyAddress is part of this device.
     * @param da The DaisyAddress
     * @param extraInfoValue Bird-sniffer style extra info e.g. "LED06.01.84"
     * @return The unitdescriptor for the module, it is at this point part of the device
     */
    public DaisyUnitDescriptor ensureDaisyUnitExists(DaisyAddress da, String extraInfoValue)
    {
        DaisyUnitDescriptor dud = ensureDaisyUnitExists(da);
        dud.applyBettyExtraValues(da, extraInfoValue);
        return dud;
    }

    /**
     * Ensure that the units with the given DaisyAddress is part of this device.
     * @param da The DaisyAddress
     * @param extraInfoValue Bird-sniffer style extra info e.g. "LED06.01.84"
     * @return The unitdescriptor for the module, it is at this point part of the device
     */
    public ReachFirmwareUnitDescriptor ensureReachFirmwareUnitExists(DaisyAddress da, String extraInfoValue)
    {
        ReachFirmwareUnitDescriptor dud = ensureReachFirmwareUnitExists(da);
        dud.applyBettyExtraValues(da, extraInfoValue);
        return dud;
    }

    /**
     * Ensure that the reach screen with the given DaisyAddress is part of this device.
     * @param da The DaisyAddress
     * @param extraInfoValue Bird-sniffer style extra info e.g. "LED06.01.84"
     * @return The unitdescriptor for the module, it is at this point part of the device
     */
    public ReachScreenUnitDescriptor ensureReachScreenUnitExists(DaisyAddress da, String extraInfoValue)
    {
        ReachScreenUnitDescriptor dud = ensureReachScreenUnitExists(da);
        dud.applyBettyExtraValues(da, extraInfoValue);
        return dud;
    }

    /**
     * Ensure that a given unit, e.g. received via unit filter, exists in this device.
     * If it already exists (same DaisyAddress), this UnitDescriptor is replaced with the new.
     * @param <T> Unit type, implements both UnitDescriptor and DaisyAdressable
     * @param unit New UnitDescriptor to ensure exists
     * @return The given unit
     */
    public <T extends UnitDescriptor & DaisyAdressable> T ensureUnitExists(T unit)
    {
        // remove already defined unit
        T old = findUnit(((DaisyAdressable) unit).getDaisyAddress(), unit);
        if (old != null)
        {
            units.remove(old);
        }
        // add the new
        addUnit(unit);
        ((DaisyAdressable) unit).relocateTo(this);
        return unit;
    }

    /**
     * Ensure that a daisy unit with a given DaisyAddress is part of this device.
     * @param addr The DaisyAddress for the unit
     * @return The createt or matched unit descriptor
     */
    public DaisyUnitDescriptor ensureDaisyUnitExists(DaisyAddress addr)
    {
        DaisyUnitDescriptor dud = findUnit(addr);
        if (null == dud)
        {
            dud = new DaisyUnitDescriptor(logger, this, addr);
            addUnit(dud);
        }
        return dud;
    }

    /**
     * Ensure that a reach firmware with a given DaisyAddress is part of this device.
     * @param addr The DaisyAddress for the unit
     * @return The createt or matched unit descriptor
     */
    public ReachFirmwareUnitDescriptor ensureReachFirmwareUnitExists(DaisyAddress addr)
    {
        ReachFirmwareUnitDescriptor dud = findUnit(addr, ReachFirmwareUnitDescriptor.CONST_TMPL);
        if (null == dud)
        {
            dud = new ReachFirmwareUnitDescriptor(logger, this, addr);
            addUnit(dud);
        }
        return dud;
    }

    /**
     * Ensure that a reach screen with a given DaisyAddress is part of this device.
     * @param addr The DaisyAddress for the unit
     * @return The createt or matched unit descriptor
     */
    public ReachScreenUnitDescriptor ensureReachScreenUnitExists(DaisyAddress addr)
    {
        ReachScreenUnitDescriptor dud = findUnit(addr, ReachScreenUnitDescriptor.CONST_TMPL);
        if (null == dud)
        {
            dud = new ReachScreenUnitDescriptor(logger, this, addr);
            addUnit(dud);
        }
        return dud;
    }

    /**
     * Creates pseudo objects to mimic units in this device based on the
     * contents of the Units list command (0,0). Does nothing if the main
     * unit (node 1) is not known.
     */
    public void createGhosts()
    {
        // Node 1 is the main unit; its common page holds the Units list command (0,0) result
        // naming the other nodes.
        DaisyUnitDescriptor mainUnit = findUnit(1);
        if (null == mainUnit)
        {
            return; // no Units list command (0,0) result. Nothing more to do
        }
        class UnitIdentifier
        {

            final String name;
            final int localAddr;

            public UnitIdentifier(String name, int localAddr)
            {
                this.name = name;
                this.localAddr = localAddr;
            }
        }
        // lists of unit numbers
        List<UnitIdentifier> expectedUnits = new LinkedList<UnitIdentifier>();
        // Units list command (0,0) results: 2 - 14
        for (int local = 2;
                local < 15;
                local++)
        {
            String name = mainUnit.getCommonPage().getUnitName(local);
            if (!name.isEmpty())
            {
                // valid unit!
                expectedUnits.add(new UnitIdentifier(name, local));
            }
        }
        List<DaisyUnitDescriptor> oldGhosts = new LinkedList<DaisyUnitDescriptor>();
        // look for existing Ghosts
        List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
        for (DaisyUnitDescriptor unit : daisyUnits)
        {
            // The main unit (node 1) is never dropped here, even when it is a ghost.
            if (unit.isGhost() && (unit.getDaisyAddress().getLocalPart() != 1))
            {
                boolean found = false;

                // Ghosts are matched to the list by name (case-insensitive), not by node, so a
                // ghost kept here may sit at a different node than its listed entry.
                String unitid = unit.getDeviceInfoString();
                for (UnitIdentifier refid : expectedUnits)
                {
                    if (refid.name.equalsIgnoreCase(unitid))
                    {
                        found = true;
                    }
                }
                if (!found)
                {
                    //remove Ghosts whose names are not on the list:
                    oldGhosts.add(unit);
                }
            }
        }
        // Stale ghosts are removed before new ones are added, so findUnit below only sees units
        // that should remain.
        units.removeAll(oldGhosts);
        for (UnitIdentifier id : expectedUnits)
        {
            // A node already holding any unit, real or ghost, is left as is; ghosts only fill
            // empty nodes.
            if (null == findUnit(id.localAddr))
            {
                createGhostUnit(id.localAddr, id.name); // Add if unit doesn't exist
            }
        }
        // Runs last because it inspects the unit at node 2, which may just have been created as a
        // ghost; a ghost there leads to the reach units being removed.
        createReachGhosts();
    }

    /**
     * Create a reach firmware and screen ghost module if appropriate,
     * otherwise remove existing ones.
     */
    private void createReachGhosts()
    {
        // the rsm/rfm should be listed under node .2
        DaisyAddress address = new DaisyAddress(getGlobalDaisyAddressPart(), 2);
        DaisyUnitDescriptor lcdUnit = findUnit(address); // check if lcd is present here
        ReachScreenUnitDescriptor screen = findReachScreen();
        ReachFirmwareUnitDescriptor reachfirmware = findReachFirmware();

        // kind 2 / model 1 with a real (non-ghost) unit at node 2: ensure the reach ghosts exist
        if ((getDeviceKind() == 2) && (getDeviceModel() == 1) && (lcdUnit != null) && !lcdUnit.isGhost())
        {
            if (screen == null) // create ghosts in screen, rfm places
            {
                // Screen and firmware share the node 2 address and are told apart only by class in
                // findUnit.
                screen = new ReachScreenUnitDescriptor(logger, this, address);
                addUnit(screen);
            }
            if (reachfirmware == null)
            {
                reachfirmware = new ReachFirmwareUnitDescriptor(logger, this, address);
                addUnit(reachfirmware);
            }
        }
        else
        {
            // else remove the RSM and RFM
            if (screen != null)
            {
                units.remove(screen);
            }
            if (reachfirmware != null)
            {
                units.remove(reachfirmware);
            }
        }
    }

    /**
     * Creates a unit based on bird-sniffer information.
     * Since little info is available the DaisyUnitDescriptor is marked
     * as a 'ghost package module', which means it's not a reliable
     * description of a LED package, but only the best we got to reflect
     * what SPC has detected.
     * @param localAddr The node adress of the unit
     * @param name Device string e.g. "LED04.01.01"
     */
    private void createGhostUnit(int localAddr, String name)
    {
        DaisyUnitDescriptor unit = ensureDaisyUnitExists(new DaisyAddress(getChainDaisyAddressPart(), getGlobalDaisyAddressPart(), localAddr));

        // A ghost copies kind and model from the device, which in turn reads them from the first
        // daisy unit.
        unit.setDeviceInfo(name);
        unit.setDeviceKind(getDeviceKind());
        unit.setDeviceModel(getDeviceModel());
        unit.setGhost(true);
    }

    /**
     * Add the unit to the list of units and resort the list.
     * @param unit To add, MTOB not null
     */
    private void addUnit(UnitDescriptor unit)
    {
        // The add happens outside the lock while the sort is inside it, so another thread holding
        // the lock may see the list briefly unsorted.
        units.add(unit);
        synchronized (units)
        {
            Collections.sort(units, unitComparator);
        }
    }
    /**
     * Ordering: daisy units first, by local node ascending; all other units after them, in their
     * existing order since Collections.sort is stable. This keeps the main unit (node 1) first
     * once it exists, which the address and kind/model getters depend on.
     */
    private static final Comparator<UnitDescriptor> unitComparator = new Comparator<UnitDescriptor>()
    {

        @Override
        public int compare(UnitDescriptor o1, UnitDescriptor o2)
        {
            boolean o1d = o1 instanceof DaisyUnitDescriptor;
            boolean o2d = o2 instanceof DaisyUnitDescriptor;

            if (!o1d && !o2d)
            {
                return 0;
            }
            if (!o1d && o2d)
            {
                return 1;
            }
            if (o1d && !o2d)
            {
                return -1;
            }
            // else both are DaisyUnitDescriptors:
            DaisyUnitDescriptor d1 = (DaisyUnitDescriptor) o1;
            DaisyUnitDescriptor d2 = (DaisyUnitDescriptor) o2;
            // Subtraction is fine for small node numbers, e.g. 2 - 14 gives -12; very large
            // opposite-sign values could overflow.
            return d1.getDaisyAddress().getLocalPart() - d2.getDaisyAddress().getLocalPart();
        }
    };

    /**
     * Represent this object as text.
     * The format of this information is subject to change.
     * @return String representation of this object
     */
    @Override
    @SuppressWarnings("ReturnOfDefaultToString")
    public String toString()
    {
        return getDeviceKey();
    }

    // === Accessors ========================================================
    /**
     * Retrieve the corresponding BETTYDeviceDescriptor if this device is connected via BETTY.
     * @return The corresponding BETTYDeviceDescriptor or null if not connected via BETTY
     */
    public BettyDeviceDescriptor getBettyDevice()
    {
        return connectedToBettyDevice;
    }

    /**
     * Retrieve the ID key for the device.
     * @return A key that shouldn't change f.ex. when reported by an external tool
     */
    @Override
    public String getDeviceKey()
    {
        // For example chain 0 and global 5 give "Daisy:0.5", and over BETTY "IP:<ip>->Daisy:0.5".
        // The chain comes from the first unit, so the key can change as units are added.
        String s = "Daisy:" + getChainNumber() + "." + getGlobalDaisyAddressPart();
        if (null != connectedToBettyDevice)
        {
            s = "IP:" + connectedToBettyDevice.getIPString() + "->" + s;
        }
        return s;
    }

    /**
     * Retrieve a clone of the list of daisy units.
     * @return A new list containing all the DaisyUnitDescriptors in the device
     */
    public List<DaisyUnitDescriptor> getDaisyUnits()
    {
        List<DaisyUnitDescriptor> results = new LinkedList<DaisyUnitDescriptor>();
        synchronized (units)
        {
            for (UnitDescriptor ud : units)
            {
                if (ud instanceof DaisyUnitDescriptor)
                {
                    results.add((DaisyUnitDescriptor) ud);
                }
            }
        }
        return results;
    }

    /**
     * Returns the daisy address of the main unit (0,1).
     * @return DaisyAddress object or an empty object if the unit can't be found
     */
    public DaisyAddress getMainUnitAddress()
    {
        DaisyUnitDescriptor unit = findUnit(1);
        return (unit != null) ? unit.getDaisyAddress() : new DaisyAddress();
    }

    /**
     * Returns the DaisyAddress of the first unit.
     * @return DaisyAddress, empty if non were found
     */
    public DaisyAddress getFirstUnitAddress()
    {
        // Iterates without the lock that the other readers take.
        for (UnitDescriptor unit : units)
        {
            if (unit instanceof DaisyUnitDescriptor)
            {
                return ((DaisyUnitDescriptor) unit).getDaisyAddress();
            }
        }
        return new DaisyAddress();
    }

    /**
     * Returns the global Daisy address part of this device.
     * @return The network part of the address used for devices on this device
     */
    public int getGlobalDaisyAddressPart()
    {
        // The device has no stored address; chain and global parts come from the first
        // DaisyUnitDescriptor in the sorted unit list, so they follow whichever unit currently
        // sorts first. With no daisy units this reads an empty DaisyAddress.
        return getFirstUnitAddress().getGlobalPart();
    }

    /**
     * Returns the chain Daisy address part of this device.
     * @return The chain part of the address used for devices on this device
     */
    public int getChainDaisyAddressPart()
    {
        return getFirstUnitAddress().getChainPart();
    }

    /**
     * Returns the internal PacketManager object.
     * @return The PacketManager in this object, null if not directly connected
     */
    public PacketManager getPacketManager()
    {
        return packetManager;
    }

    /**
     * Returns the chain object.
     * @return The chain to which this device belongs
     */
    public DaisyDeviceChain getChain()
    {
        return chain;
    }

    /**
     * Returns the connection key of this device.
     * @return A key that shouldn't change f.ex. when reported by an external tool.
     */
    @Override
    public String getConnectionKey()
    {
        if (isDirectlyConnected())
        {
            return "CKey:Serial";
        }
        else
        {
            return connectedToBettyDevice.getConnectionKey();
        }
    }

    /**
     * Returns the object describing the network connection.
     * @return This device if directly connected, otherwise the BETTY device
     */
    @Override
    public DeviceDescriptor getConnectionDevice()
    {
        if (isDirectlyConnected())
        {
            return this;
        }
        else
        {
            return connectedToBettyDevice;
        }
    }

    /**
     * Returns a short representation of the network connection.
     * @return Description of the connection provided by the network interface
     */
    @Override
    public String getConnectionString()
    {
        if (isDirectlyConnected())
        {
            return "Direct";
        }
        else
        {
            return connectedToBettyDevice.getConnectionString();
        }
    }

    /**
     * Implementation of the abstract interface method.
     * @return The device kind as reported in the first unit of the daisy chain
     */
    @Override
    public int getDeviceKind()
    {
        List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
        // -1 means no daisy unit is known yet; kind and model otherwise come from the lowest-node
        // daisy unit.
        return daisyUnits.isEmpty() ? -1 : daisyUnits.get(0).getDeviceKind();
    }

    /**
     * Implementation of the abstract interface method.
     * @return The device model as reported in the first unit of the daisy chain
     */
    @Override
    public int getDeviceModel()
    {
        List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
        return daisyUnits.isEmpty() ? -1 : daisyUnits.get(0).getDeviceModel();
    }

    /**
     * Device information retrieved from SPC.
     * @return Device information built from the kind and model of the first unit in the daisy chain
     */
    @Override
    public String getDeviceModelString()
    {
        return DaisyDeviceUtils.getDeviceString(getDeviceKind(), getDeviceModel());
    }

    /**
     * Identifies if the device is a generation 7 SPC (kind 2, model 1 or 2).
     * @return True if the first daisy unit reports a generation 7 SPC
     */
    public boolean isGeneration7SPC()
    {
        List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
        if (daisyUnits.isEmpty())
        {
            return false;
        }
        int model = daisyUnits.get(0).getDeviceModel();
        int kind = daisyUnits.get(0).getDeviceKind();
        // Model 2 also counts as generation 7, while createReachGhosts only handles model 1.
        return (kind == 2) && ((model == 1) || (model == 2));
    }

    /**
     * Does any daisy unit have this name?
     * @param name The name to look for
     * @return true if the name exists
     */
    public boolean hasUnitByName(String name)
    {
        return (null != getUnitAddressByName(name));
    }

    /**
     * Retrieve the adress of the first unit matching the specified name.
     * @param name To match
     * @return A daisy address to a matching unit or null if none can be found
     */
    public DaisyAddress getUnitAddressByName(String name)
    {
        if (null == name)
        {
            return null;
        }
        List<DaisyUnitDescriptor> daisyUnits = getDaisyUnits();
        for (DaisyUnitDescriptor unit : daisyUnits)
        {
            // The first match in node order wins when several units share a name.
            if (name.equalsIgnoreCase(unit.getDeviceInfoString()))
            {
                return unit.getDaisyAddress();
            }
        }
        return null;
    }

    /**
     * Get the serial number of the main unit (node 1) of this device.
     * @return The numeric text representing the serial number, or "unknown"
     */
    @Override
    public String getSerialNumberString()
    {
        // Built with getChainNumber() rather than getChainDaisyAddressPart(); both read the chain
        // part of the first unit, so they agree.
        DaisyUnitDescriptor mainUnit = findUnit(new DaisyAddress(getChainNumber(), getGlobalDaisyAddressPart(), 1));
        if (null == mainUnit)
        {
            return "unknown";
        }
        Integer sn = mainUnit.getSerialNumber();
        // Unboxing: a null serial number would throw here.
        return sn.toString();
    }

    /**
     * Clear internal associations.
     * We only remove the associations to other object. The objects stay alive, but will not be affected from this object.
     */
    public void clear()
    {
        // Only the unit list is emptied; the chain, packet manager and BETTY link stay set, and
        // the removed units are not told.
        units.clear();
    }

    @Override
    public String getPrettyString(boolean showContext)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getDeviceModelString());
        // With context, appends the connection key, e.g. "...: CKey:Serial" for a direct link.
        if (showContext)
        {
            sb.append(": ").append(getConnectionKey());
        }
        return sb.toString();
    }
}
