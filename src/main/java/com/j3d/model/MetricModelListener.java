/*
 * A model listener that is also given the source and the new unit when a metric model's unit
 * changes.
 */
package com.j3d.model;

import com.j3d.generics.utils.MetricUnit;

public interface MetricModelListener extends ModelListener {

    public void unitChanged(MetricModel source, MetricUnit newUnit);


}
