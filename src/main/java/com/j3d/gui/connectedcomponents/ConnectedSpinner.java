/*
 * Keeps a JSpinner's value and a generic Model<T> equal in both directions. Connecting detaches
 * from the previous model, attaches to the new one and copies its value into the spinner's current
 * SpinnerModel. Spinner change events write back only when the spinner's value has the same
 * runtime type as the model's current value. valueUpdating is held while the model drives the
 * spinner, so the change event this raises is not echoed back.
 */
package com.j3d.gui.connectedcomponents;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Connected Spinner
 * 
 * @param <T> model type
 *
 */
public class ConnectedSpinner<T> extends JSpinner implements ModelListener{
	private Model<T>	connectedModel;
	
	public ConnectedSpinner() {
		super();
		addSelfListener();
	}
	

	public ConnectedSpinner(SpinnerModel model) {
		super(model);
		addSelfListener();
	}

	private void addSelfListener() {
		super.addChangeListener(selfListener);
	}
	public Model<T> getConnectedModel() {
		return connectedModel;
	}

	
	/**
	 * add/remove from model
	 * @param toModel
	 */
	public void setConnectedModel(Model<T> toModel) {
		if (connectedModel == toModel) return;
		removeListener();
		this.connectedModel = toModel;
		addListener();
	}

	
	
	public void removeListener() {
		if (connectedModel != null) {
			connectedModel.removeListener(this);
		}
	}

	public void addListener() {
		if (connectedModel != null) {
			connectedModel.addListener(this);
			valueChanged(connectedModel,true);
		}
	}

	
	//prevents writing back to the model while the model updates this component
	private boolean valueUpdating = false;
	@Override
	public void valueChanged(Model source, boolean updated) {
		valueUpdating = true;

		boolean wasUpdating = false;
	
		//this source
		if (source != connectedModel) {
			source.removeListener(this);
			valueUpdating = wasUpdating;
			return;
		}

		// The value goes into whichever SpinnerModel is installed, which must accept it; a
		// SpinnerNumberModel, for instance, rejects non-Number values with
		// IllegalArgumentException.
		getModel().setValue(source.getValue());

		valueUpdating = wasUpdating;
	}



	private final ChangeListener selfListener = new ChangeListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void stateChanged(ChangeEvent e) {
			if (!valueUpdating && connectedModel != null) {
				T	val = connectedModel.getValue();
				// The type is taken from the model's current value: a model holding Integer 5
				// takes a spinner value of Integer 7, but a Double 7.0 is ignored.
				Object spinnerval = getModel().getValue();
				
				//only write back values of the model's type
				if (val.getClass().isInstance(getModel().getValue())) {
					connectedModel.setValue((T) spinnerval);
				}
				
			}
		}
	};
}
