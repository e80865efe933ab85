/*
 * Groups the chain results for one via device, keyed and sorted by chain number. Firmware state is
 * combined over those chains, and setDoUpdate passes the flag down to each of them. getSummary
 * builds a one-line label from the connection string and the chain and device counts.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class FirmwareViaResult extends TreeMap<ChainDescriptor, FirmwareChainResult> implements FirmwareStateProvider
{
	public final DeviceDescriptor via; 
	
	private boolean doUpdate = false;
	
	public FirmwareViaResult( DeviceDescriptor via )
	{
		super( comparator );
		this.via = via;
	}
	

	/**
	 * Chains are keyed by their Integer number alone, so two descriptors with the same number
	 * share one node.
	 */
	private static final Comparator<ChainDescriptor> comparator = new Comparator<ChainDescriptor>()
		{
			@Override
			public int compare( ChainDescriptor o1, ChainDescriptor o2 )
			{
				Integer p1 = o1.getChain();
				Integer p2 = o2.getChain();
				return p1.compareTo( p2 );
			}
		};	
	
	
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

	
	/**
	 * Example: chains 0, 1 and 2 holding 1, 2 and 3 devices give chainCount 2 and deviceCount 6,
	 * so the label is "<connection>: 2 Chains - 6 Devices". A single chain 0 with one device gives
	 * "<connection>: 1 Device".
	 */
	@Override
	public String getSummary()
	{
		int chainCount = 0;
		int deviceCount = 0;
		String label = via.getConnectionString() + ": ";
		Iterator<FirmwareChainResult> chainItr = this.values().iterator();
		while( chainItr.hasNext() )
		{
			FirmwareChainResult chain = chainItr.next();
			// Only chain numbers above 0 are counted as chains, while devices from every chain are
			// counted.
			if ( chain.chain.getChain() > 0 ) chainCount++;
			deviceCount += chain.values().size();
		}
		// The chain part appears only when more than one counted chain exists.
		if ( chainCount > 1 ) label += chainCount + " Chains" + " - "; 
		String multipleDevices = deviceCount == 1 ? "" : "s"; 
		label += deviceCount + " Device"+ multipleDevices;
		return label;
	}
	
	
	@Override
	public boolean getDoUpdate()
	{
		return doUpdate;
	}


	@Override
	public void setDoUpdate( boolean doUpdate )
	{
		// Cascades to every chain result, which handle their own children.
		this.doUpdate = doUpdate;
		Iterator<FirmwareChainResult> itr = this.values().iterator();
		while ( itr.hasNext() )
		{
			FirmwareChainResult chain = itr.next();
			chain.setDoUpdate( doUpdate );
		}
	}
}
