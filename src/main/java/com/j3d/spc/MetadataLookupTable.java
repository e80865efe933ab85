package com.j3d.spc;

/**
 * Maps between a metadata value and a position in the range 0 to 65535.
 */
public interface MetadataLookupTable {

    /**
     * if value is not representable, returns min or max position, depending on
     * the parameter
     */
    public int getMetaPosition(double value, boolean max);
    
    public double getMetaValue(int position);
}
