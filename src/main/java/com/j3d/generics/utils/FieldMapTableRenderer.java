package com.j3d.generics.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a {@link DualValue}: the current value, and for a changed value also the original one,
 * in a highlight colour.
 */
public class FieldMapTableRenderer extends DefaultTableCellRenderer
{
  private static final Color CHANGED = Color.BLUE;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The renderer is one component reused for every cell, so colour and tooltip are reset here
    // each time; otherwise a highlight from a changed cell would carry over to the next cells.
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setToolTipText(null);
    if (value instanceof DualValue)
    {
      DualValue dv = (DualValue) value;
      if (dv.isChanged())
      {
        // Only a changed value shows both numbers; an unchanged DualValue keeps the text set by
        // the superclass call.
        setText(dv.current + "  (" + dv.original + ")");
        setToolTipText("original: " + dv.original);
        if (!isSelected)
          setForeground(CHANGED);
      }
    }
    return this;
  }
}
