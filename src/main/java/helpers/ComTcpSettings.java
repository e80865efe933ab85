/*
 * Constant keys, one bracketed section name and two attribute names, shared by implementing
 * classes.
 */
package helpers;

public interface ComTcpSettings
{
  final String SECTION_COMTCPSELECTOR = "[ComTcpSelector]";
  final String ATTR_IPADDRESS = "ipaddress";
  final String ATTR_TCPMODE = "tcpmode";
}
