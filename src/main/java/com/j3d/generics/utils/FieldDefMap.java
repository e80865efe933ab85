package com.j3d.generics.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The field layout of a page: field definitions by identifier, in the order they were put.
 * <p>
 * Lookups also accept an {@link AbstractKey}, which stands for its name, so
 * {@code get(Fields.VERSION)} finds the field put as "VERSION".
 */
public abstract class FieldDefMap extends LinkedHashMap<String, FieldDef>
{
  /**
   * This stays 0 until updateUsedSize runs, because putField does not update it.
   */
  private int usedSize;

  /**
   * @return the size in bytes of the page image this layout belongs to
   */
  public abstract int getMaxSize();

  /**
   * @return the number of bytes up to the end of the last field, as of the last
   *         {@link #updateUsedSize()}
   */
  public int getUsedSize()
  {
    return usedSize;
  }

  /**
   * Recomputes the used size from the fields; call it after the last {@link #putField}.
   */
  public void updateUsedSize()
  {
    int max = 0;
    for (FieldDef field : values())
      max = Math.max(max, field.getOffset() + field.getSize());
    usedSize = max;
  }

  public void putField(FieldDef field)
  {
    // A repeated identifier replaces the earlier field but keeps that field's original position in
    // the order.
    put(field.getIdentifier(), field);
  }

  public Map<String, FieldDef> getFields()
  {
    return this;
  }

  @Override
  public FieldDef get(Object key)
  {
    // Any other key, such as a String, is looked up as it is.
    return super.get(key instanceof AbstractKey ? ((AbstractKey) key).name() : key);
  }
}
