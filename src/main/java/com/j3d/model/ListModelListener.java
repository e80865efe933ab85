/*
 * A model listener that is also told, through listChanged, when a list model's contents change.
 */
package com.j3d.model;

public interface ListModelListener extends ModelListener {

    public void listChanged(ListModel model);


}
