package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2SPCMetadataPacket;
import com.j3d.comm.paramaccess.locker.DaisyParameterLocker;
import com.j3d.comm.paramaccess.locker.DaisyRegisterAddress;
import com.j3d.generics.utils.AbstractFieldMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * This L2 interpreter can recognize L2SPCMetdataPackets,
 * and concatenate them to parameter pages.
 */
public class Spc7000ParamWatcher
	implements L2Interpreter
{
	/**
	 * Maps all registered parameter pages.
	 */
	private Map< Integer , AbstractFieldMap > parameterPages = new TreeMap<Integer, AbstractFieldMap>();

	/**
	 * Register addresses of the registered pages: unit and page, by the same key.
	 */
	private Map< Integer , DaisyRegisterAddress > pageAddresses = new TreeMap<Integer, DaisyRegisterAddress>();

	/**
	 * Registers locked here (being written) are not overwritten by incoming values; may be null.
	 */
	private DaisyParameterLocker paramLocker = null;


	/**
	 * PacketManager used to subscribe.
	 */
	private PacketManager packetManager = null;


	/**
	 * The currently edited AbstractFieldMap.
	 */
	AbstractFieldMap currentPage = null;

	/**
	 * Unit and page of the currently edited AbstractFieldMap.
	 */
	DaisyRegisterAddress currentPageAddress = null;


	/**
	 * Adds the given parameter page to be updated.
	 *
	 * @param address of device which this page belongs to
	 * @param page the page number of the page to be observed
	 * @param config the {@code AbstractFieldMap} to be updated when receiving L2SPCMetadataPacket for this device & page
	 */
	public void addParameterPage(final DaisyAddress address, final int page, final AbstractFieldMap config)
	{
		// A later call for the same address and page replaces the previous map.
		this.parameterPages.put(getKey(address, page), config);
		this.pageAddresses.put(getKey(address, page), new DaisyRegisterAddress(address, page, 0));
	}

	/**
	 * Removes the given parameter page from the observed set.
	 *
	 * @param config to be removed
	 */
	public void removeParameterPage(final AbstractFieldMap config)
	{
		// Matches by identity and removes only the first hit. The break stops iteration right
		// after the removal, so the iterator is never advanced past a modified map.
		for(Map.Entry<Integer, AbstractFieldMap> entry : parameterPages.entrySet())
		{
			if(entry.getValue() == config)
			{
				parameterPages.remove(entry.getKey());
				pageAddresses.remove(entry.getKey());
				break;
			}
		}
	}

	/**
	 * Removes the given parameter page from the observed set.
	 *
	 * @param address to be removed
	 * @param page to be removed
	 */
	public void removeParameterPage(final DaisyAddress address, final int page)
	{
		this.parameterPages.remove( getKey(address, page) );
		this.pageAddresses.remove( getKey(address, page) );
	}


	@Override
	public void incomingPacket(final L1Packet l1packet)
	{
		if( !(l1packet.payload instanceof L2SPCMetadataPacket) ) return;

		final L2SPCMetadataPacket pkt = (L2SPCMetadataPacket) l1packet.payload;

		final int addr = pkt.getRollingAddress();
		final int data = pkt.getRollingData();

		// Address 0xFF is a page marker, and its data selects the next page. Observers of the
		// previous page are only notified when the next marker arrives, so the last page stays
		// unnotified until then.
		if(0xFF == addr)
		{
			if(currentPage != null)
			{
				currentPage.setChanged();
				currentPage.notifyObservers();
			}

			// Data must be in the getKey format. An unregistered key yields null, and the words
			// are then dropped until the next marker.
			this.currentPage = parameterPages.get(data);
			this.currentPageAddress = pageAddresses.get(data);
		}
		else
		{
			// Non-marker packets write one 16-bit word at the rolling address of the selected
			// page.
			if(this.currentPage != null && !isLocked(addr)) this.currentPage.set16( addr, data , AbstractFieldMap.FieldSetMode.AUTO );
		}
	}


	/**
	 * @param paramLocker locker of the registers being written; their incoming values are skipped
	 */
	public void setParamLocker(DaisyParameterLocker paramLocker)
	{
		this.paramLocker = paramLocker;
	}

	private boolean isLocked(final int addr)
	{
		return paramLocker != null && currentPageAddress != null
			&& paramLocker.isLocked(new DaisyRegisterAddress(currentPageAddress.unit, currentPageAddress.page, addr));
	}

	public PacketManager getPacketManager()
	{
		return this.packetManager;
	}

	public void setPacketManager(PacketManager packetManager)
	{
		// The old manager is unsubscribed first so the watcher is never registered twice. Passing
		// null just detaches it.
		unregister( this.packetManager );

		this.packetManager = packetManager;

		register( this.packetManager );
	}

	/**
	 * Unregisters from the given packet manager.
	 *
	 * @param packetManager to unregister to
	 */
	private void unregister(final PacketManager packetManager)
	{
		if(packetManager != null)
		{
			packetManager.subscriptionMemory.unsubscribe(this);
		}
	}

	/**
	 * Registers to the {@code L2SPCMetadataPacket} on the given packet manager.
	 *
	 * @param packetManager to register to
	 */
	private void register(final PacketManager packetManager)
	{
		if(packetManager != null)
		{
			packetManager.subscriptionMemory.subscribe(this, L2SPCMetadataPacket.class);
		}
	}

	/**
	 * Creates the key for the map.
	 *
	 * @param address original address
	 * @param page page number
	 * @return see function description
	 */
	private int getKey(final DaisyAddress address, final int page)
	{
		// Page occupies the low 8 bits; a page outside 0..255 would overlap the address bits and
		// collide with another key.
		return ( address.getPacked() << 8 ) | page;
	}
}
