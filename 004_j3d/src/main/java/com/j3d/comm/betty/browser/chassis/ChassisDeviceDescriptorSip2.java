/*
 * Chassis descriptor whose chassis data comes from one "chassis" capability built from the first
 * blade's "chassis" extra. Serial number, name and xport MAC are read at value positions 1, 2 and
 * 3. Device identity, model and keys are delegated to the master blade: the blade in slot 1, or
 * else the lowest-numbered blade. The super constructor registers the blade before
 * initLocalChassisCapabilities adds the capability here, and without a blade no capability exists
 * and text getters return "N/A".
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.capability.DeviceCapabilityString;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.logger.TextLogger;

public class ChassisDeviceDescriptorSip2 extends ChassisDeviceDescriptor {

	/**
	 * Position of the xport MAC inside the chassis values; it is kept here because the superclass
	 * takes only three positions.
	 */
	private static final int infoPosXmac = 3;

	public ChassisDeviceDescriptorSip2(TextLogger logger) {
		this(logger, null);
	}

	public ChassisDeviceDescriptorSip2(TextLogger logger, BettyDeviceDescriptor bdd) {
		// Positions 0, 1 and 2 become slot, serial number and name, and slot 1 is the master.
		super(logger, new int[]{0, 1, 2},/*chassis fields*/ 1,/*master slot*/  bdd);
		// Must follow super; with a null blade nothing is added and getCapability("chassis") stays
		// null.
		initLocalChassisCapabilities(bdd);
	}


	@Override
	public DeviceDescriptor getConnectionDevice() {
		return getMasterBlade();
	}


	@Override
	public String getConnectionString() {
		if(ip == null) {
			return "N/A";
		} else {
			// Produces "<address> (<chassis name>)", with the name falling back to "N/A".
			return ip.getHostAddress().concat(" (").concat(getChassisName()).concat(")");
		}
	}


	@Override
	public String getConnectionKey() {
		// Yields "CKey:" followed by the device key, for example "CKey:Chassis:<master IP>".
		return ChassisDeviceDescriptorSip2.descriptorToConnectionKey(getMasterBlade());
	}


	@Override
	public String getDeviceKey() {
		return ChassisDeviceDescriptorSip2.descriptorToDeviceKey(getMasterBlade());
	}


	@Override
	public String getDeviceModelString() {
		final BettyDeviceDescriptor bdd = getMasterBlade();
		if(bdd == null) return "<none>";
		else return bdd.getDeviceModelString();
	}


	@Override
	public int getDeviceKind() {
		final BettyDeviceDescriptor bdd = getMasterBlade();
		if(bdd == null) return -1;
		else return bdd.getDeviceKind();
	}


	@Override
	public int getDeviceModel() {
		final BettyDeviceDescriptor bdd = this.getMasterBlade();
		if(bdd == null) return -1;
		else return bdd.getDeviceModel() ;
	}


	@Override
	public String getSerialNumberString() {
		DeviceCapabilityString dcs = getCapability("chassis");
		if(dcs == null) {
			return "N/A";
		} else {
			// Reads the serial at infoPosSnr; a missing capability or empty value gives "N/A".
			// getChassisSnr returns this, so two chassis without data tie on "N/A" and are ordered
			// by ip.
			final String tmp = dcs.getValueAt(ChassisDeviceDescriptorSip2.this.infoPosSnr);
			if(tmp != null && !tmp.isEmpty()) {
				return tmp;
			} else {
				return "N/A";
			}
		}
	}


	@Override
	public Message getMessage() {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	public boolean hasXport() {
		// True only when position 3 of the chassis capability holds a non-empty value.
		return !this.getXportMac().equalsIgnoreCase("N/A");
	}


	@Override
	protected final void initLocalChassisCapabilities(BettyDeviceDescriptor bdd) {
		if(bdd == null) return;
		/*chassis info of the blade*/
		this.capabilities.add(new DeviceCapabilityString("chassis", ChassisInfoPatternSip2, bdd.getBettyExtra("chassis")));
	}


	@Override
	public final int getSlotNum() {
		// With no blades, one slot is reported.
		if(blades.isEmpty()) return 1;

		final BettyDeviceDescriptor master = this.getMasterBlade();
		// The master's model picks the count: models 50 and 63 give 9, models 51 and 60 through 62
		// give 8, and any other model gives 1.
		switch(master.getDeviceModel()) {
			case 50:
			case 63:
				return 9;
			case 51:
			case 60:
			case 61:
			case 62:
				return 8;
			default:
				return 1;
		}
	}

	@Override
	public String getChassisSnr() {
		return getSerialNumberString();
	}

	@Override
	public String getChassisName() {
		final DeviceCapabilityString dcs = getCapability("chassis");
		if(dcs == null) {
			return "N/A";
		} else {
			if(dcs == null) return "N/A";
			else {
				final String tmp = dcs.getValueAt(infoPosName);
				if(tmp != null && !tmp.isEmpty()) {
					return tmp;
				} else {
					return "N/A";
				}
			}
		}
	}

	@Override
	public BettyDeviceDescriptor getMasterBlade() {
		BettyDeviceDescriptor bdd = null;
		// Locks the same monitor that getBladeById takes, which is reentrant, so the lookup and
		// the fallback see one consistent set.
		synchronized(blades) {
			if(blades.isEmpty()) {
				return bdd;
			}
			bdd = getBladeById(masterSlot);
			if(bdd == null) {
				/*if master blade can't be found, take first*/
				bdd = blades.first();
			}
			return bdd;
		}
	}

	public String getXportMac() {
		final DeviceCapabilityString dcs = getCapability("chassis");
		if(dcs == null) {
			return "N/A";
		} else {
			if(dcs == null) return "N/A";
			else {
				final String tmp = dcs.getValueAt(infoPosXmac);
				if(tmp != null && !tmp.isEmpty()) {
					// The stored text is passed through Utils.makeByteArray and then formatted by
					// Utils.makeMacString.
					final byte[] data = Utils.makeByteArray(tmp);
					return Utils.makeMacString(data);
				} else {
					return "N/A";
				}
			}
		}
	}

	public static String descriptorToDeviceKey(BettyDeviceDescriptor bdd/*a Blade*/) {
		// A null blade gives "Chassis:" with nothing after it.
		return "Chassis:".concat(bdd == null ? "" : bdd.getIPString());
	}

	public static String descriptorToConnectionKey(BettyDeviceDescriptor bdd/*a Blade*/) {
		return "CKey:".concat(descriptorToDeviceKey(bdd));
	}
}
