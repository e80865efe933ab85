/*
 * Keeps the firmware-check result for one device: a FirmwareResult whose children are per-unit
 * results, ordered by local Daisy address or Betty identifier. The firmware state and the state
 * set are derived from the unit results on each call. A report from a unit only mirrors bit 0x800
 * and then passes the device's whole state to the chain, which recounts from all its devices. Bits
 * from the chain are merged with the current state but, unlike in the chain, not passed on to
 * units; setFirmwareUsageState does push bits to units, sets its own state outright and reports it
 * to the chain.
 */
package com.j3d.firmware.check;

import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.comm.daisy.chain.DaisyAdressable;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.Comparator;
import java.util.Set;

/**
 * Represents device and {@link com.j3d.firmware.pack.defs.FirmwareStateEnum} can be set from units of this device.
 */
public class FirmwareDeviceResult extends FirmwareResult<UnitDescriptor,FirmwareUnitResult>
{
  /**
   * Device whose units this result groups; its model string starts the summary.
   */
  public final DeviceDescriptor device;

  /**
   * Chain result told of each state change here; null when built with the one-argument
   * constructor.
   */
  public final FirmwareChainResult parent;

  public FirmwareDeviceResult( DeviceDescriptor device)
  {
    super(comparator);
    this.device=device;
    this.parent=null;
  }//FirmwareDeviceResult(device)

  public FirmwareDeviceResult( DeviceDescriptor device, FirmwareChainResult parent)
  {
    super(comparator);
    this.device=device;
    this.parent=parent;
  }//FirmwareDeviceResult(device,parent)

  public FirmwareChainResult getParent()
  {
    return parent;
  }//getParent()

  //== [Comparator for Units] ==================================================

  private static final Comparator<UnitDescriptor> comparator = new Comparator<UnitDescriptor>()
  {
    // Same tie-break order as the chain comparator but with no type priority, so a Daisy unit and
    // a Betty unit go straight to the hash-code step.
    @Override
    public int compare( UnitDescriptor o1, UnitDescriptor o2 )
    {
      int result=0;

      if(result==0)
        result=compareDaisy( o1, o2 );

      if(result==0)
        result=compareBetty( o1, o2 );

      if(result==0)
        result=Integer.valueOf( o1.hashCode()).compareTo( Integer.valueOf( o2.hashCode() ) );

      return result;
    }//compare(o1,o2)

    public int compareDaisy( UnitDescriptor o1, UnitDescriptor o2)
    {
      if( (o1 instanceof DaisyAdressable) && (o2 instanceof DaisyAdressable) )
      {
        final DaisyAdressable d1=(DaisyAdressable)o1;
        final DaisyAdressable d2=(DaisyAdressable)o2;
        // Units order by the local part of their Daisy address, ascending: local parts 3 and 1
        // give a positive result for the pair (3,1).
        final Integer g1=d1.getDaisyAddress().getLocalPart();
        final Integer g2=d2.getDaisyAddress().getLocalPart();
        return g1.compareTo( g2 );
      }

      return 0;
    }//compareDaisy(o1,o2)

    public int compareBetty( UnitDescriptor o1, UnitDescriptor o2)
    {
      if( (o1 instanceof BettyUnitDescriptor) && (o2 instanceof BettyUnitDescriptor) )
      {
        final BettyUnitDescriptor b1=(BettyUnitDescriptor)o1;
        final BettyUnitDescriptor b2=(BettyUnitDescriptor)o2;
        // Identifiers are compared as text, case-sensitively.
        final String s1=b1.getHumanReadableIdentifier();
        final String s2=b2.getHumanReadableIdentifier();
        return s1.compareTo( s2 );
      }

      return 0;
    }//compareBetty(o1,o2)

  };//comparator()


//== [abstract implementation] ===============================================

  @Override
  public FirmwareStateEnum getFirmwareState()
  {
    return FirmwareStateEnum.getCombinedState( this.values() );
  }

  @Override
  public Set<FirmwareStateEnum> getFirmwareStates()
  {
    return FirmwareStateEnum.getSetOfStates( this.values() );
  }

  @Override
  public String getSummary()
  {
    // A device with two unit results gives "model: 2 Units"; only exactly one drops the plural.
    final int units=this.values().size();
    final String multiple=units==1 ? "" : "s";
    return device.getDeviceModelString()+": "+units+" Unit"+multiple;
  }//getSummary()

  /**
   * Update state of this object accordingly to state of descendants in list (units).
   */
  @Override
  public void setNewFirmwareUsageChildState( final int inBitState )
  {
    final int oldState=usageState.getState();

    // Only bit 0x800 of the reporting unit's state is copied and other units are not checked, so
    // the latest report sets this bit.
    if( 2048 == (inBitState & 0x800) )
      usageState.setFlag( 2048 );
    else
      usageState.removeFlag( 2048 );

    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
    // Propagation continues to the chain when the device was created with a parent.
    if( parent!=null )
      parent.setNewFirmwareUsageChildState( usageState.getState() );
  }//setNewFirmwareUsageChildState(inBitState)

  /**
   * Update state of this object accordingly to inBitState and its own state.
   */
  @Override
  public void setNewFirmwareUsageParentState(final int inBitState)
  {
    // Same merge as the chain's, except that old bits 0x100, 0x400 and 0x200 are kept and old bit
    // 8 is not.
    final int oldState=usageState.getState();
    int outBitState=1;

    // If 0x80 arrives while 0x10 is already held, returns with no change and no event; otherwise
    // the state becomes 0x81 plus any held 0x20 and 0x40.
    if( 128 == (inBitState & 0x80) )
    {
      if( 16 == (oldState & 0x10) )
        return;

      outBitState|=0x80;
      outBitState|=oldState & 0x20;
      outBitState|=oldState & 0x40;
    }else
    {
      //Flags taken over from the parent state
      outBitState=inBitState & 4;
      outBitState|=inBitState & 0x100;
      outBitState|=inBitState & 0x800;
      outBitState|=inBitState & 0x80;
      outBitState|=inBitState & 0x10;
      outBitState|=inBitState & 2;
      //Flags kept from the current state
      outBitState|=oldState & 4;
      outBitState|=oldState & 0x40;
      outBitState|=oldState & 0x20;
      outBitState|=oldState & 2;
      outBitState|=oldState & 0x100;
      // Keeping 0x400 lets a device that holds 0x2000 keep bit 4, as long as it also holds 0x400.
      outBitState|=oldState & 0x400;
      outBitState|=oldState & 0x2000;
      outBitState|=oldState & 0x200;

      if( 8192 == (outBitState & 0x2000) && 1024 != (outBitState & 0x400) )
        outBitState &= ~4;

      // No step copies bit 8, so here bit 1 simply marks that bit 4 is clear. Example: inBitState
      // 4 and oldState 0x2000 give 0x2004; with no 0x400, bit 4 is dropped, and the result is
      // 0x2001.
      if( 4 != (outBitState & 4) && 8 != (outBitState & 8) )
        outBitState |= 1;
      else
        outBitState &= ~1;
    }//if

    // Unit results are not updated here; only setFirmwareUsageState passes bits down to them.
    this.usageState.setState( outBitState);

    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
  }//setNewFirmwareUsageParentState(inBitState)

  /**
   * Update state of child list and both descendants accordingly to inBitState and their own states.
   */
  @Override
  public void setFirmwareUsageState( final int inBitState)
  {
    final int oldState=this.getFirmwareUsageState().getState();

    // Units merge inBitState with their own state, while this device stores inBitState exactly as
    // given.
    for( final FirmwareUnitResult unitResult: this.values() )
    {
      unitResult.setNewFirmwareUsageParentState( inBitState );
    }//for

    usageState.setState( inBitState );
    // Reported upward after the own state is stored, so the chain receives the value just set.
    if( parent!=null )
      parent.setNewFirmwareUsageChildState( inBitState );
    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
  }//setFirmwareUsageState()

}//class FirmwareDeviceResult
