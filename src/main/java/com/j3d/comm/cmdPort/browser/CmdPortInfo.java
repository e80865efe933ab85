/*
 * Turns discovery messages made of semicolon-separated key=value tokens into a CmdPortInfo, and
 * builds such messages from server and service constants. fromBuffer decodes the bytes through
 * Utils, lowercases the whole text and splits it on ';'. It then passes the tokens to
 * extractService, then extractServer, then extractAdditionalInfo, which sends each token by its
 * key prefix to a helper that writes one public field. The server must be known before the
 * additional pass, because the busy and name keys are honoured only for certain server types.
 * Equality, hashing and ordering look only at the two ports and the uuid.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.cmdPort.defs.CmdPortDeviceDescriptorMode;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.generics.utils.NotifyingHashMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmdPortInfo implements Comparable<CmdPortInfo> {

  /**
   * Keys must stay lowercase because fromBuffer lowercases every token before prefix matching.
   */
  private static final String KeyTcpPort = "tcp=";
  private static final String KeyUdpPort = "udp=";
  private static final String KeyUuid = "uuid=";

  /**
   * Server types as key=value pairs; getBySendParameter matches a token against "key=name"
   * ignoring case and returns null when no constant fits.
   */
  public enum KnownCmdPortServers {

    Intelle("servertype", "cpl.intelle"),
    IntelleManager("servertype", "cpl.intelle.manager"),
    IntelleCal("servertype", "cpl.intelle.cal"),
    IntelleMatte("servertype", "cpl.intelle.matte"),;

    KnownCmdPortServers(String paramKey, String paramName){
      // Both parts are lowercased so built requests match what fromBuffer produces after it
      // lowercases incoming text.
      this.paramKey = paramKey.toLowerCase();
      this.paramName = paramName.toLowerCase();
    }

    private final String paramKey;
    private final String paramName;
    public String get(){
      return paramName;
    }
    public String getAsSendParameter(){
      return paramKey.concat("=").concat(paramName);
    }
    public static KnownCmdPortServers getBySendParameter(String sendParam){
      for (CmdPortInfo.KnownCmdPortServers k : CmdPortInfo.KnownCmdPortServers.values()){
        if (k.getAsSendParameter().equalsIgnoreCase(sendParam)){
          return k;
        }
      }
      return null;
    }
  }

  public enum KnownCmdPortServices {

    MemberServerSearchRequest("msgType", "request_server_address"),
    MemberServerSearchAnswer("msgType", "server_address"),
    MemberServerSearchOffer("SERVICE", "3ALITY_MEMBERSEARCH_SERVER_ADDRESS_OFFER");

    KnownCmdPortServices(String paramKey, String paramName) {
      // The keys are lowercased here too, so MemberServerSearchRequest is sent as
      // "msgtype=request_server_address".
      this.paramKey = paramKey.toLowerCase();
      this.paramName = paramName.toLowerCase();
    }

    private final String paramKey;
    private final String paramName;

    public String get() {
      return paramName;
    }
    public String getAsSendParameter() {
      return paramKey.concat("=").concat(paramName);
    }


    public static KnownCmdPortServices getBySendParameter(String sendParam) {

      for (KnownCmdPortServices k : values()) {
        // Unlike the server lookup, the candidate is trimmed, so a service token with surrounding
        // spaces still matches.
        if (k.getAsSendParameter().equalsIgnoreCase(sendParam.trim())) {
          return k;
        }
      }
      return null;
    }
  }

  private boolean extractServer(String[] tokens) {
		// Needs at least two tokens, so a message holding only a server token never sets server;
		// the first matching token wins and later ones are ignored.
		if (tokens.length > 1) {
			for (String token : tokens) {
				KnownCmdPortServers serverTmp = KnownCmdPortServers
						.getBySendParameter(token);
				if (serverTmp != null) {
					server = serverTmp;
					return true;
				}
			}
		}
		return false;
	}

  private boolean extractService(String[] tokens) {
		// Only the first known service token is kept; when none match, service keeps its previous
		// value.
		if (tokens.length > 0) {
			for (String token : tokens) {
				KnownCmdPortServices serviceTmp = KnownCmdPortServices
						.getBySendParameter(token);
				if (serviceTmp != null) {
					service = serviceTmp;
					return true;
				}
			}
		}
		return false;
	}

  private void extractTcpPort(String token) {
    // replace strips the key, and Integer.decode accepts decimal, 0x or # hex, and leading-0
    // octal: "tcp=8080" and "tcp=0x1f90" both give 8080, while "tcp=010" gives 8. Text that fails
    // to parse leaves the port at its previous value, -1 by default.
    String tmpP = token.replace(KeyTcpPort, "");
    try {
      if (tmpP != null) {
        tcpPort = Integer.decode(tmpP);
      }
    } catch (NumberFormatException nex) {}
  }

  private void extractUdpPort(String token) {
    String tmpP = token.replace(KeyUdpPort, "");
    try {
      if (tmpP != null) {
        udpPort = Integer.decode(tmpP);
      }
    } catch (NumberFormatException nex) {}
  }

  private void extractUuid(String token) {
    // The uuid keeps whatever follows the key, already lowercased by fromBuffer.
    String tmpP = token.replace(KeyUuid, "");
    try {
      if (tmpP != null) {
        uuid = String.valueOf(tmpP);
      }
    } catch (NumberFormatException nex) {}
  }

  private static final String KeyCalBusy = "busy=";

  private void extractCalBusy(String token) {
    String tmpP = token.replace(KeyCalBusy, "");
    try {
      if (tmpP != null) {
        // Prefix matching means "busy=trueish" still sets true; a value starting with neither word
        // leaves busy unchanged.
        if (tmpP.startsWith("false")) {
          busy = false;
        } else if (tmpP.startsWith("true")) {
          busy = true;
        }
      }
    } catch (NumberFormatException nex) {}
  }


  // Manager Keys
  private static final String KeyManBusy = "isbusy=";
  /**
   * Like the other keys these are lowercase to match lowercased tokens; "isbusy=" cannot collide
   * with "busy=" because prefix checks start at the token's first character.
   */
  private static final String KeyActiveSip = "activesipip=";
  private static final String KeyVfuxActive = "vfuxactive=";
  private static final String KeyManApps = "applications=";
  private static final String KeyManName = "name=";
  private static final String KeyManMode = "mode=";

  /**
   * List of application mode names; both mutators, and the reads in equals and toString, hold
   * lock.
   */
  public final class PossibleIntelleApps {

    private final Object lock = new Object();
    private final List<String> apps = new ArrayList<>();

    public PossibleIntelleApps() {}

    public PossibleIntelleApps(String apps) {
      decode(apps);
    }

    /**
     * Replaces the contents with a copy of the given list; null leaves the current list as it is
     * rather than clearing it.
     */
    public final void addAll(List<String> toCopy) {
      if (toCopy == null) { return; }
      synchronized (lock) {
        apps.clear();
        apps.addAll(toCopy);
      }
    }

    /**
     * Clears first, so a null or empty string yields an empty list; each comma-separated piece is
     * resolved through CmdPortDeviceDescriptorMode.getByString and stored as that constant's name.
     */
    public final void decode(String newapps) {
      synchronized (lock) {
        apps.clear();
        if (newapps != null && !newapps.isEmpty()) {
          String[] split = newapps.split(",");
          for (String s : split) {
            String sname = CmdPortDeviceDescriptorMode.getByString(s).name();
            if (sname != null && !sname.isEmpty()) {
              apps.add(sname);
            }
          }
        }
      }
    }

    /**
     * Read-only view of the live list, so it reflects later decode or addAll calls.
     */
    public List<String> getApps() { return Collections.unmodifiableList(apps); }

    /**
     * Overloads rather than overrides Object.equals, comparing the names in order.
     */
    public boolean equals(PossibleIntelleApps other) {
      synchronized (lock) {
        return other.getApps().equals(apps);
      }
    }

    @Override
    public String toString() {
      synchronized (lock) {
        // With no apps the text is "none"; otherwise the names are joined with ", ", so ["A", "B"]
        // gives "A, B".
        if (apps.isEmpty()) { return "none"; }
        String tmp = apps.get(0);
        for (int i = 1; i < apps.size(); ++i) {
          tmp = tmp.concat(", ".concat(apps.get(i)));
        }
        return tmp;
      }
    }

  }

  /**
   * Applications are decoded for any server type, and each decode replaces the previous list.
   */
  private void extractManApps(String token) {
    String tmpP = token.replace(KeyManApps, "");
    try {
      if (tmpP != null) {
        possibleApps.decode(tmpP);
      }
    } catch (NumberFormatException nex) {}

  }

  /**
   * Reached only for IntelleManager servers; the stored name is lowercase because the whole
   * message was lowercased.
   */
  private void extractManName(String token) {
    String tmpP = token.replace(KeyManName, "");
    try {
      if (tmpP != null) {
        manName = tmpP;
      }
    } catch (NumberFormatException nex) {}
  }

  private void extractManBusy(String token) {
    String tmpP = token.replace(KeyManBusy, "");
    try {
      if (tmpP != null) {
        // Unlike the calibration busy key, this needs exactly true or false, ignoring case.
        if (tmpP.equalsIgnoreCase("false")) {
          busy = false;
        } else if (tmpP.equalsIgnoreCase("true")) {
          busy = true;
        }
      }
    } catch (NumberFormatException nex) {}
  }

  private void extractIManMode(String token) {
    String tmpP = token.replace(KeyManMode, "");
    if (tmpP != null) {
      mode = CmdPortDeviceDescriptorMode.getByString(tmpP);
    }
  }

  private void extractActiveSip(String token) {
    String tmp = token.replace(KeyActiveSip, "");
    if (tmp != null) {
      activeSipIp = tmp;
    }
  }

  private void extractVfuxActive(String token) {
    String tmpP = token.replace(KeyVfuxActive, "");
    if (tmpP != null) {
      if (tmpP.equalsIgnoreCase("false")) {
        vfuxActive = false;
      } else if (tmpP.equalsIgnoreCase("true")) {
        vfuxActive = true;
      }
    }
  }

  /**
   * Each token goes to the first branch whose key it starts with. The busy= and name= branches
   * apply only when server already names a calibration or manager server, which is why fromBuffer
   * runs extractServer first. The servertype and msgtype pairs match no branch and are ignored.
   */
  private void extractAdditionalInfo(String[] tokens) {

		for (String token : tokens) {
			if (token.startsWith(KeyTcpPort)) {
				extractTcpPort(token);
			} else if (token.startsWith(KeyUdpPort)) {
				extractUdpPort(token);
			} else if (token.startsWith(KeyUuid)) {
				extractUuid(token);
			} else if (token.startsWith(KeyCalBusy)
					&& server == KnownCmdPortServers.IntelleCal) {
				extractCalBusy(token);
			} else if (token.startsWith(KeyManBusy)
					&& server == KnownCmdPortServers.IntelleManager) {
				extractManBusy(token);
			} else if (token.startsWith(KeyManName)
					&& server == KnownCmdPortServers.IntelleManager) {
				extractManName(token);
			} else if (token.startsWith(KeyManApps)) {
				extractManApps(token);
			} else if (token.startsWith(KeyManMode)) {
				extractIManMode(token);
			} else if (token.startsWith(KeyActiveSip)) {
				extractActiveSip(token);
			} else if (token.startsWith(KeyVfuxActive)) {
				extractVfuxActive(token);
			}
		}
	}

  /**
   * Encodes the default member search request; returns null when server or service is missing or
   * the encoding fails.
   */
  public byte[] toBuffer() {
    if (server != null && service != null) {
      try {
        return Utils.toByteArray(createDefaultMemberSearchRequest());
      } catch (UnsupportedEncodingException ex) {
        return null;
      }
    }
    return null;
  }

  /**
   * Returns this so calls can be chained. Null or empty decoded text and encoding failures leave
   * every field unchanged. Keys absent from the message keep their current values, so calling this
   * on an existing object merges the new data into it.
   */
  public final CmdPortInfo fromBuffer(byte[] buffer) {
    try {
      String s = Utils.fromByteArray(buffer);
      if (s == null || s.isEmpty()) { return this; }
      // Lowercasing here lets the lowercase keys and enum strings match, and it also lowercases
      // values such as uuid and name.
      String[] tokens = s.toLowerCase().split(";");

      if (tokens != null) {
        extractService(tokens);
        extractServer(tokens);
        extractAdditionalInfo(tokens);
      }
    } catch (UnsupportedEncodingException ex) {}
    return this;
  }


  /**
   * Requires both server and service to be set; Intelle with MemberServerSearchRequest gives
   * "servertype=cpl.intelle;msgtype=request_server_address".
   */
  public String createDefaultMemberSearchRequest(){
    return server.getAsSendParameter()
                 .concat(";")
                 .concat(service.getAsSendParameter());
  }

  /**
   * Builds exactly the same string as createDefaultMemberSearchRequest.
   */
  public String createIManagerInfoUpdateRequest(){
    return server.getAsSendParameter()
                 .concat(";")
                  .concat(service.getAsSendParameter());
  }

  /**
   * All server pairs come first, then all service pairs, joined by ';' with the trailing separator
   * removed; two empty arrays give "". [IntelleCal] with [MemberServerSearchAnswer] gives
   * "servertype=cpl.intelle.cal;msgtype=server_address".
   */
  public static String createRequest(KnownCmdPortServers[] servers, KnownCmdPortServices[] services){
    String request = "";
    for (CmdPortInfo.KnownCmdPortServers server : servers){
      request = request.concat(server.getAsSendParameter().concat(";"));
    }
    for (CmdPortInfo.KnownCmdPortServices service : services){
      request = request.concat(service.getAsSendParameter().concat(";"));
    }
    if (request.endsWith(";")) {
      request = request.substring(0, request.length()-1);
    }
    return request;
  }

  public static String createRequest(KnownCmdPortServers server, KnownCmdPortServices service){
    return server.getAsSendParameter()
                 .concat(";")
                 .concat(service.getAsSendParameter());
  }

  public KnownCmdPortServers server;
  public KnownCmdPortServices service;
  /**
   * -1 marks a port that no message or constructor has set.
   */
  public int tcpPort = -1;
  public int udpPort = -1;

  public String uuid = "";

  public String manName = "<not set>";
  public String activeSipIp = "";
  public CmdPortDeviceDescriptorMode mode = CmdPortDeviceDescriptorMode.Idle;
  public final PossibleIntelleApps possibleApps = new PossibleIntelleApps();
  public boolean vfuxActive = false;
  public boolean busy = false;
  /**
   * Each instance gets its own map, and the copy constructor does not carry entries over.
   */
  public final CmdPortUpdateMapSynced valueMap = new CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType.PropertyChange);

  /**
   * Copies the app names into this object's own list, so later changes to the source list do not
   * show here; null apps leave the list empty.
   */
  public CmdPortInfo(KnownCmdPortServers server, KnownCmdPortServices service, int tcpPort, int udpPort, String uuid,
          String manName, PossibleIntelleApps possibleApps, String activeSipIp,
          CmdPortDeviceDescriptorMode mode, boolean vfuxActive, boolean busy) {

    this.server = server;
    this.service = service;
    this.tcpPort = tcpPort;
    this.udpPort = udpPort;
    this.uuid = uuid;
    this.activeSipIp = activeSipIp;
    this.manName = manName;
    this.mode = mode;
    this.busy = busy;
    this.vfuxActive = vfuxActive;

    this.possibleApps.addAll(possibleApps != null ? possibleApps.apps : null);
  }

  public CmdPortInfo(KnownCmdPortServers server, KnownCmdPortServices service, int tcpPort, int udpPort){
    // The uuid starts empty so compareTo and equals can reach the uuid comparison safely.
    this(server, service, tcpPort, udpPort, "", "", null, "", CmdPortDeviceDescriptorMode.Idle, false, false);
  }

  /**
   * Every other field keeps its declared default, including the empty uuid and the -1 ports.
   */
  public CmdPortInfo(KnownCmdPortServers server, KnownCmdPortServices service){
    this.server = server;
    this.service = service;
  }

  /**
   * Field defaults apply first, then the buffer overwrites whatever it carries.
   */
  public CmdPortInfo(byte[] buffer){
    fromBuffer(buffer);
  }

  /**
   * Copies field by field through the full constructor; the app list is copied, not shared.
   */
  public CmdPortInfo(CmdPortInfo old){
    this(old.server, old.service, old.tcpPort, old.udpPort, old.uuid, old.manName, old.possibleApps, old.activeSipIp,
            old.mode, old.vfuxActive, old.busy);
  }

  @Override
  public int compareTo(CmdPortInfo o) {
    // Comparisons run o against this, so ordering is descending: with this.udpPort 5000 and
    // o.udpPort 6000 the result is 1, and the higher port sorts first. Ties fall through to
    // tcpPort, then to the uuid ignoring case.
    if (o.udpPort > udpPort) { return 1; }
    if (o.udpPort < udpPort) { return -1; }
    if (o.tcpPort > tcpPort) { return 1; }
    if (o.tcpPort < tcpPort) { return -1; }
    return o.uuid.compareToIgnoreCase(uuid);
  }

  @Override
  public String toString() {
    // Builds HTML text with line-break tags; a missing server or service prints as "null" through
    // String.valueOf.
    return "<html>" +
            "Service: " + String.valueOf(service) +
            "<br>" +
            "<br>" +
            "Server: " + String.valueOf(this.server) +
            "<br>" +
            "UdpPort: " + String.valueOf(udpPort) +
            "<br>" +
            "TcpPort: " + String.valueOf(tcpPort) +
            "<br>" +
            "Busy: " + (busy ? "Yes" : "No") +
            "<br>" +
            "Name: " + manName +
            "<br>" +
            "Uuid: " + uuid +
            "</html>";
  }

  /**
   * Equality uses only ports and uuid, ignoring case, and hashCode uses the same fields with the
   * uuid folded per character, so equal objects hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    // Ports must match exactly and the uuid ignoring case. A descriptor argument is compared
    // through its info field. Any other type falls back to identity, which cannot hold for a
    // non-CmdPortInfo.
    if (o instanceof CmdPortInfo) {
      CmdPortInfo tmp = (CmdPortInfo) o;
      if (udpPort == tmp.udpPort &&
          tcpPort == tmp.tcpPort &&
          uuid.equalsIgnoreCase(tmp.uuid)) {
        return true;
      }
      return false;
    } else if (o instanceof CmdPortDeviceDescriptor) {
      return ((CmdPortDeviceDescriptor)o).info.equals(this);
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // With tcpPort 1, udpPort 2 and an empty uuid, the hash is 7*53+1 = 372, then 372*53+2 =
    // 19718.
    int hash = 7;
    hash = 53 * hash + this.tcpPort;
    hash = 53 * hash + this.udpPort;
    // A null uuid is skipped, so it adds nothing to the hash.
    if (this.uuid != null) {
      for (int i = 0; i < this.uuid.length(); ++i) {
        hash = 53 * hash + Character.toLowerCase(Character.toUpperCase(this.uuid.charAt(i)));
      }
    }
    return hash;
  }

}
