/*
 * Adapts the 128-entry static table by scaling metadata by 100. A value of 1.234 is searched as
 * entry value 123, and looked-up entries are divided by 100.
 */
package com.j3d.spc;

public class Spc7kMetadataLookupTable extends Spc7kStaticLookupTable implements MetadataLookupTable {

    public static final int LUT_ENTRIES = 128;

    public Spc7kMetadataLookupTable() {
        super(LUT_ENTRIES, 0, 65535);
    }

    @Override
    public int getMetaPosition(double value, boolean max) {
        return getPosition((int) Math.round(value * 100), max);
    }

    @Override
    public double getMetaValue(int position) {
        return getValue(position) / 100.0;
    }

    
    
}
