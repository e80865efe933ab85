/*
 * Binds a MetaControl to a model in both directions: an IntModel maps to the plain value, a
 * FloatModel to the scaled value. Connecting detaches from the previous model, attaches to the new
 * one and immediately copies its value into the control. The control's "valueChange" property
 * events feed the value back to the model. valueUpdating is held while the model drives the
 * control, so those events don't echo back.
 */
package com.j3d.gui.connectedcomponents;

import com.j3d.gui.components.MetaControl;
import com.j3d.model.FloatModel;
import com.j3d.model.IntModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 
 * can be connected to an IntModel (plain value) or a FloatModel (scaled value)
 * 
 */

public class ConnectedMetaControl extends MetaControl implements ModelListener {
	// disconnected until model is set
	private Model connectedModel;

	public ConnectedMetaControl() {
		super();
		addSelfListener();
	}

	private void addSelfListener() {
		addPropertyChangeListener("valueChange", selfListener);
	}

	public Model getConnectedModel() {
		return connectedModel;
	}

	/**
	 * add/remove and call valueChanged.
	 * 
	 * @param model
	 */
	public void setConnectedModel(Model model) {
		if (connectedModel == model) return;
		removeListener();
		// Notifications from the replaced model, if any still arrive, are dropped by the source
		// check in valueChanged.
		connectedModel = model;
		addListener();
	}

	private void removeListener() {
		if (connectedModel != null) {
			connectedModel.removeListener(this);
		}
	}

	private void addListener() {
		if (connectedModel != null) {
			connectedModel.addListener(this);
			valueChanged(connectedModel, true);
		}
	}

	// prevents writing back to the model while the model updates this component
	private boolean valueUpdating = false;

	@Override
	public void valueChanged(Model source, boolean updated) {

		valueUpdating = true;

		boolean wasUpdating = false;

		// this source
		if (source != connectedModel) {
			source.removeListener(this);
			valueUpdating = wasUpdating;
			return;
		}

		// IntModel is tested before FloatModel; any other model type leaves the control unchanged.
		if (source instanceof IntModel) {
			setValue(((IntModel) source).getValue());
		}
		else if (source instanceof FloatModel) {
			float val = ((FloatModel) source).getValue();
			setScaledValue(val);
		}

		valueUpdating = wasUpdating;
	}

	private final PropertyChangeListener selfListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The getter is read at event time, so a listener fired with no model connected writes
			// nothing, since null matches neither type.
			if (!valueUpdating) {
				Model model = getConnectedModel();
				if (model instanceof IntModel) {
					((IntModel) model).setValue(getValue());
				}
				else if (model instanceof FloatModel) {
					((FloatModel) model).setValue((float) getScaledValue());
				}
			}
		}
	};

}
