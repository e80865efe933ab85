/*
 * Stores (x, y) control points sorted by x and evaluates a curve through them. The curve is either
 * straight-line interpolation or a cubic Hermite spline whose per-point tangents are recomputed on
 * every add. Samples live in a TreeSet ordered by position for floor and higher lookups. A
 * LinkedList copy in the same order is rebuilt on each add so the tangent code can reach
 * neighbours by index. Beyond the first and last sample the value continues along a straight line.
 */
package com.j3d.math;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * A look-up table to store control points and interpolate between them
 */
public class LutInterpolator {
    
    /**
     * Adds the x[i], y[i] pairs one at a time, so each add recomputes tangents. Unequal lengths
     * throw before any sample is added, and a repeated x keeps the first y given for it.
     */
    public static LutInterpolator create(double[] x, double[] y) throws IllegalArgumentException
    {
        LutInterpolator lut = new LutInterpolator();
        if(x.length != y.length)
            throw new IllegalArgumentException("LutInterpolator.create: invalid array lengths");
        int len = Math.max(x.length, y.length);
        for( int i = 0; i < len; i++) lut.addSample(x[i], y[i]);
        return lut;
    }
    
    /**
     * Chooses the mode in value(). It is false by default, which gives the cubic spline.
     */
    private boolean linear;
    /**
     * Ordered only by pos through SSample.compareTo, so two samples at the same position count as
     * one element.
     */
    private TreeSet<SSample> data;
    /**
     * Holds the same samples as data in ascending position order. It is rebuilt by updateList
     * after each add, and updateTangent reads neighbours from it by index.
     */
    private LinkedList<SSample> list;
    /**
     * Kept equal to data.size() after each add. The evaluators and updateTangent branch on it.
     */
    private int nSamples = 0;
    
    /**
     * Create a new interpolated lookup table
     */
    public LutInterpolator()
    {
        data = new TreeSet<>();
        list = new LinkedList<>();
        
        linear = false;
    }
    
    /**
     * Whether this interpolator is linear
     * @return isLinear 
     */
    public boolean isLinear()
    {
        return linear;
    }
    
    /**
     * Change the interpolator to become linear
     * @param linear 
     */
    public void setLinear( boolean linear )
    {
        this.linear = linear;
    }
    
    /**
     * Get a value in this spline.
     * The range is limited to only allow values which cross the first and last
     * samples in the series! Otherwise an extrapolated value is returned based
     * on the derivative of the sample.
     * @param x
     * @return value Y
     */
    public double value(double x)
    {
        if( linear ) return interpolateLinear(x);
        return interpolate(x);
    }
    
    private double interpolateLinear( double x, SSample lower, SSample higher )
    {
        // The higher sample's weight is the fraction of the interval covered. Example: lower (0,
        // 10) and higher (2, 20) with x = 1 give w2 = 0.5 and a result of 15. Outside the interval
        // w2 leaves [0, 1], which extrapolates: x = 3 gives w2 = 1.5, w1 = -0.5 and a result of
        // 25.
        double pos = x - lower.pos;
        double scl = higher.pos - lower.pos;
        
        double w2 = pos / scl;
        double w1 = 1.0 - w2;
        
        return w1 * lower.val + w2 * higher.val;
    }
    
    private double interpolateLinear( double x )
    {
        // Probe that holds only the position and serves as the key for the floor and higher
        // lookups.
        SSample s = new SSample();
        s.pos = x;
        
        // No samples gives 0 and a single sample gives a constant, since a line needs two points.
        if( nSamples == 0 ) return 0;
        if( nSamples == 1 ) return data.first().val;
        
        SSample lower = data.floor(s);
        // No sample at or below x means x lies before the first sample, so the line through the
        // first two samples is extended backwards.
        if( lower == null ) 
        {
            Iterator<SSample> it = data.iterator();
            lower = it.next();
            SSample higher = it.next();
            return interpolateLinear(x, lower, higher);
        } 
        else
        if( lower.pos == x ) return lower.val;
        
        SSample higher = data.higher(s);
        // A floor but no strictly higher sample means x lies past the last sample. The descending
        // iterator yields the last sample and then the one before it, and the line through them is
        // extended forwards.
        if( higher == null ) 
        {
            Iterator<SSample> it = data.descendingIterator();
            higher = it.next();
            lower = it.next();
            return interpolateLinear(x, lower, higher);
        } 
        
        return interpolateLinear(x, lower, higher);
    }
    
    private double interpolate(double x ) 
    {
        SSample s = new SSample();
        s.pos = x;
        
        if( nSamples == 0 ) return 0;
        if( nSamples == 1 ) return data.first().val;
        
        SSample lower = data.floor(s);
        if( lower == null ) { lower = data.first(); return lower.val + lower.t * (x - lower.pos); }
        else
        if( lower.pos == x ) return lower.val;
        
        SSample higher = data.higher(s);
        if( higher == null ) { higher = data.last(); return higher.val + higher.t * (x - higher.pos); }

        // Tangents are slopes per unit x, so they are scaled by the width d to suit the normalised
        // u in [0, 1]. The bracketed polynomials are the Hermite basis. Example: samples (0, 0)
        // and (2, 2), each with tangent 1, at x = 1 give u = 0.5 and t1 = t2 = 2. The result is
        // 0.5*2 + 0.125*2 - 0.125*2 = 1.
        double d = higher.pos - lower.pos;
        
        double t1 = lower.t * d, t2 = higher.t * d, v1 = lower.val, v2 = higher.val,
                u = (x - lower.pos) / d, u2 = u*u, u3 = u2*u,
                res =  v1*( 2.0*u3 + -3.0*u2 + 1.0 ) + 
                       v2*( -2.0*u3 + 3.0*u2 ) +
                       t1*( 1.0*u3 + -2.0*u2 + 1.0*u ) +
                       t2*( 1.0*u3 + -1.0*u2);
        
        return res;
    }
    
    /**
     * Must run after data changes and before any updateTangent call, because updateTangent indexes
     * into this list.
     */
    private void updateList()
    {
        list.clear();
        for( Object o : data.toArray() )
        {
            list.addLast((SSample)o);
        }
    }
    
    public void addSample( double x, double val )
    {   
        SSample s = new SSample();
        s.pos = x;
        s.val = val;
        s.t = 0;

        // If a sample already exists at this position, add leaves the set unchanged and the new
        // value is dropped.
        data.add(s);
        nSamples = data.size();
        updateList();
        // indexOf uses equals, which SSample does not override, so the stored sample at this
        // position is looked up first.
        int pos = list.indexOf(data.floor(s));
        
        // A new point changes the slopes on both of its sides. When it lands at an end, its inner
        // neighbour is updated, and that call refreshes the end itself. An inner point updates
        // itself and both of its neighbours.
        if( nSamples > 1 )
        {  
            if( pos == 0 ) { pos++; updateTangent(pos); }
            else
            if( pos == nSamples - 1 ) { pos--; updateTangent(pos); }
            else 
            {
                updateTangent( pos );
                updateTangent( pos - 1 );
                updateTangent( pos + 1 );
            }
        }
        else updateTangent(pos);
    }
    
    /**
     * Not supported; always throws UnsupportedOperationException.
     * @param x
     * @param val
     * @param tol 
     */
    public void addReplaceSample( double x, double val, double tol)
    {
        SSample s = new SSample();
        s.pos = x;
        s.val = val;
        s.t = 0;
        
        throw new UnsupportedOperationException();
    }
    
    /**
     * Sets the tangent of the sample at index pos from its neighbours. It needs list to be current
     * and pos to lie in [0, nSamples).
     */
    private void updateTangent(int pos)
    {
        if( nSamples > 2 ) 
        {
            // For an end sample, (3 * slope - neighbour tangent) / 2 makes the curve's second
            // derivative zero at that end. The result depends on the neighbour's tangent, so it
            // must be computed after that tangent.
            if( pos == 0 ) 
            { 
                SSample cur  = list.get(pos), 
                        next = list.get(pos+1);
                 
                double dx = next.pos - cur.pos, dy = next.val - cur.val; 
                cur.t = ( 3.0 * (dy / dx) - next.t ) * 0.5;
            }
            else
            if( pos == nSamples - 1 ) 
            {
                SSample cur  = list.get(pos),
                        prev = list.get(pos-1);
                
                double dx = cur.pos - prev.pos, dy = cur.val - prev.val;
                cur.t = ( 3.0 * (dy / dx) - prev.t ) * 0.5;
            }
            else 
            {
                SSample prev = list.get(pos-1),
                        cur  = list.get(pos),
                        next = list.get(pos+1);
                
                double dx1 = cur.pos  - prev.pos, 
                       dx2 = next.pos - cur.pos,
                       dy1 = cur.val  - prev.val, 
                       dy2 = next.val - cur.val,
                       t1 = dy1 / dx1, t2 = dy2 / dx2, t;
                
                // slopes of opposite sign give a flat tangent
                if( ( t1 < 0 && t2 > 0 ) || ( t1 > 0 && t2 < 0 ) ) t = 0;
                else
                {
                    // Same-signed slopes combine by their geometric mean, which lies between them.
                    // For example, slopes 1 and 4 give 2, and the sign is restored when both
                    // slopes fall.
                    t = Math.sqrt( t1 * t2 );
                    if( t1 < 0.0 && t2 < 0.0 ) t = -t;
                }
                
                // clamp the tangent against the first slope
                if( t1 < 0.0 ) 
                { 
                    double lb = 3.0 * t1; 
                    if( t < lb ) t = lb; 
                    if( t > 0.0 ) t = 0.0;
                }
                else 
                { 
                    double ub = 3.0 * t1; 
                    if( t > ub ) t = ub;
                    if( t < 0.0 ) t = 0.0;
                }
                // clamp the tangent against the second slope
                if( t2 < 0.0 ) 
                { 
                    double lb = 3.0 * t2; 
                    if( t < lb ) t = lb; 
                    if( t > 0.0 ) t = 0.0;
                }
                else 
                { 
                    double ub = 3.0 * t2; 
                    if( t > ub ) t = ub;
                    if( t < 0.0 ) t = 0.0;
                }
                
                // set the tangent
                cur.t = t;
            }            

           // Interior tangents use only positions and values, but an end tangent uses its
           // neighbour's tangent, so each end is recomputed when its inner neighbour changes. The
           // recursion stops because, with nSamples > 2, an end index is never 1 or nSamples - 2.
           if( pos == 1 ) updateTangent(pos-1);
           if( pos == nSamples - 2 ) updateTangent(pos+1);
         
        }
        else if( nSamples == 2 ) 
        {
            // With two samples the curve is one straight segment, so both tangents become the
            // slope between the samples, whichever index was passed.
            if( pos == 0 )
            {
                SSample cur  = list.get(pos), 
                        next = list.get(pos+1);
                
                double dx = next.pos - cur.pos, dy = next.val - cur.val,
                        t = dy / dx;
                
                cur.t = t;
                next.t = t;
            }
            else 
            {
                SSample cur  = list.get(pos),
                        prev = list.get(pos-1);
                
                double dx = cur.pos - prev.pos, dy = cur.val - prev.val,
                        t = dy / dx;
                
                cur.t = t;
                prev.t = t;
            }
        }
        else 
        {
            SSample cur = list.get(pos);
            cur.t = 0.0;
        }
    }
    
    /**
     * Returns the first sample's tangent, which is the slope of the cubic curve below its range,
     * or 1.0 when the table is empty.
     */
    public double mintangent()
    {
        if( list.isEmpty() ) return 1.0;
        return list.getFirst().t;
    }
    
    /**
     * Returns the last sample's tangent, which is the slope of the cubic curve above its range, or
     * 1.0 when the table is empty.
     */
    public double maxtangent()
    {
        if( list.isEmpty() ) return 1.0;
        return list.getLast().t;
    }
    
    private class SSample implements Comparable<SSample>
    {
        public double pos, val, t;
        
        @Override
        public int compareTo( SSample o )
        {
            // Compares positions only, so value and tangent play no part in ordering or in
            // duplicate detection.
            return Double.valueOf(pos).compareTo(o.pos);
        }

    }
}
