/*
 * Keeps the firmware-check result for one chain: a FirmwareResult whose children are per-device
 * results, ordered by a comparator that sorts devices by type and address. The combined firmware
 * state and the state set are worked out from the device results each time they are asked for. A
 * usage-state bit set moves both ways: setNewFirmwareUsageChildState recounts this state from all
 * devices and forwards it to the parent via result, while setNewFirmwareUsageParentState merges
 * incoming bits with the current ones and pushes the merged bits down to every device.
 * setFirmwareUsageState sets the bits outright, sends them down and reports them up.
 */
package com.j3d.firmware.check;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.Comparator;
import java.util.Set;

/**
 * Represents firmware chain and firmware result can be set from devices in this chain.
 */
public class FirmwareChainResult extends FirmwareResult<DeviceDescriptor,FirmwareDeviceResult>
{
  /** chain represented by this result */
  public final ChainDescriptor chain;

  /** parent result, may be null */
  public final FirmwareViaResult parent;


  /**
   * Top-level form: parent stays null, so state changes reported by devices stop at this chain.
   */
  public FirmwareChainResult( ChainDescriptor chain )
  {
    super( comparator );
    this.chain=chain;
    this.parent=null;
  }//FirmwareChainResult(chain)

  /**
   * Used when the chain sits under a via result; every state change reported by a device is then
   * forwarded to that parent.
   */
  public FirmwareChainResult( ChainDescriptor chain, FirmwareViaResult parent )
  {
    super( comparator );
    this.chain=chain;
    this.parent=parent;
  }//FirmwareChainResult(chain,parent)

  public FirmwareViaResult getParent()
  {
    return parent;
  }//getParent()

  //== [Comparator interface] ==================================================

  private static final Comparator<DeviceDescriptor> comparator = new Comparator<DeviceDescriptor>()
  {
    // Each tie-breaker runs only while the result is still 0, in this order: Daisy global address,
    // Betty IP text, type priority, then hash code.
    @Override
    public int compare( DeviceDescriptor o1, DeviceDescriptor o2 )
    {
      int result=0;

      if(result==0)
        result=compareDaisy( o1, o2 );

      if(result==0)
        result=compareBetty( o1, o2 );

      if(result==0)
      {
        final Integer p1=getPriorityFromType( o1 );
        final Integer p2=getPriorityFromType( o2 );
        result=p1.compareTo( p2 );
      }//if

      // Last step, so devices of the same type and address still differ; as hashCode comes from
      // the device key, devices with equal keys compare as 0.
      if(result==0)
        result=Integer.valueOf( o1.hashCode() ).compareTo( Integer.valueOf( o2.hashCode() ) );

      return result;
    }//compare(o1,o2)

    public int compareDaisy( DeviceDescriptor o1, DeviceDescriptor o2)
    {
      if( (o1 instanceof DaisyDeviceDescriptor) && (o2 instanceof DaisyDeviceDescriptor) )
      {
        final DaisyDeviceDescriptor desc1=(DaisyDeviceDescriptor)o1;
        final DaisyDeviceDescriptor desc2=(DaisyDeviceDescriptor)o2;
        // Two Daisy devices with global parts 2 and 5 give 5.compareTo(2), a positive value, so
        // the higher global part sorts first.
        final Integer g1=desc1.getGlobalDaisyAddressPart();
        final Integer g2=desc2.getGlobalDaisyAddressPart();
        return g2.compareTo( g1 );
      }

      return 0;
    }//compareDaisy(o1,o2)

    public int compareBetty( DeviceDescriptor o1, DeviceDescriptor o2)
    {
      if( (o1 instanceof BettyDeviceDescriptor) && (o2 instanceof BettyDeviceDescriptor) )
      {
        final BettyDeviceDescriptor b1=(BettyDeviceDescriptor)o1;
        final BettyDeviceDescriptor b2=(BettyDeviceDescriptor)o2;
        // Addresses are compared character by character as text, not numerically.
        final String ip1=b1.getIPString();
        final String ip2=b2.getIPString();
        return ip1.compareTo( ip2 );
      }

      return 0;
    }//compareBetty(o1,o2)

    // Betty devices rank 0, Daisy 1, any other type 2, so a Betty and a Daisy device, which the
    // two address steps leave at 0, are still told apart here.
    private int getPriorityFromType( final DeviceDescriptor dev )
    {
      if(dev instanceof BettyDeviceDescriptor )
        return 0;
      if(dev instanceof DaisyDeviceDescriptor )
        return 1;

      return 2;
    }//getPriorityFromType(dev)

  };//comparator

  //== [abstract implementation] ===============================================

  @Override
  public FirmwareStateEnum getFirmwareState()
  {
    // Recomputed from the current device results on each call, not stored.
    return FirmwareStateEnum.getCombinedState( this.values() );
  }//getFirmwareState()

  @Override
  public Set<FirmwareStateEnum> getFirmwareStates()
  {
    return FirmwareStateEnum.getSetOfStates( this.values() );
  }//getFirmwareStates()

  @Override
  public String getSummary()
  {
    final int deviceCount=this.values().size();
    // One device gives " Chain c: 1 Device"; zero or several take the plural, such as "0 Devices".
    final String multiple=deviceCount==1 ? "" : "s";
    return " Chain "+chain.getChain()+": "+deviceCount+" Device"+multiple;
  }//getSummary()

  /**
   * Update state of this object accordingly to state of descendants in list (devices).
   */
  @Override
  public void setNewFirmwareUsageChildState( final int inBitState )
  {
    // allDevicesAdded starts true and anyUnitJobValid false, so a chain with no devices ends with
    // flags 4 and 2048 set and flags 8, 1 and 128 cleared.
    boolean allDevicesAdded=true;
    boolean anyDeviceAdded=false;
    boolean anyUnitJobValid=false;
    final int oldState=usageState.getState();

    // Each device counts only through its own flags 4 and 2048; the incoming inBitState is used
    // only for bit 0x200 below.
    for(final FirmwareDeviceResult chainResult:this.values())
    {
      final FirmwareUsageState deviceState=chainResult.getFirmwareUsageState();
      if(!deviceState.isFlagSet( 4 ) )
        allDevicesAdded=false;

      if( deviceState.isFlagSet( 4 ) )
        anyDeviceAdded=true;

      if( !deviceState.isFlagSet( 2048 ) )
        anyUnitJobValid=true;
    }//for

    //Update empty job flag
    if(anyUnitJobValid)
      usageState.removeFlag( 2048 );
    else
      usageState.setFlag( 2048 );

    //Update done state
    if(allDevicesAdded)
    {
      usageState.setFlag( 4 );
      usageState.removeFlag( 8 );
    }else
    {
      usageState.removeFlag( 4 );

      if(anyDeviceAdded)
        usageState.setFlag( 8 );
      else
        usageState.removeFlag( 8 );
    }//if

    //Update restart flag
    if( allDevicesAdded || anyDeviceAdded)
    {
      usageState.removeFlag( 1 );
      usageState.removeFlag( 128 );
    }else
      usageState.setFlag( 1 );

    //Take over flag 0x200 from the child state
    final int registeredUnitsIncontinous=inBitState & 0x200;
    // Only bit 0x200 of the reporting device's state is handed to setFlag; every other bit comes
    // from the scan of all devices above.
    usageState.setFlag( registeredUnitsIncontinous );

    // The event fires before the parent is told, so listeners see this chain's new state first.
    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
    // Changes propagate upward; parent is null when the one-argument constructor was used, so
    // nothing is propagated in that case.
    if(parent!=null)
      parent.setNewFirmwareUsageChildState( usageState.getState() );
  }//setNewFirmwareUsageChildState(inBitState)

  /**
   * Update state of child list and both descendants accordingly to inBitState and their own states.
   */
  @Override
  public void setNewFirmwareUsageParentState(final int inBitState)
  {
    // Merges the incoming bits with the current ones; the merged value, not inBitState, is then
    // forced onto every device.
    final int oldState=usageState.getState();
    int outBitState=1;

    // If bit 0x80 arrives while this chain already holds 0x10, the method returns with no state
    // change, no event and no device update; otherwise the result is 0x81 plus any 0x20 and 0x40
    // already held.
    if( 128 == (inBitState & 0x80) )
    {
      if( 16 == (oldState & 0x10) )
        return;

      outBitState |= 0x80;
      outBitState |= oldState & 0x20;
      outBitState |= oldState & 0x40;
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
      outBitState|=oldState & 8;
      outBitState|=oldState & 0x40;
      outBitState|=oldState & 0x20;
      outBitState|=oldState & 2;
      outBitState|=oldState & 0x2000;

      // No step in this branch copies 0x400, so here any 0x2000 kept from the old state always
      // clears bit 4.
      if( 8192 == (outBitState & 0x2000) && 1024 != (outBitState & 0x400) )
        outBitState &= ~4;

      // Bit 1 ends up set exactly when neither 4 nor 8 remains. Example: inBitState 0 and oldState
      // 0x2004 give 0x2004, bit 4 is cleared to 0x2000, then bit 1 is added, giving 0x2001.
      if( 4 != (outBitState & 4) && 8 != (outBitState & 8) )
        outBitState |= 1;
      else
        outBitState &= ~1;
    }//if

    this.usageState.setState( outBitState );

    // Devices merge these bits again with their own state; nothing is sent to the parent from this
    // method.
    for(final FirmwareDeviceResult chainResult:this.values())
    {
      chainResult.setNewFirmwareUsageParentState( outBitState );
    }//for

    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
  }//setNewFirmwareUsageParentState(inBitState)

  /**
   * Set state to usage state and all its descendants.
   */
  @Override
  public void setFirmwareUsageState(final int inBitState)
  {
    // Read before the devices are updated, so the event reports the value held on entry.
    final int oldState=this.getFirmwareUsageState().getState();

    // Devices get inBitState through their merge method, so their final bits may differ from this
    // chain's, which takes inBitState unchanged.
    for(final FirmwareDeviceResult chainResult: this.values())
    {
      chainResult.setNewFirmwareUsageParentState( inBitState );
    }//for

    usageState.setState( inBitState );
    // The parent is told only after this chain's own state has been set.
    if(parent!=null)
      parent.setNewFirmwareUsageChildState( inBitState );
    firePropChange( FirmwareConsts.PropertyNewFirmwareUsageState, oldState, this );
  }//setFirmwareUsageState()
  

}//class FirmwareChainResult
