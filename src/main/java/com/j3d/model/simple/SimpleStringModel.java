/*
 * Holds a String; setting an equal string notifies no listeners.
 */
package com.j3d.model.simple;

import com.j3d.model.StringModel;

public class SimpleStringModel extends SimpleModel<String> implements StringModel<String> {
    
    public SimpleStringModel(String value) {
        super(value);
    }
}
