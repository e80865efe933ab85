package tsx.luts;

import com.j3d.generics.utils.interfaces.Shutdown;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import tsx.control.TsxInfoCollection;

/**
 * Base for LUT models that keep three separate ChangeListener lists (value, rail, load) plus a
 * PropertyChangeSupport, so a view can subscribe to only the kind of change it redraws for.
 */
public abstract class Lut implements Shutdown {

    /**
     * Textual label for a LUT change event.
     */
    public static final String valChangeLutChange = "lutchange";
    /**
     * Textual label for a curve selection change event.
     */
    public static final String valChangeSelCurve = "selcurve";
    /**
     * Each list holds only ChangeListener entries; the fire and remove loops below skip any other
     * listener type.
     */
    private final EventListenerList valueListenerList = new EventListenerList();
    private final EventListenerList railListenerList = new EventListenerList();
    private final EventListenerList loadListenerList = new EventListenerList();
    private final PropertyChangeSupport propSup = new PropertyChangeSupport(this);

    /**
     * Initializes the curves with default values.
     */
    protected abstract void initDefaultCurves();

    /**
     * Loads the current LUT curves onto the Rig.
     *
     * @param lca The target info collection
     * @param workThreadListener A PropertyChangeListener to be attached to the
     * work thread.
     * @param finishedListener A listener to be notified when the transfer is
     * finished.
     * @param saveToTempDir Whether the results are to be saved as temp dirs.
     * @throws Exception If this method fails, it will throw an exception
     */
    public abstract void loadToRig(TsxInfoCollection lca, PropertyChangeListener workThreadListener, PropertyChangeListener finishedListener, boolean saveToTempDir) throws Exception;

    /**
     * Reads LUT data.
     *
     * @param path The data to be read.
     * @param workThreadListener Whether to use a worker thread to perform the
     * request.
     *
     * @throws java.lang.Throwable A Throwable object may be thrown.
     *
     */
    public abstract void readLutData(String path, boolean workThreadListener) throws Throwable;

    /**
     * Attempts to load a LUT from the given location.
     *
     * @param dir The location to load from.
     * @param workThreadListener Whether to use a worker thread to perform the
     * request.
     * @throws java.lang.Throwable If this method fails a Throwable will be
     * thrown.
     */
    public abstract void loadFile(String dir, boolean workThreadListener) throws Throwable;

    /**
     * Stores current values at the given location.
     *
     * @param dir Dir or filename to propagate.
     * @param workThreadListener Whether to use a worker thread to perform the
     * request.
     * @throws java.lang.Throwable If this method does not succeed, it will
     * throw a Throwable.
     */
    public abstract void storeFile(String dir, boolean workThreadListener) throws Throwable;

    /**
     * Returns a text representation of the current values.
     *
     * @return A text field consisting of the current values of object.
     */
    public abstract String getUploadText();

    /**
     * Fires a property change event and notifies all property change listeners. The event's old
     * value is always null.
     *
     * @param property The name of the changed property.
     * @param newval The new value.
     */
    protected void firePropChange(String property, Object newval) {
        // PropertyChangeSupport fires nothing when the old and new values are equal and both
        // non-null, so null is passed as the old value to force an event.
        this.propSup.firePropertyChange(property, null, newval);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this.propSup.addPropertyChangeListener(pcl);
    }

    public void addPropertyChangeListener(String prop, PropertyChangeListener pcl) {
        this.propSup.addPropertyChangeListener(prop, pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        this.propSup.removePropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(String prop, PropertyChangeListener pcl) {
        this.propSup.removePropertyChangeListener(prop, pcl);
    }

    /**
     * Works on the array returned by getPropertyChangeListeners, so removing inside the loop does
     * not disturb iteration. Listeners added for a single property come back wrapped in a proxy,
     * and removing that proxy through the untyped remove may leave them registered.
     */
    public void removePropertyChangeListeners() {
        PropertyChangeListener[] pcls = this.propSup.getPropertyChangeListeners();
        for (PropertyChangeListener pcl : pcls) {
            this.propSup.removePropertyChangeListener(pcl);
        }
    }

    /**
     * Clears all three ChangeListener lists, for use when shutting down so that views stop holding
     * references into this model.
     */
    protected void removeListeners() {

        // EventListenerList stores flat pairs of (class, listener), hence the step of 2 and
        // reading the listener at c + 1. The array is a snapshot, so removing during the loop is
        // allowed.
        Object[] lls = this.loadListenerList.getListenerList();
        for (int c = 0; c < lls.length; c += 2) {
            if (lls[c] == ChangeListener.class) {
                removeLoadChangeListener((ChangeListener) lls[c + 1]);
            }
        }

        Object[] vls = this.valueListenerList.getListenerList();
        for (int c = 0; c < vls.length; c += 2) {
            if (vls[c] == ChangeListener.class) {
                removeValueChangeListener((ChangeListener) vls[c + 1]);
            }
        }

        Object[] rls = this.railListenerList.getListenerList();
        for (int c = 0; c < rls.length; c += 2) {
            if (rls[c] == ChangeListener.class) {
                removeRailChangeListener((ChangeListener) rls[c + 1]);
            }
        }
    }

    /**
     * Fires a change in the values.
     *
     * @param source The source of the event. This object will be used if null.
     */
    protected void fireValueChange(Object source) {
        // Each listener gets its own ChangeEvent. A null source falls back to this LUT, so a
        // listener that checks the source type will treat a null-source fire as a plain repaint
        // trigger.
        Object[] listeners = this.valueListenerList.getListenerList();
        for (int c = 0; c < listeners.length; c += 2) {
            if (listeners[c] == ChangeListener.class) {
                ((ChangeListener) listeners[c + 1]).stateChanged(new ChangeEvent(((source == null) ? this : source)));
            }
        }
    }

    /**
     * Adds a listener for changes in the values of the object.
     *
     * @param l The object to wait for any change events.
     */
    public void addValueChangeListener(ChangeListener l) {
        this.valueListenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a listener for change events on the values of the object.
     *
     * @param l The listener to remove.
     */
    public void removeValueChangeListener(ChangeListener l) {
        this.valueListenerList.remove(ChangeListener.class, l);
    }

    /**
     * Fires a change in the shape of the object.
     *
     * @param source the source of the event. This object will be used if null.
     */
    protected void fireRailChange(Object source) {
        // Same pair layout and null-source rule as fireValueChange.
        Object[] listeners = this.railListenerList.getListenerList();
        for (int c = 0; c < listeners.length; c += 2) {
            if (listeners[c] == ChangeListener.class) {
                ((ChangeListener) listeners[c + 1]).stateChanged(new ChangeEvent(((source == null) ? this : source)));
            }
        }
    }

    /**
     * Adds a listener for changes in the shape/form of the rails of the object.
     *
     * @param l The object to wait for any change events.
     */
    public void addRailChangeListener(ChangeListener l) {
        this.railListenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a listener for change events on the shape of rails of the object.
     *
     * @param l The listener to remove.
     */
    public void removeRailChangeListener(ChangeListener l) {
        this.railListenerList.remove(ChangeListener.class, l);
    }

    /**
     * Fires a change in the current model setting for graphs, text, etc.
     *
     * @param source the source of the event. This object will be used if null.
     */
    protected void fireLoadChange(Object source) {
        // Same pair layout and null-source rule as fireValueChange.
        Object[] listeners = this.loadListenerList.getListenerList();
        for (int c = 0; c < listeners.length; c += 2) {
            if (listeners[c] == ChangeListener.class) {
                ((ChangeListener) listeners[c + 1]).stateChanged(new ChangeEvent(((source == null) ? this : source)));
            }
        }
    }

    /**
     * Adds a listener for changes in the model setting for graphs, text, etc.
     *
     * @param l The object to wait for any change events.
     */
    public void addLoadChangeListener(ChangeListener l) {
        this.loadListenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a listener for change events on model setting for graphs, text,
     * etc.
     *
     * @param l The listener to remove.
     */
    public void removeLoadChangeListener(ChangeListener l) {
        this.loadListenerList.remove(ChangeListener.class, l);
    }
}
