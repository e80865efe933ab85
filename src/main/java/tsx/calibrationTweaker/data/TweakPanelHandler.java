/*
 * Keeps the set of SIP devices the user has picked: each device is a SipInfo paired with a
 * SipTabbedButton in one shared button group, and listeners get "addDevs" and "removeDevs" events
 * carrying the affected buttons. Devices come in from descriptors, descriptor lists or IP strings,
 * and leave singly, in lists, all at once, on a SipInfo's own request, or when a loaded file no
 * longer names them. The address list is saved to and loaded from the "[addresses]" section of an
 * ini-style file. Once a SipProvider is set, its "dataUp" events refresh each stored SipInfo's
 * descriptor on the AWT thread, and selection changes push the selected SipInfo's rig info, or
 * null, to every registered ConnectionInfo.
 */
package tsx.calibrationTweaker.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Insets;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import tsx.calibrationTweaker.data.connection.ConnectionInfo;
import tsx.calibrationTweaker.data.connection.RigConnectionInfoCollection;
import tsx.calibrationTweaker.data.utils.DeselectableButtonGroup;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeEvent;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeSupport;
import tsx.calibrationTweaker.gui.components.SipTabbedButton;

public class TweakPanelHandler implements GenericPropertyChangeListener<List<BettyDeviceDescriptor>>, Shutdown {

    /**
     * Events fired here always carry null as the old value and the list of affected buttons as the
     * new value.
     */
    private final GenericPropertyChangeSupport<List<SipTabbedButton>> propChangeSupport = new GenericPropertyChangeSupport<>(this);
    /**
     * Every created button joins this group, and its selected button decides which SipInfo's rig
     * info reaches the connection infos.
     */
    private final DeselectableButtonGroup<SipTabbedButton> btnGroup = new DeselectableButtonGroup<>();

    /**
     * Attached to every SipInfo in createSipInfo. A "selChange" re-checks the user's selection,
     * and a "removeDevs" removes the event's SipInfo from the selection.
     */
    private final GenericPropertyChangeListener<SipInfo> sipInfoListener = new GenericPropertyChangeListener<SipInfo>() {

        @Override
        public void propertyChange(final GenericPropertyChangeEvent<SipInfo> evt) {
            if (evt.getPropertyName().equalsIgnoreCase("selChange")) {
                switchToUserSelection(evt.getNewValue());
            } else if (evt.getPropertyName().equalsIgnoreCase("removeDevs")) {
                // The removal runs on a new thread, so the emitting SipInfo's call returns before
                // the removal, its quit() and the listener notification run.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<SipTabbedButton> tmp = new ArrayList<>();
                        SipTabbedButton tmpB = removeFromSelection(evt.getNewValue());
                        // Checked after the removal so that no event is fired once quit() has
                        // begun.
                        if (quitting) {
                            return;
                        }
                        // A null result means the SipInfo was no longer in the selection, so no
                        // event is fired.
                        if (tmpB != null) {
                            tmp.add(tmpB);
                            firePropertyChange("removeDevs", null, tmp);
                        }
                    }
                }, "Thread_A");
                thread.start();
            }
        }
    };

    /**
     * usedLock guards the two lists together; every add or remove of a pair happens under it, so a
     * SipInfo and its button are always added and removed as a pair.
     */
    private final Object usedLock = new Object();
    private final List<SipInfo> usedSips = Collections.synchronizedList(new ArrayList<SipInfo>());
    private final List<SipTabbedButton> usedBtns = Collections.synchronizedList(new ArrayList<SipTabbedButton>());

    /**
     * connectionInfos is a plain list, so every access goes through connLock.
     */
    private final Object connLock = new Object();
    private final List<ConnectionInfo> connectionInfos = new ArrayList<>();

    /**
     * Read from the AWT thread, the removal threads and callers; after quit() the add and remove
     * methods return early.
     */
    private volatile boolean quitting = false;

    /**
     * Null until setSipProvider is called.
     */
    private volatile SipProvider sipProvider;

    /**
     * Registers this handler as a listener before observation starts, so "dataUp" events from the
     * start of observation reach propertyChange.
     */
    private void applySipProvider() {
        if (sipProvider != null) {
            sipProvider.addPropertyChangeListener(this);
            sipProvider.startObservingBettyBrowser();
        }
    }

    /**
     * The listener is attached before the SipInfo is stored, so each stored SipInfo reports its
     * "selChange" and "removeDevs" events here. IOException from the SipInfo constructor
     * propagates to the add methods, which collect it.
     */
    private SipInfo createSipInfo(BettyDeviceDescriptor bdd) throws IOException {
        SipInfo tmp = new SipInfo(bdd);
        tmp.addPropertyChangeListener(sipInfoListener);
        return tmp;
    }

    /**
     * The button gets 5 pixels of margin above and below and 2 at each side, shows the given
     * SipInfo, and joins the shared group.
     */
    private SipTabbedButton createSipBtn(SipInfo si) {
        SipTabbedButton stp = new SipTabbedButton();
        stp.setMargin(new Insets(5, 2, 5, 2));
        stp.setSipInfo(si);
        stp.setBtnGroup(btnGroup);
        return stp;
    }

    private void updateDescriptors() {
        // called in awt thread
        if (quitting) {
            return;
        }
        // Holding usedLock keeps a SipInfo from being removed while its descriptor is swapped.
        // Descriptors the provider knows but the selection lacks are skipped.
        synchronized (usedLock) {
            for (BettyDeviceDescriptor bdd : sipProvider.getAllSips()) {
                // getSipInfoForDescriptor() looks up a SipInfo by a descriptor. This needs
                // SipInfo.equals to accept a BettyDeviceDescriptor. The stored SipInfo then
                // receives the provider's fresh descriptor instance.
                SipInfo si = getSipInfoForDescriptor(bdd);
                if (si != null) {
                    si.setDescriptor(bdd);
                }
            }
        }
    }

    protected void firePropertyChange(String name,
            List<SipTabbedButton> oldVal,
            List<SipTabbedButton> newVal) {

        propChangeSupport.firePropertyChange(name, oldVal, newVal);
    }

    public void addPropertyChangeListener(GenericPropertyChangeListener<List<SipTabbedButton>> propChangeListener) {
        propChangeSupport.addGenericPropertyChangeListener(propChangeListener);
    }

    public void addPropertyChangeListener(String propertyName,
            GenericPropertyChangeListener<List<SipTabbedButton>> propChangeListener) {
        propChangeSupport.addGenericPropertyChangeListener(propertyName, propChangeListener);
    }

    public void removePropertyChangeListener(String propertyName,
            GenericPropertyChangeListener<List<SipTabbedButton>> propChangeListener) {
        propChangeSupport.removeGenericPropertyChangeListener(propertyName, propChangeListener);
    }

    public void removePropertyChangeListener(GenericPropertyChangeListener<List<SipTabbedButton>> propChangeListener) {
        propChangeSupport.removeGenericPropertyChangeListener(propChangeListener);
    }

    public void removeAllPropertyChangeListeners() {
        propChangeSupport.removeAllGenericPropertyChangeListeners();
    }

    /**
     * For two SIPs this gives "Used sips: 2\n" followed by each SipInfo's text on its own line; an
     * empty selection gives only "none", without the prefix.
     */
    @Override
    public String toString() {
        String s = "Used sips: ";
        if (!usedSips.isEmpty()) {
            s = s.concat(String.valueOf(usedSips.size()).concat("\n"));
            for (SipInfo si : getUsedSips()) {
                s = s.concat(si.toString().concat("\n"));
            }
        } else {
            s = "none";
        }
        return s;
    }

    @Override
    public void quit() {
        // A second call returns at once. The flag is set first so that running add and remove
        // calls stop firing events.
        if (quitting) {
            return;
        }
        quitting = true;
        // The provider is stopped before the SipInfos so no further "dataUp" refresh touches them;
        // each SipInfo is then quit and the list emptied under usedLock.
        if (sipProvider != null) {
            sipProvider.quit();
        }
        synchronized (usedLock) {
            for (SipInfo si : usedSips) {
                si.quit();
            }
            usedSips.clear();
        }
        btnGroup.quit();
        removeAllPropertyChangeListeners();
    }

    /**
     * Provider events may arrive on any thread; the work is moved to the AWT thread with
     * invokeLater, and only "dataUp" (case-insensitive) is acted on.
     */
    @Override
    public void propertyChange(final GenericPropertyChangeEvent<List<BettyDeviceDescriptor>> evt) {
        if (quitting) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (evt.getPropertyName().equalsIgnoreCase("dataUp")) {
                    updateDescriptors();
                }
            }
        }
        );
    }

    /**
     * With no button selected, the connection infos get null. If the selected button belongs to
     * info (SipInfo.equals must accept a button), they get that SipInfo's rig info; a "selChange"
     * from any other SipInfo leaves them unchanged.
     */
    private void switchToUserSelection(SipInfo info) {
        // test if user pressed a button
        synchronized (usedLock) {
            SipTabbedButton tmp = btnGroup.getSelectedBtn();
            if (tmp == null) {
                applyRigInfoToConnectionInfo(null);
            } else if (info.equals(tmp)) {
                applyRigInfoToConnectionInfo(info.getRigInfo());
            }
        }
    }

    /**
     * Descriptors already in the selection are skipped, and a failing one does not stop the rest.
     * For three new descriptors where the second fails, one "addDevs" event carries two buttons,
     * and then an IOException is thrown whose message holds one error line.
     */
    public void addToSelection(List<BettyDeviceDescriptor> addDevs) throws IOException {
        if (quitting) {
            return;
        }
        List<SipTabbedButton> newDevs = new ArrayList<>();
        String errorDevs = null;
        synchronized (usedLock) {
            for (BettyDeviceDescriptor bdd : addDevs) {
                if (!usedContainesBdd(bdd)) {
                    SipInfo tmp = null;
                    try {
                        tmp = createSipInfo(bdd);
                        if (tmp != null) {
                            usedSips.add(tmp);
                            SipTabbedButton tmpBtn = createSipBtn(tmp);
                            usedBtns.add(tmpBtn);
                            newDevs.add(tmpBtn);
                        }
                    } catch (IOException ex) {
                        errorDevs = (errorDevs == null ? "" : errorDevs).concat(sipErrorLine(bdd, ex));
                    }
                }
            }
        }
        // Checked again after the lock, because quit() may have run meanwhile; in that case
        // neither the event nor the exception is raised.
        if (quitting) {
            return;
        }
        if (!newDevs.isEmpty()) {
            firePropertyChange("addDevs",
                    null,
                    newDevs);
        }
        if (errorDevs != null) {
            throw new IOException(errorDevs, new Throwable("Cause: see message"));
        }
    }

    /**
     * Relies on SipInfo.equals accepting a BettyDeviceDescriptor. The callers in this class hold
     * usedLock while calling it.
     */
    private boolean usedContainesBdd(BettyDeviceDescriptor bdd) {
        for (SipInfo si : usedSips) {
            if (si.equals(bdd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as usedContainesBdd, but relies on SipInfo.equals accepting an IP string.
     */
    private boolean usedContainesIp(String ip) {
        for (SipInfo si : usedSips) {
            if (si.equals(ip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as the list version for one descriptor: a duplicate is ignored silently, the event
     * comes before any exception, and the exception holds at most one line.
     */
    public void addToSelection(BettyDeviceDescriptor bdd) throws IOException {
        if (quitting) {
            return;
        }
        List<SipTabbedButton> newDevs = new ArrayList<>();
        String errorDev = null;
        synchronized (usedLock) {
            if (!usedContainesBdd(bdd)) {
                SipInfo tmp = null;
                try {
                    tmp = createSipInfo(bdd);
                    if (tmp != null) {
                        usedSips.add(tmp);
                        SipTabbedButton tmpBtn = createSipBtn(tmp);
                        usedBtns.add(tmpBtn);
                        newDevs.add(tmpBtn);
                    }
                } catch (IOException ex) {
                    errorDev = (errorDev == null ? "" : errorDev).concat(sipErrorLine(bdd, ex));
                }
            }
        }
        if (quitting) {
            return;
        }
        if (!newDevs.isEmpty()) {
            firePropertyChange("addDevs",
                    null,
                    newDevs);
        }
        if (errorDev != null) {
            throw new IOException(errorDev, new Throwable("Cause: see message"));
        }
    }

    /**
     * Returns the error line for a SIP that could not be added: its IP, the exception message and
     * the cause's message, if there is a cause.
     */
    private static String sipErrorLine(BettyDeviceDescriptor bdd, IOException ex) {
        // There is no separator between the IP and the message, and a null message or cause
        // message becomes the text "null" through String.valueOf.
        return "Error initializing SIP@".concat(bdd.getIPString()).concat(String.valueOf(ex.getMessage()).concat(ex.getCause() == null ? "" : String.valueOf(ex.getCause().getMessage())).concat("\n"));
    }

    /**
     * A null or empty ip is rejected with an IOException. A descriptor the provider already lists
     * is preferred, matched case-insensitively on its IP string.
     */
    public void addToSelection(String ip) throws IOException {
        if (quitting) {
            return;
        }
        if ((ip == null) || (ip.isEmpty())) {
            throw new IOException("Can not add Sip to selection",
                    new Throwable("Cause: no ip address"));
        }
        BettyDeviceDescriptor tmp = null;
        for (BettyDeviceDescriptor bdd : sipProvider.getAllSips()) {
            if (ip.equalsIgnoreCase(bdd.getIPString())) {
                tmp = bdd;
                break;
            }
        }
        // For an IP the provider does not list, a descriptor is built from the resolved address; a
        // string that cannot be resolved becomes an IOException instead of UnknownHostException.
        if (tmp == null) {
            InetAddress addr = null;
            try {
                addr = Inet4Address.getByName(ip);
            } catch (UnknownHostException ex) {
                throw new IOException("Can not add Sip to selection",
                        new Throwable("Cause: invalid ip address"));
            }
            // Only the address is given; the other two constructor arguments are null.
            tmp = new TeeBeeTwoDeviceDescriptor(null, addr, null);
        }
        addToSelection(tmp);
    }

    /**
     * Descriptors not in the selection are ignored. The "removeDevs" event is fired even when
     * nothing was removed, and then carries an empty list.
     */
    public void removeFromSelection(List<BettyDeviceDescriptor> remDevs) {
        if (quitting) {
            return;
        }
        List<SipTabbedButton> delDevs = new ArrayList<>();
        synchronized (usedLock) {
            for (BettyDeviceDescriptor bdd : remDevs) {
                if (usedContainesBdd(bdd)) {
                    SipInfo tmp = getSipInfoForDescriptor(bdd);
                    SipTabbedButton tmpB = removeFromSelection(tmp);
                    if (tmpB != null) {
                        delDevs.add(tmpB);
                    }
                }
            }
        }
        if (quitting) {
            return;
        }
        firePropertyChange("removeDevs",
                null,
                delDevs);
    }

    /**
     * Returns the first stored SipInfo equal to the descriptor, or null when none matches.
     */
    private SipInfo getSipInfoForDescriptor(BettyDeviceDescriptor bdd) {
        for (SipInfo si : usedSips) {
            if (si.equals(bdd)) {
                return si;
            }
        }
        return null;
    }

    /**
     * Single-descriptor form of the list version; it also fires an empty "removeDevs" event when
     * the descriptor was not selected.
     */
    public void removeFromSelection(BettyDeviceDescriptor remDev) {
        if (quitting) {
            return;
        }
        List<SipTabbedButton> delDevs = new ArrayList<>();
        synchronized (usedLock) {
            if (usedContainesBdd(remDev)) {
                SipInfo tmp = getSipInfoForDescriptor(remDev);
                if (tmp != null) {
                    SipTabbedButton tmpB = removeFromSelection(tmp);
                    if (tmpB != null) {
                        delDevs.add(tmpB);
                    }
                }
            }
        }
        if (quitting) {
            return;
        }
        firePropertyChange("removeDevs",
                null,
                delDevs);
    }

    /**
     * Takes a snapshot under the lock and removes the entries outside it, since each removal takes
     * usedLock again; one event reports all the buttons.
     */
    public void clearSelection() {
        List<SipInfo> removes = new ArrayList<>();
        synchronized (usedLock) {
            removes.addAll(usedSips);
        }
        List<SipTabbedButton> delDevs = new ArrayList<>();
        for (SipInfo si : removes) {
            delDevs.add(removeFromSelection(si));
        }
        firePropertyChange("removeDevs",
                null,
                delDevs);
    }

    /**
     * Does the actual removal but fires no event; each caller fires its own. Returns the removed
     * button, or null if remDev is not selected or quit() has run.
     */
    public SipTabbedButton removeFromSelection(SipInfo remDev) {
        if (quitting) {
            return null;
        }
        synchronized (usedLock) {
            if (usedSips.contains(remDev)) {
                // indexOf calls remDev.equals on each button, so this lookup relies on
                // SipInfo.equals accepting its own button.
                SipTabbedButton tmpB = usedBtns.get(usedBtns.indexOf(remDev));
                usedBtns.remove(tmpB);
                usedSips.remove(remDev);
                // If the removed button was the selected one, the connection infos are cleared
                // before the button and the SipInfo are quit.
                if (tmpB.equals(btnGroup.getSelectedBtn())) {
                    applyRigInfoToConnectionInfo(null);
                }
                tmpB.quit();
                remDev.quit();
                return tmpB;
            }
        }
        return null;
    }

    /**
     * Removes every selected SIP whose descriptor IP string is not in ips. The match is an exact,
     * case-sensitive string comparison, unlike the case-insensitive lookup in
     * addToSelection(String).
     */
    private void checkAndClose(Collection<String> ips) {
        List<SipInfo> removes = new ArrayList<>();
        synchronized (usedLock) {
            for (SipInfo si : usedSips) {
                if (!ips.contains(si.getDescriptor().getIPString())) {
                    removes.add(si);
                }
            }
        }
        if (!removes.isEmpty()) {
            List<SipTabbedButton> tmp = new ArrayList<>();
            for (SipInfo si : removes) {
                SipTabbedButton tmpB = removeFromSelection(si);
                // Stops without an event if quit() runs during the loop.
                if (quitting) {
                    return;
                }
                if (tmpB != null) {
                    tmp.add(tmpB);
                }
            }
            if (!tmp.isEmpty()) {
                firePropertyChange("removeDevs", null, tmp);
            }
        }
    }

    /**
     * Without an "[addresses]" section, the selection is left unchanged. Otherwise it is cleared,
     * each listed IP is added, and checkAndClose then drops any SIP whose IP string is not exactly
     * one of the values. A failing address throws and leaves the later ones unadded.
     */
    private void applyFileData(IniStyleSettings data) throws IOException {
        if (data.getSection("[addresses]") != null) {
            Collection<String> tmp = data.getSection("[addresses]").values();
            clearSelection();
            for (String ip : tmp) {
                addToSelection(ip);
            }
            checkAndClose(tmp);
        }
    }

    /**
     * A null data gets new settings holding only the addresses. Keys are "ip" plus a two-digit
     * counter, so three SIPs give ip00, ip01 and ip02, and the TreeMap keeps them in that order.
     */
    private IniStyleSettings collectFileData(IniStyleSettings data) {
        if (data == null) {
            data = new IniStyleSettings();
        }
        SortedMap<String, String> addrs = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        int i = 0;
        for (SipInfo si : usedSips) {
            addrs.put("ip".concat(String.format("%02d", i++)),
                    si.getDescriptor().getIPString());
        }
        if (data.getSection("[addresses]") != null) {
            // The section is cleared first, so keys from an earlier, longer list do not stay in
            // the file.
            data.getSection("[addresses]").clear();
            data.getSection("[addresses]").putAll(addrs);
        } else {
            data.setSection("[addresses]", addrs);
        }
        return data;
    }

    /**
     * Exceptions from loading or from applying the addresses propagate. The full settings are
     * returned, so the caller can read other sections.
     */
    public IniStyleSettings loadFromFile(String path) throws IOException {
        IniStyleSettings data = new IniStyleSettings();
        data.load(path);
        applyFileData(data);
        return data;
    }

    /**
     * Other sections of the given settings are kept; only "[addresses]" is replaced before saving.
     */
    public void storeToFile(String path, IniStyleSettings data) throws IOException {
        data = collectFileData(data);
        data.save(path);
    }

    /**
     * A null rigInfo is passed on as is, which clears every registered ConnectionInfo.
     */
    private void applyRigInfoToConnectionInfo(RigConnectionInfoCollection rigInfo) {
        synchronized (connLock) {
            for (ConnectionInfo ci : connectionInfos) {
                ci.setRigInfo(rigInfo);
            }
        }
    }

    /**
     * Null is ignored. The same ConnectionInfo may be registered more than once, and then receives
     * each update once per registration.
     */
    public void registerConnectionInfo(ConnectionInfo ci) {
        if (ci == null) {
            return;
        }
        synchronized (connLock) {
            connectionInfos.add(ci);
        }
    }

    /**
     * Null is ignored; the whole list is appended under connLock.
     */
    public void registerConnectionInfos(List<ConnectionInfo> ci) {
        if (ci == null) {
            return;
        }
        synchronized (connLock) {
            connectionInfos.addAll(ci);
        }
    }

    /**
     * Removes only one registration of ci, so an object registered twice keeps receiving updates.
     */
    public void unregisterConnectionInfo(ConnectionInfo ci) {
        if (ci == null) {
            return;
        }
        synchronized (connLock) {
            connectionInfos.remove(ci);
        }
    }

    /**
     * Null is ignored; removeAll drops every registration of each listed object.
     */
    public void unregisterConnectionInfos(List<ConnectionInfo> ci) {
        if (ci == null) {
            return;
        }
        synchronized (connLock) {
            connectionInfos.removeAll(ci);
        }
    }

    /**
     * Afterwards, selection changes reach no ConnectionInfo until new ones are registered.
     */
    public void unregisterAllConnectionInfos() {
        synchronized (connLock) {
            connectionInfos.clear();
        }
    }

    /**
     * Returns the live list itself, not a copy. The lock covers only the return, and changes made
     * through the list are not mirrored in the button list.
     */
    public List<SipInfo> getUsedSips() {
        synchronized (usedLock) {
            return usedSips;
        }
    }

    /**
     * Registers this handler with the given provider and starts its observing; a null provider is
     * stored, but nothing is registered.
     */
    public void setSipProvider(SipProvider sipProvider) {
        this.sipProvider = sipProvider;
        applySipProvider();
    }

    public SipProvider getSipProvider() {
        return sipProvider;
    }
}
