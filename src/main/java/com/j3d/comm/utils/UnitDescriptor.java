package com.j3d.comm.utils;

import com.j3d.comm.events.UnitChangedEvent;
import com.j3d.comm.events.UnitChangedListener;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.update.FirmwareUpdateProcessDisplayer;
import com.j3d.firmware.update.FirmwareUploadToUnit;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.events.VanillaEventListenerList;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.generics.version.M3Version;

/**
 * Base class for all units
 *
 */
public abstract class UnitDescriptor {

    /**
     * the logger object
     */
    protected TextLogger logger;
    
    /**
     * the list of all unit listeners
     */
    private VanillaEventListenerList listeners;
    
    /**
     * indicates that the unit is a ghost
     */
    private boolean ghost;

    /**
     * Class constructor
     *
     * @param logger the logger
     */
    public UnitDescriptor(TextLogger logger) {
        this.logger = logger;
        // Each unit owns its listener list; it is created once here and never replaced.
        listeners = new VanillaEventListenerList();

    }

    /**
     * adds a new unit listener to the list of all listeners
     *
     * @param ucl the unit listener to add
     */
    public void addListener(UnitChangedListener ucl) {
        // Listeners are registered under the UnitChangedListener type, so the getListeners call in
        // notifyListeners finds them.
        listeners.add(UnitChangedListener.class, ucl);
    }

    /**
     * removes a unit listener from the list of unit listeners
     *
     * @param ucl the unit listener to remove
     */
    public void removeListener(UnitChangedListener ucl) {
        listeners.remove(UnitChangedListener.class, ucl);
    }

    /**
     * returns true if the unit has listeners
     *
     * @return true if the unit has listeners
     */
    public boolean hasListeners() {
        return listeners.getListenerCount() > 0;
    }

    /**
     * notifies the listeners of the unit's state changes
     */
    public void notifyListeners() {
        // One event object is shared by all listeners, with this unit as its source.
        UnitChangedEvent event = new UnitChangedEvent(this);

        // Listeners are called in turn on the calling thread; an exception from one stops the
        // rest.
        for (UnitChangedListener ucl : listeners.getListeners(UnitChangedListener.class)) {
            ucl.unitChanged(event);
        }
    }

    /**
     * gets the firmware job for this unit
     *
     * @param firmwareFileDescriptor the firmware definitions
     * @param showGhosts shows ghost units
     * @param ignoreFlavour ignore flavor
     * @return the firmware job for this unit
     */
    public abstract FirmwareJobsForUnit getFirmwareJobsForUnit(FirmwareFileDescriptor firmwareFileDescriptor, boolean showGhosts, boolean ignoreFlavour);

    /**
     * gets the entity to use for updating the firmware for this unit
     *
     * @see FirmwareUploadToUnit
     * @param logger the logger to be used during for the firmware update process
     * @param unitListener the unit listener to get updated during for the firmware update process
     * @return the entity to use for updating the firmware for this unit
     */
    public abstract FirmwareUploadToUnit getFirmwareUploadToUnit(TextLogger logger, FirmwareUpdateProcessDisplayer unitListener);

    /**
     * checks if the firmware file format is ok for this unit
     *
     * @param fileFormat the file format
     * @return true if the firmware file format is ok for this unit
     */
    public abstract boolean isFirmwareFileFormatOk(int fileFormat);
    
    /**
     * returns the unit key
     *
     * @return the unit key
     */
    public abstract String getKey();

    /**
     * gets the unit pretty string
     *
     * @param showContext shows context (e.g. target etc.)
     * @return the unit pretty string
     */
    public String getPrettyString(boolean showContext) {
        // Ignores showContext, like the device version; subclasses override it for richer text.
        return this.toString();
    }

    /**
     * gets the device to which this unit belongs to
     *
     * @return the device
     */
    public abstract DeviceDescriptor getDevice();

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, unlike DeviceDescriptor, which accepts any subclass.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final UnitDescriptor other = (UnitDescriptor) obj;

        // Compares only the unit keys; a null key from either side throws.
        if (!other.getKey().equals(this.getKey())) {
            return false;
        }

        // hashCode is not overridden here, so equal units may hash differently in hash-based
        // collections.
        return true;
    }

    /**
     * performs pre update operations for this unit
     *
     * @return true on success
     */
    public boolean preUpdateOperations() {
        return true;
    }

    /**
     * performs post update operations for this unit
     *
     * @return true on success
     */
    public boolean postUpdateOperations() {
        return true;
    }

    /**
     * returns true if this unit is a ghost
     *
     * @return true if this unit is a ghost
     */
    public boolean isGhost() {
        // Defaults to false until setGhost is called.
        return ghost;
    }

    /**
     * sets the unit as ghost
     *
     * @param ghost set true for ghost otherwise false
     */
    public void setGhost(boolean ghost) {
        this.ghost = ghost;
    }

    /**
     * compares firmware file version against the unit's
     *
     * @param firmwareFileDescriptor  the firmware file descriptor
     * @param fileFirmwareVersion the firmware version as in the firmware file descriptor
     * @param thisFirmwareVersion the firmware version as in this unit
     * @return a unit firmware job object (kind of partial status report)
     */
    protected FirmwareJobsForUnit compareByM3Version(FirmwareFileDescriptor firmwareFileDescriptor, M3Version fileFirmwareVersion, M3Version thisFirmwareVersion) {

        String firmwareString;
        FirmwareStateEnum firmwareState;
        FirmwareJobsForUnit jobs;
        int firmwareCode;

        // The state is derived only from the two versions; the switch maps it to a message and
        // code.
        firmwareState = FirmwareStateEnum.fromM3Versions(fileFirmwareVersion, thisFirmwareVersion);

        switch (firmwareState) {
            case UpToDate:
                firmwareString = "FIRMWARE-CHECK: Firmware seems to be up to date: ";
                firmwareCode = FirmwareDefinition.FW_INFO_FIRMWARE_UP_TO_DATE;
                break;
            case Upgradable:
                firmwareString = "FIRMWARE-CHECK: the device's firmware is older: ";
                firmwareCode = FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT;
                break;
            case Downgradable:
                firmwareString = "FIRMWARE-CHECK: the device's firmware newer: ";
                firmwareCode = FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT;
                break;
            // Any state other than the three named ones, such as an unknown comparison, is
            // reported as a generic difference.
            default:
                firmwareString = "FIRMWARE-CHECK: the device's firmware differs: ";
                firmwareCode = FirmwareDefinition.FW_WARN_FIRMWARE_DIFFERENT;
                break;
        }

        // The file version comes from the descriptor rather than the fileFirmwareVersion argument;
        // a null descriptor or unit version throws here.
        jobs = new FirmwareJobsForUnit(this, firmwareFileDescriptor, firmwareState, firmwareFileDescriptor.getVersion(), thisFirmwareVersion.toString(), false);

        // The message is always Info severity, even when the code is a warning.
        jobs.getMessage().setMessage(
                Message.SeverityEnum.Info,
                firmwareCode,
                firmwareString + this.toString());

        return jobs;
    }

}
