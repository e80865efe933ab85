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

/**
 * Holds a current and an original copy of one configuration memory, so edits can be tracked
 * against the last loaded or committed state; observers are notified of changes.
 */
public abstract class AbstractFieldMap extends Observable
{

	/**
	 * Selects which copy set8 and set16 write; the values are bit flags, so BOTH is CURRENT and
	 * ORIGINAL combined.
	 */
	public enum FieldSetMode
	{
		/** Automatically detect mode */
		AUTO(0),
		/**  set field in current configuration */
		CURRENT(1),
		/**  set field in original configuration */
		ORIGINAL(2),
		/**  set field in both configurations */
		BOTH(1|2);

		/** Identifier value */
		int value;
		/** Constructor */
		FieldSetMode ( int val )
		{ 
			this.value = val;
		}
		/** Get identifier value */
		public int value()
		{
			return value;
		}
	}

	/** (abstract) value mask for the {@link #set16(int, int, FieldSetMode)} method, set to change the current content */
	public final static int FIELDSETCURRENT = 1;
	/** (abstract) value mask for the {@link #set16(int, int, FieldSetMode)} method, set to change the original content */
	public final static int FIELDSETORIGINAL = 2;

	/** Original and current content of the configuration memory. */
	protected final byte[] original, current;


	/** Access to the field-description. Default direct access */
	private final FieldDefMap fieldMap;

	//-----  C O N S T R U C T O R  -----

	public AbstractFieldMap ( FieldDefMap map )
	{ 
		// Both buffers span the largest size the field definitions allow, so every defined field
		// fits.
		int size = map.getMaxSize();
		current = new byte [ size ];
		original = new byte [ size ];
		this.fieldMap = map;

		// Java already zeroes new arrays; this loop only makes the start state explicit.
		for ( int i = 0; i < size; i++ )
		{ current[i] = 0; original[i] = 0; }
	}

	/**
	 * Copies the blueprint's content, not its field map, so the new map may describe the same
	 * bytes with other field definitions.
	 */
	public AbstractFieldMap ( FieldDefMap map, AbstractFieldMap blueprint )
	{
		this.original = blueprint.original.clone();
		this.current = blueprint.current.clone();
		this.fieldMap = map;
	}

	//-----  C O N F I G A C C E S S  -----

	/** Get map with the configuration content mapped with local fieldnames.
	 * <p> WARNINGS:<br>
	 * The byte-array is the returned reference (not a copy) is identical to the byte-content
	 * used for the configuration memory. So do not alter the given reference or its content. 
	 * Use the set/modify methods.</p>
	 */
	public byte[] getConfiguration()
	{ return current; }

	//-----------------------------------------------------------------------

	/** Get the field-descriptions for this map. */
	public FieldDefMap getFields()
	{ return fieldMap; }

	/** Get the size (maximum possible size) of the configuration in bytes. */
	public final int getSize()
	{ return original.length; }

	/** Get the size of the field-definitions */
	public int getUsedSize()
	{ return fieldMap.getUsedSize(); }

	/** Get value/state of the given key/identifier. 
	 * @param key key/identifier of the value to get
	 * @see #getValue(java.lang.String)
	 */
	public double getValue(AbstractKey key)
	{ return getValue(key.name()); }

	/** Get bit-value of a value/state of the given key/identifier. 
	 * <p> Note: the index is relative to the start of the value, not 
	 * its configuration offset</p>
	 * @param key key/identifier of the value to get
	 * @param bit bit index relative to the start of the value
	 * @see #getValue(java.lang.String)
	 */
	public boolean getBit(AbstractKey key, int bit)
	{ return getBit(key.name(),bit); }

	/** Get the bit-value of a value/state of the given string-identifier. 
	 * <p> Note: the index is relative to the start of the value, not 
	 * its configuration offset</p>
	 * @param identifier identifier of the value to get
	 * @param bit bit index relative to the start of the value
	 * @see #getValue(java.lang.String)
	 */
	public boolean getBit(String identifier, int bit)
	{
		// The shift is done on an int, so bits 31 and up do not reach the upper half of the long
		// mask.
		long mask = 0x01 << bit;
		// The value is read as a double and truncated, so fractional field values lose their
		// fraction before the test.
		long bits = (long)getValue(identifier);
		return 0 != (mask & bits);
	}

	/** set a bit in the given value. */
	public void setBit(AbstractKey key, int bit, boolean enable)
	{ setBit(key.name(),bit,enable); }

	/** set a bit in the given value. */
	public void setBit(String key, int bit, boolean enable)
	{
		// Read, modify, write: the whole field is written back through setValue, which also
		// notifies observers.
		long value = (long)getValue(key);
		if (enable) value |= 0x01<<bit; else value &= ~(0x01<<bit);
		setValue(key, value);
	}

	//-----------------------------------------------------------------------

	/** Get value/state of the given string-identifier. */
	public double getValue(String identifier)
	{
		// Unknown or null identifiers read as 0 rather than throwing, so callers cannot tell a
		// missing field from a zero value.
		if ( identifier == null ) 
		{ System.err.println("given value identifier is null"); return 0; }

		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) 
		{ System.err.println("unknown value identifier: " + identifier); return 0; }

		return FieldDef.getValue(current, info);
	}

	/** Get value/state for a given key and return according option-string. */
	public String getOptionValue(AbstractKey key, String[] options)
	{ return getOptionValue(key.name(), options); }

	/** Get value/state for a given key and return according option-string. */
	public String getOptionValue(String identifier, String[] options)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) 
		{ System.err.println("unknown value identifier: " + identifier); return ""; }

		int idx = (int)FieldDef.getValue(current, info);
		// An index outside the option list falls back to the first option; an empty options array
		// throws here.
		if ( idx<0 || idx>=options.length ) return options[0];
		return options[idx];
	}

	/** Get value/state of the given key/identifier. 
	 * @param key key/identifier of the value to get
	 * @see #getStringValue(java.lang.String)
	 */
	public String getStringValue(AbstractKey key)
	{ return getStringValue(key.name()); }

	/** Get the value/state of a given value as string. */
	public String getStringValue(String identifier)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) 
		{ System.err.println("unknown value identifier: " + identifier); return ""; }

		return FieldDef.getStringValue(current, info);
	}

	//-----  F I E L D I N F O R M A T I O N  -----

	/** Get the offset for the field with the given key.
	 * @param key key/identifier of the value to get
	 * @see #getOffset(java.lang.String)
	 */
	public int getOffset(AbstractKey key)
	{ return getOffset(key.name()); }

	/** Get the offset for the field with the given identifier. */
	public int getOffset(String identifier)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		// -1 marks an unknown identifier.
		if ( info == null ) return -1;
		return info.getOffset();
	}

	/** Get the size for the field with the given key.
	 * @param key key/identifier of the value to get
	 * @see #getSize(java.lang.String)
	 */
	public int getSize(AbstractKey key)
	{ return getSize(key.name()); }

	/** Get the size for the field with the given identifier. */
	public int getSize(String identifier)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		// 0 marks an unknown identifier.
		if ( info == null ) return 0;
		return info.getSize();
	}

	/** Check if the current content for the given value is different from the original content. 
	 * @param key key/identifier of the value to get
	 * @see #isChanged(java.lang.String)
	 */
	public boolean isChanged(AbstractKey key)
	{ return isChanged(key.name()); }

	/** Check, if the current content for the given value is different from the original content. */
	public boolean isChanged(String identifier)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) return false;
		// Compares the decoded values, so byte changes that decode to the same value count as
		// unchanged.
		return FieldDef.getValue(current, info) != FieldDef.getValue(original, info);
	}

	//-----------------------------------------------------------------------

	/** Check if the current content for the given byte is different from the original content. */
	public boolean isChanged16 ( int index ) 
	{ return current[index] != original[index] || current[index+1] != original[index+1]; }

	/** Check if anything in the current content was modified */
	public boolean isChanged()
	{
		// Only the used part of the buffers is compared; bytes beyond the defined fields are
		// ignored.
		for ( int i = 0; i < getUsedSize(); i++ )
			if ( current[i] != original[i] ) return true;
		return false;
	}

	/** Check for configuration validity. */
	public abstract boolean isValid(byte[] configuration);
	public boolean isValid()
	{ return isValid(current); }

	/** Indicate to observers that there was a change */
	@Override
	public void setChanged()
	{ super.setChanged(); }

	/** Set configuration for the map.
	 * @param configuration configuration to copy to this map. Invalid configurations
	 * are rejected; afterwards the copied content also becomes the original content.
	 */
	public void setConfiguration(byte[] configuration)
	{
		// Rejected configurations leave both buffers untouched and notify nobody.
		if ( !isValid(configuration)) 
		{ System.err.println("Invalid configuration in setConfiguration"); return; }

		// Copies getSize() bytes, so the given array must be at least that long.
		for ( int i = 0; i < getSize(); i++ )
			if ( current[i] != configuration[i] )
			{ current[i] = configuration[i]; setChanged(); }

		// The loaded content becomes the new baseline, so isChanged() is false afterwards.
		copyCurrentToOriginal();
		notifyObservers();
	}

	//-----  S T A T E A C C E S S  -----

	/** Set value/state for the given key/identifier. 
	 * <p> Note: the value will be aligned for the field and also changed if the
	 * value is configurable but invalid.</p>
	 * @param key key/identifier of the value to get
	 * @see #setValue(java.lang.String, double)
	 */
	public void setValue(AbstractKey key, double value)
	{ setValue(key.name(), value); }

	/** Set value/state of the given string-identifier to the current content. 
	 * <p> Note: the value will be aligned for the field and also changed if the
	 * value is configurable but invalid.</p>
	 */
	public void setValue(String identifier, double value)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) 
		{ System.err.println("unknown value identifier: " + identifier); }
		else
		{
			// Writes and marks a change only when the decoded value differs, so repeated sets do
			// not flag changes; observers are still notified every time.
			if ( FieldDef.getValue(current, info) != value )
			{ FieldDef.setValue(current, info, value); setChanged(); }
		}
		notifyObservers();
	}

	/** Set the value/state of a given value according to given string. 
	 * <p> Note: the value will be aligned for the field and also changed if the
	 * value is configurable but invalid.</p>
	 */
	public void setStringValue(AbstractKey key, String value)
	{ setStringValue(key.name(), value); }

	/** Set the value/state of a given value according to given string. 
	 * <p> Note: the value will be aligned for the field and also changed if the
	 * value is configurable but invalid.</p>
	 */
	public void setStringValue(String identifier, String value)
	{
		FieldDef info = (FieldDef)fieldMap.get(identifier);
		if ( info == null ) 
		{ System.err.println("unknown value identifier: " + identifier); }
		else
		{
			// Text comparison ignores case, so a value differing only in case is not written.
			if ( !FieldDef.getStringValue(current, info).equalsIgnoreCase(value) )
			{ FieldDef.setStringValue(current, info, value); setChanged(); }
		}
		notifyObservers();
	}

	/** Get the configuration state as a multi-line human readable string. */
	public String getStateAsMultilineString()
	{
		StringBuilder result = new StringBuilder();
		int maxlen = 0;

		/** Get the fields and sort them */ 
		SortedSet<FieldDef> fields = new TreeSet<FieldDef>( FieldDef.getAddressComparator() );
		fields.addAll( fieldMap.values() );


		for ( FieldDef field : fields )
		{
			String key = field.getIdentifier();
			int offset = field.getOffset();
			String val = getStringValue( key );

			// Columns are byte offset in decimal, word address in hex (offset/2), identifier and
			// value; for example offset 10 gives "010, 05, ...".
			String line = String.format("%03d, %02X, %s, %s\n", offset, offset/2, key, val);
			result.append( line );
		}
		return result.toString();
	}

	//-----  C O N F I G U R A T I O N  -----

	/** Get 16bit value from given configuration location. */
	public int get16(int u16address)
	{ return Utils.ubyte2int( current[2*u16address], current[2*u16address+1]); }

	/** Get 16bit/inverse-byte-order value from given configuration location. */
	public int get16_invByteOrder(int u16address)
	{ return Utils.ubyte2int( current[2*u16address+1], current[2*u16address]); }

	/** Set a 16bit value in the given configuration and update tracker.
	 * @param u16address address offset in units of 16bit words.
	 * @param value value to set in the memory
	 * @param mode how the field is handled, @see FieldDef
	 */
	public void set16 ( int u16address, int value, FieldSetMode mode )
	{
		// AUTO updates the original always but the current copy only when it was unmodified, so
		// pending user edits survive a new baseline value.
		if ( mode == FieldSetMode.AUTO )
		{
			long curval = FieldDef.readWord(current, 2*u16address);
			long oldval = FieldDef.readWord(original, 2*u16address);
			if ( curval == oldval )
			{
				current[2*u16address+0] = (byte)(value>>8);
				current[2*u16address+1] = (byte)value;
			}	
			original[2*u16address+0] = (byte)(value>>8);
			original[2*u16address+1] = (byte)value;
		}
		else
		{
			if ( (0 != (mode.value() & FieldSetMode.CURRENT.value())) )
			{
				current[2*u16address+0] = (byte)(value>>8);
				current[2*u16address+1] = (byte)value;
			}
			if ( (0 != (mode.value() & FieldSetMode.ORIGINAL.value())) )
			{
				original[2*u16address+0] = (byte)(value>>8);
				original[2*u16address+1] = (byte)value;
			}
		}
	}

	/** Set an 8bit value in the given configuration and update tracker.
	 * @param u8address address offset in units of 8bit words.
	 * @param value value to set in the memory
	 * @param mode how the field is handled, @see FieldDef
	 */
	public void set8 ( int u8address, byte value, FieldSetMode mode )
	{
		// Same AUTO rule as set16, applied to a single byte.
		if ( mode == FieldSetMode.AUTO )
		{
			byte curval = current[u8address];
			byte oldval = original[u8address];
			if ( curval == oldval )
				current[u8address] = value;
			original[u8address] = value;
		}
		else
		{
			if ( (0 != (mode.value() & FieldSetMode.CURRENT.value())) )
				current[u8address] = value;

			if ( (0 != (mode.value() & FieldSetMode.ORIGINAL.value())) )
				original[u8address] = value;
		}
	}

	//-----  T A B L E  V I E W  -----

	/** Build table to view fieldmap content. */
	public JScrollPane createTable()
	{
		JTable table = new JTable();
		String[] columnNames = {"Parameter","Value"};
		// The row count equals the number of used bytes, which can differ from the field count;
		// rows beyond the fields stay empty.
		DefaultTableModel model = new DefaultTableModel(columnNames, fieldMap.getUsedSize())
		{
			@Override
			public Class<?> getColumnClass ( int columnIndex )
			{
				// The value column holds DualValue objects so the renderer can show current and
				// original together.
				if ( columnIndex > 0 ) return DualValue.class;
				return String.class;
			}
			@Override
			public boolean isCellEditable ( int row, int column )
			{ return false; }
		};
		updateTable(model);
		table.setModel(model);
		table.setDefaultRenderer(DualValue.class, new FieldMapTableRenderer());
		return new JScrollPane(table);
	}

	public void updateTable ( TableModel model )
	{
		int row = 0;
		// Rows follow the iteration order of the field map, starting at row 0.
		for ( Map.Entry<String,FieldDef> key : fieldMap.getFields().entrySet() )
		{
			FieldDef val = key.getValue();
			DualValue dv = new DualValue(FieldDef.getObject(current, val), FieldDef.getObject(original, val));
			model.setValueAt(key.getKey(), row, 0);
			model.setValueAt(dv, row, 1);
			row++;				
		}
	}

	//-----  E D I T O R  -----

	/** Build an editor-panel for this map. */
	public AbstractFieldMapEditor createEditor()
	{
		AbstractFieldMapEditor ed = new AbstractFieldMapEditor();
		ed.setMap(this);
		return ed;
	}

	//------  T O O L S  ------

	public void copyCurrentToOriginal()
	{
		// Copies and notifies only when a byte in the used area differs, so nothing fires for an
		// unchanged map.
		if ( isChanged() ) { Utils.copyArray(current, original); setChanged(); notifyObservers(); }
	}

	public void copyContentFrom ( AbstractFieldMap map )
	{
		// Both copies are taken from the other map; observers are notified even if nothing
		// differed.
		Utils.copyArray(map.current, current);
		Utils.copyArray(map.original, original);
		setChanged(); notifyObservers();
	}
	
	//------  C O N S O L E   O U T P U T
	
	public void printConfig()
	{
		System.out.print(getStateAsMultilineString());
	}

	public void printConfig( PrintStream stream )
	{
		stream.print(getStateAsMultilineString());
	}

	public void printConfig( TextLogger logger )
	{
		logger.addText(getStateAsMultilineString());
	}

	//------  H E L P E R   M E T H O D   F O R   S U B C L A S S E S ----

	protected void putField(FieldDef info)
	{ fieldMap.putField(info); }

	//-----  F I E L D   C H A N G E  -----

	public Queue<Integer> getChanged16()
	{
		Queue<Integer> result = new LinkedBlockingQueue<Integer>();
		int len = getUsedSize();
		// Steps in whole 16-bit words and reports word addresses; an odd used size reads one byte
		// past it.
		for ( int i = 0; i < len; i+=2 )
			if ( current[i] != original[i] 
				|| current[i+1] != original[i+1] )
			result.add(i / 2);
		return result;
	}

	//-----  D E B U G   /   M I S C E L L A N E O U S  ------
	
	private String getFieldName( int offset )
	{
		// Returns the first field whose byte range covers the offset; overlapping fields resolve
		// by map order.
		for( Map.Entry<String, FieldDef> field : fieldMap.entrySet() )
		{
		    int start = field.getValue().getOffset();
		    int end = start + field.getValue().getSize() -1;
		    String name = field.getKey();
		    if( start <= offset && end >= offset ) return name;
		}
		return "unknown@" + offset;
	}

	/** Iterates over configuration to find suspicious fields.
	 *
	 * @return fields whose current content is suspicious, sorted by address
	 */
	public ArrayList<FieldDef> getSuspiciousFields()
	{
		final ArrayList<FieldDef> suspiciousFields = new ArrayList<FieldDef>();
		/** Get the fields and sort them */
		SortedSet<FieldDef> fields = new TreeSet<FieldDef>(FieldDef.getAddressComparator());
		fields.addAll(getFields().values());
		for (FieldDef field : fields)
		{
			// The result keeps address order because the fields were sorted first.
			if (field.isSuspicous(current)) suspiciousFields.add(field);
		}
		return suspiciousFields;
	}
}
