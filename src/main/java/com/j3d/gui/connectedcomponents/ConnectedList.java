package com.j3d.gui.connectedcomponents;

import com.j3d.model.ListModel;
import com.j3d.model.ListModelListener;
import com.j3d.model.Model;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * entry model for list with single selection, multiple selection is not supported!
 */

public class ConnectedList<T,U> extends JList implements ListModelListener{
	//disconnected until model is set
	private ListModel<T,U> connectedModel;

	public ConnectedList() {	
		super();
		// Starts with an empty list model so getSelectedIndex works before a model is connected.
		updateModel();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addSelfListener();
	}

	private void addSelfListener() {
		addListSelectionListener(selfListener);
	}
	
	public ListModel<T,U> getConnectedModel() {
		return connectedModel;
	}


	/**
	 * add/remove and call valueChanged.
	 * @param model
	 */
	public void setConnectedModel(ListModel<T,U> model) {
		if (connectedModel == model) return;
		removeListener();
		connectedModel =  model;
		updateModel();
		addListener();
	}
	
	
	/**
	 * generate new model from list model entries
	 */
	private void updateModel() {
		boolean wasUpdating = valueUpdating;
		valueUpdating = true;
		if (connectedModel != null) {
			setModel(new DefaultComboBoxModel(connectedModel.getEntries()));
		} else {
			setModel(new DefaultComboBoxModel());
		}
		valueUpdating = wasUpdating;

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

		valueUpdating = true;

		boolean wasUpdating = false;
	
		//this source
		if (source != connectedModel) {
			source.removeListener(this);
			valueUpdating = wasUpdating;
			return;
		}

		if (source instanceof ListModel) {
			@SuppressWarnings("rawtypes")
			ListModel src = (ListModel)source;
			// Also scrolls the selected entry into view.
			setSelectedValue(src.getEntry(),true);
		}

		valueUpdating = wasUpdating;
	}
	
	@Override
	public void listChanged(ListModel source) {
		
		//this source
		if (source != connectedModel) {
			source.removeListener(this);
		}
		
		//make a new model from the new list
		updateModel();
		
		//update value as this may be wrong now
		valueChanged(source, true);
		
	};

	
	private T getValue() {
		if (connectedModel == null) return null;
		// An index of -1, meaning nothing selected, is passed through to the model unchanged.
		return connectedModel.getValueByIdx(getSelectedIndex());
	}


	//prevents writing back to the model while the model updates this component
	private boolean valueUpdating = false;
	private final ListSelectionListener selfListener = new ListSelectionListener() {


		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Selection events raised while the model updates this list are ignored so nothing
			// loops back.
			if (!valueUpdating && connectedModel != null) {
				getConnectedModel().setValue(getValue());
			}
		}
	};
}
