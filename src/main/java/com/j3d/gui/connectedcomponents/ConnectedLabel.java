package com.j3d.gui.connectedcomponents;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import javax.swing.JLabel;

/**
 * can connect to every model type, and uses toString to update the label
 */

public class ConnectedLabel extends JLabel implements ModelListener{
	//disconnected until model is set
	private Model connectedModel;

	/**
	 * Shows nothing until a model is connected.
	 */
	public ConnectedLabel() {	
		super();
	}

	
	public Model getConnectedModel() {
		return connectedModel;
	}

	/**
	 * add/remove and call valueChanged.
	 * @param model
	 */
	public void setConnectedModel(Model model) {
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




	/* (non-Javadoc)
	 * @see com.j3d.model.ModelListener#valueChanged(com.j3d.model.Model, boolean)
	 */
	@Override
	public void valueChanged(Model source, boolean updated) {
		//this source
		if (source != connectedModel) {
			// A stale model detaches this label rather than changing its text.
			source.removeListener(this);
			return;
		}

		// Shows whatever toString of the model gives, so any model type can be shown.
		setText(source.toString());

	}

	

}
