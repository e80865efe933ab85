/*
 * Wraps an optional rig connection for one tweak type, forwarding integer parameter reads and
 * writes and lens info lookups to it, and answering 0 or "" when no rig is attached. It listens to
 * the rig's property changes and turns "SipConnected" or "SipRcdState" into a "connChanged" event
 * for its own listeners, fired on the Swing event thread. setRigInfo detaches from the old rig
 * before applyRigInfo attaches the new one and announces the current state. Subclasses override
 * the String-keyed sendValue and getValue to redirect parameter access.
 */
package tsx.calibrationTweaker.data.connection;

import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

import tsx.calibrationTweaker.data.utils.Utils;

public abstract class ConnectionInfo implements Shutdown, PropertyChangeListener {
    private final Utils.TweakType type;


    /**
     * Holds listeners of this object, not of the rig; events fired here carry this object as
     * source.
     */
    protected final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

    /**
     * Volatile so the runnable queued by propertyChange reads the rig most recently set by
     * setRigInfo.
     */
    protected volatile RigConnectionInfoCollection rigInfo;

    public ConnectionInfo(Utils.TweakType type) {
        this(type, null);
    }

    public ConnectionInfo(Utils.TweakType type, RigConnectionInfoCollection rigInfo) {
        this.type = type;
        this.rigInfo = rigInfo;
        // No listener can be registered yet during construction, so the events fired here reach
        // nobody; only the registration on the rig has an effect.
        applyRigInfo();
    }

    public void sendValue(StringKey key, int value) {
        // Routes through the String overload, so subclass overrides of that overload also apply
        // here.
        sendValue(key.name(), value);

    }

    public int getValue(StringKey key) {
        return getValue(key.name());
    }

    public void sendValue(String key, int value) {
        if (rigInfo != null) {
            rigInfo.getProcParams().setValue(key, value);
        }
    }

    public int getValue(String key) {
        if (rigInfo != null) {
            return (int) rigInfo.getProcParams().getValue(key);
        }
        return 0;
    }

    public String getLensInfo(AbstractKey key) {
        if (rigInfo != null) {
            return rigInfo.getLensInfo().getStringValue(key);
        }
        return "";
    }

    @Override
    public String toString() {
        if (rigInfo == null) {
            // Example: with no rig this yields the type's readable name followed by " | not
            // connected".
            return getType().getHumanReadableString().concat(" | not connected");
        }
        String connected = isReadyToUse() ? " | Connected to: " : " | No connected to: ";
        return getType().getHumanReadableString().concat(connected.concat(rigInfo.getColaComm().getCodebase()));
    }

    public void quit() {
        removeAllPropertyChangeListeners();
    }

    protected void firePropertyChange(String name, boolean oldVal, boolean newVal) {
        propSupport.firePropertyChange(name, oldVal, newVal);
    }

    public void addPropertyChangeListener(PropertyChangeListener propChangeListener) {
        this.propSupport.addPropertyChangeListener(propChangeListener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener propChangeListener) {
        this.propSupport.addPropertyChangeListener(propertyName, propChangeListener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener propChangeListener) {
        this.propSupport.removePropertyChangeListener(propertyName, propChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propChangeListener) {
        this.propSupport.removePropertyChangeListener(propChangeListener);
    }

    public void removeAllPropertyChangeListeners() {
        // getPropertyChangeListeners returns a new array, so removing entries while looping over
        // it is allowed.
        for (PropertyChangeListener pcl : this.propSupport.getPropertyChangeListeners()) {
            this.propSupport.removePropertyChangeListener(pcl);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("SipConnected") || evt.getPropertyName().equalsIgnoreCase("SipRcdState")) {
            // Deferred to the Swing event thread; rigInfo is checked again there because
            // setRigInfo may have replaced or cleared it meanwhile.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (rigInfo != null) {
                        boolean connected = rigInfo.isConnected();
                        // The old value is always the negation of the new, so
                        // PropertyChangeSupport never drops the event as unchanged; e.g. connected
                        // true fires false to true.
                        firePropertyChange("connChanged", !connected, connected);
                    }
                }
            });
        }
    }

    public final void applyRigInfo() {


        if (rigInfo != null) {
            rigInfo.addPropertyChangeListener(this);
            // The fixed true-to-false pair only signals that the rig was swapped; the values carry
            // no state.
            firePropertyChange("rigInfo", true, false);

            boolean connected = rigInfo.isConnected();
            firePropertyChange("connChanged", !connected, connected);
        } else {
            // With no rig, listeners are told the connection is now false.
            firePropertyChange("connChanged", true, false);
        }


    }

    public boolean isReadyToUse() {
        return rigInfo != null && rigInfo.isConnected();
    }

    public RigConnectionInfoCollection getRigInfo() {
        return rigInfo;
    }

    public void setRigInfo(final RigConnectionInfoCollection rigInfo) {
        if (this.rigInfo != null) {
            // Unregisters from the old rig so its later connection events no longer trigger
            // connChanged here.
            this.rigInfo.removePropertyChangeListener(this);
        }
        this.rigInfo = rigInfo;
        applyRigInfo();
    }

    public Utils.TweakType getType() {
        return type;
    }
}
