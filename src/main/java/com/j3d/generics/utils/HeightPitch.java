/*
 * Integer conversions between a height/pitch pair and front/back values within [min, max]: f = h +
 * p and b = h − p, inverted by halving. Example: h 5, p 2 give f 7, b 3. Odd sums truncate.
 */
package com.j3d.generics.utils;

/**
 *
 * series for:
 * h, p, min, max
 *
 */
public class HeightPitch {

    public static int pmin(int h, int min, int max) {
        return -Math.min(h-min, max-h);
    }
    public static int pmax(int h, int min, int max) {
        return Math.min(h-min, max-h);
    }

    public static int hmin(int p, int min, int max) {
        return min + Math.abs(p);
    }
    public static int hmax(int p, int min, int max) {
        return max - Math.abs(p);
    }

    public static int hp2f(int h, int p) {
        return h+p;
    }
    public static int hp2b(int h, int p) {
        return h-p;
    }

    public static int fb2h(int f, int b) {
        return (f+b)/2;
    }
    public static int fb2p(int f, int b) {
        return (f-b)/2;
    }

}
