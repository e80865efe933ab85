package com.j3d.comm.daisy.level2;

import com.j3d.comm.utils.PacketDataArray;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * L2 Packet
 *
 */
public abstract class L2Packet extends PacketDataArray {

	/** The position in the payload where the ID is stored */
	protected final static int POS_ID 	= 0;
	/** Marks the last field of the packet. */
	protected final static int POS_LAST	= POS_ID;

	/**
	 * Get the header ID of the packet.
	 *
	 * @return the header code related to the packet type.
	 */
	public L2HeaderId getId() {
		// An unregistered first byte gives HI_UNKNOWN, not null.
		return L2HeaderId.fromInt(get(POS_ID));
	}

	/**
	 * Set the header ID of the packet.
	 *
	 * @param id the header ID.
 	 */
	public void setId(L2HeaderId id) {
		set(POS_ID,id.getInteger());
	}

	/**
	 * Set/Get mask bits
	 */

	public boolean getGenericFlag(int offset, int flag) {
		// True if any bit of the mask is set in that byte.
		return (0 != (get(offset) & flag));
	}

	/**
	 * Changes only the masked bits; setting 0x04 on 0x03 gives 0x07.
	 */
	public void setGenericFlag(int offset, int flag, boolean value) {
		set(offset, (get(offset) & ~flag) | (value ? flag : 0));
	}

	/**
	 * Packet descriptor class. Assists with the translation of incoming packet
	 * byte arrays to L2Packet arrays.
	 */
	public static class PacketDescriptor {
		/**
		 * The HeaderId's that map to this packet.
		 */
		private L2HeaderId[] packetIds;
		/**
		 * The class of the packet. This should be a subclass of the L2Packet.
		 */
		private Class packetClass;
		/**
		 * Create a new instance.
		 * Set by the registering packet object itself.
		 */
		public PacketDescriptor(L2HeaderId[] ids, Class c) {
			// The array is kept as given, not copied.
			packetIds = ids;
			packetClass = c;
		}
		/**
		 * Get the set of packet IDs this packet can be transformed into.
		 * @return The packet IDs.
		 */
		public L2HeaderId[] getPacketIds() {
			// Returns the stored array, not a copy.
			return packetIds;
		}
		/**
		 * Get the class that can be used to wrap incoming byte arrays.
		 * This is a subclass of the top-level L2Packet type and has to
		 * be instantiatable at runtime.
		 * @return the packet class for encapsulation.
		 */
		public Class getPacketClass() {
			// identify() needs this class to have a public no-argument constructor.
			return packetClass;
		}
	}

	/**
	 * One list for all packet classes; filled as classes load, and guarded by synchronizing on it.
	 */
	private static ArrayList<PacketDescriptor> descriptors =
		new ArrayList<PacketDescriptor>();

	/**
	 * Identify the packet in the given byte array.
	 * Convert between the raw byte array and the packet object.
	 *
	 * @param bytes The array containing a packet.
	 * @return a new, properly defined L2Packet, or null if not identified.
	 */
	public static L2Packet identify(ArrayList<Integer> bytes) {
		// The lock also covers the loop, so registering while identifying waits.
		synchronized (descriptors) {
			for (PacketDescriptor desc : descriptors) {
				for (L2HeaderId id : desc.getPacketIds()) {
					// Compares the first byte with each ID. An empty array throws here, before the
					// try block.
					if (bytes.get(POS_ID) == id.getInteger()) {
						try {
							// Needs a public no-argument constructor; a missing or failing one
							// returns null.
							Constructor<L2Packet> ctor = desc.getPacketClass().getConstructor();
							L2Packet l2packet = ctor.newInstance();
							// The constructor writes its defaults, so they are cleared before the
							// raw bytes are copied in.
							l2packet.clear();
							l2packet.addAll(bytes);
							return l2packet;
						} catch (Exception e) {
							// Any reflection or construction failure gives null, the same as an
							// unknown ID.
							return null;
						}
					}
				}
			}
			// Classes not loaded yet have not registered, so their IDs give null.
			return null;
		}
	}

	/**
	 * Register a single ID to be used with the call to identify
	 *
	 * @param id the ID to register
	 * @param supportedByClass The class supporting this ID.
	 * @return true if the ID was successfully added.
	 */
	public static boolean registerId(L2HeaderId id, Class supportedByClass) {
		// Wraps the single ID in a one-element array.
		L2HeaderId ids[] = new L2HeaderId[1];
		ids[0] = id;
		return registerIds(ids,supportedByClass);
	}

	/**
	 * Register an array of IDs to be used with the call to identify
	 *
	 * @param ids the IDs to register
	 * @param supportedByClass the class that supports all the given
	 * IDs. Stored for usage in the identify() method.
	 * @return true if the IDs were successfully added.
	 */
	public static boolean registerIds(L2HeaderId[] ids,Class supportedByClass) {
		// Duplicates are not checked; identify() uses the first class registered for an ID.
		PacketDescriptor pd = new PacketDescriptor(ids,supportedByClass);
		synchronized (descriptors) {
			descriptors.add(pd);

		}
		// Always true; the value exists so subclasses can start registration from a static field.
		return true;
	}
}
