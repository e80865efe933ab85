package tsx.calibrationTweaker.data;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.BettyDeviceDescriptorFactory;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeSupport;

/**
 * Supplies the SIPs (TeeBee2 devices) found by a BettyBrowser. While observing the browser it
 * fires, after each browse cycle, "addDevs" with the SIPs that appeared, "removeDevs" with those
 * that vanished and "dataUp" with all current SIPs.
 */
public class SipProvider implements Shutdown {

    /**
     * Only TeeBee2 devices are requested from the browser.
     */
    private static final int[] SIP_TYPES = {BettyDeviceDescriptorFactory.TEEBEETWO};

    private final GenericPropertyChangeSupport<List<BettyDeviceDescriptor>> propChangeSupport = new GenericPropertyChangeSupport<>(this);
    private final BettyBrowser bettyBrowser;
    private final Object lock = new Object();
    /**
     * This list is replaced rather than changed, and only under lock.
     */
    private List<BettyDeviceDescriptor> knownSips = new ArrayList<>();
    private volatile boolean observing = false;

    private final Observer browserObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            updateSips();
        }
    };

    public SipProvider(BettyBrowser bettyBrowser) {
        this.bettyBrowser = bettyBrowser;
    }

    public BettyBrowser getBettyBrowser() {
        return bettyBrowser;
    }

    /**
     * @return the SIPs the browser currently knows
     */
    public List<BettyDeviceDescriptor> getAllSips() {
        // Without a browser the list is empty, and startObservingBettyBrowser never starts.
        if (bettyBrowser == null) {
            return new ArrayList<>();
        }
        return bettyBrowser.getAddressList(SIP_TYPES);
    }

    public void addPropertyChangeListener(GenericPropertyChangeListener<List<BettyDeviceDescriptor>> listener) {
        propChangeSupport.addGenericPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(GenericPropertyChangeListener<List<BettyDeviceDescriptor>> listener) {
        propChangeSupport.removeGenericPropertyChangeListener(listener);
    }

    /**
     * Starts following the browser; the SIPs known so far are reported at once.
     */
    public void startObservingBettyBrowser() {
        // The guard keeps the observer from being registered twice.
        if (observing || bettyBrowser == null) {
            return;
        }
        observing = true;
        bettyBrowser.addObserver(browserObserver);
        // knownSips is empty at this point, so every SIP already found arrives as "addDevs".
        updateSips();
    }

    private void updateSips() {
        if (!observing) {
            return;
        }
        List<BettyDeviceDescriptor> current = getAllSips();
        List<BettyDeviceDescriptor> added = new ArrayList<>();
        List<BettyDeviceDescriptor> removed = new ArrayList<>();

        synchronized (lock) {
            // BettyDeviceDescriptor.equals compares the IP addresses
            for (BettyDeviceDescriptor bdd : current) {
                if (!knownSips.contains(bdd)) {
                    added.add(bdd);
                }
            }
            for (BettyDeviceDescriptor bdd : knownSips) {
                if (!current.contains(bdd)) {
                    removed.add(bdd);
                }
            }
            // A copy is stored, so knownSips never shares the list object fired as "dataUp".
            knownSips = new ArrayList<>(current);
        }
        // Events are fired outside the lock, so listeners may call back into this provider.
        if (!added.isEmpty()) {
            propChangeSupport.firePropertyChange("addDevs", null, added);
        }
        if (!removed.isEmpty()) {
            propChangeSupport.firePropertyChange("removeDevs", null, removed);
        }
        // "dataUp" is fired on every cycle, even when nothing changed.
        propChangeSupport.firePropertyChange("dataUp", null, current);
    }

    /**
     * Stops following the browser and drops all listeners. The browser itself is left running
     * for its owner.
     */
    @Override
    public void quit() {
        // Cleared first, so an update that has not yet reached its check returns without firing.
        observing = false;
        if (bettyBrowser != null) {
            bettyBrowser.deleteObserver(browserObserver);
        }
        propChangeSupport.removeAllGenericPropertyChangeListeners();
    }
}
