package com.j3d.comm.utils;

import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.generics.message.MessageHolder;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for all device descriptors. It keeps a list of all units belonging
 * to the devices.
 *
 */
public abstract class DeviceDescriptor implements MessageHolder {

    /**
     * the logger object
     */
    protected TextLogger logger;
    
    /**
     * the list of all units belonging to this device
     */
    protected final List<UnitDescriptor> units;

    /**
     * Class constructor
     *
     * @param logger the logger object to be used
     */
    public DeviceDescriptor(TextLogger logger) {
        this.logger = logger;
        // The list is wrapped as synchronized, but iteration over it must still hold the list's
        // own lock, as checkFirmwareVersion and isGhost do.
        units = Collections.synchronizedList(new LinkedList<UnitDescriptor>());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceDescriptor)) {
            return false;
        }

        DeviceDescriptor otherDD = (DeviceDescriptor) o;

        // Equality rests only on the device key, so two descriptors of different subclasses with
        // the same key are equal; a null key from getDeviceKey makes this throw.
        if (!getDeviceKey().equals(otherDD.getDeviceKey())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        String deviceKey = getDeviceKey();
        // Hashes the same device key that equals compares, so equal descriptors give equal hashes;
        // a null key hashes as 0.
        hash = 43 * hash + (deviceKey != null ? deviceKey.hashCode() : 0);
        return hash;
    }

    /**
     * returns the device key
     *
     * @return the device key
     */
    public abstract String getDeviceKey();

    /**
     * returns the device model string
     *
     * @return the device model string
     */
    public abstract String getDeviceModelString();

    /**
     * returns the device pretty string
     *
     * @param showContext show context (e.g. target etc.)
     * @return  the device pretty string 
     */
    public String getPrettyString(boolean showContext) {
        // Ignores showContext; subclasses that want a context-aware string must override this.
        return this.toString();
    }

    /**
     * gets the device kind
     *
     * @see DeviceDescriptor
     * @return the device kind
     */
    public abstract int getDeviceKind();

    /**
     * returns the device model
     *
     * @see DeviceDescriptor
     * @return the device model
     */
    public abstract int getDeviceModel();

    /**
     * checks the firmware version for all units in the device
     * 
     * @param firmwareFileDescriptor  the firmware definition
     * @param ignoreFlavour ignore flavor
     * @param showGhosts  shows ghost units
     * @return all firmware jobs related to this device
     */
    public Collection<FirmwareJobsForUnit> checkFirmwareVersion(FirmwareFileDescriptor firmwareFileDescriptor, boolean showGhosts, boolean ignoreFlavour) {
        // Always returns a new list, empty when the descriptor is null or no unit yields jobs.
        LinkedList<FirmwareJobsForUnit> results = new LinkedList<>();

        if (firmwareFileDescriptor != null) {
            // Holds the list lock for the whole loop so units cannot be added or removed
            // mid-iteration.
            synchronized (units) {
                for (UnitDescriptor ud : units) {
                    FirmwareJobsForUnit jobs = ud.getFirmwareJobsForUnit(firmwareFileDescriptor, showGhosts, ignoreFlavour);
                    // Units that return null (for example ghosts when showGhosts is false, if the
                    // unit decides so) are skipped rather than stored as null entries.
                    if (null != jobs) {
                        results.add(jobs);
                    }
                }
            }
        }
        return results;
    }

    /**
     * gets connected devices (= downstream devices )
     *
     * @return connected devices
     */
    public Collection<DeviceDescriptor> getConnectedDevices() {

        // Default is a fresh empty list, so callers may modify it without affecting the device.
        return new LinkedList<>();
    }

    /**
     * gets the device's connection key (= upstream devices)
     *
     * @return device connection key
     */
    public abstract String getConnectionKey();

    /**
     * returns the device's connection device
     *
     * @return the device's connection device
     */
    public abstract DeviceDescriptor getConnectionDevice();

    /**
     * gets the device's connection string
     *
     * @return the device's connection string
     */
    public abstract String getConnectionString();

    /**
     * gets the device serial number string
     *
     * @return the device serial number string
     */
    public abstract String getSerialNumberString();

    /**
     * pre update via device operations
     *
     * @return true on success
     */
    public boolean preUpdateViaOperations() {
        // Default hooks succeed without doing anything; subclasses override those they need.
        return true;
    }

    /**
     * post update via device operations
     *
     * @return true on success
     */
    public boolean postUpdateViaOperations() {
        return true;
    }

    /**
     * pre update target device operations
     *
     * @return true on success
     */
    public boolean preUpdateTargetOperations() {
        return true;
    }

    /**
     * post update target device operations
     *
     * @return true on success
     */
    public boolean postUpdateTargetOperations() {
        return true;
    }

    /**
     * returns true if all units are ghosts
     *
     * @return true if all units are ghosts
     */
    public boolean isGhost() {
        // A device with no units is not a ghost, even though "all units are ghosts" would hold
        // vacuously.
        if (units.isEmpty()) {
            return false;
        } else {
            // The empty check above runs outside the lock, so a unit removed in between can still
            // leave an empty list here, which then returns true.
            synchronized (units) {
                for (UnitDescriptor unit : units) {
                    if (!unit.isGhost()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * returns the logger
     *
     * @return the logger
     */
    public TextLogger getLogger() {
        return logger;
    }

    /**
     * sets the logger
     *
     * @param logger the logger
     */
    public void setLogger(TextLogger logger) {
        this.logger = logger;
    }

}
