/*
 * Maps a value linearly from the range minIax to maxIax onto positions 0 to 65535, and
 * getMetaValue maps a position back along the same line.
 */
package com.j3d.spc;

import com.j3d.generics.utils.Utils;

public class IaxMetadataLookupTable implements MetadataLookupTable {

    private double minIax, maxIax;
    
    public IaxMetadataLookupTable(double minIax, double maxIax) {
        this.minIax = minIax;
        this.maxIax = maxIax;
    }

    // ---------------------------------------------------------------------------

    public double getMaxIax() {
        return maxIax;
    }

    public void setMaxIax(double maxIax) {
        this.maxIax = maxIax;
    }
    
    public double getMinIax() {
        return minIax;
    }

    public void setMinIax(double minIax) {
        this.minIax = minIax;
    }
    
    // ---------------------------------------------------------------------------

    @Override
    public int getMetaPosition(double value, boolean max) {
        double clip = Utils.clip(value, minIax, maxIax);
	// maxIax must differ from minIax, or the division has no finite result. For example, a range
	// of 0 to 10 and a value of 2.5 give 16383.75, rounded to 16384.
	double dpos = (65535.0 * (clip - minIax)) / (maxIax - minIax);
        return (int) Math.round(dpos);
    }

    @Override
    public double getMetaValue(int position) {
        // Position 0 gives minIax and position 65535 gives maxIax.
        return minIax + ((position * (maxIax - minIax)) / (double) 65535);
    }

}
