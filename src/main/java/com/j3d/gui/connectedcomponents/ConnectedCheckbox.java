/*
 * Mirrors a BoolModel's value in a check box and writes the user's clicks back to it.
 * setConnectedModel moves the listener registration from the old model to the new one, and
 * registering immediately pushes the model's current value into the box through valueChanged.
 * Clicks reach the model through the action listener added in the constructor. The valueUpdating
 * flag guards model-driven updates from writing back. Models other than BoolModel can be connected
 * but are neither read nor written.
 */
package com.j3d.gui.connectedcomponents;

import com.j3d.model.BoolModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Check box kept in sync with a BoolModel.
 */

public class ConnectedCheckbox extends JCheckBox implements ModelListener{
	//disconnected until model is set
	private Model connectedModel;

	public ConnectedCheckbox() {	
		super();
		addSelfListener();
	}

	private void addSelfListener() {
		super.addActionListener(selfActionListener);
	}
	
	public Model getConnectedModel() {
		return connectedModel;
	}

	/**
	 * add/remove and call valueChanged.
	 * @param model
	 */
	public void setConnectedModel(Model model) {
		// Reconnecting the same model returns early, so the box is never registered twice and no
		// refresh happens.
		if (connectedModel == model) return;
		removeListener();
		connectedModel =  model;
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
	
	/* (non-Javadoc)
	 * @see com.j3d.model.ModelListener#valueChanged(com.j3d.model.Model, boolean)
	 */
	@Override
	public void valueChanged(Model source, boolean updated) {

		valueUpdating = true;

		boolean wasUpdating = false;
	
		//this source
		if (source != connectedModel) {
			// A notification from a model that is no longer the connected one unregisters this box
			// from that source and is otherwise ignored.
			source.removeListener(this);
			valueUpdating = wasUpdating;
			return;
		}

		// Any other model type leaves the selection as it is.
		if (source instanceof BoolModel) {
			setSelected(((BoolModel)source).getValue());
		}
		valueUpdating = wasUpdating;
	}

	private final ChangeListener selfListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			System.out.println("state"+e);
			if (connectedModel instanceof BoolModel && !valueUpdating) {
				BoolModel	bm = (BoolModel)connectedModel;
				bm.setValue(isSelected());
			}
		}
	};
	


	private final ActionListener selfActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("action"+e);
			// The write-back needs a BoolModel and no model-driven update in progress.
			if (connectedModel instanceof BoolModel && !valueUpdating) {
				BoolModel	bm = (BoolModel)connectedModel;
				bm.setValue(isSelected());
			}
		}
	};



}
