/*
 * Exposes a Float base model under a metric unit. Reads and writes pass straight to the base
 * model, and each base change event is re-sent to this model's own listeners with this model as
 * the source. Its listener list is separate from the base's. Unit changes go only to listeners
 * that also implement MetricModelListener.
 */
package com.j3d.model.simple;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.model.AbstractMetricModel;
import com.j3d.model.MetricModelListener;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;

public class SimpleMetricModel extends AbstractMetricModel {

    final Model<Float> baseModel;
    final List<ModelListener> listeners;
    
    public SimpleMetricModel(Model<Float> baseModel, MetricUnit unit) {
        super(unit);
        this.baseModel = baseModel;
        listeners = new LinkedList<ModelListener>();
        
        // Subscribing here forwards the base model's change events, whichever object made the
        // change.
        this.baseModel.addListener(baseListener);
    }

    @Override
    public void setValue(Float value) {
        baseModel.setValue(value);
    }

    @Override
    public Float getValue() {
        return baseModel.getValue();
    }

    /**
     * Initialized before the constructor body runs, so it is non-null when the constructor
     * registers it.
     */
    final ModelListener baseListener = new ModelListener() {

        @Override
        public void valueChanged(Model source, boolean updated) {
            notifyListeners(updated);
        }
    };

    private void notifyListeners(boolean updated) {
        for (ModelListener listener : listeners) {
            listener.valueChanged(this, updated);
        }
    }
    
    @Override
    public void addListener(ModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListener(ModelListener l) {
        listeners.remove(l);
    }

    @Override
    public void notifyUnitListeners() {
        for (ModelListener listener : listeners) {
            // Listeners of other types are skipped for unit changes.
            if (listener instanceof MetricModelListener)
                ((MetricModelListener)listener).unitChanged(this, getUnit());
        }
    }
    
}
