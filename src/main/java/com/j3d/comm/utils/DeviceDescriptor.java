package com.j3d.comm.utils;

import com.j3d.comm.defs.DeviceType;
import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.MessageHolder;
import com.j3d.generics.message.impl.EmptyMessage;
import com.j3d.generics.utils.logger.TextLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Object for holding the information about the device.
 */
public abstract class DeviceDescriptor implements MessageHolder
{
  /** units that may be addressed on a device */
  protected final List<UnitDescriptor> units;
  
  /** logger used by the device */
  protected TextLogger logger;


  /** Creates new instance of  <code>DeviceDescriptor</code> */
  public DeviceDescriptor ( TextLogger logger )
  {
    this.logger=logger;
    // Synchronized wrapper because units are iterated by checkFirmwareVersion and isGhost under a
    // lock on this list; any other iteration must also hold that lock.
    units=Collections.synchronizedList( new LinkedList<UnitDescriptor>() );
  }//DeviceDescriptor()

  @Override
  public boolean equals(Object other)
  {
    if( ! (other instanceof DeviceDescriptor) )
      return false;
    final DeviceDescriptor otherDD=(DeviceDescriptor)other;
    // Equality rests only on getDeviceKey(); a null key from a subclass makes this throw
    // NullPointerException.
    if( ! this.getDeviceKey().equals(otherDD.getDeviceKey()) )
      return false;

    return true;
  }//equals(other)

  @Override
  public int hashCode()
  {
    int hash = 7;
    // The hash comes from the device key, matching equals(), so it stays stable as units change.
    final String key = this.getDeviceKey();
    hash = 43 * hash + ( key != null ? key.hashCode() : 0 );
    return hash;
  }//hashCode()


  //== [Identification and connection info] ====================================

  /** Returns an identification key of device. Devices with the same key are considered equal. */
  public abstract String getDeviceKey();

  /** Returns the Device model string as extracted from {@link #getDeviceModel()} and {@link #getDeviceKind()} */
  public abstract String getDeviceModelString();

  /** Returns string for UI to identify the device. */
  public String getPrettyString( final boolean showContext)
  {
    return toString();
  }//getPrettyString(showContext)

  /**
   * obtain the number representing the kind of device. Each family of device should be represented by one distinct number.
   */
  public abstract int getDeviceKind ();
  
  /**
   * obtain the number representing the model of device. Some devices of same kind may be compatible and so same number is used.
   */
  public abstract int getDeviceModel ();

  /**
   * returns a reference to the {@link DeviceType} enum for the represented device.
   */
  public com.j3d.comm.defs.DeviceType getDeviceType ()
  {
    // Mapping depends only on kind and model, so compatible models that share a number map to the
    // same DeviceType.
    return DeviceType.fromKindModel( getDeviceKind(), getDeviceModel() );

  }//getDeviceType()

  /**
   * Get all jobs to update or check all the units on this device.
   * @param firmwareDescriptor New firmware data to be applied on units.
   */
  public Collection<FirmwareJobsForUnit> checkFirmwareVersion( final FirmwareFileDescriptor firmwareDescriptor, final boolean correctFirmwareFlav, final boolean newerFirmwareFlav)
  {
    final LinkedList<FirmwareJobsForUnit> results = new LinkedList<FirmwareJobsForUnit>();
    // A null descriptor yields an empty list rather than null, so callers can always iterate the
    // result.
    if( null != firmwareDescriptor )
    {
      // Locking the synchronized list keeps other threads from changing it during iteration, which
      // would otherwise throw ConcurrentModificationException.
      synchronized( units )
      {
      for( final UnitDescriptor ud : units )
        {
          final FirmwareJobsForUnit jobs=ud.getFirmwareJobsForUnit( firmwareDescriptor, correctFirmwareFlav, newerFirmwareFlav );
          // Units that report no jobs are left out, so the result may be shorter than the unit
          // list.
          if( null != jobs )
            results.add( jobs );
        }
      }//synchronized
    }

    return results;
  }//checkFirmwareVersion(firmwareDescriptor)
  
  /** Get collection of connected devices. */
  public Collection<DeviceDescriptor> getConnectedDevices()
  {
    // Base devices have no connected devices; each call returns a new empty list the caller may
    // modify.
    return new LinkedList<DeviceDescriptor>();
  }//getConnectedDevices()

  /**
   * returns string for UI representation which indicated to what
   * device (or where) is this device connected
   */
  public abstract String getConnectionKey();

  /**
   * returns the device this device is connected to.
   */
  public abstract com.j3d.comm.utils.DeviceDescriptor getConnectionDevice();

  /**
   * get an information string of how the device is connected
   */
  public abstract String getConnectionString();

  /** returns serial number of device. */
  public abstract String getSerialNumberString ();

  //== [Operations with Device] ================================================

  /** Some updates needs to be performed before firmware update. This method should be called by UI before firmware
   * updates starts, so some work can be done with device. Default implementation performs no action.
   * @return {@code true} if operation was done, {@code false} otherwise. */
  public boolean preUpdateViaOperations()
  {
    // The default reports success so the update sequence continues for devices without extra
    // steps.
    return true;
  }//preUpdateViaOperations()

  /** Some operations on via devices need be performed after firmware update so units can properly reinitialize. This
   * method can be called to perform those actions.
   * @return {@code true} if operation was done, {@code false} otherwise. */
  public boolean postUpdateViaOperations()
  {
    return true;
  }//postUpdateViaOperations()

  /** Some operations need to be performed for units accessed via this device before firmware of that units is flashed.
   * This method should execute those operations.
   * @return {@code true} if operation was done, {@code false} otherwise. */
  public boolean preUpdateTargetOperations()
  {
    return true;
  }//preUpdateTargetOperations()

  /** Some operations on target devices needs to be performed after firmware update so units can properly reinitialize.
   * this method can be called to perform these actions.
   * @return {@code true} if operation was done, {@code false} otherwise. */
  public boolean postUpdateTargetOperations()
  {
    return true;
  }//postUpdateTargetOperations()

  //== [Ghost relates method] ==================================================

  /** Check if this device can be considered as ghost.  Device is ghost if all units are ghosts.
   * If device does't have any units returns <code>false</code>. */
  public boolean isGhost()
  {
    // A device without units is never a ghost, even though "all units are ghosts" would hold
    // trivially.
    if( units.isEmpty() )
      return false;

    synchronized(units)
    {
      for( UnitDescriptor unit : units )
      {
        // A single non-ghost unit is enough to make the whole device non-ghost.
        if( ! unit.isGhost() )
          return false;
      }//for
    }//synchronized
    return true;
  }//isGhost()


  /** Gets textloger for use for instance in device operations */
  public TextLogger getLogger()
  {
    return logger;
  }//getLogger()

   /** Sets textloger for use for instance in device operations */
  public void setLogger(TextLogger logger)
  {
    this.logger=logger;
  }//setLogger(logger)

  //== [Interface MessageHolder] ===============================================
  
  /** Represents a empty message */
  private static final Message emptyMessage = new EmptyMessage();

  /**
   * @inheritDoc
   */
  @Override
  public Message getMessage()
  {
    // One shared EmptyMessage instance is returned for every device.
    return emptyMessage;
  }	


}//class DeviceDescriptor
