package com.j3d.spc;

/**
 * Lookup table mapping positions to values and values back to positions.
 */

public interface Spc7kLookupTable {
    
    /**
     * Get value at the given position
     * @param position the position to look up
     * @return the value at this position
     */
    public int getValue(int position);
    
    /**
     * Get first or last position within this lookup table that provides the given value
     * @param value the value to look up
     * @param first true for the first position, false for the last one
     * @return the position providing this value
     */
    public int getPosition(int value, boolean first);
    
}
