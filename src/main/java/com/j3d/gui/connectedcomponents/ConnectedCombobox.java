package com.j3d.gui.connectedcomponents;

import com.j3d.model.BoolModel;
import com.j3d.model.ListModel;
import com.j3d.model.ListModelListener;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box kept in sync with a ListModel,
 * optionally enabled through a BoolModel.
 */

public class ConnectedCombobox<T,U> extends JComboBox implements ListModelListener{
	//disconnected until model is set
	private ListModel<T,U> connectedModel;
	
	//model for enabled state of combobox
	private BoolModel		enabledModel;
	
	//value for enabled state of combobox
	private boolean          componentEnabled = true;

	public ConnectedCombobox() {	
		super();
		addSelfListener();
	}

	private void addSelfListener() {
		addActionListener(selfListener);
	}
	
	public ListModel<T,U> getConnectedModel() {
		return connectedModel;
	}

	/**
	 * model controlling the enabled state of this component
	 * @return
	 */
	public BoolModel getEnabledModel() {
		return enabledModel;
	}

	/**
	 * add/remove and call valueChanged.
	 * @param model
	 */
	public void setConnectedModel(ListModel<T,U> model) {
		if (connectedModel == model) return;
		removeListener();
		connectedModel =  model;
		// The entries are loaded before listening, so the first valueChanged can select an
		// existing entry.
		updateModel();
		addListener();
	}
	
	
	/**
	 * generate new model from list model entries
	 */
	private void updateModel() {
		if (connectedModel != null) {
			// Replacing the combo model fires action events; the selection is restored afterwards
			// through valueChanged.
			setModel(new DefaultComboBoxModel<>(connectedModel.getEntries()));
		} else {
			setModel(new DefaultComboBoxModel<>());
		}

	}

	private void removeListener() {
		if (connectedModel != null) {
			connectedModel.removeListener(this);
		}
	}

	private void addListener() {
		if (connectedModel != null) {
			connectedModel.addListener(this);
			valueChanged(connectedModel,true);
		}
	}
	
	
	
	public void setEnabledModel(BoolModel enabledModel) {
		if (this.enabledModel == enabledModel) return;
		
		removeEnabledListener();
		this.enabledModel = enabledModel;
		addEnabledListener();

		updateEnabled();
	}
	
	private void removeEnabledListener() {
		if (enabledModel != null) {
			enabledModel.removeListener(enabledListener);
		}
	}
	
	
	private void addEnabledListener() {
		if (enabledModel != null) {
			enabledModel.addListener(enabledListener);
		}
	}
	
	
	
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the requested state is stored; the effective state is recomputed against the
		// enabled model.
		if (enabled == componentEnabled) return;
		componentEnabled = enabled;
		updateEnabled();
	}


	/**
	 * enabled if componentEnabled is true and no model exist or componentEnabled is true and the enablemodel is true
	 */
	private void updateEnabled() {
		if (enabledModel == null) {
			super.setEnabled(componentEnabled);
		} else {
			// Enabled only when both the component's own flag and the enabled model allow it.
			super.setEnabled(componentEnabled && enabledModel.getValue());
		}
	}



	private final ModelListener	enabledListener = new ModelListener() {
		
		@Override
		public void valueChanged(Model source, boolean updated) {
			updateEnabled();
		}
	};


	/* (non-Javadoc)
	 * @see com.j3d.model.ModelListener#valueChanged(com.j3d.model.Model, boolean)
	 */
	@SuppressWarnings("unchecked")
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
			// valueUpdating is raised here, so the action event from this selection is not sent
			// back to the model.
			setSelectedItem(src.getEntry());
		}

		valueUpdating = wasUpdating;
	}
	
	@Override
	public void listChanged(ListModel source) {
		
		//this source
		if (source != connectedModel) {
			// After detaching a foreign model this still rebuilds from connectedModel and calls
			// valueChanged with the foreign source, which returns early.
			source.removeListener(this);
		}
		
		//make a new model from the new list
		updateModel();
		
		//update value as this may be wrong now
		valueChanged(source, true);
		
	};

	
	private void setValue(T value) {
		if (connectedModel != null) {
			setSelectedItem(connectedModel.getListValueByKey(value));
		}
	}
	
	
	private T getValue() {
		if (connectedModel == null) return null;
		// The selection index is mapped back to a model value, so the combo entries must keep the
		// model's entry order.
		return connectedModel.getValueByIdx(getSelectedIndex());
	}


	//prevents writing back to the model while the model updates this component
	private boolean valueUpdating = false;
	private final ActionListener selfListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!valueUpdating && connectedModel != null) {
				getConnectedModel().setValue(getValue());
			}
		}
	};
}
