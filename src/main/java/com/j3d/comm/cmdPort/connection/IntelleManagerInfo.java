/*
 * Holds what is known about one manager endpoint: its ports, uuid, busy flag, mode, addresses and
 * a value map that may be shared with other objects. updateIManagerInfo decodes a received buffer,
 * parses it with a CmdPortParserIntelle and writes the cmd and value of each answer into valueMap.
 * Empty, unparsable or unsupported input is dropped without a trace. compareTo puts larger udpPort
 * first, then larger tcpPort, then address and uuid in reversed order. equals compares ports,
 * uuid, busy flag and host address.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortDeviceDescriptorMode;
import com.j3d.comm.cmdPort.helpers.Answer;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.comm.utils.IpAddressComparators;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.regex.PatternSyntaxException;

public class IntelleManagerInfo implements Comparable<IntelleManagerInfo> {
	
	private final CmdPortParserIntelle parser = new CmdPortParserIntelle();
	public int tcpPort = -1;
	public int udpPort = -1;
	public String uuid = "";
	public boolean busy = false;
	public CmdPortDeviceDescriptorMode mode;
	public CmdPortUpdateMapSynced valueMap;
	public InetAddress ipMan;
	public InetAddress interfaceAddress;
	
	public IntelleManagerInfo(CmdPortUpdateMapSynced valueMap, InetAddress ipMan, InetAddress interfaceAddress){
		// Defaults are ports -1, an empty uuid, not busy and mode Idle.
		this(valueMap, -1, -1, "", false, ipMan, interfaceAddress, CmdPortDeviceDescriptorMode.Idle);
	}
	
	public IntelleManagerInfo(CmdPortUpdateMapSynced valueMap, int tcpPort, int udpPort, String uuid, boolean busy, InetAddress ipMan, InetAddress interfaceAddress, CmdPortDeviceDescriptorMode mode){
		this.valueMap = valueMap;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.uuid = uuid;
		this.busy = busy;
		this.ipMan = ipMan;
		this.interfaceAddress = interfaceAddress;
		this.mode = mode;
	}
	
	public IntelleManagerInfo(IntelleManagerInfo old) {
		// The copy refers to the same valueMap and InetAddress objects as old, so value updates
		// through either instance reach the same map.
		this(old.valueMap, old.tcpPort, old.udpPort, old.uuid, old.busy, old.ipMan, old.interfaceAddress, old.mode);
	}

	private void applyParserAnswers(ParserAnswer<CmdPortCmdType> answers) {

		// Value, Set, Triggered and lock answers are all stored the same way, keyed by the
		// answer's cmd, and differ only in their debug text; any other type stores nothing.
		switch (answers.type) {
			case Value:
				for (Answer a : answers.answers) {
					if (CmdPortParserIntelle.showDebugMsgs()) {
						System.out.println("Value - Answer :"
								+ "\tcmd = " + a.cmd
								+ "\tvalue = " + a.value);
					}
					valueMap.put(a.cmd, a.value);
				}
				break;
			case Set:
				for (Answer a : answers.answers) {
					if (CmdPortParserIntelle.showDebugMsgs()) {
						System.out.println("SET Value - Answer :"
								+ "\tcmd = " + a.cmd
								+ "\tvalue = " + a.value);
					}
					valueMap.put(a.cmd, a.value);
				}
				break;
			case Triggered:
				for (Answer a : answers.answers) {
					if (CmdPortParserIntelle.showDebugMsgs()) {
						System.out.println("Triggered - Answer:"
								+ "\tcmd = " + a.cmd
								+ "\tvalue = " + a.value);
					}
					valueMap.put(a.cmd, a.value);
				}
				break;
			default:
				if (answers.type.name().toLowerCase().startsWith("lock")) {
					for (Answer a : answers.answers) {
						if (CmdPortParserIntelle.showDebugMsgs()) {
							System.out.println("LOCK - Answer :"
									+ "\tcmd = " + a.cmd
									+ "\tvalue = " + a.value);
						}
						valueMap.put(a.cmd, a.value);
					}
				}
				break;
		}
	}
	
	public final void updateIManagerInfo(byte[] buffer) {
		try {
			// trim removes every character up to and including space, which covers any NUL padding
			// left in a fixed-size receive buffer.
			String s = Utils.fromByteArray(buffer).trim();
			if (s == null || s.isEmpty()) {
				return;
			}
			
			try {
				ParserAnswer<CmdPortCmdType> answer = parser.parse(s);
				if (answer == null || answer.isEmpty()) {
					return;
				}
				
				applyParserAnswers(answer);
				
			} catch (PatternSyntaxException ex) {
				// ignored
			} catch (UnsupportedCmdTypeException ioex) {
				// unsupported cmd received, ignored
			}
			
		} catch (UnsupportedEncodingException ex) {
			// ignored
		}
	}

	@Override
	public int compareTo(IntelleManagerInfo o) {
		// A null argument returns -1, so this instance sorts before null.
		if (o == null) {
			return -1;
		}
		
		// Example: this udpPort 5000 against o udpPort 6000 returns 1, so o sorts first and higher
		// ports come first.
		if (o.udpPort > udpPort) {
			return 1;
		}
		
		if (o.udpPort < udpPort) {
			return -1;
		}
		
		if (o.tcpPort > tcpPort) {
			return 1;
		}
		
		if (o.tcpPort < tcpPort) {
			return -1;
		}
		
		// Addresses are compared only when both are set, with o passed first as in the port
		// checks; a case-insensitive uuid comparison, also reversed, breaks the remaining ties.
		if (o.ipMan != null && ipMan != null) {
			int ret = IpAddressComparators.Inet4AddressComparator.compare(o.ipMan, this.ipMan);
			if (ret == 0) {
				//all address were equal
				return o.uuid.compareToIgnoreCase(uuid);
			}
			return ret;
		} else {
			return o.uuid.compareToIgnoreCase(uuid);
		}
	}

	@Override
	public String toString() {
		// A missing ip shows as <?> and a missing mode as Idle.
		return new StringBuilder("<html><br>")
				.append("Ip: ").append(ipMan == null ? "<?>" : ipMan.getHostAddress())
				.append("<br>Mode: ").append(mode != null ? mode.name() : CmdPortDeviceDescriptorMode.Idle.name())
				.append("<br>Busy: ").append(busy ? "Yes" : "No")
				.append("<br>")
				.append("<br>UdpPort: ").append(String.valueOf(udpPort))
				.append("<br>TcpPort: ").append(String.valueOf(tcpPort))
				.append("<br>Uuid: ").append(uuid)
				.append("</html>")
				.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof IntelleManagerInfo) {
			IntelleManagerInfo tmp = (IntelleManagerInfo) o;
			// Two null ipMan values are treated as equal. Mode and interfaceAddress are
			// not compared.
			if (udpPort != tmp.udpPort
					|| tcpPort != tmp.tcpPort
					|| !uuid.equalsIgnoreCase(tmp.uuid)
					|| !(busy == tmp.busy)
					|| (ipMan == null ? tmp.ipMan != null : tmp.ipMan == null || !ipMan.getHostAddress().equalsIgnoreCase(tmp.ipMan.getHostAddress()))) {
				return false;
			}
		} else {
			// Any other type returns false, since Object.equals compares identity and o cannot be
			// this instance.
			return super.equals(o);
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.parser != null ? this.parser.hashCode() : 0);
		hash = 97 * hash + this.tcpPort;
		hash = 97 * hash + this.udpPort;
		hash = 97 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
		return hash;
	}
}
