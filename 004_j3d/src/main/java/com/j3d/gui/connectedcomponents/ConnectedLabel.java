package com.j3d.gui.connectedcomponents;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import javax.swing.JLabel;

/**
 * Label which is connected to any {@link Model} and will be renamed with the
 * value of the model.
 * 
 * <p><strong>Preset Usage:</strong><br>
 * Set a model by
 * {@link #setConnectedModel(Model) setConnectedModel(Model)} and the
 * label will place the value of the model object into the text of the label.
 */
public class ConnectedLabel extends JLabel implements ModelListener {
    /** connected model which provides the changing value */
    private Model connectedModel;
    
    /**
     * Getter for the connected model of this label.
     * @return 
     */
    public Model getConnectedModel() {
        return this.connectedModel;
    }
    
    /**
     * This method sets the connected model of this label and connects this
     * label to this model.
     * The model determines the text of the label.
     * @param model 
     */
    public void setConnectedModel(Model model) {
        // Setting the same model again is ignored, so the listener is not registered twice.
        if(this.connectedModel == model)
            return;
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
            // The text is set immediately, so the label shows the current value without waiting
            // for a change.
            valueChanged(this.connectedModel);
        }
    }
    
    /**
     * Callback-method which is called if the value of the model has changed.
     * @param source 
     */
    @Override
    public void valueChanged(Model source) {
        // A notification from a model that is no longer connected makes this label unregister
        // itself and leaves the text unchanged.
        if(source != this.connectedModel) {
            // remove, we are not connected to anything anymore.
            source.removeListener(this);
            return;
        }
        
        // The model value must not be null, because toString is called on it.
        setText(source.getValue().toString());
    }
}
