/*
 * A Float-valued model tied to a unit, converting through MetricValue. A value given or requested
 * in another unit is wrapped with its unit and read back in the target unit. When the units match,
 * no conversion is done. Storing the number and handling listeners are left to subclasses.
 */
package com.j3d.model;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.MetricValue;

public abstract class AbstractMetricModel extends AbstractModel<Float> implements MetricModel {

    private MetricUnit unit;

    public AbstractMetricModel(MetricUnit unit) {
        this.unit = unit;
    }

    @Override
    public void setValueInUnit(Float value, MetricUnit unit) {
        if (this.unit != unit) {
            // Converts only when the units differ, and the double result is narrowed to float.
            setValue((float) new MetricValue(value, unit).getValue(this.unit));
        } else {
            setValue(value);
        }
    }

    @Override
    public Float getValueInUnit(MetricUnit unit) {
        if (this.unit != unit) {
            return (float) getMetricValue().getValue(unit);
        } else {
            return getValue();
        }
    }

    @Override
    public void setMetricValue(MetricValue value) {
        setValue((float) value.getValue(this.unit));
    }

    @Override
    public MetricValue getMetricValue() {
        return new MetricValue(getValue(), unit);
    }

    /**
     * Relabels the stored number without converting it, unlike changeUnit.
     */
    @Override
    public void setUnit(MetricUnit unit) {
        this.unit = unit;
        notifyUnitListeners();
    }

    @Override
    public MetricUnit getUnit() {
        return unit;
    }

    @Override
    public void changeUnit(MetricUnit unit) {
        // Reads the value in the new unit before the field changes. Read afterwards,
        // getValueInUnit would see equal units and return the unconverted number.
        float converted = getValueInUnit(unit);
        this.unit = unit;
        setValue(converted);
        notifyUnitListeners();
    }

    @Override
    public String toString() {
        return getMetricValue().toString();
    }

    public abstract void notifyUnitListeners();

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the runtime class and the unit, not the value, and hashCode is built
        // from the unit alone to match.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractMetricModel other = (AbstractMetricModel) obj;
        if (this.unit != other.unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + (this.unit != null ? this.unit.hashCode() : 0);
        return hash;
    }


}
