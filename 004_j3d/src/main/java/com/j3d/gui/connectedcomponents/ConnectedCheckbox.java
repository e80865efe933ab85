package com.j3d.gui.connectedcomponents;

import com.j3d.model.BoolModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Checkbox which is connected to a {@link BoolModel} and will automatically
 * set itself according to the values in the model and will set the value
 * accordingly.
 * 
 * <p><strong>Preset Usage:</strong><br>
 * Set a model by
 * {@link #setConnectedModel(Model) setConnectedModel(Model)} and the
 * Checkbox will get selected or taken the same value.
 * The connectedModel is a {@link BoolModel}, whereby the checkbox itself can
 * define the value not only read.
 */
public class ConnectedCheckbox extends JCheckBox implements ModelListener {
    /** connected model which provides the boolean value */
    private Model connectedModel;
    
    /**
     * Connected CheckBox Constructor. Makes a new checkbox and registers a listener
     * to gets noticed if the checkbox is un/selected.
     */
    public ConnectedCheckbox() {
        // The self listener is registered once at construction, so user clicks are written to the
        // model as soon as a model is set.
        addSelfListener();
    }
    
    /**
     * Add the listener to get informed about changes at the checkbox.
     */
    private void addSelfListener() {
        super.addChangeListener(this.selfListener);
    }
    
    /**
     * Getter for the connected model of this checkbox.
     * @return 
     */
    public Model getConnectedModel() {
        return this.connectedModel;
    }
    
    /**
     * This method sets the connected model of this checkbox and connects this
     * checkbox to this model.
     * The model determines if the checkbox is selected.
     * Changes at this checkbox influence the model.
     * @param model 
     */
    public void setConnectedModel(Model model) {
        // Setting the same model again is ignored, so the listener is not registered twice.
        if(this.connectedModel == model)
            return;
        // The old model's listener is removed before the field is replaced; the order matters
        // because removeListener uses the field.
        removeListener();
        this.connectedModel = model;
        addListener();
    }
    
    /**
     * Removes the listener from the connected model.
     * Is done automatically, when setting a new model.
     */
    public void removeListener() {
        if(null != this.connectedModel) {
            this.connectedModel.removeListener(this);
        }
    }
    
    /**
     * Add the listener to the connected model.
     */
    public void addListener() {
        if(null != this.connectedModel) {
            this.connectedModel.addListener(this);
            // The checkbox is synchronised immediately, so it shows the model value before the
            // first change notification.
            valueChanged(this.connectedModel);
        }
    }
    
    /**
     * Callback-method which is called if the value of the model has changed.
     * @param source 
     */
    @Override
    public void valueChanged(Model source) {
        // A notification from a model that is no longer connected makes this checkbox unregister
        // itself from that model and change nothing.
        if(source != this.connectedModel) {
            // remove, we are not connected to anything anymore.
            source.removeListener(this);
            return;
        }

        if(source instanceof BoolModel) {
            // Calling setSelected can trigger selfListener, which writes the same value back to
            // the model.
            setSelected(((BoolModel) source).getValue());
        }
    }
    
    /**
     * Listener which gets noticed if the checkbox is un/selected. The connected
     * model of this checkbox will be updated and will determine them selected
     * state of the checkbox.
     */
    private final ChangeListener selfListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Models that are not a BoolModel are shown as read-only: clicks do not update them.
            if(connectedModel instanceof BoolModel) {
                BoolModel bm = (BoolModel) connectedModel;
                bm.setValue(isSelected());
            }
        }
    };
}
