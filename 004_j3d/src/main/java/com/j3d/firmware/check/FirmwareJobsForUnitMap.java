/*
 * Sorts FirmwareJobsForUnit results into a four-level tree: via device, then chain, then device,
 * then unit, with a set of jobs at each unit leaf. The constructor passes every result to
 * addResult, which walks down the levels and creates any node that is missing. A result is dropped
 * at the first level whose key is null, so it reaches a leaf only if all four descriptors are
 * non-null. State queries combine the via nodes below this map.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

public final class FirmwareJobsForUnitMap extends TreeMap<DeviceDescriptor, FirmwareViaResult> implements FirmwareStateProvider
{
	/**
	 * Only this map's own flag; getDoUpdate and setDoUpdate read and write it, and nothing here
	 * copies it to the via nodes.
	 */
	boolean doUpdate = false;
	
	public FirmwareJobsForUnitMap( Collection<FirmwareJobsForUnit> results )
	{
		// The static comparator is initialised when the class loads, before any constructor runs,
		// so it is never null here.
		super( comparator );
		for ( FirmwareJobsForUnit result : results )
		{
			this.addResult( result );
		}
	}
	
	
	/**
	 * Results that share a via device land in one FirmwareViaResult; the private helpers below
	 * repeat the same get-or-create step for chain, device and unit.
	 */
	public void addResult( FirmwareJobsForUnit result )
	{
		DeviceDescriptor via = result.getViaDevice();
		if ( via != null )
		{
			FirmwareViaResult viaResult = get( via );
			if ( viaResult == null )
			{
				viaResult = new FirmwareViaResult( via );
				this.put( via, viaResult );
			}
			addToViaResult( result, viaResult );
		}
	}
	
	
	private void addToViaResult( FirmwareJobsForUnit result, FirmwareViaResult viaResult )
	{
		ChainDescriptor chain = result.getChain();
		if ( chain != null )
		{
			FirmwareChainResult chainResult = viaResult.get( chain );
			if ( chainResult == null )
			{
				chainResult = new FirmwareChainResult( chain, viaResult );
				viaResult.put( chain, chainResult );
			}
			addToChainResult( result, chainResult );
		}
	}
	
	
	private void addToChainResult( FirmwareJobsForUnit result, FirmwareChainResult chainResult )
	{
		DeviceDescriptor device = result.getDevice();
		if ( device != null )
		{
			FirmwareDeviceResult deviceResult = chainResult.get( device );
			if ( deviceResult == null )
			{
				deviceResult = new FirmwareDeviceResult( device, chainResult );
				chainResult.put( device, deviceResult );
			}
			addToDeviceResult( result, deviceResult );
		}
	}
	
	
	private void addToDeviceResult( FirmwareJobsForUnit result, FirmwareDeviceResult deviceResult )
	{
		UnitDescriptor unit = result.getUnitDescriptor();
		if ( unit != null )
		{
			FirmwareUnitResult unitResult = deviceResult.get( unit );
			if ( unitResult == null )
			{
				unitResult = new FirmwareUnitResult( unit, deviceResult );
				deviceResult.put( unit, unitResult );
			}
			unitResult.add( result );
		}
	}
	
	
	/**
	 * Vias are ordered and matched by connection key alone, so two descriptors with equal keys
	 * share one via node and their results merge.
	 */
	private static final Comparator<DeviceDescriptor> comparator = new Comparator<DeviceDescriptor>()
		{
			@Override
			public int compare( DeviceDescriptor o1, DeviceDescriptor o2 )
			{
				return o1.getConnectionKey().compareTo( o2.getConnectionKey() );
			}
		};
	
	
	@Override
	public FirmwareStateEnum getFirmwareState()
	{
		// Each via node combines its own chains, so the state here reflects every job in the tree.
		return FirmwareStateEnum.getCombinedState( values() );
	}


	@Override
	public Set<FirmwareStateEnum> getFirmwareStates()
	{
		return FirmwareStateEnum.getSetOfStates( values() );
	}
	
	
	@Override
	public String getSummary()
	{
		return "Firmware Check Results";
	}
	
	
	@Override
	public boolean getDoUpdate()
	{
		return doUpdate;
	}


	@Override
	public void setDoUpdate( boolean set )
	{
		// Only this flag changes; the via nodes keep their own flags, unlike
		// FirmwareViaResult.setDoUpdate, which cascades.
		doUpdate = set;
	}
}
