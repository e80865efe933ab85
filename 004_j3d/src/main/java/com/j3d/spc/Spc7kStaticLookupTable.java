package com.j3d.spc;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.generics.utils.StringKey;

import java.io.IOException;

public class Spc7kStaticLookupTable implements Spc7kLookupTable {
    /** table of values at evenly spaced positions */
    private final int values[];
    /** minimal value for smallest index */
    private final int min;
    /** maximal value for the largest index */
    private final int max;
    
    /* smallest position that we could get */
    private static final int minPos = 0;
    /* largest position that we could get */
    private static final int maxPos = 65535;
    
    /**
     * Constructor by size and boundaries (whole range will be filled, no gaps)
     * @param numvalues number of table entries, at least 2
     * @param min value of the first entry
     * @param max value of the last entry
     */
    public Spc7kStaticLookupTable(int numvalues, int min, int max) {
        if (numvalues < 2) throw new IllegalArgumentException("LookupTable with <2 values not allowed");
        values = new int[numvalues];
        this.min = min;
        this.max = max;
        
        fillLinear();
    }
    
    private void fillLinear() {
        for (int i = 0;i<values.length;i++) {
            // Fraction of the way through the table, from 0.0 at the first entry to 1.0 at the
            // last.
            double pos = ((double)i)/(values.length-1);
            // Example: 3 entries from 0 to 10 gives 0, 5, 10.
            values[i] = (int)Math.round(min + (max-min)*pos);
        }
    }
    
    /**
     * obtain position for specific value (min/max value, use first if increasing table)
     * @param value the value to look up
     * @param first true for the first position, false for the last one
     * @return the position providing this value
     */
    @Override
    public int getPosition(int value, boolean first) {
        if (first)
            return getFirstPosition(value);
        else
            return getLastPosition(value);
    }
    
    /** obtain smallest position which provides given value */
    private int getFirstPosition(int value) {
        /* do easy cases first */
        if (values[0] >= value) return reversePos(0);
        // Values outside the table range clamp to the first or last position instead of
        // extrapolating.
        if (values[values.length - 1] <= value) return reversePos(values.length-1);
        
        int index = 0;
        
        for (index=0;index<values.length-1;index++) {
            /* test for this value and following value */
            int v1 = values[index];
            int v2 = values[index+1];
            
            // The first pair that brackets the value wins, which is the smallest position for an
            // increasing table.
            if ((v1 <= value) && (v2 >= value)) {
                // Fraction between the two neighbouring entries; if v1 equals v2 the value equals
                // v1 and the bracket returns at its start.
                double delta = ((double)(value - v1))/(v2-v1);
                return reversePos(index + delta);
            }
        }
         
        /* done, failed to find, return absolute maximum */
        return reversePos(values.length-1);
    }

    /** obtain largest position which provides given value */
    private int getLastPosition(int value) {
        /* do easy cases first */
        if (values[values.length - 1] <= value) return reversePos(values.length-1);
        if (values[0] >= value) return reversePos(0);
        
        int index = 0;
        
        for (index=values.length-1;index>0;index--) {
            /* test for this value and previous value */
            int v1 = values[index];
            int v2 = values[index-1];
            
            // Searched from the top down, so the last bracketing pair wins.
            if (v1 >= value && v2 <= value ) {
                double delta = ((double)(value - v1))/(v2-v1);
                // Here v2 lies below v1, so delta comes out negative or zero and the subtraction
                // moves towards the lower index.
                return reversePos(index - delta);
            }
        }
         
        /* done, failed to find, return absolute maximum */
        return reversePos(values.length-1);
    }
    
    /* take index and convert back to position value */
    private int reversePos(double index) {
        double pos = index / (values.length-1);
        // Maps a fractional index back to 0..65535; with 128 entries, index 63.5 becomes 32768.
        return (int)Math.round(minPos + (maxPos - minPos)*pos);
    }
    
    @Override
    public int getValue(int pos) {
        // Scales a position into a fractional array index, so position 65535 maps to the last
        // index.
        double posInArray = (values.length-1) * (double)(pos - minPos)/(maxPos - minPos);
        int idxInArray = (int)Math.floor(posInArray);
        double delta = posInArray - idxInArray; /* posInArray = idxInArray + delta */
        
        // Positions outside 0..65535 clamp to the end entries.
        if (idxInArray < 0) return values[0];
        if (idxInArray >= values.length - 1) return values[values.length-1];
        
        int v1 = values[idxInArray];
        int v2 = values[idxInArray+1];
        
        // Linear interpolation between the two neighbouring entries, rounded to the nearest
        // integer.
        return (int)Math.round(v1 + (delta * (double)(v2-v1)));
    }

    /** 
     * download value from device 
     */
    public void downloadVia(PacketManager packetManager, int page, int offset) throws IllegalStateException, VerifyError, IOException {
        // Each table entry is one 16-bit word, so the field map takes 2 bytes per entry.
        TemporaryFieldDefMap tmpDef = new TemporaryFieldDefMap();
        TemporaryDaisyFieldMap tmpMap = new TemporaryDaisyFieldMap(tmpDef, page);
        AsyncParameterDownloader download = new AsyncParameterDownloader(packetManager, tmpMap, offset);
        
        download.download();
        // The downloaded words overwrite the table in place, keeping its length.
        tmpMap.applyToValues();
    }
    
    /** temporary field map just holding one word per table entry */
    private class TemporaryFieldDefMap extends FieldDefMap {
        public TemporaryFieldDefMap() {
            for (int i=0;i<values.length;i++)
                putField(FieldDef.createWord(new StringKey("VALUE"+i), 2*i));
            updateUsedSize();
        }
        @Override
        public int getMaxSize() {
            return 2*values.length;
        }
    }
    
    /** temporary daisy field map which can return data in its value array */
    private class TemporaryDaisyFieldMap extends DaisyFieldMap {
        public TemporaryDaisyFieldMap(FieldDefMap map, int page) {
            super(map, page, DaisyAddress.motorControlSPCAddress());
        }
         @Override
        public boolean isValid(byte[] config) {
            // Any received configuration is accepted without a check.
            return true;
        }
         public void applyToValues() {
             for (int i=0;i<values.length;i++) {
                 // Each word is read with its byte order reversed.
                 values[i] = get16_invByteOrder(i);
             }
         }

       
    }
}
