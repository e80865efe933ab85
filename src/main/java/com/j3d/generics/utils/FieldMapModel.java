/*
 * Binds one named field of an AbstractFieldMap to a typed model value with its own listeners. The
 * model observes the map and on every notification re-reads the field, converting it according to
 * the runtime type of the value it holds. Writes update the value, notify listeners with
 * updated=false, and are then pushed into the map, whose own notification returns through the
 * observer. Changes that come from the map reach listeners with updated=true.
 */
package com.j3d.generics.utils;

import com.j3d.model.AbstractModel;
import com.j3d.model.ModelListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Model bound to a single named field of an {@link AbstractFieldMap}.
 * 
 * @param <M> the field map type
 * @param <T> the value type
 */
public class FieldMapModel<M extends AbstractFieldMap,T> extends AbstractModel<T>
{

  private final M       map;
  private final String  name;
  private final boolean canWrite;
  private       T       value;
  /**
   * Plain list with no synchronisation, so listeners should be added, removed and notified on one
   * thread.
   */
  final  List<ModelListener>  listeners;
  
  
  public FieldMapModel(M map, String name, boolean canWrite, T value)
  {
    this.map      = map;
    this.name     = name;
    this.canWrite = canWrite;
    this.value    = value;
    listeners     = new LinkedList<>();
    
    // update without callback
    map.addObserver(mapObserver);
    // Field initializers run before this body, so mapObserver already exists; listeners is still
    // empty, so the initial load notifies no one.
    mapObserver.update(map, name);
  }
  
  /**
   * The held value's class picks the conversion; a float field read back after a write may differ
   * slightly from what was set, and that difference reaches listeners as an update.
   */
  private final Observer mapObserver = new Observer()
  {
    @Override
    public void update(Observable o, Object arg)
    {
      if(value instanceof Float)
        setValueInternal((T)(Float)(float) map.getValue(name), true);
      else if(value instanceof Double)
        setValueInternal((T) (Double) map.getValue(name), true);
      else if(value instanceof Integer)
        setValueInternal((T) (Integer) (int) map.getValue(name), true);
      else if(value instanceof String)
        setValueInternal((T) map.getStringValue(name), true);    
      else
      {
        System.err.println(FieldMapModel.class.getName()+": cannot update");
      }
    }
  };
  
  
  /**
   * Returns only a typed zero used as a template: Integer for the integer types, Float for the
   * fixed-point types, "" for STRING, and null for any other type or an unknown name.
   */
  protected static Object getValueInternal(AbstractFieldMap map, String name)
  {
    final FieldDef field = map.getFields().get(name);
    if(null==field) return null;
    switch(field.getType())
    {
      case BYTE:
      case INT8:
      case WORD:
      case WOFFSET:
      case INT16:
      case LONG:
      case LONG2: return new Integer(0);

      case BFIX1U:
      case BFIX1S:
      case WFIX1U:
      case WFIX2U:
      case WFIX1O:
      case WFIX2O:
      case WFIX2S:
      case WFIX0_8U:
      case WFIX1_15U:
      case FACT:
      case LFIX3U:
                  return new Float(0.0f);      
                  
      case STRING: return "";
      default: 
      {
        return null;
      }
    }
  }
  
  /**
   * Uses the template to choose the model's value type; it returns null when no template exists.
   */
  public static <M extends AbstractFieldMap> FieldMapModel create(M map, String name, boolean canWrite)
  {
     Object val = getValueInternal(map, name);
     if(val instanceof Float)
      return new FieldMapModel<M,Float>(map,name,canWrite,(Float)val);
     else if(val instanceof Integer)
      return new FieldMapModel<M,Integer>(map,name,canWrite,(Integer)val);
     else if(val instanceof String)
      return new FieldMapModel<M,String>(map,name,canWrite,(String)val);
    else
      return null;
  }
  
  
  @Override
  public T getValue(){ return value;}
  @Override
  public void setValue(T value) 
  {
    // Read-only models ignore the call; an Integer is widened to double by the map setter.
    if(canWrite)
    {
      setValueInternal(value, false);
      if(value instanceof Float)
          map.setValue(name, (Float) value);
      else if(value instanceof Double)
        map.setValue(name, (Double)value);
      else if(value instanceof Integer)
        map.setValue(name, (Integer)value);
      else if(value instanceof String)
        map.setStringValue(name, (String)value);   
      else
      {
        System.err.println(FieldMapModel.class.getName()+": cannot setValut");
      }
    }
  }

  public M getMap()
  {
    return map;
  }
  
  // guards against re-entrant value changes
  boolean valueChanging;
  /**
   * A listener that sets the value while being notified is ignored by this guard.
   */
  private void setValueInternal(T value, boolean updated) 
  {
    if(valueChanging) return;
    valueChanging=true;
    // value must be non-null; equal values notify no one. The guard is reset in finally.
    try
    {
      if(!value.equals(this.value))
      {
        this.value = value;
        notifyListeners(updated);
      }
    }
    finally
    {
      valueChanging=false;
    }
  }
  
  private void notifyListeners(boolean updated)
  {
    for(ModelListener listener : listeners)
      listener.valueChanged(this,updated);
  }

  @Override
  public void addListener(ModelListener l){listeners.add(l);}
  @Override
  public void removeListener(ModelListener l){listeners.remove(l);}
  
 
}
