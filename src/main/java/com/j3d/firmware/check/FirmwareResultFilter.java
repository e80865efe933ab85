/*
 * Decides whether a single FirmwareJobsForUnit passes a set of filters: a name substring plus a
 * blacklist and a whitelist for each of state, via device and device. Callers set up the lists
 * with the add, remove and clear methods, then call matches for each result. In each pair the
 * blacklist is checked first, and an empty whitelist puts no limit on that field.
 */
package com.j3d.firmware.check;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class FirmwareResultFilter
{
	/**
	 * Package-private, so code in the same package can read or replace these sets directly.
	 */
	Set<FirmwareStateEnum> stateBlacklist;
	Set<FirmwareStateEnum> stateWhitelist;
	Set<DeviceDescriptor>  viaBlacklist;	
	Set<DeviceDescriptor>  viaWhitelist;	
	Set<DeviceDescriptor>  deviceBlacklist;
	Set<DeviceDescriptor>  deviceWhitelist;
		
	/**
	 * A null or empty value turns the name test off in matches.
	 */
	String nameFilter = "";
	
	
	public FirmwareResultFilter()
	{
		// State sets are EnumSets, while the descriptor sets use HashSet, so they rely on
		// DeviceDescriptor equals and hashCode.
		stateBlacklist = EnumSet.noneOf( FirmwareStateEnum.class );
		stateWhitelist = EnumSet.noneOf( FirmwareStateEnum.class );
		viaBlacklist   = new HashSet<DeviceDescriptor>();
		viaWhitelist   = new HashSet<DeviceDescriptor>();
		deviceBlacklist = new HashSet<DeviceDescriptor>();
		deviceWhitelist = new HashSet<DeviceDescriptor>();
	}
	
	
	public void addToStateBlacklist( FirmwareStateEnum state )
	{
		stateBlacklist.add( state );
	}
	
	
	public void addToStateWhitelist( FirmwareStateEnum state )
	{
		stateWhitelist.add( state );
	}
	
	
	public void addToViaBlacklist( DeviceDescriptor via )
	{
		viaBlacklist.add( via );
	}
	
	
	public void addToViaWhitelist( DeviceDescriptor via )
	{
		viaWhitelist.add( via );
	}
	
	
	public void addToDeviceBlacklist( DeviceDescriptor device )
	{
		deviceBlacklist.add( device );
	}
	
	
	public void addToDeviceWhitelist( DeviceDescriptor device )
	{
		deviceWhitelist.add( device );
	}
	
	
	public void removeFromStateBlacklist( FirmwareStateEnum state )
	{
		stateBlacklist.remove( state );
	}
	
	
	public void removeFromStateWhitelist( FirmwareStateEnum state )
	{
		stateWhitelist.remove( state );
	}
	
	
	public void removeFromViaBlacklist( DeviceDescriptor via )
	{
		viaBlacklist.remove( via );
	}
	
	
	public void removeFromViaWhitelist( DeviceDescriptor via )
	{
		viaWhitelist.remove( via );
	}
	
	
	public void removeFromDeviceBlacklist( DeviceDescriptor device )
	{
		deviceBlacklist.remove( device );
	}
	
	
	public void removeFromDeviceWhitelist( DeviceDescriptor device )
	{
		deviceWhitelist.remove( device );
	}
	
	
	public void clearStateBlacklist()
	{
		stateBlacklist.clear();
	}
	
	
	public void clearStateWhitelist()
	{
		stateWhitelist.clear();
	}
	
	
	public void clearViaBlacklist()
	{
		viaBlacklist.clear();
	}
	
	
	public void clearViaWhitelist()
	{
		viaWhitelist.clear();
	}
	
	
	public void clearDeviceBlacklist()
	{
		deviceBlacklist.clear();
	}
	
	
	public void clearDeviceWhitelist()
	{
		deviceWhitelist.clear();
	}
	
	
	public void setNameFilter( String nameFilter )
	{
		this.nameFilter = nameFilter;
	}
	
	
	public String getNameFilter()
	{
		return nameFilter;
	}
	
	
	/**
	 * Empties all six lists but leaves nameFilter as it is, so a name filter survives clear.
	 */
	public void clear()
	{
		clearStateBlacklist();
		clearStateWhitelist();
		clearViaBlacklist();
		clearViaWhitelist();
		clearDeviceBlacklist();
		clearDeviceWhitelist();
	}
	
	
	/**
	 * Case-insensitive substring test, so a filter "abc" matches "xABCy". A null o never matches.
	 */
	private boolean nameMatch( Object o, String name )
	{
		return (o != null) && o.toString().toLowerCase().contains( name.toLowerCase() );
	}
	
	
	/**
	 * Tests run in a fixed order (name, state, via, device), and the first failure returns false.
	 */
	public boolean matches( FirmwareJobsForUnit result )
	{
		if ( (nameFilter != null) && !nameFilter.isEmpty() )
		{
			// Passes if any of the job, its via, its device or its unit contains the text in its
			// toString. With filter "abc", a via whose text is "xABCy" is enough, even if the
			// other three do not match.
			if ( !nameMatch( result, nameFilter ) 
		     && !nameMatch( result.getViaDevice(), nameFilter )
			 && !nameMatch( result.getDevice(), nameFilter )
			 && !nameMatch( result.getUnitDescriptor(), nameFilter ) 
			   )
			{
				return false;
			}
		}

		// state filters
		FirmwareStateEnum state = result.getFirmwareState();
		if ( stateBlacklist.contains( state ) ) return false;
		// Example: with whitelist {A}, a job in state B fails; with an empty whitelist, any state
		// not blacklisted passes.
		if ( !stateWhitelist.isEmpty() && !stateWhitelist.contains( state ) ) return false;

		// via filters
		DeviceDescriptor via = result.getViaDevice();
		// HashSet.contains accepts null, so a null via passes the blacklist but fails any
		// non-empty whitelist unless null itself was added.
		if ( viaBlacklist.contains( via ) ) return false;
		if ( !viaWhitelist.isEmpty() && !viaWhitelist.contains( via ) ) return false;
		
		// device filters
		DeviceDescriptor device = result.getDevice();
		// The same blacklist-then-whitelist rule applies to the device.
		if ( deviceBlacklist.contains( device ) ) return false;
		if ( !deviceWhitelist.isEmpty() && !deviceWhitelist.contains( device ) ) return false;
		
		
		return true;
	}

}
