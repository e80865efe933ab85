/*
 * Describes one device reached over a command port: its address, TCP and UDP ports, a name and the
 * latest CmdPortInfo received from it. Every construction path except the copy constructor draws a
 * fresh deviceNum from a shared counter. updateInfo merges later CmdPortInfo updates into the
 * descriptor and reports whether anything differed. Descriptors sort by IPv4 address and then by
 * their info, and listeners registered here receive property change events fired either on the
 * caller's thread or on a new thread.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.CmdPortDeviceNumber;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.IpAddressComparators;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.EmptyMessage;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.Objects;

public class CmdPortDeviceDescriptor extends DeviceDescriptor implements Comparable<CmdPortDeviceDescriptor> {

    private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
    private CmdPortParserIntelle parser = new CmdPortParserIntelle();
    private final CmdPortUpdateMapSynced valueMap = new CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType.PropertyChange);

    /**
     * This number can be used to identify different CmdPortDeviceDescription
     * objects with the exact same information apart from each other.
     */
    public final int deviceNum;
    public int tcpPort = 0;
    public int udpPort = 0;
    public InetAddress ip = null;
    public InetAddress interfaceAddress = null;
    /**
     * Stays null after the first two constructors until updateInfo stores one; compareTo and
     * equals allow null, but isBusy and toString read info.busy directly.
     */
    public CmdPortInfo info;
    public String name;
    public int age = 0;

    public CmdPortDeviceDescriptor( TextLogger logger ) {
        super(logger);
        deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
    }

    public CmdPortDeviceDescriptor( TextLogger logger, InetAddress net, String name, int tcpPort, int udpPort ) {
        super(logger);
        deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
        ip = net;
        interfaceAddress = null;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        // A null name leaves the field null until updateInfo takes a uuid as the name.
        if ( null != name ) {
            this.name = name;
        }
    }

    public CmdPortDeviceDescriptor( TextLogger logger, InetAddress net, CmdPortInfo info ) {
        super(logger);
        deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
        ip = net;
        interfaceAddress = null;
        this.tcpPort = info.tcpPort;
        this.udpPort = info.udpPort;
        this.info = info;
        if ( null != info.uuid ) {
            this.name = info.uuid;
        }

    }

    public CmdPortDeviceDescriptor( TextLogger logger, CmdPortDeviceDescriptor cpdd ) {
        super(logger);
        // Keeps the source's deviceNum rather than drawing a new one, so the copy identifies as
        // the same device; listeners and age are not copied.
        this.deviceNum = cpdd.deviceNum;
        this.ip = cpdd.ip;
        this.interfaceAddress = cpdd.interfaceAddress;
        this.tcpPort = cpdd.tcpPort;
        this.udpPort = cpdd.udpPort;
        this.name = cpdd.name;
        // The info reference is shared, so when updateInfo changes busy on either descriptor's
        // info, both descriptors see it while they hold the same object.
        this.info = cpdd.info;
    }

    @Override
    public String getDeviceKey() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public int getDeviceKind() {
        throw new UnsupportedOperationException( "Not supported yet. Kind might be Intelle" );
    }

    @Override
    public int getDeviceModel() {
        throw new UnsupportedOperationException( "Not supported yet. Model might be Cal" );
    }

    @Override
    public String getDeviceModelString() {
        throw new UnsupportedOperationException( "Not supported yet. Model might be Cal" );
    }

    @Override
    public String getConnectionKey() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public DeviceDescriptor getConnectionDevice() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public String getConnectionString() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public String getSerialNumberString() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public Message getMessage() {
        return new EmptyMessage();
    }

    protected void firePropertyChange( final String name, final Object oldVal, final Object newVal ) {

        // PropertyChangeSupport calls listeners on the calling thread and sends nothing when old
        // and new values are equal and non-null.
        propChangeSupport.firePropertyChange( name, oldVal, newVal );

    }

    protected void firePropertyChangeThreaded( final String name, final Object oldVal, final Object newVal ) {
        // Each call starts its own thread, so listeners run apart from the caller and two quick
        // events may arrive in either order.
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {
                propChangeSupport.firePropertyChange( name, oldVal, newVal );
            }
        }, "BettyExtrasUpdate" );
        t.start();
    }

    public void addPropertyChangeListener( PropertyChangeListener propChangeListener ) {
        propChangeSupport.addPropertyChangeListener( propChangeListener );
    }

    public void addPropertyChangeListener( String propName, PropertyChangeListener propChangeListener ) {
        propChangeSupport.addPropertyChangeListener( propName, propChangeListener );
    }

    public void removePropertyChangeListener( String propName, PropertyChangeListener propChangeListener ) {
        propChangeSupport.removePropertyChangeListener( propName, propChangeListener );
    }

    public void removePropertyChangeListener( PropertyChangeListener propChangeListener ) {
        propChangeSupport.removePropertyChangeListener( propChangeListener );
    }

    public void removeAllPropertyChangeListeners() {
        // getPropertyChangeListeners returns an array copy, so removing entries inside the loop
        // does not disturb the iteration.
        for ( PropertyChangeListener pcl : this.propChangeSupport.getPropertyChangeListeners() ) {
            this.removePropertyChangeListener( pcl );
        }
    }

    @Override
    public int compareTo( CmdPortDeviceDescriptor o ) {
        if ( o == null ) {
            return -1;
        }
        // Address order comes first; only descriptors at the same address go on to the info
        // comparison.
        int tmp = IpAddressComparators.Inet4AddressComparator.compare( ip, o.ip );
        if ( 0 == tmp ) {
            if ( info == null || o.info == null ) {
                // With an info missing, the descriptor without info sorts last: this null and o
                // set gives 1, this set and o null gives -1, both null gives 0.
                return info == o.info ? 0 : ( info == null ? 1 : -1 );
            }
            return info.compareTo( o.info );
        } else {
            return tmp;
        }
    }

    @Override
    public String toString() {
        return "<html><b>Ip: " + getIpAddress() + "</b><br>UdpPort: " + String.valueOf( udpPort ) + "<br>TcpPort: " + String.valueOf( tcpPort ) + "<br><b>Busy: " + ( info.busy ? "Yes" : "No" ) + "</b><br>Name(Uuid): " + name + "</html>";
    }

    @Override
    public boolean equals( Object o ) {
        if ( o == null ) {
            return false;
        }
        if ( o instanceof CmdPortDeviceDescriptor ) {
            CmdPortDeviceDescriptor tmp = (CmdPortDeviceDescriptor) o;
            // Equality needs the same address, infos comparing as 0, and infos also equal by
            // Objects.equals, which lets both infos be null.
            if ( this.compareTo( tmp ) == 0 && Objects.equals( info, tmp.info ) ) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals( o );
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Mixes only address and ports, seeded with 3 and multiplied by 79: null ip, tcp 1 and udp
        // 2 give 79*(79*(79*3)+1)+2 = 1479198.
        hash = 79 * hash + ( this.ip != null ? this.ip.hashCode() : 0 );
        hash = 79 * hash + this.tcpPort;
        hash = 79 * hash + this.udpPort;
        return hash;
    }

    /**
     * Merges a newly received info into this descriptor and returns true when a port, the busy
     * flag or the name differed, or when no info was held yet.
     */
    public boolean updateInfo( final CmdPortInfo info ) {
        boolean reallyChanged = false;
        // CmdPortInfo uses -1 for a port the message did not carry, so an info with tcpPort -1
        // leaves a current 5000 in place.
        if ( info.tcpPort > -1 && tcpPort != info.tcpPort ) {
            tcpPort = info.tcpPort;
            reallyChanged = true;
        }
        if ( info.udpPort > -1 && udpPort != info.udpPort ) {
            udpPort = info.udpPort;
            reallyChanged = true;
        }
        // The first info always counts as a change, which also makes it be stored below.
        if ( this.info == null ) {
            reallyChanged = true;
        } else if ( info.busy != this.info.busy ) {
            // Busy is written into the held info object first, which also reaches any other
            // descriptor sharing that object.
            this.info.busy = info.busy;
            reallyChanged = true;
        }
        // Names are compared ignoring case, so uuid "AB" against name "ab" is no change; null or
        // empty uuids never replace the name.
        if ( info.uuid != null && !info.uuid.isEmpty() && !info.uuid.equalsIgnoreCase( name ) ) {
            name = info.uuid;
            reallyChanged = true;
        }

        if ( reallyChanged ) {
            // On change the whole argument replaces the held info; otherwise the argument is
            // dropped and the existing object kept.
            this.info = info;
        }
        return reallyChanged;
    }

    public void sendIntelleManagerCmd( final CmdPortCmdType cmdType, final String param ) {
        String cmd = CmdPortCmdGenerator.createDefaultCmd( cmdType, param ).cmd;
    }

    public boolean isBusy() {
        return info.busy;
    }

    public String getIpAddress() {
        return ip.getHostAddress();
    }
}
