/*
 * Keeps one typed value in step with a StateUpdate source under a lowercase mnemonic. setSipComm
 * registers the parameter with its type code. It subscribes for updates only while the model has
 * at least one listener, since addListener and removeListener switch the subscription on and off.
 * Source changes arrive through the Observer callback and are applied with the "updated" flag set.
 * A local setValue is applied first and then written back to the source. Listeners are told only
 * about real changes, and a guard drops nested sets made during notification.
 */
package zennotra.colamodel;

import com.j3d.model.AbstractModel;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.StateUpdate;

public abstract class CoLaModel<T>
	extends AbstractModel<T>
	implements Observer {

	/**
	 * Lowercased once in the constructor. The same string is used to register, subscribe and
	 * write, and to match the observer argument in update.
	 */
	final String mnemo;
	T value;
	final List<ModelListener> listeners;	
	/**
	 * True while listeners are being notified. Any set made from inside a listener callback in
	 * that window is ignored.
	 */
	boolean valueChanging;
	
	final boolean readOnly;
	
	/**
	 * Null means unbound. setValue then changes only the local value, and nothing is subscribed.
	 */
	StateUpdate sipComm = null;
	
	public CoLaModel(final String mnemo, final T value, final boolean readOnly) {
		this.value = value;
		this.mnemo = mnemo.toLowerCase();		
		this.readOnly = readOnly;
		listeners = new LinkedList<ModelListener>();		
	}
	
	public void setSipComm(final StateUpdate sipComm) {
		// Rebinding to the same source does nothing, so the parameter is not registered twice.
		if(this.sipComm == sipComm) return;
		
		// remove from update
		if(this.sipComm != null) {
			// The field still holds the old source here, so the unsubscribe goes to the old one.
			removeFromUpdate();
		}
		
		if(sipComm != null) {
			// parameter type codes: 0 int, 1 float, 2 string, 3 bool, 4 unknown
			final int parameterType;			
			// The code is chosen from the current value's runtime type. For example, a
			// CoLaFloatModel sends 1 and a CoLaStringModel sends 2. A null value matches no test
			// and sends 4.
			if(value instanceof Integer)
				parameterType = 0;
			else if(value instanceof Double || value instanceof Float)
				parameterType = 1;
			else if(value instanceof Boolean)
				parameterType = 3;
			else if(value instanceof String)
				parameterType = 2;
			else {
				parameterType = 4;
			}
			sipComm.addParameter(mnemo, parameterType, value);
		}
		
		// Assigned only after the old source is dropped, so addToUpdate below subscribes to the
		// new one.
		this.sipComm = sipComm;
		
		// add to update
		if(false == listeners.isEmpty()) {
			// The parameter is registered on every bind, but updates are subscribed only when
			// someone is listening.
			addToUpdate();
		}
	}
	
	private void addToUpdate() {		
		if(sipComm != null) {						
			sipComm.addObserver(this);
			sipComm.addToUpdate(mnemo);
		}
	}
	
	private void removeFromUpdate() {		
		if(sipComm != null) {
			sipComm.removeFromUpdate(mnemo);
			sipComm.deleteObserver(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(final Observable o, final Object arg) {
		// Notifications about other mnemonics, or from other Observable types, are ignored.
		if(mnemo.equals(arg) && o instanceof StateUpdate) {
			final StateUpdate su = (StateUpdate) o;
			
			// A replaced source that still notifies is detached here, on its first matching event.
			if(su != sipComm) {
				// not our current source, stop observing it
				su.deleteObserver(this);
				return;
			}

			Object val = su.getParam(mnemo);

			/* Make sure the fetched value type matches the type of the
			 * value to be set. */
			if(val instanceof Double && value instanceof Float) {
				// Lets a source that stores doubles still feed a float model. For example, 1.5 as
				// a Double becomes 1.5f.
				val = new Float(((Double)val).doubleValue());
			} else if(val instanceof Float && value instanceof Double) {
				val = new Double(((Float)val).doubleValue());
			}

			// A fetched value of any other type is dropped, and no listener is told.
			if(value.getClass().isInstance(val)) {
				// true marks the change as coming from the source, so listeners can tell it apart
				// from a local set.
				setValueInternal((T) val, true);
			}
		}
	}



	@Override
	public T getValue() {
		return value;
	}
	
	@Override
	public void setValue(final T value) {
		// On a read-only model the call changes neither the local value nor the source.
		if(readOnly == false) {
			setValueInternal(value, false);
			if(sipComm == null) return;
			// this.value is written even when the set changed nothing, so the source always gets
			// the current local value.
			sipComm.setParam(mnemo, this.value);
		}
	}
	
	private void setValueInternal(final T value, final boolean updated) {
		// Stops nested sets from listener callbacks, which would otherwise notify again and could
		// loop.
		if(valueChanging) return;
		valueChanging = true;
		
		// Listeners fire only on a real change. A null argument throws here; the guard is reset
		// in finally all the same.
		try {
			if(false == value.equals(this.value)) {
				this.value = value;
				notifyListeners(updated);
			}
		} finally {
			valueChanging = false;
		}
	}
	
	private void notifyListeners(final boolean updated) {
		for(ModelListener listener : listeners) {
			listener.valueChanged(this, updated);
		}
	}
	
	@Override
	public void addListener(final ModelListener l) {
		// Only the first listener subscribes. Later ones share that one subscription.
		final boolean first = listeners.isEmpty();		
		listeners.add(l);
		
		if(first) {
			addToUpdate();
		}
	}
	
	@Override
	public void removeListener(final ModelListener l) {
		listeners.remove(l);
		// Removing the last listener drops the subscription, but the parameter stays registered
		// with the source.
		if(listeners.isEmpty()) {
			removeFromUpdate();
		}
	}
}
