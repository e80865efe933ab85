package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.capability.ChassisExtras;
import com.j3d.comm.betty.browser.capability.DeviceCapabilityString;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.comm.betty.extra.BettyExtras;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.IpAddressComparators;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Abstract superclass for a chassis device descriptor.
 * Describes the full chassis (i.e., the chassis which consists of a number of
 * blade boards plus its own entity with name and serial number) in
 * contrast to it's parts - the blade boards - which are reported by the scanning
 * job as {@link com.j3d.comm.betty.browser.BettyDeviceDescriptor} objects.<br/>
 */
public abstract class ChassisDeviceDescriptor extends DeviceDescriptor
        implements ChassisExtras, BettyExtras, Comparable<DeviceDescriptor>
{
    /** Name to use for property changes in case a new blade is added */
    public final static String PropertyBladeRegistered = "bladenew";

    /** Name to use for property changes in case a blade is removed */
    public final static String PropertyBladeUnregistered = "bladeremoved";

    /**
     * Listener registry for this chassis; firePropertyChange and firePropertyChangeInThread skip
     * it entirely while hasPropListener is false.
     */
    private final PropertyChangeSupport propSup;

    /** Comparator for blades */
    private final Comparator<BettyDeviceDescriptor> bladeComp
            = new Comparator<BettyDeviceDescriptor>()
    {
        @Override
        public int compare(BettyDeviceDescriptor b1,
                           BettyDeviceDescriptor b2)
        {
            final int smaller = -1,
                      bigger = 1,
                      equal = 0;

            // A null blade sorts before any non-null one and two nulls count as equal, so the
            // comparator never throws on null.
            if(b1 == null || b2 == null)
            {
                if(b1 == null && b2 != null)
                    return smaller;
                if(b1 != null && b2 == null)
                    return bigger;

                return equal;
            }

            // Blades are ordered by device number, which is their slot, so blades.first() is the
            // lowest slot known.
            final int c1 = b1.getDeviceNumber();
            final int c2 = b2.getDeviceNumber();

            if(c1 < c2)
                return smaller;
            if(c1 > c2)
                return bigger;
            // Two distinct blades in the same slot would otherwise compare as equal and the
            // TreeSet would drop the second one. The hash codes keep both, in an order that
            // depends on hashCode values rather than any device property.
            if(b1 != b2)
                return Integer.valueOf(b1.hashCode())
                              .compareTo(Integer.valueOf(b2.hashCode()));

            // Only reached when b1 and b2 are the same object.
            return equal;
        }
    };

    /** Number of the slot, where the master blade is located. */
    protected final int masterSlot;

    /** Position of the slot value from the betty extras. */
    protected final int infoPosSlot;
    /** Position of the serial number value from the betty extras. */
    protected final int infoPosSnr;
    /** Position of the board name value from the betty extras. */
    protected final int infoPosName;

    /** Sorted set of known blades for this chassis */
    protected final SortedSet<BettyDeviceDescriptor> blades
            = Collections.synchronizedSortedSet(new TreeSet<BettyDeviceDescriptor>(bladeComp));
    /** Lock for the capabilities list and it's capabilities */
    protected final Object capLock = new Object();
    /** List of capabilities of this chassis */
    protected final List<DeviceCapabilityString> capabilities
            = new ArrayList<DeviceCapabilityString>();

    /** Do we have any property listeners?*/
    private volatile boolean hasPropListener = false;

    /** The IP address to use when communicating with the device */
    public InetAddress ip;
    /** The IP address of the interface where this device is visible */
    public InetAddress interfaceAddress;

    /**
     * Age value used by the scanning mechanism to indicate how
     * long ago this device was found.
     */
    public int age;

    /**
     * Constructor, taking a logger, position descriptions for the extras from
     * the board, the master slot number and information of the corresponding blade.
     *
     * @param logger The logger to use
     * @param infoPositions Position of the values for slot, serial number and board name
     *      inside the extras from the blade which reported it to us.
     * @param masterBladeSlot slot where the master is
     * @param bdd information of the corresponding blade
     */
    public ChassisDeviceDescriptor(final TextLogger logger,
                                   final int[] infoPositions,
                                   final int masterBladeSlot,
                                   final BettyDeviceDescriptor bdd)
    {
        // Field setup comes before init() because registerBlade is abstract and runs subclass code
        // that reads masterSlot and blades.
        super(logger);

        propSup = new PropertyChangeSupport(this);
        this.masterSlot = masterBladeSlot;
        // infoPositions must hold at least three entries, ordered slot, serial number, name; a
        // shorter array throws ArrayIndexOutOfBoundsException here.
        this.infoPosSlot = infoPositions[0];
        this.infoPosSnr = infoPositions[1];
        this.infoPosName = infoPositions[2];

        // Until a master-slot blade registers, ip comes from this first blade; without one it
        // stays null.
        this.ip = bdd != null ? bdd.ip : null;
        this.interfaceAddress = bdd != null ? bdd.interfaceAddress : null;

        // This runs inside the superclass constructor, so subclass field initialisers have not run
        // yet when registerBlade is called.
        init(bdd);
    }

    /** Init for this chassis */
    private void init(BettyDeviceDescriptor bdd)
    {
        initGlobalChassisCapabilities();

        registerBlade(bdd);
    }

    /**
     * Method to add capabilities which share the same features over all chassis
     * types of that device.
     */
    private void initGlobalChassisCapabilities()
    {}

    /**
     * Method to add capabilities which have special features for every specific chassis
     * type this device can have
     * @param bdd the guaranteed blade for this chassis
     */
    protected abstract void initLocalChassisCapabilities(BettyDeviceDescriptor bdd);

    /**
     * getter for the property <code>slotNum</code>
     *
     * @return the amount of slots this chassis has
     */
    public abstract int getSlotNum();

    /**
     * Getter for the property <code>masterBlade</code>
     *
     * @return the blade which reported the information about the chassis
     */
    public abstract BettyDeviceDescriptor getMasterBlade();

    /**
     * getter for the property <code>chassisSnr</code>
     *
     * @return the serial number of the chassis in string format
     */
    public abstract String getChassisSnr();

    /**
     * Getter for the property <code>chassisName</code>
     *
     * @return the name of the chassis in string format
     */
    public abstract String getChassisName();

    /**
     * Registers a blade board to this chassis. An already registered blade will be
     * ignored.
     *
     * @param bdd the blade to register
     */
    public abstract void registerBlade(final BettyDeviceDescriptor bdd);

    /**
     * Unregister a blade
     *
     * @param bdd blade to unregister
     */
    public abstract void unregisterBlade(final BettyDeviceDescriptor bdd);

    /**
     * Unregister the reset device from this chassis.
     */
    public abstract void unregisterResetDevice();

    /**
     * Registers a reset device to this chassis.
     *
     * @param rdd reset device
     *
     * @see com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorXport
     */
    public abstract void registerResetDevice(final ResetDeviceDescriptor rdd);

    /**
     * Getter for the property <code>resetDevice</code>
     *
     * @return the registered reset device or null if none has been registered. This
     *  reference is used for all hardware save interaction with the chassis device
     *  like reboot.
     * @see com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorXport
     */
    public abstract ResetDeviceDescriptor getResetDevice();

    /**
     * Getter for the property <code>canReset</code>
     *
     * @return true if this chassis has reset capabilities; false otherwise
     */
    public abstract boolean canReset();

    /**
     * Updates all capabilities
     */
    public abstract void update();

    /**
     * Updates all capabilities from a given blade
     */
    public abstract void update(final BettyDeviceDescriptor bdd);

    /**
     * Updates all capabilities from a given reset device
     */
    public abstract void updateResetDevice(final ResetDeviceDescriptor rdd);

    /**
     * Reboot whole chassis.
     */
    public abstract void reset();

    /**
     * Reboot a single blade of the chassis.
     * @param slot the slot of the blade to be rebooted
     */
    public abstract void reset(int slot);

    /**
     * Reboot a single blade of the chassis.
     * @param bdd the blade to be rebooted
     */
    public abstract void reset(final BettyDeviceDescriptor bdd);

    /**
     * Fire a property change if any listener is registered.
     *
     * @see PropertyChangeSupport#firePropertyChange
     */
    protected void firePropertyChange(String propName,Object oldV, Object newVal)
    {
        // The volatile flag gives a cheap early exit when nobody is listening.
        if(hasPropListener)
            propSup.firePropertyChange(propName, oldV, newVal);
    }

    /**
     * Same as {@link #firePropertyChange(java.lang.String, java.lang.Object, java.lang.Object) },
     * but using an extra thread.
     *
     * @see PropertyChangeSupport#firePropertyChange
     */
    protected void firePropertyChangeInThread(final String propName, Object oldV, Object newVal)
    {
        // Each event gets its own new thread, so the order in which listeners receive several
        // quick events is not guaranteed.
        if(hasPropListener)
        {
            // The final copies let the anonymous Runnable capture the values.
            final Object o = oldV;
            final Object n = newVal;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    propSup.firePropertyChange(propName, o, n);
                }
            }, getClass().getCanonicalName() + "PropChange");
            t.start();
        }
    }

    /**
     * Add a {@link java.beans.PropertyChangeListener}.
     *
     * @param name name of the property to listen for
     * @param pcl the listener
     */
    public void addPropListener(final String name, PropertyChangeListener pcl)
    {
        propSup.addPropertyChangeListener(name, pcl);

        // The flag only ever goes from false to true here; removal clears it again.
        if(hasPropListener)
            return;

        hasPropListener = true;
    }

    /**
     * Like {@link #addPropListener(java.lang.String, java.beans.PropertyChangeListener) }
     * but with a listener for all properties.
     */
    public void addPropListener(PropertyChangeListener pcl)
    {
        propSup.addPropertyChangeListener(pcl);

        if(hasPropListener)
            return;

        hasPropListener = true;
    }

    /**
     * Remove a {@link java.beans.PropertyChangeListener}.
     *
     * @param name name of the property
     * @param pcl the listener
     */
    public void removePropListener(final String name, PropertyChangeListener pcl)
    {
        propSup.removePropertyChangeListener(name, pcl);

        // getPropertyChangeListeners() also returns listeners registered for a named property, so
        // the flag stays set while any listener of either kind remains.
        if(propSup.getPropertyChangeListeners().length < 1)
            if(hasPropListener)
                hasPropListener = false;
    }

    /**
     * Like {@link #removePropListener(java.lang.String, java.beans.PropertyChangeListener) }
     * but for listeners that listen to every property.
     *
     * @param pcl the listener
     */
    public void removePropListener(PropertyChangeListener pcl)
    {
        propSup.removePropertyChangeListener(pcl);

        if(propSup.getPropertyChangeListeners().length < 1)
            if(hasPropListener)
                hasPropListener = false;
    }

    /**
     * Removes all listeners
     *
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener
     */
    public void removePropListeners()
    {
        // Each entry is removed with the all-properties overload.
        for(PropertyChangeListener pcl : propSup.getPropertyChangeListeners())
            propSup.removePropertyChangeListener(pcl);

        // The flag is cleared whether or not every listener could be removed.
        hasPropListener = false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o)
    {
        // Equality follows compareTo, so two chassis with the same serial number and name are
        // equal even when their blades differ.
        if(o == null)
            return false;

        if(o instanceof ChassisDeviceDescriptor)
        {
            ChassisDeviceDescriptor cvd = (ChassisDeviceDescriptor) o;

            // compareTo calls the abstract getters, so subclasses whose getters throw will make
            // equals throw too.
            if(compareTo(cvd) == 0)
                return true;
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // The hash comes from the serial number, which equals compares ignoring case, so equal
        // chassis hash alike and the hash stays as blades or capabilities change.
        int hash = 7;

        hash = 31 * hash + getChassisSnr().toLowerCase().hashCode();

        return hash;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(DeviceDescriptor other)
    {
        // Any chassis sorts after null.
        if(other == null)
            return 1;

        int eq = 0;

        if(other instanceof ChassisDeviceDescriptor)
        {
            ChassisDeviceDescriptor o = (ChassisDeviceDescriptor) other;

            // serial number first, name as tie breaker
            eq = getChassisSnr().compareToIgnoreCase(o.getChassisSnr());

            // Both serial-number and name comparisons ignore case. Two chassis with "N/A" for both
            // compare as equal.
            if(eq == 0)
                return getChassisName().compareToIgnoreCase(o.getChassisName());
        }
        else if(other instanceof BettyDeviceDescriptor)
        {
            BettyDeviceDescriptor o = (BettyDeviceDescriptor) other;

            // serial number first, IP address as tie breaker
            String os = o.getChassisID();
            // When the blade reports no chassis ID, eq stays 0 and only the IP addresses decide
            // the order.
            if(os != null)
                eq = getChassisSnr().compareToIgnoreCase(os);

            if(eq == 0)
                return IpAddressComparators.Inet4AddressComparator.compare(ip, o.ip);
        }

        // Any other DeviceDescriptor type compares as equal (0).
        return eq;
    }

    @Override
    public String toString()
    {
        return getChassisSnr() + " -> " + getChassisName();
    }

    /**
     * Method to decide whether a given blade reported extras as described by this chassis.
     *
     * @param bdd blade to check on
     * @return true in case s/he is or false if not
     */
    public boolean fitsToChassis(final BettyDeviceDescriptor bdd)
    {
        // The check runs under capLock so the serial number is read consistently with update(),
        // which changes the chassis capability under the same lock.
        synchronized(capLock)
        {
            String snr = bdd.getChassisID();

            if(snr != null)
                return snr.equalsIgnoreCase(getChassisSnr());
        }

        // Blades without a chassis ID never fit any chassis.
        return false;
    }

    /**
     * Returns a view on the currently known blades.
     *
     * @return A sorted list containing all known blades
     */
    public SortedSet<BettyDeviceDescriptor> getBlades()
    { return Collections.unmodifiableSortedSet(blades); }

    /**
     * Method to look if a given blade is already registered, using
     * the blade comparator of this chassis.
     *
     * @param bdd the blade to look for
     *
     * @return true if he is known, false if not
     */
    public boolean containsBlade(final BettyDeviceDescriptor bdd)
    {
        // contains() goes through bladeComp, so it matches on slot number plus hash code, not on
        // equals().
        return blades.contains(bdd);
    }

    /**
     * Looks up a blade whose IP address matches the given one.
     * Only blades which reported a chassis ID are considered.
     *
     * @param ip IP address which the blade should have
     *
     * @return the BDD entity with the given ip, or null
     *  if none could be found satisfying.
     */
    public BettyDeviceDescriptor getBladeByIp(final String ip)
    {
        // The lock on blades is needed because iterating a synchronizedSortedSet is not atomic on
        // its own.
        synchronized(blades)
        {
            for(BettyDeviceDescriptor bdd : blades)
                if(bdd.getChassisID() != null)
                    if(bdd.getIPString().equalsIgnoreCase(ip))
                    {
                        return bdd;
                    }
        }

        return null;
    }

    /**
     * Looks up a blade whose number matches the given id.
     * Only blades which reported a chassis ID are considered.
     *
     * @param id ID which the blade should have
     *
     * @return the BDD entity with the given id,
     *  or null if none could be found satisfying
     */
    public BettyDeviceDescriptor getBladeById(final int id)
    {
        // The lock is reentrant, so getMasterBlade can call this while it already holds the blades
        // monitor.
        synchronized(blades)
        {
            for(BettyDeviceDescriptor bdd : blades)
                if(bdd.getChassisID() != null)
                    if(id == bdd.getDeviceNumber())
                    {
                        return bdd;
                    }
        }

        return null;
    }

    /**
     * Looks up a capability that has been saved by a device with a
     * given key.
     *
     * @param key key of the capability to look for
     *
     * @return the capability or null if not found
     */
    public DeviceCapabilityString getCapability(String key)
    {
        // The key match ignores case. The first match wins if two capabilities share a key.
        synchronized(capLock)
        {
            for(DeviceCapabilityString dcs : capabilities)
               if(dcs.getKey().equalsIgnoreCase(key))
               {
                   return dcs;
               }
        }

        return null;
    }
}
