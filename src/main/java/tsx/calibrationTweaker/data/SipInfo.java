package tsx.calibrationTweaker.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import zennotra.tb2basics.StateUpdate;

import tsx.calibrationTweaker.data.connection.RigConnectionInfoCollection;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeSupport;
import tsx.calibrationTweaker.gui.components.SipTabbedButton;

/**
 * One SIP in use by the tweaker: its Betty descriptor, the connections to it and its rig
 * (RigConnectionInfoCollection) and its tab button. Fires "selChange" when the button gets
 * selected or deselected and "removeDevs" when the button's close button is pressed, both with
 * this SipInfo as new value.
 * A SipInfo equals another SipInfo, a BettyDeviceDescriptor, an IP string or a SipTabbedButton
 * holding an equal SipInfo when the IP addresses match (ignoring case).
 */
public class SipInfo implements Comparable<BettyDeviceDescriptor>, Shutdown {

    private final GenericPropertyChangeSupport<SipInfo> propChangeSupport = new GenericPropertyChangeSupport<>(this);
    /**
     * This is volatile because setDescriptor is called from the AWT thread while listener and quit
     * threads read the descriptor.
     */
    private volatile BettyDeviceDescriptor descriptor;
    private final RigConnectionInfoCollection rigInfo;
    private volatile SipTabbedButton sipTabbedBtn;
    /**
     * Once set it is never reset, and both listeners then fire nothing.
     */
    private volatile boolean quitting = false;

    private final ItemListener selectionListener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (!quitting) {
                // choosing the SIP connects its rig; connected before, its own rcd would disable the button
                if (e.getStateChange() == ItemEvent.SELECTED && !rigInfo.isRigCommConnected()) {
                    try {
                        rigInfo.connect();
                    } catch (IOException ex) {
                        // A failed connect is only logged; "selChange" is still fired below.
                        System.err.println("SIP@" + descriptor.getIPString() + ": " + ex.getMessage());
                    }
                }
                // This is fired for both selection and deselection. Listeners read the button
                // group to tell which one happened.
                propChangeSupport.firePropertyChange("selChange", null, SipInfo.this);
            }
        }
    };

    private final ActionListener closeListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!quitting) {
                propChangeSupport.firePropertyChange("removeDevs", null, SipInfo.this);
            }
        }
    };

    /**
     * Opens the SIP state polling and the rig connection of the given SIP.
     *
     * @param descriptor the SIP
     * @throws IOException if the connections can not be created
     */
    public SipInfo(BettyDeviceDescriptor descriptor) throws IOException {
        this.descriptor = descriptor;
        this.rigInfo = new RigConnectionInfoCollection(new StateUpdate(descriptor.getIPString()), null);
        // Polling starts as soon as the object exists, so every SipInfo created must eventually be
        // quit().
        rigInfo.startStateUpdate();
    }

    public void addPropertyChangeListener(GenericPropertyChangeListener<SipInfo> listener) {
        propChangeSupport.addGenericPropertyChangeListener(listener);
    }

    public BettyDeviceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The new descriptor must carry the same IP, ignoring case. Otherwise equals and hashCode
     * change while the object sits in the handler's lists.
     */
    public void setDescriptor(BettyDeviceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public RigConnectionInfoCollection getRigInfo() {
        return rigInfo;
    }

    /**
     * Links the tab button of this SIP: its selection and its close button are reported to the
     * listeners.
     */
    public void setSipTabbedBtn(SipTabbedButton btn) {
        // Setting the same button again would otherwise register both listeners a second time.
        if (sipTabbedBtn == btn) {
            return;
        }
        // The old button loses its listeners, so it can no longer fire events for this SIP.
        if (sipTabbedBtn != null) {
            sipTabbedBtn.removeItemListener(selectionListener);
            sipTabbedBtn.removeActionListenerFromInnerBtn(closeListener);
        }
        sipTabbedBtn = btn;
        if (btn != null) {
            btn.addItemListener(selectionListener);
            btn.addActionListenerToInnerBtn(closeListener);
        }
    }

    /**
     * Closes the connections and drops all listeners; repeated calls do nothing.
     */
    @Override
    public void quit() {
        if (quitting) {
            return;
        }
        // The flag is set first, so button events that arrive during teardown do nothing.
        quitting = true;
        propChangeSupport.removeAllGenericPropertyChangeListeners();
        setSipTabbedBtn(null);
        try {
            rigInfo.quit();
        } catch (IOException ex) {
            System.err.println("SIP@" + descriptor.getIPString() + ": " + ex.getMessage());
        }
    }

    /**
     * Orders by IP address string.
     */
    @Override
    public int compareTo(BettyDeviceDescriptor o) {
        return descriptor.getIPString().compareToIgnoreCase(o.getIPString());
    }

    public boolean equals(BettyDeviceDescriptor bdd) {
        return (bdd != null) && descriptor.getIPString().equalsIgnoreCase(bdd.getIPString());
    }

    public boolean equals(String ip) {
        return (ip != null) && descriptor.getIPString().equalsIgnoreCase(ip);
    }

    public boolean equals(SipInfo si) {
        // A null descriptor in si gives false through the null check of the descriptor overload.
        return (si != null) && equals(si.getDescriptor());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SipInfo) {
            return equals((SipInfo) o);
        } else if (o instanceof BettyDeviceDescriptor) {
            return equals((BettyDeviceDescriptor) o);
        } else if (o instanceof String) {
            return equals((String) o);
        } else if (o instanceof SipTabbedButton) {
            // ArrayList.contains and indexOf call equals on the argument, so a SipInfo can be
            // found in a list of buttons or descriptors. The reverse call, such as
            // String.equals(sipInfo), is always false.
            return equals(((SipTabbedButton) o).getSipInfo());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercasing matches the case-insensitive equals, so equal SipInfos share a hash code.
        return descriptor.getIPString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return descriptor.getConnectionString();
    }
}
