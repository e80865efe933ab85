package tsx.gui.components;

import com.j3d.gui.components.RailControl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A class that integrates a Rail Direction authority. It hooks to
 * a rail control itself, and can set off an event on direction
 * change. 
 * 
 * It also handles the GUI option naturally.
 *
 */

public class RailDirectionWatcher {

	public static final String PROPERTY_DIRECTION = "direction";

	/** The colors */
	private static final Color COLOR_FORWARD = new Color (0xcccc00);
	private static final Color COLOR_BACKWARD = new Color (0x0099ff);
	private static final Color COLOR_UNDEFINED = new Color (0x808080);
	
	/** The rail this is hooked to */
	private RailDirection dir;
	private RailControl ctl;
	
	public RailDirectionWatcher(RailDirection dir, RailControl ctl) {
		super();
		this.dir = dir;
		this.ctl = ctl;
		// The listener is added here and never removed, so the control keeps this watcher alive.
		ctl.addPropertyChangeListener(pcl);
		reset();
	}
	
	/** Trigger reset */
	public void reset() {
		int old = dir.getDirection();
		dir.resetDirection(ctl.getValue());
		// PropertyChangeSupport fires nothing when old and new are equal, so listeners hear only
		// real changes.
		pcs.firePropertyChange(PROPERTY_DIRECTION, old, RailDirection.DIRECTION_UNDEFINED);
		ctl.setColor(getDirectionColor(dir));
	}
	
	private PropertyChangeListener pcl = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// The control's value property name is matched ignoring case.
			if ("valueChange".equalsIgnoreCase(evt.getPropertyName())) {
				int old = dir.getDirection();
				// Both values are cast to Integer and unboxed, so a null or non-Integer old or new
				// value throws here.
				dir.checkDirection((Integer)evt.getOldValue(), (Integer)evt.getNewValue());
				pcs.firePropertyChange(PROPERTY_DIRECTION, old, dir.getDirection());
				// The rail colour is updated on every value event, so it follows the direction at
				// once.
				ctl.setColor(getDirectionColor(dir));
			}
		}
	};

    /** Property change support */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private Color getDirectionColor(RailDirection dir) {
    	switch (dir.getDirection()) {
    	case RailDirection.DIRECTION_FORWARD: return COLOR_FORWARD;
    	case RailDirection.DIRECTION_BACKWARD: return COLOR_BACKWARD;
    	default: return COLOR_UNDEFINED;
    	}
    }

}
