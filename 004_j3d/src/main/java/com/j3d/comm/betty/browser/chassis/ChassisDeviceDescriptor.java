/*
 * Groups blade descriptors into one chassis descriptor. Blades are held in a synchronized set
 * sorted by device number. Chassis identity is the chassis serial number, compared ignoring case,
 * with the master IP address as tie-breaker. The constructor copies the first blade's addresses
 * and registers that blade before the subclass constructor body runs. Subclasses then supply the
 * serial number, name, slot count and master blade, and fill the capability list that
 * getCapability searches under capLock.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.capability.ChassisExtras;
import com.j3d.comm.betty.browser.capability.DeviceCapabilityString;
import com.j3d.comm.betty.extra.BettyExtras;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.IpAddressComparators;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Descriptor for a chassis. It is sorted into a ChassisSet; all its blades are
 * stored in a set sorted by device number.
 */
public abstract class ChassisDeviceDescriptor extends DeviceDescriptor
	implements ChassisExtras, BettyExtras, Comparable<ChassisDeviceDescriptor> {

	/**
	 * Orders blades by device number, and a null blade sorts before a non-null one. Because the
	 * TreeSet uses this comparator for equality, two blades with the same device number count as
	 * one element. For example, blades numbered 3 then 1 iterate as 1, 3, and adding a second
	 * blade numbered 3 leaves the first in place.
	 */
	private final Comparator<BettyDeviceDescriptor> bladeComp = new Comparator<BettyDeviceDescriptor>() {
		@Override
		public int compare(BettyDeviceDescriptor b1, BettyDeviceDescriptor b2) {
			final int smaller = -1;
			final int bigger = 1;
			final int equal = 0;
			if(b1 != null && b2 != null) {
				final int c1 = b1.getDeviceNumber();
				final int c2 = b2.getDeviceNumber();
				if(c1 < c2) {
					return smaller;
				} else if (c1 > c2) {
					return bigger;
				} else {
					return equal;
				}
			} else if (b1 == null && b2 != null) {
				return smaller;
			} else if (b1 != null && b2 == null) {
				return bigger;
			} else {
				return equal;
			}
		}
	};

	/**
	 * Index of the slot value inside the "chassis" capability values, taken from infoPositions[0].
	 */
	protected final int infoPosSlot;
	protected final int infoPosSnr;
	protected final int infoPosName;
	/**
	 * Device number of the master blade; registerBlade copies that blade's addresses into ip and
	 * interfaceAddress.
	 */
	protected final int masterSlot;

	/**
	 * Any iteration over this set must hold the set's own monitor, as getBladeByIp and
	 * getBladeById do.
	 */
	protected final SortedSet<BettyDeviceDescriptor> blades = Collections.synchronizedSortedSet(new TreeSet<BettyDeviceDescriptor>(bladeComp));

	/**
	 * Guards capabilities, which subclasses fill and getCapability and fitsToChassis read.
	 */
	protected final Object capLock = new Object();
	protected final List<DeviceCapabilityString> capabilities = new ArrayList<>();
	/**
	 * Address of the master blade, or of the constructor's blade until a master registers;
	 * compareTo uses it as the tie-breaker.
	 */
	public InetAddress ip;
	public InetAddress interfaceAddress;
	public int age;

	/**
	 *
	 * @param logger logger for this DD
	 * @param infoPositions positions of chassis capabilities: {position in "chassis" for slot,
	 * position in "chassis" for chassis snr, position in "chassis" for chassis name}
	 * @param masterBladeSlot slot number for master blade
	 * @param bdd the first blade of the chassis
	 */
	public ChassisDeviceDescriptor(TextLogger logger,
								   int[] infoPositions,
								   final int masterBladeSlot,
								   BettyDeviceDescriptor bdd) {
		super(logger);

		this.masterSlot = masterBladeSlot;
		// infoPositions must hold at least three entries, or these reads throw
		// ArrayIndexOutOfBoundsException.
		this.infoPosSlot = infoPositions[0];
		this.infoPosSnr = infoPositions[1];
		this.infoPosName  = infoPositions[2];
		this.ip = bdd != null ? bdd.ip : null;
		this.interfaceAddress = bdd != null ? bdd.interfaceAddress : null;

		// Runs while the subclass is still unconstructed, so capabilities are empty when the first
		// blade is registered.
		init(bdd);
	}

	private void init(BettyDeviceDescriptor bdd) {
		initGlobalChassisCapabilities();

		registerBlade(bdd);
	}

	private void initGlobalChassisCapabilities() {
	}

	/**
	 * Not called from this class; each subclass constructor decides whether to call it after super
	 * returns.
	 */
	protected abstract void initLocalChassisCapabilities(BettyDeviceDescriptor bdd);

	public abstract int getSlotNum();
	public abstract BettyDeviceDescriptor getMasterBlade();
	public abstract String getChassisSnr();
	public abstract String getChassisName();
	public abstract boolean hasXport();

	@Override
	public boolean equals(Object o) {
		if(o == null) return false;

		if(o instanceof ChassisDeviceDescriptor) {
			final ChassisDeviceDescriptor tmp = (ChassisDeviceDescriptor) o;
			if(this.compareTo(tmp) == 0) return true;
		} else if(o instanceof BettyDeviceDescriptor) {
			final BettyDeviceDescriptor tmp = (BettyDeviceDescriptor) o;
			// A chassis counts as equal to a blade whose chassis ID matches this serial number, as
			// decided by fitsToChassis.
			return fitsToChassis(tmp);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Combines identity hashes of the comparator and lock with the contents of blades and
		// capabilities, so the value changes whenever a blade or capability is added or removed.
		hash = 31 * hash + (this.bladeComp != null ? this.bladeComp.hashCode() : 0);
		hash = 31 * hash + (this.blades != null ? this.blades.hashCode() : 0);
		hash = 31 * hash + (this.capLock != null ? this.capLock.hashCode() : 0);
		hash = 31 * hash + (this.capabilities != null ? this.capabilities.hashCode() : 0);
		return hash;
	}


	@Override
	public int compareTo(ChassisDeviceDescriptor o) {
		if(o == null) return 1;

		final String c1 = this.getChassisSnr();
		final String os = o.getChassisSnr();
		// Compares serial numbers ignoring case, so "abc" and "ABC" tie, and the Inet4 comparison
		// of ip then decides the order.
		final int eq = c1.compareToIgnoreCase(os);
		if(eq == 0) {
			return IpAddressComparators.Inet4AddressComparator.compare(ip, o.ip);
		} else {
			return eq;
		}
	}


	@Override
	public String toString() {
		return "Chassis: snr="+this.getChassisSnr()
				+ " | name="+this.getChassisName()
				+ " | @masterBladeIp="+this.ip.getHostAddress()
				+ " | masterBladeSlot="+this.masterSlot
				+ " | blades max:"+this.getSlotNum()
				+ " | blade count:"+this.blades.size();
	}


	public boolean fitsToChassis(BettyDeviceDescriptor bdd) {
		// getChassisSnr may read capabilities under the same lock, which is reentrant, so nesting
		// is fine.
		synchronized(capLock) {
			final String snr = bdd.getChassisID();
			if(snr != null) {
				return snr.equalsIgnoreCase(this.getChassisSnr());
			} else {
				return false;
			}
		}
	}

	public SortedSet<BettyDeviceDescriptor> getBlades() {
		// This is a read-only view backed by the live set, so later registrations show through it.
		return Collections.unmodifiableSortedSet(this.blades);
	}


	public boolean containsBlade(BettyDeviceDescriptor bdd) {
		// Matching uses the device-number comparator, so any blade with the same number is
		// reported as contained.
		return this.blades.contains(bdd);
	}

	public BettyDeviceDescriptor getBladeByIp(String ip) {
		synchronized(blades) {

			Iterator<BettyDeviceDescriptor> i = blades.iterator();
			while(i.hasNext()) {
				final BettyDeviceDescriptor tmp = i.next();
				final String chassisSnr = tmp.getChassisID();
				// Blades without a chassis ID are skipped and can never be returned by this
				// search.
				if(chassisSnr == null) {
					continue;
				} else {
					final String iptmp = tmp.getIPString();
					// The first blade in device-number order whose IP string equals the argument,
					// ignoring case, is returned; otherwise null.
					if(iptmp.equalsIgnoreCase(ip)) {
						return tmp;
					}
				}
			}
			return null;

		}
	}

	public BettyDeviceDescriptor getBladeById(int id) {
		synchronized(blades) {
			Iterator<BettyDeviceDescriptor> i = blades.iterator();
			while(i.hasNext()) {
				final BettyDeviceDescriptor tmp = i.next();
				final String chassisSnr = tmp.getChassisID();
				if(chassisSnr == null) {
					continue;
				} else {
					// Returns the first blade with a chassis ID and this device number;
					// getMasterBlade uses it with masterSlot.
					final int idtmp = tmp.getDeviceNumber();
					if(id == idtmp) {
						return tmp;
					}
				}
			}
			return null;

		}
	}

	public void registerBlade(BettyDeviceDescriptor bdd) {
		// A null blade is ignored, which lets the constructor accept a null first blade.
		if(bdd == null) return;

		this.blades.add(bdd);
		// The master's addresses are copied even when add did not insert it because an equal
		// device number was already present.
		if(bdd.getDeviceNumber() == this.masterSlot) {
			this.ip = bdd.ip;
			this.interfaceAddress = bdd.interfaceAddress;
		}
	}


	public void unregisterBlade(BettyDeviceDescriptor bdd) {
		// Removes whatever stored blade has the same device number as bdd.
		this.blades.remove(bdd);
	}


	/**
	 * Get a capability
	 *
	 * @param key the kind of the capability to retrieve
	 * @return the DeviceCapabilityString, null if not found
	 */
	public DeviceCapabilityString getCapability(String key) {

		synchronized(this.capLock) {
			final Iterator<DeviceCapabilityString> iter = this.capabilities.iterator();
			while(iter.hasNext()) {
				final DeviceCapabilityString dcs = iter.next();
				// Keys match ignoring case, and the first match in insertion order wins.
				if(dcs.getKey().equalsIgnoreCase(key)) {
					return dcs;
				}
			}
		}
		return null;
	}
}
