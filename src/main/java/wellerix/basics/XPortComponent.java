/*
 * Holds one XPort reply: a 30-byte packet buffer from which the MAC is read, the sender's IP, the
 * receiving interface's address, a device number, an age and an optional assigned chassis.
 * Components are matched by IP string. reset and reset(int) go through XPortHandler.get() to the
 * assigned chassis, and return false when none is assigned.
 */
package wellerix.basics;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorSip2;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptorXport;
import com.j3d.generics.utils.logger.NullLogger;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Description of an XPort device, as listed by {@link XPortBrowser#getAddressList}.
 */
public class XPortComponent extends ResetDeviceDescriptorXport {
	
	/**
	 * Null means no chassis is assigned, so both reset methods return false without any call.
	 */
	public ChassisDeviceDescriptorSip2 assignedChassis;
	
	public XPortComponent () {
		this((InetAddress) null);
	}
	
	public XPortComponent (InetAddress net) {
		super(new NullLogger());

		// XPortBrowser receives a reply straight into this array, so 30 is the largest reply kept;
		// the MAC sits in bytes 24 to 29.
		buffer = new byte [30];
		ip = net;
		interfaceAddress = null;
	}
	
	public XPortComponent (InetAddress net, InetAddress ifaceAddr) {
		super(new NullLogger());

		buffer = new byte [30];
		ip = net;
		interfaceAddress = ifaceAddr;
	}

	/**
	 * The buffer is copied into a fresh array, so a later receive into xp.buffer leaves this copy
	 * unchanged; the addresses and the chassis are shared, not copied.
	 */
	public XPortComponent (XPortComponent xp) {
		this();
		
		buffer = Arrays.copyOf(xp.buffer, xp.buffer.length);
		ip = xp.ip;
		interfaceAddress = xp.interfaceAddress;
		deviceNumber = xp.deviceNumber;
		deviceName = xp.deviceName;
		registerAssignedChassis(xp.getAssignedChassis());
		age = xp.age;
	}
	
	@Override
	public String toString() {
		if (ip != null) {
			return getIPString() + " - " + getMACString();
		} else {
			return "unknown xport";
		}
	}
			
	@Override
	public boolean equals(Object obj) {
		// Equality is by IP text, ignoring case, and a component also equals a String holding that
		// IP; two components whose ip is null both give "" and so count as equal.
		if (obj instanceof XPortComponent) {
			XPortComponent bc=(XPortComponent) obj;
		    return getIPString().equalsIgnoreCase(bc.getIPString());
		} else if(obj instanceof String) {
			return getIPString().equalsIgnoreCase((String)obj);
		} else {
		    return super.equals(obj);
	    }
	}
	
	public int getDeviceNumber() {
		return deviceNumber;
	}
	
	public String getDeviceName () {
		return deviceName;
	}

	public InetAddress getNetAddr () {
		return ip;
	}
	
	public String getInterfaceAdr () {
		if (interfaceAddress != null) {
			return interfaceAddress.getHostAddress();
		} else {
			return "unknown interface";
		}
	}

	public String getIPString () {
		if (ip != null) {
			return ip.getHostAddress();
		} else {
			return "";
		}
	}
    
	@Override
    public String getMACString() {
	    StringBuilder mac = new StringBuilder();
    
	    for (int i = 0; i < 6; i++) {
		    // %02X prints a byte as two unsigned hex digits, so (byte)0xA5 gives "A5" and a result
		    // looks like 00:20:4A:A5:01:02.
		    mac.append(String.format("%02X", buffer[24 + i]));
		    if (i < 5) {
				mac.append(":");
		    }
		}
	    return mac.toString();
	}
    
	@Override
    public String getMACHexString() {
	    StringBuilder mac = new StringBuilder();
	    
	    mac.append("0x");
	    for (int i = 0; i < 6; i++) {
		    mac.append(String.format("%02X", buffer[24 + i]));
		}
	    return mac.toString();
	}
	
	public void update (ResetDeviceDescriptor rdd) {
		// Any other descriptor type leaves this one unchanged; the buffer array is taken over from
		// rdd rather than copied.
		if (rdd instanceof ResetDeviceDescriptorXport) {
			ip = rdd.ip;
			interfaceAddress = rdd.interfaceAddress;
			deviceNumber = rdd.deviceNumber;
			deviceName = rdd.deviceName;
			this.buffer = ((ResetDeviceDescriptorXport) rdd).buffer;
		}
	}
	
	public void registerAssignedChassis(ChassisDeviceDescriptor cdd) {
		// A descriptor of any other type, or null, keeps the current assignment.
		if (cdd instanceof ChassisDeviceDescriptorSip2) {
			assignedChassis = (ChassisDeviceDescriptorSip2) cdd;
		}
	}
	
	@Override
	public void unregisterAssignedChassis() {
		assignedChassis = null;
	}
	
	public ChassisDeviceDescriptor getAssignedChassis() {
		return assignedChassis;
	}
	
	public boolean reset() {
		if (assignedChassis == null) {
			return false;
		}
		return XPortHandler.get().resetWholeChassis(assignedChassis);
	}
	
	public boolean reset(int slot) {
		if (assignedChassis == null) {
			return false;
		}
		// Returns true once a chassis is assigned, whatever the blade reset does.
		XPortHandler.get().resetBlade(assignedChassis.getBladeById(slot));
		return true;
	}
}
