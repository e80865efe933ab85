package com.j3d.spc;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

import java.io.IOException;

/**
 * A static lookup table
 * 
 * Positions:
 * This lookup table maps between dacposition and metadata value.
 * Dacpositions always have the range 0 - 65535.
 * 
 * LookupTable usage example:
 * Let the CVD metadata be 100.0.
 * Scope metadata factor is 100, so for LookupTableFunctions its 10000.
 * The LookupTable range is 0 to 65535, so its the same range as dacpositions.
 * 
 */
public class Spc7kStaticLookupTable implements Spc7kLookupTable {
	
	private final int [] values;
	private final int min;
	private final int max;
	private static final int minPos = 0;
	private static final int maxPos = 65535;
	
	public Spc7kStaticLookupTable (int numvalues, int min, int max) {
		// Interpolation needs at least two points.
		if (numvalues < 2)
			throw new IllegalArgumentException("LookupTable with <2 values not allowed");
		this.values = new int [numvalues];
		this.min = min;
		this.max = max;
		fillLinear();
	}

	// --------------------------------------------------------------------------------------------	

	public void fillLinear () {
		for (int i = 0; i < values.length; i++) {
			double pos = (double) i / (values.length - 1);
			// Even spread: with 3 entries from 0 to 65535 this gives 0, 32768, 65535.
			values[i] = (int) Math.round(min + (max - min) * pos);
		}
	}
	
	/**
	 * searches the corresponding dacposition for the given max/min metadata value
	 * @param value the real world metadata value
	 * @param first search first or last position
	 */
	@Override
	public int getPosition (int value, boolean first) {
		if (first)
			return getFirstPosition(value);
		else
			return getLastPosition(value);
		
	}
	
	private int getFirstPosition (int value) {
		//value <= minimum-whole range
		if (values[0] >= value)
			return reversePos(0);
		//value >= maximum-whole range
		if (values[values.length-1] <= value)
			return reversePos(values.length - 1);
		for (int index = 0; index < values.length - 1; index++) {
			//get real values
			int v1 = values[index];
			int v2 = values[index+1];
			if (v1 <= value && v2 >= value) {
				//interpolate
				double delta =  (double) (value - v1) / (v2 - v1); 
				return reversePos(index + delta);
			}
		}
		return reversePos(values.length - 1);
	}
	
	private int getLastPosition (int value) {
		//value >= maximum
		if (values[values.length-1] <= value) {
			return reversePos(values.length - 1);
		}
		//value <= minimum
		if (values[0] >= value) {
			return reversePos(0);
		}
		for (int index = values.length-1; index > 0; index--) {
			//get real values
			int v1 = values[index];
			int v2 = values[index-1];
			// Searching from the high end gives the last matching segment; delta is measured back
			// toward index-1.
			if (v1 >= value && v2 <= value) {
				//interpolate
				double delta =  (double) (value - v1) / (v2 - v1); 
				return reversePos(index - delta);
			}
		}		
		return reversePos(values.length - 1);
	}
	
	/**
	 * Calculates the position in dacpositions from the given position in the lookup table.
	 * The division position / 65535 is made, because the lookup table has always
	 * the range 0 - 65535 (like dacpositions) and values[] is scaled (20 values -> 0 - 19).
	 * @param pos position in table (like getPosition!) with range 0 - (values.length - 1)
	 */
	private int reversePos (double pos) {
		//set back values in range 0.0 - 1.0
		pos = pos / (values.length - 1);
		//set back values in range minPos - maxPos
		return (int) Math.round(minPos + pos * maxPos);
	}

	@Override
	public int getValue(int pos) {
		//calc the position in values[] from given pos in range 0 - 65535
		//returned value is a double between [0.0 ; values.len - 1.0]
		double posInArray = (double)(values.length - 1) * (pos-minPos) / 65535.0;
		int idxInArray =  (int) Math.floor(posInArray);
		double delta = posInArray - idxInArray;
		if (idxInArray < 0)
			return values[0];
		// The top position returns the last entry directly, so idxInArray+1 never runs past the
		// end.
		if (idxInArray >= values.length - 1)
			return values[values.length - 1];
		int v1 = values[idxInArray];
		int v2 = values[idxInArray+1];
		//values could be descending..
		return (int) Math.round(v1 + delta * (v2 - v1));
	}	

	// --------------------------------------------------------------------------------------------	

    public void downloadVia (PacketManager packetManager,int page, int offset) throws IllegalStateException, VerifyError, IOException {
        //create a temporary field description
        TemporaryFieldDefMap tmpDef = new TemporaryFieldDefMap();
        TemporaryDaisyFieldMap tmpMap = new TemporaryDaisyFieldMap(tmpDef, page);
		
        AsyncParameterDownloader download = new AsyncParameterDownloader(packetManager, tmpMap, offset);
        download.download();
        tmpMap.applyToValues();
    }


    /**
     * Counterpart of downloadVia: writes the table to the given page, starting at the given
     * register offset.
     */
    public void uploadVia (PacketManager packetManager,int page, int offset) throws IOException, UploadException {
        TemporaryFieldDefMap tmpDef = new TemporaryFieldDefMap();
        TemporaryDaisyFieldMap tmpMap = new TemporaryDaisyFieldMap(tmpDef, page);
        tmpMap.applyFromValues();

        ParameterUploader upload = new ParameterUploader(packetManager, tmpMap, offset);
        upload.uploadAll();
    }

    /**
     * Replaces the table entries; newValues must hold one value per entry.
     */
    public void setValues (int[] newValues) {
        System.arraycopy(newValues, 0, values, 0, values.length);
    }


	private class TemporaryFieldDefMap extends FieldDefMap {
		public TemporaryFieldDefMap() {
			for (int i = 0; i < values.length; i++) {
				// Each entry is one 16-bit word, two bytes apart.
				putField(FieldDef.createWord(new StringKey("VALUE"+i), 2*i));			
			}
			updateUsedSize();
		}
		@Override
		public int getMaxSize() {
			return 2*values.length;
		}
	}
	
	private class TemporaryDaisyFieldMap extends DaisyFieldMap {
		public TemporaryDaisyFieldMap(FieldDefMap map, int page) {
			super(map, page, DaisyAddress.motorControlSPCAddress());
		}
		@Override
		public boolean isValid(byte[] config) {
			// Any downloaded block is taken as valid.
			return true;
		}
		public void applyToValues() {
			for (int i = 0; i < values.length; i++)
				values[i]=get16_invByteOrder(i);
		}
		public void applyFromValues() {
			// Same byte order as applyToValues reads.
			for (int i = 0; i < values.length; i++)
				set16(i, ((values[i] & 0xFF) << 8) | ((values[i] >> 8) & 0xFF), AbstractFieldMap.FieldSetMode.BOTH);
		}
	}

}
