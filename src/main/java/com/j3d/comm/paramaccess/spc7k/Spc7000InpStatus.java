package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Input status fieldmap for SPC-7000.
 */
public class Spc7000InpStatus
	extends DaisyFieldMap
{
	/**
	 * Strings for named ADC inputs.
	 */
	public static final String[] ADC = { "12V" , PortEnum.ANA3.getName() , PortEnum.ANA4.getName() , PortEnum.ANA2.getName() , PortEnum.ANA1.getName() , PortEnum.ANA5.getName() , PortEnum.ANA6.getName() , "C2D" };

	/**
	 * Input info key prefix.
	 */
	public static final StringKey INP_CFG_ = new StringKey("INP_CFG_");

	/**
	 * Input sources info prefix. 
	 */
	public static final StringKey SOURCES_ = new StringKey("SOURCES_");
	
	/**
	 * Output values info prefix.
	 */
	public static final StringKey VALUES_ = new StringKey("VALUES_");
	
	/**
	 * ADC info prefix key.
	 */
	public static final StringKey ADC_ = new StringKey("ADC_");
	
	/**
	 * UART0 info key.
	 */
	public static final StringKey UART0_ = new StringKey("UART0_");

	/**
	 * UARTBB info key.
	 */
	public static final StringKey UARTBB_ = new StringKey("UARTBB_");
	
	/**
	 * Device info key prefix.
	 */
	public static final StringKey DEVINFO_ = new StringKey("DEVINFO_");
	
	/**
	 * ADC 1. offset.
	 */
	public static final int OFFSET_ADC_ANA1 = 144;
	
	/**
	 * ADC 2. offset.
	 */
	public static final int OFFSET_ADC_ANA2 = 145;
	
	/**
	 * ADC 3. offset.
	 */
	public static final int OFFSET_ADC_ANA3 = 146;
	
	/**
	 * ADC 4. offset.
	 */
	public static final int OFFSET_ADC_ANA4 = 147;

	/**
	 * ADC 5. offset.
	 */
	public static final int OFFSET_ADC_ANA5 = 148;

	/**
	 * ADC 6. offset.
	 */
	public static final int OFFSET_ADC_ANA6 = 149;

	
	/**
	 * DEVINFO TOTAL size of UART.
	 */
	public static final int DEVINFO_SIZE = 32;
	
	/**
	 * UART device info offset.
	 */
	public static final int OFFSET_DEVINFO_UART0 = 151;

	/**
	 * UARTBB device info offset.
	 */
	public static final int OFFSET_DEVINFO_UARTBB = 167;

	/**
	 * Size of the data array.
	 */
	private static final int ARRAY_SIZE = 512;
	
	
	@Override
	public boolean isValid(byte[] config)
	{
		// Only the length is checked; the content of the bytes is not inspected.
		return ((config != null) && (config.length == getSize()));
	}
	

	
	/**
	 * Input configuration fields.
	 */
	public static enum InpCfgFields
		implements AbstractKey
	{
		/**
		 * Input enabled.
		 */
		_ENABLED,
		
		/**
		 * Changed.
		 */
		_CHANGED,
		
		/**
		 * Type.
		 */
		_TYPE,
		
		/**
		 * Info.
		 */
		_INFO,
		
		/**
		 * AUTONULL.
		 */
		_AUTONULL,
		
		/**
		 * Scaling config pointer.
		 */
		_SCL_CFG_PTR,
		
		/**
		 * Scaling gain.
		 */
		_SCL_GAIN_NULP,
		
		/**
		 * Scaling offset.
		 */
		_SCL_OFFSET_DEAD,
		
		/**
		 * Scl min counter.
		 */
		_SCL_MIN_COUNTER,
		
		/**
		 * Scl max state.
		 */
		_SCL_MAX_STATE,
		
		/**
		 * Filter config pointer.
		 */
		_FLT_CFG_PTR,
		
		/**
		 * Filter median0.
		 */
		_FLT_MED_0,
		
		/**
		 * Filter median1.
		 */
		_FLT_MED_1,
		
		/**
		 * Raw value.
		 */
		_VALUERAW,
		
		/**
		 *  Filtered value.
		 */
		_VALUEFLT,
		
		/**
		 * Percentual value.
		 */
		_VALUEPRC;
		
	}
	
	/**
	 * Paramstate fields.
	 */
	public static enum Fields
		implements AbstractKey
	{
		/**
		 * Input status.
		 */
		INPUT_STATUS,
		
		/**
		 * LMA status.
		 */
		LMA_ENABLED,
		
		/**
		 * Mounted lens flags.
		 */
		LENS_FLAGS,
		
		/**
		 * System button.
		 */
		SYS_BTN_VALUE,
		
		/**
		 * Error flags.
		 */
		ERROR_FLAGS,

		/**
		 * Port info register.
		 */
		PORT_INFO,
		
		/**
		 * Protocol info register.
		 */
		PROTOCOL_INFO,
		
		/**
		 * Distance value.
		 */
		DISTVAL,
		
		
	}
	
	/**
	 * Creates fieldmap for the given global address.
	 * @param globalAddr 
	 */
	public Spc7000InpStatus(int globalAddr)
	{
		// Convenience form: fixes the page to 2 and builds the address from globalAddr with a
		// second argument of 3.
		this(2 , new DaisyAddress(globalAddr , 3));
	}
	
	/**
	 * Creates fieldmap.
	 * @param page 
	 * @param address 
	 */
	public Spc7000InpStatus(int page, DaisyAddress address)
	{
		super(fieldMap , page , address);
	}
	
	/**
	 * Copy ctor.
	 * @param blueprint 
	 */
	public Spc7000InpStatus(Spc7000InpStatus blueprint)
	{
		super(fieldMap , blueprint);
	}
	
	/**
	 * Declared after the constructors, but static initializers run in textual order, so this field
	 * is set before the layout block below fills it.
	 */
	private static final ActualFieldDefMap fieldMap;

	static
	{
		fieldMap = new ActualFieldDefMap();
	}

	/**
	 * Builds the byte layout of the page. Every offset is a running byte index, and the asserts
	 * pin the block boundaries, so a size change in any block shifts all later fields.
	 */
	static
	{
		final FieldDefMap map = fieldMap;
		map.clear();

		int i = 0;
		assert i == 0;
		
		map.putField(FieldDef.createWord(Fields.INPUT_STATUS , i));
		i += 2;
		map.putField(FieldDef.createWord(Fields.LMA_ENABLED , i));
		i += 2;
		map.putField(FieldDef.createWord(Fields.LENS_FLAGS , i));
		i += 2;
		map.putField(FieldDef.createWord(Fields.SYS_BTN_VALUE , i));
		i += 2;
		map.putField(FieldDef.createWord(Fields.ERROR_FLAGS , i));
		i += 2;

		
		
		// Five header words occupy bytes 0..9.
		assert i == 10;

		// Each input block is 40 bytes: 4 single-byte flags, 10 skipped bytes, 12 words (24 bytes)
		// and 1 skipped word. Reaching 250 from 10 requires exactly 6 entries in
		// Spc7000Config.INPUTS.
		for(StringKey s : Spc7000Config.INPUTS)
		{
			final StringKey inp = INP_CFG_.concat(s);

			map.putField(FieldDef.createByte(inp.concat(InpCfgFields._CHANGED) , i));
			i += 1;

			map.putField(FieldDef.createByte(inp.concat(InpCfgFields._ENABLED) , i));
			i += 1;

			map.putField(FieldDef.createByte(inp.concat(InpCfgFields._INFO) , i));
			i += 1;

			map.putField(FieldDef.createByte(inp.concat(InpCfgFields._TYPE) , i));
			i += 1;
			
			// Skipped bytes keep the following words at the device's offsets; no field is defined
			// there.
			i += 10;
			

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._AUTONULL) , i));
			i += 2;
			
			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._SCL_CFG_PTR) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._SCL_GAIN_NULP) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._SCL_OFFSET_DEAD) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._SCL_MIN_COUNTER) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._SCL_MAX_STATE) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._FLT_CFG_PTR) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._FLT_MED_0) , i));
			i += 2;
			
			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._FLT_MED_1) , i));
			i += 2;
			
			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._VALUERAW) , i));
			i += 2;

			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._VALUEFLT) , i));
			i += 2;
			
			map.putField(FieldDef.createWord(inp.concat(InpCfgFields._VALUEPRC) , i));
			i += 2;
			
			//skip unused word
			i += 2;
		}
		
		// 10 + 6 * 40 = 250.
		assert i == 250;
		
		for(StringKey inp : Spc7000Config.INPUTS)
		{
			final AbstractKey key = SOURCES_.concat(inp);
			
			map.putField(FieldDef.createWord(key , i));
			i += 2;
		}
		
		// One source word per input: 250 + 6 * 2 = 262.
		assert i == 262;
		
		map.putField(FieldDef.createWord(Fields.PORT_INFO, i));
		i += 2;
		map.putField(FieldDef.createWord(Fields.PROTOCOL_INFO, i));
		i += 2;
				
		// With PORT_INFO and PROTOCOL_INFO at 262..265 and a 4-byte slot for DISTVAL, reaching 286
		// leaves 16 bytes, so OUTPUTS must hold 8 entries.
		for(StringKey s : Spc7000Config.OUTPUTS)
		{
			final AbstractKey key = VALUES_.concat(s);
			
			map.putField(FieldDef.createWord(key , i));
			i += 2;
		}

		//distance value
		map.putField(FieldDef.createWord(Fields.DISTVAL, i));
		// DISTVAL is defined as a word but takes a 4-byte slot; the upper two bytes have no field.
		i += 4;
		
		assert i == 286;
		
		// Keys come from the ADC names in array order, so reordering ADC moves which offset each
		// name reads. 8 entries * 2 = 16 bytes, ending at 302.
		for(String s : ADC)
		{
			final AbstractKey key = ADC_.concat(s);
			
			map.putField(FieldDef.createWord(key , i));
			i += 2;
		}

		assert i == 302;
				
		// 16 words at bytes 302..333, keyed 0..15 by (i - 302) / 2. In words, 302 / 2 = 151 =
		// OFFSET_DEVINFO_UART0.
		for(i = 302; i < 334; i += 2)
		{
			final AbstractKey key = DEVINFO_.concat(UART0_).concat(Integer.toString((i - 302) >> 1));
			
			map.putField(FieldDef.createWord(key , i));
		}

		assert i == 334;
		
		// Same scheme for UARTBB at bytes 334..365; 334 / 2 = 167 = OFFSET_DEVINFO_UARTBB.
		for(i = 334; i < 366; i += 2)
		{
			final AbstractKey key = DEVINFO_.concat(UARTBB_).concat(Integer.toString((i - 334) >> 1));
			
			map.putField(FieldDef.createWord(key , i));
		}
		
		// Runs last, once every field has been added.
		map.updateUsedSize();
	}
	
	
	/**
	 * Caps the map at ARRAY_SIZE (512) bytes; the layout ends at 366.
	 */
	private static class ActualFieldDefMap
		extends FieldDefMap
	{
		@Override
		public int getMaxSize()
		{
			return getArraySize();
		}
	}

	/**
	 * Array size getter...
	 * @return 
	 */
	public static int getArraySize()
	{
		return ARRAY_SIZE;
	}

	/**
	 * Gets the input sources map.
	 *
	 * @return map {@code Spc7000Config#INPUTS} -> {@code InputSource} (potentially new) instance
	 */
	public Map<AbstractKey , InputSource> getInputSources()
	{
		// Keys are the bare input keys, without the SOURCES_ prefix used for lookup. A new map is
		// built on every call.
		final Map<AbstractKey , InputSource> result = Collections.synchronizedMap(new HashMap<>());
		
		for(StringKey inp : Spc7000Config.INPUTS)
		{
			final AbstractKey getKey = Spc7000InpStatus.SOURCES_.concat(inp);
			
			final int value = (int) getValue(getKey);
			
			final InputSource is = InputSource.fromRegister(value);
		
			result.put(inp, is);
		}

		return result;
	}

	/**
	 * Returns the device info bytes in the correct order.
	 * @param port See {@code PortEnum DIG1, DIG2}. (others return null).
	 * @return Device info bytes in the correct order.
	 */
	public byte[] getDeviceInfo(PortEnum port)
	{
		// Only the two digital ports carry device info; DIG1 reads the UARTBB block and DIG2 the
		// UART0 block.
		if(PortEnum.DIG1 != port && PortEnum.DIG2 != port) return null;
		
		byte[] result = new byte[DEVINFO_SIZE];
		
		final StringKey prefix = DEVINFO_.concat( PortEnum.DIG1 == port ? UARTBB_ : UART0_ );
		
		// 16 words * 2 = DEVINFO_SIZE (32) bytes.
		for(int i = 0; i < 16; i++)
		{
			final AbstractKey key = prefix.concat(Integer.toString(i));
			final int offset = getOffset(key);
			
			// The two bytes of each word are swapped: the byte at offset + 1 comes first in the
			// result.
			result[2 * i + 0] = current[offset + 1];
			result[2 * i + 1] = current[offset + 0];
		}
		
		return result;
	}

}
