/*
 * Converts metadata doubles to and from the underlying integer table, which holds the values in
 * hundredths.
 */
package com.j3d.spc;

public class Spc7kMetadataLookupTable extends Spc7kStaticLookupTable {

    public Spc7kMetadataLookupTable() {
        super(128,0,65535);
    }

    public int getMetaPosition(double value, boolean max) {
        // For example, 1.234 becomes 123 before the lookup.
        return getPosition((int)Math.round(value*100), max);
    }
    
    public double getMetaValue(int position) {
        return getValue(position) / 100.0;
    }

}
