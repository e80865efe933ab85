package com.j3d.firmware.check;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.utils.ChainDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;
import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to map devices to a chain.
 * In addition you can trace each device to a corresponding FirmwareViaResult
 * to determine their communication peer.
 */
@SuppressWarnings("serial")
public class FirmwareChainResult extends TreeMap<DeviceDescriptor, FirmwareDeviceResult> implements FirmwareStateProvider
{
	public final ChainDescriptor chain;
	public final FirmwareViaResult parent;
	public boolean doUpdate = false;

	public FirmwareChainResult(ChainDescriptor chain)
	{
		// Devices are kept in the order set by the comparator below, not by insertion or by
		// DeviceDescriptor's own ordering.
		super(FirmwareChainResult.comparator);
		this.chain = chain;
		this.parent = null;
	}

	/**
	 * The parent links this chain to the via result that reaches it; the other constructor leaves
	 * it null.
	 */
	public FirmwareChainResult(ChainDescriptor chain, FirmwareViaResult parent)
	{
		super(FirmwareChainResult.comparator);
		this.chain = chain;
		this.parent = parent;
	}

	public FirmwareViaResult getParent()
	{
		return this.parent;
	}

	/**
	 * The (anonymous) inner class for Comparison.
	 */
	private static final Comparator<DeviceDescriptor> comparator = new Comparator<DeviceDescriptor>() {

		// Order of keys: Daisy devices first by descending global address, Betty devices by IP
		// string, then Betty before Daisy before any other type. Equal keys fall back to hash
		// codes, so two distinct descriptors with the same hash code count as one key and the
		// later put replaces the earlier.
		@Override
		public int compare(DeviceDescriptor o1, DeviceDescriptor o2)
		{
			int result = 0;

			// Each step runs only while the previous ones tied; the first check always runs
			// because result starts at 0.
			if(result == 0)
			{
				result = compareDaisy(o1, o2);
			}

			if(result == 0)
			{
				result = compareBetty(o1, o2);
			}

			if(result == 0)
			{
				Integer p1 = getPriorityFromType(o1);
				Integer p2 = getPriorityFromType(o2);
				result = p1.compareTo(p2);
			}

			if(result == 0)
			{
				result = ((Integer) o1.hashCode()).compareTo(o2.hashCode());
			}

			return result;
		}

		// Returns 0 unless both are Daisy descriptors, leaving mixed pairs to the type priority
		// step.
		public int compareDaisy(DeviceDescriptor o1, DeviceDescriptor o2)
		{
			if(o1 instanceof DaisyDeviceDescriptor && o2 instanceof DaisyDeviceDescriptor)
			{
				DaisyDeviceDescriptor desc1 = (DaisyDeviceDescriptor) o1;
				DaisyDeviceDescriptor desc2 = (DaisyDeviceDescriptor) o2;
				Integer g1 = desc1.getGlobalDaisyAddressPart();
				Integer g2 = desc2.getGlobalDaisyAddressPart();
				// Arguments are swapped on purpose so higher global addresses sort first, e.g.
				// addresses 3 and 5 give order 5, 3.
				return g2.compareTo(g1);
			}
			else
			{
				return 0;
			}
		}

		public int compareBetty(DeviceDescriptor o1, DeviceDescriptor o2)
		{
			if(o1 instanceof BettyDeviceDescriptor && o2 instanceof BettyDeviceDescriptor)
			{
				BettyDeviceDescriptor b1 = (BettyDeviceDescriptor) o1;
				BettyDeviceDescriptor b2 = (BettyDeviceDescriptor) o2;
				String ip1 = b1.getIPString();
				String ip2 = b2.getIPString();
				return ip1.compareTo(ip2);
			}
			else
			{
				return 0;
			}
		}

		// Lower value sorts first: Betty 0, Daisy 1, anything else 2.
		private int getPriorityFromType(DeviceDescriptor dev)
		{
			if(dev instanceof BettyDeviceDescriptor)
			{
				return 0;
			}
			else if(dev instanceof DaisyDeviceDescriptor)
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
	};
	/**
	 * Retrieves the cumulated state of all contained Units. If one Unit
	 * has the state 'NeedUpdate', the cumulated state will be
	 * 'NeedUpdate' too.
	 *
	 * NOTE: This is just an utility method that can be used to add a summary
	 * to your GUI drawings. The state of the hierarchy itself is in fact determined by
	 * the Units themselves and not by its parents.
	 * This enables the higher level entities to filter in the GUI those devices
	 * and/or units that contain nothing in the first place.
	 *
	 * @see FirmwareStateEnum
	 */
	@Override
	public FirmwareStateEnum getFirmwareState()
	{
		// With no devices the result depends only on how getCombinedState handles an empty
		// collection.
		return FirmwareStateEnum.getCombinedState(this.values());
	}

	/**
	 * Retrieves the cumulated set of states of all contained Units.
	 *
	 * NOTE: This is just an utility method that can be used to add a summary
	 * to your GUI drawings. The state of the hierarchy itself is in fact determined by
	 * the Units themselves and not by its parents.
	 * This enables the higher level entities to filter in the GUI those devices
	 * and/or units that contain nothing in the first place.
	 *
	 * @see FirmwareStateEnum
	 */
	@Override
	public Set<FirmwareStateEnum> getFirmwareStates()
	{
		return FirmwareStateEnum.getSetOfStates(this.values());
	}

	/**
	 * Returns a summary of the current chain.
	 *
	 * NOTE: This is just an utility method that can be used to add a summary
	 * to your GUI drawings. The state of the hierarchy itself is in fact determined by
	 * the Units themselves and not by its parents.
	 * This enables the higher level entities to filter in the GUI those devices
	 * and/or units that contain nothing in the first place.
	 */
	@Override
	public String getSummary()
	{
		final int deviceCount = this.values().size();
		final String multiple = deviceCount == 1 ? "" : "s";
		// Pluralises only for counts other than one, so zero reads "0 Devices".
		return " Chain " + this.chain.getChain() + ": " + deviceCount + " Device" + multiple;
	}

	@Override
	public boolean getDoUpdate()
	{
		return doUpdate;
	}

	/**
	 * Setting the flag here pushes the same value down to every device, which in turn passes it to
	 * their units.
	 */
	@Override
	public void setDoUpdate(boolean doUpdate)
	{
		this.doUpdate = doUpdate;

		for(FirmwareDeviceResult fdr : this.values())
		{
			fdr.setDoUpdate(doUpdate);
		}
	}
}
