/*
 * Maps a value to a position in 0 to 65535 by inverse proportion: minCvd or less gives 65535, and
 * twice minCvd gives 32767.5, rounded to 32768. getMetaValue inverts the formula.
 */
package com.j3d.spc;

public class CvdMetadataLookupTable implements MetadataLookupTable {

    private double minCvd;
    
    public CvdMetadataLookupTable(double minCvd) {
        this.minCvd = minCvd;
    }

    // ---------------------------------------------------------------------------
    
    public double getMinCvd() {
        return minCvd;
    }

    public void setMinCvd(double minCvd) {
        this.minCvd = minCvd;
    }

    // ---------------------------------------------------------------------------

    @Override
    public int getMetaPosition(double value, boolean max) {
        if (value <= minCvd)
            return 65535; //max dp
        double dpos = (minCvd / value) * 65535.0;
        return (int) Math.round(dpos);
    }

    @Override
    public double getMetaValue(int position) {
        // A position of 0 or below is treated as 0.1 so that the division stays finite.
        double dpos = (position <= 0) ? 0.1 : position;
        return minCvd / dpos * 65535;
    }

}
