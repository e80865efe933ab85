/*
 * Describes one device reached over the command port: its address, TCP and UDP ports, uuid and
 * latest CmdPortInfo, plus a synced value map seeded with an empty string under each manager key.
 * Each constructor draws a number from the shared CmdPortDeviceNumber counter, except the copy
 * constructor, which reuses the source's number, fields, map entries and listener support. Callers
 * pass fresh CmdPortInfo to updateInfo, which merges it and reports whether anything differed.
 * Listeners registered here receive events fired either on the caller's thread or on a new thread.
 * Descriptors order by IPv4 address first, then by their info.
 */
package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.cmdPort.cmd.CmdPortCmdGenerator;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.helpers.CmdPortDeviceNumber;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.IpAddressComparators;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.Objects;

public class CmdPortDeviceDescriptor extends DeviceDescriptor implements Comparable<CmdPortDeviceDescriptor> {
    /**
     * Not final: the copy constructor replaces it with the source's instance, so a copy and its
     * source share one listener list.
     */
    private volatile PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
    /**
     * Entries are reported as property-change notifications; the copy constructor fills it with
     * every entry of the source's map.
     */
    private final CmdPortUpdateMapSynced valueMap = new CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType.PropertyChange);
    /**
     * Set from incrementAndGet on the shared counter in every constructor but the copy
     * constructor, which keeps the source's number.
     */
    public final int deviceNum;
    public CmdPortInfo info;
    public int tcpPort = 0;
    public int udpPort = 0;
    public InetAddress ip = null;
    public InetAddress interfaceAddress = null;
    public String uuid;
    public int age = 0;

    public CmdPortDeviceDescriptor(TextLogger logger) {
        super(logger);
        this.deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
        initValueMap();
        initManagerInfo();
    }

    /**
     * uuid stays null when the argument is null, since the field has no default; interfaceAddress
     * is set to null here.
     */
    public CmdPortDeviceDescriptor(TextLogger logger, InetAddress net, String uuid, int tcpPort, int udpPort) {
        super(logger);
        this.deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
        this.ip = net;
        this.interfaceAddress = null;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        if (null != uuid) {
            this.uuid = uuid;
        }
        initValueMap();
        initManagerInfo();
    }

    /**
     * Ports and uuid come from info, and info itself is kept by reference, so later changes to
     * that object show through this descriptor; info must not be null.
     */
    public CmdPortDeviceDescriptor(TextLogger logger, InetAddress net, CmdPortInfo info) {
        super(logger);
        this.deviceNum = CmdPortDeviceNumber.getInstance().incrementAndGet();
        this.ip = net;
        this.interfaceAddress = null;
        this.tcpPort = info.tcpPort;
        this.udpPort = info.udpPort;
        this.info = info;
        if (null != info.uuid) {
            this.uuid = info.uuid;
        }
        initValueMap();
        initManagerInfo();
    }

    /**
     * initValueMap is not called here, so the map holds only the keys copied from cpdd. info is
     * shared by reference, and the listener support is shared, so listeners added to either
     * descriptor receive events fired by both.
     */
    public CmdPortDeviceDescriptor(TextLogger logger, CmdPortDeviceDescriptor cpdd) {
        super(logger);
        this.deviceNum = cpdd.deviceNum;
        this.ip = cpdd.ip;
        this.interfaceAddress = cpdd.interfaceAddress;
        this.tcpPort = cpdd.tcpPort;
        this.udpPort = cpdd.udpPort;
        this.uuid = cpdd.uuid;
        this.info = cpdd.info;
        this.valueMap.putAll(cpdd.valueMap);
        this.propChangeSupport = cpdd.propChangeSupport;
    }

    /**
     * Gives every manager key an entry with an empty string, so the map holds each key before any
     * value arrives.
     */
    private void initValueMap() {
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.ManagerMode.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.Globallock.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalTriggerViewFinderUiStart.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockAllowBorrowReturned.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockAllowBorrowSuccess.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockAllowBorrowed.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockAllowTransferSuccess.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockAllowTransferred.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockBorrowRefused.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockBorrowSuccess.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockDisallowBorrow.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockDisallowTransfer.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockExpired.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockGranted.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockRefused.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockReleased.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockTimeout.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockTransferRefused.key(), "");
        valueMap.put(CmdPortKnownCmdKeysIntelleManager.LockTransferSuccess.key(), "");
    }

    private void initManagerInfo() {
    }

    @Override
    public String getDeviceKey() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDeviceKind() {
        throw new UnsupportedOperationException("Not supported yet. Kind might be Intelle");
    }

    @Override
    public int getDeviceModel() {
        throw new UnsupportedOperationException("Not supported yet. Model might be Cal");
    }

    @Override
    public String getDeviceModelString() {
        throw new UnsupportedOperationException("Not supported yet. Model might be Cal");
    }

    @Override
    public String getConnectionKey() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DeviceDescriptor getConnectionDevice() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getConnectionString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getSerialNumberString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Runs listeners on the caller's thread; PropertyChangeSupport skips the event when old and
     * new values are equal and non-null.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        propChangeSupport.firePropertyChange(name, oldVal, newVal);
    }

    /**
     * Starts a new thread per call so the caller does not wait for listeners; events from separate
     * calls can reach listeners in any order.
     */
    protected void firePropertyChangeThreaded(final String name, final Object oldVal, final Object newVal) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                propChangeSupport.firePropertyChange(name, oldVal, newVal);
            }
        }, "BettyExtrasUpdate");
        t.start();
    }

    public void addPropertyChangeListener(PropertyChangeListener propChangeListener) {
        propChangeSupport.addPropertyChangeListener(propChangeListener);
    }

    public void addPropertyChangeListener(String propName, PropertyChangeListener propChangeListener) {
        propChangeSupport.addPropertyChangeListener(propName, propChangeListener);
    }

    public void removePropertyChangeListener(String propName, PropertyChangeListener propChangeListener) {
        propChangeSupport.removePropertyChangeListener(propName, propChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propChangeListener) {
        propChangeSupport.removePropertyChangeListener(propChangeListener);
    }

    /**
     * Named listeners come back wrapped as PropertyChangeListenerProxy, which
     * PropertyChangeSupport unwraps on removal, so both kinds are removed. Because the support
     * object may be shared with a copy, the copy loses these listeners too.
     */
    public void removeAllPropertyChangeListeners() {
        for (PropertyChangeListener pcl : propChangeSupport.getPropertyChangeListeners()) {
            removePropertyChangeListener(pcl);
        }
    }

    /**
     * A null argument returns -1, so this descriptor sorts first. When the addresses compare
     * equal, info decides: a null info sorts after a set one, e.g. this.info null and o.info set
     * gives 1, and both null gives 0.
     */
    @Override
    public int compareTo(CmdPortDeviceDescriptor o) {
        if (o == null) {
            return -1;
        }
        int tmp = IpAddressComparators.Inet4AddressComparator.compare(ip, o.ip);
        if (0 == tmp) {
            if (info == null || o.info == null) {
                return info == o.info ? 0 : (info == null ? 1 : -1);
            }
            return info.compareTo(o.info);
        }
        return tmp;
    }

    /**
     * Builds HTML for display: the server name in bold, then a table of apps, mode, busy state,
     * manager address, connected Sip ("None" when empty) and view finder state. Needs info to be
     * set.
     */
    @Override
    public String toString() {
        return new StringBuilder("<html><b>")
                .append(info.server.name()).append("<br><br>")
                .append("<table>")
                .append("<tr><td>").append("Available Intelle apps: </td><td><b>").append(info.possibleApps.toString()).append("</td></tr>")
                .append("<tr><td>").append("Mode: </td><td><b>").append(info.mode.name()).append("</td></tr>")
                .append("<tr><td>").append("Busy: </td><td><b>").append(info.busy ? "Yes" : "No").append("</td></tr>")
                .append("<tr><td>").append("IntelleManager Ip: </td><td>").append(getIpAddress()).append("</td></tr>")
                .append("<tr><td>").append("Connected Sip: </td><td><b>")
                .append(info.activeSipIp.isEmpty() ? "None" : info.activeSipIp).append("</td></tr>")
                .append("<tr><td>").append("View Finder: </td><td><b>")
                .append(info.vfuxActive ? "Running" : "Not Running").append("</td></tr>")
                .append("</table></html>")
                .toString();
    }

    /**
     * Another descriptor is equal only when compareTo gives 0 and both info objects match by
     * Objects.equals; other object types are left to the superclass.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        boolean result = false;
        if (o instanceof CmdPortDeviceDescriptor) {
            CmdPortDeviceDescriptor tmp = (CmdPortDeviceDescriptor) o;
            if (0 == compareTo(tmp)) {
                if (Objects.equals(info, tmp.info)) {
                    result = true;
                }
            }
        } else {
            result = super.equals(o);
        }
        return result;
    }

    /**
     * Uses ip and both ports, with seed 3 and multiplier 79. E.g. a null ip, tcpPort 10 and
     * udpPort 20 give 79*3=237, then 79*237+10=18733, then 79*18733+20=1479927.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + (this.ip != null ? this.ip.hashCode() : 0);
        hash = 79 * hash + this.tcpPort;
        hash = 79 * hash + this.udpPort;
        return hash;
    }

    /**
     * Returns true when any tracked value differs. A port of -1 or lower, or a null or empty uuid,
     * leaves the current value alone. E.g. stored tcpPort 5000 and incoming -1 keeps 5000 and does
     * not count as a change. The uuid comparison ignores case.
     */
    public boolean updateInfo(CmdPortInfo info) {
        boolean reallyChanged = false;
        if (info.tcpPort > -1 && tcpPort != info.tcpPort) {
            tcpPort = info.tcpPort;
            reallyChanged = true;
        }
        if (info.udpPort > -1 && udpPort != info.udpPort) {
            udpPort = info.udpPort;
            reallyChanged = true;
        }
        if ((info.uuid != null && !info.uuid.isEmpty()) && !info.uuid.equalsIgnoreCase(uuid)) {
            uuid = info.uuid;
            reallyChanged = true;
        }
        // On the first call there is nothing to compare against, so the argument is stored and
        // true is returned even if no port or uuid changed.
        if (this.info == null) {
            this.info = info;
            return true;
        }
        if (info.busy != this.info.busy) {
            this.info.busy = info.busy;
            reallyChanged = true;
        }
        if (info.vfuxActive != this.info.vfuxActive) {
            this.info.vfuxActive = info.vfuxActive;
            reallyChanged = true;
        }
        // The argument's activeSipIp and manName must be non-null. A difference only in letter
        // case counts as unchanged.
        if (!info.activeSipIp.equalsIgnoreCase(this.info.activeSipIp)) {
            this.info.activeSipIp = info.activeSipIp;
            reallyChanged = true;
        }
        if (!info.manName.equalsIgnoreCase(this.info.manName)) {
            this.info.manName = info.manName;
            reallyChanged = true;
        }
        if (!info.mode.equals(this.info.mode)) {
            this.info.mode = info.mode;
            reallyChanged = true;
        }
        if (!info.possibleApps.equals(this.info.possibleApps)) {
            this.info.mode = info.mode;
            reallyChanged = true;
        }
        // Replacing the reference keeps every field of the newest object, including fields outside
        // the checks above. When nothing differed, the stored object stays as it was.
        if (reallyChanged) {
            this.info = info;
        }
        return reallyChanged;
    }

    public void sendIntelleManagerCmd(CmdPortCmdType cmdType, String param) {
        // the command is built but not sent anywhere
        String cmd = CmdPortCmdGenerator.createDefaultCmd(cmdType, param).cmd;
    }

    public CmdPortUpdateMapSynced getValueMap() {
        return valueMap;
    }

    /**
     * Reads the stored info, so a constructor or updateInfo must have set it first.
     */
    public boolean isBusy() {
        return info.busy;
    }

    /**
     * Text form of ip, dotted for an IPv4 address; ip must be set.
     */
    public String getIpAddress() {
        return ip.getHostAddress();
    }
}
