package com.j3d.comm.daisy.level2;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;

/**
 * Daisy Level 2 communication control packet.
 * 
 * <p>
 * <strong>Header Byte</strong> HI_COMM_CONTROL (particularly configuration packet)<br>
 * <strong>Readable</strong> from upstream neighbor only<br>
 * <strong>Writeable</strong> from upstream neighbor only
 * </p>
 * 
 * 
 */
public final class L2CommunicationControlPacket extends L2Packet {
	
	/**
	 * Only this header ID is registered for this class, so packets with HI_COMM_CONTROL are built
	 * as this type.
	 */
	private static final L2HeaderId[] hids = { L2HeaderId.HI_COMM_CONTROL };
	/**
	 * Registration happens as a side effect of class initialisation, so it takes effect only once
	 * the class is loaded.
	 */
	private static boolean registered = L2CommunicationControlPacket.registerIds(L2CommunicationControlPacket.hids, L2CommunicationControlPacket.class);
	
	/**
	 * Byte 1 holds the bitwise inverse of the header ID, which lets a receiver check the header
	 * byte against it.
	 */
	protected static final int POS_INV_HEADER=1;
    protected static final int POS_COMMAND_FLAGS=2;
    protected static final int POS_STATE_FLAGS=3;
    protected static final int POS_SPARE=4;
    /**
     * POS_LAST marks the last used byte so that any extension can place its fields after it.
     */
    public static final int POS_LAST=POS_SPARE;
    
    /**
     * Command flags share the byte at POS_COMMAND_FLAGS, one bit each, so several commands can be
     * set in one packet.
     */
    protected static final int CONST_CCP_CMDFLAG_ENTER_MAINTENANCE_MODE=0x80;
    protected static final int CONST_CCP_CMDFLAG_LEAVE_MAINTENANCE_MODE=0x40;
    protected static final int CONST_CCP_CMDFLAG_SOFT_RESET=0x20;
    protected static final int CONST_CCP_CMDFLAG_REQUEST_STATUS=0x10;
    protected static final int CONST_CCP_CMDFLAG_REPLY_AS_BCAST=0x08;

    /**
     * State flags use the byte at POS_STATE_FLAGS; SENDER_IS_ONBOARD and DIRECTLY_ADDRESSED have
     * no accessors in this class.
     */
    protected static final int CONST_CCP_STATEFLAG_MAINTENANCE_MODE=0x80;
    protected static final int CONST_CCP_STATEFLAG_SENDER_IS_UPSTREAM_NEIGHBOR=0x40;
    protected static final int CONST_CCP_STATEFLAG_SPI_UPDATE_MODE=0x20;
    protected static final int CONST_CCP_STATEFLAG_UU_UPDATE_MODE=0x10;
    protected static final int CONST_CCP_STATEFLAG_DU_RS422_MODE=0x08;
    protected static final int CONST_CCP_STATEFLAG_SENDER_IS_ONBOARD=0x04;
    protected static final int CONST_CCP_STATEFLAG_DIRECTLY_ADDRESSED=0x02;
	
    /**
     * Default c'tor. Fills in header ID, its inverse and the spare byte.
     */
	public L2CommunicationControlPacket()
	{
		// The header ID is set first because the inverse written next is derived from the same
		// value.
		setId(L2HeaderId.HI_COMM_CONTROL);
		set(POS_INV_HEADER, ~(L2HeaderId.HI_COMM_CONTROL.getInteger()));
	    set(POS_SPARE, 0);
	}
	     
	/**
	 * Get 'enter maintenance mode' flag of command field.
	 * 
	 * @return flag
	 */
	public boolean getEnterMaintenanceModeCmdFlag()		{ return getGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_ENTER_MAINTENANCE_MODE); }
	/**
	 * Get 'leave maintenance mode' flag of command field.
	 * 
	 * @return flag
	 */
	public boolean getLeaveMaintenanceModeCmdFlag()		{ return getGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_LEAVE_MAINTENANCE_MODE); }
	/**
	 * Get 'soft reset' flag of command field.
	 * 
	 * @return flag
	 */
	public boolean getSoftResetCmdFlag()				{ return getGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_SOFT_RESET);	}
	/**
	 * Get 'request status' flag of command field.
	 * 
	 * @return flag
	 */
	public boolean getRequestStatusCmdFlag()			{ return getGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_REQUEST_STATUS); }
	/**
	 * Get 'reply as broadcast' flag of command field.
	 * 
	 * @return flag
	 */
	public boolean getReplyAsBroadcastCmdFlag()			{ return getGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_REPLY_AS_BCAST); }

	/**
	 * Set 'enter maintenance mode' flag of command field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setEnterMaintenanceModeCmdFlag(boolean newVal)			{ setGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_ENTER_MAINTENANCE_MODE, newVal); }
	/**
	 * Set 'leave maintenance mode' flag of command field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setLeaveMaintenanceModeCmdFlag(boolean newVal)			{ setGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_LEAVE_MAINTENANCE_MODE, newVal); }
	/**
	 * Set 'soft reset' flag of command field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setSoftResetCmdFlag(boolean newVal)						{ setGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_SOFT_RESET, newVal);	}
	/**
	 * Set 'request status' flag of command field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setRequestStatusCmdFlag(boolean newVal)					{ setGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_REQUEST_STATUS, newVal); }
	/**
	 * Set 'reply as broadcast' flag of command field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setReplyAsBroadcastCmdFlag(boolean newVal)				{ setGenericFlag(POS_COMMAND_FLAGS, CONST_CCP_CMDFLAG_REPLY_AS_BCAST, newVal); }

	/**
	 * Get 'in maintenance mode' flag of state field.
	 * 
	 * @return flag
	 */
	public boolean getMaintenanceModeStateFlag()		{ return getGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_MAINTENANCE_MODE); }
	/**
	 * Get 'upstream neighbor is sender' flag of state field.
	 * 
	 * @return flag
	 */
	public boolean getSenderIsUpstreamNeighborStateFlag()		{ return getGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_SENDER_IS_UPSTREAM_NEIGHBOR); }
	/**
	 * Get 'is called in SPI mode' flag of state field.
	 * 
	 * @return flag
	 */
	public boolean getSPIInterfaceUpdateModeStateFlag()				{ return getGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_SPI_UPDATE_MODE);	}
	/**
	 * Get 'is enabled in UU update' flag of state field.
	 * 
	 * @return flag
	 */
	public boolean getUpstreamInterfaceUpdateModeStateFlag()			{ return getGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_UU_UPDATE_MODE); }
	/**
	 * Get 'is enabled in RS-422' flag of state field.
	 * 
	 * @return flag
	 */
	public boolean getDownstreamInterfaceRS422ModeStateFlag()			{ return getGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_DU_RS422_MODE); }

	/**
	 * Set 'in maintenance mode' flag of state field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setMaintenanceModeStateFlag(boolean newVal)			{ setGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_MAINTENANCE_MODE, newVal); }
	/**
	 * Set 'upstream neighbor is sender' flag of state field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setSenderIsUpstreamNeighborStateFlag(boolean newVal)	{ setGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_SENDER_IS_UPSTREAM_NEIGHBOR, newVal); }
	/**
	 * Set 'is called in SPI mode' flag of state field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setSPIInterfaceUpdateModeStateFlag(boolean newVal)		{ setGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_SPI_UPDATE_MODE, newVal);	}
	/**
	 * Set 'is enabled in UU update' flag of state field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setUpstreamInterfaceUpdateModeStateFlag(boolean newVal)	{ setGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_UU_UPDATE_MODE, newVal); }
	/**
	 * Set 'is enabled in RS-422' flag of state field.
	 * 
	 * @param newVal
	 *            new value
	 */
	public void setDownstreamInterfaceRS422ModeStateFlag(boolean newVal){ setGenericFlag(POS_STATE_FLAGS, CONST_CCP_STATEFLAG_DU_RS422_MODE, newVal); }

	/**
	 * Create maintenance mode enter packet.
	 * 
	 * @param senderAddress
	 *            maintenance mode packet sender address
	 * @return created L1Packet (directed broadcast packet, will be
	 *         (re-)transmitted upstream->downstream only)
	 */
	public static L1Packet createEnterMaintenancePacket(DaisyAddress senderAddress) {
		
		// A fresh packet has only the header, its inverse and the spare byte filled in, so enter
		// maintenance is the only command bit set.
		L2CommunicationControlPacket l2packet = new L2CommunicationControlPacket();
		l2packet.setEnterMaintenanceModeCmdFlag(true); 
		
		// The level 2 packet becomes the payload of a level 1 packet, and routing is decided by
		// the level 1 fields.
		L1Packet l1packet = new L1Packet();
		
		// The sender address is stored as given, with no null check.
		l1packet.senderAddress = senderAddress;
		
        // Broadcast to all units: maintenance mode
        l1packet.receiverAddress = new DaisyAddress(1,0x0F);
        // The level 1 maintenance marker must be set as well as the level 2 command bit for the
        // packet to go out as a maintenance packet.
        l1packet.isMaintenance = true;  // L1 level maintenance packet
        l1packet.isBroadcast = true;  // is broadcast packet: will be forwarded by every unit which receives it
        
        l1packet.payload = l2packet;
        
		return l1packet;
	}

	/**
	 * Create maintenance mode leave packet.
	 * 
	 * @param senderAddress
	 *            maintenance mode packet sender address
	 * @return created L1Packet (directed broadcast packet, will be
	 *         (re-)transmitted upstream->downstream only)
	 */
	public static L1Packet createLeaveMaintenancePacket(DaisyAddress senderAddress) {
		
		// This is built the same way as the enter packet; only the leave command bit differs.
		L2CommunicationControlPacket l2packet = new L2CommunicationControlPacket();
		l2packet.setLeaveMaintenanceModeCmdFlag(true); 
		
		L1Packet l1packet = new L1Packet();
		
		l1packet.senderAddress = senderAddress;
		
        // Broadcast to all units: maintenance mode
        l1packet.receiverAddress = new DaisyAddress(1,0x0F);
        // Here too the level 1 maintenance marker goes with the command bit.
        l1packet.isMaintenance = true;  // L1 level maintenance packet
        l1packet.isBroadcast = true;  // is broadcast packet: will be forwarded by every unit which receives it
        
        l1packet.payload = l2packet;
        
		return l1packet;
	}

}
