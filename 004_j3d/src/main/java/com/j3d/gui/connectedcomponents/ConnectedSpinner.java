package com.j3d.gui.connectedcomponents;

import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Spinner which is connected to any {@link Model} and will automatically
 * set itself according to the values in the model and will set the value
 * accordingly.
 * 
 * <p><strong>Preset Usage:</strong><br>
 * Set a model by
 * {@link #setConnectedModel(Model) setConnectedModel(Model)} and the
 * spinner will place the value of the model object into its internal model.
 * The spinner itself can define the value not only read, if the spinner
 * is enabled.
 */
public class ConnectedSpinner<T> extends JSpinner implements ModelListener {
    /** connected model which provides the initial value */
    private Model<T> connectedModel;
    
    /**
     * Constructor of the connected spinner. Add an undocumented selfListener
     * to get notified if the spinners spinning-buttons where used to redefine
     * the internal model.
     * @see SpinnerModel
     */
    public ConnectedSpinner() {
        // The self listener is added in both constructors, so spinner changes reach the connected
        // model whatever spinner model is used.
        super();
        addSelfListener();
    }
    
    /**
     * Constructor of the connected spinner using the given spinner model.
     * @param model 
     */
    public ConnectedSpinner(SpinnerModel model) {
        super(model);
        addSelfListener();
    }
    
    /**
     * Add the listener to get notified if the spinner-model was changed.
     */
    private void addSelfListener() {
        super.addChangeListener(this.selfListener);
    }
    
    /**
     * Getter for the connected model of this spinner.
     * @return 
     */
    public Model<T> getConnectedModel() {
        return this.connectedModel;
    }
    
    /**
     * This method sets the connected model of this spinner and connects this
     * spinner to this model.
     * The model determines the value of the spinner.
     * Changes at this spinner influence the model.
     * @param model 
     */
    public void setConnectedModel(Model<T> model) {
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
            valueChanged(this.connectedModel);
        }
    }
    
    /**
     * Callback-method which is called if the value of the model has changed.
     * @param source 
     */
    @Override
    public void valueChanged(Model source) {
        if(source != this.connectedModel) {
            // remove, we are not connected to anything anymore.
            source.removeListener(this);
            return;
        }
        // The value is passed straight to the spinner model, so it must be a value that this
        // SpinnerModel accepts.
        getModel().setValue(source.getValue());
    }
    
    /**
     * ChangeListener which gets noticed if the spinner model has issued
     * a change-event. This will be done, if the "nextValue"-Method is used or
     * "previousValue"-method, if the spinner value is set e.g. by 
     * {@link #setValue(Object) setValue}. The main reason is to update the 
     * connected model.
     */
    private final ChangeListener selfListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // With no connected model, spinner changes are not forwarded anywhere.
            if(getConnectedModel() == null) {
                return;
            }
            // proof if type is right
            T val = getConnectedModel().getValue();
            Object spinnerval = getModel().getValue();
            // only pass the spinner value on if it has the type of the model value
            if(val != null && val.getClass().isInstance(getModel().getValue())) {
                getConnectedModel().setValue((T) spinnerval);
            }
            
        }
    };
}
