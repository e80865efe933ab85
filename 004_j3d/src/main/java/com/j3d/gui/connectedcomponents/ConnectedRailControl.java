package com.j3d.gui.connectedcomponents;

import com.j3d.gui.components.RailControl;
import com.j3d.model.IntModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Rail control which is connected to a {@link IntModel} and will automatically
 * set itself according to the values in the model and will set the value
 * accordingly.
 * 
 * <p><strong>Preset Usage:</strong><br>
 * Set a model by
 * {@link #setConnectedModel(Model) setConnectedModel(Model)} and the
 * rail control will take the value of the model object.
 * The connectedModel is a {@link IntModel}, whereby the rail control itself
 * can define the value not only read.
 */
public class ConnectedRailControl extends RailControl implements ModelListener {
    /** connected model which provides the initial value */
    private Model connectedModel;
    
    /**
     * Constructor of the connected rail control. Adds a selfListener
     * to get notified if the value of the rail control was changed.
     */
    public ConnectedRailControl() {
        addSelfListener();
    }
    
    
    /**
     * Add the listener to get notified if the rail control value was changed.
     */
    private void addSelfListener() {
        // Only "valueChange" property events are forwarded to the model.
        addPropertyChangeListener("valueChange", selfListener);
    }
    
    /**
     * Getter for the connected model of this rail control.
     * @return 
     */
    public Model getConnectedModel() {
        return this.connectedModel;
    }
    
    /**
     * This method sets the connected model of this rail control and connects
     * this rail control to this model.
     * The model determines the value of the rail control.
     * Changes at this rail control influence the model.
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
            // The control takes the model value immediately after connecting.
            valueChanged(this.connectedModel);
        }
    }
    
    /**
     * Callback-method which is called if the value of the model has changed.
     * @param source 
     */
    @Override
    public void valueChanged(Model source) {
        // A notification from a model that is no longer connected makes this control unregister
        // itself from that model.
        if(source != this.connectedModel) {
            // remove, we are not connected to anything anymore.
            source.removeListener(this);
            return;
        }

        // Only an IntModel drives the control; other model types are not read.
        if(source instanceof IntModel) {
            setValue(((IntModel) source).getValue().intValue());
        }
    }
    
    /**
     * PropertyChangeListener which gets noticed if the rail control has issued
     * a value change event. The main reason is to update the connected model.
     */
    private final PropertyChangeListener selfListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if(getConnectedModel() != null) {
                // The value is written to any connected model, not only an IntModel, so one of
                // another type receives the control value without a type check.
                getConnectedModel().setValue(getValue());
            }
        }
    };
}
