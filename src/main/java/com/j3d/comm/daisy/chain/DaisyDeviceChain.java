package com.j3d.comm.daisy.chain;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.InvalidClassException;
import java.util.LinkedList;

public class DaisyDeviceChain extends LinkedList<DaisyDeviceDescriptor>
{
	/**
	 * create ghost devices for missing groups
	 * 
	 * @param logger			A TextLogger
	 * @param connectionObject  A BettyDeviceDescriptor or a PacketManager
	 * @param chainAddr         (scanned) address of chain (needed to create main mcu unit address for the ghost unit)
	 * @throws InvalidClassException 
	 */
	public void createGhosts(final TextLogger logger, Object connectionObject, int chainAddr) throws InvalidClassException
	{
		// create for group #1
		createGhostDevice(1, logger, connectionObject, chainAddr);
		
		// create for missing groups
		for (DaisyDeviceDescriptor ddd : this) {
			ddd.createGhosts();
		}
	}
	
	/**
	 * create the ghost devices for the given global address if necessary for this DaisyDeviceChain,
	 * one for each entry of DaisyUnitDescriptor.GHOST_DEVICES
	 * 
	 * @param globalAddr                      the global part of the address for which the ghost device shall be created
	 * @param loggerOrNull                    A built {@link TextLogger}
	 * @param connectionObjectOrNull          A {@link BettyDeviceDescriptor} OR a {@link PacketManager}
	 * @param chainAddr                       (scanned) address of chain (needed to create main mcu unit address for the ghost unit)
	 * @throws InvalidClassException 
	 */
	private void createGhostDevice(final int globalAddr, final TextLogger loggerOrNull, Object connectionObjectOrNull, int chainAddr) throws InvalidClassException
	{
		// create ghost if there is no real device
		final DaisyDeviceDescriptor device = findDevice(globalAddr);
		// A device that is itself a ghost is treated as missing, so ghosts may be added again;
		// isSameGhost then prevents a duplicate by model and kind.
		if(null == device || device.isGhost()) {
			for (String ghost : DaisyUnitDescriptor.GHOST_DEVICES) {
				final DaisyDeviceDescriptor ghostdevice;
				if (connectionObjectOrNull instanceof BettyDeviceDescriptor) {
					BettyDeviceDescriptor bdd = (BettyDeviceDescriptor) connectionObjectOrNull;
					// Returns before adding any ghost if the descriptor does not support them.
					if (!bdd.isSupportingGhosts()) {
						return;
					}
					ghostdevice = new DaisyDeviceDescriptor(loggerOrNull, this, (BettyDeviceDescriptor) connectionObjectOrNull);
				} 
				else if (connectionObjectOrNull instanceof PacketManager) {
					ghostdevice = new DaisyDeviceDescriptor(loggerOrNull, this, (PacketManager) connectionObjectOrNull);
				} 
				else {
					// A null connection object throws NullPointerException here instead of
					// InvalidClassException.
					throw new InvalidClassException(connectionObjectOrNull.getClass().getName(), "Invalid class for connectionObject: expecting BettyDeviceDescriptor or PacketManager");
				}
				final DaisyAddress address = DaisyAddress.mainMcuAddress(chainAddr, globalAddr);
				final DaisyUnitDescriptor mainUnit = ghostdevice.ensureDaisyUnitExists(address, ghost);
				mainUnit.setGhost(true);
				// Compares against the device found for globalAddr before this loop, not against
				// ghosts added in earlier iterations.
				if (!isSameGhost(ghostdevice, device)) {
					// since ghost devices will always have the same global address, the global address is no guarantee for being unique,
					// so compare model and kind instead
					add(ghostdevice);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param ghost1
	 * @param ghost2
	 * @return true if given ghost devices are the same based on their model and kind 
	 */
	private static boolean isSameGhost(final DaisyDeviceDescriptor ghost1, final DaisyDeviceDescriptor ghost2) {
		// A null side never matches, so a ghost is always added when no device existed.
		if (ghost2 == null || ghost1 == null)
			return false;
		return ghost2.getDeviceModel() == ghost1.getDeviceModel() 
				&& ghost2.getDeviceKind() == ghost1.getDeviceKind(); 
	}
	
	/**
	 * search for a given global device part
	 */
	public DaisyDeviceDescriptor findDevice(final int globalAddress)
	{
		for(final DaisyDeviceDescriptor ddd : this) 
		{
			if(ddd.getGlobalDaisyAddressPart() == globalAddress) 
			{
				return ddd;
			}
		}
		
		return null;
	}
	
	/**
	 * try to find a unit by address
	 */
	public DaisyUnitDescriptor findUnit(final DaisyAddress query)
	{
		// find device
		final DaisyDeviceDescriptor ddd = findDevice(query.getGlobalPart());
		if (ddd == null)
			return null;
		
		// find unit
		return ddd.findUnit(query);
	}
	
	/**
	 * try to find a unit by address of a specific type
	 */
	public <T extends UnitDescriptor & DaisyAdressable> T findUnit(final DaisyAddress query, final T template)
	{
		// find device
		final DaisyDeviceDescriptor ddd = findDevice(query.getGlobalPart());
		if (ddd == null)
			return null;
		
		// find unit
		return ddd.findUnit(query, template);
	}
	
	/**
	 * compute the maximal packet size in bytes that can be used to communicate with the
	 * specified daisy chain, i.e. the smallest packet data size on any unit upstream from the
	 * specified unit address to be reached
	 * 
	 * @param unitAddressToBeReached address of the unit that shall be reached
	 * @param forFirmwareUpdate whether the size is computed for a firmware-update chunk (headers are subtracted and the result is limited to 128)
	 * 
	 * @return the max packet/datagram size to reach the unit
	 */
	public int getMaxPacketSize(final DaisyAddress unitAddressToBeReached, boolean forFirmwareUpdate)
	{
		// Stays Integer.MAX_VALUE when no device is at or behind the target global.
		int max = Integer.MAX_VALUE;

		for(DaisyDeviceDescriptor ddd : this)
		{
			// only consider devices at or behind the global part of the target
			if(ddd.getGlobalDaisyAddressPart() >= unitAddressToBeReached.getGlobalPart())
			{
				// Starting from the running max means a device with only ghost units keeps the
				// previous value.
				int smallestBufferOnDevice = max;
				DaisyUnitDescriptor dud;
				
				// first iterate over all units on this device
				for(final DaisyUnitDescriptor unit : ddd.getDaisyUnits())
				{
					if(unit.isGhost()) continue;   // ignore ghosts
					
					if(smallestBufferOnDevice > unit.getBufferSize())
					{
						smallestBufferOnDevice = unit.getBufferSize();
					}
				}

				// Throws NullPointerException below if the target unit is not in the chain.
				dud = findUnit(unitAddressToBeReached); // get that as base for what is really supported
				 
				if (forFirmwareUpdate) {
					// For device kind 2, models 1 and 2, unit 1's buffer replaces the per-device
					// minimum.
					switch (dud.getDeviceKind()) {
					case 2:
						switch (dud.getDeviceModel()) {
						case 1:
						case 2:
							// use the buffer size of unit 1 on this device
							dud = ddd.findUnit(new DaisyAddress(unitAddressToBeReached.getChainPart(), unitAddressToBeReached.getGlobalPart(), 1));
							// Only adopted if smaller than the running max, so it cannot raise the
							// limit above earlier devices.
							if (null != dud && !dud.isGhost() && dud.getBufferSize() < max) {
								smallestBufferOnDevice = dud.getBufferSize();
							}
							break;
						default:
							break;
						}
						break;
					}	
				} else {
					switch (dud.getDeviceKind()) {
					case 2:
						switch (dud.getDeviceModel()) {
						case 1:
						case 2:
							// use the smaller buffer size of unit 1 and the target unit on this device
							int overrideValue = max;
							dud = ddd.findUnit(new DaisyAddress(unitAddressToBeReached.getChainPart(), unitAddressToBeReached.getGlobalPart(), 1));
							if (null != dud && !dud.isGhost()) {
								if (dud.getBufferSize() < overrideValue) {
									overrideValue = dud.getBufferSize();
								}
								dud = ddd.findUnit(new DaisyAddress(unitAddressToBeReached));
								if (null != dud && !dud.isGhost()) {
									if (dud.getBufferSize() < overrideValue) {
										overrideValue = dud.getBufferSize();
									}
									// Replaced only when both unit 1 and the target exist and are
									// not ghosts; otherwise the per-device minimum stands.
									smallestBufferOnDevice = overrideValue;
								}
							}
							break;
						default:
							break;
						}
						break;
					}
				}
				
				max = smallestBufferOnDevice;
			}
		}
		
		// subtract the headers and limit the firmware-update chunk size
		if (forFirmwareUpdate) {
			// Removes 6 then 12 bytes of headers; e.g. a 256-byte buffer gives 238, then capped to
			// 128. With no matching device the result is Integer.MAX_VALUE minus 18 and then 128.
			max -= 6;
			max -= 12;
			if (max > 128) {
				max = 128;
			}
		}
		
		// done
		return max;
	}
	
	/**
	 * see if the chain only consists of ghost devices
	 * 
	 * @return true if this list only contains ghost devices, false otherwise
	 */
	public boolean containsOnlyGhosts()
	{
		for(final DaisyDeviceDescriptor daisy : this)
		{
			// An empty chain returns true.
			if(!daisy.isGhost()) return false;
		}
		
		return true;		
	}
	
	@Override public void clear() {
		for (DaisyDeviceDescriptor ddd : this) {
			// Each device is cleared before the list drops its references.
			ddd.clear();
		}
		super.clear();
	}
}
