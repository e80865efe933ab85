/*
 * Binds a RailControl to a model in both directions: an IntModel maps to the plain value, a
 * FloatModel to the scaled value. setConnectedModel detaches from the previous model, attaches to
 * the new one and immediately copies its value into the control through valueChanged. Edits in the
 * control arrive as "valueChange" property events and are written to whichever of the two model
 * types is connected. valueUpdating is held while the model drives the control, so the events this
 * raises skip the write-back.
 */
package com.j3d.gui.connectedcomponents;

import com.j3d.gui.components.RailControl;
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

public class ConnectedRailControl extends RailControl implements ModelListener {
    //disconnected until model is set
    private Model connectedModel;

    public ConnectedRailControl() {
        super();
        addSelfListener();
    }

    private void addSelfListener() {
        // Only the "valueChange" property is observed, so other property changes on the control
        // never touch the model.
        addPropertyChangeListener("valueChange", selfListener);
    }

    public Model getConnectedModel() {
        return connectedModel;
    }

    /**
     * add/remove and call valueChanged.
     * @param model
     */
    public void setConnectedModel(Model model) {
        // Reconnecting the same model is a no-op, so the listener is never added twice.
        if (connectedModel == model) return;
        removeListener();
        connectedModel =  model;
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
            // The initial sync runs right after registering, so the control shows the new model's
            // value without waiting for a change.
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
            // A notification from any source other than the connected model unregisters this
            // control from it and changes nothing.
            source.removeListener(this);
            valueUpdating = wasUpdating;
            return;
        }

        // Other model types are accepted as connections but leave the control untouched.
        if (source instanceof IntModel) {
            setValue(((IntModel)source).getValue());
        } else if (source instanceof FloatModel) {
            float val = ((FloatModel) source).getValue();
            setScaledValue(val);
        }
        valueUpdating = wasUpdating;
    }

    private final PropertyChangeListener selfListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (!valueUpdating) {
                // For an IntModel the plain value is written; for a FloatModel the scaled double
                // is narrowed to float.
                Model model = getConnectedModel();
                if (model instanceof IntModel) {
                    ((IntModel)model).setValue(getValue());
                } else if (model instanceof FloatModel) {
                    ((FloatModel)model).setValue((float) getScaledValue());
                }
            }
        }
    };

}
