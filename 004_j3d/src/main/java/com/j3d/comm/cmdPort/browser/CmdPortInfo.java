/*
 * Reads and builds the semicolon-separated key=value text exchanged with command-port servers and
 * keeps the values found. Two enums list the known server types and services, each rendered
 * lowercase as key=name. fromBuffer decodes bytes, lowercases them, splits on ';' and fills
 * service, server, ports, uuid, busy flag, mode and cal values in valueMap; setIntelleManagerInfo
 * instead runs text through a CmdPortParserIntelle and writes its answers into a caller's map.
 * toBuffer and the create methods produce outgoing request strings, and ordering, equality and
 * hashing use the UDP port, TCP port and uuid ignoring case.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortDeviceDescriptorMode;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.helpers.Answer;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.NotifyingHashMap;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

/***
 * Holds general port server informations like tcp and udp Port, contacted Service etc.
 * 
 * Also holds device specific information like device mode and busy state.
 */
public class CmdPortInfo implements Comparable<CmdPortInfo> {

    public enum KnownCmdPortServers {

        IntelleXXX( "servertype", "cpl.intelle" ),
        IntelleManager( "servertype", "cpl.intelle.manager" ),
        IntelleCalServer( "servertype", "cpl.intelle.cal" ),
        IntelleMatteServer( "servertype", "cpl.intelle.matte" );
        //putting lower case now

        KnownCmdPortServers( final String paramKey, final String paramName ) {
            // Lowercasing at construction makes the rendered pairs match text that fromBuffer has
            // already lowercased; IntelleManager, for example, renders as
            // servertype=cpl.intelle.manager.
            this.paramKey = paramKey.toLowerCase();
            this.paramName = paramName.toLowerCase();
        }
        private final String paramKey;
        private final String paramName;

        public String get() {
            return this.paramName;
        }

        public String getAsSendParameter() {
            return this.paramKey.concat( "=" ).concat( paramName );
        }

        /**
         * Returns the first constant whose key=name equals the token ignoring case, or null;
         * unlike the services lookup the token is not trimmed, so surrounding spaces prevent a
         * match.
         */
        public static KnownCmdPortServers getBySendParameter( final String sendParam ) {
            for ( KnownCmdPortServers k : KnownCmdPortServers.values() ) {
                if ( k.getAsSendParameter().equalsIgnoreCase( sendParam ) ) {
                    return k;
                }
            }
            return null;
        }
    }

    public enum KnownCmdPortServices {

        MemberServerSearchRequest( "msgType", "request_server_address" ),
        MemberServerSearchAnswer( "msgType", "server_address" ),
        MemberServerSearchOffer( "SERVICE", "3ALITY_MEMBERSEARCH_SERVER_ADDRESS_OFFER" );
        //putting lower case now

        KnownCmdPortServices( final String paramKey, final String paramName ) {
            this.paramKey = paramKey.toLowerCase();
            this.paramName = paramName.toLowerCase();
        }
        private final String paramKey;
        private final String paramName;

        public String get() {
            return this.paramName;
        }

        public String getAsSendParameter() {
            return this.paramKey.concat( "=" ).concat( paramName );
        }

        /**
         * Trims the token before comparing, so " msgtype=server_address " still yields
         * MemberServerSearchAnswer; null when nothing matches.
         */
        public static KnownCmdPortServices getBySendParameter( final String sendParam ) {
            for ( KnownCmdPortServices k : KnownCmdPortServices.values() ) {
                if ( k.getAsSendParameter().equalsIgnoreCase( sendParam.trim() ) ) {
                    return k;
                }
            }
            return null;
        }
    }
    /**
     * port keys
     */
    private static final String KeyTcpPort = "tcp=";
    /**
     * Each port, uuid and busy key ends with '=', so replacing it in a token leaves only the
     * value.
     */
    private static final String KeyUdpPort = "udp=";
    private static final String KeyUuid = "uuid=";
    private static final String KeyBusy = "busy=";
    /**
     * device key
     */
    private static final String KeyCal = "cal";
    /**
     * Unlike the keys above these have no '=', so any token starting with cal or matte is treated
     * as device info.
     */
    private static final String KeyMatte = "matte";

    public CmdPortDeviceDescriptorMode mode = CmdPortDeviceDescriptorMode.Idle;

    public KnownCmdPortServers server;
    public KnownCmdPortServices service;

    /**
     * -1 marks a port the message did not carry; CmdPortDeviceDescriptor.updateInfo ignores
     * negative ports.
     */
    public int tcpPort = -1;
    public int udpPort = -1;
    public String uuid = "";
    public boolean busy = false;

    /**
     * Receives the cal values parsed by fromBuffer; setIntelleManagerInfo writes to a map passed
     * in instead.
     */
    public final CmdPortUpdateMapSynced valueMap = new CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType.PropertyChange);

    public CmdPortInfo( KnownCmdPortServers server, KnownCmdPortServices service, final int tcpPort, final int udpPort ) {
        // Passes an empty uuid, matching the "" default.
        this( server, service, tcpPort, udpPort, "" );
    }

    public CmdPortInfo( KnownCmdPortServers server, KnownCmdPortServices service, final int tcpPort, final int udpPort, final String uuid ) {
        this.server = server;
        this.service = service;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.uuid = uuid;
    }

    /**
     * Leaves both ports at -1 and uuid empty.
     */
    public CmdPortInfo( KnownCmdPortServers server, KnownCmdPortServices service ) {
        this.server = server;
        this.service = service;
    }

    public CmdPortInfo( CmdPortInfo old ) {
        // Copies server, service, ports and uuid only; mode, busy and valueMap contents start at
        // their defaults.
        this( old.server, old.service, old.tcpPort, old.udpPort, old.uuid );
    }

    public CmdPortInfo( byte[] buffer ) {
        // Fields keep their defaults wherever the buffer carries no matching token.
        fromBuffer( buffer );
    }

    private boolean extractServer( final String[] tokens ) {
        // A server is searched only when there are at least two tokens, so a one-token message can
        // set the service but never the server; the first matching token wins.
        if ( tokens.length > 1 ) {
            for ( String token : tokens ) {
                final KnownCmdPortServers serverTmp = KnownCmdPortServers.getBySendParameter( token );
                if ( serverTmp != null ) {
                    server = serverTmp;
                    return true;
                }
            }

        }
        return false;
    }

    private boolean extractService( final String[] tokens ) {
        if ( tokens.length > 0 ) {
            for ( String token : tokens ) {
                final KnownCmdPortServices serviceTmp = KnownCmdPortServices.getBySendParameter( token );
                if ( serviceTmp != null ) {
                    service = serviceTmp;
                    return true;
                }
            }

        }
        return false;
    }

    private void extractTcpPort( final String token ) {
        // Integer.decode also accepts hex and octal forms, so tcp=0x1f gives 31 and tcp=010 gives
        // 8; text that is not a number leaves the previous port. String.replace removes every
        // occurrence of the key, not only the leading one.
        final String tmpP = token.replace( KeyTcpPort, "" );
        try {
            if ( tmpP != null ) {
                tcpPort = Integer.decode( tmpP );
            }
        } catch ( NumberFormatException nex ) {
        }
    }

    private void extractUdpPort( final String token ) {
        final String tmpP = token.replace( KeyUdpPort, "" );
        try {
            if ( tmpP != null ) {
                udpPort = Integer.decode( tmpP );
            }
        } catch ( NumberFormatException nex ) {
        }
    }

    private void extractUuid( final String token ) {
        final String tmpP = token.replace( KeyUuid, "" );
        try {
            if ( tmpP != null ) {
                // Stores the uuid lowercased, because fromBuffer lowercases the whole text first.
                uuid = String.valueOf( tmpP );
            }
        } catch ( NumberFormatException nex ) {
        }
    }

    private void extractBusy( final String token ) {
        final String tmpP = token.replace( KeyBusy, "" );
        try {
            if ( tmpP != null ) {
                // Boolean.valueOf yields true only for "true" in any case; any other value,
                // including an empty one, sets busy to false.
                busy = Boolean.valueOf( tmpP );
            }
        } catch ( NumberFormatException nex ) {
        }
    }

    private void extractIManMode( final String token ) {
        final String tmpP = token.replace( CmdPortKnownCmdKeysIntelleManager.ManagerMode.key(), "" );
        if ( tmpP != null ) {
            this.mode = CmdPortDeviceDescriptorMode.getByString( tmpP );
        }
    }

    private void parseCalInfo( final String token ) {
        // Each branch stores the text after key= under the bare key in valueMap. Because the
        // incoming text was lowercased, a key containing capital letters never matches here.
        if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key() ) ) {
            valueMap.put( CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key(), token.replace( CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key().concat( "=" ), "" ) );
        } else if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key() ) ) {
            valueMap.put( CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key(), token.replace( CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key().concat( "=" ), "" ) );
        } else if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key() ) ) {
            valueMap.put( CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), token.replace( CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key().concat( "=" ), "" ) );
        } else if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key() ) ) {
            valueMap.put( CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), token.replace( CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key().concat( "=" ), "" ) );
            // The busy value is also mirrored into the busy field, parsed the same way as in
            // extractBusy.
            busy = Boolean.valueOf( valueMap.get( CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key() ) );
        } else if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key() ) ) {
            valueMap.put( CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), token.replace( CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key().concat( "=" ), "" ) );
        }
    }

    private void parseMatteInfo( final String token ) {
    }

    private void extractAdditionalInfo( final String[] tokens ) {
        // Cal tokens are checked first, so a token starting with cal never reaches the port, uuid,
        // busy or mode branches; tokens matching no prefix are skipped.
        for ( String token : tokens ) {
            if ( token.startsWith( KeyCal ) ) {
                parseCalInfo( token );
            } else if ( token.startsWith( KeyTcpPort ) ) {
                extractTcpPort( token );
            } else if ( token.startsWith( KeyUdpPort ) ) {
                extractUdpPort( token );
            } else if ( token.startsWith( KeyUuid ) ) {
                extractUuid( token );
            } else if ( token.startsWith( KeyBusy ) ) {
                extractBusy( token );
            } else if ( token.startsWith( CmdPortKnownCmdKeysIntelleManager.ManagerMode.key() ) ) {
                extractIManMode( token );
            } else if ( token.startsWith( KeyMatte ) ) {
                parseMatteInfo( token );
            }

        }
    }

    public byte[] toBuffer() {
        // Returns null when server or service is missing or the encoding is unsupported; otherwise
        // the bytes of the server;service request.
        if ( server != null && service != null ) {
            try {
                return Utils.toByteArray( createDefaultMemberSearchRequest() );
            } catch ( UnsupportedEncodingException ex ) {
                // nothing yet
            }
        }
        return null;
    }

    public final CmdPortInfo fromBuffer( final byte[] buffer ) {
        try {
            final String s = Utils.fromByteArray( buffer );
            if ( s == null || s.isEmpty() ) {
                // nothing to extract from this
                return this;
            }

            // Lowercasing here makes every value kept, uuid included, lowercase. For example
            // servertype=cpl.intelle.cal;msgtype=server_address;tcp=5000;uuid=AB sets server
            // IntelleCalServer, service MemberServerSearchAnswer, tcpPort 5000 and uuid ab, and
            // leaves udpPort -1.
            final String[] tokens = s.toLowerCase().split( ";" );


            if ( tokens != null ) {
                // Service is searched before server, then the remaining keys; each step only sets
                // what it finds.
                extractService( tokens );
                extractServer( tokens );
                extractAdditionalInfo( tokens );
            }

        } catch ( UnsupportedEncodingException ex ) {
            // nothing yet
        }
        return this;
    }

    private void applyParserAnswers( final ParserAnswer<CmdPortCmdType> answers, CmdPortUpdateMapSynced valueMap ) {
        // Value, Set and Triggered answers are all copied into the given map as cmd to value; that
        // map is the parameter and not this object's valueMap, and other answer types are ignored.
        switch ( answers.type ) {
            case Value:
                for ( Answer a : answers.answers ) {
                    valueMap.put( a.cmd, a.value );
                }
                break;
            case Set:
                for ( Answer a : answers.answers ) {
                    valueMap.put( a.cmd, a.value );
                }
                break;
            case Triggered:
                for ( Answer a : answers.answers ) {
                    // Triggered answers are also printed to standard output while the parser's
                    // debug output is enabled.
                    if ( CmdPortParserIntelle.showDebugMsgs() ) {
                        System.out.println( "Triggered - Answer:\tcmd = " + a.cmd + "\tvalue = " + a.value );
                    }
                    valueMap.put( a.cmd, a.value );
                }
                break;
            default:
                // nothing yet ...
                break;
        }
    }

    public final CmdPortInfo setIntelleManagerInfo( final byte[] buffer, CmdPortUpdateMapSynced valueMap, final CmdPortParserIntelle parser ) {
        try {
            // Unlike fromBuffer the text is only trimmed, not lowercased, and none of this
            // object's own fields change.
            final String s = new String( buffer, "UTF-8" ).trim();
            if ( s == null || s.isEmpty() ) {
                // nothing to extract from this
                return this;
            }

            try {
                // Parse failures are swallowed, leaving the map untouched; a null or empty answer
                // applies nothing.
                final ParserAnswer<CmdPortCmdType> answer = parser.parse( s );
                if ( answer != null && !answer.isEmpty() ) {
                    applyParserAnswers( answer, valueMap );
                }
            } catch ( PatternSyntaxException | UnsupportedCmdTypeException ex ) {
                // nothing yet ...
            }
        } catch ( UnsupportedEncodingException ex ) {
            // nothing yet ...
        }
        return this;
    }

    public String createDefaultMemberSearchRequest() {
        // Needs server and service set; for IntelleManager with MemberServerSearchRequest it
        // returns servertype=cpl.intelle.manager;msgtype=request_server_address.
        return server.getAsSendParameter().concat( ";" ).concat( service.getAsSendParameter() );
    }

    public String createIManagerInfoUpdateRequest() {
        // Builds the same server;service string as createDefaultMemberSearchRequest.
        return server.getAsSendParameter().concat( ";" ).concat( service.getAsSendParameter() );
    }

    public static String createRequest( final KnownCmdPortServers[] servers, final KnownCmdPortServices[] services ) {
        // All server pairs come first, then all service pairs, each followed by ';' with the last
        // ';' removed; two empty arrays give an empty string.
        String request = "";
        for ( KnownCmdPortServers server : servers ) {
            request = request.concat( server.getAsSendParameter().concat( ";" ) );
        }
        for ( KnownCmdPortServices service : services ) {
            request = request.concat( service.getAsSendParameter().concat( ";" ) );
        }
        if ( request.endsWith( ";" ) ) {
            request = request.substring( 0, request.length() - 1 );
        }
        return request;
    }

    public static String createRequest( final KnownCmdPortServers server, final KnownCmdPortServices service ) {
        return server.getAsSendParameter().concat( ";" ).concat( service.getAsSendParameter() );
    }

    @Override
    public int compareTo( CmdPortInfo o ) {
        // Ordering is descending: a larger UDP port sorts first, ties fall to the larger TCP port
        // and then to the uuid compared ignoring case in reverse, so udp 5001 sorts before udp
        // 5000.
        if ( o.udpPort > udpPort ) {
            return 1;
        } else if ( o.udpPort < udpPort ) {
            return -1;
        } else if ( o.tcpPort > tcpPort ) {
            return 1;
        } else if ( o.tcpPort < tcpPort ) {
            return -1;
        } else {
            return o.uuid.compareToIgnoreCase( uuid );
        }
    }

    @Override
    public String toString() {
        return "<html>Service: " + String.valueOf( service ) + "<br><br>Server: " + String.valueOf( server ) + "<br>UdpPort: " + String.valueOf( udpPort ) + "<br>TcpPort: " + String.valueOf( tcpPort ) + "<br>Busy: " + ( busy ? "Yes" : "No" ) + "<br>Uuid: " + uuid + "</html>";
    }

    @Override
    public boolean equals( Object o ) {
        if ( o == null ) {
            return false;
        }
        if ( o instanceof CmdPortInfo ) {
            CmdPortInfo tmp = (CmdPortInfo) o;
            // The same three fields as in compareTo decide equality, with the uuid compared
            // ignoring case.
            if ( udpPort == tmp.udpPort && tcpPort == tmp.tcpPort && uuid.equalsIgnoreCase( tmp.uuid ) ) {
                return true;
            } else {
                return false;
            }
        } else if ( o instanceof CmdPortDeviceDescriptor ) {
            // A device descriptor is compared through its held info, so an info equals a
            // descriptor whose info has the same ports and uuid.
            return ((CmdPortDeviceDescriptor) o).info.equals( this );
        } else {
            return super.equals( o );
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.tcpPort;
        hash = 53 * hash + this.udpPort;
        // Hashing the uuid lowercased with Locale.ROOT makes infos whose uuids differ only in
        // case, such as AB and ab, hash alike, in step with equals.
        hash = 53 * hash + ( this.uuid != null ? this.uuid.toLowerCase( Locale.ROOT ).hashCode() : 0 );
        return hash;
    }
}
