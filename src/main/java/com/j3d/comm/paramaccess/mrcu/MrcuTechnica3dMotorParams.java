package com.j3d.comm.paramaccess.mrcu;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;

import java.util.ArrayList;

/**
 * Class defining the fields that make up the Technica3D parameters for an motor subsection of the MRCU board in the
 * flash page.
 *
 */
public class MrcuTechnica3dMotorParams extends DaisyFieldMap {

	/** The version that this class supports, the minimum page version */
	private static final int MIN_PARAM_PAGE_VERSION = 1;

	/** Size of the Parameter Structure */
	private static final int ARRAY_SIZE = 128;

	/** The page number in the flash board */
	private static final int PAGE = 6;

	public enum Fields implements AbstractKey {
		VERSION,
		BACKLASH_COMP_VALUE_FRONT,
		BACKLASH_COMP_VALUE_REAR;
	}

	private static final ActualFieldDefMap fieldMap = new ActualFieldDefMap();

	static {
		int offset = 0;

		fieldMap.clear();
		// Each field is a 2-byte word laid end to end, so VERSION sits at offset 0, the front
		// value at 2 and the rear value at 4; a new field must advance the offset by its own
		// width.
		fieldMap.putField(FieldDef.createWord(Fields.VERSION, offset)); offset += 2;
		fieldMap.putField(FieldDef.createWord(Fields.BACKLASH_COMP_VALUE_FRONT, offset)); offset += 2;
		fieldMap.putField(FieldDef.createWord(Fields.BACKLASH_COMP_VALUE_REAR, offset)); offset += 2;

		// Run after every field is placed, so the recorded used size (6 bytes here) covers the
		// last field; ARRAY_SIZE of 128 is the limit it must stay within.
		fieldMap.updateUsedSize();
	}

	/** Creates an instance. */
	public MrcuTechnica3dMotorParams() {

		// Uses node address (1, 1) on page 6 when no address is given.
		this(PAGE, new DaisyAddress(1, 1));
	}
	
	/** Creates an instance with a given page and node address. */
	public MrcuTechnica3dMotorParams(int page, DaisyAddress address) {

		super(fieldMap, page, address);
	}

	@Override
	public int getPage() {

		// Always returns PAGE, even when another page was passed to the constructor.
		return PAGE;
	}
	
	/** Returns the array size for this config */
	public static int getArraySize() {

		return ARRAY_SIZE;
	}

	/** 
	 * Returns the minimum param page version supported by this class.
	 */
	public int getVersion() {

		return MIN_PARAM_PAGE_VERSION;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public ArrayList<FieldDef> getSuspiciousFields() {

		return super.getSuspiciousFields();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isValid(byte[] config) {

		// A null array or any length other than getSize() is rejected before the version word is
		// read, so the read cannot run past the end.
		boolean valid = config != null && (config.length == getSize());

		if (valid) {
			
			// Check the stored page version against the
			// minimum version this class supports
			int version = (int) FieldDef.getValue(config, fieldMap.get(Fields.VERSION));
			// The stored version comes from the first word and is checked against version 1
			// through the board's compatibility rule.
			valid = L2ParamPacket.isBoardPageNewerCompatible(version, MIN_PARAM_PAGE_VERSION);
		}

		return valid;
	}

	// ------------------------------------------------------------

	/**
	 * Inner class fixing the maximum size of the field map
	 * to the array size of this page.
	 *
	 */
	private static class ActualFieldDefMap extends FieldDefMap {

		@Override
		public int getMaxSize() {
			// Caps the map at the 128-byte page structure instead of the base class limit.
			return ARRAY_SIZE;
		}
	}
}
