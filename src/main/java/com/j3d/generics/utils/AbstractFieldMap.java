/*
 * Keeps two equal-length byte buffers for a block of fields laid out by a FieldDefMap: a working
 * copy (current) that setters edit and a snapshot (original) of the last accepted state. Named
 * accessors look up each field's definition in the map and let FieldDef decode or encode bytes at
 * its offset, while set8/set16 write raw bytes by address. Change detection compares the two
 * buffers, and copyCurrentToOriginal makes the working copy the new snapshot. Setters call
 * setChanged and then notifyObservers, so Observable observers only hear about writes that
 * actually differed. The same state feeds printouts, a read-only Swing table and an editor.
 */
package com.j3d.generics.utils;

import com.j3d.generics.utils.logger.TextLogger;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public abstract class AbstractFieldMap 
extends Observable
{  

  /**
   * Length of the byte buffers, fixed at construction from the map's maximum size; it can be
   * larger than getUsedSize, which is the extent the change scans cover.
   */
  final public int getSize()
  {
    return original.length;
  }
  
  public int getUsedSize()
  {  
    return fieldMap.getUsedSize();
  }
  
  
  /**
   * Snapshot of the last accepted bytes; it is compared with current to detect edits and is shown
   * beside it in the table.
   */
  protected final byte[]        original;
  protected final byte[]        current;
  private   final FieldDefMap   fieldMap;
  
  /**
   * Both buffers are sized from map.getMaxSize() and start zeroed, so every field initially
   * decodes from zero bytes.
   */
  public AbstractFieldMap(FieldDefMap map)
  {
    int size = map.getMaxSize();
    current  = new byte[size];
    original = new byte[size];
    fieldMap = map;
    for(int i =0 ; i<size; i++)
    {
      current[i]  = 0;
      original[i] = 0;
    }
  }
  
  /**
   * Zeroes both buffers without calling setChanged or notifyObservers, so observers keep their
   * previous view until the next notifying write.
   */
  public void clear()
  {
    for(int i=0; i<current.length; i++)
    {
      current[i]  = 0 ;
      original[i] = 0 ;
    }
  }
   
  /**
   * The clones let this map and the blueprint be edited independently; the field layout comes from
   * map, not from the blueprint.
   */
  public AbstractFieldMap(FieldDefMap map, AbstractFieldMap blueprint)
  {
    original  = blueprint.original.clone();
    current   = blueprint.current.clone();
    
    fieldMap  = map;
  }
  
  /**
   * Returns the live working buffer, so bytes written into it bypass setChanged and observer
   * notification.
   */
  public byte[] getConfiguration()
  {
    return current;
  }
  
  public FieldDefMap getFields()
  {
    return fieldMap;
  }
  
  // ----------------------------------------
  // access via pre-defined identifiers
  
  // enums
  public double getValue(AbstractKey key)
  {
    return getValue(key.name());
  }
  
  public boolean getBit(AbstractKey key, int bit)
  {
    return getBit(key.name(), bit);
  }
 
  /**
   * Tests one bit of the field's value truncated to long; for example bit 2 of value 6 masks with
   * 4 and yields true.
   */
  public boolean getBit(String key, int bit)
  {
    return 0L != ((long) (1 << bit) & (long) getValue(key));
  }
  
  public void setBit(AbstractKey key, int bit, boolean enable)
  {
    setBit(key.name(), bit, enable);
  }

  /**
   * Read-modify-write through setValue, so observers are notified once the bit changes; setting
   * bit 3 on value 5 gives 13, clearing bit 0 of 5 gives 4.
   */
  public void setBit(String key, int bit, boolean enable)
  {
    long val = (long)getValue(key);
    if(enable)
      val |=  (long) (1 << bit);
    else
      val &= (long) ~(1 << bit);
    setValue(key, val);
  }

  // simple strings
  public double getValue(String name)
  {
    // A null or unknown name prints to stderr and yields 0, which callers cannot tell apart from a
    // real zero.
    if(null == name)
    {
      System.err.println("given value identifier is null");
      return 0;
    }
    final FieldDef info = fieldMap.get(name);
    if(null==info)
    {
      System.err.println("unknown value identifier: "+name);
      return 0;
    }
    return FieldDef.getValue(current, info);
  }
  
  public String getOptionValue(AbstractKey key, String[] options)
  {
    return getOptionValue(key.name(), options);
  }
  
  public String getOptionValue(String name, String[] options)
  {
    final FieldDef info = fieldMap.get(name);
    if (null == info)
    {
      System.err.println("unknown value identifier: " + name);
      return "";
    }
    // An index outside the options array falls back to options[0]; with options {"off","on"}, a
    // stored 7 returns "off".
    int idx = (int) FieldDef.getValue(current, info);
    if (idx >= 0 && idx < options.length)
      return options[idx];
    else 
      return options[0];
  }
  
  public String getStringValue(AbstractKey key)
  {
    return getStringValue(key.name());
  }
  
  public String getStringValue(String name)
  {
    final FieldDef info = fieldMap.get(name);
    if (null == info)
    {
      System.err.println("unknown value identifier: " + name);
      return "";
    }
    return FieldDef.getStringValue(current, info);
  }
 
  
  // offset
  public int getOffset(AbstractKey key)
  {
    return getOffset(key.name());
  }
  
  /**
   * Unknown names return -1, while getSize(String) returns 0 for them.
   */
  public int getOffset(String name)
  {
    final FieldDef info = fieldMap.get(name);
    if(null==info) return -1;
    return info.getOffset();
  }
 
  // size
  public int getSize(AbstractKey key)
  {
    return getSize(key.name());
  }
  
  public int getSize(String name)
  {
    final FieldDef info = fieldMap.get(name);
    if(null==info) return 0;
    return info.getSize();
  }
  
  public boolean isChanged(AbstractKey key)
  {
    return (isChanged(key.name()));
  }
  
  /**
   * Compares decoded values rather than bytes, and an unknown name counts as unchanged.
   */
  public boolean isChanged(String name)
  {
    final FieldDef info = fieldMap.get(name);
    if(null==info) return false;
    return FieldDef.getValue(current, info) != FieldDef.getValue(original, info);
  }
  
  public boolean isChanged16(int index)
  {
    return (((current[index] != original[index]) || (current[index+1] != original[index+1])));
  }
  
  /**
   * Only the first getUsedSize() bytes are compared, so differences beyond that extent are not
   * reported.
   */
  public boolean isChanged()
  {
    for(int i=0; i< getUsedSize(); i++)
    {
      if (current[i] != original[i])
        return true;
    }
    return false;
  }
  
  public abstract boolean isValid(byte[] configuration);
  
  public boolean isValid()
  {
    return isValid(current);
  }
  
  // ------------------------------
  // setter
  public void setChanged()
  {
    // Made public so code outside this class can raise Observable's changed flag before calling
    // notifyObservers.
    super.setChanged();
  }

  
  /**
   * A configuration rejected by isValid leaves both buffers untouched; otherwise bytes are copied
   * over the whole buffer length and differing ones flag the change.
   */
  public void setConfiguration(byte[] configuration)
  {
    if(!isValid(configuration)) 
    { 
      System.err.println("Invalid configuration in setConfiguration");
      return;
    }
    
    for (int i = 0; i < getSize(); i++)
    {
      if (current[i] != configuration[i])
      {
        current[i] = configuration[i];
        setChanged();
      }
    }
    // Makes the accepted configuration the new snapshot, so isChanged reports false afterwards.
    copyCurrentToOriginal();
    notifyObservers(); // in any case
  }
      
          
  // enums
  public void setValue(AbstractKey key, double value)
  {
    setValue(key.name(),value);
  }
  
  // strings
  public void setValue(String name, double value)
  {
    final FieldDef info = fieldMap.get(name);
    if(null==info)
    {
      System.err.println("unknown value identifier: "+name);
    }
    else
    {
      // Writes and flags only when the decoded value differs; the notifyObservers below informs
      // observers only if the changed flag is set.
      if (FieldDef.getValue(current, info) != value)
      {
        FieldDef.setValue(current, info, value);
        setChanged();
      }
    }
    notifyObservers();
  }
  
  // enums
  public void setStringValue(AbstractKey key, String value)
  {
    setStringValue(key.name(),value);
  }
  
  // strings
  public void setStringValue(String name, String value)
  {
    final FieldDef info = fieldMap.get(name);
    if(null==info)
    {
      System.err.println("unknown value identifier: "+name);
    }
    else
    {
      // The comparison ignores case, so a value that differs only in case is not written.
      if(!FieldDef.getStringValue(current, info).equalsIgnoreCase(value))
      {
        FieldDef.setStringValue(current, info, value);
        setChanged();
      }
    }
    notifyObservers();
  }
  
  // ----------------------------------------
  // logging and printing
  
  public String getStateAsMultilineString()
  {
    StringBuilder result = new StringBuilder();
    int maxlen = 0;
    // Sorted by address so lines appear in memory order.
    final SortedSet<FieldDef> fields = new TreeSet<>(FieldDef.getAddressComparator());
    fields.addAll(fieldMap.values());
    for(FieldDef field : fields)
    {
      final String key = field.getIdentifier();
      final int offset = field.getOffset();
      final String val = getStringValue(key);
      // Prints the byte offset in decimal and the word address in hex, so offset 10 gives "010,
      // 05, key, value".
      String line = String.format("%03d, %02X, %s, %s\n", offset,  offset/2, key, val);
      result.append(line);
    }
    return result.toString();
  }
 
  /**
   * Word address a covers bytes 2a and 2a+1; get16_invByteOrder passes the same two bytes in
   * swapped order.
   */
  public int get16(int u16address)
  {
    return Utils.ubyte2int(current[2 * u16address], current[2 * u16address + 1]);
  }
  
  public int get16_invByteOrder(int u16address)
  {
    return Utils.ubyte2int(current[2 * u16address + 1], current[2 * u16address]);
  }
  
  /**
   * CURRENT and ORIGINAL are separate bits, BOTH is 3, and they match the FIELDSETCURRENT and
   * FIELDSETORIGINAL masks below.
   */
  public enum FieldSetMode
  {
     AUTO(0x0)
   , CURRENT(0x1)
   , ORIGINAL(0x2)
   , BOTH(CURRENT.value() | ORIGINAL.value())
   ;
   
   FieldSetMode(int val){ value = val; }
   int value;
   
   public int value(){ return value;}
  }
  
  public static final int FIELDSETCURRENT  = 1;
  public static final int FIELDSETORIGINAL = 2;

  // CURRENT   modify only current
  // ORIGINAL  modify only original
  // AUTO      current value is overwritten only if it matches the original
  public void set16(int u16address, int value, FieldSetMode mode)
  {
    // AUTO always updates the snapshot but updates the working word only when it still equalled
    // the snapshot, so an unsaved edit survives a refresh.
    if(mode==FieldSetMode.AUTO)
    {
      final long curval = FieldDef.readWord(current,  2 * u16address);
      final long oldval = FieldDef.readWord(original, 2 * u16address);
      if(curval==oldval)
      {
        current[2 * u16address + 0] = (byte)(value >> 8);
        current[2 * u16address + 1] = (byte)(value);
      }
      original[2 * u16address + 0] = (byte)(value >> 8);
      original[2 * u16address + 1] = (byte)(value);
    }
    else
    {
      // The high byte goes first: set16(3, 0x1234, CURRENT) sets current[6] to 0x12 and current[7]
      // to 0x34.
      if (0 != (mode.value() & FIELDSETCURRENT))
      {
        current[2 * u16address + 0] = (byte)(value >> 8);
        current[2 * u16address + 1] = (byte)(value);    
      }
      if(0 != (mode.value() & FIELDSETORIGINAL))
      {
        original[2 * u16address + 0] = (byte)(value >> 8);
        original[2 * u16address + 1] = (byte)(value);
      }      
    }
  }
  
  /**
   * Byte counterpart of set16 with the same modes; neither raw setter flags the change or notifies
   * observers.
   */
  public void set8(int u8address, byte value, FieldSetMode mode)
  {
    if(mode==FieldSetMode.AUTO)
    {
      final byte curval = current[u8address];
      final byte oldval = original[u8address];
      if(curval==oldval)
      {
        current[u8address] = value;
      }
      original[u8address] = value;
    }

    else
    {
      if (0 != (mode.value() & FIELDSETCURRENT))
      {
        current[u8address] = value;
      }
      if (0 != (mode.value() & FIELDSETORIGINAL))
      {
        original[u8address] = value;
      }      
    }
  }

  
  // ----------------------------------------
  // swing
  
  public JScrollPane createTable()
  {
    JTable table = new JTable();
    String[] columnNames = {"Parameter", "Value"};
    // One row per used entry of the field map; column 1 holds DualValue pairs drawn by
    // FieldMapTableRenderer and no cell can be edited.
    DefaultTableModel model = new DefaultTableModel(columnNames, fieldMap.getUsedSize())
    {
      @Override
      public Class<?> getColumnClass(int columnIndex)
      {
        if (columnIndex > 0)
          return DualValue.class;
        else
          return String.class;
      }
     
      @Override
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    }; 
    
    updateTable(model);  
    table.setModel(model);
    table.setDefaultRenderer(DualValue.class,new FieldMapTableRenderer());
    return new JScrollPane(table);
  }
 

  public void updateTable(TableModel model)
  {
    int row = 0;
    
    // Rows are filled in the iteration order of getFields(), and each pairs the decoded current
    // and original values.
    for (Map.Entry<String, FieldDef> key : fieldMap.getFields().entrySet())
    {
      final FieldDef val = key.getValue();
      DualValue dv = new DualValue(FieldDef.getObject(current, val),  FieldDef.getObject(original, val));
      model.setValueAt(key.getKey(), row, 0);
      model.setValueAt(dv, row, 1);
      row++;
    }
   
  }
    
  // ----------------------------------------
  // GUI
    
  public AbstractFieldMapEditor createEditor()
  {
    AbstractFieldMapEditor ed = new AbstractFieldMapEditor();
    ed.setMap(this);
    return ed;
  }
  
  /**
   * Copies and notifies only if the scanned range differs, so calling it with no edits leaves
   * observers silent.
   */
  public void copyCurrentToOriginal()
  {
    if (isChanged())
    {
      Utils.copyArray(current, original);
      setChanged();
      notifyObservers();
    }
  }
  
  /**
   * Overwrites both buffers from the other map and notifies even if nothing differs.
   */
  public void copyContentFrom(AbstractFieldMap map)
  {
    Utils.copyArray(map.current, current);
    Utils.copyArray(map.original,original);
    setChanged();
    notifyObservers();
  }

  public void printConfig()
  {
    System.out.print(getStateAsMultilineString());
  }
  
  public void printConfig(PrintStream stream)
  {
    stream.print(getStateAsMultilineString());
  }
  
  public void printConfig(TextLogger logger)
  {
    logger.addText(getStateAsMultilineString());
  }

  protected void putField(FieldDef info)
  {
    fieldMap.putField(info);
  }
  
  /**
   * Scans byte pairs and queues word addresses; a difference at byte 6 or 7 adds 3.
   */
  public Queue<Integer> getChanged16()
  {
    Queue<Integer> result = new LinkedBlockingQueue<>();
    int len = getUsedSize();
    for (int i = 0; i < len; i += 2)
    {
      if (  (current[i] != original[i]) 
        ||  (current[i+1] != original[i+1]) )
          result.add(i/2);
    }
    return result;
  }

  /**
   * Returns the first field whose byte range covers the offset; a field at offset 4 with size 2
   * matches 4 and 5.
   */
  private String getFieldName(int offset)
  {
    for (Map.Entry<String, FieldDef> field : fieldMap.entrySet())
    {
      final int start = field.getValue().getOffset();
      final int end = start + field.getValue().getSize() - 1;
      if (start <= offset && end >= offset)
        return field.getKey();
    }
    return "unknown@" + offset;
  }
  
  /**
   * Checks each field against the working buffer and returns the flagged ones in address order.
   */
  public ArrayList<FieldDef> getSuspiciousFields()
  {
    ArrayList<FieldDef> suspiciousFields = new ArrayList<>();
    
    final SortedSet<FieldDef> fields = new TreeSet<>(FieldDef.getAddressComparator());
    fields.addAll(getFields().values());
    
    for(FieldDef field : fields)
    {
      if(field.isSuspicous(current))
        suspiciousFields.add(field);
    }
    return suspiciousFields;
  }
}
