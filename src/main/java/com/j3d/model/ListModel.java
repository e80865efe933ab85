/*
 * A model whose value is a key taken from an indexed list, where each key is paired with a list
 * value. Lookups go by key or by index, and getSize gives the entry count.
 */
package com.j3d.model;

public interface ListModel<T, U> extends Model<T> {

    public T[] getValues();

    public U[] getListValues();
    
    public ListEntry<T, U>[] getEntries();
    
    public U getListValue();
    
    public ListEntry<T, U> getEntry();

    public U getListValueByKey(T key);

    public U getListValueByIdx(int idx);

    public T getValueByIdx(int idx);

    int getSize();


}
