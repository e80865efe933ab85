/*
 * A Float model tied to a unit that can be read and written in any unit. In AbstractMetricModel,
 * setUnit only relabels the stored number, while changeUnit converts it.
 */
package com.j3d.model;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.MetricValue;

public interface MetricModel extends Model<Float> {

    public Float getValueInUnit(MetricUnit unit);

    public void setValueInUnit(Float value, MetricUnit unit);

    public MetricValue getMetricValue();

    public void setMetricValue(MetricValue value);

    public MetricUnit getUnit();

    public void setUnit(MetricUnit unit);

    public void changeUnit(MetricUnit unit);

    
}
