/*
 * A Swing tree node for one device in a daisy chain, placed under a DeviceTreeSummaryNode parent
 * whose global address combines with this node's local address. applyResponsePacket copies page-0
 * parameter values into fields by register address. For addresses 0..13 it instead records the
 * info word of downstream devices and creates or updates their nodes through the DeviceChainPanel.
 * setCommunicationControlPacket stores the latest control packet, whose flags drive the status
 * text and the mode getters. Each update asks the panel to repaint this node, and toString builds
 * the label the tree shows.
 */
package helpers;

import com.j3d.comm.daisy.chain.DaisyDeviceUtils;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2CommunicationControlPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;

import javax.swing.tree.DefaultMutableTreeNode;

import panels.DeviceChainPanel;

public class DeviceTreeMCUNode extends DefaultMutableTreeNode
{	
	/**
	 * Position within the parent's global address; see getDaisyAddress.
	 */
	private int thisLocalAddress;
	private int thisLocalDeviceInfo;
	/**
	 * Null until the first control packet arrives; until then the flag getters return false and
	 * the label shows "(no response)".
	 */
	private L2CommunicationControlPacket ccp = null;
	/**
	 * Must be non-null before any update, since applyResponsePacket and the setters call
	 * repaintNode on it.
	 */
	private DeviceChainPanel dcp = null;

	// properties returned by parameter page 0
	// will remain 0 as long as there's no response available
	private int deviceKind;
	private int deviceModel;
	private int registerMapVersion;
	private int protocolVersion;
	private int firmwareMajor;
	private int firmwareMinor;
	private int firmwareMicro;
	private int serialNumber;
	private int bufferSize;
	private int lastResetSource;
	private int voltage;
	
	//These refer to the local device info, given for all downstream devices
	private Integer[] localDeviceInfo = new Integer[14];

	// Checksum errors
	private int onboardChecksumErrors;
	private int downstreamChecksumErrors;
	private int upstreamChecksumErrors;
	private int addonChecksumErrors;

	// Miscellaneous errors
	private int allocationErrors;
	private int msgQueueErrors;
	private int receiveOverrunErrors;

	// Dropped packets
	private int droppedDueToMaintenance;
	private int droppedDueToStall;
	private int droppedDueToAllocationErrors;

	// Rx packet statistics
	private int rxPacketsOnboard;
	private int rxPacketsUpstream;
	private int rxPacketsDownstream;
	private int rxPacketsAddon;
	
	// Tx packet statistics
	private int txPacketsOnboard;
	private int txPacketsUpstream;
	private int txPacketsDownstream;
	private int txPacketsAddon;

	// OS version major and minor number
	private int osVersionMajor;
	private int osVersionMinor;

	
	public void applyResponsePacket(L2ParamResponsePacket packet)
	{
		// currently ignoring anything except page 0
		if(0!=packet.getPage())
			return;
		
		// Addresses 14, 15, 27 and any above 47 hit the default branch and cause no repaint.
		for(int idx=0;idx<packet.getNumParams();++idx)
		{
			int addr=packet.getAddress(idx);
			int val=packet.getValue(idx);
			boolean modified=true;

			// addresses 0..13 hold the local device info of the downstream devices
			if(addr >= 0 && addr <= 13)
			{
				// Register address 0 maps to local address 1. For example, addr 4 with a nonzero
				// val updates the node at global.5, where global comes from this node's parent.
				// The node must therefore already be attached to a parent.
				int lid = addr+1;
				localDeviceInfo[lid-1]=val;
				// A value of 0 means no device at that local address, so no node is created; the 0
				// is still stored in the array.
				if(0!=val)
				{
					dcp.ensureMCUNodeExists(new DaisyAddress(getParent().getGlobalAddress(),lid)).setLocalDeviceInfo(val);
				}
			}
			else
			{
			switch(addr)
			{
			case 16:
				registerMapVersion=val;break;
			case 17:
				deviceKind=val;break;
			case 18:
				deviceModel=val;break;
			case 19:
				protocolVersion=val;break;
			case 20:
				firmwareMajor=val;break;
			case 21:
				firmwareMinor=val;break;
			case 22:
				firmwareMicro=val;break;
			case 23:
				serialNumber=val;break;
			case 24:
				voltage=val;break;
			case 25:
				lastResetSource=val;break;
			case 26:
				bufferSize=val;break;
			case 28:
				onboardChecksumErrors=val;break;
			case 29:
				downstreamChecksumErrors=val;break;
			case 30:
				upstreamChecksumErrors=val;break;
			case 31:
				addonChecksumErrors=val;break;
			case 32:
				allocationErrors=val;break;
			case 33:
				msgQueueErrors=val;break;
			case 34:
				receiveOverrunErrors=val;break;
			case 35:
				osVersionMajor=val;break;
			case 36:
				droppedDueToMaintenance=val;break;
			case 37:
				droppedDueToStall=val;break;
			case 38:
				droppedDueToAllocationErrors=val;break;
			case 39:
				osVersionMinor=val;break;
			case 40:
				rxPacketsOnboard=val;break;
			case 41:
				rxPacketsDownstream=val;break;
			case 42:
				rxPacketsUpstream=val;break;
			case 43:
				rxPacketsAddon=val;break;
			case 44:
				txPacketsOnboard=val;break;
			case 45:
				txPacketsDownstream=val;break;
			case 46:
				txPacketsUpstream=val;break;
			case 47:
				txPacketsAddon=val;break;
			default:
				modified=false;
				break;
			}
			}
			// Repaints once per recognised parameter, so a packet with n known addresses repaints
			// n times.
			if(modified)
			{
				dcp.repaintNode(this);
			}
		}
	}
	
	/**
	 * Creates a representation of a downstream MCU device, which
	 * later will be put as a node in the main DeviceChainTree.
	 * 
	 * @param local - local address of the device
	 * @param panel - DeviceChainPanel which holds the main tree and its nodes/sub-nodes 
	 */
	public DeviceTreeMCUNode(int local, DeviceChainPanel panel)
	{
		thisLocalAddress = local;
		dcp = panel;
	}
	
	@Override
	public String toString()
	{
		String statusInfo;
		if(null==ccp)
		{
			statusInfo = "(no response)";
		}
		else
		{
			if(ccp.getMaintenanceModeStateFlag()) 
			{
				statusInfo = "(maintenance)";
			}
			else
			{
				statusInfo = "(alive)";
			}
		}
		
		// For example, parent global 2, local 3, info 0x4142, firmware 1.4.0 and no maintenance
		// flag give "MCU 2.3  AB v1.4.0 (alive)". A detached node shows "MCU ?.3".
		return "MCU " + (null==getParent() ? "?." : (getParent().getGlobalAddress()+".")) + thisLocalAddress + " " + getLocalDeviceInfoString() + " " + getFirmwareVersionString() + " " + statusInfo;
	}

	@Override
	public DeviceTreeMCUNode getNextSibling()
	{
		// The cast assumes every sibling is a DeviceTreeMCUNode; any other node type throws
		// ClassCastException.
		return (DeviceTreeMCUNode)super.getNextSibling();
	}
	
	@Override
	public DeviceTreeSummaryNode getParent()
	{
		// The parent must be a DeviceTreeSummaryNode or null.
		return (DeviceTreeSummaryNode)super.getParent();
	}

	public String getKindString()
	{
		// deviceKind stays 0 until address 17 is received.
		return DaisyDeviceUtils.getKindString(deviceKind);
	}

	public String getModelString() 
	{
		return DaisyDeviceUtils.getModelString(deviceKind,deviceModel);
	}
	
	public int getProtocolVersion()
	{
		return protocolVersion;
	}
	
	public boolean getMaintenanceModeFlag()
	{
		if(null==ccp)
			return false;

		return ccp.getMaintenanceModeStateFlag();
	}
	
	public int getBufferSize()
	{
		return bufferSize;
	}
	
	public int getBatteryVoltage()
	{
		return voltage;
	}
	
	public String getFirmwareVersionString() 
	{
		// Shows "v0.0.0" until the firmware addresses 20..22 arrive.
		return "v"+firmwareMajor+"."+firmwareMinor+"."+firmwareMicro;
	}

    public boolean getSPIUpdateFlag() 
    {		
		if(null==ccp)
			return false;

		return ccp.getSPIInterfaceUpdateModeStateFlag();
	}

	public boolean getUUUpdateFlag() 
    {
		if(null==ccp)
			return false;

		return ccp.getUpstreamInterfaceUpdateModeStateFlag();
	}

	public boolean getDURS422ModeFlag() 
    {
		if(null==ccp)
			return false;

		return ccp.getDownstreamInterfaceRS422ModeStateFlag();
	}

	public DaisyAddress getDaisyAddress()
	{
		// A detached node reports global address 0.
		int global = 0;
		if(null != getParent())
		{
			global = getParent().getGlobalAddress();
		}
		return new DaisyAddress(global, thisLocalAddress);
	}
	
	public int getLocalAddress()
	{
		return thisLocalAddress;
	}
	
	/**
	 * Set the level2CommunicationControlPacket received from the selected device 
	 * 
	 * @param level2CommunicationControlPacket
	 */
	public void setCommunicationControlPacket(L2CommunicationControlPacket level2CommunicationControlPacket)
	{
		ccp = level2CommunicationControlPacket;
		// Repaints so the status text and flags shown in the tree follow the new packet.
		dcp.repaintNode(this);
	}

	public void setLocalDeviceInfo(int info)
	{
		// Called by the upstream node's applyResponsePacket through ensureMCUNodeExists.
		thisLocalDeviceInfo = info;
		dcp.repaintNode(this);
	}
	
	public int getLocalDeviceInfo()
	{
		return thisLocalDeviceInfo;
	}

	//Returns the 2 chars stored into the info value as a string
	public String getLocalDeviceInfoString()
	{
		// Uses bits 8..15 then bits 0..7 as two characters after a leading space, e.g. 0x4142
		// gives " AB"; bits above 15 are ignored and 0 gives "".
		return (0==thisLocalDeviceInfo)?("") : (" "+((char)((thisLocalDeviceInfo >> 8) & 0x000000FF))+(char)(thisLocalDeviceInfo & 0x000000FF));
	}

	public int getRegisterMapVersion()
	{
		return registerMapVersion;
	}
	
	public int getSerialNumber()
	{
		return serialNumber;
	}
	
	public String getOsVersionNumber()
	{
		return "v" + osVersionMajor + "." + osVersionMinor;
	}

	public boolean isOsVersionNumberValid()
	{
		// A major number of 0 means address 35 has not arrived yet or the device reported 0.
		return (osVersionMajor != 0);
	}

	public int getLastResetSource()
	{
		return lastResetSource;
	}
	
	public int getOnboardChecksumErrors()
	{
		return onboardChecksumErrors;
	}
	
	public int getDownstreamChecksumErrors()
	{
		return downstreamChecksumErrors;
	}
	
	public int getUpstreamChecksumErrors()
	{
		return upstreamChecksumErrors;
	}
	
	public int getAddonChecksumErrors()
	{
		return addonChecksumErrors;
	}

	public int getAllocationErrors()
	{
		return allocationErrors;
	}

	public int getMsgQueueErrors()
	{
		return msgQueueErrors;
	}

	public int getReceiveOverrunErrors()
	{
		return receiveOverrunErrors;
	}
	
	public int getDroppedDueToMaintenance()
	{
		return droppedDueToMaintenance;
	}
	
	public int getDroppedDueToStall()
	{
		return droppedDueToStall;
	}

	public int getDroppedDueToAllocationErrors()
	{
		return droppedDueToAllocationErrors;
	}
	
	public int getRxPacketsOnboard()
	{
		return rxPacketsOnboard;
	}

	public int getRxPacketsUpstream()
	{
		return rxPacketsUpstream;
	}
	
	public int getRxPacketsDownstream()
	{
		return rxPacketsDownstream;
	}

	public int getRxPacketsAddon()
	{
		return rxPacketsAddon;
	}

	public int getTxPacketsOnboard()
	{
		return txPacketsOnboard;
	}

	public int getTxPacketsUpstream()
	{
		return txPacketsUpstream;
	}
	
	public int getTxPacketsDownstream()
	{
		return txPacketsDownstream;
	}
	
	public int getTxPacketsAddon()
	{
		return txPacketsAddon;
	}
	
	public String getLastResetSourceString()
	{
		// Codes 0..6 have fixed texts; any other value is echoed, e.g. 9 gives "Unknown (9 dez)".
		switch(lastResetSource)
		{
		case 0:
			return "Unknown";
		case 1:
			return "Flash error";
		case 2:
			return "Software reset";
		case 3:
			return "Watchdog";
		case 4:
			return "Clock failure";
		case 5:
			return "Power on";
		case 6:
			return "External hardware pin";
			default:
				return "Unknown ("+lastResetSource+" dez)";
		}
	}
	
}
