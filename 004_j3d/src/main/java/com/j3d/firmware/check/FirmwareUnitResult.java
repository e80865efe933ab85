/*
 * Leaf of the result tree: a sorted set of the jobs for one unit, with an optional link back to
 * its device node. Jobs are ordered by firmware type, then flavour, then hash code. State and the
 * update flag are handled here, and setDoUpdate pushes the flag down to each job.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FirmwareUnitResult  extends TreeSet<FirmwareJobsForUnit> implements FirmwareStateProvider
{
	public final UnitDescriptor unit;
	
	private boolean doUpdate = false;
	private final FirmwareDeviceResult parent;
	
	
	/**
	 * Builds a unit node with no parent, so getParent returns null for it.
	 */
	public FirmwareUnitResult( UnitDescriptor unit )
	{
		super( comparator );
		this.unit = unit;
		this.parent = null;
	}
	
	
	public FirmwareUnitResult( UnitDescriptor unit, FirmwareDeviceResult parent )
	{
		super( comparator );
		this.unit = unit;
		this.parent = parent;
	}
	
	
	public FirmwareDeviceResult getParent()
	{
		return parent;
	}
	
	/**
	 * The type and flavour of the first job must be non-null, or compareTo throws
	 * NullPointerException.
	 */
	private static final Comparator<FirmwareJobsForUnit> comparator = new Comparator<FirmwareJobsForUnit>()
		{
			@Override
			public int compare( FirmwareJobsForUnit o1, FirmwareJobsForUnit o2 )
			{
				int result = 0; 
				if ( result == 0 ) result = compareType( o1, o2 );
				if ( result == 0 ) result = compareFlavour( o1, o2 );
				// Tie-break so jobs with the same type and flavour are both kept: hashes 5 and 9
				// put the hash-5 job first. Two jobs with equal hash codes count as duplicates and
				// only one is stored.
				if ( result == 0 ) result = Integer.valueOf( o1.hashCode() ).compareTo( o2.hashCode() );
				return result;
			}
			
			private int compareType( FirmwareJobsForUnit o1, FirmwareJobsForUnit o2 )
			{
				FirmwareTypeEnum t1 = o1.getFirmwareFileDescriptor().getType();
				FirmwareTypeEnum t2 = o2.getFirmwareFileDescriptor().getType();
				return t1.compareTo( t2 );
			}
			
			private int compareFlavour( FirmwareJobsForUnit o1, FirmwareJobsForUnit o2 )
			{
				String f1 = o1.getFirmwareFileDescriptor().getFlavour();
				String f2 = o2.getFirmwareFileDescriptor().getFlavour();
				return f1.compareTo( f2 );
			}
		};
	
	
	@Override
	public FirmwareStateEnum getFirmwareState()
	{
		return FirmwareStateEnum.getCombinedState( this );
	}
	
	
	@Override
	public Set<FirmwareStateEnum> getFirmwareStates()
	{
		return FirmwareStateEnum.getSetOfStates( this );
	}
	
	
	@Override
	public String getSummary()
	{
		// The summary is the unit's own pretty string; the false argument is passed through
		// unchanged.
		return unit.getPrettyString( false );
	}
	
	
	@Override
	public boolean getDoUpdate()
	{
		return doUpdate;
	}


	@Override
	public void setDoUpdate( boolean doUpdate )
	{
		this.doUpdate = doUpdate;
		// Sets the same flag on each job in the set, so one call turns a whole unit on or off.
		Iterator<FirmwareJobsForUnit> itr = this.iterator();
		while ( itr.hasNext() )
		{
			FirmwareJobsForUnit job = itr.next();
			job.setDoUpdate( doUpdate );
		}
	}
}
